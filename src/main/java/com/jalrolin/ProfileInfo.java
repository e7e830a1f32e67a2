/*
 * Form in which the user describes a test profile before logging: scenario, technology and
 * configuration spinners, comment and capture id fields, and a peer radio group. The widgets are
 * filled from the default shared preferences, and the OK and Skip buttons are handed to
 * ProfileSaveListener and ProfileCancelListener, each built with this activity. MenuTestel opens
 * this screen for a result and reads the profile from the returned extras.
 */
package com.jalrolin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class ProfileInfo extends Activity {
    Spinner scenarioSpinner;
    Spinner technologySpinner;
    Spinner configSpinner;
    EditText commentsEdit;
    EditText idEdit;
    RadioGroup peerRadioGroup;
    
    private ArrayAdapter scenarioAdapter;
    private ArrayAdapter technologyAdapter;
    private ArrayAdapter configAdapter;

    private Button okButton;
    private Button skipButton;

    SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.profileinfo);
		
		scenarioSpinner = (Spinner)findViewById(R.id.scenarioSpinner);
		// Each spinner is filled from a string-array resource and uses the platform's standard
		// item and drop-down layouts.
		scenarioAdapter = ArrayAdapter.createFromResource(this, R.array.scenario_types, android.R.layout.simple_spinner_item);
		scenarioAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		scenarioSpinner.setAdapter(scenarioAdapter);

		technologySpinner = (Spinner)findViewById(R.id.technologySpinner);
		technologyAdapter = ArrayAdapter.createFromResource(this, R.array.technology_types, android.R.layout.simple_spinner_item);
		technologyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		technologySpinner.setAdapter(technologyAdapter);

		configSpinner = (Spinner)findViewById(R.id.configSpinner);
		configAdapter = ArrayAdapter.createFromResource(this, R.array.config_types, android.R.layout.simple_spinner_item);
		configAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		configSpinner.setAdapter(configAdapter);

		commentsEdit = (EditText)findViewById(R.id.commentsEditText);
		
		idEdit = (EditText)findViewById(R.id.idEditText);
		
		peerRadioGroup = (RadioGroup)findViewById(R.id.peerIdRadioGroup);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

	    // Saved spinner positions default to index 1, the second entry, when nothing is stored.
	    scenarioSpinner.setSelection(prefs.getInt("scenario", 1));
	    technologySpinner.setSelection(prefs.getInt("technology", 1));
	    configSpinner.setSelection(prefs.getInt("config", 1));
	    // The stored peer value is used as a radio button view id, not an index, and defaults to
	    // the radioNa button.
	    peerRadioGroup.check(prefs.getInt("peer", R.id.radioNa));
	    
		okButton = (Button) findViewById(R.id.btnOk);
		// Both listeners get the activity, whose package-visible widget fields and prefs they can
		// reach.
		okButton.setOnClickListener(new ProfileSaveListener(this));

        skipButton = (Button) findViewById(R.id.btnSkip);
        skipButton.setOnClickListener(new ProfileCancelListener(this));
	}
}
