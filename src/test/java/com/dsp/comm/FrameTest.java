package com.dsp.comm;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Arrays;

// The frame rule: 55 AA | ProId low 16 LE | function id LE | n | payload | checksum (sum & 0xFF).
public class FrameTest {
	@Test
	public void buildsFrames() {
		Lmt l = new Lmt();
		l.Attack = 10; l.Release = 300; l.Thrd = -6;
		// ProId above 16 bits, negative value, and a sum past 255
		assertArrayEquals(bytes(0x55, 0xAA, 0xCD, 0xAB, 0x01, 0x1F, 8, 0, 2, 0x0A, 0, 0x2C, 1, 0xFA, 0xFF, 0xD1),
				AmFunBuild.LimitSet(0x1ABCD, (byte) 0, (byte) 2, l, false));
		Peq on = new Peq(100), off = new Peq(200);
		on.Bypass = 1;
		// the length follows the band count
		assertArrayEquals(bytes(0x55, 0xAA, 0x34, 0x12, 0x03, 0x04, 6, 0, 1, 3, 1, 0, 1, 0x58),
				AmFunBuild.InEqMultiBpSet(0x1234, (byte) 0, (byte) 1, Arrays.asList(on, off, on), false));
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}
}
