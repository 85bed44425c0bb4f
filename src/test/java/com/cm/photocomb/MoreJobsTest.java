/*
 * Drives the more tab of the app under Robolectric against a local StubServer. Each test opens the
 * main screen, clicks into one feature and checks what changed: preferences, files, the database,
 * the server's records, toasts, dialogs and started activities. setUp makes a temp copy of the
 * server data with the catalog's version code raised to 2, clears the app's statics through
 * TestEnv and mounts external storage. Robolectric records activity starts without running them,
 * so open() builds the next started intent into a live activity. The update test finds the server
 * data directory through a system property.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.LaunchActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.ui.index.IndexMainFragment;
import com.cm.photocomb.ui.more.*;
import com.cm.photocomb.utils.Constants;
import com.cm.photocomb.utils.PersistentUtils;
import com.cm.photocomb.view.MultiStateView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs started from the more tab: share, reset, safe center, do-not-disturb, feedback, pages, update. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreJobsTest {
	/**
	 * Returned by TestEnv.setUp; tests query it for what the app sent, such as shares and
	 * feedback.
	 */
	private StubServer server;
	/**
	 * Set by main(). more() calls main() only while this is null, so a test keeps its first main
	 * screen unless it calls main() again.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// The server's data: a copy whose catalog offers version 2; its package is dropped in by the update test.
		if (System.getProperty("photocomb.server.data") == null) {
			File data = Files.createTempDirectory("data").toFile();
			// Each file is read as UTF-8 text and the exact text "versionCode": 1, becomes
			// "versionCode": 2,. A file laid out differently is copied unchanged.
			for (File f : new File("stubs/server/data").listFiles())
				Files.write(new File(data, f.getName()).toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8")
						.replace("\"versionCode\": 1,", "\"versionCode\": 2,").getBytes("UTF-8"));
			// The update test reads this property to know where to write the package file.
			System.setProperty("photocomb.server.data", data.getPath());
		}
		server = TestEnv.setUp();
		TestEnv.setStatic(PersistentUtils.class, "instance", null);
		// The download is saved under the external storage directory (download/photocomb_2.apk),
		// so storage is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the app as on its first run: the launcher imports the photos and sets the first-run flags. */
	private static void launch() {
		// setup() runs create, start and resume. The main looper's clock is then moved forward 3
		// seconds, so posts delayed within that span run.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
	}

	/** Opens the main screen; the more tab's silent version check has run. */
	private HomeActivity main() throws Exception {
		// HomeActivity is a fragment inside MainActivity's content_frame; the cast fails if
		// another fragment is there.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = (HomeActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// The condition is never true, so this spends a full second idling the main looper between
		// 20 ms sleeps. That gives the background version check time to post its result back.
		TestEnv.waitFor(() -> false, 1000);
		return home;
	}

	private View more() throws Exception {
		if (home == null)
			main();
		// Switching tabs goes through the click listener. The more page is then index 3 of
		// HomeActivity's fragment list.
		home.getView().findViewById(R.id.layout_more).performClick();
		idle();
		return home.getFragmentList().get(3).getView();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void click(View v) {
		TestEnv.click(v);
	}

	/** Clicks the view and opens the activity it started. */
	private static Activity open(View v) throws Exception {
		click(v);
		// Takes the next recorded start and fails if the click started nothing.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		// Builds the named class with the same intent, so the new screen sees its extras.
		Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		idle();
		return a;
	}

	private static String toast() {
		// Gives null before any toast has shown. The latest toast stays latest, so a check after
		// an action that shows none still sees the earlier text.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Sends a raw down/up pair at (1,1) instead of performClick, for the slip switches, which
	 * react to touch events. Both events carry the same time stamp.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Clicks the button of the latest dialog that shows this text. */
	private static void button(String text) {
		// Fails if the latest dialog is not showing. If no view carries the text, find gives null
		// and the click throws a NullPointerException.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		find(d.getWindow().getDecorView(), text).performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first TextView, buttons included, whose text matches
	 * exactly, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** No share client is on the phone, so the share sheet says so; no thanks, no share record. */
	@Test
	public void shareWithoutClientRecordsNothing() throws Exception {
		click(more().findViewById(R.id.txt_share));
		// Half a second of looper time lets the share attempt post its toast.
		TestEnv.waitFor(() -> false, 500);
		assertEquals("Wechat未安装", ShadowToast.getTextOfLatestToast());
		assertTrue(server.shares().isEmpty());
	}

	/** Reset wipes the classified library, caches and files; all photos wait to be classified again. */
	@Test
	public void resetWipesLibraryAndClassifiesAgain() throws Exception {
		// Two photos with different colours and stripe counts, both written to the camera folder
		// before launch imports them.
		TestEnv.photo("a.jpg", 0xff3366cc, 4);
		TestEnv.photo("b.jpg", 0xffcc6633, 7);
		launch();
		main();
		IndexMainFragment index = (IndexMainFragment) home.getFragmentList().get(0);
		index.getView().findViewById(R.id.img_main_btn).performClick();
		// The main button starts classification. The wait ends, within 20 s, once the work list is
		// empty and the index page is no longer dealing.
		assertTrue(TestEnv.waitFor(() -> WorkApp.workApp.listToDeal.isEmpty() && !index.isDeal(), 20000));
		assertEquals(2, WorkApp.getPhotoProc().getPhotoReport().getOtherPhotoNum());
		Context app = RuntimeEnvironment.getApplication();
		// One file in the cache dir and one in the files dir, to show reset empties both.
		File cached = new File(app.getCacheDir(), "c.tmp"), file = new File(app.getFilesDir(), "f.tmp");
		assertTrue(cached.createNewFile() && file.createNewFile());

		View more = more();
		click(more.findViewById(R.id.clear_cache));
		// Confirms the reset dialog.
		button("确定");
		assertFalse(cached.exists() || file.exists());
		assertEquals(0, WorkApp.getPhotoProc().getPhotoReport().getOtherPhotoNum());
		// Both photos are queued again, and the first database record's classify flag is back to
		// 0.
		assertEquals(2, WorkApp.workApp.listToDeal.size());
		assertEquals(0, Database.getInstance(app).queryImgSystemID().values().iterator().next().getIs_classify_deal());
		assertTrue(((TextView) more.findViewById(R.id.txt_cache)).getText().toString().startsWith("上次重置："));
		assertEquals(app.getString(R.string.ConfireDialog_reset_success), toast());
	}

	/** Gesture lock switch stored; security answer set first, then verified before it can change. */
	@Test
	public void safeCenterLockSwitchAndSecurityAnswer() throws Exception {
		Activity safe = open(more().findViewById(R.id.txt_safe_center));
		// This screen's lock switch has the id splitbutton_no_disturb too. The first tap leaves
		// the flag false and the second sets it true, so the switch starts out on.
		tap(safe.findViewById(R.id.splitbutton_no_disturb));
		assertFalse(WorkApp.getShare().getBoolean(Constants.is_Gesture_PW));
		tap(safe.findViewById(R.id.splitbutton_no_disturb));
		assertTrue(WorkApp.getShare().getBoolean(Constants.is_Gesture_PW));

		// With no answer stored, the settings row opens setSafeAnswerActivity.
		Activity set = open(safe.findViewById(R.id.layout_safe_setting));
		assertTrue(set instanceof setSafeAnswerActivity);
		type(set, R.id.edit_password, "小白");
		click(set.findViewById(R.id.btn_confire));
		assertEquals("设置成功", toast());
		assertEquals("小白", WorkApp.getShare().getString(Constants.Safe_answer));
		String question = WorkApp.getShare().getString(Constants.Safe_answer_problem);
		// No question was picked, so the stored question is the first entry of the answer array.
		assertEquals(set.getResources().getStringArray(R.array.answer)[0], question);

		// Once an answer is stored, the same row opens VerfyPwActivity instead.
		Activity verify = open(safe.findViewById(R.id.layout_safe_setting));
		assertTrue(verify instanceof VerfyPwActivity);
		type(verify, R.id.edit_password, "小黑");
		click(verify.findViewById(R.id.btn_confire));
		// A wrong answer shows the question as a hint and starts nothing.
		assertEquals("提示:" + question, toast());
		assertNull(shadowOf(verify).getNextStartedActivity());
		type(verify, R.id.edit_password, "小白");
		// The right answer leads back to setSafeAnswerActivity, so the answer can be changed.
		assertTrue(open(verify.findViewById(R.id.btn_confire)) instanceof setSafeAnswerActivity);
	}

	/** Do-not-disturb is stored under the key MessageService reads before it forwards a push. */
	@Test
	public void doNotDisturbStored() throws Exception {
		launch();
		// The key is read directly, as a literal, to check the name other code uses; after launch
		// it starts false.
		assertFalse(WorkApp.getShare().getBoolean("is_Disturb"));
		Activity set = open(more().findViewById(R.id.txt_msg_setting));
		tap(set.findViewById(R.id.splitbutton_no_disturb));
		assertTrue(WorkApp.getShare().getBoolean("is_Disturb"));
		// A new MsgSettingActivity must load the stored flag into its switch.
		Activity again = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
		assertTrue(((com.cm.photocomb.view.SlipButton) again.findViewById(R.id.splitbutton_no_disturb)).isChecked());
	}

	/** Feedback needs a contact and content, then reaches the server and is thanked. */
	@Test
	public void feedbackSentOrRefusedWhenEmpty() throws Exception {
		Activity fb = open(more().findViewById(R.id.txt_feeaback));
		// With both fields empty, the contact check answers first.
		click(fb.findViewById(R.id.btn_submit));
		assertEquals("亲，留个联系方式呗", toast());
		type(fb, R.id.edit_contact, "13800000000");
		// Content of spaces only counts as empty.
		type(fb, R.id.edit_content, "  ");
		click(fb.findViewById(R.id.btn_submit));
		assertEquals("亲，请输入您对应用的意见，多多益善，么么哒~", toast());
		// Neither refused submit reached the server.
		assertTrue(server.feedback().isEmpty());

		type(fb, R.id.edit_content, "希望能按地点分类");
		click(fb.findViewById(R.id.btn_submit));
		TestEnv.waitFor(() -> "提交成功，感谢您的支持！".equals(toast()), 10000);
		assertEquals("提交成功，感谢您的支持！", toast());
		assertEquals("希望能按地点分类", server.feedback().get(0).get("content").getAsString());
		assertEquals("13800000000", server.feedback().get(0).get("contact").getAsString());
		// After a successful submit the content field is cleared.
		assertEquals("", ((TextView) fb.findViewById(R.id.edit_content)).getText().toString());
	}

	/** The page's WebView asked for the url and shows the page once it has loaded. */
	private static void assertLoads(Activity a, String url) {
		WebView web = a.findViewById(R.id.webView);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so the finished callback is called by hand. The
		// state view must then show its content.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(MultiStateView.ViewState.CONTENT, ((MultiStateView) a.findViewById(R.id.stateview)).getViewState());
	}

	/** Help, about (version, feedback, permit) pages open. */
	@Test
	public void helpAboutAndPermitPagesOpen() throws Exception {
		View more = more();
		assertLoads(open(more.findViewById(R.id.txt_help)), HttpConfig.URL_HELP);
		Activity about = open(more.findViewById(R.id.layout_about));
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		assertTrue(open(about.findViewById(R.id.txt_feedback)) instanceof FeedbackActivity);
		assertLoads(open(about.findViewById(R.id.layout_permit)), HttpConfig.URL_PERMIT);
	}

	/** Up to date says so; a newer version shows the badge and the dialog, downloads with progress, installs. */
	@Test
	public void checkForUpdateDownloadsAndInstalls() throws Exception {
		View more = more();
		click(more.findViewById(R.id.txt_check_update));
		// No package file exists yet in the server data, and the check reports the app up to date.
		assertTrue(TestEnv.waitFor(() -> "猴赛雷，目前已是最新版本啦".equals(toast()), 10000));
		assertEquals("已是最新版本", ((TextView) more.findViewById(R.id.txt_check_update_result)).getText().toString());

		// 50,000 bytes from a seeded Random, so the downloaded copy can be compared byte for byte.
		byte[] apk = new byte[50000];
		new java.util.Random(1).nextBytes(apk);
		Files.write(new File(System.getProperty("photocomb.server.data"), "photocomb.apk").toPath(), apk);
		// A new main screen reruns the silent check, which now shows the new-version badge and a
		// dialog. The dialog is then dismissed.
		View badge = main().getView().findViewById(R.id.img_version_new);
		assertTrue(TestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10000));
		button("以后再说");

		// The phone: this app's signature, and what its package parser reads from the downloaded archive.
		Application app = RuntimeEnvironment.getApplication();
		// The installed app is given signature bytes {1, 2, 3}, and the downloaded archive {9}, so
		// the first download's signatures differ.
		Signature sig = new Signature(new byte[] { 1, 2, 3 });
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { sig };
		File got = new File(Environment.getExternalStorageDirectory(), "download/photocomb_2.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature(new byte[] { 9 }) };
		// Maps the path the download is saved to onto this package info.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(got.getPath(), archive);
		more = more();
		download(more);
		// With mismatched signatures the file is deleted and no install starts.
		assertFalse(got.exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Matching signatures this time, so the second download must end in an install intent
		// pointing at the saved file.
		archive.signatures = new Signature[] { sig };
		download(more);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(got.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
	}

	/** Checks, accepts the offered version and waits while the package downloads under its progress notification. */
	private static void download(View more) throws Exception {
		click(more.findViewById(R.id.txt_check_update));
		// Waits for the dialog offering the update.
		assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 10000));
		// Clicked directly rather than through button(), so the looper is not idled before the
		// notification is checked.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新").performClick();
		NotificationManager nm = (NotificationManager) more.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Progress notification id 0 uses the content_view layout. The download ends once the
		// notification is removed.
		assertEquals(R.layout.content_view, shadowOf(nm).getNotification(0).contentView.getLayoutId());
		assertTrue(TestEnv.waitFor(() -> shadowOf(nm).size() == 0, 10000));
	}
}
