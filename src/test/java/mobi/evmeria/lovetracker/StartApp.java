/*
 * Runs with native graphics so that drawing yields real pixels, and has no assertions, so it fails
 * only when building an activity, drawing or writing the file throws. The texts come from a
 * depth-first walk of the screen's view tree. The picture is the decor view forced to 480 by 800
 * pixels, whatever the simulated display is.
 */
package mobi.evmeria.lovetracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a tap on its icon would, follows to the screen it opens, prints that screen's
 * texts and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity safe = Robolectric.buildActivity(SafeActivity.class, launch).setup().get();
		// getNextStartedActivity takes the intent SafeActivity started during setup. Null means it
		// started nothing, so SafeActivity itself is the screen.
		Intent next = Shadows.shadowOf(safe).getNextStartedActivity();
		Activity screen = next == null ? safe
				: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Measuring with EXACTLY specs and then laying out at the same bounds fixes the view at
		// 480 by 800 before drawing, so the picture always has these bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory. The target directory must
		// already exist, or the FileOutputStream constructor throws.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private void printTexts(View view) {
		// A TextView is printed only when it and all its ancestors are visible, and it is never
		// descended into. A view that is neither a TextView nor a ViewGroup is skipped.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
