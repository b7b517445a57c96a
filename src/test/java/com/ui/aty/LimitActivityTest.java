package com.ui.aty;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.ble.BleOpt;
import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

public class LimitActivityTest extends AppTest {
	private static View button(View row, int item, int id) {
		return row.findViewById(item).findViewById(id);
	}

	private static void waitPoll() throws InterruptedException {
		Thread.sleep(1500);
		idle();
	}

	// Limiter in auto mode (no saved setting): only the threshold is editable (ChLimit's enable
	// rule); a threshold change sets attack/release from the high-pass Fc and sends LimitSet; the
	// state poll's replies light and clear the channel's indicator.
	@Test
	public void autoThresholdSendsLimitSetAndPollShowsState() throws Exception {
		connect();
		ActivityController<LimitActivity> c = open(R.id.m_btn_limit);
		LimitActivity a = c.get();
		View row = ((ViewGroup) a.findViewById(R.id.ll_limit)).getChildAt(0);
		assertFalse(button(row, R.id.chl_atk, R.id.btn_add).isEnabled());
		assertFalse(button(row, R.id.chl_rel, R.id.btn_dec).isEnabled());
		assertTrue(button(row, R.id.chl_thd, R.id.btn_dec).isEnabled());

		button(row, R.id.chl_thd, R.id.btn_dec).performClick();
		waitSend();
		// Fc 20 Hz: attack 560 * 20^-1.042 = 24.7 -> 25 (250 in tenths), release 25 * 16
		assertArrayEquals(new short[] { 250, 400, -1 }, dev.limit(0));
		waitPoll();
		List<byte[]> polls = frames(AmFunBuild.LIMIT_STA_GET);
		assertFalse(polls.isEmpty());
		assertEquals(8, polls.get(0)[7]);
		assertEquals(1, CsysMess.Dm.LmtStaList.get("Out0").State);
		assertEquals(R.drawable.limit_select, art(a.findViewById(R.id.l_btn_Out0)));
		assertEquals(R.drawable.limit_normal, art(a.findViewById(R.id.l_btn_Out1)));

		button(row, R.id.chl_thd, R.id.btn_add).performClick();
		waitSend();
		waitPoll();
		assertEquals(R.drawable.limit_normal, art(a.findViewById(R.id.l_btn_Out0)));
		c.pause().stop().destroy();
	}

	// Auto off: attack and release become editable and are sent as set; the choice is kept in
	// files/sysset.set and read back on the next open.
	@Test
	public void autoOffIsSentAndKept() throws Exception {
		connect();
		ActivityController<LimitActivity> c = open(R.id.m_btn_limit);
		c.get().findViewById(R.id.l_btn_auto).performClick();
		View row = ((ViewGroup) c.get().findViewById(R.id.ll_limit)).getChildAt(1);
		assertTrue(button(row, R.id.chl_atk, R.id.btn_add).isEnabled());
		button(row, R.id.chl_atk, R.id.btn_add).performClick();
		waitSend();
		assertArrayEquals(new short[] { 20, 16, 0 }, dev.limit(1));
		// two channels within the send delay: each is sent
		button(((ViewGroup) c.get().findViewById(R.id.ll_limit)).getChildAt(0), R.id.chl_thd, R.id.btn_dec).performClick();
		button(row, R.id.chl_thd, R.id.btn_dec).performClick();
		waitSend();
		assertEquals(-1, dev.limit(0)[2]);
		assertEquals(-1, dev.limit(1)[2]);
		c.pause().stop().destroy();
		// the closed screen no longer takes the device's replies
		Field callbacks = BleOpt.class.getDeclaredField("callbacks");
		callbacks.setAccessible(true);
		assertFalse(((List<?>) callbacks.get(CsysMess.Bo)).contains(c.get()));

		c = open(R.id.m_btn_limit);
		assertEquals(R.drawable.auto_normal, art(c.get().findViewById(R.id.l_btn_auto)));
		row = ((ViewGroup) c.get().findViewById(R.id.ll_limit)).getChildAt(0);
		assertTrue(button(row, R.id.chl_rel, R.id.btn_dec).isEnabled());
		c.pause().stop().destroy();
	}
}
