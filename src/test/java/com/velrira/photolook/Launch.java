/*
 * Starts whatever activity the manifest names as the launcher under Robolectric, on a 360×640dp
 * xhdpi screen. It draws the window's decor view into a bitmap, writes it as a PNG and prints the
 * file's absolute path. It asserts nothing, so it fails only if launching, drawing or writing
 * throws.
 */
package com.velrira.photolook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the manifest's launch activity on a phone-sized screen, saved as a PNG under
 * target/ (mvn -q test -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reads the manifest's MAIN/LAUNCHER entry for this package.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded by reflection from the intent's component, and the unchecked cast
		// takes it to be an Activity. setup() then creates, starts and resumes it and makes it
		// visible.
		Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName()), intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		// At xhdpi one dp is two pixels, so a decor view that fills the screen gives a 720×1280
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/launch.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png);
	}
}
