/*
 * Main menu activity: its buttons open the information, capture and test screens, its labels show
 * which recordings the shared TestelApplication reports as active, and its options menu starts and
 * stops LogService. Starting a log either launches LogService at once or first opens ProfileInfo
 * for a result, which onActivityResult turns into profile settings on the application before
 * launching the service. Each launch hands LogService a new Messenger wrapping the MenuHandler
 * built in onCreate. The start and stop menu items are looked up in onCreateOptionsMenu, and the
 * other logging code relies on that having run so that they are not null.
 */
package com.jalrolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class MenuTestel extends Activity implements View.OnClickListener {
    private Button networkButton;
    private Button gpsButton;
    private Button battButton;

    private Button trafficTestButton;

    private Button trafficButton;
    private Button exitButton;
    private Button connectButton;

    private TextView netStatusView;
    private TextView gpsStatusView;
    private TextView battStatusView;
    private TextView trafficStatusView;
    private TextView omlStatusView;

    private TextView rootedStatusView;
    private TextView busyboxStatusView;

    /**
     * Read once from the application in onCreate; they decide whether traffic capture can be
     * opened and how the root and busybox labels look.
     */
    private boolean rooted;
    private boolean busybox;
    /**
     * Null until onCreateOptionsMenu has run; enabled or disabled from several methods so that
     * only one of start and stop is offered at a time.
     */
    private MenuItem stopLoggingItem;
    private MenuItem startLoggingItem;
    private Intent viewLogsIntent;
    private SharedPreferences preferences;
    private TestelApplication app;

    /**
     * A MenuHandler built around this activity; every logging start wraps it in a new Messenger.
     */
    private Handler handler;

    /**
     * Refreshes every status label from the application's flags: green for active and red for
     * inactive.
     */
    final void updateStatus() {
        // Recording takes precedence over the disabled flag, so the error text appears only when
        // capture is off and the source is disabled; otherwise the text is the plain "not
        // capturing" one.
        if (app.isNetworkRecording()) {
            netStatusView.setTextColor(Color.GREEN);
            netStatusView.setText(R.string.capturing);
        }
        else {
            netStatusView.setTextColor(Color.RED);
            if (app.isNetworkDisabled())
                netStatusView.setText(R.string.error);
            else netStatusView.setText(R.string.notcapturing);
        }

        if (app.isGpsRecording()) {
            gpsStatusView.setTextColor(Color.GREEN);
            gpsStatusView.setText(R.string.capturing);
        }
        else {
            gpsStatusView.setTextColor(Color.RED);
            if (app.isGpsDisabled())
                gpsStatusView.setText(R.string.error);
            else gpsStatusView.setText(R.string.notcapturing);
        }

        if (app.isBatteryRecording()) {
            battStatusView.setTextColor(Color.GREEN);
            battStatusView.setText(R.string.capturing);
        }
        else {
            battStatusView.setTextColor(Color.RED);
            if (app.isBatteryDisabled())
                battStatusView.setText(R.string.error);
            else battStatusView.setText(R.string.notcapturing);
        }

        // Traffic and OML have only two states, so neither of them ever shows the error text.
        if (app.isCapturing()) {
            trafficStatusView.setTextColor(Color.GREEN);
            trafficStatusView.setText(R.string.capturing);
        }
        else {
            trafficStatusView.setTextColor(Color.RED);
            trafficStatusView.setText(R.string.notcapturing);
        }

        if (app.isOmlLogging()) {
            omlStatusView.setTextColor(Color.GREEN);
            omlStatusView.setText(R.string.capturing);
        }
        else {
            omlStatusView.setTextColor(Color.RED);
            omlStatusView.setText(R.string.notcapturing);
        }
    }

    /**
     * Only request code 1 is handled, which is the ProfileInfo screen opened from the
     * start-logging menu item when profile logging is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            // RESULT_OK turns OML on and copies the profile extras into the application,
            // RESULT_FIRST_USER turns OML off and leaves the profile as it was, and
            // RESULT_CANCELED changes nothing.
            if (resultCode == RESULT_OK) {
                app.setOmlEnabled(true);

                String scenario = data.getStringExtra("<scenario>");
                String technology = data.getStringExtra("<technology>");
                String config = data.getStringExtra("<config>");
                String captureId = data.getStringExtra("<captureID>");
                int peerId = 0;
                // The extra carries a radio button id, not a number: radio1 gives peer 1, radio2
                // gives peer 2, and any other id gives 0, including the radioNa default used when
                // the extra is missing.
                switch (data.getIntExtra("<peerID>", R.id.radioNa))
                {
                case R.id.radio1:
                    peerId = 1;
                    break;
                    
                case R.id.radio2:
                    peerId = 2;
                    break;
                default:
                    peerId = 0;
                    break;
                }
                String comments = data.getStringExtra("<comments>");
                
                app.setScenario(scenario);
                app.setTechnology(technology);
                app.setConnectionType(config);
                app.setCaptureId(captureId);
                app.setPeerId(peerId);
                app.setComments(comments);
            }
            else if (resultCode == RESULT_FIRST_USER) {
                app.setOmlEnabled(false);
            }
            // Any result except a cancel starts logging, so skipping the profile still logs, only
            // with OML off; the menu items must already exist here.
            if (resultCode != RESULT_CANCELED) {
                Intent logIntent = new Intent(this, LogService.class);
                logIntent.putExtra(LogService.MessengerExtra, new Messenger(handler));
                startService(logIntent);

                // Yellow stays up until a later status refresh. The menu
                // items are flipped at once so logging cannot be started twice from here.
                omlStatusView.setTextColor(Color.YELLOW);
                omlStatusView.setText(R.string.initializing);
                startLoggingItem.setEnabled(false);
                stopLoggingItem.setEnabled(true);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves all seven buttons and dispatches on the id of the clicked view; ids
        // not listed are ignored.
        switch (v.getId()) {
        case R.id.networkBtn:
            startActivity(new Intent(this, NetworkInfo.class));
            break;
        case R.id.gpsBtn:
            startActivity(new Intent(this, GPSInfo.class));
            break;
        case R.id.battBtn: {
            // The same explicit intent for BattInfo is used twice, once to start the screen and
            // once as a broadcast.
            Intent battInfoIntent = new Intent(this, BattInfo.class);
            startActivity(battInfoIntent);
            sendBroadcast(battInfoIntent);
            break;
        }
        case R.id.trafficBtn:
            startActivity(new Intent(this, TrafficCaptureActivity.class));
            break;
        case R.id.trafficTestBtn:
            startActivity(new Intent(this, TrafficTest.class));
            break;
        case R.id.connectBtn:
            startActivity(new Intent(this, Connectivity.class));
            break;
        case R.id.exitBtn: {
            // The application notification is cancelled before this activity finishes.
            app.cancelNotification();
            finish();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler and the application reference are set first because the logging paths later
        // hand the handler to LogService.
        handler = new MenuHandler(this);
        app = (TestelApplication)getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.mainmenu);

        networkButton = (Button) findViewById(R.id.networkBtn);
        networkButton.setOnClickListener(this);

        gpsButton = (Button) findViewById(R.id.gpsBtn);
        gpsButton.setOnClickListener(this);

        battButton = (Button) findViewById(R.id.battBtn);
        battButton.setOnClickListener(this);

        trafficButton = (Button) findViewById(R.id.trafficBtn);
        trafficButton.setOnClickListener(this);

        exitButton = (Button) findViewById(R.id.exitBtn);
        exitButton.setOnClickListener(this);

        connectButton = (Button) findViewById(R.id.connectBtn);
        connectButton.setOnClickListener(this);

        trafficTestButton = (Button) findViewById(R.id.trafficTestBtn);
        trafficTestButton.setOnClickListener(this);

        netStatusView = (TextView) findViewById(R.id.netCaptStatus);
        gpsStatusView = (TextView) findViewById(R.id.gpsCaptStatus);
        battStatusView = (TextView) findViewById(R.id.battCaptStatus);
        trafficStatusView = (TextView) findViewById(R.id.traffCaptStatus);
        omlStatusView = (TextView) findViewById(R.id.omlStatus);

        rootedStatusView = (TextView) findViewById(R.id.rootedStatus);
        busyboxStatusView = (TextView) findViewById(R.id.busyboxStatus);

        rooted = app.isRooted();
        busybox = app.hasBusybox();

        // Traffic capture needs both root and busybox, so the button is disabled if either one is
        // missing.
        if (rooted && busybox) {
            trafficButton.setEnabled(true);
        }
        else {
            trafficButton.setEnabled(false);
        }

        if (rooted) {
            rootedStatusView.setTextColor(Color.GREEN);
            rootedStatusView.setText(R.string.yes);
        }
        else {
            rootedStatusView.setTextColor(Color.RED);
            rootedStatusView.setText(R.string.no);
        }

        if (busybox) {
            busyboxStatusView.setTextColor(Color.GREEN);
            busyboxStatusView.setText(R.string.yes);
        }
        else {
            busyboxStatusView.setTextColor(Color.RED);
            busyboxStatusView.setText(R.string.no);
        }

        // The ongoing notification is shown only while ScpiService's static running flag is false.
        if (!ScpiService.serviceRunning) {
            app.showOngoingNotification();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // The items are kept in fields so onActivityResult, onOptionsItemSelected and
        // onPrepareOptionsMenu can toggle them later; their first state follows the application's
        // logging flag.
        startLoggingItem = menu.findItem(R.id.startLogging);
        stopLoggingItem = menu.findItem(R.id.stopLogging);
        startLoggingItem.setEnabled(!app.isLogging());
        stopLoggingItem.setEnabled(app.isLogging());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all of the possible menu actions.
        switch (item.getItemId()) {

        case R.id.startLogging:
            // With the "logProfile" preference on (it defaults to off), the profile form opens
            // first and logging starts only in onActivityResult; otherwise LogService starts right
            // away.
            if (preferences.getBoolean("logProfile", false)) {
                startActivityForResult(new Intent(this, ProfileInfo.class), 1);
            }
            else {
                Intent logIntent = new Intent(this, LogService.class);
                logIntent.putExtra(LogService.MessengerExtra, new Messenger(handler));
                startService(logIntent);

                omlStatusView.setTextColor(Color.YELLOW);
                omlStatusView.setText(R.string.initializing);
                startLoggingItem.setEnabled(false);
                stopLoggingItem.setEnabled(true);
            }

            break;

        case R.id.stopLogging:
            // Stopping does not wait for the service; the items are flipped at once so start
            // becomes available again.
            stopService(new Intent(this, LogService.class));
            startLoggingItem.setEnabled(true);
            stopLoggingItem.setEnabled(false);
            break;

        case R.id.prefs:

            startActivity(new Intent(this, Prefs.class));
            break;

        case R.id.viewLogs:
            // The data folder, in a file manager that the user picks.
            viewLogsIntent = new Intent(Intent.ACTION_VIEW);
            // The data directory is sent as a file URI with the "resource/folder" type, and the
            // chooser is given no title.
            viewLogsIntent.setDataAndType(Uri.fromFile(new File(TestelApplication.dataDir)), "resource/folder");
            startActivity(Intent.createChooser(viewLogsIntent, null));
            break;

         case R.id.aboutInfo:

            // This text stays as the version when the package lookup throws, and the exception is
            // otherwise ignored.
            String version = "Version Info not Found!";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // A new dialog is built on every selection and replaces the reference held in the
            // package-visible aboutDialog field; both button listeners receive this activity.
            aboutDialog = new Dialog(this);
            aboutDialog.setContentView(R.layout.aboutlayout);
            aboutDialog.setTitle("TestelDroid v" + version);
            Button okButton = (Button) aboutDialog.findViewById(R.id.okButton);
            okButton.setOnClickListener(new MenuDismissListener(this));
            Button privacyPolicyButton = (Button) aboutDialog.findViewById(R.id.privacyPolicyButton);
            privacyPolicyButton.setOnClickListener(new PrivacyPolicyListener(this));
            aboutDialog.show();
            break;
        }
        // True is returned for every item, including ids that no case handles.
        return true;
    }

    Dialog aboutDialog;

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // Runs every time the menu is shown, so the items follow the application's logging flag
        // even if it changed elsewhere.
        startLoggingItem.setEnabled(!app.isLogging());
        stopLoggingItem.setEnabled(app.isLogging());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The labels are refreshed each time the activity returns to the foreground, for example
        // after coming back from one of the screens opened by the buttons.
        updateStatus();
    }

}
