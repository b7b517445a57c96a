package com.ui.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;

import org.junit.Test;

import java.util.List;

public class GainActivityTest extends AppTest {
	// Drags the item's SeekBar to p as a user does.
	private static void move(View item, int p) {
		SeekBar bar = item.findViewById(R.id.bar_gain);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		l.onProgressChanged(bar, p, true);
		l.onStopTrackingTouch(bar);
	}

	// Gain: the master and a channel slider send 500 ms later with the new gain; mute sends at once.
	@Test
	public void slidersAndMuteSendGain() {
		connect();
		GainActivity a = this.<GainActivity>open(R.id.m_btn_gain).get();
		View master = ((ViewGroup) a.findViewById(R.id.rel_Main)).getChildAt(0);
		View ch2 = ((ViewGroup) a.findViewById(R.id.ll_gain)).getChildAt(2);

		move(master, 50);
		assertEquals("-10dB", ((TextView) master.findViewById(R.id.lbl_gain)).getText().toString());
		assertTrue(frames(AmFunBuild.MASTER_VOL_SET).isEmpty());
		waitSend();
		assertEquals(-1000, CsysMess.Dm.MainGain.Gain);
		assertEquals(-1000, dev.masterGain());

		move(ch2, 63);
		waitSend();
		List<byte[]> f = frames(AmFunBuild.CH_GAIN_SET);
		assertEquals(1, f.size());
		assertArrayEquals(new byte[] { 0, 2, 44, 1, 0, 0 }, java.util.Arrays.copyOfRange(f.get(0), 7, 13));

		ch2.findViewById(R.id.btn_mute).performClick();
		assertArrayEquals(new short[] { 300, 1, 0 }, dev.ch(2));
		master.findViewById(R.id.btn_mute).performClick();
		assertEquals(1, dev.masterMute());
		assertEquals(-1000, dev.masterGain());

		// two channels, or a channel and another's mute, within the send delay: each is sent
		View ch3 = ((ViewGroup) a.findViewById(R.id.ll_gain)).getChildAt(3);
		move(ch2, 40);
		move(ch3, 45);
		waitSend();
		assertEquals(-2000, dev.ch(2)[0]);
		assertEquals(-1500, dev.ch(3)[0]);
		move(ch2, 50);
		ch3.findViewById(R.id.btn_mute).performClick();
		waitSend();
		assertEquals(-1000, dev.ch(2)[0]);
		assertEquals(1, dev.ch(3)[1]);
	}
}
