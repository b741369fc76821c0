// Stand-in for the Xiaomi game center SDK's pay listener (the game center is not here).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
