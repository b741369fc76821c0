// Stand-in for the Crasheye crash report SDK (the service is not here): it keeps the key it was
// started with.
package com.xsj.crasheye;

import android.content.Context;

public class Crasheye {
	public static String apiKey;

	public static void init(Context context, String key) {
		apiKey = key;
	}
}
