package com.jalrolin;

import android.app.Activity;
import android.view.View;

/**
 * Closes the activity whose button is clicked.
 */
final class FinishClickListener implements View.OnClickListener {
	
	final Activity activity;
	
	FinishClickListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v){
		
	    activity.finish();
	}
}
