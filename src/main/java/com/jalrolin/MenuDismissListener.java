/*
 * Click listener that closes the menu's aboutDialog. It reads the field at click time, so the
 * dialog must be set by then.
 */
package com.jalrolin;

import android.view.View;

/**
 * The about dialog's OK button: dismisses the dialog.
 */
final class MenuDismissListener implements View.OnClickListener {

	final MenuTestel menu;

	MenuDismissListener(MenuTestel menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.aboutDialog.dismiss();
	}
}
