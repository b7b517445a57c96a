// Stand-in for the DSP amplifier on the other end of the BLE link (no hardware exists here). The
// FastBle stand-in (com.clj.fastble.BleManager) hands it each written frame and delivers its reply
// through notify. Two devices: "Car Music" (the one the app's scan rule asks for) and "Home Hifi"
// (which that rule leaves out).
// Frames: 55 AA | ProId low16 LE | function id LE | n | payload(n) | checksum (sum of earlier bytes).
// A frame with a bad header, length or checksum is kept in received() but gets no reply. A good one
// is stored and acknowledged with the same ProId and function id (empty payload), except
// LimitStaGet (0x2001, payload n), answered with n, State x n: State 1 when channel i's gain
// (last ChGainSet /100, dB) is above its limiter threshold (last LimitSet Thrd, dB), else 0.
// The grp byte of the frames is ignored (the app always sends 0).
// Read-back for tests: masterGain(), masterMute(), ch(ch) {Gain, Mute, Phase}, chGain(ch),
// mix(out) (gains of In0..), eq(in, ch, band) {Type, Fc, Gain, Q, Bypass}, bypass(in, ch),
// limit(ch) {Attack, Release, Thrd}, limitThrd(ch); null/0 for what was never set.
package dspstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DspDevice {
    private static final List<DspDevice> ALL = Arrays.asList(
            new DspDevice("Car Music", "11:22:33:44:55:66"),
            new DspDevice("Home Hifi", "66:55:44:33:22:11"));

    private final String name, mac;
    private boolean on = true;
    private Runnable link; // the connection's drop action; null when not connected
    private final List<byte[]> rx = new ArrayList<>();
    private short master;
    private byte masterMute;
    private final Map<Integer, short[]> chs = new HashMap<>(), mixes = new HashMap<>(), limits = new HashMap<>();
    private final Map<String, short[]> eqs = new HashMap<>();
    private final Map<String, byte[]> bypasses = new HashMap<>();

    private DspDevice(String name, String mac) { this.name = name; this.mac = mac; }

    public static List<DspDevice> all() { return ALL; }

    public static DspDevice find(String name) {
        for (DspDevice d : ALL) if (d.name.equals(name)) return d;
        return null;
    }

    /** Every device back on, with no frames, default settings and no connection (no callbacks). */
    public static void resetAll() {
        for (DspDevice d : ALL) {
            synchronized (d) {
                d.on = true; d.link = null; d.rx.clear(); d.master = 0; d.masterMute = 0;
                d.chs.clear(); d.mixes.clear(); d.limits.clear(); d.eqs.clear(); d.bypasses.clear();
            }
        }
    }

    public String getName() { return name; }
    public String getMac() { return mac; }
    public synchronized boolean isOn() { return on; }

    /** Switching off drops the connection: its drop action (set by the BLE stand-in) runs. */
    public void setOn(boolean on) {
        Runnable drop;
        synchronized (this) {
            this.on = on;
            drop = on ? null : link;
            if (!on) link = null;
        }
        if (drop != null) drop.run();
    }

    /** Used by the BLE stand-in: the action run when the device drops (null: not connected). */
    public synchronized void link(Runnable onDrop) { link = onDrop; }
    public synchronized boolean linked() { return link != null; }

    public synchronized List<byte[]> received() {
        List<byte[]> l = new ArrayList<>();
        for (byte[] f : rx) l.add(f.clone());
        return l;
    }

    public synchronized void clear() { rx.clear(); }

    public synchronized short masterGain() { return master; }
    public synchronized byte masterMute() { return masterMute; }
    public synchronized short[] ch(int ch) { return chs.get(ch); }
    public synchronized short chGain(int ch) { return chs.containsKey(ch) ? chs.get(ch)[0] : 0; }
    public synchronized short[] mix(int out) { return mixes.get(out); }
    public synchronized short[] eq(boolean in, int ch, int band) { return eqs.get(key(in, ch) + "/" + band); }
    public synchronized byte[] bypass(boolean in, int ch) { return bypasses.get(key(in, ch)); }
    public synchronized short[] limit(int ch) { return limits.get(ch); }
    public synchronized short limitThrd(int ch) { return limits.containsKey(ch) ? limits.get(ch)[2] : 0; }

    private static String key(boolean in, int ch) { return (in ? "In" : "Out") + ch; }

    /** Builds a frame: header, ProId low 16 bits and function id LE, length, payload, checksum. */
    public static byte[] frame(long proId, int fun, byte... payload) {
        byte[] f = new byte[payload.length + 8];
        f[0] = 0x55; f[1] = (byte) 0xAA;
        f[2] = (byte) proId; f[3] = (byte) (proId >> 8);
        f[4] = (byte) fun; f[5] = (byte) (fun >> 8);
        f[6] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 7, payload.length);
        f[f.length - 1] = checksum(f, f.length - 1);
        return f;
    }

    /** Low 8 bits of the sum of the first len bytes. */
    public static byte checksum(byte[] f, int len) {
        int s = 0;
        for (int i = 0; i < len; i++) s += f[i] & 0xFF;
        return (byte) s;
    }

    public static boolean valid(byte[] f) {
        return f != null && f.length >= 8 && f[0] == 0x55 && f[1] == (byte) 0xAA
                && f.length == (f[6] & 0xFF) + 8 && f[f.length - 1] == checksum(f, f.length - 1);
    }

    private static short s16(byte[] p, int i) { return (short) ((p[i] & 0xFF) | (p[i + 1] << 8)); }

    /** Takes a frame written to the device; returns its reply, or null (off, or a bad frame). */
    public synchronized byte[] handle(byte[] f) {
        if (!on) return null;
        rx.add(f.clone());
        if (!valid(f)) return null;
        long pid = (f[2] & 0xFF) | (f[3] & 0xFF) << 8;
        int fun = (f[4] & 0xFF) | (f[5] & 0xFF) << 8;
        byte[] p = Arrays.copyOfRange(f, 7, f.length - 1);
        switch (fun) {
            case 0x0101: master = s16(p, 0); masterMute = p[2]; break;
            case 0x0201: chs.put((int) p[1], new short[]{s16(p, 2), p[4], p[5]}); break;
            case 0x0301: {
                short[] g = new short[p[1] & 0xFF];
                for (int i = 0; i < g.length; i++) g[i] = s16(p, 2 + 2 * i);
                mixes.put((int) p[0], g);
                break;
            }
            case 0x0401: case 0x0501:
                eqs.put(key(fun == 0x0401, p[1]) + "/" + p[2],
                        new short[]{p[3], s16(p, 4), s16(p, 6), s16(p, 8), p[10]});
                break;
            case 0x0402: case 0x0502: {
                String k = key(fun == 0x0402, p[1]) + "/";
                eqs.keySet().removeIf(s -> s.startsWith(k));
                break;
            }
            case 0x0403: case 0x0503:
                bypasses.put(key(fun == 0x0403, p[1]), Arrays.copyOfRange(p, 3, 3 + (p[2] & 0xFF)));
                break;
            case 0x1F01: limits.put((int) p[1], new short[]{s16(p, 2), s16(p, 4), s16(p, 6)}); break;
            case 0x2001: {
                byte[] r = new byte[(p[0] & 0xFF) + 1];
                r[0] = p[0];
                for (int i = 1; i < r.length; i++) r[i] = (byte) (chGain(i - 1) / 100.0 > limitThrd(i - 1) ? 1 : 0);
                return frame(pid, fun, r);
            }
        }
        return frame(pid, fun);
    }
}
