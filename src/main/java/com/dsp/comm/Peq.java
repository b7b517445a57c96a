package com.dsp.comm;

import java.io.Serializable;

// One EQ band: Fc in Hz, Gain and Q in hundredths.
public class Peq implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte Type;
	public short Fc;
	public short Gain;
	public short Q = 100;
	public byte Bypass;

	public Peq(int fc) {
		Fc = (short) fc;
	}
}
