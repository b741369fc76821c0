package com.xm.game.utils;

import android.app.Activity;

/**
 * Base of the loading screen: once it is destroyed, the memory its big bitmaps took is given back
 * before the game starts.
 */
public class ClearMemoryActivity extends Activity {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
