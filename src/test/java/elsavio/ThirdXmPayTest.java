/*
 * Tests ThirdXmPay with its Xiaomi SDK class, from game start through login, pay and payResult,
 * and checks the messages it sends to native. MiCommplatform's static loginCode and payCode choose
 * what the SDK reports, and they are reset before and after each test. Messages sent to native are
 * collected in ShadowCocos2dxMessages.toNative and compared in order. Other tests cover loading
 * SDK classes from the channel class list and mapping an IMSI prefix to a carrier number.
 */
package elsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xm.game.XMGame;

import elsavio.phone.ThirdSdkXiaoMi;

import host.ShadowCocos2dxMessages;
import host.Wait;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdXmPayTest {
	/**
	 * Records every instance it constructs, so a test can tell which of two loaded copies
	 * getCurThirdXmSdk returns.
	 */
	public static class Counted extends ThirdXmSdk {
		static final List<Counted> made = new ArrayList<Counted>();

		public Counted() {
			made.add(this);
		}
	}

	@Before
	public void setUp() {
		MiCommplatform.loginCode = 0;
		// Pay fails by default; a test must set payCode to 0 to get a paid result.
		MiCommplatform.payCode = MiCommplatform.CODE_FAILED;
	}

	@After
	public void tearDown() {
		MiCommplatform.loginCode = 0;
		MiCommplatform.payCode = MiCommplatform.CODE_FAILED;
	}

	private static void startGame() {
		Robolectric.buildActivity(XMGame.class).setup();
		// Drops messages sent during startup, holding the list's lock, so waitFor sees only what
		// the test triggers.
		synchronized (ShadowCocos2dxMessages.toNative) {
			ShadowCocos2dxMessages.toNative.clear();
		}
	}

	private static void waitFor(String... messages) throws InterruptedException {
		List<String> expected = Arrays.asList(messages);
		// Waits for at least as many messages as expected, then requires an exact ordered match,
		// so any extra message fails the test.
		Wait.until("native gets " + expected, () -> ShadowCocos2dxMessages.toNative.size() >= expected.size());
		assertEquals(expected, ShadowCocos2dxMessages.toNative);
		// Every exchange must also leave the GL surface view in render mode 1, including the tests
		// that pause cocos first.
		assertEquals(1, Cocos2dxGLSurfaceView.getInstance().getRenderMode());
	}

	private static void assertBought(String order, int miBi) {
		MiBuyInfoOnline buy = MiCommplatform.getInstance().lastBuyInfo;
		assertEquals(order, buy.cpOrderId);
		assertEquals(miBi, buy.miBi);
	}

	@Test
	public void gameStartInitialisesXiaomiFromChannelXml() {
		startGame();
		MiAppInfo info = MiCommplatform.getInstance().appInfo;
		assertEquals("YOUR_XIAOMI_APP_ID", info.appId);
		assertEquals("YOUR_XIAOMI_APP_KEY", info.appKey);
		assertEquals(ScreenOrientation.horizontal, info.orientation);
		// Game start alone initialises the Xiaomi SDK from channel data with horizontal
		// orientation and registers ThirdSdkXiaoMi under its class name.
		assertTrue(ThirdXmPay.mThirdXmPay.getCurThirdXmSdk("elsavio.phone.ThirdSdkXiaoMi") instanceof ThirdSdkXiaoMi);
	}

	@Test
	public void thirdMessageLoginReportsTheAccount() throws Exception {
		startGame();
		ThirdXmPayMessage.sendThirdMessgae(0, "");
		waitFor("ThirdLogin 1 1000001 stand-in-session");
	}

	@Test
	public void thirdMessagePayPaidReportsSent() throws Exception {
		startGame();
		MiCommplatform.payCode = 0;
		// The argument holds the order id and the amount separated by "_$_", so order1 is bought
		// for 6 MiBi.
		ThirdXmPayMessage.sendThirdMessgae(4, "order1_$_6");
		waitFor("ThirdPay 5 order1");
		assertBought("order1", 6);
		assertEquals("请您稍等,支付申请已发送成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nativeLoginFailedReportsEmptyAccount() throws Exception {
		startGame();
		MiCommplatform.loginCode = -1;
		// Native message 1 starts a login; a failed login reports code 2 with an empty account and
		// session, leaving two spaces.
		Cocos2dxMessages.GetMessageFromNativeHandle(1, "");
		waitFor("ThirdLogin 2  ");
	}

	@Test
	public void nativePayUnpaidReportsFailure() throws Exception {
		startGame();
		Cocos2dxMessages.GetMessageFromNativeHandle(5, "order2_$_30");
		// A failed native pay (message 5) sends two messages in this order: ThirdPayFail, then
		// ThirdPay, both with code 6.
		waitFor("ThirdPayFail 6 order2", "ThirdPay 6 order2");
		assertBought("order2", 30);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayResultShowsUrlAndTellsNative() throws Exception {
		startGame();
		Cocos2dxMessages.pauseCocos2dx();
		ThirdXmPay.mThirdXmPay.payResult(5, "http://pic/qr.png", "0.01", "order3");
		waitFor("ThirdAliPay 5 http://pic/qr.png order3 0.01 ");
		// The toast appears asynchronously, so its text is polled rather than read at once.
		Wait.until("url toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("url = http://pic/qr.png", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultCancelledAndUnknownCodes() throws Exception {
		startGame();
		Cocos2dxMessages.pauseCocos2dx();
		// Code 7 reports ThirdPay with the cancelled toast.
		ThirdXmPay.mThirdXmPay.payResult(7, "order4", 3);
		waitFor("ThirdPay 7 order4");
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		ShadowCocos2dxMessages.toNative.clear();
		Cocos2dxMessages.pauseCocos2dx();
		// Code 9 sends nothing and shows no toast; waitFor with no arguments checks that the
		// message list is empty.
		ThirdXmPay.mThirdXmPay.payResult(9, "order5", 3);
		waitFor();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void curThirdXmSdkMatchesTrimmedNames() {
		ThirdXmPay pay = new ThirdXmPay();
		ThirdChannelData.mThirdChannelData.mClassnameList.clear();
		ThirdChannelData.mThirdChannelData.mClassnameList.add("elsavio.phone.ThirdSdkXiaoMi");
		pay.loadThirdSo(new Application());
		// With only one class loaded, that SDK is returned for any name, even one that does not
		// match.
		assertTrue(pay.getCurThirdXmSdk("any.Other") instanceof ThirdSdkXiaoMi);

		Counted.made.clear();
		String counted = Counted.class.getName();
		ThirdChannelData.mThirdChannelData.mClassnameList.clear();
		ThirdChannelData.mThirdChannelData.mClassnameList.addAll(Arrays.asList(
				counted, "elsavio.phone.ThirdSdkXiaoMi", counted));
		pay.loadThirdSo(new Application());
		// With several classes loaded, names are trimmed before matching, the second of two
		// duplicates is the one returned, and an unknown name gives null.
		assertTrue(pay.getCurThirdXmSdk(" elsavio.phone.ThirdSdkXiaoMi ") instanceof ThirdSdkXiaoMi);
		assertSame(Counted.made.get(1), pay.getCurThirdXmSdk(counted));
		assertNull(pay.getCurThirdXmSdk("any.Other"));
	}

	@Test
	public void classesThatDoNotLoadAreSkipped() {
		ThirdXmPay pay = new ThirdXmPay();
		ThirdChannelData.mThirdChannelData.mClassnameList.clear();
		ThirdChannelData.mThirdChannelData.mClassnameList.addAll(Arrays.asList("no.Such", "no.Such"));
		pay.loadThirdSo(new Application());
		// Class names that fail to load are skipped, and initxmMiSdk still completes with nothing
		// loaded.
		pay.initxmMiSdk();
		assertNull(pay.getCurThirdXmSdk("no.Such"));
	}

	@Test
	public void imsiPrefixGivesCarrier() {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted so the subscriber ID can be read from the telephony service.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ThirdXmSdk sdk = new ThirdXmSdk();
		sdk.setContext(app);
		String[] imsis = { "460001234567890", "460021234567890", "460011234567890", "460031234567890", "310260000000000", null };
		// Prefixes 46000 and 46002 map to 0, 46001 to 1 and 46003 to 2; any other IMSI, or none at
		// all, maps to 3.
		int[] carriers = { 0, 0, 1, 2, 3, 3 };
		for (int i = 0; i < imsis.length; i++) {
			shadowOf(tm).setSubscriberId(imsis[i]);
			assertEquals(imsis[i], carriers[i], sdk.getImsiCard());
		}
	}
}
