package com.cm.photocomb;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
public class SmokeTest {
	@Test
	public void launches() {
		LaunchActivity a = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertNotNull(a);
	}
}
