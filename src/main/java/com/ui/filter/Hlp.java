package com.ui.filter;

/** High pass (Type 0) or low pass (Type 1) filter: Fc in Hz, order Slope+1; Bypass 1 = off. */
public class Hlp {
    public byte Type;
    public float Fc;
    public byte Slope;
    public byte Bypass;
}
