// The start command's runner: stands in for the device's launcher and screen. It starts the
// stand-in version and file servers on 127.0.0.1 (the upgrade they offer from -Dstart), lets
// Robolectric create the Application from the manifest, starts the launcher activity from the
// package's launch intent, and prints what the screen shows until the app moves on; an
// activity of the app's own that it moves on to is started too, and its screen printed.
//   -Dstart= none | apk-must | apk-must-nourl | apk-rec | apk-rec-nourl | res | lib | down
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.dragonflight.mi.R;
import com.xm.game.XMGame;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Starts the servers for this mode; null when the version server is down. */
	public static VersionServer servers(Context app, String mode) throws Exception {
		FileServer files = FileServer.shared(new URL(app.getString(R.string.download_url)).getPort());
		if (mode.equals("down")) {
			return null;
		}
		VersionServer server = new VersionServer(Integer.parseInt(app.getString(R.string.dnsport)), files);
		if (mode.startsWith("apk")) {
			server.offerApk(2, mode.startsWith("apk-must") ? VersionServer.MUST : VersionServer.RECOMMEND,
					!mode.endsWith("nourl"));
		} else if (mode.equals("res")) {
			server.offerRes(2, VersionServer.MUST);
		} else if (mode.equals("lib")) {
			server.offerLib(2, VersionServer.MUST, true);
		}
		return server;
	}

	@Test
	public void start() throws Exception {
		String mode = System.getProperty("start", "none");
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("== start: " + mode + "; Application " + app.getClass().getName());
		// The device's free space: 1 GiB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
		servers(app, mode);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== launcher: " + launch.getComponent().getClassName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		String last = "";
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			String screen = screen(activity);
			if (!screen.equals(last)) {
				System.out.println(screen);
				last = screen;
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("== next activity: " + next.getComponent() + " " + next);
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					// The device starts the app's own activity from that intent.
					Activity started = Robolectric.buildActivity(
							Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					shadowOf(Looper.getMainLooper()).idle();
					System.out.println(screen(started));
					System.out.println("== native was sent: " + ShadowCocos2dxMessages.toNative);
					if (started instanceof XMGame && !activity.isFinishing()) {
						// The game library's part: once running, it asks for the loading screen to close.
						System.out.println("== the game asks to close the loading screen (" + XMGame.DESTORY_ACTIVITY + ")");
						XMGame.sendMessageFromJni(XMGame.DESTORY_ACTIVITY, null);
						shadowOf(Looper.getMainLooper()).idle();
					}
					System.out.println("== the loading screen finished: " + activity.isFinishing());
				}
				return;
			}
			if (activity.isFinishing() || ShadowDialog.getLatestDialog() != null && i > 20) {
				break;
			}
			Thread.sleep(50);
		}
		System.out.println(activity.isFinishing() ? "== the activity finished" : "== waiting on the user");
	}

	/** The texts and image on the activity's screen, and the dialog over it. */
	public static String screen(Activity activity) {
		List<String> lines = new ArrayList<String>();
		lines.add("-- screen of " + activity.getClass().getSimpleName());
		describe(activity.getWindow().getDecorView(), lines);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			lines.add("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					lines.add("   button: " + button.getText());
				}
			}
		}
		return String.join("\n", lines);
	}

	private static void describe(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add("   text: " + ((TextView) view).getText());
		} else if (view instanceof ProgressBar) {
			lines.add("   progress bar: " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
			lines.add("   image: " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + " bitmap");
		} else if (view instanceof SurfaceView) {
			lines.add("   surface: " + view.getClass().getSimpleName());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), lines);
			}
		}
	}
}
