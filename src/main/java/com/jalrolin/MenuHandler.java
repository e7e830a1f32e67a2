/*
 * Handler that ignores the message content and only calls updateStatus on the menu, so any message
 * sent to it refreshes the labels.
 */
package com.jalrolin;

import android.os.Handler;
import android.os.Message;

/**
 * Receives LogService's empty messages, sent when logging starts and when it stops, and refreshes
 * the main menu's labels.
 */
final class MenuHandler extends Handler {

	final MenuTestel menu;

	MenuHandler(MenuTestel menu) {
		this.menu = menu;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		menu.updateStatus();
	}
}
