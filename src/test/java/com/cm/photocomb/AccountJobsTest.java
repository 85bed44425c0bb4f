/*
 * Drives the account screens end to end under Robolectric against a StubServer from TestEnv.setUp,
 * clicking real views and reading toasts, dialogs and started intents instead of calling app code.
 * next() follows the last started intent into a built screen and records its controller so
 * tearDown can destroy it. register() chains drawer, login and register screens, using the code
 * the server issued as the SMS the user would read. Tests check the shared state that lands in
 * WorkApp: the is_NoLogin flag, the login_alldata record and the current user. Network answers
 * arrive asynchronously, so checks poll through TestEnv.waitFor with a timeout and pass the latest
 * toast as the failure message.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dialog.RegisterSucessDialog;
import com.cm.photocomb.model.LoginModel;
import com.cm.photocomb.ui.LoginActivity;
import com.cm.photocomb.ui.RegisterActivity;
import com.cm.photocomb.ui.SelectCityActivity;
import com.cm.photocomb.ui.find.FindMainFragment;
import com.cm.photocomb.ui.find.PhotoSquareActivity;
import com.cm.photocomb.ui.menu.EditUsrInfoActivity;
import com.cm.photocomb.ui.menu.MenuFragment;
import com.cm.photocomb.ui.more.PermitActivity;
import com.cm.photocomb.utils.MethodUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Register, log in, third-party login, reset password, edit profile and log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * Replaced before each test; its verificationCode(mobile) exposes the code it issued, which
	 * stands in for reading the text message.
	 */
	private StubServer server;

	/** Screens a test opened; the register screen's SMS countdown would post into the next test unless it is destroyed. */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = TestEnv.setUp();
	}

	@After
	public void tearDown() {
		// The list is static, so it must be cleared after destroying, or the next test would
		// destroy these controllers a second time.
		for (ActivityController<?> c : opened) {
			c.destroy();
		}
		opened.clear();
	}

	private static String toast() {
		// Returns an empty string rather than null when no toast was shown yet, so callers can
		// call equals or contains on it and pass it straight in as an assertion message.
		return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed only once, in the order it was started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the captured intent carries its extras into the new screen, which is how
		// RegisterActivity opens in register, reset or change-number mode; setup runs it through
		// create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		opened.add(c);
		return c.get();
	}

	private static void click(Activity a, int id) {
		TestEnv.click(a.findViewById(id));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** A screen holding the fragment (the drawer menu or the find tab). */
	private static ActivityController<FragmentActivity> host(Fragment f) {
		// A plain FragmentActivity is enough as a host. Its controller is not added to opened, so
		// tearDown does not destroy it.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		// commitNow attaches the fragment synchronously, so its views can be looked up as soon as
		// host returns.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return c;
	}

	/** Gets the SMS code for the mobile on the register screen, as the user reads it from the text message. */
	private String code(RegisterActivity reg, String mobile) throws Exception {
		type(reg, R.id.edit_register_phone, mobile);
		click(reg, R.id.text_getverification);
		// All three must hold: the server issued a code for this mobile, the button went disabled
		// for its countdown, and the latest toast contains that code. Polling stops after 10000
		// ms.
		assertTrue(toast(), TestEnv.waitFor(() -> server.verificationCode(mobile) != null && !reg.findViewById(R.id.text_getverification).isEnabled()
				&& toast().contains(server.verificationCode(mobile)), 10000));
		return server.verificationCode(mobile);
	}

	/** Drawer head (logged out) -> login -> register. */
	private void register(String mobile, String password) throws Exception {
		// Clicking the head while logged out leads to login; once logged in, the same click opens
		// profile editing, as the last test shows.
		FragmentActivity drawer = host(new MenuFragment()).get();
		click(drawer, R.id.img_head);
		LoginActivity login = next(drawer, LoginActivity.class);
		click(login, R.id.txt_regist);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.edit_register_verification, code(reg, mobile));
		type(reg, R.id.edit_password, password);
		click(reg, R.id.btn_confire);
		// Success is signalled by RegisterSucessDialog rather than by a toast.
		assertTrue(toast(), TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterSucessDialog, 10000));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confire).performClick();
		// Confirming the dialog must close both the register and the login screen, leaving the
		// drawer on top.
		assertTrue(reg.isFinishing() && login.isFinishing());
	}

	@Test
	public void registerStoresAndLogsInTheUser() throws Exception {
		register("13800000001", "secret1");
		assertEquals("13800000001", WorkApp.getUserMe().getMobile());
		assertFalse(WorkApp.getUserMe().getUserCode().isEmpty());
		// A false is_NoLogin shows that registering also logs the user in.
		assertFalse(WorkApp.getShare().getBoolean("is_NoLogin"));
		assertEquals(MethodUtils.MD5("secret1"), storedPassword()); // the hash, never the password itself
	}

	private static String storedPassword() {
		// Reads the LoginModel saved under login_alldata; its password field holds the MD5 of what
		// the user typed.
		return WorkApp.getShare().getDao("login_alldata", LoginModel.class).getPassWord();
	}

	@Test
	public void registerAndLoginErrorPaths() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.txt_regist);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.txt_agreement);
		assertEquals(PermitActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// With the phone field still empty, the phone check fails before any other check runs.
		click(reg, R.id.btn_confire);
		assertEquals("手机号不能为空", toast());
		// A four-digit number is rejected locally before any code is requested.
		type(reg, R.id.edit_register_phone, "1380");
		click(reg, R.id.text_getverification);
		assertEquals("请输入正确手机号码", toast());
		type(reg, R.id.edit_register_verification, code(reg, "13800000002"));
		type(reg, R.id.edit_password, "pw");
		((CheckBox) reg.findViewById(R.id.check)).setChecked(false);
		click(reg, R.id.btn_confire);
		assertEquals("请勾选并确认用户协议", toast());
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		// Picks a code that cannot match: if the server issued 000000, 111111 is typed; otherwise
		// 000000.
		type(reg, R.id.edit_register_verification, "000000".equals(server.verificationCode("13800000002")) ? "111111" : "000000");
		click(reg, R.id.btn_confire);
		assertTrue(toast(), TestEnv.waitFor(() -> "验证码错误".equals(toast()), 10000));
		// A rejected registration must leave the user logged out.
		assertTrue(WorkApp.getShare().getBoolean("is_NoLogin"));

		register("13800000003", "right");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the password is typed; the account field is filled from the stored login, as the
		// next test asserts.
		type(again, R.id.password, "wrong");
		click(again, R.id.text_tologin);
		assertTrue(toast(), TestEnv.waitFor(() -> "密码错误".equals(toast()), 10000));
		assertTrue(WorkApp.getShare().getBoolean("is_NoLogin"));
	}

	@Test
	public void loginFromPhotoSquareReturnsToIt() throws Exception {
		register("13800000004", "pass4");
		FragmentActivity find = host(new FindMainFragment()).get();
		// Set after hosting the fragment, so only the click reads the logged-out state.
		WorkApp.getShare().put("is_NoLogin", true); // logged out, as the log-out job leaves it
		click(find, R.id.layout_square);
		LoginActivity login = next(find, LoginActivity.class);
		assertEquals("13800000004", ((TextView) login.findViewById(R.id.account)).getText().toString());
		type(login, R.id.password, "pass4");
		click(login, R.id.text_tologin);
		assertTrue(toast(), TestEnv.waitFor(() -> !WorkApp.getShare().getBoolean("is_NoLogin"), 10000));
		// After logging in, the screen the user asked for before being sent to login is started.
		assertEquals(PhotoSquareActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MethodUtils.MD5("pass4"), storedPassword());
		// Advances one second of looper time so work the screen posts with a delay can run before
		// finishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(login.isFinishing());
	}

	@Test
	public void thirdPartyLoginEndsInClientNotInstalled() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.qq_login);
		// Each third-party button ends in a toast without logging in; the shorter 3000 ms timeout
		// applies because no stub-server call is awaited.
		assertTrue(toast(), TestEnv.waitFor(() -> "QQ未安装".equals(toast()), 3000));
		click(login, R.id.wx_login);
		assertTrue(toast(), TestEnv.waitFor(() -> "Wechat未安装".equals(toast()), 3000));
		click(login, R.id.wb_login);
		assertTrue(toast(), TestEnv.waitFor(() -> "授权失败".equals(toast()), 3000));
		assertTrue(WorkApp.getShare().getBoolean("is_NoLogin"));
		// After all three failures the user stays logged out and the login screen stays open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		register("13800000005", "old5");
		WorkApp.getShare().put("is_NoLogin", true); // logged out, as the log-out job leaves it
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgot-password link reuses RegisterActivity, whose title shows it is in reset mode.
		click(login, R.id.forget_pwd);
		RegisterActivity reset = next(login, RegisterActivity.class);
		assertEquals("重设密码", ((TextView) reset.findViewById(R.id.txt_title)).getText().toString());
		type(reset, R.id.edit_register_verification, code(reset, "13800000005"));
		type(reset, R.id.edit_password, "new5");
		click(reset, R.id.btn_confire);
		// A successful reset shows as the screen finishing, not as a toast.
		assertTrue(toast(), TestEnv.waitFor(reset::isFinishing, 10000));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password must now fail and the new one succeed, which shows the server replaced
		// the stored password.
		type(again, R.id.password, "old5");
		click(again, R.id.text_tologin);
		assertTrue(toast(), TestEnv.waitFor(() -> "密码错误".equals(toast()), 10000));
		type(again, R.id.password, "new5");
		click(again, R.id.text_tologin);
		assertTrue(toast(), TestEnv.waitFor(() -> "登录成功".equals(toast()), 10000));
		assertFalse(WorkApp.getShare().getBoolean("is_NoLogin"));
	}

	@Test
	public void editProfileThenLogOut() throws Exception {
		register("13800000006", "pass6");
		// The controller is kept so that pause and resume can later make the drawer read the user
		// again.
		ActivityController<FragmentActivity> menu = host(new MenuFragment());
		FragmentActivity drawer = menu.get();
		click(drawer, R.id.img_head);
		EditUsrInfoActivity edit = next(drawer, EditUsrInfoActivity.class);
		assertEquals("13800000006", ((TextView) edit.findViewById(R.id.txt_mobile)).getText().toString());

		click(edit, R.id.nickname_ll);
		// The nickname dialog is the most recent dialog shown; its field and button are found on
		// it directly.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit_name)).setText("小明");
		d.findViewById(R.id.btn_update).performClick();
		assertTrue(toast(), TestEnv.waitFor(() -> "小明".equals(WorkApp.getUserMe().getNickName()), 10000));
		assertEquals("小明", ((TextView) edit.findViewById(R.id.txt_nickname)).getText().toString());

		click(edit, R.id.gender_ll);
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_female).performClick();
		assertTrue(toast(), TestEnv.waitFor(() -> "女".equals(((TextView) edit.findViewById(R.id.gender_tv)).getText().toString()), 10000));

		click(edit, R.id.layout_address);
		Intent cityIntent = shadowOf(edit).getNextStartedActivity();
		// Built from the captured intent so receiveResult can later match the result to that same
		// request.
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, cityIntent).setup().get();
		GridView grid = (GridView) city.findViewById(R.id.city);
		assertTrue(toast(), TestEnv.waitFor(() -> grid.getAdapter().getCount() > 0, 10000));
		// Gives the grid 100 ms of looper time to lay out its cells before getChildAt is used.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		grid.getChildAt(1).performClick();
		assertTrue(city.isFinishing());
		// Passes the city screen's result intent to the edit screen as if the system returned it.
		shadowOf(edit).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertTrue(toast(), TestEnv.waitFor(() -> "北京市-朝阳区".equals(((TextView) edit.findViewById(R.id.txt_address)).getText().toString()), 10000));

		// avatar from the gallery, then the phone's crop app writes the square it cut
		File photo = TestEnv.photo("me.jpg", 0xff996633, 3);
		click(edit, R.id.avatar_ll);
		// Picks the third button, btn3, from the popup, which starts the gallery pick asserted
		// next.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn3).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Looks up the MediaStore row for the photo's file path so the pick result is a content
		// URI, as a gallery would return.
		Cursor c = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data = ?",
				new String[] { photo.getPath() }, null);
		assertTrue(c.moveToFirst());
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		c.close();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap src = BitmapFactory.decodeFile(photo.getPath());
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			// Cuts a 240 by 240 square from x 40 (columns 40 to 279), scales it to 300 by 300 and
			// writes it as JPEG at quality 90 to the path the app named in EXTRA_OUTPUT.
			Bitmap.createScaledBitmap(Bitmap.createBitmap(src, 40, 0, 240, 240), 300, 300, true).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The result intent is empty; the app has to read the file it named itself.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The head image becomes an http URL only after the upload succeeds.
		assertTrue(toast(), TestEnv.waitFor(() -> WorkApp.getUserMe().getHeadImg().startsWith("http://"), 10000));

		click(edit, R.id.layout_body_type);
		// The mobile row opens RegisterActivity again, this time in change-number mode; no
		// password is typed.
		RegisterActivity phone = next(edit, RegisterActivity.class);
		assertEquals("更换号码", ((TextView) phone.findViewById(R.id.txt_title)).getText().toString());
		type(phone, R.id.edit_register_verification, code(phone, "13900000006"));
		click(phone, R.id.btn_confire);
		assertTrue(toast(), TestEnv.waitFor(phone::isFinishing, 10000));
		assertEquals("13900000006", WorkApp.getUserMe().getMobile());

		// Pause then resume makes the menu fragment refresh its name and head from the current
		// user.
		menu.pause().resume();
		assertEquals("小明", ((TextView) drawer.findViewById(R.id.tv_name)).getText().toString());
		ImageView head = (ImageView) drawer.findViewById(R.id.img_head);
		assertTrue(TestEnv.waitFor(() -> { // the photo's colour in the middle of the new head
			if (!(head.getDrawable() instanceof BitmapDrawable))
				return false;
			Bitmap b = ((BitmapDrawable) head.getDrawable()).getBitmap();
			int px = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			// The centre pixel must be within 20 of 0x99 red and 0x33 blue, the colour passed to
			// TestEnv.photo; green is not checked.
			return Math.abs(Color.red(px) - 0x99) < 20 && Math.abs(Color.blue(px) - 0x33) < 20;
		}, 10000));

		click(edit, R.id.btn_zhuxiao);
		// The confirm button is found by its text, searching the dialog's whole view tree.
		Button ok = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		ok.performClick();
		assertTrue(toast(), TestEnv.waitFor(edit::isFinishing, 10000));
		assertEquals(LoginActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(WorkApp.getShare().getBoolean("is_NoLogin"));
		menu.pause().resume();
		// After logout the drawer falls back to its logged-out label.
		assertEquals("请点击登录", ((TextView) drawer.findViewById(R.id.tv_name)).getText().toString());
	}

	/**
	 * Depth-first search returning the first Button whose text equals the given text, or null when
	 * none matches.
	 */
	private static Button findButton(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}
}
