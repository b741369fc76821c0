/*
 * Tests ResDownloader's download and unzip flow, started the way the native side starts it through
 * Cocos2dxMessages. Most tests use a shared FileServer on the port of the download_url string; a
 * few use a one-off HttpServer that does not support Range requests. The tests read these download
 * status values: 0 after a reset or stop, 2 while unzipping, 3 when finished and 4 on error.
 * Partial downloads are set up by storing the version being downloaded in the save manager and
 * writing a .tmp file beside the download name.
 */
package com.xm.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;
import com.xm.game.XMGame;
import com.xm.game.load.UpgradeUtils;

import com.sun.net.httpserver.HttpServer;

import host.FileServer;
import host.VersionServer;
import host.Wait;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResDownloaderTest {
	private FileServer files;

	@Before
	public void setUp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The FileServer listens on the port taken from download_url, so URLs from files.url reach
		// the host the app is built to use.
		files = FileServer.shared(new URL(app.getString(R.string.download_url)).getPort());
		Wait.until("resource init", UpgradeUtils::isResInitFinish);
		Robolectric.buildActivity(XMGame.class).setup();
		// Resets the status shared through the static field; a 3 or 4 left by an earlier test
		// would otherwise satisfy the waits at once.
		ResDownloader.mDownloadStatus = 0;
	}

	/**
	 * Sends message 10 with "2", then 11 with the version, then 8 with the URL; the tests use this
	 * sequence to start a download.
	 */
	private static void fromNative(String version, String url) {
		Cocos2dxMessages.GetMessageFromNativeHandle(10, "2");
		Cocos2dxMessages.GetMessageFromNativeHandle(11, version);
		Cocos2dxMessages.GetMessageFromNativeHandle(8, url);
	}

	@Test
	public void downloadsUnzipsAndListsTheResources() throws Exception {
		byte[] zip = VersionServer.zip("data/ResVersion.xml", "<ResVersion value=\"7\" />", "map/a.txt", "level a");
		VersionServer.write(new File(files.root, "ingame_res_7.zip"), zip);

		fromNative("7", files.url("ingame_res_7.zip"));
		// The messages are handled on the main looper, which must be idled before the download
		// thread can start.
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until("download finished", () -> ResDownloader.getDownloadStatus() == 3);

		File root = new File(UpgradeUtils.getDownloadResRoot());
		assertEquals("level a", new String(Files.readAllBytes(new File(root, "map/a.txt").toPath())));
		// filedesc.txt is the file list written after a successful unzip, and checkSdcardResValid
		// passes because of it.
		assertTrue(new File(root, "filedesc.txt").exists());
		assertTrue(ResDownloader.checkSdcardResValid());
		// Loaded and total bytes both equal the archive size once the download is done.
		assertEquals(zip.length, ResDownloader.getLoadedBytes());
		assertEquals(zip.length, ResDownloader.getTotalBytes());
	}

	/** Serves body to every request, Range or not, as 200; length 0 sends it chunked. */
	private static HttpServer serve(byte[] body, long length) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			x.sendResponseHeaders(200, length);
			x.getResponseBody().write(body);
			x.close();
		});
		http.start();
		return http;
	}

	/**
	 * Waits for any end state (3 or more) before checking the exact one, so a failure shows as a
	 * wrong status instead of a timeout.
	 */
	private static void downloadEnds(String version, String url, int status) throws Exception {
		fromNative(version, url);
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until("download ended", () -> ResDownloader.getDownloadStatus() >= 3);
		assertEquals(status, ResDownloader.getDownloadStatus());
	}

	@Test
	public void aDownloadOfUnknownLengthEnds() throws Exception {
		// A length of 0 makes the server send the body chunked, with no Content-Length, yet the
		// download still ends with status 3.
		HttpServer chunked = serve(VersionServer.zip("map/b.txt", "level b"), 0);
		try {
			downloadEnds("10", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/b.zip", 3);
		} finally {
			chunked.stop(0);
		}
	}

	/**
	 * Simulates an interrupted download: the version goes into the save manager under
	 * DownloadingVer2 and the partial bytes go into the temp file.
	 */
	private static void partial(int version, File temp, byte[] data) throws Exception {
		GameApplication.saveManager.updateData("DownloadingVer2", version);
		GameApplication.saveManager.writeDataToFile();
		VersionServer.write(temp, data);
	}

	@Test
	public void aResumeAnsweredWithTheWholeFileKeepsOneCopy() throws Exception {
		byte[] zip = VersionServer.zip("map/d.txt", "level d");
		VersionServer.write(new File(files.root, "ingame_res_11.zip"), zip);
		File temp = new File(ResDownloader.getDownloadResName() + ".tmp");
		partial(11, temp, zip); // complete: the server answers 416
		downloadEnds("11", files.url("ingame_res_11.zip"), 3);
		// The final file matches the archive size, so a complete temp file is not appended to a
		// second time.
		assertEquals(zip.length, new File(ResDownloader.getDownloadResName()).length());

		// This server ignores Range and answers 200 with the whole archive, so the 10 bytes
		// already held must be dropped rather than kept in front of it.
		HttpServer noRanges = serve(zip, zip.length);
		try {
			partial(12, temp, Arrays.copyOf(zip, 10));
			downloadEnds("12", "http://127.0.0.1:" + noRanges.getAddress().getPort() + "/d.zip", 3);
			assertEquals(zip.length, new File(ResDownloader.getDownloadResName()).length());
		} finally {
			noRanges.stop(0);
		}
	}

	@Test
	public void aBrokenArchiveIsAnErrorWithoutAFileList() throws Exception {
		byte[] zip = VersionServer.zip("dfj.so", VersionServer.library());
		// Only the first half of a valid archive is served, so the unzip fails with status 4 and
		// no file list is written.
		VersionServer.write(new File(files.root, "ingame_res_13.zip"), Arrays.copyOf(zip, zip.length / 2));
		downloadEnds("13", files.url("ingame_res_13.zip"), 4);
		assertFalse(new File(UpgradeUtils.getDownloadResRoot(), "filedesc.txt").exists());
	}

	@Test
	public void endStopsTheDownload() throws Exception {
		// 4 << 20 is 4,194,304 zero bytes, large enough that the download is still running when
		// message 9 arrives.
		VersionServer.write(new File(files.root, "ingame_res_8.zip"), new byte[4 << 20]);
		File zip = new File(ResDownloader.getDownloadResName());
		File temp = new File(zip + ".tmp");
		zip.delete();

		fromNative("8", files.url("ingame_res_8.zip"));
		Cocos2dxMessages.GetMessageFromNativeHandle(9, "");
		shadowOf(Looper.getMainLooper()).idle();
		// Right after message 9 the status and loaded byte count are already back to 0.
		assertEquals(0, ResDownloader.getDownloadStatus());
		assertEquals(0, ResDownloader.getLoadedBytes());

		// The temp file's removal shows the download thread has stopped; the pause and idle let
		// any late posts run before the status is checked again.
		Wait.until("download thread ended", () -> !temp.exists());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ResDownloader.getDownloadStatus());
		assertFalse(zip.exists());
	}

	@Test
	public void aMissingFileIsAnError() throws Exception {
		fromNative("9", files.url("no_such_res.zip"));
		shadowOf(Looper.getMainLooper()).idle();
		Wait.until("download failed", () -> ResDownloader.getDownloadStatus() == 4);
	}

	@Test
	public void unzipsTheAppsOwnAssetsIntoTheResourceFolder() throws Exception {
		// Builds a fake APK with one asset and one lib entry and points sourceDir at it, so
		// UnzipAssets reads this file as the app's package.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
		VersionServer.write(apk, VersionServer.zip("assets/map/c.txt", "level c", "lib/x.so", "so"));
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
		ResDownloader.IsReadDownload = true;

		ResDownloader.UnzipAssets();
		// UnzipAssets sets status 2 before it returns and reaches 3 later, once the unzip
		// finishes.
		assertEquals(2, ResDownloader.getDownloadStatus());
		Wait.until("unzip finished", () -> ResDownloader.getDownloadStatus() == 3);

		assertTrue(new File(ResDownloader.getResRoot(), "map/c.txt").exists());
		// Only entries under assets are extracted; the lib entry never reaches storage.
		assertFalse(new File(UpgradeUtils.getStorageRoot(), "lib").exists());
		assertTrue(ResDownloader.checkSdcardResValid());
		assertTrue(ResDownloader.checkResValid());
		ResDownloader.IsReadDownload = false;
		// With IsReadDownload off, getResRoot returns an empty string instead of the download
		// folder.
		assertEquals("", ResDownloader.getResRoot());

		// A sourceDir that does not exist makes the unzip end with status 4.
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath() + ".none";
		ResDownloader.UnzipAssets();
		Wait.until("unzip ended", () -> ResDownloader.getDownloadStatus() != 2);
		assertEquals(4, ResDownloader.getDownloadStatus());
	}
}
