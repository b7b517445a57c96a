package com.dsp.comm;

import java.io.Serializable;

// A channel delay, Time in hundredths of a ms.
public class Delay implements Serializable {
	private static final long serialVersionUID = 1L;
	public short Time;
}
