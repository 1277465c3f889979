/*
 * Starts the app the way a launcher would, inside Robolectric, and reports what its first screen
 * shows. The start method registers CalendarProviderStandIn first, then resolves the launcher
 * class from the launch intent and drives that activity to its resumed state. Once the main looper
 * has drained, printTexts walks the decor view, and the view is measured, laid out and drawn into
 * a PNG.
 */
package net.tapnail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import net.tapnail.host.calendar.CalendarProviderStandIn;

/**
 * The host's part of a start, and no more: Robolectric boots the manifest's Application, the launcher
 * activity is started by the launch intent the package manager gives, its texts are printed and its
 * picture is written to target/launcher.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// This is registered before the activity is built, because the activity's onCreate may
		// already query this authority.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY); // the device calendar
		// This is null when no activity declares the launcher category, and the next line would
		// then throw NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible in order.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// This runs the callbacks that setup posted, so any text they set appears in the printout
		// and the picture.
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName() + " (application " + context.getClass().getName() + ")");
		printTexts(root);

		// The view is given an exact 720 by 1280 size so that its drawing fills the bitmap of that
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png");
		// The target folder must exist, or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An INVISIBLE or GONE view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
