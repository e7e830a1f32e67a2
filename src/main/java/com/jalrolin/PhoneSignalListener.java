/*
 * Keeps LogService's shared network fields current from telephony callbacks and writes a network
 * entry after each change. Cell location changes set cell id, LAC and, where supported, PSC; data
 * connection changes set operator and technology; signal changes set RSSI and, on LTE, four more
 * quality values. Each handler ends in LogService.writeNetworkEntry, except a data connection
 * change that arrives before any signal reading, which instead adds an error log line when error
 * logging is on and its file exists.
 */
package com.jalrolin;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Map;

final class PhoneSignalListener extends PhoneStateListener {
			
	
	final LogService logService;
		
		PhoneSignalListener(LogService logService){
			
			this.logService = logService;
		}
		
		@Override
		public void onCellLocationChanged(CellLocation location){
			
			super.onCellLocationChanged(location);
			// Only a GSM cell location has cell id, LAC and PSC; a CDMA one gives -1, unknown.
			logService.cellLocation = (location instanceof GsmCellLocation) ? (GsmCellLocation)location : new GsmCellLocation();
			
			logService.cellId = String.valueOf(logService.cellLocation.getCid());
			logService.cellLac = String.valueOf(logService.cellLocation.getLac());
			
			// Without PSC support primaryScramblingCode keeps whatever value it held before.
			if(logService.pscSupported){
			
				logService.primaryScramblingCode = String.valueOf(logService.cellLocation.getPsc());
			}
			
			LogService.writeNetworkEntry(logService);
		}
		
		@Override
		public void onDataConnectionStateChanged(int state, int networkType){
			
			super.onDataConnectionStateChanged(state, networkType);
			
			logService.networkId = logService.telephony.getSimOperator();
			logService.technology = LogService.networkTypeCode(networkType);
			
			// rssi stays null until the first onSignalStrengthsChanged, so entries from connection
			// changes wait for a signal reading.
			if(logService.rssi != null){

				LogService.writeNetworkEntry(logService);
				
			}else{
				
				if(logService.logErrors && logService.errorLogFile != null)
					logService.errorWriter.println(
							TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]")
							+" Data Connection Changed, rssi still null" );
				
			}
		}
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signal){
			
			super.onSignalStrengthsChanged(signal);
			// Base value from the GSM signal conversion; kept if the meter is unavailable,
			// otherwise replaced by the switch below.
			logService.rssi = LogService.gsmSignalToDbm(signal.getGsmSignalStrength());
			
			com.signal.meter.judge.JudgeMethod judgeMethod = new com.signal.meter.judge.JudgeMethod(signal);
			
			com.signal.meter.judge.RssiMeter rssiMeter = new com.signal.meter.judge.RssiMeter(judgeMethod.judge(), logService.telephony);
			if(rssiMeter.isAvailable()){ 

			      Map<com.signal.meter.type.RadioType, com.signal.meter.reading.SignalReading> rssiMap = rssiMeter.getReadings();

			    // The network type read now from TelephonyManager picks which radio's reading is
			    // used; the GSM/UMTS family and CDMA/EVDO supply only rssi and set the other four
			    // fields to n/a.
			    switch(logService.telephony.getNetworkType()) 
			    { 
			      case TelephonyManager.NETWORK_TYPE_GPRS: 
			      case TelephonyManager.NETWORK_TYPE_HSPAP: 
			      case TelephonyManager.NETWORK_TYPE_UMTS: 
			      case TelephonyManager.NETWORK_TYPE_EDGE: 
			      case TelephonyManager.NETWORK_TYPE_HSPA: 
			      case TelephonyManager.NETWORK_TYPE_HSDPA: 
			      case TelephonyManager.NETWORK_TYPE_HSUPA: 

			        com.signal.meter.reading.SignalReading gsmRssi = rssiMap.get(com.signal.meter.type.RadioType.GSM); 
				    logService.rssi = gsmRssi.getValue(com.signal.meter.type.SignalField.GSM_RSSI);
			        logService.signalQuality = "n/a";
			        logService.bitErrorRate = "n/a";
			        logService.rscp = "n/a";
			        logService.ecNo = "n/a";
			        break; 
			        
			      case TelephonyManager.NETWORK_TYPE_CDMA: 
			      case TelephonyManager.NETWORK_TYPE_EVDO_A: 
			      case TelephonyManager.NETWORK_TYPE_EVDO_0: 
			      case TelephonyManager.NETWORK_TYPE_EVDO_B: 

			        com.signal.meter.reading.SignalReading cdmaRssi = rssiMap.get(com.signal.meter.type.RadioType.CDMA); 
				    logService.rssi = cdmaRssi.getValue(com.signal.meter.type.SignalField.CDMA_RSSI); 
			        logService.signalQuality = "n/a";
			        logService.bitErrorRate = "n/a";
			        logService.rscp = "n/a";
			        logService.ecNo = "n/a";
			        break; 

			      // LTE reuses the shared fields: RSRP goes in signalQuality, SNR in bitErrorRate,
			      // CQI in rscp and RSRQ in ecNo.
			      case TelephonyManager.NETWORK_TYPE_LTE: 

			        com.signal.meter.reading.SignalReading lteRssi = rssiMap.get(com.signal.meter.type.RadioType.LTE); 
				    logService.rssi = lteRssi.getValue(com.signal.meter.type.SignalField.LTE_RSSI);
				    logService.signalQuality = lteRssi.getValue(com.signal.meter.type.SignalField.LTE_RSRP);
				    logService.bitErrorRate = lteRssi.getValue(com.signal.meter.type.SignalField.LTE_SNR);
				    logService.rscp = lteRssi.getValue(com.signal.meter.type.SignalField.LTE_CQI);
				    logService.ecNo = lteRssi.getValue(com.signal.meter.type.SignalField.LTE_RSRQ);
			        break; 

			      // Unlisted types replace even the converted rssi with n/a.
			      default: 
				    logService.rssi = "n/a";
			        logService.signalQuality = "n/a";
			        logService.bitErrorRate = "n/a";			        
			        logService.rscp = "n/a";
			        logService.ecNo = "n/a";
			        break; 
		        }
		     }
			
			// Written whether or not the meter had readings.
			LogService.writeNetworkEntry(logService);
		}
}
