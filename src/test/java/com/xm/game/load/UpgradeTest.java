/*
 * Runs LogoXMActivity's version check and upgrades against a local VersionServer and file server.
 * The version server offers apk, resource or library versions as must or recommended. The loading
 * screen then shows a dialog, downloads, unzips and finally starts XMGame, and each test checks
 * one branch of that flow. Tests share the file server and the app's saved data and files. Each
 * one waits for UpgradeUtils' version init before starting, so the check never races it.
 */
package com.xm.game.load;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;
import com.xm.game.XMGame;

import host.FileServer;
import host.VersionServer;
import host.Wait;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private Application app;
	private FileServer files;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The file server listens on the download_url port, the same one DownloadActivityTest
		// uses.
		files = FileServer.shared(new URL(app.getString(R.string.download_url)).getPort());
		// Clears any callback, so an init finishing from an earlier test triggers nothing.
		UpgradeUtils.setResInitFinishCb(null);
		Wait.until("the version init", UpgradeUtils::isResInitFinish);
	}

	private VersionServer server() throws Exception {
		// The version server port comes from the dnsport string resource. Each test opens its own
		// server and closes it when done, so a test that opens none has no version server.
		return new VersionServer(Integer.parseInt(app.getString(R.string.dnsport)), files);
	}

	private static void freeMiB(int mib) {
		// ShadowStatFs counts 4096-byte blocks, so 256 blocks make 1 MiB. freeMiB(1024), for
		// example, leaves 1 GiB free and available on a 262144-block (1 GiB) data partition.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, mib * 256, mib * 256);
	}

	private static Activity start() {
		return Robolectric.buildActivity(LogoXMActivity.class).setup().get();
	}

	private Intent started(String what) throws Exception {
		Intent[] next = new Intent[1];
		// Polls until an activity start is recorded; the one-slot array carries the intent out of
		// the lambda.
		Wait.until(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private void assertGameStarts() throws Exception {
		assertEquals(XMGame.class.getName(), started("the game").getComponent().getClassName());
	}

	private AlertDialog dialog(int message) throws Exception {
		String text = app.getString(message);
		// Waits for a showing AlertDialog with exactly this message, since an earlier dialog may
		// still be the latest at first.
		Wait.until(text, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& text.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void noUpgradeStartsTheGameAfterTwoSeconds() throws Exception {
		try (VersionServer server = server()) {
			start();
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			// The game start is posted with a 2 s delay. Once the next main-looper task lies more
			// than 1 s ahead, the check has finished after one request.
			Wait.until("the 2 s wait", () -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 1000);
			assertEquals(1, server.requests);
			// At 1.5 s nothing has started; another 0.6 s (2.1 s in all) passes the delay, and
			// XMGame starts.
			looper.idleFor(Duration.ofMillis(1500));
			assertNull(shadowOf(app).getNextStartedActivity());
			looper.idleFor(Duration.ofMillis(600));
			assertEquals(XMGame.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void serverDownShowsTheNetworkDialogAndRetryChecksAgain() throws Exception {
		// No version server is open yet, so the check fails and the network dialog shows.
		start();
		AlertDialog dialog = dialog(R.string.str_net_error);
		try (VersionServer server = server()) {
			// With the server up, the negative button retries; exactly one request reaches it, and
			// the game starts.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			assertGameStarts();
			assertEquals(1, server.requests);
		}
	}

	@Test
	public void apkMustWithoutUrlSendsToTheAppStore() throws Exception {
		try (VersionServer server = server()) {
			// Must-upgrade apk 2 with no URL: the dialog points to the app store, and confirming
			// finishes the loading screen without the application starting anything.
			server.offerApk(2, VersionServer.MUST, false);
			Activity activity = start();
			dialog(R.string.str_new_apk_in_store).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void apkRecommendedDownloadsAndAsksTheInstaller() throws Exception {
		try (VersionServer server = server()) {
			// Recommended apk 2 with a URL: the dialog offers continue and download.
			server.offerApk(2, VersionServer.RECOMMEND, true);
			start();
			AlertDialog dialog = dialog(R.string.str_new_apk_for_chose);
			assertEquals(app.getString(R.string.str_continue), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
			assertEquals(app.getString(R.string.str_download), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The installer intent points at the downloaded file, whose bytes are the served APK
			// 2.
			Intent install = started("the installer");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("APK 2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), UTF_8));
		}
	}

	@Test
	public void resourceUpgradeUnzipsAndTheNextStartReadsIt() throws Exception {
		// 1 GiB free is enough for the download; tooLittleFreeSpaceShowsTheNoMemoryDialog uses 100
		// MiB for the opposite case.
		freeMiB(1024);
		try (VersionServer server = server()) {
			server.offerRes(2, VersionServer.MUST);
			Activity activity = start();
			TextView tip = activity.findViewById(R.id.text_updatetip);
			// The tip switches to the unzip text once the download is done, with the percent at
			// 100 and its leading space.
			Wait.until("the unzip tip", () -> tip.getText().toString().equals(app.getString(R.string.str_unzip)));
			assertEquals(" 100%", ((TextView) activity.findViewById(R.id.text_percent)).getText().toString());
			assertGameStarts();
		}
		File root = new File(UpgradeUtils.getDownloadResRoot());
		assertEquals("level 1 of resource version 2", new String(Files.readAllBytes(new File(root, "map/level1.txt").toPath()), UTF_8));
		assertTrue(new File(root, "filedesc.txt").exists());
		// Running the init again reads the unzipped resources as the next start would, and both
		// resource version getters then report 2.
		UpgradeUtils.init(app);
		Wait.until("the next start's version init", UpgradeUtils::isResInitFinish);
		assertEquals(2, UpgradeUtils.getDlResVer());
		assertEquals(2, UpgradeUtils.getResVer());
	}

	// The served head differs from the partial file's: the zip comes out only if the right part is fetched.
	@Test
	public void resourceDownloadResumesTheSameVersionAndStartsANewOneOver() throws Exception {
		freeMiB(1024);
		byte[] zip = VersionServer.zip("data/ResVersion.xml", "<ResVersion value=\"3\" />", "map/level1.txt", "level 1 of resource version 3");
		// zeroHead keeps the real bytes except the first 100, which are zero.
		byte[] zeroHead = zip.clone();
		Arrays.fill(zeroHead, 0, 100, (byte) 0);
		// Saved version 3 equals the offered 3. The partial file holds the real first 100 bytes
		// and the server's head is zero, so the full zip comes back only if the download resumes
		// at byte 100.
		assertArrayEquals(zip, downloadRes(3, Arrays.copyOf(zip, 100), zeroHead));
		// Saved version 2 is older. The partial file is 100 zero bytes and the server sends the
		// real zip, so the result is right only if the partial is dropped and the download starts
		// from byte 0.
		assertArrayEquals(zip, downloadRes(2, new byte[100], zip));
	}

	private byte[] downloadRes(int savedVersion, byte[] partial, byte[] served) throws Exception {
		// The partial download lives at the final name plus .tmp, and DownloadingVer2 records
		// which resource version it belongs to. Both are written before the loading screen starts.
		String name = UpgradeUtils.getDownloadTempName(DownloadAction.DOWNLOAD_RES);
		VersionServer.write(new File(name + ".tmp"), partial);
		GameApplication.saveManager.updateData("DownloadingVer2", savedVersion);
		GameApplication.saveManager.writeDataToFile();
		// A different served name per case keeps the two downloads from reading each other's file.
		String servedName = "resume_after_" + savedVersion + ".zip";
		VersionServer.write(new File(files.root, servedName), served);
		try (VersionServer server = server()) {
			server.res.version = 3;
			server.res.url = files.url(servedName);
			start();
			// The final file appears once the download completes, and it is read before the game
			// starts.
			Wait.until("the downloaded zip", () -> new File(name).exists());
			byte[] result = Files.readAllBytes(new File(name).toPath());
			assertGameStarts();
			return result;
		}
	}

	@Test
	public void libraryUpgradeUnzipsACheckedLibrary() throws Exception {
		freeMiB(1024);
		try (VersionServer server = server()) {
			// Offered with true, unlike the wrong-MD5 test below, which passes false.
			server.offerLib(2, VersionServer.MUST, true);
			start();
			assertGameStarts();
		}
		File libs = new File(app.getFilesDir(), "libs");
		byte[] so = Files.readAllBytes(new File(libs, "dfj.so").toPath());
		// The unzipped dfj.so in files/libs matches the served library and has mode 0755, and its
		// MD5 is recorded in LibVersion.xml beside it.
		assertArrayEquals(VersionServer.library(), so);
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(libs, "dfj.so").toPath())));
		assertEquals(VersionServer.md5(so), UpgradeUtils.getStringFromXml(new File(libs, "LibVersion.xml").getPath(), "MD5"));
		assertEquals(2, UpgradeUtils.getLibVersion());
	}

	@Test
	public void libraryWithAWrongMd5FailsTheDownload() throws Exception {
		freeMiB(1024);
		try (VersionServer server = server()) {
			server.offerLib(3, VersionServer.MUST, false);
			start();
			dialog(R.string.str_download_fail);
		}
		// The failed check leaves no library behind, and the game does not start.
		assertFalse(new File(app.getFilesDir(), "libs/dfj.so").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	// A library downloaded before stays: a library zip that fails to unzip must not pass it for the new one.
	@Test
	public void brokenZipFailsTheResourceOrLibraryDownload() throws Exception {
		freeMiB(1024);
		// The first 40 bytes of a zip make a file that downloads but cannot be unzipped.
		VersionServer.write(new File(files.root, "broken.zip"), Arrays.copyOf(VersionServer.zip("x.txt", "not all here"), 40));
		File libs = new File(app.getFilesDir(), "libs");
		libs.mkdirs();
		// A library and version file at version 2 are already in place before either round.
		VersionServer.write(new File(libs, "dfj.so"), VersionServer.library());
		VersionServer.write(new File(libs, "LibVersion.xml"), "<LibVersion><Version value=\"2\" /></LibVersion>".getBytes(UTF_8));
		for (int i = 0; i < 2; i++) {
			try (VersionServer server = server()) {
				// Round 0 offers the broken zip as resource version 3, and round 1 as library
				// version 3. Each round ends in the download-failed dialog, dismissed with the
				// positive button.
				VersionServer.Offer offer = i == 0 ? server.res : server.lib;
				offer.version = 3;
				offer.url = files.url("broken.zip");
				start();
				dialog(R.string.str_download_fail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
		// No filedesc.txt means the resource unzip never completed, and no game start followed
		// either round.
		assertFalse(new File(UpgradeUtils.getDownloadResRoot(), "filedesc.txt").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tooLittleFreeSpaceShowsTheNoMemoryDialog() throws Exception {
		// With 100 MiB free, the must-upgrade resource download is refused and the no-memory
		// dialog shows.
		freeMiB(100);
		try (VersionServer server = server()) {
			server.offerRes(2, VersionServer.MUST);
			start();
			dialog(R.string.str_no_memory);
		}
		// The space check comes before downloading, so no .tmp file is created.
		assertFalse(new File(UpgradeUtils.getDownloadTempName(DownloadAction.DOWNLOAD_RES) + ".tmp").exists());
	}
}
