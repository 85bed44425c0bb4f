package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.device.MediaStoreProvider;
import com.cm.photocomb.ui.BootActivity;
import com.cm.photocomb.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The run command (scripts/run.sh): the host's part of running the app. The phone is Robolectric with the
 * server stand-in started here, the media and contacts stand-ins registered, the photos of the folder named by
 * the system property photocomb.photos in its camera folder (a few generated ones when none is named) and a
 * location fix with its geocoder address. It starts the manifest's launcher, lets the splash pass, goes through the guide's button, and
 * writes each screen it reaches to photocomb.screens/ActivityName.png. As a test: the app starts to its main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class, qualifiers = "w360dp-h640dp-xhdpi", shadows = TestEnv.PhoneGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	private static final String[] IMAGES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	@Test
	public void run() throws Exception {
		// The app's message-queue host and port point at the local machine on the standard AMQP
		// port.
		System.setProperty("photocomb.mq.host", "127.0.0.1");
		System.setProperty("photocomb.mq.port", "5672");
		TestEnv.setUp();
		Context app = RuntimeEnvironment.getApplication();
		// Photos are placed before any screen starts, so the launcher imports them.
		int photos = photos(System.getProperty("photocomb.photos", ""));
		String out = System.getProperty("photocomb.screens", "");
		File screens = new File(out.isEmpty() ? "target/screens" : out);
		screens.mkdirs();
		// Coarse location is granted and GPS is on, so the app gets the fix and the geocoder's
		// address for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TestEnv.locate(39.9087, 116.3975);
		TestEnv.PhoneGeocoder.answer("北京市东城区东长安街", "北京市"); // the phone's geocoder answer for the fix

		// Set before the first activity so every screen lays out beneath a status bar.
		statusBar();

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		assertFalse("no launcher in the manifest", found.isEmpty());
		// The first launcher activity in the manifest; its class name lets start() load it.
		launcher.setClassName(app, found.get(0).activityInfo.name);
		Activity a = start(launcher);
		shoot(a, screens);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the splash
		Intent next = shadowOf(a).getNextStartedActivity();
		// Follows each screen to the next until one starts nothing.
		while (next != null) {
			a = start(next);
			// The condition is never true, so this is a fixed half-second wait for background
			// work.
			TestEnv.waitFor(() -> false, 500);
			View tips = a.findViewById(R.id.img_instruction);
			if (tips != null && tips.getVisibility() == View.VISIBLE) // the first-use tips: the user taps them away
				tips.performClick();
			ShadowLooper.idleMainLooper();
			shoot(a, screens);
			if (a instanceof BootActivity) { // the user pages through the guide and taps the last page's button
				ViewPager vp = a.findViewById(R.id.vp);
				// Jumps straight to each page, without animation, ending on the last.
				for (int i = 1; i < vp.getAdapter().getCount(); i++)
					vp.setCurrentItem(i, false);
				TestEnv.waitFor(() -> false, 100);
				a.findViewById(R.id.btn_enter).performClick();
			}
			next = shadowOf(a).getNextStartedActivity();
		}
		assertTrue(a instanceof MainActivity);
		// Every photo placed must have been imported.
		assertEquals(photos, WorkApp.workApp.listToDeal.size());
		System.out.println("photocomb: " + photos + " photos; screens in " + screens.getAbsolutePath());
	}

	/** The folder's images into the phone's camera folder and the media store; a few generated ones without a folder. */
	private static int photos(String dir) throws Exception {
		if (dir.isEmpty()) {
			TestEnv.photo("IMG_0001.jpg", 0xff3366cc, 4);
			TestEnv.photo("IMG_0002.jpg", 0xffcc6633, 7);
			TestEnv.photo("IMG_0003.jpg", 0xff33aa66, 2);
			return 3;
		}
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		int n = 0;
		File[] files = new File(dir).listFiles();
		assertNotNull("not a folder: " + dir, files);
		for (File f : files) {
			for (String ext : IMAGES) {
				// The extensions are distinct, so a file matches at most one and is counted once;
				// the name is lower-cased so upper-case extensions count, and subfolders are
				// skipped.
				if (f.isFile() && f.getName().toLowerCase().endsWith(ext)) {
					Files.copy(f.toPath(), new File(camera, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					n++;
				}
			}
		}
		// One scan of the whole camera folder registers every copied photo.
		RuntimeEnvironment.getApplication().getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStoreProvider.METHOD_SCAN, camera.getAbsolutePath(), null);
		return n;
	}

	/** A phone has a status bar (Robolectric's is off by default and its switch is not public). */
	private static void statusBar() throws Exception {
		Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
		Field standard = ui.getField("STANDARD_STATUS_BAR");
		Method set = ui.getMethod("setStatusBarBehavior", standard.getType());
		Method forDisplay = ui.getMethod("systemUiForDefaultDisplay");
		// The class and its members are not public, so reflection must open them first.
		standard.setAccessible(true);
		set.setAccessible(true);
		forDisplay.setAccessible(true);
		set.invoke(forDisplay.invoke(null), standard.get(null));
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static void shoot(Activity a, File dir) throws Exception {
		View v = a.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// One file per activity class, so a screen reached twice overwrites its earlier shot.
		try (FileOutputStream o = new FileOutputStream(new File(dir, a.getClass().getSimpleName() + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}
}
