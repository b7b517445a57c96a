package com.ui.common;

public class DataOpt {
	// The bytes in reverse order, e.g. a little-endian value turned big-endian.
	public static byte[] dataValueRollback(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = data[data.length - 1 - i];
		}
		return out;
	}
}
