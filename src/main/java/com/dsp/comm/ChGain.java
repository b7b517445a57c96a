package com.dsp.comm;

import java.io.Serializable;

// A gain: master, channel or mix. Gain in hundredths of a dB.
public class ChGain implements Serializable {
	private static final long serialVersionUID = 1L;
	public short Gain;
	public byte Mute;
	public byte Phase;	// 0 or 1 (180 degrees)

	public ChGain(int gain) {
		Gain = (short) gain;
	}
}
