package com.ui.filter;

/** One parametric band: Fc in Hz, Gain in dB, Q as a plain ratio; Bypass 1 = off. */
public class Eq {
    public byte Type;
    public float Fc;
    public float Gain;
    public float Q;
    public byte Bypass;
}
