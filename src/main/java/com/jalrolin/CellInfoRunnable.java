/*
 * Polls neighbouring cell info into LogService, writes it, then re-posts itself on
 * neighbourHandler after neighbourInterval, repeating until removed.
 */
package com.jalrolin;

	final class CellInfoRunnable implements Runnable {
		
		final LogService logService;
		
		CellInfoRunnable(LogService logService){
			
			this.logService = logService;
		}
		
		@Override
		public void run(){
			
			logService.neighbours = logService.telephony.getNeighboringCellInfo();
			LogService.writeNeighbours(logService);
			logService.neighbourHandler.postDelayed(this, logService.neighbourInterval);
		}
	}
