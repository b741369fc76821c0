// Stand-in for Umeng's MobclickAgent (the analytics service is not here; the versions served
// lack updateOnlineConfig and flush): it keeps what it is told, in order, so that a run can show it.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	/** "updateOnlineConfig", "resume", "pause", "event id", "event id label", "flush". */
	public static final List<String> calls = new ArrayList<String>();

	public static void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		calls.add("resume");
	}

	public static void onPause(Context context) {
		calls.add("pause");
	}

	public static void onEvent(Context context, String eventId) {
		calls.add("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		calls.add("event " + eventId + " " + label);
	}

	public static void flush(Context context) {
		calls.add("flush");
	}
}
