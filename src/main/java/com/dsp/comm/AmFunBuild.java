/*
 * Each public builder picks a function id and fills a payload of fixed or counted size. All of
 * them then go through build, which adds the header and the checksum and, when send is true, hands
 * the frame to CsysMess.Bo. CsysMess.initil must therefore have run before anything is sent.
 * BleOpt also uses checksum to check replies.
 */
package com.dsp.comm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;

// Builds the device's frames: 55 AA | ProId (2) | function id (2) | n | payload (n) | checksum,
// little-endian, the checksum the low 8 bits of the sum of all earlier bytes. Each is sent with
// CsysMess.Bo when send is true.
public class AmFunBuild {
	public static final int MASTER_VOL_SET = 0x0101;
	public static final int CH_GAIN_SET = 0x0201;
	public static final int MIX_SET = 0x0301;
	public static final int IN_EQ_SET = 0x0401;
	public static final int IN_EQ_RESET = 0x0402;
	public static final int IN_EQ_MULTI_BP_SET = 0x0403;
	public static final int CH_EQ_SET = 0x0501;
	public static final int CH_EQ_RESET = 0x0502;
	public static final int CH_EQ_MULTI_BP_SET = 0x0503;
	public static final int LIMIT_SET = 0x1F01;
	/**
	 * BleOpt.received also matches this id to read limiter states from replies.
	 */
	public static final int LIMIT_STA_GET = 0x2001;

	public static byte[] InEqSet(long proId, byte grp, byte ch, byte band, Peq eq, boolean send) {
		return eqSet(proId, IN_EQ_SET, grp, ch, band, eq, send);
	}

	public static byte[] InEqReset(long proId, byte grp, byte ch, boolean send) {
		// The 2-byte payload is the group and then the channel.
		return build(proId, IN_EQ_RESET, payload(2).put(grp).put(ch), send);
	}

	public static byte[] InEqMultiBpSet(long proId, byte grp, byte ch, List<Peq> eqs, boolean send) {
		return multiBpSet(proId, IN_EQ_MULTI_BP_SET, grp, ch, eqs, send);
	}

	public static byte[] ChEqSet(long proId, byte grp, byte ch, byte band, Peq eq, boolean send) {
		return eqSet(proId, CH_EQ_SET, grp, ch, band, eq, send);
	}

	public static byte[] ChEqReset(long proId, byte grp, byte ch, boolean send) {
		return build(proId, CH_EQ_RESET, payload(2).put(grp).put(ch), send);
	}

	public static byte[] ChEqMultiBpSet(long proId, byte grp, byte ch, List<Peq> eqs, boolean send) {
		return multiBpSet(proId, CH_EQ_MULTI_BP_SET, grp, ch, eqs, send);
	}

	public static byte[] MasterVolSet(long proId, ChGain gain, boolean send) {
		// The 3-byte payload is the gain as a little-endian short, then mute; a Gain of 100 is
		// written as 64 00.
		return build(proId, MASTER_VOL_SET, payload(3).putShort(gain.Gain).put(gain.Mute), send);
	}

	public static byte[] ChGainSet(long proId, byte grp, byte ch, ChGain gain, boolean send) {
		return build(proId, CH_GAIN_SET, payload(6).put(grp).put(ch).putShort(gain.Gain).put(gain.Mute).put(gain.Phase), send);
	}

	// Gains of In0..In(n-1) routed to output out.
	public static byte[] MixSet(long proId, byte out, Map<String, ChGain> mix, boolean send) {
		// The size is 2 plus 2 per input: out, count, then one gain each, so 4 inputs give 10
		// bytes. The keys must run "In0".."In(n-1)" because gains are looked up by index.
		ByteBuffer buf = payload(2 + mix.size() * 2).put(out).put((byte) mix.size());
		for (int i = 0; i < mix.size(); i++) {
			buf.putShort(mix.get("In" + i).Gain);
		}
		return build(proId, MIX_SET, buf, send);
	}

	public static byte[] LimitSet(long proId, byte grp, byte ch, Lmt lmt, boolean send) {
		// The 8 bytes are group, channel, then Attack, Release and Thrd as shorts.
		return build(proId, LIMIT_SET, payload(8).put(grp).put(ch).putShort(lmt.Attack).putShort(lmt.Release).putShort(lmt.Thrd), send);
	}

	public static byte[] LimitStaGet(long proId, byte n, boolean send) {
		return build(proId, LIMIT_STA_GET, payload(1).put(n), send);
	}

	private static byte[] eqSet(long proId, int fun, byte grp, byte ch, byte band, Peq eq, boolean send) {
		// The 11 bytes are group, channel, band and type (4), Fc, Gain and Q as shorts (6), and
		// bypass (1).
		return build(proId, fun, payload(11).put(grp).put(ch).put(band).put(eq.Type).putShort(eq.Fc)
				.putShort(eq.Gain).putShort(eq.Q).put(eq.Bypass), send);
	}

	private static byte[] multiBpSet(long proId, int fun, byte grp, byte ch, List<Peq> eqs, boolean send) {
		// The payload is 3 bytes plus one per band; only the bypass flags are sent.
		ByteBuffer buf = payload(3 + eqs.size()).put(grp).put(ch).put((byte) eqs.size());
		for (Peq eq : eqs) {
			buf.put(eq.Bypass);
		}
		return build(proId, fun, buf, send);
	}

	private static ByteBuffer payload(int n) {
		return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] build(long proId, int fun, ByteBuffer payload, boolean send) {
		// The payload's capacity is its length, so builders must fill the buffer exactly; array()
		// is the whole backing array.
		int n = payload.capacity();
		// The 8 extra bytes are sync (2), ProId (2), function id (2), length (1) and checksum (1);
		// ProId keeps only its low 16 bits.
		ByteBuffer buf = payload(8 + n).put((byte) 0x55).put((byte) 0xAA).putShort((short) proId)
				.putShort((short) fun).put((byte) n).put(payload.array());
		byte[] frame = buf.array();
		// The zero left in the last byte is overwritten here. For LimitStaGet(1, 2): 55 AA 01 00
		// 01 20 01 02 sums to 292 = 0x124, so the checksum is 0x24.
		frame[frame.length - 1] = checksum(frame);
		if (send) {
			CsysMess.Bo.send(proId, frame);
		}
		return frame;
	}

	// The low 8 bits of the sum of all bytes before the last.
	public static byte checksum(byte[] frame) {
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			// Masking keeps each byte in 0..255, so bytes above 0x7F are not added as negative
			// values.
			sum += frame[i] & 0xFF;
		}
		return (byte) sum;
	}
}
