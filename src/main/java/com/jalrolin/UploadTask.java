/*
 * Sets up the OML upload for LogService in the background, then starts logging on the main thread.
 * doInBackground builds the collector from the service's id, experiment and server plus the
 * phone's device id, registers five named sinks (gps, network, neighbours, battery, profile) with
 * their column lists, stores each on LogService and starts the collector. onPostExecute records
 * whether that start succeeded, starts logging either way, passes the outcome to the application
 * and notifies a bound messenger if one is set.
 */
package com.jalrolin;

import android.os.AsyncTask;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import oml.Column;
import oml.DataSink;
import oml.OmlSink;
import oml.ValueType;

final class UploadTask extends AsyncTask<Void, Void, Boolean> {
		
		final LogService logService;
		
		UploadTask(LogService logService){
			
			this.logService = logService;
		}
		
		protected Boolean doInBackground(Void...params){
			
			String deviceId = ((TelephonyManager) logService.getSystemService(LogService.TELEPHONY_SERVICE)).getDeviceId();
			
			// The collector is created first because every addSink call below registers on it.
			logService.omlCollector = new OmlSink(logService.omlId, logService.omlExperiment, deviceId, logService.omlServer);
			List<Column> columns0 = new ArrayList<Column>();
			columns0.add(new Column("timestamp", ValueType.OML_STRING_VALUE));
			columns0.add(new Column("latitude", ValueType.OML_DOUBLE_VALUE));
			columns0.add(new Column("longitude", ValueType.OML_DOUBLE_VALUE));
			columns0.add(new Column("speed", ValueType.OML_DOUBLE_VALUE));
			// Each sink is kept on a LogService field as well as added to the collector under its
			// name.
			logService.gpsSink = new DataSink(columns0);
			logService.omlCollector.addSink("TestelDroid_gps", logService.gpsSink);
			List<Column> columns1 = new ArrayList<Column>();
			columns1.add(new Column("timestamp", ValueType.OML_STRING_VALUE));
			columns1.add(new Column("networkType", ValueType.OML_INT32_VALUE));
			columns1.add(new Column("cellId", ValueType.OML_INT32_VALUE));
			columns1.add(new Column("lacId", ValueType.OML_INT32_VALUE));
			// For LTE, PhoneSignalListener fills signalQuality, bitErrorRate, rscp and ecNo with
			// RSRP, SNR, CQI and RSRQ, the names of the last four columns here.
			columns1.add(new Column("rssi", ValueType.OML_INT32_VALUE)); 
			columns1.add(new Column("networkId", ValueType.OML_INT32_VALUE)); 
			columns1.add(new Column("cellPsc", ValueType.OML_INT32_VALUE)); 
			columns1.add(new Column("rsrp", ValueType.OML_INT32_VALUE));
			columns1.add(new Column("snr", ValueType.OML_INT32_VALUE));
			columns1.add(new Column("cqi", ValueType.OML_INT32_VALUE));
			columns1.add(new Column("rsrq", ValueType.OML_INT32_VALUE));
			logService.networkSink = new DataSink(columns1);
			logService.omlCollector.addSink("TestelDroid_network", logService.networkSink);
			List<Column> columns2 = new ArrayList<Column>();
			columns2.add(new Column("timestamp", ValueType.OML_STRING_VALUE));
			columns2.add(new Column("psc", ValueType.OML_INT32_VALUE));
			columns2.add(new Column("rssi", ValueType.OML_INT32_VALUE));
			columns2.add(new Column("code", ValueType.OML_INT32_VALUE));
			logService.neighbourSink = new DataSink(columns2);
			logService.omlCollector.addSink("TestelDroid_neighbours", logService.neighbourSink);
			List<Column> columns3 = new ArrayList<Column>();
			columns3.add(new Column("timestamp", ValueType.OML_STRING_VALUE));
			columns3.add(new Column("power", ValueType.OML_INT32_VALUE));
			logService.batterySink = new DataSink(columns3);
			logService.omlCollector.addSink("TestelDroid_battery", logService.batterySink);
			List<Column> columns4 = new ArrayList<Column>();
			columns4.add(new Column("ip", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("scenario", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("tech", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("config", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("device", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("device_conf", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("imei", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("os_version", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("operator", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("capture_id", ValueType.OML_STRING_VALUE));
			columns4.add(new Column("comments", ValueType.OML_STRING_VALUE));
			logService.profileSink = new DataSink(columns4);
			logService.omlCollector.addSink("TestelDroid_profile", logService.profileSink);
			// The collector's start result becomes the task result handed to onPostExecute.
			return logService.omlCollector.start();
		}
		
		protected void onPostExecute(Boolean result){
			
			// Set before startLogging is called, so omlEnabled already holds the upload outcome
			// when logging begins.
			logService.omlEnabled = result;
			
			logService.startLogging();
				
			logService.app.setOmlLogging(result);
			
			// Only a client that supplied a messenger is told setup finished; a RemoteException is
			// only logged.
			if(logService.messenger != null){
				try {
						
					logService.messenger.send(Message.obtain());
				} catch (RemoteException e) {
						
					Log.d("TestelDroid", e.getMessage());
				}
			}
		}
	}
