// Stand-in for FastBle's BleDevice (com.clj.fastble.data), which no registry here serves:
// a scanned device, here one of the DSP device stand-ins (dspstub.DspDevice).
package com.clj.fastble.data;

import dspstub.DspDevice;

public class BleDevice {
    private final DspDevice dsp;

    public BleDevice(DspDevice dsp) { this.dsp = dsp; }

    public String getName() { return dsp.getName(); }

    public String getMac() { return dsp.getMac(); }

    /** The stand-in device this "advertisement" came from. */
    public DspDevice getDsp() { return dsp; }
}
