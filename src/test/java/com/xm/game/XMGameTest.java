/*
 * Exercises the game activity XMGame under Robolectric. It covers what start-up sets up in the
 * analytics, crash, channel and WeChat SDKs, how battery and signal updates are stored in Utils,
 * how a video plays, and how pay requests are split. The SDK classes here record their calls in
 * static lists, and static state in Utils and XMGame outlives each activity. Every test therefore
 * clears or seeds what it asserts on before acting.
 */
package com.xm.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xm.dragonflight.mi.GameApplication;
import com.xm.game.load.UpgradeUtils;
import com.xm.game.utils.Utils;
import com.xm.game.utils.VideoView;
import com.xsj.crasheye.Crasheye;

import host.ShadowCocos2dxMessages;
import host.VersionServer;
import host.Wait;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XMGameTest {
	@Test
	public void startSetsUpReportsAnalyticsChannelAndTellsNativeTheModel() {
		// Resets every recorded value first, so the assertions see only what this start-up did.
		Crasheye.apiKey = null;
		TalkingDataGA.calls.clear();
		MobclickAgent.calls.clear();
		WXAPIFactory.registered.clear();
		ShadowCocos2dxMessages.toNative.clear();
		// Kept to prove that start-up creates a new MiCommplatform instead of reusing the earlier
		// one.
		MiCommplatform before = MiCommplatform.getInstance();

		ActivityController<XMGame> game = Robolectric.buildActivity(XMGame.class).setup();

		assertEquals("YOUR_CRASHEYE_APP_KEY", Crasheye.apiKey);
		assertEquals(Arrays.asList("init YOUR_TALKINGDATA_APP_ID 0", "resume"), TalkingDataGA.calls);
		assertEquals(Arrays.asList("updateOnlineConfig", "resume"), MobclickAgent.calls);
		assertNotSame(before, MiCommplatform.getInstance());
		assertEquals("YOUR_XIAOMI_APP_ID", MiCommplatform.getInstance().appInfo.appId);
		assertEquals(Collections.singletonList("YOUR_WEIXIN_APP_ID"), WXAPIFactory.registered);
		// Type 18 is Utils.DEVICE_MODEL. The trailing 0 is sent for Robolectric's default model,
		// while MiBOX3 gives 1 in miBoxIsTold.
		assertEquals(Collections.singletonList("I 18 0"), ShadowCocos2dxMessages.toNative);

		// Pause appends to the same lists, so pause is the third entry in each, after init or
		// updateOnlineConfig and then resume.
		game.pause();
		assertEquals("pause", TalkingDataGA.calls.get(2));
		assertEquals("pause", MobclickAgent.calls.get(2));
	}

	@Test
	public void miBoxIsTold() {
		ShadowBuild.setModel("MiBOX3");
		ShadowCocos2dxMessages.toNative.clear();
		Robolectric.buildActivity(XMGame.class).setup();
		assertEquals(Collections.singletonList("I 18 1"), ShadowCocos2dxMessages.toNative);
	}

	@Test
	public void batteryAndSignalAreStoredWhenSent() {
		XMGame game = Robolectric.buildActivity(XMGame.class).setup().get();
		// Seeded with values the updates will overwrite, so matching values afterwards prove the
		// receivers ran.
		Utils.sBatteryStatus = -1;
		Utils.sMobileSignalLevel = -1;

		// Level 45 on a scale of 50 is stored as the percentage 45 * 100 / 50 = 90.
		battery(game, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
				.putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
		SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-60).build())).build();
		// The shadow TelephonyManager passes the new signal to its listeners, and idling the main
		// looper delivers it to XMGame.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(signal);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(90, Utils.sBatteryLevel);
		assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, Utils.sBatteryStatus);
		// A GSM RSSI of -60 dBm maps to a level above zero, so the stored value cannot be the -1
		// seed.
		assertTrue(signal.getLevel() > 0);
		assertEquals(signal.getLevel(), Utils.sMobileSignalLevel);
	}

	@Test
	public void batteryLevelIsUnknownWithoutLevelOrScale() {
		XMGame game = Robolectric.buildActivity(XMGame.class).setup().get();
		// A scale of 0 and a missing level both leave -1, neither a percentage nor the seeded 50.
		battery(game, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 0));
		assertEquals(-1, Utils.sBatteryLevel);
		battery(game, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", 50));
		assertEquals(-1, Utils.sBatteryLevel);
	}

	private static void battery(Context context, Intent intent) {
		// Seeding 50 shows that any -1 afterwards was written by the receiver. The idle delivers
		// the broadcast before the helper returns.
		Utils.sBatteryLevel = 50;
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoPlaysOverTheGameThenTellsNativeAndAMissingOneEndsAtOnce() {
		XMGame game = Robolectric.buildActivity(XMGame.class).setup().get();
		// Every media source reports a 1000 ms duration and no preparation delay, so completion
		// comes 1000 ms after start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowCocos2dxMessages.toNative.clear();
		ViewGroup screen = (ViewGroup) game.getWindow().getDecorView();

		// playVideo posts the view to the main thread; after idling, it is the decor view's last
		// child.
		XMGame.playVideo("video/logo.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		VideoView video = (VideoView) screen.getChildAt(screen.getChildCount() - 1);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
		// The fake holder never creates a surface by itself, so the test calls each registered
		// surfaceCreated, which starts the player.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// At 500 ms the video is still playing: the view stays on top and native has heard
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(video, screen.getChildAt(screen.getChildCount() - 1));
		assertTrue(ShadowCocos2dxMessages.toNative.isEmpty());

		// Another 600 ms takes the clock past the 1000 ms end (1100 in all), so completion removes
		// the view and sends I 30 1 to native.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(-1, screen.indexOfChild(video));
		assertEquals(Collections.singletonList("I 30 1"), ShadowCocos2dxMessages.toNative);

		// A video that is not in the assets ends at once.
		ShadowCocos2dxMessages.toNative.clear();
		XMGame.playVideo("video/none.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		VideoView missing = (VideoView) screen.getChildAt(screen.getChildCount() - 1);
		holder = shadowOf(missing).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// No idling is needed here: the missing video ends inside surfaceCreated, removing the
		// view and sending the same message.
		assertEquals(-1, screen.indexOfChild(missing));
		assertEquals(Collections.singletonList("I 30 1"), ShadowCocos2dxMessages.toNative);
	}

	@Test
	public void pauseAndResumeSetTheRenderMode() {
		Robolectric.buildActivity(XMGame.class).setup();
		XMGame.pauseCocos2dx();
		// 0 and 1 are GLSurfaceView's RENDERMODE_WHEN_DIRTY and RENDERMODE_CONTINUOUSLY, so
		// pausing stops continuous drawing and resuming restores it.
		assertEquals(0, Cocos2dxGLSurfaceView.getInstance().getRenderMode());
		XMGame.resumeCocos2dx();
		assertEquals(1, Cocos2dxGLSurfaceView.getInstance().getRenderMode());
	}

	@Test
	public void keysGoOffForTwoSeconds() {
		Robolectric.buildActivity(XMGame.class).setup();
		Cocos2dxMessages.enableKeyDelay();
		assertFalse(Cocos2dxGLSurfaceView.getInstance().isEnableKey());
		// Keys stay off at 1990 ms and come back at exactly 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1990));
		assertFalse(Cocos2dxGLSurfaceView.getInstance().isEnableKey());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isEnableKey());
	}

	@Test
	public void payFeeSplitsAtEachUnderscoreOrDollarAndDropsEmptyFields() {
		Robolectric.buildActivity(XMGame.class).setup();
		// Nulling the array shows which slots a call leaves unset.
		Arrays.fill(XMGame.sUserInfo, null);
		// The request splits into order1, 600, gem, pack and x. The empty pieces between _ and $,
		// and inside the double underscore, are dropped, so the sixth slot stays null.
		XMGame.payFee("order1_$_600_$_gem$pack__x");
		// Drops the message payFee queued, so the pay flow never runs in this test.
		XMGame.jnihandlerListener.removeCallbacksAndMessages(null);
		assertArrayEquals(new String[] { "order1", "600", "gem", "pack", "x", null }, XMGame.sUserInfo);
		// Seven fields give a seven-slot array, and o2_$_6 then comes back as six slots with four
		// nulls. So sUserInfo has six slots, or one per field when there are more.
		XMGame.payFee("o_1_a_b_c_d_e");
		assertArrayEquals(new String[] { "o", "1", "a", "b", "c", "d", "e" }, XMGame.sUserInfo);
		XMGame.payFee("o2_$_6");
		XMGame.jnihandlerListener.removeCallbacksAndMessages(null);
		assertArrayEquals(new String[] { "o2", "6", null, null, null, null }, XMGame.sUserInfo);
	}

	@Test
	public void aDownloadedLibraryThatDoesNotLoadIsRecordedAsFailed() throws Exception {
		// The library paths depend on the version init having finished.
		Wait.until("version init", UpgradeUtils::isResInitFinish);
		new File(UpgradeUtils.getDLLibPath()).getParentFile().mkdirs();
		// Bytes that are not a library are written where the downloaded library goes, beside a
		// version file giving version 2 and an empty MD5.
		VersionServer.write(new File(UpgradeUtils.getDLLibPath()), "no library".getBytes());
		VersionServer.write(new File(UpgradeUtils.getDLLibVersionPath()),
				"<LibVersion><Version value=\"2\" /><MD5 value=\"\" /></LibVersion>".getBytes());
		// Rerunning XMGame's static initializer through Robolectric makes it try to load that
		// library again. The failed load is saved as DlLibLoadStatus 2.
		ReflectionHelpers.callStaticMethod(XMGame.class, "__staticInitializer__");
		assertEquals(2, GameApplication.saveManager.getData("DlLibLoadStatus", 0));
	}
}
