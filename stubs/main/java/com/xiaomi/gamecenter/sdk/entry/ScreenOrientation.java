// Stand-in for the Xiaomi game center SDK's screen orientation (the game center is not here).
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal, vertical
}
