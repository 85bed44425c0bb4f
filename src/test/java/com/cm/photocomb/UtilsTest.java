/*
 * Checks the app's shared helpers under Robolectric, with WorkApp as the running application so
 * its static preferences object and context exist. One test writes values to preferences, reads
 * them back, and stores a user object and reloads it. Another pins fixed and relative time
 * formats, the time difference to a launch-image end time, and MD5 output. The last checks pinyin
 * initials through LetterParser.getSpell.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.model.UserInfoModel;
import com.cm.photocomb.utils.LetterParser;
import com.cm.photocomb.utils.MethodUtils;
import com.cm.photocomb.utils.PersistentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: preferences, time and hash helpers, pinyin initials. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class UtilsTest {

	@Test
	public void preferencesRoundTripAndDefaults() {
		PersistentUtils share = WorkApp.getShare();
		// unset flags read as "first time" / "not logged in"; message read marks as unread
		assertTrue(share.getBoolean("isLaunch"));
		assertFalse(PersistentUtils.getBoolean(WorkApp.workApp, "http://notice/1"));
		assertEquals("", share.getString("device_uuid"));
		assertEquals(0, share.getInt("n"));
		assertEquals(0L, share.getLong("take_picture_time"));
		// An absent key yields null rather than an empty object.
		assertNull(share.getDao("user_alldata", UserInfoModel.class));

		share.put("isLaunch", false);
		PersistentUtils.putBoolean(WorkApp.workApp, "http://notice/1", true);
		share.put("n", 7);
		share.put("take_picture_time", 1463000000000L);
		assertFalse(share.getBoolean("isLaunch"));
		assertTrue(PersistentUtils.getBoolean(WorkApp.workApp, "http://notice/1"));
		assertEquals(7, share.getInt("n"));
		assertEquals(1463000000000L, share.getLong("take_picture_time"));

		UserInfoModel user = new UserInfoModel();
		user.setUserCode("u1");
		user.setNickName("小明");
		user.setUserType(2);
		WorkApp.setUserMe(user);
		// With the static field cleared, the checks below see only what getUserMe rebuilds from
		// preferences, not the object just set.
		WorkApp.userMe = null;
		UserInfoModel back = WorkApp.getUserMe();
		assertEquals("u1", back.getUserCode());
		assertEquals("小明", back.getNickName());
		assertEquals(2, back.getUserType());
		// Saving null removes the stored user, as the next line shows.
		share.saveDao("user_alldata", null);
		assertNull(share.getDao("user_alldata", UserInfoModel.class));
	}

	@Test
	public void timeFormatsAndMd5() {
		// Calendar months count from zero, so 4 is May and formats as "05".
		long t = new GregorianCalendar(2016, 4, 12, 9, 5, 0).getTimeInMillis();
		assertEquals("2016年05月12日", MethodUtils.formatTime(t));
		assertEquals("2016-05-12 09:05", MethodUtils.formatCurrentTime2(t));
		assertEquals("2016-05-12", MethodUtils.formatDiffCurTime("2016-05-12 09:05:00", null));
		assertEquals("2016-05-12 09:05", MethodUtils.formatDiffCurTime2("2016-05-12 09:05:00", null));

		// Each offset is padded past its bucket's edge so elapsed test time cannot change the
		// result: 5 × 60000 + 20000 is 5 minutes 20 seconds, giving "5分钟前".
		long now = System.currentTimeMillis();
		assertEquals("刚刚", MethodUtils.formatDiffCurTime(server(now - 20000), null));
		assertEquals("5分钟前", MethodUtils.formatDiffCurTime(server(now - 5 * 60000 - 20000), null));
		assertEquals("3小时前", MethodUtils.formatDiffCurTime2(server(now - 3 * 3600000 - 60000), null));
		assertEquals("2天前", MethodUtils.formatDiffCurTime(server(now - 2 * 86400000 - 3 * 3600000), null));
		assertEquals("昨天", MethodUtils.formatDiffCurTime("昨天", null)); // unreadable: shown as sent

		// the launch image stays while its end time is ahead
		assertTrue(MethodUtils.diffCurTime("2099-12-31 23:59:59") < 0);
		assertTrue(MethodUtils.diffCurTime("2016-05-12 09:05:00") > 0);
		// A past end time gives a positive difference, and the text "null" gives 0.
		assertEquals(0, MethodUtils.diffCurTime("null"));

		assertEquals("e10adc3949ba59abbe56e057f20f883e", MethodUtils.MD5("123456"));
		// Checks that non-ASCII input hashes consistently.
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MethodUtils.MD5("中文"));
	}

	@Test
	public void pinyinInitials() {
		assertEquals("zsBob1", LetterParser.getSpell("张三Bob1", false));
		// The flag true gives capital letters; without it, Latin letters and digits pass through
		// unchanged.
		assertEquals("WLCO", LetterParser.getSpell("王李陈欧", true));
		// the edges of the table: first and last character of "a", first of "b", last of level 1
		assertEquals("AABZ", LetterParser.getSpell("啊澳芭座", true));
		// outside the 3755 common characters: kept, so it gets no letter
		assertEquals("鑫", LetterParser.getSpell("鑫", true));
	}

	/**
	 * Formats a moment in the default time zone, in the shape the time helpers parse.
	 */
	private static String server(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}
}
