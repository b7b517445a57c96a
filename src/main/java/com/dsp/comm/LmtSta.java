package com.dsp.comm;

import java.io.Serializable;

// A channel limiter's state as the device reports it: 1 limiting, 0 not.
public class LmtSta implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte State;
}
