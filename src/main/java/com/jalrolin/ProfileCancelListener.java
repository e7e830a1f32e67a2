/*
 * Returns no data intent, so the caller gets only the result code. Setting the result before
 * finish is what makes it reach the caller.
 */
package com.jalrolin;

import android.view.View;

/**
 * The profile form's Skip: result code 1, which starts logging with OML off.
 */
final class ProfileCancelListener implements View.OnClickListener {

	final ProfileInfo profileInfo;

	ProfileCancelListener(ProfileInfo profileInfo) {
		this.profileInfo = profileInfo;
	}

	@Override
	public void onClick(View v) {
		profileInfo.setResult(ProfileInfo.RESULT_FIRST_USER);
		profileInfo.finish();
	}
}
