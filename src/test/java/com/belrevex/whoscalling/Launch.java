/*
 * Starts the app as a launcher would. It asks the package manager for this package's activity that
 * answers MAIN with the LAUNCHER category, then builds and sets up that activity. It then draws
 * the window's decor view into a bitmap and writes it as a PNG to target/launch.png. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.belrevex.whoscalling;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the device's part, resolving the launcher activity from the manifest, starting
 * it and writing a screenshot of it to target/launch.png. Run by mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is used; if the manifest declares no launcher activity, get(0) throws
		// and the test fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		View decor = Robolectric.buildActivity(start, main).setup().get().getWindow().getDecorView();

		// The bitmap takes the decor view's size as laid out by setup.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + start.getName() + "; screenshot in target/launch.png");
	}
}
