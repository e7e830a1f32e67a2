/*
 * Checks the menu's own behaviour: MenuHandler refreshing status labels from TestelApplication
 * flags, the about dialog and its privacy policy, the view-logs chooser and exit.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTestelTest {

	/**
	 * Checks both text and colour, since the labels show state through both.
	 */
	private static void assertLabel(MenuTestel menu, int id, String text, int colour) {
		TextView view = (TextView) menu.findViewById(id);
		assertEquals(text, view.getText().toString());
		assertEquals(colour, view.getCurrentTextColor());
	}

	@Test
	public void handlerMessageRefreshesLabelsFromTheApplicationsFlags() {
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
		TestelApplication app = TestDevice.app();
		// The flags go into the shared application object; the labels only change when the handler
		// message below is processed.
		app.setRecordings(true, true, false, false);
		app.setDisabled(false, false, true);
		app.setCapture(true, "x.pcap");
		app.setOmlLogging(true);

		new MenuHandler(menu).sendEmptyMessage(0);
		// sendEmptyMessage only queues; idling the main looper delivers it.
		shadowOf(menu.getMainLooper()).idle();

		// Expected colours are ARGB: opaque green 0xFF00FF00 for Capturing, opaque red 0xFFFF0000
		// for Not capturing and Error.
		assertLabel(menu, R.id.netCaptStatus, "Capturing", 0xFF00FF00);
		assertLabel(menu, R.id.gpsCaptStatus, "Not capturing", 0xFFFF0000);
		assertLabel(menu, R.id.battCaptStatus, "Error", 0xFFFF0000);
		assertLabel(menu, R.id.traffCaptStatus, "Capturing", 0xFF00FF00);
		assertLabel(menu, R.id.omlStatus, "Capturing", 0xFF00FF00);
	}

	@Test
	public void aboutShowsPrivacyPolicyAndOkDismisses() {
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
		shadowOf(menu).clickMenuItem(R.id.aboutInfo);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());

		about.findViewById(R.id.privacyPolicyButton).performClick();
		AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
		// The policy dialog's message is the privacy_policy string resource.
		assertEquals(menu.getString(R.string.privacy_policy), shadowOf(policy).getMessage().toString());
		policy.dismiss();

		about.findViewById(R.id.okButton).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void viewLogsOpensTheDataFolder() {
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
		shadowOf(menu).clickMenuItem(R.id.viewLogs);
		// The started activity is a chooser; the VIEW intent sits inside it under EXTRA_INTENT.
		Intent view = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Compared as File objects so path text differences such as a trailing slash don't matter.
		assertEquals(new File(TestelApplication.dataDir), new File(view.getData().getPath()));
	}

	@Test
	public void exitCancelsOngoingNotificationAndFinishes() {
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
		NotificationManager notifications = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 333 is already posted once the menu is up, so exit has something to cancel.
		assertNotNull(shadowOf(notifications).getNotification(333));

		menu.findViewById(R.id.exitBtn).performClick();
		assertNull(shadowOf(notifications).getNotification(333));
		assertTrue(menu.isFinishing());
	}
}
