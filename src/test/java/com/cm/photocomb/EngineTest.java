/*
 * Exercises the PhotoProc from WorkApp.getPhotoProc() on four generated photos. Classifying stores
 * features, finds no faces and reports one photo as bad. Near-identical photos group as
 * duplicates. People can be created, moved, renamed, merged, hidden and shown, and each step
 * changes what getPersonList answers. Every test classifies first, and classify() waits until the
 * DAO holds one photo per file, each with feature_ok 1, so the later calls work on that stored
 * state. Results arrive through callbacks, which the tests poll with TestEnv.waitFor for up to 10
 * 000 ms.
 */
package com.cm.photocomb;

import static org.junit.Assert.*;

import com.cm.photocomb.base.WorkApp;

import eldetor.PhotoProc;
import eldetor.model.XFace;
import eldetor.model.XPerson;
import eldetor.model.XPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The photo engine's rules through WorkApp.getPhotoProc(), on photos the test makes; the face SDKs stay unlicensed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	private PhotoProc proc;
	/**
	 * Photos a and b differ only slightly in colour and share their last argument. Photo c has a
	 * distinct colour, and flat is the grey photo that the engine is expected to report as bad.
	 */
	private File a, b, c, flat;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		a = TestEnv.photo("a.jpg", 0xff3366cc, 8);
		b = TestEnv.photo("b.jpg", 0xff3468cc, 8);
		c = TestEnv.photo("c.jpg", 0xffcc6633, 3);
		flat = TestEnv.photo("flat.jpg", 0xff808080, 0);
		proc = WorkApp.getPhotoProc();
	}

	/**
	 * Builds input photos carrying only their absolute path, in argument order.
	 */
	private List<XPhoto> photos(File... files) {
		List<XPhoto> list = new ArrayList<XPhoto>();
		for (File f : files) {
			XPhoto p = new XPhoto();
			p.setFile_path(f.getAbsolutePath());
			list.add(p);
		}
		return list;
	}

	private List<XPhoto> classify(File... files) throws Exception {
		// The per-photo callback adds to this list while the test thread polls, so the list is
		// synchronized. The one-element array lets the lambda set its flag.
		final List<XPhoto> got = Collections.synchronizedList(new ArrayList<XPhoto>());
		final boolean[] done = {false};
		proc.classifyPhotoList(photos(files), (photo, faces) -> {
			// Every classified photo must come back with an empty face list.
			assertTrue(faces.isEmpty());
			got.add(photo);
		}, n -> done[0] = true, null);
		// Both conditions must hold within 10 000 ms. With four files, featured(4) needs four DAO
		// rows, all at feature_ok 1.
		assertTrue(TestEnv.waitFor(() -> done[0] && featured(files.length), 10000));
		return got;
	}

	/**
	 * Answers false as soon as any stored photo lacks feature_ok 1, and also when the count is off
	 * (e.g. 3 rows for 4 files).
	 */
	private boolean featured(int n) {
		List<XPhoto> all = proc.mProcDao.getAllPhotoList();
		for (XPhoto p : all)
			if (p.getFeature_ok() != 1)
				return false;
		return all.size() == n;
	}

	@Test
	public void classifyStoresFeaturesFindsNoFaceAndReportsFlatBad() throws Exception {
		List<XPhoto> got = classify(a, b, c, flat);
		assertEquals(4, got.size());
		for (XPhoto p : proc.mProcDao.getAllPhotoList()) {
			assertEquals(1, p.getFeature_ok());
			assertEquals(0, p.getFace_num());
			assertNotNull(p.getGrid_color_36());
		}
		// Of a, b, c and flat only flat is bad, and the report's bad count (1) agrees with the
		// list.
		List<XPhoto> bad = proc.getBadPhotoList();
		assertEquals(1, bad.size());
		assertEquals(flat.getAbsolutePath(), bad.get(0).getFile_path());
		assertEquals(1, proc.getPhotoReport().getBadPhotoNum());
	}

	@Test
	public void nearIdenticalPhotosComeBackAsOneGroup() throws Exception {
		// Classification comes first so that the three photos have stored features before
		// grouping.
		classify(a, b, c);
		final List<List<XPhoto>> groups = new ArrayList<List<XPhoto>>();
		final boolean[] done = {false};
		// The candidates go in as one list holding a, b and c. The callback collects every group
		// found and then sets done.
		List<List<XPhoto>> in = new ArrayList<List<XPhoto>>();
		in.add(photos(a, b, c));
		proc.getDupPhotoList(in, g -> { groups.addAll(g); done[0] = true; });
		assertTrue(TestEnv.waitFor(() -> done[0], 10000));
		assertEquals(1, groups.size());
		List<String> paths = new ArrayList<String>();
		for (XPhoto p : groups.get(0))
			paths.add(p.getFile_path());
		// The paths are sorted so the check ignores the engine's order. Only a and b form a group,
		// and c stays out.
		Collections.sort(paths);
		assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), paths);
	}

	/**
	 * Looks up a person by name in getPersonList(0, true, 0). A name that has been renamed away
	 * must give null here.
	 */
	private XPerson person(String name) {
		for (XPerson p : proc.getPersonList(0, true, 0))
			if (name.equals(p.getPerson_name()))
				return p;
		return null;
	}

	/**
	 * Counts the photos that personPhotoSearch finds for this one person.
	 */
	private int photosOf(XPerson p) {
		return proc.personPhotoSearch(Arrays.asList(p)).size();
	}

	@Test
	public void manualPersonWorkChangesPersonList() throws Exception {
		classify(a, b, c);
		XPerson all = new XPerson(); // the catch-all person
		all.setPerson_id(1);
		// Before any manual work, getPersonList(0, false, 1) lists nobody.
		assertTrue(proc.getPersonList(0, false, 1).isEmpty());
		final int[] code = {0};
		// createPhotoPerson answers true at once but reports completion later through the callback
		// with code 1. The code is reset to 0 so that the second wait cannot pass on the first
		// result.
		assertTrue(proc.createPhotoPerson(a.getAbsolutePath(), all, "张三", 0, (k, m) -> code[0] = k));
		assertTrue(TestEnv.waitFor(() -> code[0] == 1, 10000));
		code[0] = 0;
		assertTrue(proc.createPhotoPerson(c.getAbsolutePath(), all, "李四", 0, (k, m) -> code[0] = k));
		assertTrue(TestEnv.waitFor(() -> code[0] == 1, 10000));
		// Two persons are listed, each holding the one photo it was created from.
		assertEquals(2, proc.getPersonList(0, false, 1).size());
		XPerson zhang = person("张三"), li = person("李四");
		assertEquals(1, photosOf(zhang));

		// Moving b from person 1 to 张三 leaves him with a and b, so 2 photos.
		assertTrue(proc.changePhotoPerson(b.getAbsolutePath(), all, zhang, null));
		assertEquals(2, photosOf(zhang));
		// The rename drops the old name from the lookup and marks the person as named (is_named
		// 1).
		assertTrue(proc.editPersonName(li, "王五"));
		assertNull(person("李四"));
		li = person("王五");
		assertEquals(1, li.getIs_named());

		// After the merge only 张三 is listed, with 3 photos: his 2 plus the 1 of 王五.
		assertTrue(proc.mergePerson(Arrays.asList(zhang, li), (k, m) -> code[0] = k));
		List<XPerson> shown = proc.getPersonList(0, false, 1);
		assertEquals(1, shown.size());
		assertEquals("张三", shown.get(0).getPerson_name());
		assertEquals(3, photosOf(zhang));

		// Hiding moves the person from getPersonList(0, false, 1) to getHiddenPersonList, and
		// showing lists him again.
		assertTrue(proc.hidePersons(shown));
		assertTrue(proc.getPersonList(0, false, 1).isEmpty());
		assertEquals("张三", proc.getHiddenPersonList().get(0).getPerson_name());
		assertTrue(proc.showPersons(shown));
		assertEquals(1, proc.getPersonList(0, false, 1).size());
	}
}
