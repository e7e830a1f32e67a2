/*
 * Screen for two network checks chosen by a spinner: ping at position 0 and socket test at
 * position 1. onClick validates the host, plus the port for the socket test. It then disables the
 * start button, shows a modal progress dialog and starts a worker thread. The thread, the handler
 * and the dialog listener get this activity and can reach its package-visible views and the static
 * progressDialog.
 */
package com.jalrolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Implements the GUI for all connectivity tests: ping/traceroute and socket
 * test.
 */
public class Connectivity extends Activity implements View.OnClickListener {

	Button startButton;
	EditText hostField;
	EditText portField;
	TextView resultView;
	SharedPreferences prefs;
	private Button backButton;
	private Spinner actionSpinner;

	/**
	 * Shared and static: each test start replaces it with a new dialog, so it always holds the
	 * latest one.
	 */
	static ProgressDialog progressDialog;
	Handler handler;

	// The number in the text, or 0 when it is empty or no int: every caller refuses 0 as out of range
	static int parseNumber(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Shows a message in a dialog with an OK button
	static void showMessageDialog(Connectivity connectivity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(connectivity);
		builder.setMessage(message);
		builder.setNeutralButton("OK", new ConnectivityDialogListener(connectivity));
		builder.show();
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nback:
			finish();
			break;

		case R.id.btnstart:
			// Disabled first so a second tap cannot start another test; each validation error
			// below turns it back on before leaving.
			startButton.setEnabled(false);

			// Positions follow R.array.connectivity_actions. Any other position starts nothing and
			// leaves the button disabled.
			int action = actionSpinner.getSelectedItemPosition();

			// 0: ping, 1: socket test
			if (action == 0) {
				// error checks
				if (hostField.getText().toString().equals("")) {
					// Only an empty host is refused here; any other text goes to the thread as
					// typed.
					resultView.setText(getString(R.string.errorEmptyHost));
					startButton.setEnabled(true);
					break;
				}

				// Clears the previous result before the new run.
				resultView.setText("");

				// Intialize progress dialog and show it
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.waitping));
				// Not cancelable, so the dialog cannot be dismissed by the user while the thread
				// runs.
				progressDialog.setCancelable(false);
				progressDialog.show();

				new PingThread(this).start();
				break;
			} else if (action == 1) {

				// error checks
				if (hostField.getText().toString().equals("")) {
					resultView.setText(getString(R.string.errorEmptyHost));
					startButton.setEnabled(true);
					break;
				} else if (portField.getText().toString().equals("")) {
					// The port is checked only for being empty; its number is not checked here.
					resultView.setText(getString(R.string.errorEmptyPort));
					startButton.setEnabled(true);
					break;
				}

				resultView.setText("");

				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.waitconnect));
				progressDialog.setCancelable(false);
				progressDialog.show();
				new SocketTestThread(this).start();
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectivity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		backButton = (Button) this.findViewById(R.id.nback);
		backButton.setOnClickListener(this);

		startButton = (Button) this.findViewById(R.id.btnstart);

		startButton.setOnClickListener(this);

		resultView = (TextView) this.findViewById(R.id.connectresult);
		hostField = (EditText) this.findViewById(R.id.ipvalue);
		portField = (EditText) this.findViewById(R.id.portvalue);
		actionSpinner = (Spinner) this.findViewById(R.id.connectSpinner);

		// Populate spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.connectivity_actions,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(adapter);
		actionSpinner.setOnItemSelectedListener(new ItemSelectedListener(this));

		// Intialize handler
		handler = new ConnectivityHandler(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menuconnectivity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.prefs:
			// Start preferences activity
			startActivity(new Intent(this, ConnectivityPrefs.class));
			break;
		}
		// Only the preferences item acts, but every item is reported as handled.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
}
