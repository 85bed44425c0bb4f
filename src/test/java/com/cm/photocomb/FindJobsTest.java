package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cm.photocomb.adapter.PhotoSquareAdapter;
import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dao.IntentCom;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.model.PhotoBlogModel;
import com.cm.photocomb.model.TagListModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.ui.LaunchActivity;
import com.cm.photocomb.ui.LoginActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.ui.find.AddAddressTagActivity;
import com.cm.photocomb.ui.find.AddTextTagActivity;
import com.cm.photocomb.ui.find.AddVoiceTagActivity;
import com.cm.photocomb.ui.find.ClipPictureActivity;
import com.cm.photocomb.ui.find.PSEditPhotoTagActivity;
import com.cm.photocomb.ui.find.PSPhotoListActivity;
import com.cm.photocomb.ui.find.PSPublishPhotoActivity;
import com.cm.photocomb.ui.find.PhotoSquareActivity;
import com.cm.photocomb.ui.find.ScanFaceAtivity;
import com.cm.photocomb.ui.find.ScanListActivity;
import com.cm.photocomb.ui.find.ScanResultActivity;
import com.cm.photocomb.ui.find.XmasPhotoResultActivity;
import com.cm.photocomb.ui.find.XmasPhotoTemplateDetailActivity;
import com.cm.photocomb.ui.find.XmasPhotoTemplatesListActivity;
import com.cm.photocomb.ui.find.XmasShowActivity;
import com.cm.photocomb.utils.MediaRecordFunc;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Jobs from the find tab: photo square, publishing with tags, scan pages, template show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindJobsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.setUp();
	}

	/** Calls the server stand-in as another phone would; answers the whole reply. */
	private JsonObject api(String path, String data) throws Exception {
		// Every call is a POST to /PhotoCombAPI/ plus the path, with the body wrapped as {"data":
		// ...}. The data argument must already be JSON text, since it is spliced in without
		// escaping.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostAndPort() + "/PhotoCombAPI/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The reply is read whole as UTF-8 and parsed as one JSON object, and callers take its
			// data member themselves.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers a phone account with the server's code; answers its userCode. */
	private String register(String mobile, String password) throws Exception {
		// The verification request with type 1 yields a code and its id, and Register.json must
		// send both back. The password is sent as MethodUtils.MD5 of the plain text.
		JsonObject v = api("Verification.json", "{\"mobile\":\"" + mobile + "\",\"type\":1}").getAsJsonObject("data");
		JsonObject r = api("Register.json", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + MethodUtils.MD5(password)
				+ "\",\"verification\":\"" + v.get("verification").getAsString() + "\",\"verificationId\":\""
				+ v.get("verificationId").getAsString() + "\"}");
		return r.getAsJsonObject("data").getAsJsonObject("userInfo").get("userCode").getAsString();
	}

	/** A post by another phone through the server's API; answers its code. */
	private String publish(String userCode, String text, String img, String tags) throws Exception {
		// Each post carries one photo. Its imageSrc is whatever string is passed (a Base64 JPEG in
		// the square test), and tags must be JSON array text. The returned photoBlogCode
		// identifies the post for later votes.
		return api("v2/photoSquare/publishPhoto.json", "{\"userCode\":\"" + userCode + "\",\"description\":\"" + text
				+ "\",\"photoList\":[{\"imageSrc\":\"" + img + "\",\"tagList\":" + tags + "}]}").getAsJsonObject("data").get("photoBlogCode").getAsString();
	}

	/** An account registered on the server, stored the way LoginActivity stores a login. */
	private UserInfoModel loggedIn(String mobile) throws Exception {
		// The password is derived from the mobile so login can recompute it; for 13800000022 it is
		// pw13800000022.
		register(mobile, "pw" + mobile);
		JsonObject r = api("Login.json", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + MethodUtils.MD5("pw" + mobile) + "\"}");
		// With the user set and is_NoLogin false, the square opens directly in publishTaggedPhoto,
		// with no login screen in between.
		WorkApp.setUserMe(new Gson().fromJson(r.getAsJsonObject("data").get("userInfo"), UserInfoModel.class));
		WorkApp.getShare().put("is_NoLogin", false);
		return WorkApp.getUserMe();
	}

	/** The find tab of the main screen. */
	private static MainActivity findTab() throws InterruptedException {
		// A fresh MainActivity per call, switched to the find tab by a click that must succeed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.findViewById(R.id.txt_find));
		return main;
	}

	private static void click(View v) {
		// Wraps TestEnv.click in an assert, so every click made through this helper must report
		// true.
		assertTrue(TestEnv.click(v));
	}

	/** Hands what the child screen finished with back to the screen that started it. */
	private static void back(Activity parent, Intent started, Activity child) {
		// The child must already be finishing. Its result code and Intent are delivered to the
		// parent against the Intent that started it, which callers peek before open() consumes it.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The text of the app's own toast (MiuiToast: a TextView). */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the next started Intent off the parent, checks its target class by name, and
		// builds that screen with the same Intent so its extras arrive.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static List<PhotoBlogModel> feed(PhotoSquareActivity square) {
		// The list's adapter is a HeaderViewListAdapter, and the feed data lives in the
		// PhotoSquareAdapter it wraps.
		ListView list = square.findViewById(R.id.xlistview_img);
		return ((PhotoSquareAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getLists();
	}

	/** Logged out the square asks for a login first (1001) and opens after it; newest post first; a vote repeated cancels. */
	@Test
	public void photoSquareLoginFeedAndVotes() throws Exception {
		// Server-side setup: two accounts, then two posts by the author in the order older, newer.
		// The newer post carries one text tag (type 0) at left 0.2, top 0.3 and gets one up vote
		// (type 1) from the voter.
		String author = register("13800000020", "secret20");
		String voter = register("13800000021", "secret21");
		// The image is a generated JPEG sent as Base64 text.
		String img = Base64.getEncoder().encodeToString(Files.readAllBytes(TestEnv.photo("s.jpg", 0xff336699, 3).toPath()));
		publish(author, "older", img, "[]");
		String newer = publish(author, "newer", img, "[{\"type\":0,\"content\":\"海边\",\"leftDistance\":0.2,\"topDistance\":0.3}]");
		api("v2/photoSquare/photoComment.json", "{\"userCode\":\"" + voter + "\",\"photoBlogCode\":\"" + newer + "\",\"type\":1}");

		MainActivity main = findTab();
		// Logged out, the square tile starts LoginActivity instead, with start type 1001.
		click(main.findViewById(R.id.layout_square));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, next.getIntExtra(IntentCom.Intent_START_TYPE, 0));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.account)).setText("13800000020");
		((EditText) login.findViewById(R.id.password)).setText("secret20");
		click(login.findViewById(R.id.text_tologin));
		// Login goes through the server. Once it has started the next screen, the main looper is
		// advanced 2 seconds, after which the login screen must be finishing.
		assertTrue(TestEnv.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(login.isFinishing());
		// After a 1001 login the screen started is the photo square.
		PhotoSquareActivity square = open(login, PhotoSquareActivity.class);
		// The feed loads asynchronously, and at least both posts must arrive, newest first.
		assertTrue(TestEnv.waitFor(() -> feed(square).size() >= 2, 10000));
		List<PhotoBlogModel> feed = feed(square);
		assertEquals("newer", feed.get(0).getDescription());
		assertEquals("older", feed.get(1).getDescription());

		// its tag shows until the eye hides it; up, up again (cancels: the voter stays linked, not me), then down
		View row = ((ListView) square.findViewById(R.id.xlistview_img)).getChildAt(1);
		// Row child 1 belongs to the newest post, the one carrying the 海边 tag. In its photo area,
		// child 1 is that tag, and the tag's child 1 holds its text.
		View tag = ((ViewGroup) row.findViewById(R.id.layout_photo_big)).getChildAt(1);
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals("海边", ((TextView) ((ViewGroup) tag).getChildAt(1)).getText().toString());
		// The eye click takes effect at once, with no wait before the tag is GONE.
		row.findViewById(R.id.img_eye).performClick();
		assertEquals(View.GONE, tag.getVisibility());
		// My up vote adds to the voter's, so upNum becomes 2 and commentFlag 1.
		click(row.findViewById(R.id.layout_up));
		assertTrue(TestEnv.waitFor(() -> feed.get(0).getUpNum() == 2, 10000));
		assertEquals(1, feed.get(0).getCommentFlag());
		// A second up cancels mine: upNum falls back to 1, commentFlag becomes 3, and the linked
		// people still hold only the voter.
		click(row.findViewById(R.id.layout_up));
		assertTrue(TestEnv.waitFor(() -> feed.get(0).getUpNum() == 1, 10000));
		assertEquals(3, feed.get(0).getCommentFlag());
		assertEquals(1, feed.get(0).getLinkPeoples().size());
		assertEquals(voter, feed.get(0).getLinkPeoples().get(0).getUserCode());
		click(row.findViewById(R.id.layout_down));
		assertTrue(TestEnv.waitFor(() -> feed.get(0).getDownNum() == 1, 10000));
		// The down count shows as the number followed by the string resource, here "1" plus
		// PhotoSquareAdapter_txt_down.
		assertEquals("1" + square.getString(R.string.PhotoSquareAdapter_txt_down), ((TextView) row.findViewById(R.id.txt_down)).getText().toString());
		// Asked as me, the server's own list agrees on the newest post: 1 up and commentFlag 2
		// after my down vote, where the app showed 1 and 3 for my up states.
		JsonObject onServer = api("v2/photoSquare/photoList.json", "{\"userCode\":\"" + WorkApp.getUserMe().getUserCode() + "\"}")
				.getAsJsonObject("data").getAsJsonArray("resultList").get(0).getAsJsonObject();
		assertEquals(1, onServer.get("upNum").getAsInt());
		assertEquals(2, onServer.get("commentFlag").getAsInt());
	}

	/** Pick a photo, tag it (text from the server's list, a recorded voice, an address), caption and publish; a refusal is toasted; the post heads the feed. */
	@Test
	@Config(shadows = TestEnv.PhoneGeocoder.class)
	public void publishTaggedPhoto() throws Exception {
		UserInfoModel me = loggedIn("13800000022");
		File photo = TestEnv.photo("pub.jpg", 0xff884422, 5);
		TestEnv.locate(30.2592, 120.1500); // the phone's fix and its geocoder's answer for it
		TestEnv.PhoneGeocoder.answer("浙江省杭州市西湖区北山街", "杭州市");
		// LaunchActivity is run first and advanced 3 seconds, and the Intent it starts is taken
		// off and dropped.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		shadowOf(launch).getNextStartedActivity(); // the guide

		MainActivity main = findTab();
		click(main.findViewById(R.id.layout_square));
		PhotoSquareActivity square = open(main, PhotoSquareActivity.class);
		// The square's right button opens the picker. Its grid has 2 cells: the camera cell at 0
		// and the photo made above.
		click(square.findViewById(R.id.img_right));
		PSPhotoListActivity pick = open(square, PSPhotoListActivity.class);
		GridView grid = pick.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0); // the camera cell
		Intent camera = shadowOf(pick).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output Uri comes from the capture Intent's EXTRA_OUTPUT. The bytes must be written
		// before RESULT_OK is delivered, since the new grid item is then checked to point to a
		// non-empty file.
		try (OutputStream o = pick.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o); // the camera app's shot
		}
		shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		// The shot joins at position 1, after the camera cell, giving 3 cells.
		assertEquals(3, grid.getAdapter().getCount());
		assertTrue(new File(((eldetor.model.XPhoto) grid.getAdapter().getItem(1)).getFile_path()).length() > 0);
		grid.getChildAt(1).findViewById(R.id.ItemImage).performClick(); // the shot came selected: leave it out
		// Cell 2 is now pub.jpg, which is selected instead.
		grid.getChildAt(2).findViewById(R.id.ItemImage).performClick();
		click(pick.findViewById(R.id.txt_right));
		PSEditPhotoTagActivity edit = open(pick, PSEditPhotoTagActivity.class);

		click(edit.findViewById(R.id.txt_tag_txt));
		// Each tag screen is started for a result. Its Intent is peeked here because open() takes
		// it off the list, and back() needs it to return the child's result.
		Intent started = shadowOf(edit).peekNextStartedActivityForResult().intent;
		AddTextTagActivity text = open(edit, AddTextTagActivity.class);
		RecyclerView tags = text.findViewById(R.id.recyclerview_info);
		// Text tags load from the server. The first one offered is tapped, and it comes back in
		// the post as 美食.
		assertTrue(TestEnv.waitFor(() -> tags.getChildCount() > 0, 10000));
		tags.getChildAt(0).findViewById(R.id.txt_tag).performClick();
		back(edit, started, text);

		click(edit.findViewById(R.id.txt_tag_voice));
		started = shadowOf(edit).peekNextStartedActivityForResult().intent;
		AddVoiceTagActivity voice = open(edit, AddVoiceTagActivity.class);
		View record = voice.findViewById(R.id.img_record);
		// The press lasts 2100 ms in both real time (the sleep) and the events' timestamps. The
		// file at AMR_FILE_PATH is written between press and release.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Files.write(new File(MediaRecordFunc.AMR_FILE_PATH).toPath(), "#!AMR\nvoice".getBytes(StandardCharsets.US_ASCII)); // the microphone's take
		Thread.sleep(2100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 2100, MotionEvent.ACTION_UP, 5, 5, 0));
		back(edit, started, voice);

		click(edit.findViewById(R.id.txt_tag_address));
		started = shadowOf(edit).peekNextStartedActivityForResult().intent;
		AddAddressTagActivity address = open(edit, AddAddressTagActivity.class);
		// The address screen lists the geocoder's answer for the fix as child 0 of group 0. The
		// typed 西湖断桥 is what gets added.
		assertEquals("浙江省杭州市西湖区北山街", ((ExpandableListView) address.findViewById(R.id.ex_list)).getExpandableListAdapter().getChild(0, 0));
		((EditText) address.findViewById(R.id.edit_tag)).setText("西湖断桥");
		click(address.findViewById(R.id.btn_add));
		back(edit, started, address);
		ViewGroup overlay = edit.findViewById(R.id.layout_photo_big);
		// Overlay child 2 is the voice tag, labelled with my nickname followed by 的语音.
		assertEquals(me.getNickName() + "的语音", ((TextView) ((ViewGroup) overlay.getChildAt(2)).getChildAt(1)).getText().toString());

		click(edit.findViewById(R.id.txt_right));
		PSPublishPhotoActivity publish = open(edit, PSPublishPhotoActivity.class);
		((EditText) publish.findViewById(R.id.edit_description)).setText("周末出游");
		// Publishing is tried twice on the same screen. With the photo renamed away it must be
		// refused by toast with no screen started, and once the photo is renamed back the same
		// button succeeds.
		File away = new File(photo.getPath() + ".away");
		assertTrue(photo.renameTo(away)); // the photo is gone: nothing the server can take
		click(publish.findViewById(R.id.txt_right));
		assertTrue(TestEnv.waitFor(() -> "没有可发布的照片".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(publish).peekNextStartedActivity());
		assertTrue(away.renameTo(photo));
		click(publish.findViewById(R.id.txt_right));
		assertTrue(TestEnv.waitFor(() -> shadowOf(publish).peekNextStartedActivity() != null, 10000));
		// The new post heads the feed with its tags in the order added: text 美食, then voice (type
		// 1), then address (type 2).
		PhotoSquareActivity after = open(publish, PhotoSquareActivity.class);
		assertTrue(TestEnv.waitFor(() -> feed(after).size() > 0, 10000));
		PhotoBlogModel post = feed(after).get(0);
		assertEquals("周末出游", post.getDescription());
		List<TagListModel> got = post.getPhotoList().get(0).getTaglist();
		assertEquals("美食", got.get(0).getContent());
		assertEquals(1, got.get(1).getType());
		assertEquals("西湖断桥", got.get(2).getContent());
		assertEquals(2, got.get(2).getType()); // an address tag, not text
		// The voice tag's content is a URL on the server, which serves the recorded file as
		// audio/amr.
		HttpURLConnection c = (HttpURLConnection) new URL(got.get(1).getContent()).openConnection();
		assertEquals("audio/amr", c.getContentType());
	}

	/** The phone's camera: a shot gives the JPEG of what it sees (Robolectric's camera hands over no bytes). */
	@Implements(Camera.class)
	public static class CameraSeeing extends ShadowCamera {
		/**
		 * Static, since Robolectric creates the shadow itself. It must be set before the scan
		 * screen takes its picture.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
			jpg.onPictureTaken(jpeg, null);
		}
	}

	/** The scan tile shows URL_SCAN_LIST; its scan button films a face, uploads it and shows the server's result page. */
	@Test
	@Config(shadows = CameraSeeing.class)
	public void scanListFaceAndResult() throws Exception {
		// The face photo is generated first so that its JPEG bytes are what a shot returns. Camera
		// id 0 is registered as front-facing.
		CameraSeeing.jpeg = Files.readAllBytes(TestEnv.photo("face.jpg", 0xffddaa88, 2).toPath());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);

		MainActivity main = findTab();
		click(main.findViewById(R.id.layout_scan));
		ScanListActivity list = open(main, ScanListActivity.class);
		// The scan list is a WebView loaded with HttpConfig.URL_SCAN_LIST.
		assertEquals(HttpConfig.URL_SCAN_LIST, shadowOf((WebView) list.findViewById(R.id.webView)).getLastLoadedUrl());
		click(list.findViewById(R.id.img_right));
		ScanFaceAtivity scan = open(list, ScanFaceAtivity.class);
		SurfaceView preview = scan.findViewById(R.id.preview_view);
		// No real surface appears under Robolectric, so every callback on the preview's fake
		// holder is given surfaceCreated by hand.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder());
		click(scan.findViewById(R.id.txt_right));
		// The upload is awaited until the scan screen starts its next screen, and by then the scan
		// screen must be finishing.
		assertTrue(TestEnv.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 10000));
		assertTrue(scan.isFinishing());
		ScanResultActivity result = open(scan, ScanResultActivity.class);
		String page = shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl();
		// The result page lives under URL_BASE plus PhotoCombAPI/page/. Its HTML, fetched
		// directly, must contain 扫脸结果.
		assertTrue(page, page.startsWith(HttpConfig.URL_BASE + "PhotoCombAPI/page/"));
		assertTrue(get(page).contains("扫脸结果"));
		View back = result.findViewById(R.id.txt_back), share = result.findViewById(R.id.img_right2), again = result.findViewById(R.id.img_right);
		assertTrue(back.getRight() <= share.getLeft() && share.getLeft() < share.getRight() && share.getRight() <= again.getLeft()); // side by side
		// Share, with no WeChat client installed, ends in a toast, and again starts a fresh scan
		// screen.
		click(share);
		assertEquals("Wechat未安装", ShadowToast.getTextOfLatestToast());
		click(again);
		assertEquals(ScanFaceAtivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	/** Theme, template, a gallery photo cropped into the head slot, upload, result page. */
	@Test
	public void templateShowUploadsHeads() throws Exception {
		// head.jpg must be in the media store, since the gallery step finds its _id there by path.
		File photo = TestEnv.photo("head.jpg", 0xff2288dd, 6);
		MainActivity main = findTab();
		click(main.findViewById(R.id.layout_xmas));
		XmasShowActivity show = open(main, XmasShowActivity.class);
		ListView themes = show.findViewById(R.id.xmas_show_list_listView);
		// Themes load from the server. Position 2 is clicked with no view, and the templates
		// screen it opens must be titled 圣诞大咖秀.
		assertTrue(TestEnv.waitFor(() -> ((HeaderViewListAdapter) themes.getAdapter()).getWrappedAdapter().getCount() > 0, 10000));
		themes.performItemClick(null, 2, 0);
		XmasPhotoTemplatesListActivity templates = open(show, XmasPhotoTemplatesListActivity.class);
		assertEquals("圣诞大咖秀", ((TextView) templates.findViewById(R.id.txt_title)).getText().toString());
		ListView list = templates.findViewById(R.id.xmas_show_list_listView);
		assertTrue(TestEnv.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0, 10000));
		list.performItemClick(null, 1, 0);
		XmasPhotoTemplateDetailActivity detail = open(templates, XmasPhotoTemplateDetailActivity.class);
		// head_container2 going GONE shows that the template has loaded.
		assertTrue(TestEnv.waitFor(() -> detail.findViewById(R.id.head_container2).getVisibility() == View.GONE, 10000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.head_container1).getVisibility()); // one head: maxPhoto 1
		// Going on with the slot still empty is refused with the head_is_not_enough toast and
		// starts nothing.
		click(detail.findViewById(R.id.txt_right));
		assertEquals(detail.getString(R.string.XmasPhotoTemplateDetailActivity_head_is_not_enough), toast());
		assertNull(shadowOf(detail).peekNextStartedActivity());

		click(detail.findViewById(R.id.imgbtn_select_person1));
		// The slot's button opens a popup, and its btn3 starts an ACTION_PICK for a result.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn3).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked;
		// The gallery's answer is head.jpg's content Uri, built from the _id row whose DATA column
		// equals its path.
		try (Cursor c = detail.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
				MediaStore.Images.Media.DATA + "=?", new String[] { photo.getPath() }, null)) {
			assertTrue(c.moveToFirst());
			picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
		}
		shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The clip screen is started for a result, so its Intent is peeked before open() takes it.
		Intent started = shadowOf(detail).peekNextStartedActivityForResult().intent;
		ClipPictureActivity clip = open(detail, ClipPictureActivity.class);
		click(clip.findViewById(R.id.txt_right));
		back(detail, started, clip);
		click(detail.findViewById(R.id.txt_right));
		assertTrue(TestEnv.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
		XmasPhotoResultActivity result = open(detail, XmasPhotoResultActivity.class);
		String page = shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(HttpConfig.URL_BASE + "PhotoCombAPI/page/"));
		String html = get(page);
		// The first files/ path in the HTML, up to the next double quote, names the uploaded head,
		// fetched under URL_BASE plus PhotoCombAPI/.
		String head = html.substring(html.indexOf("files/"), html.indexOf('"', html.indexOf("files/")));
		Bitmap uploaded = BitmapFactory.decodeStream(new URL(HttpConfig.URL_BASE + "PhotoCombAPI/" + head).openStream());
		// The head must be square and 192 px on a side, give or take 2.
		int side = uploaded.getWidth(), blue = 0;
		assertEquals(side, uploaded.getHeight());
		assertEquals(192, side, 2); // the crop frame: 80% of the photo's short side
		// On the middle row, count the pixels whose ARGB int differs from the photo's colour by
		// less than 0x0c0c0c. More than a quarter must match: with side 192 that is 49 or more.
		for (int x = 0; x < side; x++)
			blue += Math.abs(uploaded.getPixel(x, side / 2) - 0xff2288dd) < 0x0c0c0c ? 1 : 0;
		assertTrue(blue > side / 4);
	}

	/**
	 * Reads a whole page as UTF-8 text with a plain GET.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
