/*
 * Activity that shows the phone's number, operator and network type along with signal and
 * neighbouring-cell information. In onCreate it binds the views and registers a
 * NetworkPhoneStateListener for data connection, signal strength and cell location events on the
 * TelephonyManager, and onDestroy unregisters it again. onStart fills in the number, operator and
 * network type each time the screen becomes visible. networkTypeName and signalStrengthText turn
 * raw telephony values into display text, and the static showNeighbours rebuilds the neighbour
 * table through the package-visible fields of the instance it is given.
 */
package com.jalrolin;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

public class NetworkInfo extends Activity {
    TextView phoneNumberView;
    TextView operatorView;
    TextView networkView;
    TextView cellIdView;
    TextView lacView;
    TextView rssiView;
    TextView pscView;
    TextView neighboursCountView;
    TextView rsrpView;
    TextView snrView;
    TextView cqiView;
    TextView rsrqView;
    /**
     * Set at the end of onCreate to true when the platform API level is Gingerbread or later.
     */
    boolean sdkSupported;
    TableLayout neighboursTable;
    Button backButton;
    List neighbours;

    /**
     * Maps TelephonyManager network type constants to short names; any value not listed,
     * NETWORK_TYPE_UNKNOWN among them, gives the localized "unknown" string.
     */
    final String networkTypeName(int networkType) {
        String desc = "";

        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
            desc = "GPRS";
            break;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            desc = "EDGE";
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
            desc = "UMTS";
            break;
        case TelephonyManager.NETWORK_TYPE_CDMA:
            desc = "CDMA";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            desc = "EVDO_0";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
            desc = "EVDO_A";
            break;
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            desc = "1xRTT";
            break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            desc = "HSDPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            desc = "HSUPA";
            break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            desc = "HSPA";
            break;
        case TelephonyManager.NETWORK_TYPE_IDEN:
            desc = "iDEN";
            break;
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
            desc = "EVDO_B";
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            desc = "LTE";
            break;
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            desc = "eHRPD";
            break;
        default:
            desc = getString(R.string.unknown);
        }
        return desc;
    }

    /** Converts a raw ASU or RSCP reading to a string representation in dBm. */
    final String signalStrengthText(int signal, boolean dbm)
    {
        // ASU branch: dBm = -113 + 2 × ASU, so 10 ASU gives "-93dBm(10 ASU)"; 0 and 31 get bound
        // labels, 1 gets a fixed label equal to the formula's value, and 99 means unknown.
        if (dbm) {
            switch(signal)
            {
            case 0:
                return "<=-113dBm(" + String.valueOf(signal) + " ASU)";
            case 1:
                return "-111dBm(" + String.valueOf(signal) + " ASU)";
            case 31:
                return ">=-51dBm(" + String.valueOf(signal) + " ASU)";
            case 99:
                return getString(R.string.unknown);

                // otherwise, convert to dBm.
            default:
                return String.valueOf(-113 + 2 * signal) + "dBm(" + String.valueOf(signal) + " ASU)";
            }
        }
        else {
            // RSCP branch: dBm = -115 + value, so 20 gives "-95dBm(20RSCP)"; -5 and 911 get fixed
            // bound labels instead.
            switch(signal) {
            /* These are in RSCP. */
            case -5:
                return "<=-120dBm(" + String.valueOf(signal) + "RSCP)";
            case 911:
                return ">=-25dBm(" + String.valueOf(signal) + "RSCP)";

            default:
                return String.valueOf(-115 + signal) + "dBm(" + String.valueOf(signal) + "RSCP)";
            }
        }
    }

    /** Fills the neighbour table with one row per neighbouring cell. */
    static void showNeighbours(NetworkInfo info, List<NeighboringCellInfo> cells) {
        // The count is always taken from the list size, so a network type that produces no rows
        // (LTE, for example) shows a count above an empty table.
        info.neighboursCountView.setText(String.valueOf(cells.size()));
        // Old rows are removed first so repeated calls replace the table instead of appending to
        // it.
        info.neighboursTable.removeAllViews();
        // The row layout is chosen from the serving network type, not from each cell's type:
        // GSM-family rows show CID, ASU signal and LAC, and UMTS-family rows show PSC, RSCP signal
        // and the cell's network type.
        switch (info.telephony.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
            for (NeighboringCellInfo cell : cells) {
                // Inflated without attaching to the table, then added with explicit match-parent
                // width and wrap-content height.
                TableRow row = (TableRow) info.getLayoutInflater()
                        .inflate(R.layout.ncellrowlayout_gsm, info.neighboursTable, false);
                TextView cellIdText = (TextView) row.findViewById(R.id.nCellId);
                TextView rssiText = (TextView) row.findViewById(R.id.nCellRssi);
                TextView lacText = (TextView) row.findViewById(R.id.nCellLac);
                cellIdText.setText(String.valueOf(cell.getCid()));
                rssiText.setText(info.signalStrengthText(cell.getRssi(), true));
                lacText.setText(String.valueOf(cell.getLac()));
                info.neighboursTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
            break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
            for (NeighboringCellInfo cell : cells) {
                TableRow row = (TableRow) info.getLayoutInflater()
                        .inflate(R.layout.ncellrowlayout_umts, info.neighboursTable, false);
                TextView pscText = (TextView) row.findViewById(R.id.nPsc);
                TextView rssiText = (TextView) row.findViewById(R.id.nCellRssi);
                TextView networkText = (TextView) row.findViewById(R.id.nNetwork);
                pscText.setText(String.valueOf(cell.getPsc()));
                rssiText.setText(info.signalStrengthText(cell.getRssi(), false));
                networkText.setText(info.networkTypeName(cell.getNetworkType()));
                info.neighboursTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
            break;
        // Any other network type adds no rows.
        default:
            break;
        }
    }

    /**
     * Obtained in onCreate and used by onStart, onDestroy and showNeighbours.
     */
    TelephonyManager telephony;

    NetworkPhoneStateListener signalListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network);

        phoneNumberView = (TextView) findViewById(R.id.phoneNumber);
        operatorView = (TextView) findViewById(R.id.operator);
        networkView = (TextView) findViewById(R.id.network);
        cellIdView = (TextView) findViewById(R.id.cellID);
        lacView = (TextView) findViewById(R.id.lacID);
        rssiView = (TextView) findViewById(R.id.rssi);
        pscView = (TextView) findViewById(R.id.psc);
        neighboursCountView = (TextView) findViewById(R.id.nNeighbours);
        rsrpView = (TextView) findViewById(R.id.rsrp);
        snrView = (TextView) findViewById(R.id.snr);
        cqiView = (TextView) findViewById(R.id.cqi);
        rsrqView = (TextView) findViewById(R.id.rsrq);
        neighboursTable = (TableLayout) findViewById(R.id.tableLayout2);
        backButton = (Button) findViewById(R.id.nback);
        backButton.setOnClickListener(new FinishClickListener(this));


        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new NetworkPhoneStateListener(this);
        // The three event flags are combined with a bitwise OR into a single mask.
        int events = PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
        	     PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
        	     PhoneStateListener.LISTEN_CELL_LOCATION;
        // The listener stays registered with these events until onDestroy.
        telephony.listen(signalListener, events);

        sdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    private String subscriberNumber;
    String operatorName;

    @Override
    public void onStart() {
        super.onStart();

        // Read again on every start, so the values follow SIM or network changes made while the
        // screen was hidden.
        subscriberNumber = telephony.getLine1Number();
        operatorName = telephony.getNetworkOperatorName();
        // A null number shows "unavailable", while an empty string would be shown as it is; the
        // operator check below also treats an empty name as unavailable.
        if (subscriberNumber != null){
        	phoneNumberView.setText(telephony.getLine1Number());
        } else { 
        	phoneNumberView.setText(R.string.unavailable); 
        }

        if (operatorName != null && !operatorName.equals("")) {
        	operatorView.setText(operatorName);
        } else {
            operatorView.setText(R.string.unavailable);
        }

        networkView.setText(networkTypeName(telephony.getNetworkType()));
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE removes the listener from the telephony manager before the activity is torn
        // down.
        telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

}
