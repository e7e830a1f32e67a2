/*
 * Writes a battery log entry, then re-posts itself on batteryHandler after batteryInterval, so
 * entries repeat until the callback is removed.
 */
package com.jalrolin;

	final class PeriodicLogRunnable implements Runnable {
		
		final LogService logService;
		
		PeriodicLogRunnable(LogService logService){
			
			this.logService = logService;
		}
		
		@Override
		public void run(){
			
			LogService.writeBatteryEntry(logService);
			logService.batteryHandler.postDelayed(this, logService.batteryInterval);
		}
	}
