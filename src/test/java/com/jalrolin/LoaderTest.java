/*
 * Starts Loader on mounted storage and checks both outcomes of copying the raw tcpdump resource:
 * success leaves an executable copy and opens the menu, failure holds an error dialog until OK.
 */
package com.jalrolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	@Test
	public void loaderCopiesTcpdumpAndOpensMenuWithLabelsFilled() throws Exception {
		TestDevice.mountStorage();
		File tcpdump = new File(Loader.tcpdumpPath);
		// Removes any earlier copy so the byte comparison below checks a copy made in this run.
		tcpdump.delete();
		final Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		// Idles until the loader finishes itself, its last step on success.
		TestDevice.idleUntil(() -> loader.isFinishing());

		InputStream raw = loader.getResources().openRawResource(R.raw.tcpdump);
		assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(tcpdump.toPath()));
		assertTrue(tcpdump.canExecute());
		assertTrue(TestDevice.app().isTrafficFlag());
		assertTrue(TestDevice.app().isNeighbourFlag());

		// The menu is built from the intent the loader started, so its labels reflect what the
		// loader set.
		Intent next = TestDevice.nextStarted(loader, MenuTestel.class);
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class, next).setup().get();
		assertEquals("Yes", ((TextView) menu.findViewById(R.id.rootedStatus)).getText().toString());
		assertEquals("Yes", ((TextView) menu.findViewById(R.id.busyboxStatus)).getText().toString());
		// Nothing is logging yet, so every capture label reads Not capturing.
		for (int id : new int[] { R.id.netCaptStatus, R.id.gpsCaptStatus, R.id.battCaptStatus, R.id.traffCaptStatus,
				R.id.omlStatus }) {
			assertEquals("Not capturing", ((TextView) menu.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void failedCopyShowsTheErrorUntilItIsDismissed() throws Exception {
		TestDevice.mountStorage();
		File tcpdump = new File(Loader.tcpdumpPath);
		tcpdump.delete();
		// A link into a folder that doesn't exist: tcpdump is missing, and can't be written.
		Files.createSymbolicLink(tcpdump.toPath(), Paths.get("/nonexistent/tcpdump"));
		try {
			final Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
			// The dialog appears only after some looper work, hence the wait.
			TestDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(error.isShowing());
			// The error keeps the loader open until the user answers.
			assertFalse(loader.isFinishing());

			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idles so the click's handling runs and finishes the loader.
			shadowOf(loader.getMainLooper()).idle();
			assertTrue(loader.isFinishing());
		} finally {
			// Removes the link so it does not outlast the test.
			tcpdump.delete();
		}
	}
}
