/*
 * Exercises the routing screen after connecting: it opens the screen from the main menu button,
 * works on the second output row, and compares three things after each tap: the in-memory mix, the
 * button art and what the device stored.
 */
package com.ui.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;

import org.junit.Test;

public class RouteActivityTest extends AppTest {
	// Route: each tap on an output's input toggles it in Dm.MixList, its art, and sends MixSet at once.
	@Test
	public void tappingInputsSendsMixSet() {
		connect();
		RouteActivity a = this.<RouteActivity>open(R.id.m_btn_route).get();
		LinearLayout ll = a.findViewById(R.id.ll_mix);
		assertEquals(8, ll.getChildCount());
		View out1 = ll.getChildAt(1);
		View in1 = out1.findViewById(R.id.btn_In1), in3 = out1.findViewById(R.id.btn_In3);
		assertEquals(View.VISIBLE, out1.findViewById(R.id.i_rel).getVisibility());
		assertEquals(R.drawable.in2_select, shadowOf(in1.getBackground()).getCreatedFromResId());

		in3.performClick();
		assertEquals(100, CsysMess.Dm.MixList.get("Out1").get("In3").Gain);
		assertEquals(R.drawable.in4_select, shadowOf(in3.getBackground()).getCreatedFromResId());
		// dev.mix(1) lists output 1's gains by input. In1 was already 100, and In3 becomes 100 at
		// index 3.
		assertArrayEquals(new short[] { 0, 100, 0, 100 }, dev.mix(1));

		in1.performClick();
		assertEquals(0, CsysMess.Dm.MixList.get("Out1").get("In1").Gain);
		assertEquals(R.drawable.in2_normal, shadowOf(in1.getBackground()).getCreatedFromResId());
		assertArrayEquals(new short[] { 0, 0, 0, 100 }, dev.mix(1));
		assertEquals(2, frames(AmFunBuild.MIX_SET).size());
		// Only output 1's row was tapped, so the device holds no mix for output 0.
		assertNull(dev.mix(0));
	}
}
