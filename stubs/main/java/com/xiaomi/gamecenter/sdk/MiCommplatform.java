// Stand-in for the Xiaomi game center SDK's MiCommplatform (the game center, its sign-in and its
// billing are not here). Init keeps the app info; miLogin answers loginCode (0 signs in the
// account uid/session below); miUniPayOnline keeps the order and answers payCode, which is a
// failure (unpaid) unless a test's own call sets it to 0.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {
	public static final int CODE_FAILED = -18006;
	private static MiCommplatform sInstance;

	public static int loginCode = 0;
	public static int payCode = CODE_FAILED;
	public static long uid = 1000001;
	public static String session = "stand-in-session";

	public MiAppInfo appInfo;
	public int loginCount = 0;
	public MiBuyInfoOnline lastBuyInfo;

	public static void Init(Context context, MiAppInfo appInfo) {
		sInstance = new MiCommplatform();
		sInstance.appInfo = appInfo;
	}

	public static MiCommplatform getInstance() {
		return sInstance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		loginCount++;
		listener.finishLoginProcess(loginCode, loginCode == 0 ? new MiAccountInfo(uid, session) : null);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle bundle, OnPayProcessListener listener) {
		lastBuyInfo = buyInfo;
		listener.finishPayProcess(payCode);
	}
}
