/*
 * Runs the app end to end under Robolectric with native graphics. The loader activity runs until
 * it finishes, and the intent it started is used to build the main menu. The menu's view tree is
 * printed as text and rendered to a PNG. The loop on the main looper is needed because Loader
 * finishes only after work on another thread posts back to it.
 */
package com.jalrolin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: launches Loader with the real TestelApplication,
 * follows the intent it starts to MenuTestel, prints the texts that screen shows and saves a PNG
 * of it as target/mainmenu.png. Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The device's part: storage mounted, the main looper run until Loader's copy thread reports.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
		// Idling alone could return before the copy thread posts, so the 20 ms sleep gives that
		// thread time. The loop ends only once Loader is finishing, so it keeps going for as long
		// as Loader never finishes.
		while (!loader.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class, shadowOf(loader).getNextStartedActivity())
				.setup().visible().get();

		View root = menu.getWindow().getDecorView();
		printTexts(root);
		// An exact 480 by 800 measure and layout gives the tree the bitmap's size, so draw fills
		// the whole image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/mainmenu.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/mainmenu.png");
	}

	private static void printTexts(View view) {
		// Children are visited in index order, depth first, so texts print in the order of the
		// view tree.
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
