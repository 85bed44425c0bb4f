/*
 * Robolectric tests that run the album features end to end through real activities. Each test
 * clears several static singletons, creates two fresh photos, lets the launcher import them, and
 * then drives the screens by clicking their views. Robolectric records the activities the app
 * starts, so open pops the next recorded intent and builds that activity, and results between
 * activities are delivered by hand with receiveResult. Background work is awaited with
 * TestEnv.waitFor or by idling the main looper. Checks are made on toasts, dialogs, files on disk
 * and database rows.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.database.Pridatabase;
import com.cm.photocomb.database.RecyclerDataBase;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.LaunchActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.ui.album.AlbumMainFragment;
import com.cm.photocomb.ui.album.GesturePwdActivity;
import com.cm.photocomb.ui.album.OtherImgBrowseActivity;
import com.cm.photocomb.ui.album.PriImgBrowseActivity;
import com.cm.photocomb.ui.album.PrivacyALbumActivity;
import com.cm.photocomb.ui.album.setFindWordActivity;
import com.cm.photocomb.ui.index.CreateNewIconActivity;
import com.cm.photocomb.ui.more.setSafeAnswerActivity;
import com.cm.photocomb.utils.PersistentUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Browse a photo, the recycle bin, move photos, the private album, the album tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {
	/**
	 * The two photos used in each test; whether their files still exist shows where a photo has
	 * been moved.
	 */
	private File a, b;

	@Before
	public void setUp() throws Exception {
		// The static singletons are set back to null so that state from an earlier test is not
		// reused.
		TestEnv.setUp();
		TestEnv.setStatic(PersistentUtils.class, "instance", null);
		TestEnv.setStatic(Database.class, "database", null);
		TestEnv.setStatic(Pridatabase.class, "database", null);
		TestEnv.setStatic(RecyclerDataBase.class, "database", null);
		TestEnv.setStatic(com.cm.photocomb.database.AlbumHelper.class, "instance", null);
		a = TestEnv.photo("a.jpg", 0xff3366cc, 4);
		b = TestEnv.photo("b.jpg", 0xffcc6633, 7);
	}

	/** Imports the photos through the launcher, opens the main screen and its album tab. */
	private AlbumMainFragment albumTab() throws Exception {
		// The launcher is set up and the main looper advanced by 3 seconds, so the import can
		// finish before the main screen opens.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.findViewById(R.id.txt_album));
		idle();
		// Drains every intent started so far, so later calls to open see only intents started
		// after this point.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// The album tab is found among the fragments of HomeActivity's static instance.
		for (Fragment f : HomeActivity.instance.getFragmentManager().getFragments())
			if (f instanceof AlbumMainFragment)
				return (AlbumMainFragment) f;
		throw new AssertionError("no album tab");
	}

	/** The photo browser opened from the first cell of the album tab's day list. */
	private OtherImgBrowseActivity browser() throws Exception {
		AlbumMainFragment tab = albumTab();
		// findViewById returns the first cell with this id, so the browser opens on the first
		// photo of the day list.
		click(tab.getView().findViewById(R.id.ItemImage));
		OtherImgBrowseActivity br = (OtherImgBrowseActivity) open(tab.getActivity());
		// The pager's adapter is set later; the wait returns once it exists, and its result is not
		// checked here.
		TestEnv.waitFor(() -> pager(br).getAdapter() != null, 10000);
		return br;
	}

	private static void click(View v) {
		TestEnv.click(v);
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static Activity open(Activity from) {
		// getNextStartedActivity removes and returns the oldest recorded intent; the assert fails
		// the test when none is left.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		// Built from the intent itself so its extras reach the new activity; setup runs it through
		// to resumed.
		Activity act = Robolectric.buildActivity(loadClass(next), next).setup().get();
		idle();
		return act;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ViewPager pager(Activity act) {
		return (ViewPager) act.findViewById(R.id.viewpager_picture);
	}

	private static String toast() {
		// Assumes the latest toast's view is a TextView and reads its text.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static View withText(View v, String text) {
		// Depth-first search that returns the first TextView whose whole text equals the given
		// text, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses OK in the latest dialog. */
	private static void confirm() throws InterruptedException {
		Dialog d = ShadowDialog.getLatestDialog();
		// Clicks the view whose text is the OK label; if there is no such button, the call fails
		// with a NullPointerException.
		withText(d.getWindow().getDecorView(), "确定").performClick();
		idle();
	}

	/** Taps a cell of the latest popup's icon grid. */
	private static void popupCell(int position) throws InterruptedException {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup grid = (ViewGroup) content.findViewById(R.id.recy_icons);
		// The popup's grid can have no children until it is laid out, so the content is measured
		// and laid out once at 1080 x 1920.
		if (grid.getChildCount() == 0) {
			content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			content.layout(0, 0, 1080, 1920);
		}
		click(grid.getChildAt(position));
		idle();
	}

	/** Draws a gesture through the given dots (0..8, rows of three) on the gesture pad. */
	private static void draw(View pad, int... dots) {
		// The dots sit in a centred square. On a 900 x 1200 pad the side is 900, each cell is 300,
		// and the square starts 150 px down, so dot 5 (row 1, column 2) is touched at (750, 600).
		float side = Math.min(pad.getWidth(), pad.getHeight()), cell = side / 3;
		float left = (pad.getWidth() - side) / 2, top = (pad.getHeight() - side) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = left + cell * (dots[i] % 3) + cell / 2, y = top + cell * (dots[i] / 3) + cell / 2;
			// The first dot gets DOWN and the rest get MOVE, with event times rising by 1 ms; an
			// UP at the last dot ends the gesture.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == dots.length - 1)
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, x, y, 0));
		}
		idle();
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	@Test
	public void browsePhoto() throws Exception {
		OtherImgBrowseActivity br = browser();
		ViewPager pager = pager(br);
		// Both imported photos are pages, and page 1 is shown next.
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		idle();
		// favourite from the move grid
		click(br.findViewById(R.id.txt_move));
		// Cell 0 of the move grid marks the shown photo as a favourite.
		popupCell(0);
		assertEquals("收藏成功", toast());
		assertEquals(View.VISIBLE, br.findViewById(R.id.img_collect).getVisibility());
		// info: the EXIF rows of the shown file
		click(br.findViewById(R.id.img_right2));
		Activity info = open(br);
		// The info screen lists the file's 240 x 320 size as a text row.
		assertNotNull(withText(info.getWindow().getDecorView(), "240 × 320"));
		// share
		click(br.findViewById(R.id.txt_share));
		Intent share = shadowOf(br).getNextStartedActivity();
		// Sharing goes through a chooser intent.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
	}

	@Test
	public void recycleBin() throws Exception {
		OtherImgBrowseActivity br = browser();
		// The first delete removes the shown photo, b, leaving one page. The second delete removes
		// a, and with no pages left the browser finishes.
		click(br.findViewById(R.id.txt_delete));
		assertTrue(TestEnv.waitFor(() -> pager(br).getAdapter().getCount() == 1, 10000));
		assertFalse(b.exists());
		click(br.findViewById(R.id.txt_delete));
		assertTrue(TestEnv.waitFor(br::isFinishing, 10000));
		assertFalse(a.exists());
		// the bin, from the "more" tab
		Activity main = HomeActivity.instance.getActivity();
		// The bin is opened from the main activity, and its grid has to list both deleted photos.
		click(main.findViewById(R.id.txt_recycle));
		Activity bin = open(main);
		View grid = bin.findViewById(R.id.grid);
		assertTrue(TestEnv.waitFor(() -> ((android.widget.GridView) grid).getCount() == 2, 10000));
		click(bin.findViewById(R.id.txt_recover));
		// Recovering with nothing selected only shows a hint toast.
		assertEquals("请选择恢复的照片", toast());
		// The first cell is selected and then recovered.
		click(grid.findViewById(R.id.ItemImage));
		click(bin.findViewById(R.id.txt_recover));
		assertTrue(TestEnv.waitFor(() -> "恢复成功".equals(toast()), 10000));
		// Exactly one of the two files is back on disk, still 320 px wide, and one row stays in
		// the bin database.
		assertTrue(a.exists() != b.exists());
		File back = a.exists() ? a : b;
		assertEquals(320, android.graphics.BitmapFactory.decodeFile(back.getPath()).getWidth());
		assertEquals(1, RecyclerDataBase.getInstance(bin).qureyAllPicforPri().size());
		// Recovery drops the restored photo from the selection, so deleting now gives the
		// nothing-selected hint.
		click(bin.findViewById(R.id.txt_delete)); // the restored photo is no longer selected
		assertEquals("请选择删除的照片", toast());
		// delete the other for good
		click(bin.findViewById(R.id.txt_select_all));
		// Deleting everything needs the dialog's confirmation, after which the bin database is
		// empty.
		click(bin.findViewById(R.id.txt_delete));
		confirm();
		assertEquals("删除成功", toast());
		assertEquals(0, RecyclerDataBase.getInstance(bin).qureyAllPicforPri().size());
		// Switching to the bin's other tab is only run; nothing is checked after it.
		click(bin.findViewById(R.id.txt_tab_person));
		idle();
	}

	@Test
	public void movePhotoToNewCategory() throws Exception {
		OtherImgBrowseActivity br = browser();
		click(br.findViewById(R.id.txt_move));
		// Cell 1 of the move grid opens the screen for creating a category rather than moving the
		// photo directly.
		popupCell(1);
		Intent start = shadowOf(br).getNextStartedActivity();
		assertEquals(CreateNewIconActivity.class.getName(), start.getComponent().getClassName());
		CreateNewIconActivity create = Robolectric.buildActivity(CreateNewIconActivity.class, start).setup().get();
		android.support.v7.widget.RecyclerView icons = (android.support.v7.widget.RecyclerView) create.findViewById(R.id.recyclerview_info);
		// Waits until the icon list is filled before naming and adding the category.
		assertTrue(TestEnv.waitFor(() -> icons.getAdapter() != null && icons.getAdapter().getItemCount() > 0, 10000));
		type(create, R.id.edit_tag, "旅行");
		click(create.findViewById(R.id.btn_add));
		assertTrue(create.isFinishing());
		// The create screen's result is handed to the browser by hand. The browser then files the
		// shown photo, b, under the new album, which is the first album in the database.
		shadowOf(br).receiveResult(start, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		idle();
		String albumId = Database.getInstance(br).queryAlbum().get(0).getBucketId();
		assertEquals(b.getPath(), Database.getInstance(br).qureyAlbumDataForID(albumId).get(0).getFile_path());
	}

	@Test
	public void privateAlbum() throws Exception {
		AlbumMainFragment tab = albumTab();
		Activity main = tab.getActivity();
		// Cell 1 of the title popup leads to setting the private album's gesture.
		click(tab.getView().findViewById(R.id.txt_title));
		popupCell(1);
		GesturePwdActivity set = (GesturePwdActivity) open(main);
		View pad = set.findViewById(R.id.mPassWordView);
		// The same pattern is drawn twice, once to set it and once to confirm it. It is stored as
		// the dot digits, and the security-question screen opens next.
		draw(pad, 0, 1, 2, 5);
		draw(pad, 0, 1, 2, 5);
		setSafeAnswerActivity answer = (setSafeAnswerActivity) open(set);
		// before the question is answered, "forgot" can't clear the gesture
		GesturePwdActivity locked = Robolectric.buildActivity(GesturePwdActivity.class, new Intent(main, GesturePwdActivity.class).putExtra("type", 1)).setup().get();
		click(locked.findViewById(R.id.txt_right));
		setFindWordActivity noQuestion = Robolectric.buildActivity(setFindWordActivity.class, shadowOf(locked).getNextStartedActivity()).setup().get();
		click(noQuestion.findViewById(R.id.btn_confire));
		// With no answer stored yet, the forgot screen refuses, and the gesture stays as set.
		assertEquals("您还没有设置密保问题", toast());
		assertEquals("0125", WorkApp.getShare().getString("pri_album_gesture_pw"));
		// Saving the answer leads on to the private album screen.
		type(answer, R.id.edit_password, "小明");
		click(answer.findViewById(R.id.btn_confire));
		Intent album = shadowOf(answer).getNextStartedActivity();
		assertEquals(PrivacyALbumActivity.class.getName(), album.getComponent().getClassName());
		// encrypt a photo in from the browser
		click(tab.getView().findViewById(R.id.ItemImage));
		OtherImgBrowseActivity br = (OtherImgBrowseActivity) open(main);
		TestEnv.waitFor(() -> pager(br).getAdapter() != null, 10000);
		// Encrypting removes b from the pager and from disk, and adds one row to the private
		// database.
		click(br.findViewById(R.id.txt_encode));
		assertTrue(TestEnv.waitFor(() -> pager(br).getAdapter().getCount() == 1, 10000));
		assertEquals(1, Pridatabase.getInstance(br).qureyAllPicforPri().size());
		assertFalse(b.exists());
		// a wrong gesture is refused, the right one opens the album
		Intent verify = new Intent(main, GesturePwdActivity.class).putExtra("type", 1);
		GesturePwdActivity check = Robolectric.buildActivity(GesturePwdActivity.class, verify).setup().get();
		// A wrong pattern starts nothing; the right one opens the private album.
		draw(check.findViewById(R.id.mPassWordView), 0, 3, 6, 7);
		assertNull(shadowOf(check).getNextStartedActivity());
		draw(check.findViewById(R.id.mPassWordView), 0, 1, 2, 5);
		PrivacyALbumActivity pri = (PrivacyALbumActivity) open(check);
		android.widget.GridView grid = (android.widget.GridView) pri.findViewById(R.id.grid);
		assertTrue(TestEnv.waitFor(() -> grid.getCount() == 1, 10000));
		idle();
		click(grid.findViewById(R.id.ItemImage));
		PriImgBrowseActivity priBr = (PriImgBrowseActivity) open(pri);
		// Recovering from the private browser puts b back on disk and empties the private
		// database.
		click(priBr.findViewById(R.id.txt_recover));
		idle();
		assertEquals(320, android.graphics.BitmapFactory.decodeFile(b.getPath()).getWidth());
		assertEquals(0, Pridatabase.getInstance(br).qureyAllPicforPri().size());
		// forgotten gesture: the answer clears it and the pad sets a new one
		GesturePwdActivity again = Robolectric.buildActivity(GesturePwdActivity.class, verify).setup().get();
		click(again.findViewById(R.id.txt_right));
		Intent find = shadowOf(again).getNextStartedActivity();
		setFindWordActivity forgot = Robolectric.buildActivity(setFindWordActivity.class, find).setup().get();
		// A wrong answer keeps the screen open; the right one finishes it with RESULT_OK.
		type(forgot, R.id.edit_password, "小红");
		click(forgot.findViewById(R.id.btn_confire));
		assertFalse(forgot.isFinishing());
		type(forgot, R.id.edit_password, "小明");
		click(forgot.findViewById(R.id.btn_confire));
		assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());
		// Once the result is delivered, the pad takes a new pattern drawn twice, and it replaces
		// the stored gesture.
		shadowOf(again).receiveResult(find, Activity.RESULT_OK, shadowOf(forgot).getResultIntent());
		draw(again.findViewById(R.id.mPassWordView), 8, 7, 6, 3);
		draw(again.findViewById(R.id.mPassWordView), 8, 7, 6, 3);
		assertEquals("8763", WorkApp.getShare().getString("pri_album_gesture_pw"));
		// face password: the face SDK's licence is refused, so the tracker can't be made
		com.cm.photocomb.ui.album.SetFacePwdActivity face = Robolectric.buildActivity(com.cm.photocomb.ui.album.SetFacePwdActivity.class,
				new Intent(main, com.cm.photocomb.ui.album.SetFacePwdActivity.class).putExtra("type", 0)).setup().get();
		// Setting a face password is expected to fail: a dialog shows the face library's
		// not-activated error code.
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Error creating tracker: " + com.luxand.FSDK.FSDKE_NOT_ACTIVATED));
	}

	@Test
	public void albumTabJobs() throws Exception {
		// "other albums" are the folders outside the camera's
		for (String album : new String[] { "Trip", "Home" }) {
			// Each folder gets a copy of a, registered through the provider's scan call so that it
			// appears as a photo.
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/" + album);
			dir.mkdirs();
			java.nio.file.Files.copy(a.toPath(), new File(dir, "c.jpg").toPath());
			RuntimeEnvironment.getApplication().getContentResolver().call(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					com.cm.photocomb.device.MediaStoreProvider.METHOD_SCAN, new File(dir, "c.jpg").getPath(), null);
		}
		AlbumMainFragment tab = albumTab();
		View v = tab.getView();
		// The title counts the two imported photos.
		assertTrue(((TextView) v.findViewById(R.id.txt_title)).getText().toString().endsWith("(2张)"));
		click(v.findViewById(R.id.txt_title));
		// Cell 2 of the title popup switches the tab to the other albums.
		popupCell(2);
		// edit mode: select the Trip album, encrypt it into the private album
		click(v.findViewById(R.id.txt_right));
		idle();
		View cell = withText(v, "Trip");
		// Climbs from the Trip label to the cell that holds the album layout, so that the cell can
		// be selected.
		while (cell.findViewById(R.id.layout_album) == null)
			cell = (View) cell.getParent();
		click(cell.findViewById(R.id.layout_album));
		click(v.findViewById(R.id.txt_encode));
		// Trip's single photo lands in the private database.
		assertTrue(TestEnv.waitFor(() -> Pridatabase.getInstance(tab.getActivity()).qureyAllPicforPri().size() == 1, 10000));
		// select all left, delete to the bin
		click(v.findViewById(R.id.txt_right));
		// Edit mode is entered again, txt_left selects all remaining albums, and delete sends
		// Home's single photo to the bin.
		click(v.findViewById(R.id.txt_left));
		click(v.findViewById(R.id.txt_delete));
		assertTrue(TestEnv.waitFor(() -> RecyclerDataBase.getInstance(tab.getActivity()).qureyAllPicforPri().size() == 1, 10000));
		// create an album, then rename it
		click(v.findViewById(R.id.img_left));
		// The create dialog takes a name; tapping the new album's name then opens a rename dialog.
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.edit_name)).setText("家人");
		click(create.findViewById(R.id.btn_update));
		idle();
		click(withText(v, "家人"));
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.edit_name)).setText("家");
		click(rename.findViewById(R.id.btn_update));
		idle();
		// The renamed album is the first album in the database.
		assertEquals("家", Database.getInstance(tab.getActivity()).queryAlbum().get(0).getBucketName());
	}
}
