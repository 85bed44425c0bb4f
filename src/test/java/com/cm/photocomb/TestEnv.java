package com.cm.photocomb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.device.ContactsProvider;
import com.cm.photocomb.device.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;

import server.StubServer;

/** What the phone and the network are for a test: the app's server stand-in, the media and contacts stores, photos. */
public final class TestEnv {
	/**
	 * Static, so every test in one sandbox shares one server, one port and one value of the
	 * address property.
	 */
	private static StubServer server;

	/** Starts the server stand-in once (per sandbox) and points HttpConfig at it; call before the app's code runs. */
	public static StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			// The address uses server.port() instead of the 0 passed to start, so it names the
			// port the server actually got.
			System.setProperty("photocomb.server.ip", "127.0.0.1:" + server.port());
		}
		return server;
	}

	/** The server, the device stores, and the app's statics cleared of an earlier test's state. */
	public static StubServer setUp() throws Exception {
		StubServer s = server();
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStoreProvider.AUTHORITY;
		// Building each provider registers it under its authority for this test's application. A
		// fresh contacts store starts empty because it lives in memory.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
		ProviderInfo contacts = new ProviderInfo();
		contacts.authority = ContactsProvider.AUTHORITY;
		Robolectric.buildContentProvider(ContactsProvider.class).create(contacts);
		// Cached singletons and open databases from the previous test are dropped, so they are
		// built again against this test's application.
		setStatic(WorkApp.class, "photoProc", null);
		setStatic(com.cm.photocomb.utils.PersistentUtils.class, "instance", null);
		setStatic(com.cm.photocomb.database.AlbumHelper.class, "instance", null);
		setStatic(com.cm.photocomb.database.VideoHelper.class, "instance", null);
		setStatic(com.cm.photocomb.database.Database.class, "database", null);
		setStatic(com.cm.photocomb.database.RecyclerDataBase.class, "database", null);
		setStatic(com.cm.photocomb.database.Pridatabase.class, "database", null);
		WorkApp.userMe = null;
		// xUtils holds the application in a static. It is pointed at this test's application,
		// since a leftover one would belong to an earlier test.
		setStatic(org.xutils.x.Ext.class, "app", RuntimeEnvironment.getApplication());
		eldetor.db.DBManager.dbManager = null;
		// Robolectric's native graphics (@GraphicsMode NATIVE) set themselves up on first use, and not safely from
		// several threads at once: decode, scale, turn and read a picture once here, before the app's worker threads do.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			File warm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "warm.jpg");
			try (FileOutputStream o = new FileOutputStream(warm)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
			}
			android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
			// Sampled decoding, filtered scaling and a rotation matrix are each run once here, so
			// none of them is first used on a worker thread.
			opts.inSampleSize = 2;
			Bitmap w = android.graphics.BitmapFactory.decodeFile(warm.getPath(), opts);
			android.graphics.Matrix m = new android.graphics.Matrix();
			m.postRotate(90);
			Bitmap.createBitmap(Bitmap.createScaledBitmap(w, 3, 3, true), 0, 0, 3, 3, m, true).getPixels(new int[9], 0, 3, 0, 0, 3, 3);
		}
		// The database managers that xUtils cached for an earlier test are dropped, so the next
		// lookup opens this test's database.
		Field daoMap = org.xutils.db.DbManagerImpl.class.getDeclaredField("DAO_MAP");
		daoMap.setAccessible(true);
		((Map<?, ?>) daoMap.get(null)).clear();
		return s;
	}

	/** Writes a JPEG of a pattern into the camera folder and lets the media store index it. */
	public static File photo(String name, int color, int stripes) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(color);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		for (int i = 0; i < stripes; i++)
			c.drawRect(i * 320 / stripes, 0, i * 320 / stripes + 320 / stripes / 2, 240, p);
		File f = new File(dir, name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		RuntimeEnvironment.getApplication().getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStoreProvider.METHOD_SCAN, f.getAbsolutePath(), null);
		return f;
	}

	public static void contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
		v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
	}

	/** Runs the main looper (and its delayed posts) until the condition holds; background threads go on meanwhile. */
	public static boolean waitFor(BooleanSupplier cond, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			// The sleep lets the background threads make progress between idles of the main
			// looper.
			Thread.sleep(20);
		}
		// One more idle after the deadline, so a post that fell due during the last sleep still
		// counts.
		shadowOf(Looper.getMainLooper()).idle();
		return cond.getAsBoolean();
	}

	/** A user's tap: xUtils drops an @Event click within 300 ms of the last one, and a user pauses longer between taps. */
	public static boolean click(android.view.View v) {
		try {
			// With the last click time set to 0, the 300 ms window has always passed, so this
			// click is never dropped.
			setStatic(Class.forName("org.xutils.view.EventListenerManager$DynamicHandler"), "lastClickTime", 0L);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return v.performClick();
	}

	/** The phone's location fix, now, at the given place; the app may read it. */
	public static void locate(double latitude, double longitude) {
		// The permission is granted before the fix is set, so a reader of the location is not
		// refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current time, so a reader that picks the newest fix, as
		// LocationClient does, takes this one over older ones.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** The phone's geocoder: the same answer for any fix to every Geocoder (Robolectric's is set per Geocoder object). */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * One list shared by every Geocoder. It is empty until answer() is called, and setUp does
		 * not reset it.
		 */
		static List<Address> answer = Collections.emptyList();

		/** Gives the phone's geocoder one address, of the given line and city, for any fix. */
		public static void answer(String line, String city) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, line);
			a.setLocality(city);
			answer = Collections.singletonList(a);
		}

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	/**
	 * Works only on static fields, because the receiver passed is null.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
