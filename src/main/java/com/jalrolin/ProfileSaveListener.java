/*
 * Gathers the form's choices into a result intent and stores the spinner positions and the peer in
 * prefs for the form to restore later. The intent carries the selected item texts, the preferences
 * keep positions, and the peer is kept as the checked radio button's id.
 */
package com.jalrolin;

import android.content.Intent;
import android.view.View;

/**
 * The profile form's OK: hands the values back to MenuTestel, keeps the spinner positions and the
 * peer for the next time the form opens, and closes the form.
 */
final class ProfileSaveListener implements View.OnClickListener {

	final ProfileInfo profileInfo;

	ProfileSaveListener(ProfileInfo profileInfo) {
		this.profileInfo = profileInfo;
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("<scenario>", profileInfo.scenarioSpinner.getSelectedItem().toString());
		data.putExtra("<technology>", profileInfo.technologySpinner.getSelectedItem().toString());
		data.putExtra("<config>", profileInfo.configSpinner.getSelectedItem().toString());
		data.putExtra("<captureID>", profileInfo.idEdit.getText().toString());
		// The peer is the checked button's view id, which is -1 when no button is checked, both in
		// the extra and in the stored preference.
		data.putExtra("<peerID>", profileInfo.peerRadioGroup.getCheckedRadioButtonId());
		data.putExtra("<comments>", profileInfo.commentsEdit.getText().toString());

		// apply writes in the background, so finishing right after it does not wait for the disk
		// write.
		profileInfo.prefs.edit().putInt("scenario", profileInfo.scenarioSpinner.getSelectedItemPosition())
				.putInt("technology", profileInfo.technologySpinner.getSelectedItemPosition())
				.putInt("config", profileInfo.configSpinner.getSelectedItemPosition())
				.putInt("peer", profileInfo.peerRadioGroup.getCheckedRadioButtonId()).apply();

		profileInfo.setResult(ProfileInfo.RESULT_OK, data);
		profileInfo.finish();
	}
}
