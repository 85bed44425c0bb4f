package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.BootActivity;
import com.cm.photocomb.ui.LaunchActivity;
import com.cm.photocomb.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the launcher imports the phone's photos, then opens the guide on the first run and the main screen after. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	@Test
	public void firstRunImportsPhotosAndShowsGuideThenMain() throws Exception {
		TestEnv.photo("a.jpg", 0xff3366cc, 4);
		TestEnv.photo("b.jpg", 0xffcc6633, 7);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launch.isFinishing());

		LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
