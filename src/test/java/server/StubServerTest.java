package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Smoke test of the backend stand-in (stubs/server): register, login with the right and a wrong password, and a
 * wrong verification code refused, over plain HTTP the way the app posts ({timeStamp, extend, data}).
 */
public class StubServerTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JsonObject post(String api, String dataJson) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostAndPort() + "/PhotoCombAPI/" + api)
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		String body = "{\"timeStamp\":" + System.currentTimeMillis() + ",\"versionCode\":1,\"versionType\":\"android\","
				+ "\"extend\":{\"lat\":0,\"lon\":0,\"userCode\":\"\"},\"data\":" + dataJson + "}";
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		assertFalse(text, text.contains("\"data\":null"));
		JsonObject res = JsonParser.parseString(text).getAsJsonObject();
		assertTrue(text, res.has("code") && res.has("info"));
		return res;
	}

	private JsonObject verification(String mobile, int type) throws Exception {
		JsonObject res = post("Verification.json", "{\"mobile\":\"" + mobile + "\",\"imei\":\"dev-1\",\"type\":" + type + "}");
		assertEquals(1, res.get("code").getAsInt());
		return res.getAsJsonObject("data");
	}

	private static String register(String mobile, String md5, String code, String verificationId) {
		return "{\"mobile\":\"" + mobile + "\",\"password\":\"" + md5 + "\",\"verification\":\"" + code
				+ "\",\"verificationId\":\"" + verificationId + "\"}";
	}

	@Test
	public void registerLoginAndWrongCode() throws Exception {
		String mobile = "13800138000";
		String md5 = "e10adc3949ba59abbe56e057f20f883e"; // MD5 of 123456, as the app sends it

		JsonObject v = verification(mobile, 1);
		String code = v.get("verification").getAsString();
		assertEquals(code, server.verificationCode(mobile));
		JsonObject reg = post("Register.json", register(mobile, md5, code, v.get("verificationId").getAsString()));
		assertEquals(reg.toString(), 1, reg.get("code").getAsInt());
		JsonObject user = reg.getAsJsonObject("data").getAsJsonObject("userInfo");
		assertEquals(mobile, user.get("mobile").getAsString());
		assertEquals(0, user.get("userType").getAsInt());
		String userCode = user.get("userCode").getAsString();
		assertFalse(userCode.isEmpty());

		// right password (hex case does not matter)
		JsonObject login = post("Login.json", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + md5.toUpperCase() + "\"}");
		assertEquals(login.toString(), 1, login.get("code").getAsInt());
		assertEquals(userCode, login.getAsJsonObject("data").getAsJsonObject("userInfo").get("userCode").getAsString());

		// wrong password
		JsonObject bad = post("Login.json", "{\"mobile\":\"" + mobile + "\",\"password\":\"0123456789abcdef0123456789abcdef\"}");
		assertNotEquals(1, bad.get("code").getAsInt());
		assertEquals("密码错误", bad.get("info").getAsString());
		assertFalse(bad.has("data"));

		// a wrong verification code is refused, and the mobile stays unregistered
		String other = "13900139000";
		JsonObject v2 = verification(other, 1);
		String wrong = v2.get("verification").getAsString().equals("000000") ? "111111" : "000000";
		JsonObject refused = post("Register.json", register(other, md5, wrong, v2.get("verificationId").getAsString()));
		assertNotEquals(1, refused.get("code").getAsInt());
		assertEquals("验证码错误", refused.get("info").getAsString());
		JsonObject noUser = post("Login.json", "{\"mobile\":\"" + other + "\",\"password\":\"" + md5 + "\"}");
		assertNotEquals(1, noUser.get("code").getAsInt());
		assertNotNull(noUser.get("info").getAsString());
	}
}
