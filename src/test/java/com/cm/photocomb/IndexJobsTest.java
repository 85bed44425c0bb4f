/*
 * Runs the app's index-tab jobs end to end under Robolectric, on photos, videos and a contact that
 * the test makes through TestEnv. Each test resets the app's singletons and makes four photos. It
 * then reaches the index tab through the launcher and the main activity. From there it clicks
 * through to the screens the tab opens, using open() to build each activity from the intent the
 * last click queued. Results are checked both on screen and through WorkApp's photo processor and
 * databases. Many steps wait through TestEnv.waitFor because the work runs on background threads.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.photocomb.base.WorkApp;
import com.cm.photocomb.database.AlbumHelper;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.ui.HomeActivity;
import com.cm.photocomb.ui.LaunchActivity;
import com.cm.photocomb.ui.MainActivity;
import com.cm.photocomb.ui.index.IndexMainFragment;
import com.cm.photocomb.utils.PersistentUtils;

import java.io.File;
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
import org.robolectric.shadows.ShadowLooper;

/** Jobs started from the index tab or the screen that opens each, on photos the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class, qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexJobsTest {
	/**
	 * Photos made in setUp; a and b differ only slightly in colour, while c and flat differ
	 * clearly from them and from each other.
	 */
	private File a, b, c, flat;

	/**
	 * Runs before each test, so every test starts from the same four photos and empty singletons.
	 */
	@Before
	public void setUp() throws Exception {
		// TestEnv.setUp runs first, before the photos are made and before any singleton can be
		// rebuilt.
		TestEnv.setUp();
		// Clearing these static holders keeps one test's stored settings, databases and albums
		// from carrying over into the next test.
		TestEnv.setStatic(PersistentUtils.class, "instance", null);
		TestEnv.setStatic(Database.class, "database", null);
		TestEnv.setStatic(AlbumHelper.class, "instance", null);
		TestEnv.setStatic(com.cm.photocomb.database.RecyclerDataBase.class, "database", null);
		// The last argument to TestEnv.photo differs per file (8, 8, 3, 0); each test's
		// expectations depend on these four photos as made here.
		a = TestEnv.photo("a.jpg", 0xff3366cc, 8);
		b = TestEnv.photo("b.jpg", 0xff3468cc, 8);
		c = TestEnv.photo("c.jpg", 0xffcc6633, 3);
		flat = TestEnv.photo("flat.jpg", 0xff808080, 0);
	}

	/**
	 * Runs the main looper's tasks that fall due within one second of simulated time.
	 */
	private static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * Each click is followed by idle() so that posted work and started activities settle before
	 * the next assertion.
	 */
	private static void click(View v) {
		TestEnv.click(v);
		idle();
	}

	/** Opens the activity the last click started. */
	private static Activity open() throws Exception {
		// Takes the next queued started-activity intent from the application-wide queue; a null
		// result means the click started nothing.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		// Builds the activity class named in the intent with that same intent; setup() takes it
		// through create, start and resume.
		Activity act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		idle();
		return act;
	}

	/** The launcher imports the photos, then the main screen opens on the index tab. */
	private IndexMainFragment indexTab() throws Exception {
		// The launcher is given three simulated seconds to import the photos before the main
		// activity is built.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		// Drains every queued started-activity intent, so a later open() sees only activities
		// started by the test's own clicks.
		while (shadowOf(main).getNextStartedActivity() != null)
			;
		// HomeActivity.instance is read statically, so the main activity built above must have set
		// it; if no fragment is the index tab, the test fails.
		for (Fragment f : HomeActivity.instance.getFragmentList())
			if (f instanceof IndexMainFragment)
				return (IndexMainFragment) f;
		throw new AssertionError("no index tab");
	}

	/** The number shown on the index grid's cell. */
	private static String count(IndexMainFragment idx, int cell) {
		// R.id.vp holds the grid pages; child 0 is the first page, and cell is a child index
		// within that grid.
		ViewGroup grid = (ViewGroup) ((ViewGroup) idx.getView().findViewById(R.id.vp)).getChildAt(0);
		return ((TextView) grid.getChildAt(cell).findViewById(R.id.txt_num)).getText().toString();
	}

	/** Scans from the index tab: the main button classifies the new photos, then looks for similar ones. */
	private IndexMainFragment scanned() throws Exception {
		IndexMainFragment idx = indexTab();
		// All four photos made in setUp are expected to wait in listToDeal before any scan.
		assertEquals(4, WorkApp.workApp.listToDeal.size());
		return scan(idx);
	}

	/**
	 * Clicks the main button, then idles the looper 100 ms at a time until nothing is left to deal
	 * with and the fragment reports it is no longer dealing. The test fails if that takes longer
	 * than the 15000 limit given to waitFor.
	 */
	private static IndexMainFragment scan(IndexMainFragment idx) throws Exception {
		click(idx.getView().findViewById(R.id.img_main_btn));
		assertTrue(TestEnv.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return WorkApp.workApp.listToDeal.isEmpty() && !idx.isDeal();
		}, 15000));
		return idx;
	}

	/** The threads whose stack passes through the named code. */
	private static List<Thread> running(String code) {
		// Matches against the string form of the whole stack, so any frame whose class or method
		// name contains the text counts.
		List<Thread> list = new java.util.ArrayList<>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (java.util.Arrays.toString(t.getValue()).contains(code))
				list.add(t.getKey());
		return list;
	}

	@Test
	public void scanClassifiesAndCounts() throws Exception {
		// more photos than classifying threads, so a pause leaves some undone
		int threads = Runtime.getRuntime().availableProcessors();
		// Adds threads − 3 photos, giving threads + 1 in all; with 8 processors, e4 to e8 give 9
		// photos. With 3 or fewer processors none are added, and 4 still exceeds the thread count.
		for (int i = 4; i <= threads; i++)
			TestEnv.photo("e" + i + ".jpg", 0xff000000 | i * 0x2f1b53, i + 1);
		IndexMainFragment idx = indexTab();
		int n = WorkApp.workApp.listToDeal.size();
		// The pause is clicked while this lock is held, so no classifying thread can finish its
		// first photo before the pause is requested.
		synchronized (eldetor.PhotoProcDao.xPhotoDao) { // holds each thread at its first photo until the pause
			click(idx.getView().findViewById(R.id.img_main_btn));
			// Waits until every classifying thread has started, so that the pause lands with all
			// of them blocked.
			assertTrue(TestEnv.waitFor(() -> running("PhotoProcDao$ClassifyPhotoThread").size() == threads, 10000));
			idx.getView().findViewById(R.id.img_pause).performClick();
		}
		// Joins every thread whose stack passes through PhotoProcDao, waiting up to ten seconds
		// for each, before the processed count is read.
		for (Thread t : running("eldetor.PhotoProcDao")) // the threads and their watcher stop
			t.join(10000);
		// The count of processed photos must fall short of n, proving the pause left some photos
		// undone.
		int paused = WorkApp.getPhotoProc().mProcDao.getAllPhotoList().size();
		assertTrue(paused < n);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After the looper runs, the untreated counter shows the remainder; with n = 9 and 6
		// processed, it reads "3".
		assertEquals(String.valueOf(n - paused), ((TextView) idx.getView().findViewById(R.id.txt_num_untreated)).getText().toString());
		// the main button resumes
		scan(idx);
		// Once resumed, every photo is processed. Cells 4 and 5 are the screens
		// duplicatesAndBadPhotos opens for bad and similar photos.
		assertEquals(n, WorkApp.getPhotoProc().mProcDao.getAllPhotoList().size());
		assertEquals("1\u5f20", count(idx, 4));
		assertEquals("1\u5f20", count(idx, 5));
		// a photo taken later is picked up by the media observer as new
		TestEnv.photo("d.jpg", 0xff33cc66, 5);
		// No click happens here: the new file alone must put one photo back in listToDeal.
		assertTrue(TestEnv.waitFor(() -> WorkApp.workApp.listToDeal.size() == 1, 10000));
		assertEquals("1", ((TextView) idx.getView().findViewById(R.id.txt_num_untreated)).getText().toString());
	}

	/** Opens the screen behind the index grid's cell. */
	private static Activity cell(IndexMainFragment idx, int cell) throws Exception {
		// Cell indices count children of the first grid page, as in count().
		ViewGroup grid = (ViewGroup) ((ViewGroup) idx.getView().findViewById(R.id.vp)).getChildAt(0);
		GridView gv = (GridView) grid;
		// Waits 310 ms of real time before the click, as addIcon also does.
		Thread.sleep(310);
		// Passes cell as both the position and the id of the clicked item.
		gv.performItemClick(gv.getChildAt(cell), cell, cell);
		idle();
		return open();
	}

	/**
	 * Reads only fields declared on the object's own runtime class, not inherited ones. The
	 * unchecked cast means a wrong type fails at the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The view showing this text, under root. */
	static View find(View root, String text) {
		// Searches depth first and checks root before its children, returning the first TextView
		// whose text matches exactly, or null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/**
	 * Requires the latest dialog to be showing. A dialog without a "确定" view makes find return
	 * null, and the click then throws.
	 */
	private static void confirm() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		find(d.getWindow().getDecorView(), "确定").performClick();
		idle();
	}

	/**
	 * The scan leaves one group of similar photos and one bad photo; cell 5 opens the similar list
	 * and cell 4 the bad list.
	 */
	@Test
	public void duplicatesAndBadPhotos() throws Exception {
		IndexMainFragment idx = scanned();
		Activity dup = cell(idx, 5);
		assertTrue(TestEnv.waitFor(() -> text(dup, R.id.txt_title).equals("相似(1张)"), 10000));
		// smart select keeps one photo of the group: the other goes to the recycle bin
		assertEquals("一键删除(1张)", text(dup, R.id.txt_delete_all));
		// The bottom bar runs the one-tap delete shown in the label.
		click(dup.findViewById(R.id.layout_bottom));
		assertTrue(TestEnv.waitFor(() -> Database.getInstance(dup).qureyGroupCount() == 0, 10000));
		assertEquals(1, com.cm.photocomb.database.RecyclerDataBase.getInstance(dup).qureyAllPicforPri().size());
		// One of the four photos went to the recycle bin, leaving three in the processor's list.
		assertEquals(3, WorkApp.getPhotoProc().mProcDao.getAllPhotoList().size());

		Activity bad = cell(idx, 4);
		assertTrue(TestEnv.waitFor(() -> text(bad, R.id.txt_title).equals("低质(1张)"), 10000));
		// xlistview is read by reflection because the screen exposes no id for it here.
		ListView list = field(bad, "xlistview");
		View row = list.getChildAt(0);
		GridView photos = (GridView) row.findViewById(R.id.grid);
		// Tapping a photo in the first row starts the photo browser; only the queued intent is
		// checked, and the activity is not built.
		click(photos.getChildAt(0).findViewById(R.id.ItemImage));
		assertEquals(com.cm.photocomb.ui.album.SortImgBrowseActivity.class.getName(),
				shadowOf(bad).getNextStartedActivity().getComponent().getClassName());
		// Ignoring the row needs a confirmation, after which the processor's bad list is empty.
		click(row.findViewById(R.id.txt_ingore));
		confirm();
		assertTrue(WorkApp.getPhotoProc().getBadPhotoList().isEmpty());
	}

	@Test
	public void categoryListsByDayAndSwitch() throws Exception {
		// Seven 64-byte zero files are registered as videos through the app's media provider call,
		// so they are indexed without real media content.
		for (int i = 0; i < 7; i++) {
			File v = new File(a.getParentFile(), "v" + i + ".mp4");
			java.nio.file.Files.write(v.toPath(), new byte[64]);
			RuntimeEnvironment.getApplication().getContentResolver().call(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					com.cm.photocomb.device.MediaStoreProvider.METHOD_SCAN, v.getAbsolutePath(), null);
		}
		IndexMainFragment idx = scanned();
		// Cell 2 shows four photos under one day row, and tapping that row's count opens a grid
		// with all four.
		Activity scenery = cell(idx, 2);
		assertTrue(TestEnv.waitFor(() -> text(scenery, R.id.txt_title).equals("\u666f\u7269(4\u5f20)"), 10000));
		ListView days = field(scenery, "xlistview");
		assertEquals(1, days.getAdapter().getCount());
		View row = days.getChildAt(0);
		assertEquals("4", ((TextView) row.findViewById(R.id.txt_num)).getText().toString());
		click(row.findViewById(R.id.txt_num));
		Activity more = open();
		assertTrue(more instanceof com.cm.photocomb.ui.index.OtherImgListActivity);
		assertEquals(4, ((GridView) more.findViewById(R.id.grid)).getAdapter().getCount());

		// the title pop-up switches to another category
		click(scenery.findViewById(R.id.txt_title));
		// The RecyclerView is measured and laid out by hand so that view holders exist to click;
		// position 4 leads to the bad-photo category.
		android.support.v7.widget.RecyclerView icons = field(scenery, "recy_icons");
		icons.measure(0, 0);
		icons.layout(0, 0, 1000, 1000);
		icons.findViewHolderForAdapterPosition(4).itemView.performClick();
		assertTrue(TestEnv.waitFor(() -> text(scenery, R.id.txt_title).equals("\u4f4e\u8d28(1\u5f20)"), 10000));

		// videos by day: the sixth cell of a day with more opens them all, a tap plays one
		Activity video = cell(idx, 7);
		// Cell 7 opens the video list; the title must report all seven videos.
		assertTrue(TestEnv.waitFor(() -> text(video, R.id.txt_title).equals("\u89c6\u9891(7\u4e2a)"), 10000));
		days = field(video, "xlistview");
		android.support.v7.widget.RecyclerView cells = (android.support.v7.widget.RecyclerView) days.getChildAt(0).findViewById(R.id.recyclerview_horizontal);
		cells.measure(0, 0);
		cells.layout(0, 0, 1000, 1000);
		// Only six cells show for a day with seven videos, and the sixth cell, at position 5,
		// opens the full list.
		assertEquals(6, cells.getChildCount());
		click(cells.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ItemImage));
		Activity all = open();
		GridView grid = (GridView) all.findViewById(R.id.grid);
		assertEquals(7, grid.getAdapter().getCount());
		click(grid.getChildAt(0).findViewById(R.id.ItemImage));
		// Tapping a video starts an ACTION_VIEW intent typed video/mp4; it is checked without
		// building an activity.
		Intent play = shadowOf(all).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
	}

	/** A person made by hand from a photo, as "new person" does; the catch-all person is id 1. */
	static void person(File photo, String name) throws Exception {
		// Moves the photo from person 1 into a new person with the given name, as
		// createPhotoPerson is called here.
		eldetor.PhotoProc proc = WorkApp.getPhotoProc();
		// A one-element array lets the callback record its code from inside the lambda; the wait
		// ends when the callback reports 1.
		final int[] code = {0};
		eldetor.model.XPerson all = new eldetor.model.XPerson();
		all.setPerson_id(1);
		proc.createPhotoPerson(photo.getAbsolutePath(), all, name, 0, (k, m) -> code[0] = k);
		assertTrue(TestEnv.waitFor(() -> code[0] == 1, 10000));
	}

	/**
	 * Returns null when no toast has shown; otherwise it assumes the toast's view is a TextView.
	 */
	private static String toast() {
		return org.robolectric.shadows.ShadowToast.getLatestToast() == null ? null
				: ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** "全选" on the portrait wall; it reads "反选" while all are still marked selected. */
	private static void selectAll(Activity wall) throws Exception {
		// If the label is not the select-all text, all are still marked, so the first click clears
		// them and the second selects all.
		if (!text(wall, R.id.txt_left).equals("\u5168\u9009"))
			click(wall.findViewById(R.id.txt_left));
		click(wall.findViewById(R.id.txt_left));
	}

	/**
	 * Covers rename, search, merge, linking to a contact and hiding, on two persons made from
	 * photos a and c.
	 */
	@Test
	public void portraitWall() throws Exception {
		// The contact made here is the one the related-contacts list shows first.
		TestEnv.contact("\u738b\u4e94", "13800000000");
		IndexMainFragment idx = indexTab();
		person(a, "\u5f20\u4e09");
		person(c, "\u674e\u56db");
		click(idx.getView().findViewById(R.id.img_right));
		Activity wall = open();
		GridView grid = (GridView) wall.findViewById(R.id.grid);
		assertTrue(TestEnv.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000));
		// a tap on a name renames the person
		click(find(grid, "\u5f20\u4e09"));
		android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) rename.findViewById(R.id.edit_name)).setText("\u8d75\u5927");
		// Renaming must update both the grid and the stored person list.
		click(rename.findViewById(R.id.btn_update));
		assertNotNull(find(grid, "\u8d75\u5927"));
		assertTrue(WorkApp.getPhotoProc().getPersonList(0, false, 1).stream().anyMatch(p -> "\u8d75\u5927".equals(p.getPerson_name())));
		click(wall.findViewById(R.id.txt_left));
		// Searching for shared photos of the selected persons finds none, and a toast says so.
		click(wall.findViewById(R.id.txt_search));
		assertEquals("\u6ca1\u6709\u641c\u7d22\u5230\u5408\u7167\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9", toast());
		// Merging leaves one person holding the photos of both, so the search finds two photos.
		click(wall.findViewById(R.id.txt_merge));
		android.app.Dialog merge = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		click(merge.findViewById(R.id.btn_update));
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(2, WorkApp.getPhotoProc().personPhotoSearch(WorkApp.getPhotoProc().getPersonList(0, false, 1)).size());

		// link the person to a contact: the contact's photo becomes the person's face, the person its name
		selectAll(wall);
		// Linking opens the contact list; picking the first contact and confirming gives the
		// person that contact's name.
		click(wall.findViewById(R.id.txt_related));
		Activity related = open();
		ListView contacts = field(related, "sortListView");
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		idle();
		confirm();
		assertEquals("\u738b\u4e94", WorkApp.getPhotoProc().getPersonList(0, false, 1).get(0).getPerson_name());

		selectAll(wall);
		// Deleting takes the person off the wall but keeps it in the hidden list rather than
		// removing it.
		click(wall.findViewById(R.id.txt_delete));
		idle();
		confirm();
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(1, WorkApp.getPhotoProc().getHiddenPersonList().size());
	}

	/**
	 * Person "张三" ends up with photos a and b, then one of them is moved out into a newly named
	 * person.
	 */
	@Test
	public void personPhotoListReassignsToNewPerson() throws Exception {
		IndexMainFragment idx = indexTab();
		person(a, "\u5f20\u4e09");
		eldetor.PhotoProc proc = WorkApp.getPhotoProc();
		eldetor.model.XPerson all = new eldetor.model.XPerson();
		all.setPerson_id(1);
		// Moves b from person 1 to the person created from a, giving that person two photos.
		assertTrue(proc.changePhotoPerson(b.getAbsolutePath(), all, proc.queryPerson("\u5f20\u4e09").get(0), null));
		click(idx.getView().findViewById(R.id.img_right));
		Activity wall = open();
		GridView persons = (GridView) wall.findViewById(R.id.grid);
		assertTrue(TestEnv.waitFor(() -> persons.getAdapter() != null && persons.getAdapter().getCount() == 1, 10000));
		// txt_right enters selection mode before the portrait tap, and the same happens on the
		// photo list below.
		click(wall.findViewById(R.id.txt_right));
		click(persons.getChildAt(0).findViewById(R.id.img_portrait));
		Activity list = open();
		GridView photos = (GridView) list.findViewById(R.id.grid);
		assertTrue(TestEnv.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 2, 10000));
		click(list.findViewById(R.id.txt_right));
		click(photos.getChildAt(0).findViewById(R.id.ItemImage));
		// The remove button starts a screen for result.
		click(list.findViewById(R.id.txt_remove));
		// peekNextStartedActivityForResult leaves the intent queued, so open() can still take it
		// and build that screen.
		Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity remove = open();
		click(remove.findViewById(R.id.img_right));
		android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) name.findViewById(R.id.edit_name)).setText("\u8d75\u516d");
		click(name.findViewById(R.id.btn_update));
		assertTrue(remove.isFinishing());
		// The result is handed back to the list by hand with the request intent it started, which
		// makes the list reload.
		shadowOf(list).receiveResult(started, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
		assertTrue(TestEnv.waitFor(() -> photos.getAdapter().getCount() == 1, 10000));
		List<eldetor.model.XPerson> now = proc.getPersonList(0, false, 1);
		// The two photos are now split between two persons, one photo each, and the new name
		// matches exactly one person.
		assertEquals(2, now.size());
		for (eldetor.model.XPerson p : now)
			assertEquals(1, proc.personPhotoSearch(java.util.Arrays.asList(p)).size());
		assertEquals(1, proc.queryPerson("\u8d75\u516d").size());
	}

	/** The index grid's second page (its categories after the first eight, then "添加"). */
	private static GridView page2(IndexMainFragment idx) throws Exception {
		// views holds the index grid's pages; index 1 is the second page.
		List<View> views = field(idx, "views");
		return (GridView) views.get(1);
	}

	/** Opens "添加" (the last cell of the index grid's second page): the category manager. */
	private static Activity addIcon(IndexMainFragment idx) throws Exception {
		GridView grid = page2(idx);
		Thread.sleep(310);
		// The last position on that page is the add cell; no child view is passed with the click.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		idle();
		return open();
	}

	/**
	 * Creates a category, removes it from the home grid, then renames it in the manager and puts
	 * it back.
	 */
	@Test
	public void homeCategories() throws Exception {
		IndexMainFragment idx = indexTab();
		// The second page's size before the change; every later count is measured against it.
		int before = page2(idx).getAdapter().getCount();
		Activity add = addIcon(idx);
		// a new category with an icon from the server lands on the home grid
		click(add.findViewById(R.id.txt_right));
		// Tapping txt_right in the manager opens the create screen, which waits for its icon list
		// to load before a name is entered.
		Activity create = open();
		android.support.v7.widget.RecyclerView icons = (android.support.v7.widget.RecyclerView) create.findViewById(R.id.recyclerview_info);
		assertTrue(TestEnv.waitFor(() -> icons.getAdapter() != null && icons.getAdapter().getItemCount() > 0, 10000));
		((android.widget.EditText) create.findViewById(R.id.edit_tag)).setText("\u65c5\u884c");
		click(create.findViewById(R.id.btn_add));
		assertTrue(create.isFinishing());
		GridView grid = page2(idx);
		// The page is re-read after the add, and it gains one cell; the manager's list, unwrapped
		// from its header adapter, holds the one new category.
		assertEquals(before + 1, grid.getAdapter().getCount());
		assertEquals(1, ((android.widget.HeaderViewListAdapter) ((ListView) field(add, "listView")).getAdapter()).getWrappedAdapter().getCount());

		// long-press on the index grid, then its delete mark takes the category off the home screen
		int pos = before - 1;
		// The new category sits just before the add cell; with before = 5 it is at 4, and the add
		// cell moves to 5.
		assertEquals("\u65c5\u884c", ((com.cm.photocomb.model.ItemIconModel) grid.getAdapter().getItem(pos)).getName());
		// The long-click listener is called directly to enter edit mode, so the delete mark on the
		// cell becomes tappable.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(pos), pos, pos);
		idle();
		click(grid.getChildAt(pos).findViewById(R.id.layout_delete));
		confirm();
		assertEquals(before, page2(idx).getAdapter().getCount());
		// the back key leaves the edit mode
		idx.getActivity().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// The back key is sent to the activity to leave edit mode before the manager opens again.
		idle();

		// the manager renames the hidden category and adds it back
		add = addIcon(idx);
		ListView rows = field(add, "listView");
		// Position 1 is used for the row, assuming child 0 is the list's header view.
		View row = rows.getChildAt(1);
		// Clicking the row opens its toolbar with the rename and desktop actions used below.
		rows.performItemClick(row, 1, 1);
		idle();
		click(row.findViewById(R.id.toolbar_rename));
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) dlg.findViewById(R.id.edit_name)).setText("\u65c5\u6e38");
		click(dlg.findViewById(R.id.btn_update));
		// Adding the category back to the home screen shows a toast, and the page regains one
		// cell.
		click(row.findViewById(R.id.toolbar_desktop));
		assertEquals("\u5df2\u6dfb\u52a0\u5230\u9996\u9875", toast());
		grid = page2(idx);
		assertEquals(before + 1, grid.getAdapter().getCount());
		// The renamed category returns to the slot just before the add cell.
		assertEquals("\u65c5\u6e38", ((com.cm.photocomb.model.ItemIconModel) grid.getAdapter().getItem(before - 1)).getName());
	}
}
