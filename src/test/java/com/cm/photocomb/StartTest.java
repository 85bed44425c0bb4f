/*
 * Robolectric tests drive the app's start-up path against the StubServer that TestEnv.setUp
 * returns. The first test seeds photos and a screenshot folder, runs the launcher, pages through
 * BootActivity into MainActivity, and checks the tabs and the index counts; a later launch goes
 * straight to MainActivity. The second test registers an account over HTTP and stores it as a
 * saved login with the in-memory user cleared. It then checks that the launcher logs in again,
 * MainActivity starts MessageService, and a device record and splash image appear.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.DownloadImgManager;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.device.MediaStoreProvider;
import com.cm.photocomb.model.LoadImgModel;
import com.cm.photocomb.model.LoginModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.service.MessageService;
import com.cm.photocomb.ui.BootActivity;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.LaunchActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.ui.album.AlbumMainFragment;
import com.cm.photocomb.ui.find.FindMainFragment;
import com.cm.photocomb.ui.index.IndexMainFragment;
import com.cm.photocomb.ui.menu.MenuFragment;
import com.cm.photocomb.ui.more.MoreMainFragment;
import com.google.gson.Gson;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The launcher imports the photos and opens the guide, then the main screen; auto-login and the device report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class StartTest {
	/**
	 * Comes from TestEnv.setUp. post() builds its URLs from hostAndPort(), and the second test
	 * reads its private devices map by reflection.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Both photocomb.mq properties are set on every run, before TestEnv.setUp, and point at
		// the loopback address.
		System.setProperty("photocomb.mq.host", "127.0.0.1");
		System.setProperty("photocomb.mq.port", "5672");
		server = TestEnv.setUp();
	}

	@Test
	public void firstRunImportsPhotosAndShowsGuideThenMain() throws Exception {
		// Only a is kept, because its file is copied into the screenshot folder; the second photo
		// only adds to the count.
		File a = TestEnv.photo("a.jpg", 0xff3366cc, 4);
		TestEnv.photo("b.jpg", 0xffcc6633, 7);
		File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
		shots.mkdirs();
		Files.copy(a.toPath(), new File(shots, "s.jpg").toPath());
		// Asks the media-store provider to scan the screenshot folder, so s.jpg is indexed before
		// the launcher runs.
		RuntimeEnvironment.getApplication().getContentResolver().call(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStoreProvider.METHOD_SCAN, shots.getAbsolutePath(), null);

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Idling the looper for three seconds runs the launcher's delayed work, after which it
		// must have started BootActivity and be finishing.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());
		assertEquals(2, Database.getInstance(launch).queryImgSystemID().size()); // the camera photos, not the screenshot

		// BootActivity is built from the captured intent, so it sees what the launcher passed.
		BootActivity boot = Robolectric.buildActivity(BootActivity.class, next).setup().get();
		ViewPager vp = boot.findViewById(R.id.vp);
		// Jumps to the fourth page (index 3) without animation, then idles the looper before
		// clicking btn_enter there.
		vp.setCurrentItem(3, false);
		ShadowLooper.idleMainLooper();
		boot.findViewById(R.id.btn_enter).performClick();
		next = shadowOf(boot).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The predicate is always false, so this simply waits out the 300 timeout to give
		// background loading time; the result is ignored.
		TestEnv.waitFor(() -> false, 300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MenuFragment);
		HomeActivity home = (HomeActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Class<?>[] tabs = { IndexMainFragment.class, AlbumMainFragment.class, FindMainFragment.class, MoreMainFragment.class };
		// The content frame's fragment list must hold the four tab fragments in exactly this
		// order.
		for (int i = 0; i < tabs.length; i++)
			assertSame(tabs[i], home.getFragmentList().get(i).getClass());
		TextView indexTab = main.findViewById(R.id.txt_index), albumTab = main.findViewById(R.id.txt_album);
		// At start the index tab is current, so its colour is taken as the highlight colour. After
		// clicking, the album label must take that same colour.
		int current = indexTab.getCurrentTextColor();
		assertNotEquals(current, albumTab.getCurrentTextColor()); // the current tab's label stands out
		albumTab.performClick();
		assertEquals(current, albumTab.getCurrentTextColor());
		indexTab.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_instruction).getVisibility());
		View index = home.getFragmentList().get(0).getView();
		// The untreated count of 2 matches the two camera photos imported above.
		assertEquals("2", ((TextView) index.findViewById(R.id.txt_num_untreated)).getText().toString());
		Map<String, String> cells = new HashMap<>();
		cells(index, cells);
		// The screenshot lands in exactly one category cell, while the other category checked
		// stays empty.
		assertEquals("1张", cells.get("截屏"));
		assertEquals("0张", cells.get("人物"));

		// Launching again after the first run skips the guide and goes straight to MainActivity.
		LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedAccountLogsInAndDeviceIsReported() throws Exception {
		String mobile = "13800138000";
		// The verification code returned here is echoed into the registration request, together
		// with the MD5 of the password.
		JSONObject code = post("Verification.json", "{\"data\":{\"mobile\":\"" + mobile + "\",\"type\":1}}");
		JSONObject reg = post("Register.json", "{\"data\":{\"mobile\":\"" + mobile + "\",\"password\":\""
				+ com.cm.photocomb.utils.MethodUtils.MD5("secret1") + "\",\"verification\":\""
				+ code.getJSONObject("data").getString("verification") + "\"}}");
		// userInfo is itself a JSON string, so it is parsed a second time with Gson.
		UserInfoModel user = new Gson().fromJson(reg.getJSONObject("data").getString("userInfo"), UserInfoModel.class);
		LoginModel login = new LoginModel(); // as LoginActivity stores a login
		login.setMobile(mobile);
		login.setPassWord(com.cm.photocomb.utils.MethodUtils.MD5("secret1"));
		login.setPhone(true);
		WorkApp.getShare().saveDao("login_alldata", login);
		WorkApp.setUserMe(user);
		// These two flags steer the launcher away from the guide path taken in the first test.
		WorkApp.getShare().put("is_NoLogin", false);
		WorkApp.getShare().put("isLaunch", false);
		TestEnv.locate(31.23, 121.47);

		// With userMe cleared, only the stored login can restore the user. A token different from
		// the one given at registration shows that a fresh login happened, while the userCode
		// stays the same.
		WorkApp.userMe = null;
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(() -> !user.getToken().equals(WorkApp.getUserMe().getToken()), 10000)); // a new login
		assertEquals(user.getUserCode(), WorkApp.getUserMe().getUserCode());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(launch).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(MessageService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// The lambda below reads this live map, so it sees entries the server adds while polling.
		Field f = StubServer.class.getDeclaredField("devices");
		f.setAccessible(true);
		Map<?, ?> devices = (Map<?, ?>) f.get(server);
		// Polls for up to 10000 until a load_img record exists, its file is non-empty, and the
		// server holds a device entry.
		assertTrue(TestEnv.waitFor(() -> {
			LoadImgModel img = WorkApp.getShare().getDao("load_img", LoadImgModel.class);
			return img != null && new File(DownloadImgManager.ALBUM_PATH + img.getFileName()).length() > 0 && !devices.isEmpty();
		}, 10000));
		assertTrue(devices.toString().contains(user.getUserCode()));

		LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get(); // the splash shows the image now
		LoadImgModel img = WorkApp.getShare().getDao("load_img", LoadImgModel.class);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(DownloadImgManager.ALBUM_PATH + img.getFileName(), o);
		// With inJustDecodeBounds set, decodeFile fills only the dimensions. The splash bitmap's
		// height must match the stored file's height.
		assertEquals(o.outHeight, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.img_bg)).getDrawable()).getBitmap().getHeight());
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST to /PhotoCombAPI/ plus the endpoint. The
	 * "\A" delimiter reads the whole response as one token. The assertion requires code 1 and
	 * shows the response text if it fails.
	 */
	private JSONObject post(String endpoint, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostAndPort() + "/PhotoCombAPI/" + endpoint).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			JSONObject r = new JSONObject(s.useDelimiter("\\A").next());
			assertEquals(r.toString(), 1, r.getInt("code"));
			return r;
		}
	}

	/** Category cells of the index grid: name -> count. */
	private static void cells(View v, Map<String, String> out) {
		// Walks the tree depth first. Each txt_name view pairs its text with the txt_num found in
		// its parent, and a repeated name overwrites the earlier entry.
		if (v.getId() == R.id.txt_name && v.getParent() instanceof View)
			out.put(((TextView) v).getText().toString(),
					((TextView) ((View) v.getParent()).findViewById(R.id.txt_num)).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				cells(((ViewGroup) v).getChildAt(i), out);
	}
}
