/*
 * Tests how UpgradeUtils picks between the resources and native library packed in the app and the
 * copies downloaded to storage. The helpers write fake downloaded files at the paths UpgradeUtils
 * itself reports, then the tests call updateVersion, init, isFileListComplete or
 * checkDlLibAvailable and check which copy wins or what was deleted. The packaged version is 1, as
 * the first assertions show, so a download must be at version 2 or higher to be used. Each test
 * first waits for the asynchronous resource init to finish, and init() waits again after starting
 * a new run.
 */
package com.xm.game.load;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.VersionServer;
import host.Wait;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilsTest {
	private static final String SO = "game library";

	@Before
	public void setUp() throws Exception {
		UpgradeUtils.setResInitFinishCb(null);
		// Waits here so that a background init still running cannot delete or rewrite files the
		// test is about to create.
		Wait.until("the version init", UpgradeUtils::isResInitFinish);
	}

	private static void write(String path, String text) throws Exception {
		// The download folders may not exist yet in a fresh sandbox, so the parent directories are
		// created first.
		new File(path).getParentFile().mkdirs();
		VersionServer.write(new File(path), text.getBytes(UTF_8));
	}

	/**
	 * Writes a ResVersion.xml with the given version plus one map file, then saveFileList records
	 * the folder's current contents, so isFileListComplete passes until files change; returns the
	 * root for the callers' own checks.
	 */
	private static String res(int version) throws Exception {
		String root = UpgradeUtils.getDownloadResRoot();
		write(root + "/data/ResVersion.xml", "<ResVersion value=\"" + version + "\" />");
		write(root + "/map/level1.txt", "level 1");
		UpgradeUtils.saveFileList();
		return root;
	}

	/**
	 * Writes a library file containing SO and a LibVersion XML holding the version and the MD5
	 * that checkDlLibAvailable compares against.
	 */
	private static void lib(int version, String md5) throws Exception {
		write(UpgradeUtils.getDLLibPath(), SO);
		write(UpgradeUtils.getDLLibVersionPath(), "<LibVersion><Version value=\"" + version + "\" /><MD5 value=\"" + md5 + "\" /></LibVersion>");
	}

	private static void lib(int version) throws Exception {
		// Uses the real MD5 of SO's bytes, so this overload always produces a library that passes
		// the hash check.
		lib(version, VersionServer.md5(SO.getBytes(UTF_8)));
	}

	private static void init() throws Exception {
		UpgradeUtils.init(RuntimeEnvironment.getApplication());
		// init only starts the work, so the call is followed by the same wait that setUp uses.
		Wait.until("the version init", UpgradeUtils::isResInitFinish);
	}

	private static boolean libExists() {
		// True if either file survives, so a false result means both the library and its version
		// file were removed.
		return new File(UpgradeUtils.getDLLibPath()).exists() || new File(UpgradeUtils.getDLLibVersionPath()).exists();
	}

	@Test
	public void downloadsWinOnlyWhenNewerThanThePackage() throws Exception {
		// With nothing downloaded, the packaged library and resources are used at resource version
		// 1.
		UpgradeUtils.updateVersion();
		assertTrue(UpgradeUtils.isLoadLibInAssets());
		assertTrue(UpgradeUtils.IsNewResInAssets());
		assertEquals(1, UpgradeUtils.getResVer());

		// Downloads at version 1 only equal the package, so the packaged copies are still chosen.
		res(1);
		lib(1);
		UpgradeUtils.updateVersion();
		assertTrue(UpgradeUtils.isLoadLibInAssets());
		assertTrue(UpgradeUtils.IsNewResInAssets());
		assertEquals(1, UpgradeUtils.getResVer());

		// At version 2 both downloads are newer than the package, so both switch to the downloaded
		// copies.
		res(2);
		lib(2);
		UpgradeUtils.updateVersion();
		assertFalse(UpgradeUtils.isLoadLibInAssets());
		assertEquals(2, UpgradeUtils.getLibVersion());
		assertFalse(UpgradeUtils.IsNewResInAssets());
		assertEquals(2, UpgradeUtils.getResVer());
	}

	@Test
	public void initDropsDownloadsNotNewerThanThePackage() throws Exception {
		String root = res(1);
		lib(1);
		// Version 1 is not newer than the package, so init deletes the downloaded resources and
		// both library files.
		init();
		assertFalse(new File(root, "map/level1.txt").exists());
		assertFalse(libExists());

		res(2);
		lib(2);
		// At version 2 init keeps the downloads and reads the resource version from
		// ResVersion.xml.
		init();
		assertTrue(new File(root, "map/level1.txt").exists());
		assertTrue(new File(UpgradeUtils.getDLLibPath()).exists());
		assertEquals(2, UpgradeUtils.getResVer());
	}

	@Test
	public void fileListCheckSeesAddedAndRemovedFiles() throws Exception {
		String root = res(2);
		assertTrue(UpgradeUtils.isFileListComplete());
		// An extra file under cfg leaves the check passing, while a new file under map fails it
		// until saveFileList records it.
		write(root + "/cfg/settings.txt", "not listed");
		assertTrue(UpgradeUtils.isFileListComplete());
		write(root + "/map/level2.txt", "level 2");
		assertFalse(UpgradeUtils.isFileListComplete());
		UpgradeUtils.saveFileList();
		assertTrue(UpgradeUtils.isFileListComplete());
		// Deleting a listed file also fails the check, so both additions and removals are
		// detected.
		new File(root, "map/level1.txt").delete();
		assertFalse(UpgradeUtils.isFileListComplete());
	}

	@Test
	public void libraryIsKeptOnlyWhenItsMd5MatchesOrIsNotGiven() throws Exception {
		lib(2);
		assertTrue(UpgradeUtils.checkDlLibAvailable());
		assertEquals(2, UpgradeUtils.getLibVersion());
		// An empty MD5 value skips the hash check, and the library is still accepted.
		lib(3, "");
		assertTrue(UpgradeUtils.checkDlLibAvailable());
		assertEquals(3, UpgradeUtils.getLibVersion());
		// A hash that does not match makes the check fail, deletes both files and drops the
		// library version back to the packaged 1.
		lib(4, "0123456789abcdef0123456789abcdef");
		assertFalse(UpgradeUtils.checkDlLibAvailable());
		assertFalse(libExists());
		assertEquals(1, UpgradeUtils.getLibVersion());
		lib(5, "01d9c219df22acc9ecb758e6f8536f1d"); // the MD5 of the library below
		// The version file is written with SO first, then the library is overwritten with content
		// that matches the MD5 given above.
		write(UpgradeUtils.getDLLibPath(), "game library 12");
		assertTrue(UpgradeUtils.checkDlLibAvailable());
		assertEquals(5, UpgradeUtils.getLibVersion());
	}

	@Test
	public void libraryThatFailedToLoadIsDroppedOnceAtTheNextInit() throws Exception {
		lib(2);
		// Marks the downloaded library as having failed to load; the next init deletes it and goes
		// back to the packaged library.
		UpgradeUtils.setDlLibFileLoadStatus_Fail();
		init();
		assertFalse(libExists());
		assertTrue(UpgradeUtils.isLoadLibInAssets());

		// The fail mark is used up by that init, so a library written again afterwards is kept and
		// used.
		lib(2);
		init();
		assertFalse(UpgradeUtils.isLoadLibInAssets());
	}
}
