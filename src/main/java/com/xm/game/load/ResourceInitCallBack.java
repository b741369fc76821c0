/*
 * Notified from the UpgradeUtils worker thread when resource initialization ends, even after a
 * failure.
 */
package com.xm.game.load;

public interface ResourceInitCallBack {
	public void initFinish();
}
