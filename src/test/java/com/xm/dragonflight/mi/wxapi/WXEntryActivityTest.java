/*
 * Checks under Robolectric how WXEntryActivity answers a WeChat reply intent: each error code
 * shows its own toast, and the activity finishes.
 */
package com.xm.dragonflight.mi.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	/**
	 * Builds the launch intent the activity reads, carrying the code and a matching error string
	 * in the WXAPIFactory extras.
	 */
	private static Intent reply(int code) {
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, code).putExtra(WXAPIFactory.EXTRA_ERR_STR, "err " + code);
	}

	@Test
	public void replyToastsAndFinishesThenHandlesTheNextReply() {
		ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, reply(0)).setup();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());

		// The second reply arrives through newIntent on the same instance rather than a new
		// activity. Two toasts in all means each reply showed exactly one.
		controller.newIntent(reply(-2));
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void deniedAndOtherCodes() {
		// Codes and expected texts are paired by index, and each code gets a fresh activity.
		int[] codes = { -4, -3 };
		String[] texts = { "发送失败", "出现异常" };
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, reply(codes[i])).setup().get();
			assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
