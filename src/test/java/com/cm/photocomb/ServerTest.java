/*
 * Exercises the stub server's account, photo and vote endpoints through the app's HttpBus. One
 * test registers, logs in, renames, publishes, lists and votes in order, each step using values
 * from earlier replies: verification id, user code, blog code. req builds the JSON envelope the
 * screens send. post sends it, or a Gson string, then waits until a callback fills a three-slot
 * array of callback kind, info and data. Refusals such as a wrong code or password come back as
 * "finished" with a message and null data.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.util.Base64;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.http.HttpBaseInter;
import com.cm.photocomb.http.HttpBus;
import com.cm.photocomb.http.HttpConfig;
import com.cm.photocomb.http.HttpJsonData;
import com.cm.photocomb.http.StateException;
import com.cm.photocomb.model.PSCommentResultModel;
import com.cm.photocomb.model.PhotoBlogModel;
import com.cm.photocomb.model.PhotoListModel;
import com.cm.photocomb.model.PublishPhotoModel;
import com.cm.photocomb.model.TagListModel;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.protocol.BaseUpProtocol;
import com.cm.photocomb.utils.MethodUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The server stand-in's endpoints, driven through the app's own HttpBus with the envelope HttpJsonData builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class ServerTest {
	private StubServer server;
	private final Gson gson = new Gson();

	@Before
	public void setUp() throws Exception {
		server = TestEnv.setUp();
	}

	@Test
	public void registerLoginUpdatePublishListVote() throws Exception {
		String mobile = "13800138000";
		// Type 1 request, carrying the device id MethodUtils derives for the app.
		String[] r = post(HttpConfig.URL_VERIFICATION, req("mobile", mobile, "type", 1,
				"imei", MethodUtils.getUniqueIdForMessageService(WorkApp.workApp)));
		assertEquals("success", r[0]);
		String verificationId = new JSONObject(r[2]).optString("verificationId");
		// The server reveals the code it issued. The wrong code below is picked so it can never
		// equal it.
		String code = server.verificationCode(mobile);
		String wrong = code.equals("000000") ? "111111" : "000000";
		r = post(HttpConfig.URL_REGISTER, req("mobile", mobile, "password", MethodUtils.MD5("secret1"),
				"verification", wrong, "verificationId", verificationId));
		assertArrayEquals(new String[] { "finished", "验证码错误", null }, r);
		r = post(HttpConfig.URL_REGISTER, req("mobile", mobile, "password", MethodUtils.MD5("secret1"),
				"verification", code, "verificationId", verificationId));
		assertEquals("success", r[0]);
		// This user code identifies the account in every later step.
		String userCode = user(r[2]).getUserCode();

		r = post(HttpConfig.URL_LOGIN, req("mobile", mobile, "password", MethodUtils.MD5("secret2")));
		assertArrayEquals(new String[] { "finished", "密码错误", null }, r);
		r = post(HttpConfig.URL_LOGIN, req("mobile", mobile, "password", MethodUtils.MD5("secret1")));
		assertEquals("success", r[0]);
		assertEquals(userCode, user(r[2]).getUserCode());

		// The field name is spelled nikeName in the request, while the reply model reads
		// getNickName.
		r = post(HttpConfig.URL_UPDATE_USER, req("nikeName", "小明", "userCode", userCode));
		assertEquals("success", r[0]);
		assertEquals("小明", user(r[2]).getNickName());
		assertEquals(mobile, user(r[2]).getMobile());

		// publish as PSPublishPhotoActivity does: the Gson envelope, a Base64 photo with its tags
		PhotoListModel photo = new PhotoListModel();
		// A blank 64×48 bitmap, Base64-encoded as the publish screen sends it.
		photo.setImageSrc(MethodUtils.bitmaptoString(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		photo.setTagList(Collections.singletonList(new TagListModel(0, 0.25, 0.5, "海边")));
		PublishPhotoModel publish = new PublishPhotoModel();
		publish.setUserCode(userCode);
		publish.setDescription("第一张");
		publish.setPhotoList(Collections.singletonList(photo));
		// A Gson-serialized envelope, so post takes the String branch with a 60 s timeout.
		BaseUpProtocol<PublishPhotoModel> up = HttpJsonData.getBaseUpModel();
		up.data = publish;
		assertEquals("success", post(HttpConfig.URL_PS_PUBLISH, gson.toJson(up))[0]);

		r = post(HttpConfig.URL_PHOTO_SQUARE_LIST, req("userCode", userCode, "pageNum", 0, "pageSize", 10));
		assertEquals("success", r[0]);
		JSONObject page = new JSONObject(r[2]);
		// Exactly one blog exists, the one just published.
		assertEquals(1, page.optInt("total"));
		List<PhotoBlogModel> blogs = gson.fromJson(page.optString("resultList"),
				new TypeToken<List<PhotoBlogModel>>() {
				}.getType());
		PhotoBlogModel blog = blogs.get(0);
		assertEquals("小明", blog.getNikeName());
		assertEquals("第一张", blog.getDescription());
		assertEquals("海边", blog.getPhotoList().get(0).getTaglist().get(0).getContent());
		// The served image bytes must equal the Base64 data uploaded.
		try (InputStream in = new URL(blog.getPhotoList().get(0).getImageurl()).openStream()) {
			assertArrayEquals(Base64.decode(photo.getImageSrc(), Base64.DEFAULT), in.readAllBytes());
		}

		// an up vote counts; the same vote again cancels it (non-success with status 1)
		JSONObject vote = req("userCode", userCode, "photoBlogCode", blog.getPhotoBlogCode(), "type", 1,
				"replyUserCode", blog.getUserCode());
		r = post(HttpConfig.URL_PS_COMMENT, vote);
		assertEquals("success", r[0]);
		PSCommentResultModel result = gson.fromJson(r[2], PSCommentResultModel.class);
		assertEquals(1, result.getUpNum());
		assertEquals(userCode, result.getLinkPeoples().get(0).getUserCode());
		// The same vote again cancels it: "finished" with status 1 and the up count back to 0.
		r = post(HttpConfig.URL_PS_COMMENT, vote);
		assertEquals("finished", r[0]);
		result = gson.fromJson(r[2], PSCommentResultModel.class);
		assertEquals(1, result.getStatus());
		assertEquals(0, result.getUpNum());
	}

	/** The request as the screens build it: HttpJsonData's envelope with the given data fields. */
	private static JSONObject req(Object... fields) throws JSONException {
		JSONObject json = HttpJsonData.getJsonBase(true);
		JSONObject data = new JSONObject();
		// Fields alternate name and value. An odd count throws ArrayIndexOutOfBoundsException, and
		// a name that is not a String throws ClassCastException.
		for (int i = 0; i < fields.length; i += 2) {
			data.put((String) fields[i], fields[i + 1]);
		}
		json.put("data", data);
		return json;
	}

	/** Sends through HttpBus; answers {callback, info, data}. */
	private static String[] post(String url, Object body) throws Exception {
		final String[] r = new String[3];
		HttpBaseInter callbacks = new HttpBaseInter() {
			@Override
			public void onHttpBaseSuccess(int code, String info, String data) {
				answer(r, "success", info, data);
			}

			@Override
			public void onHttpBaseFinished(int code, String info, String data) {
				answer(r, "finished", info, data);
			}

			@Override
			public void onFailure(StateException e, String result) {
				// On failure, info holds the raw result and data holds the exception's text.
				answer(r, "failure", result, String.valueOf(e));
			}
		};
		if (body instanceof JSONObject) {
			new HttpBus().startHttp(url, (JSONObject) body, callbacks);
		} else {
			new HttpBus().startHttp(url, (String) body, 60 * 1000, callbacks);
		}
		// Fails, naming the url, if no callback arrives within 10 s.
		assertTrue(url, TestEnv.waitFor(() -> r[0] != null, 10000));
		return r;
	}

	private static void answer(String[] r, String callback, String info, String data) {
		r[1] = info;
		r[2] = data;
		// Set last because waitFor polls this slot, so info and data are written before the call
		// counts as done.
		r[0] = callback;
	}

	private UserInfoModel user(String data) throws JSONException {
		return gson.fromJson(new JSONObject(data).optString("userInfo"), UserInfoModel.class);
	}
}
