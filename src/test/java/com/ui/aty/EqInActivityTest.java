/*
 * Drives the input EQ screen through touches on its curve view and its buttons, then checks the
 * device's received frames, the shared model in CsysMess.Dm and the drawn curve. Each test
 * connects and opens the screen first. The helpers touch, drag and y turn gains into screen
 * positions, and lastSet reads band, Fc and gain from the last 0x0401 frame. Gains are in
 * hundredths of a dB, so 9 dB arrives as 900.
 */
package com.ui.aty;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dsp.comm.CsysMess;
import com.dsp.comm.Peq;
import com.ui.filter.EqList;
import com.ui.filter.Item;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * A fixed screen size and density keep the slider positions and the chosen pixel column the same
 * from run to run; native graphics mode makes draw produce real pixels for curveY.
 */
@Config(qualifiers = "w640dp-h360dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqInActivityTest extends AppTest {
	private EqInActivity a;
	private EqList eq;

	private void openEqIn() {
		connect();
		a = this.<EqInActivity>open(R.id.m_btn_eqin).get();
		eq = a.findViewById(R.id.eqList);
	}

	static void touch(View v, int action, double x, double y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, (float) x, (float) y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// Drags band i up or down to the screen's y.
	static void drag(EqList eq, int i, double y) {
		Item it = eq.getItem(i);
		touch(eq, MotionEvent.ACTION_DOWN, it.X, it.Y);
		touch(eq, MotionEvent.ACTION_MOVE, it.X, y);
		touch(eq, MotionEvent.ACTION_UP, it.X, y);
	}

	// The y of a gain on the screen's scale: +18 dB at the table's top, -18 at its bottom.
	static double y(EqList eq, double db) {
		// The height leaves out the table's top and bottom margins, so +18 dB is the table top, 0
		// its middle, and -18 its bottom; with a 300 px table starting at 20, 9 dB maps to 20 +
		// 300 * 9 / 36 = 95.
		double h = eq.getHeight() - eq.getTableTop() - eq.getTableBottom();
		return eq.getTableTop() + h * (18 - db) / 36;
	}

	// The last InEqSet: band, Fc, Gain.
	private int[] lastSet() {
		List<byte[]> l = frames(0x0401);
		byte[] f = l.get(l.size() - 1);
		// Byte 9 holds the band, and the signed 16-bit little-endian values at offsets 11 and 13
		// hold Fc and gain.
		return new int[] {f[9], s16(f, 11), s16(f, 13)};
	}

	private List<Peq> model() {
		return CsysMess.Dm.EqList.get("In");
	}

	// The topmost red (curve) pixel in column x.
	private int curveY(int x) {
		Bitmap bm = Bitmap.createBitmap(eq.getWidth(), eq.getHeight(), Bitmap.Config.ARGB_8888);
		eq.draw(new Canvas(bm));
		for (int y = 0; y < bm.getHeight(); y++) {
			int p = bm.getPixel(x, y);
			// Strong red with little green or blue marks the curve, so grid lines and sliders in
			// other colours are passed over; -1 means the column has no curve pixel.
			if (Color.red(p) > 180 && Color.green(p) < 80 && Color.blue(p) < 80) return y;
		}
		return -1;
	}

	@Test
	public void dragSetsClampedGainSendsAndRedrawsCurve() {
		openEqIn();
		// a column between bands 5 and 6, clear of their sliders
		int col = (int) eq.getItem(5).X + 45;
		// A flat EQ draws the curve on the 0 dB line, within 3 pixels.
		assertEquals(y(eq, 0), curveY(col), 3);
		drag(eq, 5, y(eq, 9));
		assertEquals(View.VISIBLE, a.findViewById(R.id.i_btn_add).getVisibility());
		waitSend();
		assertArrayEquals(new int[] {5, 63, 900}, lastSet());
		assertEquals(900, dev.eq(true, 0, 5)[2]);
		assertTrue(curveY(col) < y(eq, 5));

		// Dragging to the top asks for +18 dB, but the set carries 1500, so gain is held to +15
		// dB; the bottom likewise gives -1500.
		drag(eq, 5, 0);
		waitSend();
		assertArrayEquals(new int[] {5, 63, 1500}, lastSet());
		drag(eq, 6, eq.getHeight());
		waitSend();
		assertArrayEquals(new int[] {6, 80, -1500}, lastSet());

		// two bands within the send delay: each is sent
		drag(eq, 5, y(eq, 3));
		drag(eq, 6, y(eq, -3));
		waitSend();
		assertEquals(300, dev.eq(true, 0, 5)[2]);
		assertEquals(-300, dev.eq(true, 0, 6)[2]);
	}

	@Test
	public void buttonsStepAndHoldWithinLimits() throws Exception {
		openEqIn();
		drag(eq, 5, 0);
		waitSend();
		dev.clear();
		a.findViewById(R.id.i_btn_add).performClick();
		waitSend();
		// With band 5 at the +15 dB ceiling, the add button sends nothing.
		assertEquals(0, frames(0x0401).size());
		a.findViewById(R.id.i_btn_dec).performClick();
		waitSend();
		assertArrayEquals(new int[] {5, 63, 1400}, lastSet());

		View dec = a.findViewById(R.id.i_btn_dec);
		// held ~700 ms: a step every 200 ms until released
		dec.performLongClick();
		// At one step of 100 every 200 ms, a 700 ms hold takes 1400 to 1200 or lower.
		Thread.sleep(700);
		touch(dec, MotionEvent.ACTION_UP, 1, 1);
		idle();
		int held = model().get(5).Gain;
		assertTrue(held <= 1200);
		waitSend();
		assertEquals(held, model().get(5).Gain);
		assertArrayEquals(new int[] {5, 63, held}, lastSet());

		// a hold that ends in a cancel (a scrolling parent takes the touch) stops too
		dec.performLongClick();
		Thread.sleep(300);
		touch(dec, MotionEvent.ACTION_CANCEL, 1, 1);
		idle();
		// The gain read just after the cancel must be unchanged after the send delay, so no step
		// ran once the touch ended.
		held = model().get(5).Gain;
		waitSend();
		assertEquals(held, model().get(5).Gain);
	}

	@Test
	public void resetAsksThenZeroesGains() {
		openEqIn();
		drag(eq, 5, y(eq, 9));
		waitSend();
		dev.clear();
		a.findViewById(R.id.i_btn_reset).performClick();
		// Cancel keeps the gain and sends no 0x0402 frame; OK zeroes every band in the model and
		// in the curve view, sends one 0x0402, and leaves the device with no stored band 5.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(900, model().get(5).Gain);
		assertEquals(0, frames(0x0402).size());

		a.findViewById(R.id.i_btn_reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		for (Peq p : model()) assertEquals(0, p.Gain);
		assertEquals(0f, eq.getMainPeqList()[5].Gain, 0);
		assertEquals(1, frames(0x0402).size());
		assertNull(dev.eq(true, 0, 5));
	}

	@Test
	public void bypassAllTogglesAndShowsNote() {
		openEqIn();
		View note = a.findViewById(R.id.i_txt_bp);
		assertEquals(View.GONE, note.getVisibility());
		a.findViewById(R.id.i_btn_bypass).performClick();
		idle();
		// There are 31 flags, one per input band; all ones means bypass is on and the note shows,
		// and all zeros clears both.
		byte[] ones = new byte[31];
		java.util.Arrays.fill(ones, (byte) 1);
		assertArrayEquals(ones, dev.bypass(true, 0));
		assertEquals(View.VISIBLE, note.getVisibility());
		a.findViewById(R.id.i_btn_bypass).performClick();
		idle();
		assertArrayEquals(new byte[31], dev.bypass(true, 0));
		assertEquals(View.GONE, note.getVisibility());
	}
}
