// Stand-in for Cocos2d-x 2's Cocos2dxActivity (the engine is not here): it shows the view that
// onCreateView gives, and runs runOnGLThread's work on the UI thread, as there is no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
