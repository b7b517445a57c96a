package com.ui.filter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// EqList's H/L sliders and extra curves (no screen uses them yet), and FilterCurve's response.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EqListTest {
	// Default margins 85/38 and 15/38: a table 900 x 360, 300 px per decade from 20 Hz, 10 px per dB.
	private static final int W = 1023, H = 413, ZERO = 195;
	private EqList eq;

	@Before
	public void make() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		eq = new EqList(a, Robolectric.buildAttributeSet().build());
		a.setContentView(eq);
		eq.setPeqCount(2);
	}

	private void layOut() {
		eq.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		eq.layout(0, 0, W, H);
		eq.onWindowFocusChanged(true);
	}

	private static double x(double hz) {
		return 85 + 300 * Math.log10(hz / 20);
	}

	// The topmost y in the column at hz drawn in that colour, or -1.
	private int curveY(double hz, int color) {
		return curveY(hz, color, 0);
	}

	private int curveY(double hz, int color, int from) {
		Bitmap bm = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		eq.draw(new Canvas(bm));
		for (int y = from; y < H; y++) {
			int p = bm.getPixel((int) x(hz), y);
			if (Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
					&& Math.abs(Color.blue(p) - Color.blue(color)) < 60 && Color.alpha(p) > 200) return y;
		}
		return -1;
	}

	// Drags from one point sideways; returns the slider as it was let go.
	private Item drag(double fromX, double fromY, double toX) {
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(MotionEvent.ACTION_MOVE, toX, fromY);
		Item it = eq.getSelectItem();
		touch(MotionEvent.ACTION_UP, toX, fromY);
		return it;
	}

	private void touch(int action, double x, double y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
		eq.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void hlSlidersSetAndDragShapeTheCurve() {
		eq.setHlpCount(1);
		eq.setOtherColorList(0, Color.GREEN);
		layOut();
		Hlp[] hl = eq.getHLpList().get(0);
		eq.setHlp(1, 1000, (byte) 1, (byte) 0);
		// 2nd-order high pass at 1 kHz: -16 dB at 400 Hz, flat at 5 kHz
		assertEquals(ZERO + 160, curveY(400, Color.RED), 6);
		assertEquals(ZERO, curveY(5000, Color.RED), 3);

		// H sits 56 px (a slider width) below the zero line; dragging it to 100 Hz
		drag(x(1000), ZERO + 56, x(100));
		assertEquals(100, hl[0].Fc, 2);
		assertEquals(ZERO, curveY(400, Color.RED), 3);

		// H can't pass L, nor L pass H
		eq.setHlp(2, 2000, (byte) 0, (byte) 0);
		assertEquals(x(2000), drag(x(100), ZERO + 56, x(5000)).X, 1);
		assertEquals(2000, hl[0].Fc, 0);
		assertEquals(x(2000), drag(x(2000), ZERO + 112, x(50)).X, 1);
		assertEquals(2000, hl[1].Fc, 0);
	}

	@Test
	public void extraCurvesDrawInTheirColours() {
		eq.setCurveCount(2);
		eq.setHlpCount(2);
		eq.setOtherColorList(1, Color.BLUE);
		layOut();
		eq.SetOtherEq(1, 0, (byte) 0, 1000, 12, 1, (byte) 0);
		assertEquals(ZERO - 120, curveY(1000, Color.BLUE), 4);
		eq.SetOtherHlp(1, "H", 1000, (byte) 1, (byte) 0);
		assertEquals(ZERO - 90, curveY(1000, Color.BLUE), 4);
		assertEquals(ZERO, curveY(1000, Color.RED), 3);
		// the main curve starts at its first point: nothing below it at the left edge
		eq.setIsDrawItem(false);
		assertEquals(ZERO, curveY(20, Color.RED), 3);
		assertEquals(-1, curveY(20, Color.RED, ZERO + 4));
		eq.SetOtherHlp(1, "L", 500, (byte) 1, (byte) 0);
		assertEquals(-1, curveY(5000, Color.BLUE));
	}

	@Test
	public void drawsWithNoColoursSetAndMainHlOnce() {
		layOut();
		eq.setIsDrawItem(false);
		eq.setEq(0, (byte) 0, 1000, 12, 1, (byte) 0);
		assertEquals(ZERO - 120, curveY(1000, Color.RED), 4);
		// curve 0's H/L is in the main curve, not drawn again alone
		eq.setOtherColorList(0, Color.BLUE);
		assertEquals(-1, curveY(1000, Color.BLUE));
		// uncoloured extra curves take _colorList's: 1 white, 2 green (curve 2 has no H/L)
		eq.setHlpCount(2);
		assertEquals(ZERO, curveY(1000, Color.WHITE, ZERO - 80), 3);
		eq.setCurveCount(3);
		eq.SetOtherEq(2, 0, (byte) 0, 1000, -6, 1, (byte) 0);
		assertEquals(ZERO + 60, curveY(1000, Color.GREEN), 4);
	}

	@Test
	public void noHlSlidersLeftAfterCountZero() {
		layOut();
		eq.setHlpCount(0);
		eq.setHlp(1, 1000, (byte) 1, (byte) 0);
		touch(MotionEvent.ACTION_DOWN, x(20), ZERO + 56);
		assertNull(eq.getSelectItem());
	}

	@Test
	public void filterCurveResponse() {
		double[] y = new double[3]; // 100 Hz, 1 kHz, 10 kHz
		Eq peak = new Eq();
		peak.Fc = 1000; peak.Gain = 6; peak.Q = 1;
		Hlp hp = new Hlp();
		hp.Type = 0; hp.Fc = 1000; hp.Slope = 1;
		FilterCurve.FilterCurve(new Eq[] {peak}, 1, new Hlp[] {hp}, 0, y, 3, 100, 10000);
		assertArrayEquals(new double[] {0, 6, 0}, y, 0.1);
		FilterCurve.FilterCurve(new Eq[] {peak}, 0, new Hlp[] {hp}, 1, y, 3, 100, 10000);
		assertArrayEquals(new double[] {-40, -3, 0}, y, 0.1);
		hp.Type = 1; // low pass
		peak.Bypass = 1;
		FilterCurve.FilterCurve(new Eq[] {peak}, 1, new Hlp[] {hp}, 1, y, 3, 100, 10000);
		assertArrayEquals(new double[] {0, -3, -40}, y, 0.1);
	}
}
