/*
 * Drives the settings screen through two flows. The first saves the current parameters as a named
 * preset and reviews it in PstViewActivity. The second connects, copies one output's EQ onto
 * another through the copy dialog, and checks both the EQ lists and the ChEqSet frames the device
 * received.
 */
package com.ui.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.dsp.comm.Peq;
import com.ui.widget.MyScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SettingTest extends AppTest {
	// Save under a name (an empty one saves nothing), list it, open it in PstViewActivity.
	@Test
	public void savesPresetAndViewsIt() {
		// A gain of 300 on the first input band reads back as "G: 03 dB" in the preset view.
		CsysMess.Dm.EqList.get("In").get(0).Gain = 300;
		SettingActivity s = this.<SettingActivity>open(R.id.m_btn_setting).get();
		s.findViewById(R.id.s_btn_save).performClick();
		idle();
		EditText name = (EditText) s.findViewById(R.id.lp_txt_name);
		ListView lv = (ListView) s.findViewById(R.id.lp_lv);
		s.findViewById(R.id.lp_btn_save).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		name.setText("Road");
		s.findViewById(R.id.lp_btn_save).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(lv.getAdapter().getItem(0).toString().startsWith("Road"));

		shadowOf(lv).performItemClick(0);
		Intent in = shadowOf(s).getNextStartedActivity();
		assertEquals(PstViewActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("Road", in.getStringExtra("name"));
		// Robolectric only records the started intent, so the preset view is built here from that
		// same intent and its extras.
		ActivityController<PstViewActivity> c = Robolectric.buildActivity(PstViewActivity.class, in).setup();
		c.windowFocusChanged(true);
		idle();
		PstViewActivity p = c.get();
		assertEquals("Road [ 8 CH ]", ((TextView) p.findViewById(R.id.txt_name)).getText().toString());
		assertEquals(in.getStringExtra("time"), ((TextView) p.findViewById(R.id.txt_time)).getText().toString());
		String eqin = ((TextView) ((LinearLayout) p.findViewById(R.id.s_ll_eqin)).getChildAt(0)).getText().toString();
		assertTrue(eqin, eqin.startsWith("[ 01 ]  F: ") && eqin.contains("G: 03 dB"));
		// The first row of each of these seven sections must mention CH 1.
		for (int id : new int[] {R.id.s_ll_route, R.id.s_ll_gain, R.id.s_ll_cro, R.id.s_ll_lmt, R.id.s_ll_eqout, R.id.s_ll_phase, R.id.s_ll_delay}) {
			String t = ((TextView) ((LinearLayout) p.findViewById(id)).getChildAt(0)).getText().toString();
			assertTrue(t, t.contains("CH 1"));
		}

		// the pinned header follows the scroll
		MyScrollView sv = (MyScrollView) p.findViewById(R.id.scv);
		TextView title = (TextView) p.findViewById(R.id.title);
		// Scrolling one pixel past a section title's top switches the pinned header to that
		// section. Scrolling back up to title1 shows the header also follows upward.
		sv.scrollTo(0, p.findViewById(R.id.title4).getTop() + 1);
		assertEquals("Eq In", title.getText().toString());
		sv.scrollTo(0, p.findViewById(R.id.title1).getTop() + 1);
		assertEquals("Gain", title.getText().toString());
	}

	// Copy Out0's EQ to Out1: by value in Dm, and sent as ChEqSet for channel 1.
	@Test
	public void copiesChannelEq() {
		connect();
		Peq b = CsysMess.Dm.EqList.get("Out0").get(2);
		b.Fc = 1234; b.Gain = -450; b.Q = 250; b.Type = 1;
		SettingActivity s = this.<SettingActivity>open(R.id.m_btn_setting).get();
		s.findViewById(R.id.s_btn_copy).performClick();
		idle();
		s.findViewById(R.id.dp_btn_copy).performClick();
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Out0 is picked on the source list and Out1 on the target list before OK.
		d.findViewById(R.id.f_chk_Out0).findViewById(R.id.btn).performClick();
		d.findViewById(R.id.t_chk_Out1).findViewById(R.id.btn).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		idle();

		List<Peq> from = CsysMess.Dm.EqList.get("Out0"), to = CsysMess.Dm.EqList.get("Out1");
		for (int i = 0; i < from.size(); i++) {
			Peq f = from.get(i), t = to.get(i);
			// Each target band must be a separate Peq with equal fields. The source is then
			// changed to prove the target stays independent.
			assertNotSame(f, t);
			assertArrayEquals(new int[] {f.Type, f.Fc, f.Gain, f.Q, f.Bypass}, new int[] {t.Type, t.Fc, t.Gain, t.Q, t.Bypass});
		}
		b.Gain = 0;
		assertEquals(-450, to.get(2).Gain);
		List<byte[]> fr = frames(AmFunBuild.CH_EQ_SET);
		// The device gets one ChEqSet frame per band, and byte 8 of each frame holds the target
		// channel, 1.
		assertEquals(from.size(), fr.size());
		for (byte[] f : fr) assertEquals(1, f[8]);
		// The device's channel 1, band 2 holds b's values from before the copy: Type 1, Fc 1234,
		// Gain -450, Q 250, Bypass 0. Channel 2 received nothing.
		assertArrayEquals(new short[] {1, 1234, -450, 250, 0}, dev.eq(false, 1, 2));
		assertNull(dev.eq(false, 2, 2));
	}
}
