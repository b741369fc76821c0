/*
 * Checks the app's start under Robolectric. The launcher opens the LogoXMActivity loading screen
 * in GameApplication, Back asks before leaving it, and the screen's background thread ends once
 * the screen is gone.
 */
package com.xm.game.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xm.dragonflight.mi.GameApplication;
import com.xm.dragonflight.mi.R;

import host.Wait;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void launcherShowsTheLoadingScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof GameApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent comes from the manifest's launcher entry, so this proves which
		// activity the launcher opens.
		assertEquals(LogoXMActivity.class.getName(), launch.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(LogoXMActivity.class, launch).setup().get();

		assertEquals(app.getString(R.string.str_checkupdate),
				((TextView) activity.findViewById(R.id.text_updatetip)).getText().toString());
		// At first the screen only says it is checking for an update, with the progress bar hidden
		// and the image set.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.image_view)).getDrawable());
		assertNotNull(shadowOf(activity).getContentView());
	}

	@Test
	public void backAsksBeforeExitingWithAnotherTextWhileUnzipping() {
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(LogoXMActivity.class).setup().get();
		String[] texts = { app.getString(R.string.str_exit_tip), app.getString(R.string.str_unzip_exit_tip) };
		for (int i = 0; i < texts.length; i++) {
			// The static mbUnzipping picks the dialog text: round 0 leaves it false for the plain
			// exit tip, and round 1 sets it for the unzip tip.
			LogoXMActivity.mbUnzipping = i == 1;
			// The test sends a full press, down then up; the activity stays open while the dialog
			// shows.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(texts[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(activity.isFinishing());
		}
		// Reset before clicking so the static flag cannot leak into other tests.
		LogoXMActivity.mbUnzipping = false;
		// The negative button of the latest dialog leaves the screen; the activity finishes once
		// the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backgroundThreadEndsWithTheLoadingScreen() throws Exception {
		// Snapshotting threads before setup lets the test pick out the ones the loading screen
		// started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<LogoXMActivity> screen = Robolectric.buildActivity(LogoXMActivity.class).setup();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		LogoXMActivity.finishMe();
		screen.pause().stop().destroy();
		// The wait ends when no new thread is still running code of a LogoXMActivity inner class,
		// whose names begin with LogoXMActivity$. New threads of other classes are not checked.
		Wait.until("the background thread's end", () -> started.stream().noneMatch(t -> t.isAlive()
				&& Arrays.stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(LogoXMActivity.class.getName() + "$"))));
	}
}
