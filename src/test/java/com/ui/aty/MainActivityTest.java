/*
 * Checks the main screen's connection flow and how the other screens open from it and come back.
 * Tests press buttons and pick from the device list dialog, and pump the main looper with idle.
 * They read connection state from CsysMess and from the art behind the connect buttons.
 */
package com.ui.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ble.DeviceAdapter;
import com.dsp.comm.CsysMess;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {
	@Test
	public void connectsToCarMusicOnly() throws Exception {
		// Limit starts at 0, so the loop below can tell when the licence reply has changed it to
		// -1.
		CsysMess.Limit = 0;
		View btn = main.findViewById(R.id.m_btn_connect);
		assertEquals(R.drawable.btn_style_offline, art(btn));
		btn.performClick();
		idle();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// the scan rule leaves "Home Hifi" out
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Car Music", ((DeviceAdapter) lv.getAdapter()).getItem(0).getName());
		shadowOf(lv).performItemClick(0);
		idle();
		assertTrue(CsysMess.Dm.Online);
		assertEquals(R.drawable.btn_style_online, art(btn));
		assertEquals("Car Music", CsysMess.BleDev.getName());
		// the licence server's refusal comes back through HttpUtils on the UI thread
		for (int i = 0; i < 50 && CsysMess.Limit != -1; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(-1, CsysMess.Limit);
	}

	// Each screen opens from its button and its back button ends it with result 4.
	@Test
	public void opensEachScreenAndComesBack() {
		int[][] screens = { { R.id.m_btn_route, R.id.mix_btn_back }, { R.id.m_btn_gain, R.id.g_btn_back },
				{ R.id.m_btn_eqin, R.id.i_btn_back }, { R.id.m_btn_eqout, R.id.o_btn_back },
				{ R.id.m_btn_limit, R.id.l_btn_back }, { R.id.m_btn_setting, R.id.s_btn_back } };
		for (int[] screen : screens) {
			ActivityController<?> c = open(screen[0]);
			c.get().findViewById(screen[1]).performClick();
			assertTrue(c.get().isFinishing());
			// Each back button finishes its screen with result 4.
			assertEquals(4, shadowOf(c.get()).getResultCode());
			c.pause().stop().destroy();
		}
	}

	@Test
	public void screensConnectButtonOpensBleDialog() {
		ActivityController<GainActivity> c = open(R.id.m_btn_gain);
		c.get().findViewById(R.id.g_btn_connect).performClick();
		assertTrue(c.get().isFinishing());
		// A screen's connect button does not open a dialog itself; it finishes with result 3, and
		// passing that result to the main screen is what shows the device list dialog.
		assertEquals(3, shadowOf(c.get()).getResultCode());
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(main).receiveResult(c.getIntent(), 3, null);
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(d.findViewById(R.id.lv));
	}

	// Offline: the device dropping, and a send with no device connected, turn the connect buttons offline.
	@Test
	public void goesOffline() {
		connect();
		ActivityController<GainActivity> c = open(R.id.m_btn_gain);
		View btn = c.get().findViewById(R.id.g_btn_connect);
		assertEquals(R.drawable.btn_style_online, art(btn));
		dev.setOn(false);
		idle();
		assertFalse(CsysMess.Dm.Online);
		assertEquals(R.drawable.btn_style_offline, art(btn));
		assertEquals(R.drawable.btn_style_offline, art(main.findViewById(R.id.m_btn_connect)));
		c.pause().stop().destroy();

		dev.setOn(true);
		// Marking the model online with no connection makes the next send fail, so the mute click
		// below turns the button offline and the device receives nothing.
		CsysMess.Dm.Online = true;	// shown online, but nothing is connected
		c = open(R.id.m_btn_gain);
		btn = c.get().findViewById(R.id.g_btn_connect);
		assertEquals(R.drawable.btn_style_online, art(btn));
		c.get().findViewById(R.id.rel_Main).findViewById(R.id.btn_mute).performClick();
		idle();
		assertFalse(CsysMess.Dm.Online);
		assertEquals(R.drawable.btn_style_offline, art(btn));
		assertTrue(dev.received().isEmpty());
	}
}
