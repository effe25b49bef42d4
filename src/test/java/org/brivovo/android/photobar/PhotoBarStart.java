/*
 * Launches whichever activity the package manager resolves for MAIN/LAUNCHER in this package, with
 * Device.setUp's back camera in place. It then runs pending main-looper work, draws the decor view
 * into a bitmap written as a PNG, and prints a flat outline of the visible views. It asserts
 * nothing; the test fails only if startup, drawing or writing throws.
 */
package org.brivovo.android.photobar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts Photo Bar as a launcher would: the manifest's MAIN/LAUNCHER activity, on a device with
 * storage and a back camera. Saves the screen to target/launch-screen.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBarStart {

	@Test
	public void start() throws Exception {
		Device.setUp(Camera.CameraInfo.CAMERA_FACING_BACK);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		// Takes the first match; asSubclass throws if the resolved class is not an Activity.
		Class<? extends Activity> main = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		// Runs work posted to the main looper during startup before the decor view's size is read
		// for the bitmap.
		shadowOf(activity.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/launch-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + main.getName() + "; screen " + screen.getWidth() + "x" + screen.getHeight()
				+ " saved to " + file.getAbsolutePath());
		describe(screen, "  ");
	}

	/**
	 * Walks the tree depth first. A view that is not VISIBLE is skipped along with its whole
	 * subtree. Text views print their text, and image views print only when they hold a drawable.
	 * Children get the same indent as their parent, so the outline is flat.
	 */
	private static void describe(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "ImageView " + view.getWidth() + "x" + view.getHeight());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
