/*
 * Tests DownloadActivity end to end against a local file server. The activity downloads the engine
 * library and the resource zip, installs the library as an executable file, unzips the resources,
 * and then starts XMGame. On failure it shows a failure text and a toast and stays open instead.
 * The server is shared across tests, so each test writes or deletes the two files it serves before
 * starting the activity.
 */
package com.xm.game.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.dragonflight.mi.R;
import com.xm.game.XMGame;

import host.FileServer;
import host.VersionServer;
import host.Wait;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private static FileServer server() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The port comes from the download_url string resource, so the activity's downloads reach
		// this server.
		return FileServer.shared(Uri.parse(app.getString(R.string.download_url)).getPort());
	}

	private static DownloadActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// Under Robolectric, startActivity only records the intent; the test takes that same
		// intent and builds the activity from it.
		DownloadActivity.startActivity(app, "http://apk");
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
	}

	@Test
	public void downloadsLibraryAndResourcesThenStartsTheGame() throws Exception {
		FileServer files = server();
		byte[] lib = "engine library".getBytes(StandardCharsets.UTF_8);
		VersionServer.write(new File(files.root, "libcocos2dcpp.so"), lib);
		VersionServer.write(new File(files.root, "ximi_res.zip"), VersionServer.zip("map/level1.txt", "level 1"));

		DownloadActivity activity = start();
		// Finishing marks the end of the whole download-and-unzip run; the next started activity
		// is then the game.
		Wait.until("download finished", activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(XMGame.class.getName(), next.getComponent().getClassName());
		File so = new File(activity.getFilesDir(), "libcocos2dcpp.so");
		assertArrayEquals(lib, Files.readAllBytes(so.toPath()));
		// rwxr-xr-x is mode 0755: executable by everyone and writable only by the owner.
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(so.toPath())));
		assertEquals("level 1", new String(Files.readAllBytes(
				new File(activity.getStoragePath(), "ximi_res8/map/level1.txt").toPath()), StandardCharsets.UTF_8));
		// Both bars end at 100 and visible, and the second text reads 100%.
		for (int id : new int[] { R.id.progressBarLoading1, R.id.progressBarLoading2 }) {
			ProgressBar bar = (ProgressBar) activity.findViewById(id);
			assertEquals(100, bar.getProgress());
			assertEquals(View.VISIBLE, bar.getVisibility());
		}
		assertEquals("100%", ((TextView) activity.findViewById(R.id.textViewLoading2)).getText().toString());
	}

	@Test
	public void missingFileShowsFailure() throws Exception {
		FileServer files = server();
		// Deleting whatever earlier tests left on the shared server makes both requests fail.
		new File(files.root, "libcocos2dcpp.so").delete();
		new File(files.root, "ximi_res.zip").delete();

		DownloadActivity activity = start();
		TextView text = (TextView) activity.findViewById(R.id.textViewLoading1);
		// The first text view shows the download failure, and the activity stays open, so the game
		// never starts.
		Wait.until("failure text", () -> "下载文件失败".equals(text.getText().toString()));
		assertEquals("下载文件失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void brokenResourceZipShowsFailure() throws Exception {
		FileServer files = server();
		VersionServer.write(new File(files.root, "libcocos2dcpp.so"), "engine library".getBytes(StandardCharsets.UTF_8));
		// Only the first 40 bytes of a valid zip are served, so the download succeeds but the
		// unzip fails, which shows on the second text view.
		VersionServer.write(new File(files.root, "ximi_res.zip"), Arrays.copyOf(VersionServer.zip("map/level1.txt", "level 1"), 40));

		DownloadActivity activity = start();
		TextView text = (TextView) activity.findViewById(R.id.textViewLoading2);
		Wait.until("failure text", () -> "解压文件失败".equals(text.getText().toString()));
		assertEquals("解压文件失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
