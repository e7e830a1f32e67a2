package com.jalrolin;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

/**
 * Closes the activity whose button is clicked, or whose dialog is dismissed.
 */
final class FinishClickListener implements View.OnClickListener, DialogInterface.OnDismissListener {
	
	final Activity activity;
	
	FinishClickListener(Activity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v){
		
	    activity.finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
