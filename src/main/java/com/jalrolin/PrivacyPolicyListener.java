/*
 * Click listener that builds and shows a new policy dialog on every click. Its OK button has no
 * listener of its own, so it only closes the dialog.
 */
package com.jalrolin;

import android.app.AlertDialog;
import android.view.View;

/**
 * The about dialog's privacy policy button: shows the policy in a dialog.
 */
final class PrivacyPolicyListener implements View.OnClickListener {

	final MenuTestel menu;

	PrivacyPolicyListener(MenuTestel menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(menu).setMessage(R.string.privacy_policy).setPositiveButton("OK", null).show();
	}
}
