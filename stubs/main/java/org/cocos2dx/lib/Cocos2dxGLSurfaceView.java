// Stand-in for Cocos2d-x 2's Cocos2dxGLSurfaceView (the engine and its renderer are not here):
// the last one made is getInstance(); the render mode and whether keys are on are kept, as there
// is no GL thread to hand them to.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private int mRenderMode = RENDERMODE_CONTINUOUSLY;
	private boolean mEnableKey = true;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	@Override
	public void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
	}

	@Override
	public int getRenderMode() {
		return mRenderMode;
	}

	public void setEnableKey(boolean enableKey) {
		mEnableKey = enableKey;
	}

	public boolean isEnableKey() {
		return mEnableKey;
	}
}
