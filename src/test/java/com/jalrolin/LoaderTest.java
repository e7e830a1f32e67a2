package com.jalrolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

	@Test
	public void loaderCopiesTcpdumpAndOpensMenuWithLabelsFilled() throws Exception {
		TestDevice.mountStorage();
		File tcpdump = new File(Loader.tcpdumpPath);
		tcpdump.delete();
		final Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		TestDevice.idleUntil(() -> loader.isFinishing());

		InputStream raw = loader.getResources().openRawResource(R.raw.tcpdump);
		assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(tcpdump.toPath()));
		assertTrue(tcpdump.canExecute());
		assertTrue(TestDevice.app().isTrafficFlag());
		assertTrue(TestDevice.app().isNeighbourFlag());

		Intent next = TestDevice.nextStarted(loader, MenuTestel.class);
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class, next).setup().get();
		assertEquals("Yes", ((TextView) menu.findViewById(R.id.rootedStatus)).getText().toString());
		assertEquals("Yes", ((TextView) menu.findViewById(R.id.busyboxStatus)).getText().toString());
		for (int id : new int[] { R.id.netCaptStatus, R.id.gpsCaptStatus, R.id.battCaptStatus, R.id.traffCaptStatus,
				R.id.omlStatus }) {
			assertEquals("Not capturing", ((TextView) menu.findViewById(id)).getText().toString());
		}
	}
}
