/*
 * Tests XMLog's in-memory log. Add stores each entry with a trailing newline, and Clear empties
 * the log. Show opens an alert dialog with the text, and its positive button copies the text to
 * the clipboard. Save writes the text to log.txt in the app's files directory.
 */
package com.xm.game.log;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.xm.game.XMGame;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class XMLogTest {
	@Test
	public void showsTheLogAndCopiesIt() {
		// Starts an XMGame activity for Show to use; the clipboard is also read through this
		// activity.
		XMGame game = Robolectric.buildActivity(XMGame.class).setup().get();
		XMLog.Clear();
		XMLog.Add("connect failed");
		XMLog.Add("retry 1");

		XMLog.Show();
		// Runs the queued main-thread work so the dialog exists before the latest alert dialog is
		// looked up, and again so the button click's work finishes before the clipboard is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("connect failed\nretry 1\n", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("connect failed\nretry 1\n", clipboard.getText().toString());
	}

	@Test
	public void savesTheLogToFiles() throws Exception {
		File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log.txt");
		// Deletes any earlier log.txt so the content read below can only come from this Save.
		log.delete();
		XMLog.Clear();
		XMLog.Add("unzip done");
		XMLog.Save();
		assertEquals("unzip done\n", new String(Files.readAllBytes(log.toPath())));
		XMLog.Clear();
		// Saving after Clear leaves an empty file, so Save overwrites log.txt rather than
		// appending to it.
		XMLog.Save();
		assertEquals("", new String(Files.readAllBytes(log.toPath())));
	}
}
