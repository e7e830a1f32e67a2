/*
 * Helpers that Robolectric tests use to prepare the emulated device and wait on it. mountStorage
 * and installTcpdump set up mounted storage, the data folder and an executable tcpdump copied from
 * a raw resource, and tests call them before building an activity. idleUntil polls a condition
 * while draining the main looper, and nextStarted checks the next intent an activity started.
 */
package com.jalrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/** The device's part of the tests: storage, the main looper and waiting on the app's threads. */
final class TestDevice {

	private TestDevice() {
	}

	static TestelApplication app() {
		return (TestelApplication) RuntimeEnvironment.getApplication();
	}

	/** External storage mounted and the data folder in place, as Loader leaves them. */
	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(TestelApplication.dataDir).mkdirs();
	}

	/** The tcpdump stand-in installed where Loader puts it. */
	static void installTcpdump() throws Exception {
		File tcpdump = new File(Loader.tcpdumpPath);
		tcpdump.getParentFile().mkdirs();
		try (java.io.InputStream raw = app().getResources().openRawResource(R.raw.tcpdump)) {
			// REPLACE_EXISTING lets every test's setup copy over the file left by an earlier test
			// instead of failing.
			java.nio.file.Files.copy(raw, tcpdump.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		tcpdump.setExecutable(true);
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The condition is checked before any idling, so one that already holds returns at
			// once; past the deadline the AssertionError fails the test.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Idling runs what background threads posted to the main looper, and the short sleep
			// gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The activity's next started intent, which must name the given class. */
	static Intent nextStarted(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric removes the intent it returns, so a second call sees the next one; with no
		// started activity it returns null and this line throws.
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
