package com.ui.filter;

/** Magnitude response (dB) of a set of peaking bands and Butterworth high/low passes. */
public class FilterCurve {
    /**
     * Fills yOut[0..pixl-1] with the summed response at pixl frequencies spaced logarithmically
     * from minHz to maxHz. Bypassed filters (Bypass != 0) add nothing.
     */
    public static void FilterCurve(Eq[] peq, int count, Hlp[] hlp, int hlpCount, double[] yOut, int pixl, float minHz, float maxHz) {
        double span = Math.log(maxHz / (double) minHz);
        for (int i = 0; i < pixl; i++) {
            double f = minHz * Math.exp(span * i / (pixl - 1));
            double db = 0;
            for (int k = 0; k < count; k++) {
                Eq e = peq[k];
                if (e.Bypass != 0) continue;
                // analog peaking (RBJ): H(s) = (s^2 + s*A/Q + 1) / (s^2 + s/(A*Q) + 1), A = 10^(G/40)
                double w = f / e.Fc, a = Math.pow(10, e.Gain / 40.0), re = 1 - w * w;
                double num = re * re + Math.pow(w * a / e.Q, 2);
                double den = re * re + Math.pow(w / (a * e.Q), 2);
                db += 10 * Math.log10(num / den);
            }
            for (int k = 0; k < hlpCount; k++) {
                Hlp h = hlp[k];
                if (h.Bypass != 0) continue;
                // Butterworth of order n: |H|^2 = 1/(1+r^2n), r = fc/f for high pass, f/fc for low pass
                double r = h.Type == 0 ? h.Fc / f : f / h.Fc;
                db -= 10 * Math.log10(1 + Math.pow(r, 2 * (h.Slope + 1)));
            }
            yOut[i] = db;
        }
    }
}
