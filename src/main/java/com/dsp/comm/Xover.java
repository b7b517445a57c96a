package com.dsp.comm;

import java.io.Serializable;

// A high or low pass filter; Type indexes the device's crossover type list.
public class Xover implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte Type;
	public short Fc;
	public byte Slope;
	public byte Bypass = 1;

	public Xover(int fc) {
		Fc = (short) fc;
	}
}
