package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.model.ContactModel;
import com.cm.photocomb.ui.LoginActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The app's own code runs through the phone's media and contacts stand-ins and the sign-in SDK's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class DeviceStandInTest {
	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	@Test
	public void albumHelperImportsPhotosAndReadsContacts() throws Exception {
		File a = TestEnv.photo("a.jpg", 0xff3366cc, 4);
		File b = TestEnv.photo("b.jpg", 0xffcc6633, 7);
		TestEnv.contact("张三", "13800000001");
		TestEnv.contact("Bob", "13800000002");
		TestEnv.contact("123", "13800000003");

		// The helper is initialised with the app before insertLcal imports. The asserts that
		// follow read the import's effect in two places: the Database's path-keyed map and the
		// app's pending list.
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(WorkApp.workApp);
		helper.insertLcal();
		// The key set must equal exactly the two seeded absolute paths, so one extra or one
		// missing photo fails here.
		assertEquals(new HashSet<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())),
				Database.getInstance(WorkApp.workApp).queryImgSystemID().keySet());
		assertEquals(2, WorkApp.workApp.listToDeal.size());

		// The expected order is Bob (B), then 张三 filed under Z, then the digit-only name under #.
		// The seeding order was 张三, Bob, 123, so the list is re-sorted by sort letter.
		List<ContactModel> contacts = helper.getContact();
		assertEquals(3, contacts.size());
		assertEquals("Bob", contacts.get(0).getUserName());
		assertEquals("张三", contacts.get(1).getUserName());
		assertEquals("Z", contacts.get(1).getSortLetters());
		assertEquals("13800000001", contacts.get(1).getMobile());
		assertEquals("#", contacts.get(2).getSortLetters());
	}

	@Test
	public void qqLoginEndsInClientNotInstalled() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qq_login).performClick();
		// The click's work is posted to the main looper, so the looper is idled before the latest
		// toast is read. That toast's view is a TextView.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("QQ未安装", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
