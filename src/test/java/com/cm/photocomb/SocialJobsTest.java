/*
 * Checks the social screens against the stub server, preparing data by posting straight to its
 * JSON API (register, publish) and storing a login the way LoginActivity does, then driving
 * screens opened from MainActivity's drawer. What the clicks changed on the server is read back
 * through following(). The push tests declare a queue on a local message broker, publish JSON
 * messages to a direct exchange keyed by the device id, and watch the toasts, dialogs,
 * notifications and logout that MessageService and MainActivity produce. setUp sets the broker
 * host and port as system properties before TestEnv.setUp runs.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.dialog.NotificationDialog;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.model.LoginModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.service.MessageService;
import com.cm.photocomb.ui.LoginActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.ui.menu.DayRecommendActivity;
import com.cm.photocomb.ui.menu.MsgInfoActivity;
import com.cm.photocomb.ui.menu.MyFriendActivity;
import com.cm.photocomb.ui.menu.MyFriendContactPhoneActivity;
import com.cm.photocomb.ui.menu.PSImgBrowseActivity;
import com.cm.photocomb.ui.menu.RecommendInfoActivity;
import com.cm.photocomb.ui.menu.UCMsgBoardActivity;
import com.cm.photocomb.ui.menu.UserCenterActivity;
import com.cm.photocomb.ui.more.MsgCenterActivity;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Friends, user center, daily recommendations, message center, push messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class SocialJobsTest {
	/**
	 * Static, so it keeps counting across tests in one run and each register call gets a mobile no
	 * earlier call used.
	 */
	private static int seq;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Set before TestEnv.setUp so they are in place when the app and its message service
		// start.
		System.setProperty("photocomb.mq.host", "127.0.0.1");
		System.setProperty("photocomb.mq.port", "5672");
		server = TestEnv.setUp();
	}

	/** POSTs to the server stand-in the way the app does; returns the whole answer. */
	private JsonObject post(String path, String userCode, JsonObject data) throws Exception {
		JsonObject req = new JsonObject();
		JsonObject ext = new JsonObject();
		// The envelope always carries extend.userCode, an empty string when no user is given, with
		// the request body under data.
		ext.addProperty("userCode", userCode == null ? "" : userCode);
		req.add("extend", ext);
		req.add("data", data);
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostAndPort() + "/PhotoCombAPI/" + path).openConnection();
		// Enabling output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(req.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for an HTTP error status, so a failed call fails the test instead
		// of returning a body.
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Registers a new user through Verification.json and Register.json; returns its userInfo. */
	private JsonObject register(String mobile) throws Exception {
		JsonObject v = new JsonObject();
		v.addProperty("mobile", mobile);
		v.addProperty("type", 1);
		// The verificationId from this answer ties the Register call to the code request.
		String vid = post("Verification.json", null, v).getAsJsonObject("data").get("verificationId").getAsString();
		JsonObject r = new JsonObject();
		r.addProperty("mobile", mobile);
		// The same MD5 of the same password that login() stores, so the stored login matches the
		// server's record.
		r.addProperty("password", MethodUtils.MD5("secret1"));
		r.addProperty("verification", server.verificationCode(mobile));
		r.addProperty("verificationId", vid);
		return post("Register.json", null, r).getAsJsonObject("data").getAsJsonObject("userInfo");
	}

	private static String mobile() {
		// Eleven digits for seq up to 9999: seq 12 gives the prefix followed by 0012.
		return "1380000" + String.format("%04d", ++seq);
	}

	/** Stores the login as LoginActivity does after a successful login. */
	private void login(JsonObject userInfo) {
		LoginModel l = new LoginModel();
		l.setMobile(userInfo.get("mobile").getAsString());
		l.setPassWord(MethodUtils.MD5("secret1"));
		l.setPhone(true);
		WorkApp.getShare().saveDao("login_alldata", l);
		WorkApp.setUserMe(new Gson().fromJson(userInfo, UserInfoModel.class));
		// Clearing is_NoLogin last completes the logged-in state that screens read.
		WorkApp.getShare().put("is_NoLogin", false);
	}

	/** Publishes one photo to the photo square as the user. */
	private void publish(String userCode) throws Exception {
		JsonObject p = new JsonObject();
		// A few bytes, base64-encoded, sent as the photo content.
		p.addProperty("imageSrc", Base64.getEncoder().encodeToString(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3 }));
		p.add("tagList", new JsonArray());
		JsonArray list = new JsonArray();
		list.add(p);
		JsonObject d = new JsonObject();
		d.addProperty("userCode", userCode);
		d.addProperty("description", "hi");
		d.add("photoList", list);
		// The server answers code 1 when the publish succeeds.
		assertEquals(1, post("v2/photoSquare/publishPhoto.json", userCode, d).get("code").getAsInt());
	}

	/** The drawer's entry of MainActivity clicked; the screen it starts, set up. */
	private <T extends Activity> T fromDrawer(int id, Class<T> cls) throws Exception {
		// A new MainActivity is built on every call; only the started intent is followed from it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, id);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static void tap(Activity a, int id) {
		TestEnv.click(a.findViewById(id));
	}

	/**
	 * Unlike the account tests, screens built here are never destroyed after a test.
	 */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static String toast() {
		// Returns null when no toast was shown yet, so callers compare with the literal on the
		// left.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** Following as the server holds it: the userCodes of whom the user follows. */
	private JsonArray following(String userCode) throws Exception {
		JsonObject d = new JsonObject();
		d.addProperty("type", 1);
		d.addProperty("userCode", userCode);
		return post("v2/friend/list.json", userCode, d).getAsJsonObject("data").getAsJsonArray("resultList");
	}

	@Test
	public void friendsInterestedAndPhoneContacts() throws Exception {
		String ma = mobile(), mb = mobile();
		JsonObject a = register(ma), b = register(mb);
		String ca = a.get("userCode").getAsString(), cb = b.get("userCode").getAsString();
		publish(cb);
		login(a);
		MyFriendActivity friends = fromDrawer(R.id.layout_myfriend, MyFriendActivity.class);
		ListView list = friends.findViewById(R.id.xlistview_img);
		// Row 1 is read next, so at least two rows must have loaded.
		assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
		// Builds the row for position 1 straight from the adapter; clicks on this view reach the
		// adapter's handlers.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(b.get("nickName").getAsString(), ((TextView) row.findViewById(R.id.txt_person_name)).getText().toString());
		row.findViewById(R.id.container_related_contact).performClick();
		TextView label = row.findViewById(R.id.txt_related_contact);
		assertTrue(TestEnv.waitFor(() -> "已关注".equals(label.getText().toString()), 10000));
		// The server's own list confirms that the follow click was sent.
		assertEquals(cb, following(ca).get(0).getAsJsonObject().get("oppoUserCode").getAsString());

		TestEnv.contact("Bob", mb);
		// One contact has B's number and one has a number with no account, giving the followed row
		// and the invite row.
		TestEnv.contact("Carol", "13912345678");
		tap(friends, R.id.layout_contact_phone);
		MyFriendContactPhoneActivity phone = next(friends, MyFriendContactPhoneActivity.class);
		RecyclerView recycler = phone.findViewById(R.id.recy_phone_contact);
		// Row 0 is B, already followed from the friend list; the two-child count shows both
		// contacts loaded.
		assertTrue(TestEnv.waitFor(() -> recycler.getChildCount() == 2 && "已关注".equals(button(recycler, 0).getText().toString()), 10000));
		assertEquals("邀请", button(recycler, 1).getText().toString());
		button(recycler, 0).performClick(); // unfollow
		assertTrue(TestEnv.waitFor(() -> "关注".equals(button(recycler, 0).getText().toString()), 10000));
		// Unfollowing from the contacts screen empties A's list on the server.
		assertEquals(0, following(ca).size());
		button(recycler, 1).performClick(); // invite by SMS
		Intent sms = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invite opens the SMS app addressed to the contact's number.
		assertEquals("smsto:13912345678", sms.getDataString());
	}

	/**
	 * Looks up btn_action inside the i-th laid-out child; typed as TextView because only its text
	 * and click are used.
	 */
	private static TextView button(RecyclerView r, int i) {
		return r.getChildAt(i).findViewById(R.id.btn_action);
	}

	@Test
	public void userCenterPhotosMessageBoardAndFollow() throws Exception {
		JsonObject a = register(mobile()), b = register(mobile());
		String ca = a.get("userCode").getAsString(), cb = b.get("userCode").getAsString();
		publish(cb);
		// Two photos, so the grid shows two cells and the second cell has index 1.
		publish(cb);
		login(a);
		MyFriendActivity friends = fromDrawer(R.id.layout_myfriend, MyFriendActivity.class);
		ListView list = friends.findViewById(R.id.xlistview_img);
		assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() > 1, 10000));
		list.getAdapter().getView(1, null, list).findViewById(R.id.txt_person_name).performClick();
		UserCenterActivity other = next(friends, UserCenterActivity.class);
		assertEquals(b.get("nickName").getAsString(), ((TextView) other.findViewById(R.id.txt_user_name)).getText().toString());
		RecyclerView grid = other.findViewById(R.id.recy_photo);
		assertTrue(TestEnv.waitFor(() -> grid.getChildCount() == 2, 10000)); // B's two photos
		grid.getChildAt(1).performClick();
		Intent browse = shadowOf(other).getNextStartedActivity();
		assertEquals(PSImgBrowseActivity.class.getName(), browse.getComponent().getClassName());
		PSImgBrowseActivity viewer = Robolectric.buildActivity(PSImgBrowseActivity.class, browse).setup().get();
		// The viewer opens at the index of the clicked cell.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager_picture)).getCurrentItem());
		tap(other, R.id.img_send_msg);
		UCMsgBoardActivity board = next(other, UCMsgBoardActivity.class);
		assertEquals(b.get("nickName").getAsString(), ((TextView) board.findViewById(R.id.txt_name)).getText().toString());
		((TextView) board.findViewById(R.id.edit_content)).setText("你好");
		tap(board, R.id.btn_send);
		// Posting the message answers synchronously, with a toast that begins with the message
		// text.
		assertEquals("你好留言成功", toast());

		TextView concern = other.findViewById(R.id.btn_concern);
		assertEquals("关注", concern.getText().toString());
		tap(other, R.id.btn_concern);
		assertTrue(TestEnv.waitFor(() -> "已关注".equals(concern.getText().toString()), 10000));
		assertEquals(cb, following(ca).get(0).getAsJsonObject().get("oppoUserCode").getAsString());
		tap(other, R.id.btn_concern); // unfollow
		assertTrue(TestEnv.waitFor(() -> "关注".equals(concern.getText().toString()), 10000));
		assertEquals(0, following(ca).size());
	}

	@Test
	public void dayRecommendOpensTextAndWebPages() throws Exception {
		DayRecommendActivity rec = fromDrawer(R.id.layout_recommend, DayRecommendActivity.class);
		ListView list = rec.findViewById(R.id.xlistview_img);
		// performItemClick takes positions directly; rows with a link open MsgInfoActivity and its
		// WebView, the others open RecommendInfoActivity with text.
		assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() > 4, 10000));
		list.performItemClick(null, 1, 0); // newest: has a link
		MsgInfoActivity web = next(rec, MsgInfoActivity.class);
		assertEquals("http://" + server.hostAndPort() + "/PhotoCombAPI/img/720x1280/rec-spring.png",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		list.performItemClick(null, 2, 0);
		RecommendInfoActivity text = next(rec, RecommendInfoActivity.class);
		assertEquals("先清理重复和模糊的照片，再按人物建立相册。", ((TextView) text.findViewById(R.id.txt_content)).getText().toString());
	}

	@Test
	public void messageCenterOpensEachNotice() throws Exception {
		MsgCenterActivity center = fromDrawer(R.id.layout_msg_center, MsgCenterActivity.class);
		ListView list = center.findViewById(R.id.xlistview_img);
		assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() > 4, 10000));
		// Indexed by list position so shown[i] matches the row clicked in the loop; entries 0 and
		// 1 are never compared, since position 1 opens a web page.
		String[] shown = { null, "", "隐私相册用手势密码加锁，照片只保存在你的手机上。", "在趣图广场发布照片，给照片加上文字和语音标签，和好友一起点赞吐槽。",
				"照片梳子帮你自动整理手机里的照片：人物、自拍、合影、风景、截图一目了然。" };
		list.performItemClick(null, 1, 0);
		// The more package has classes with the same simple names as the menu package ones, hence
		// the full names.
		com.cm.photocomb.ui.more.MsgInfoActivity web = next(center, com.cm.photocomb.ui.more.MsgInfoActivity.class);
		assertEquals("http://" + server.hostAndPort() + "/PhotoCombAPI/img/720x1280/notice-guide.png",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		for (int i = 2; i <= 4; i++) {
			list.performItemClick(null, i, 0);
			com.cm.photocomb.ui.more.RecommendInfoActivity text = next(center, com.cm.photocomb.ui.more.RecommendInfoActivity.class);
			assertEquals(shown[i], ((TextView) text.findViewById(R.id.txt_content)).getText().toString());
		}
	}

	/** A connection to the broker, as the server holds one. */
	private static Connection broker() throws Exception {
		ConnectionFactory f = new ConnectionFactory();
		f.setHost("127.0.0.1");
		f.setUsername("mq_client");
		f.setPassword("YOUR_PASSWORD");
		// A connection of the test's own, separate from the one MessageService opens.
		return f.newConnection();
	}

	/** The device's queue, bound to the direct exchange by its own name, as MessageService binds it. */
	private static void bindQueue(Channel ch, String device) throws Exception {
		// A durable direct exchange; declaring it again with the same arguments is harmless, so
		// the test and the service can both declare it.
		ch.exchangeDeclare("noticeDirectExchange", "direct", true);
		ch.queueDeclare(device, true, false, false, null);
		// The routing key is the device id itself, so a publish keyed by that id lands only in
		// this queue.
		ch.queueBind(device, "noticeDirectExchange", device);
	}

	/** A push as the server would send it: to the device's queue through the direct exchange. */
	private static void push(Channel ch, String device, int type, String content, String url) throws Exception {
		// Content and url are placed in the JSON unescaped, so callers pass text without quotes or
		// backslashes.
		String body = "{\"message\":{\"type\":" + type + ",\"title\":\"通知\",\"content\":\"" + content + "\",\"url\":\"" + url + "\"}}";
		ch.basicPublish("noticeDirectExchange", device, null, body.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void pushMessagesReachMainActivity() throws Exception {
		login(register(mobile()));
		// With is_Disturb false pushes are shown; the end of the test sets it true to check they
		// are dropped.
		WorkApp.getShare().put("is_Disturb", false); // as the first launch leaves it
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric does not run started services, so the service is built from the intent
		// MainActivity used and started by hand.
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 0);
		// The service and the test derive the same id, so the test's queue is the one the service
		// consumes.
		String device = MethodUtils.getUniqueIdForMessageService(main);
		Connection conn = broker();
		Channel ch = conn.createChannel();
		try {
			// Declared here too so the first push has a queue to land in whether or not the
			// service has already bound.
			bindQueue(ch, device);
			NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

			push(ch, device, 3, "你好", "");
			assertTrue(TestEnv.waitFor(() -> "你好".equals(toast()), 10000));

			push(ch, device, 1, "新版本发布了", "http://example.com/new");
			assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog, 10000));
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("新版本发布了", ((TextView) d.findViewById(R.id.txt_content)).getText().toString());
			d.findViewById(R.id.btn_update).performClick();
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://example.com/new", view.getDataString());

			push(ch, device, 4, "系统消息", "");
			// Exactly one notification, stored under id 1, which notified() reads; the later push
			// replaces it under the same id.
			assertTrue(TestEnv.waitFor(() -> shadowOf(nm).size() == 1, 10000));
			assertEquals(MsgCenterActivity.class.getName(), notified(nm).getComponent().getClassName());
			push(ch, device, 7, "活动", "http://example.com/a");
			assertTrue(TestEnv.waitFor(() -> "http://example.com/a".equals(notified(nm).getDataString()), 10000));

			push(ch, device, 8, "您的账号在其他设备登录", "");
			// This push logs the user out, shows a notification leading to LoginActivity and
			// resets the drawer label.
			assertTrue(TestEnv.waitFor(() -> WorkApp.getShare().getBoolean("is_NoLogin"), 10000));
			assertTrue(TestEnv.waitFor(() -> LoginActivity.class.getName().equals(notified(nm).getComponent().getClassName()), 10000));
			assertEquals("请点击登录", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

			WorkApp.getShare().put("is_Disturb", true); // do not disturb: dropped
			push(ch, device, 3, "打扰", "");
			// Waits up to 500 times 20 ms for the queue to drain, so the message has been consumed
			// before asserting that no toast appeared.
			for (int i = 0; i < 500 && ch.messageCount(device) > 0; i++)
				Thread.sleep(20);
			assertFalse(TestEnv.waitFor(() -> "打扰".equals(toast()), 1500));
		} finally {
			// Runs even on failure so the service stops and the queue is deleted, leaving no
			// messages for a later test.
			service.destroy();
			ch.queueDelete(device);
			conn.close();
		}
	}

	@Test
	public void pushesArriveOnceTheBrokerAnswers() throws Exception {
		login(register(mobile()));
		WorkApp.getShare().put("is_Disturb", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		int port = HttpConfig.URL_MESSAGE_SERVICE_PORT;
		// Port 0 gets a free port; closing the socket at the end of the try leaves nothing
		// listening there, so the first connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			HttpConfig.URL_MESSAGE_SERVICE_PORT = s.getLocalPort(); // no broker there once it closes
		}
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 0);
		Connection conn = broker();
		Channel ch = conn.createChannel();
		String device = MethodUtils.getUniqueIdForMessageService(main);
		try {
			// Two seconds for the service's first connection attempt to fail against the closed
			// port.
			Thread.sleep(2000); // the first attempt finds no broker
			// Restored while the service is still running; delivery then depends on a later
			// attempt reading the field again.
			HttpConfig.URL_MESSAGE_SERVICE_PORT = port; // the broker answers from now on
			bindQueue(ch, device);
			push(ch, device, 3, "迟到", "");
			assertTrue(TestEnv.waitFor(() -> "迟到".equals(toast()), 15000));
		} finally {
			// The field is static and shared, so it is restored even when the test fails.
			HttpConfig.URL_MESSAGE_SERVICE_PORT = port;
			service.destroy();
			ch.queueDelete(device);
			conn.close();
		}
	}

	private static Intent notified(NotificationManager nm) {
		Notification n = shadowOf(nm).getNotification(1);
		// Without a notification under id 1 an empty Intent is returned, whose data string is
		// null, so the URL check is false rather than throwing.
		return n == null ? new Intent() : shadowOf(n.contentIntent).getSavedIntent();
	}
}
