// Stand-in for TalkingData's game analytics (the service is not here): it keeps what it is told.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataGA {
	/** "init appId channel", "resume", "pause". */
	public static final List<String> calls = new ArrayList<String>();

	public static void init(Context context, String appId, String channelId) {
		calls.add("init " + appId + " " + channelId);
	}

	public static void onResume(Activity activity) {
		calls.add("resume");
	}

	public static void onPause(Activity activity) {
		calls.add("pause");
	}
}
