package com.xm.version;

/**
 * One message of the version check: its bytes and their length. A new Nets holds a buffer big
 * enough for any reply that XmSocketClient accepts.
 */
public class Nets {
	public static final int MAX_LENGTH = 8 * 1024;

	public byte[] data = new byte[MAX_LENGTH];
	public int length = 0;
}
