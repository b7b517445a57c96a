package com.dsp.comm;

import java.io.Serializable;

// A channel limiter: Attack in tenths, Release and Thrd as shown.
public class Lmt implements Serializable {
	private static final long serialVersionUID = 1L;
	public short Attack = 10;
	public short Release = 16;
	public short Thrd;
}
