/*
 * Drives Cocos2dxMessages.GetMessageFromNativeHandle, the entry point for messages from native
 * code, and checks where XMGame routes each type. A type goes into the jnihandlerListener handler
 * queue, becomes an Umeng event through MobclickAgent, or goes nowhere. Each test sets up XMGame
 * first so the handler and analytics are in place.
 */
package com.xm.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.umeng.analytics.MobclickAgent;
import com.xm.game.load.LogoXMActivity;

import host.ShadowCocos2dxMessages;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeMessagesTest {
	@Test
	public void eachTypeGoesToItsPlace() {
		Robolectric.buildActivity(XMGame.class).setup();
		ShadowCocos2dxMessages.toNative.clear();
		// Types 12 to 16 are dropped, 50 and up become an event followed by a flush, and every
		// other type from 0 to 49 is queued with the type as its what. Types 1 and 5 are left out
		// of the sweep.
		for (int type = 0; type <= 70; type++) {
			if (type == 1 || type == 5) {
				continue;
			}
			MobclickAgent.calls.clear();
			Cocos2dxMessages.GetMessageFromNativeHandle(type, "x");
			boolean queued = XMGame.jnihandlerListener.hasMessages(type);
			// Clearing the queue right after the check keeps queued messages from running and from
			// counting toward the next type.
			XMGame.jnihandlerListener.removeCallbacksAndMessages(null);
			if (type >= 12 && type <= 16) {
				assertFalse("type " + type, queued);
				assertEquals("type " + type, 0, MobclickAgent.calls.size());
			} else if (type >= 50) {
				assertFalse("type " + type, queued);
				assertEquals(Arrays.asList("event " + type + " x", "flush"), MobclickAgent.calls);
			} else {
				assertTrue("type " + type, queued);
				assertEquals("type " + type, 0, MobclickAgent.calls.size());
			}
		}
		assertTrue(ShadowCocos2dxMessages.toNative.isEmpty());
	}

	@Test
	public void eventHasALabelUnlessTheNameIsTheType() {
		Robolectric.buildActivity(XMGame.class).setup();
		MobclickAgent.calls.clear();
		// When the name is the type's own digits the event has no label; otherwise the trimmed
		// name, here boss, becomes the label.
		UmengCount.umengCount(50, "50");
		UmengCount.umengCount(51, " boss ");
		assertEquals(Arrays.asList("event 50", "flush", "event 51 boss", "flush"), MobclickAgent.calls);
	}

	@Test
	public void message24ClosesTheLoadingScreen() {
		Robolectric.buildActivity(XMGame.class).setup();
		LogoXMActivity loading = Robolectric.buildActivity(LogoXMActivity.class).setup().get();
		Cocos2dxMessages.GetMessageFromNativeHandle(24, "");
		// The check follows idling the main looper, which is where message 24's work takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading.isFinishing());
		assertNull(LogoXMActivity.me);
	}
}
