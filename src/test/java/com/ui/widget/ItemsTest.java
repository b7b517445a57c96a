package com.ui.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.aty.R;
import com.ui.mydialog.KeyBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.DoubleSupplier;
import java.util.function.Function;

// DelayItem and PhaseItem, which no screen uses yet, and LimitItem and UpDowText, in a bare test
// Activity.
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	int changes;

	// Shows the item in an Activity's window, with focus (where PhaseItem lays out).
	<T extends View> T show(Function<Activity, T> make) {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		T item = make.apply(c.get());
		FrameLayout root = new FrameLayout(c.get());
		root.addView(item);
		c.get().setContentView(root);
		c.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	DelayItem delay() {
		DelayItem d = show(DelayItem::new);
		d.setOnMyValueChanged(v -> changes++);
		return d;
	}

	static String label(View d) {
		return ((TextView) d.findViewById(R.id.lbl_delay)).getText().toString();
	}

	static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
	}

	// +/- step the delay by 1 mm (343.5 mm per ms), shown in mm and on the bar.
	@Test
	public void delayButtonsStepInMm() {
		DelayItem d = delay();
		View add = d.findViewById(R.id.d_btn_add);
		add.performClick();
		add.performClick();
		d.findViewById(R.id.d_btn_dec).performClick();
		assertEquals(1 / 343.5, d.getValue(), 1e-12);
		assertEquals("1.0mm", label(d));
		assertEquals(10, ((SeekBar) d.findViewById(R.id.bar_delay)).getProgress());
		assertEquals(3, changes);
	}

	// Dragging the bar snaps to whole 1 mm steps and sets the value and label from the bar's tenths of a mm.
	@Test
	public void delayBarSetsValue() {
		DelayItem d = delay();
		d.setMaxValue(0.02); // 6.87 mm: a bar of 68 tenths
		int[] stops = {0};
		d.setonStopTrackingTouchListener(v -> stops[0]++);
		SeekBar bar = d.findViewById(R.id.bar_delay);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.62f;
		touch(bar, MotionEvent.ACTION_DOWN, x);
		touch(bar, MotionEvent.ACTION_UP, x);
		// down at 42 tenths snaps up to 50, up at 42 snaps down to 40
		assertEquals(4 / 343.5, d.getValue(), 1e-12);
		assertEquals("4.0mm", label(d));
		assertEquals(40, bar.getProgress());
		assertTrue(changes > 0);
		assertEquals(1, stops[0]);
	}

	// Dragging up onto a whole step keeps that step.
	@Test
	public void delayBarUpOntoAStepStays() {
		DelayItem d = delay();
		d.setMaxValue(0.02); // a bar of 68 tenths
		SeekBar bar = d.findViewById(R.id.bar_delay);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 30 / 68f;
		touch(bar, MotionEvent.ACTION_DOWN, x);
		assertEquals("3.0mm", label(d));
		assertEquals(30, bar.getProgress());
		touch(bar, MotionEvent.ACTION_UP, x);
	}

	// + stops at the maximum (converted to mm), - at the minimum.
	@Test
	public void delayClampsAtMaxAndMin() {
		DelayItem d = delay();
		d.setMaxValue(0.01); // 3.435 mm
		for (int i = 0; i < 5; i++) d.findViewById(R.id.d_btn_add).performClick();
		assertEquals(0.01, d.getValue(), 1e-12);
		assertEquals("3.4mm", label(d));
		for (int i = 0; i < 5; i++) d.findViewById(R.id.d_btn_dec).performClick();
		assertEquals(0, d.getValue(), 0);
		assertEquals("0.0mm", label(d));
	}

	// Holding + repeats the step every 100 ms on the main thread until the finger lifts.
	@Test
	public void delayHoldRepeats() throws Exception {
		DelayItem d = delay();
		View add = d.findViewById(R.id.d_btn_add);
		add.performLongClick();
		Thread.sleep(450);
		touch(add, MotionEvent.ACTION_UP, 1);
		shadowOf(Looper.getMainLooper()).idle();
		double held = d.getValue() * 343.5;
		assertTrue(held >= 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(held, d.getValue() * 343.5, 1e-9);
	}

	// A long press on add that ends in ACTION_CANCEL (a scrolling parent took the touch) stops the
	// repeat.
	static void holdThenCancel(View add, DoubleSupplier value) throws InterruptedException {
		add.performLongClick();
		Thread.sleep(450);
		touch(add, MotionEvent.ACTION_CANCEL, 1);
		shadowOf(Looper.getMainLooper()).idle();
		double held = value.getAsDouble();
		assertTrue(held > 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(held, value.getAsDouble(), 0);
	}

	@Test
	public void holdStopsOnCancel() throws Exception {
		DelayItem d = delay();
		holdThenCancel(d.findViewById(R.id.d_btn_add), d::getValue);
		LimitItem l = show(LimitItem::new);
		holdThenCancel(l.findViewById(R.id.btn_add), l::getValue);
		UpDowText u = show(UpDowText::new);
		holdThenCancel(u.findViewById(R.id.btn_add), u::getValue);
	}

	// Types into the KeyBoard that a tap on the item's value opens, and presses OK.
	static void type(View item, String text) {
		item.findViewById(R.id.btn_text).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	// LimitItem from XML (ChLimit's attack) shows a typed value with its decimals.
	@Test
	public void limitTypedValueShowsItsDecimals() {
		LimitItem l = show(ChLimit::new).findViewById(R.id.chl_atk);
		l.setPec(1);
		type(l, "12.34");
		assertEquals(12.3f, l.getValue(), 0);
		assertEquals("12.3", ((TextView) l.findViewById(R.id.btn_text)).getText().toString());
	}

	// UpDowText made in code rounds a typed value to its own decimals, not those another field left.
	@Test
	public void upDowTypedValueUsesItsDecimals() {
		KeyBoard.Pec = 0;
		UpDowText u = show(UpDowText::new);
		u.setPec(2);
		type(u, "7.456");
		assertEquals(7.46f, u.getValue(), 0);
	}

	// The buttons are laid out side by side and shown; a tap switches the phase and reports a change once.
	@Test
	public void phaseButtonSwitchesPhase() {
		PhaseItem p = show(PhaseItem::new);
		p.setOnMyValueChanged(v -> changes++);
		View b0 = p.findViewById(R.id.p_btn_0), b1 = p.findViewById(R.id.p_btn_1);
		assertEquals(View.VISIBLE, p.findViewById(R.id.rel_phase).getVisibility());
		assertTrue(b1.getLeft() > b0.getRight());
		b1.performClick();
		assertEquals(1, p.getPhase());
		b1.performClick();
		assertEquals(1, changes);
		b0.performClick();
		assertEquals(0, p.getPhase());
		assertEquals(2, changes);
	}
}
