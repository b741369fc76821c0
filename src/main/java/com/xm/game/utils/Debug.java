/*
 * Prints messages to standard output only when enableDebug is true, and it is false here.
 */
package com.xm.game.utils;

public class Debug {
	private Debug() {}
	
	private static boolean enableDebug = false;
	
	static public void show(String message) {
		if (enableDebug) {
			System.out.println(message);
		}
	}

}
