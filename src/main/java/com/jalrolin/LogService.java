/*
 * Records a measurement session on an Android device: GPS fixes, serving-cell radio values,
 * neighbouring cells, battery readings, a device profile and optionally a packet capture. Each
 * stream is appended to its own file in a per-session directory named from a timestamp, and is
 * also sent to OML data sinks when OML is on. onStartCommand reads preferences and intent extras
 * to build the directory and the OML settings, then either calls startLogging or runs UploadTask.
 * startLogging opens the writers, registers the location and phone listeners, the battery and
 * connectivity receivers and the handler-driven runnables, and publishes to the application object
 * which streams run. The static write methods take the service and work on its shared fields: the
 * latest radio values, the shared timestamp, the writers and the sinks. onDestroy undoes those
 * registrations, closes the writers and clears the application's recording flags.
 */
package com.jalrolin;

import oml.DataSink;
import oml.OmlSink;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

public class LogService extends Service{
	 
	/**
	 * Intent extra key under which a caller passes a Messenger. That Messenger gets an empty
	 * Message when logging starts without OML, and again when the service is destroyed.
	 */
	public static String MessengerExtra = "com.ad.testel.EXTRA_MESSENGER";
	/**
	 * Writers for the per-stream log files, opened in append mode by startLogging. A writer stays
	 * null when its stream is off or its file failed to open, which is why writeLocation,
	 * writeNetworkEntry and writeBatteryEntry test for null before printing.
	 */
	PrintWriter gpsWriter;
	PrintWriter networkWriter;
	PrintWriter batteryWriter;
	PrintWriter neighbourWriter;
	PrintWriter errorWriter;
	private PrintWriter profileWriter;
	private LocationManager locationManager; 
	private LogServiceLocationListener locationListener;
	private File gpsLogFile;
	private File networkLogFile;
	private File batteryLogFile;
	private File neighbourLogFile;
	private File profileLogFile;
	File errorLogFile;
	private File batterySourceFile;
	private File logDirectory;
	private String captureName;
	/**
	 * Periods in milliseconds between scheduled battery and neighbour readings. startLogging reads
	 * the preference in seconds and multiplies by 1000, so the defaults give 50000 and 1000.
	 */
	int batteryInterval;
	int neighbourInterval;
	/**
	 * writeBatteryEntry multiplies the raw reading stored in batteryReading by this voltage and
	 * divides the product by 1000.
	 */
	int batteryVoltage;
	long batteryReading;
	/**
	 * One stamp per start command, shared by the session directory name and every log file name,
	 * so the files of one run carry the same suffix.
	 */
	private String sessionStamp;
	/**
	 * True on Gingerbread (API 9) and later. getPsc on a cell location is only called when this
	 * holds; otherwise the scrambling code is logged as an empty string.
	 */
	boolean pscSupported;
	
	/**
	 * Stream switches, read from preferences on every start. startLogging clears one when its
	 * stream cannot start, and app.setRecordings reports the values after that.
	 */
	boolean logErrors;
	private boolean logNetwork;
	private boolean logNeighbours;
	private boolean logGps;
	private boolean logBattery;
	private boolean logTraffic;
	private boolean trafficSupported;
	/**
	 * Set when a requested stream could not start: provider off, unknown network, no battery file,
	 * or a file that failed to open. They are reset on each start and reported through
	 * app.setDisabled.
	 */
	private boolean gpsDisabled;
	private boolean batteryDisabled;
	private boolean networkDisabled;
	private BroadcastReceiver batteryReceiver;
	private IntentFilter batteryFilter;
	private PhoneSignalListener phoneListener;
	
	/**
	 * OML settings chosen in onStartCommand, from the intent extras when both OML extras are
	 * present and otherwise from preferences. When omlEnabled is true, the write methods also send
	 * each entry to the matching sink below as a String array.
	 */
	boolean omlEnabled;
	String omlId;
	String omlExperiment;
	String omlServer;
	DataSink gpsSink;
	DataSink networkSink;
	DataSink neighbourSink;
	DataSink batterySink;
	DataSink profileSink;
	
	OmlSink omlCollector;
	Messenger messenger;
	/**
	 * Latest radio readings, kept as strings so they print as given. writeNetworkEntry prints all
	 * of them on one line and skips the whole entry while rssi is still null.
	 */
	String ecNo;
	String rscp;
	String signalQuality;
	String networkId;
	String bitErrorRate;
	String rssi;
	/**
	 * Neighbouring cells last stored on the service; writeNeighbours does nothing when this is
	 * null or empty.
	 */
	List<NeighboringCellInfo> neighbours;
	TelephonyManager telephony;
	GsmCellLocation cellLocation;
	/**
	 * Shared timestamp. writeLocation, writeNetworkEntry and writeBatteryEntry each overwrite it,
	 * while writeNeighbours reuses whichever value was set last.
	 */
	String timestamp;
	String cellId;
	String cellLac;
	/**
	 * Last written rounded position. It is null until the first fix, so the first fix always
	 * passes the change test in writeLocation.
	 */
	String lastLatitude;
	String lastLongitude;
	/**
	 * Radio technology code from networkTypeCode, set from the current network type in
	 * startLogging.
	 */
	String technology;
	String primaryScramblingCode;
	/**
	 * Handlers created on the thread that runs startLogging. They schedule the battery and
	 * neighbour runnables, and onDestroy removes their pending callbacks.
	 */
	Handler batteryHandler;
	Handler neighbourHandler;
	String batteryValue;
	private SharedPreferences preferences;
	
	TestelApplication app;
	
	@Override
	public void onCreate() {
		super.onCreate();
		app=(TestelApplication) this.getApplication();
		pscSupported=Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD;
	}
	
	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId){
		super.onStartCommand(intent, flags, startId);

		// A restart after the system killed the sticky service brings no intent; the preferences
		// then decide, as for a start with no extras.
		if(intent==null){
			intent=new Intent();
		}
		Bundle b=intent.getExtras();
		if(b!=null){
			messenger=(Messenger)b.get(MessengerExtra);
		}
		
		// Reset because the same instance can receive several start commands, so a stream disabled
		// last time gets another try.
		gpsDisabled=false;
		batteryDisabled=false;
		networkDisabled=false;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		logNetwork = preferences.getBoolean("logNetwork", false);
		logNeighbours = preferences.getBoolean("logNeighbours", false);
		logGps = preferences.getBoolean("logGPS", false);
		logBattery = preferences.getBoolean("logBattery", false);
		logTraffic = preferences.getBoolean("logTraffic", false);
		logErrors = preferences.getBoolean("logErrors", false);
		trafficSupported=app.isTrafficFlag();
		
		sessionStamp=TestelApplication.formatDate("dd.MM.yyyyHH.mm.ss.SSS");
		String ca=app.getConnectionType();
		String sname=(ca==null)?"":ca;
		// Example: connection type "mf" gives a directory starting "fm_" plus the stamp, and "mm"
		// and "ff" keep their letters. A null connection type becomes empty and, like any other
		// value, gets "nc_".
		if(sname.equals("mf")){
			sname="fm_"+sessionStamp;
		}else if(sname.equals("mm")){
			sname="mm_"+sessionStamp;
		}else if(sname.equals("ff")){
			sname="ff_"+sessionStamp;
		}else{
			sname="nc_"+sessionStamp;
		}
		logDirectory = new File(TestelApplication.dataDir + "/" +sname+"/");
		logDirectory.mkdir();
		// A nonzero peer id adds a subdirectory and a suffix. Peer 3 gives <session>/device3 and a
		// session name ending in "-device3", which also becomes the default OML experiment name.
		if(app.getPeerId()!=0) {
			logDirectory=new File(logDirectory.getPath()+File.separator+"device"+app.getPeerId());
			logDirectory.mkdir();
			sname+="-device"+app.getPeerId();
		}
		// Both extras must be present to take this path. An extra that is present but null still
		// falls back: the id to "TestelDroid", and the experiment to the omlDomain preference or
		// the session name.
		if (intent.hasExtra("com.omf.resourcecontroller.EXTRA_OML_ID") && intent.hasExtra("com.omf.resourcecontroller.EXTRA_OML_EXPERIMENT")){
			omlEnabled=true;
			omlId=intent.getStringExtra("com.omf.resourcecontroller.EXTRA_OML_ID");
			if(omlId==null){
				omlId="TestelDroid";
			}
			omlExperiment=intent.getStringExtra("com.omf.resourcecontroller.EXTRA_OML_EXPERIMENT");
			if(omlExperiment==null){
				omlExperiment=preferences.getString("omlDomain", sname);
			}
			
			omlServer=preferences.getString("omlServer", getString(R.string.default_oml_server));
			// A server without a colon gets port 3003 appended, so "host" becomes "host:3003"; a
			// value already containing a colon is used as is.
			if(!omlServer.contains(":")){
				omlServer+=":3003";
			}
		}else{
			omlEnabled =preferences.getBoolean("omlEnabled", false);
			if(omlEnabled==true){
				omlId="TestelDroid";
				omlExperiment=sname;
				omlServer=preferences.getString("omlServer", getString(R.string.default_oml_server));
				if(!omlServer.contains(":")){
					omlServer+=":3003";
				}
			}
		}
		
		// With OML on, UploadTask is executed, and this method neither calls startLogging nor
		// notifies the messenger. Without OML, the collector is cleared so onDestroy has nothing
		// to close.
		if(omlEnabled){
			new UploadTask(this).execute(new Void[0]);
		}else{
			omlCollector=null;
			startLogging();
			if(messenger!=null){
				try {
					messenger.send(Message.obtain());
				} catch (RemoteException e) {
					Log.d("TestelDroid", e.getMessage());
				}
			}
		}
		
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if(omlCollector!=null){
			omlCollector.close();
		}
		
		app.setOmlLogging(false);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		if(telephony!=null){
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		if (logErrors && errorLogFile != null) {
			errorWriter.println(TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]") + " listener Unregistered");
		}
		if (batteryReceiver != null) {
			unregisterReceiver(batteryReceiver);
		}
		// Registered only while startLogging waits for an IP address.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {}
		if (batteryHandler != null) {
			batteryHandler.removeCallbacks(batteryRunnable);
		}
		if (gpsWriter != null) {
			gpsWriter.close();
		}
		if (networkWriter != null) {
			networkWriter.close();
		}
		if (batteryWriter != null) {
			batteryWriter.close();
		}
		if (neighbourWriter != null) {
			neighbourWriter.close();
		}
		if (neighbourHandler != null) {
			neighbourHandler.removeCallbacks(neighbourRunnable);
		}
		
		// Clears the recording and disabled flags that startLogging published to the application
		// object.
		app.setRecordings(false, false, false, false);
		
		app.setDisabled(false, false, false);
		
		// The capture is stopped whenever the application reports one running, whichever start
		// created it, and the stored capture path is cleared.
		if (app.isCapturing()) {
			TcpdumpController.killCapture();
			app.setCapture(false,"");
		}
		
		if (logErrors && errorLogFile != null) {
			errorWriter.println(TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]") + " Service Stopped");
		}
		if (errorWriter != null) {
			errorWriter.close();
		}
		
		if(messenger!=null){
			try {
				messenger.send(Message.obtain());
			} catch (RemoteException e) {
				Log.d("TestelDroid", e.getMessage());
			}
		}
		
		Toast.makeText(LogService.this, "Logging Disabled", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Starts every stream that is switched on, in order: traffic profile, error log, GPS, network
	 * with neighbours, battery, packet capture. It then publishes which streams run and which
	 * failed. The error log opens before the others so the network step can write its "Listener
	 * Registered" line. A failing stream clears its switch and sets its disabled flag, while the
	 * other streams still start.
	 */
	protected final void startLogging() {
		if (trafficSupported) {
			// With no local IP address yet, the connectivity receiver is registered instead of
			// writing the profile now; with an address, the profile is written at once.
			if (TrafficTest.getLocalIpAddress() == null) {
				registerReceiver(connectivityReceiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			} else {
				writeProfile();
			}
		}

		if (logErrors) {
			errorLogFile = new File(TestelApplication.dataDir + "ERROR_record.log");
			try {
				errorWriter = new PrintWriter(new FileOutputStream(errorLogFile,true));
			} catch (FileNotFoundException e) {
				Log.d("TestelDroid", e.getMessage());
				// The error writes check the file, so no file means no writes.
				errorLogFile = null;
			}
			
		}

		if (logGps) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A GPS provider that is off disables GPS logging, and a toast tells the user; the
			// disabled flag reaches the app through setDisabled below.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager = null;
				logGps = false;
				gpsDisabled = true;
				Toast.makeText(this, getString(R.string.errorlogginggps), Toast.LENGTH_SHORT).show();
			} else {
				locationListener = new LogServiceLocationListener(this);
				// Zero minimum time and distance ask for every fix; writeLocation then drops fixes
				// whose rounded position has not changed.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,0,locationListener);

				String pf=logDirectory + "/GPS_" + sessionStamp + ".log";
				gpsLogFile = new File(pf);
				app.setFileGpsPath(pf);
				try {
					gpsWriter = new PrintWriter(new FileOutputStream(gpsLogFile, true));
				} catch (FileNotFoundException e) {
					Log.d("TestelDroid", e.getMessage());
					logGps = false;
					gpsDisabled = true;
				}
			}
		}

		if (logNetwork) {
			telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// An unknown network type disables network logging, and the neighbour step inside this
			// branch is skipped with it.
			if (telephony.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				logNetwork = false;
				networkDisabled = true;
				Toast.makeText(this, getString(R.string.errorloggingnetwork), Toast.LENGTH_SHORT).show();
			} else {
				
				String pf=logDirectory + "/NETWORK_" + sessionStamp + ".log";
				networkLogFile = new File(pf);
				try {
					networkWriter = new PrintWriter(new FileOutputStream(networkLogFile, true));
				} catch (FileNotFoundException e) {
					Log.d("TestelDroid", e.getMessage());
					logNetwork = false;
					networkDisabled = true;
				}
				
				app.setFileNetworkPath(pf);

				if (logNeighbours) {
					String pf2=logDirectory + "/NEIGHBOUR_" + sessionStamp + ".log";
					neighbourLogFile = new File(pf2);
					app.setFileNeighboursPath(pf2);
					try {
						neighbourWriter = new PrintWriter(new FileOutputStream(neighbourLogFile, true));
						neighbourHandler = new Handler();
						// The preference is in seconds, so the default "1" gives 1000 ms; the
						// first run is posted after 100 ms. The runnable is only scheduled once
						// the writer has opened.
						neighbourInterval = Integer.parseInt(preferences.getString("neighboursUpdateInterval", "1")) * 1000;
						neighbourHandler.postDelayed(neighbourRunnable, 100);
					} catch (FileNotFoundException e) {
						Log.d("TestelDroid", e.getMessage());
					}
				}
				phoneListener = new PhoneSignalListener(this);
				// Listens for cell location, data connection state and signal strength changes;
				// onDestroy removes the listener with LISTEN_NONE.
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

				if (logErrors && errorLogFile != null) {
					errorWriter.println(TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]") + " Listener Registered");
				}
				// The cell location is read once here so the first network entry has cell values
				// before any location callback arrives. A CDMA or missing one gives -1, unknown.
				CellLocation location = telephony.getCellLocation();
				GsmCellLocation cellLocation = (location instanceof GsmCellLocation) ? (GsmCellLocation) location : new GsmCellLocation();
                cellId = String.valueOf(cellLocation.getCid());
                cellLac = String.valueOf(cellLocation.getLac());
                primaryScramblingCode=pscSupported?String.valueOf(cellLocation.getPsc()):"";
                technology=networkTypeCode(telephony.getNetworkType());
			}
		}

		if (logBattery) {
			batterySourceFile = Storage.findBatteryFile();
			if (batterySourceFile == null) {
				logBattery = false;
				batteryDisabled = true;
				Toast.makeText(this,getString(R.string.errorloggingbattery), Toast.LENGTH_SHORT).show();
			} else {
				String pf=logDirectory + "/BATTERY_" + sessionStamp + ".log";
				batteryLogFile = new File(pf);
				app.setFileBatteryPath(pf);
				try {
					batteryWriter = new PrintWriter(new FileOutputStream(batteryLogFile, true));
				} catch (FileNotFoundException e) {
					Log.d("TestelDroid", e.getMessage());
					logBattery = false;
					batteryDisabled = true;
				}
				// The receiver and the periodic runnable are set up even when the log file failed
				// to open. writeBatteryEntry checks the writer, and OML still gets entries.
				batteryReceiver = new LogServiceBatteryReceiver(this);
				batteryFilter=new IntentFilter("android.intent.action.BATTERY_CHANGED");
				registerReceiver(batteryReceiver,batteryFilter);
				batteryHandler = new Handler();
				batteryHandler.postDelayed(batteryRunnable, 100);
				// The preference is in seconds, so the default "50" gives 50000 ms.
				batteryInterval = Integer.parseInt(preferences.getString("batteryUpdateInterval", "50")) * 1000;
			}
		}
		
		// A capture the application already marks as running is not started again. A new capture
		// goes to CAPTURE_Client_<stamp>.pcap in the session directory, and its path is stored in
		// the application.
		if (logTraffic && !app.isCapturing()) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				captureName = "CAPTURE_Client_" + sessionStamp + ".pcap";
				TcpdumpController.startCapture(logDirectory + "/" + captureName,this);
				app.setCapture(true,logDirectory+"/"+captureName);
			}else{
				Toast.makeText(getApplicationContext(), getString(R.string.errorsdcardtcpdump), Toast.LENGTH_SHORT).show();
			}			
		}

		// Publishes the switches after any failures above have cleared them, together with the
		// matching disabled flags.
		app.setRecordings(true,logNetwork,logGps,logBattery);
		app.setDisabled(networkDisabled,gpsDisabled, batteryDisabled);
		
		Toast.makeText(LogService.this, "Logging Enabled", Toast.LENGTH_SHORT).show();
		
		if (logErrors && errorLogFile != null) {
			errorWriter.println(TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]") + " Service Started");
		}
	}
	
	/**
	 * Writes one tagged line per value describing the session and device to PROFILE_<stamp>.log,
	 * opening and closing the file within this call. When OML is on, it also sends the values to
	 * the profile sink.
	 */
	final void writeProfile(){
		String pf=logDirectory + "/PROFILE_" + sessionStamp + ".log";
		profileLogFile = new File(pf);
		app.setFileTrafficPath(pf);
		String str;

		TelephonyManager telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String ip=TrafficTest.getLocalIpAddress();
		String carrier = telephonyManager.getNetworkOperatorName();
		String imei=telephonyManager.getDeviceId();
		String comments=app.getComments();
		String captureID=app.getCaptureId();
		try {
			profileWriter=new PrintWriter(new FileOutputStream(profileLogFile,true));
			// Eleven fields for the sink, in the order of the fixed tags below, then operator,
			// capture id and comments. Those last three stay empty strings unless the matching
			// value is non-empty. A null IP skips the tag but stays null in the first field.
			String ps[]={ip,app.getScenario(),app.getTechnology(),app.getConnectionType(),"Mobile",Build.MODEL,imei,Build.VERSION.RELEASE,"","",""};
			if(ip!=null){
				str="<IPAddress>"+ip+"</IPAddress>";
				profileWriter.println(str);
			}
			str="<scenario>"+app.getScenario()+"</scenario>";
			profileWriter.println(str);
			
			str="<technology>"+app.getTechnology()+"</technology>";
			profileWriter.println(str);
			
			str="<config>"+app.getConnectionType()+"</config>";
			profileWriter.println(str);
			
			str="<deviceconf>"+"Mobile"+"</deviceconf>";
			profileWriter.println(str);
			
			str="<device>"+Build.MODEL+"</device>";
			profileWriter.println(str);
			
			str="<imei>"+imei+"</imei>";
			profileWriter.println(str);
			
			str="<osversion>"+Build.VERSION.RELEASE+"</osversion>";
			profileWriter.println(str);
			
			if (carrier != null && !carrier.equals("")) {
				str = "<operator>" + carrier + "</operator>";
				profileWriter.println(str);
				ps[8]=carrier;
			}
			
			if(!captureID.equals("")){
				str="<captureID>"+app.getCaptureId()+"</captureID>";
				profileWriter.println(str);
				ps[9]=app.getCaptureId();
			}
			
			if(!comments.equals("")){
				str="<comments>"+comments+"</comments>";
				profileWriter.println(str);
				ps[10]=comments;
			}
			
			if(omlEnabled){
				profileSink.write(ps);
			}
			
			profileWriter.close();
			
			// Unregistering ends the wait for an address started in startLogging. When this method
			// ran directly, the receiver was never registered and the exception is ignored.
			if(connectivityReceiver!=null){
				try {
					unregisterReceiver(connectivityReceiver);
				} catch (IllegalArgumentException e) {}
			}
		} catch (FileNotFoundException e) {
			Log.d("TestelDroid", e.getMessage());
		}		
	}
	/**
	 * Maps platform network types to the string codes used in log lines and sink fields. A type
	 * not listed returns "0_" followed by its number, so type 20 gives "0_20".
	 */
	static String networkTypeCode(int netType){
    	switch(netType){
    	case TelephonyManager.NETWORK_TYPE_GPRS:return "2";
    	case TelephonyManager.NETWORK_TYPE_EDGE:return "7";
    	case TelephonyManager.NETWORK_TYPE_UMTS:return "6";
    	case TelephonyManager.NETWORK_TYPE_CDMA:return "4";
    	case TelephonyManager.NETWORK_TYPE_EVDO_0:return "13";
    	case TelephonyManager.NETWORK_TYPE_EVDO_A:return "11";
    	case TelephonyManager.NETWORK_TYPE_1xRTT:return "5";
    	case TelephonyManager.NETWORK_TYPE_HSDPA:return "9";
    	case TelephonyManager.NETWORK_TYPE_HSUPA:return "8";
    	case TelephonyManager.NETWORK_TYPE_HSPA:return"16";
    	case TelephonyManager.NETWORK_TYPE_IDEN:return"14";
    	case TelephonyManager.NETWORK_TYPE_EVDO_B:return"12";
      	case TelephonyManager.NETWORK_TYPE_LTE:return"10";
      	case TelephonyManager.NETWORK_TYPE_EHRPD:return"15";
    	}
    	return "0_"+netType;
	}

	/**
	 * Turns a reported signal value into a string without a minus sign. For gsm, values 0 to 31
	 * give 113 minus twice the value, so 5 gives "103"; 99 gives "140", and other values use the
	 * same formula, so 40 gives "33". Otherwise 911 gives "25" and all others give 115 minus the
	 * value, so 10 gives "105" and -5 gives "120".
	 */
	static String signalToDbm(int ss, boolean gsm){
    	if(gsm){
    		switch(ss){
        		case 0:return "113";
    			case 1:return "111";
        		case 2:return "109";
        		case 3:return "107";
        		case 4:return "105";
        		case 5:return "103";
        		case 6:return "101";
        		case 7:return "99";
        		case 8:return "97";
        		case 9:return "95";
        		case 10:return "93";
        		case 11:return "91";
        		case 12:return "89";
        		case 13:return "87";
        		case 14:return "85";
        		case 15:return "83";
        		case 16:return "81";
        		case 17:return "79";
        		case 18:return "77";
        		case 19:return "75";
        		case 20:return "73";
        		case 21:return "71";
        		case 22:return "69";
        		case 23:return "67";
        		case 24:return "65";
        		case 25:return "63";
        		case 26:return "61";
        		case 27:return "59";
        		case 28:return "57";
        		case 29:return "55";
        		case 30:return "53";
        		case 31:return "51";
        		case 99:return "140";
    		}
    		return String.valueOf(113-ss*2);
    	}else{
    		switch(ss){
        		case 911:return "25";
        		case -1:return "116";
        		case -5:return "120";
    		}
    	}
    	return String.valueOf(115-ss);
	}

	/**
	 * Same as signalToDbm with gsm set; for example, 12 gives "89".
	 */
	static String gsmSignalToDbm(int ss){
		return signalToDbm(ss, true);
	}

	// Writes a GPS entry only when the rounded position has changed
	static void writeLocation(LogService service, Location location){
		service.timestamp=TestelApplication.formatDate("dd/MM/yyyyHH:mm:ss,SSSS");
		// Rounds to six decimals: 40.1234567 times 1E6 is 40123456.7, rint gives 40123457, and
		// dividing back gives 40.123457. Because the comparison is on these strings, movement
		// below that step writes nothing.
		String latitude=String.valueOf(Math.rint(location.getLatitude()*1E06)/1E06);
		String longitude=String.valueOf(Math.rint(location.getLongitude()*1E06)/1E06);
		if(!latitude.equals(service.lastLatitude) || !longitude.equals(service.lastLongitude)){
			service.lastLatitude=latitude;
			service.lastLongitude=longitude;
			float speed=location.getSpeed();
			// No writer when the file could not be opened; OML still gets the entry.
			if(service.gpsWriter!=null) service.gpsWriter.println(service.timestamp+" "+latitude+" "+longitude+" "+speed);
			String ps[]={service.timestamp,latitude,longitude,Float.toString(speed)};
			if(service.omlEnabled){
				service.gpsSink.write(ps);
			}
		}
	}

	static void writeNetworkEntry(LogService service){
		// Prints the latest radio values as one line of 11 fields, with two spaces after the
		// timestamp, and sends the same strings in the same order to the network sink. Until rssi
		// has a value nothing is written; with error logging on, each such call adds an
		// "rssi=null" line instead.
		service.timestamp=TestelApplication.formatDate("dd/MM/yyyyHH:mm:ss,SSSS");
		if(service.rssi!=null){
			if(service.networkWriter!=null) service.networkWriter.println(service.timestamp+"  "+service.technology+" "+service.cellId+" "+service.cellLac+" "+service.rssi+" "
					+service.networkId+" "+service.primaryScramblingCode+" "+service.signalQuality+" "+service.bitErrorRate+" "+service.ecNo+" "
					+service.rscp);
			String ps[]={service.timestamp,service.technology,service.cellId,service.cellLac,service.rssi,service.networkId,
					service.primaryScramblingCode,service.signalQuality,service.bitErrorRate,service.ecNo,service.rscp};
			if(service.omlEnabled){
				service.networkSink.write(ps);
			}
		}else if(service.logErrors && service.errorLogFile!=null){
			service.errorWriter.println(TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]")+" rssi=null");
		}
	}

	static void writeBatteryEntry(LogService service){
		service.timestamp=TestelApplication.formatDate("dd/MM/yyyyHH:mm:ss,SSSS");
		// Example: a reading of 1200 with voltage 3700 gives 4440000 / 1000 = 4440.
		service.batteryReading=Storage.readValue(false);
		// The reading is a long, so the product cannot overflow int. Division truncates before
		// abs, so reading -450123 with voltage 1 gives 450.
		service.batteryValue=String.valueOf(Math.abs(service.batteryReading*service.batteryVoltage/1000L));
		if(service.batteryWriter!=null) service.batteryWriter.println(service.timestamp+" "+service.batteryValue);
		String ps[]={service.timestamp,service.batteryValue};
		if(service.omlEnabled){
			service.batterySink.write(ps);
		}
	}

	/**
	 * Writes one line per neighbouring cell, choosing the format by the current network type
	 * rather than the cell's own. GPRS and EDGE lines hold cid, lac, the gsm-converted signal and
	 * lac again. UMTS, HSDPA, HSUPA and HSPA lines hold psc, the non-gsm-converted signal and the
	 * cell's type code, and only these go to the neighbour sink. Other types write nothing, and
	 * the timestamp is not refreshed here.
	 */
	static void writeNeighbours(LogService service){
		if(service.neighbours!=null && !service.neighbours.isEmpty()){
			switch(service.telephony.getNetworkType()){
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				for(NeighboringCellInfo info:service.neighbours){
					service.neighbourWriter.println(service.timestamp+" "+info.getCid()+" "+info.getLac()+" "
							+signalToDbm(info.getRssi(),true)+" "+info.getLac());
				}
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				for(NeighboringCellInfo info:service.neighbours){
					int psc=info.getPsc();
					String dbm=signalToDbm(info.getRssi(),false);
					String type=networkTypeCode(info.getNetworkType());
					service.neighbourWriter.println(service.timestamp+" "+psc+" "+dbm+" "+type);
					String ps[]={service.timestamp,Integer.toString(psc),dbm,type};
					if(service.omlEnabled){
						service.neighbourSink.write(ps);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Field initialisers run when the service object is constructed, so each runnable and the
	 * receiver hold this instance. They are the same objects that onDestroy and writeProfile later
	 * remove or unregister.
	 */
	private Runnable neighbourRunnable = new CellInfoRunnable(LogService.this);
	
	private BroadcastReceiver connectivityReceiver = new LogServiceConnectivityReceiver(LogService.this);
	
	private Runnable batteryRunnable = new PeriodicLogRunnable(LogService.this);
	
}
