/*
 * Exercises the output EQ screen on one channel and band at a time. It selects Out2 and band 3,
 * changes Fc, Q and gain through the UpDowText buttons, the KeyBoard dialog and the gain buttons,
 * and checks the 0x0501 frames, the model in CsysMess.Dm and the device's stored bands. lastSet
 * reads channel, band, Fc, gain and Q from the last such frame. Q and gain are both in hundredths,
 * so Q 0.9 arrives as 90 and 1 dB as 100.
 */
package com.ui.aty;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dsp.comm.CsysMess;
import com.dsp.comm.Peq;
import com.ui.filter.EqList;
import com.ui.filter.Item;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class EqOutActivityTest extends AppTest {
	private EqOutActivity a;

	// Opens EQ Out, switches to Out2 and presses band 3 (250 Hz).
	private void openOut2Band3() {
		connect();
		a = this.<EqOutActivity>open(R.id.m_btn_eqout).get();
		a.findViewById(R.id.Out2).performClick();
		EqList eq = a.findViewById(R.id.eqList);
		Item it = eq.getItem(3);
		// A down and an up at the slider's own point selects the band without moving its gain.
		EqInActivityTest.touch(eq, MotionEvent.ACTION_DOWN, it.X, it.Y);
		EqInActivityTest.touch(eq, MotionEvent.ACTION_UP, it.X, it.Y);
	}

	private void click(int updown, int button) {
		// Each UpDowText has its own btn_add, btn_dec and btn_text, so the lookup starts from the
		// container, because those ids repeat.
		a.findViewById(updown).findViewById(button).performClick();
	}

	// Types into UpDowText's KeyBoard and presses OK; returns the dialog.
	private AlertDialog type(int updown, String text) {
		click(updown, R.id.btn_text);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This also waits after a refused entry, so the caller can then check that nothing was
		// sent.
		waitSend();
		return d;
	}

	// The last ChEqSet: ch, band, Fc, Gain, Q.
	private int[] lastSet() {
		List<byte[]> l = frames(0x0501);
		byte[] f = l.get(l.size() - 1);
		return new int[] {f[8], f[9], s16(f, 11), s16(f, 13), s16(f, 15)};
	}

	private Peq band3() {
		return CsysMess.Dm.EqList.get("Out2").get(3);
	}

	private String shown(int updown) {
		return ((Button) a.findViewById(updown).findViewById(R.id.btn_text)).getText().toString();
	}

	@Test
	public void fcQAndGainSendForSelectedChannel() {
		openOut2Band3();
		assertEquals("250", shown(R.id.upd_fc));
		click(R.id.upd_fc, R.id.btn_add);
		waitSend();
		// One Fc step adds 1 Hz, taking 250 to 251 with gain 0 and Q 100; the Q down button then
		// lowers Q by 0.1 to 90.
		assertArrayEquals(new int[] {2, 3, 251, 0, 100}, lastSet());
		click(R.id.upd_q, R.id.btn_dec);
		waitSend();
		assertArrayEquals(new int[] {2, 3, 251, 0, 90}, lastSet());
		assertEquals(0.9f, ((EqList) a.findViewById(R.id.eqList)).getMainPeqList()[3].Q, 0.001f);	// the curve follows Q
		a.findViewById(R.id.o_btn_add).performClick();
		waitSend();
		assertArrayEquals(new int[] {2, 3, 251, 100, 90}, lastSet());
		type(R.id.upd_fc, "1234.5");
		// KeyBoard rounds 1234.5 half up to 1235 at zero decimals; only channel 2 stores it, and
		// channel 0 has no band 3.
		assertArrayEquals(new int[] {2, 3, 1235, 100, 90}, lastSet());
		assertEquals(1235, dev.eq(false, 2, 3)[1]);
		assertNull(dev.eq(false, 0, 3));
	}

	// Changes on two channels and bands within the send delay are each sent; a held gain button
	// stops when its touch is cancelled (a scrolling parent takes it).
	@Test
	public void changesOnOtherBandsAreSentAndCancelStopsHold() throws Exception {
		openOut2Band3();
		a.findViewById(R.id.o_btn_add).performClick();
		a.findViewById(R.id.Out3).performClick();
		a.findViewById(R.id.o_btn_add).performClick();
		EqList eq = a.findViewById(R.id.eqList);
		Item it = eq.getItem(4);
		EqInActivityTest.touch(eq, MotionEvent.ACTION_DOWN, it.X, it.Y);
		EqInActivityTest.touch(eq, MotionEvent.ACTION_UP, it.X, it.Y);
		a.findViewById(R.id.o_btn_add).performClick();
		waitSend();
		// All three changes made within one send delay reach the device: Out2 band 3, Out3 band 3
		// and Out3 band 4, each at 100.
		assertEquals(100, dev.eq(false, 2, 3)[2]);
		assertEquals(100, dev.eq(false, 3, 3)[2]);
		assertEquals(100, dev.eq(false, 3, 4)[2]);

		View dec = a.findViewById(R.id.o_btn_dec);
		dec.performLongClick();
		// The hold runs about 300 ms before the cancel; the gain read just after the cancel must
		// survive the send delay unchanged.
		Thread.sleep(300);
		EqInActivityTest.touch(dec, MotionEvent.ACTION_CANCEL, 1, 1);
		idle();
		int held = CsysMess.Dm.EqList.get("Out3").get(4).Gain;
		waitSend();
		assertEquals(held, CsysMess.Dm.EqList.get("Out3").get(4).Gain);
	}

	@Test
	public void keyBoardClampsRoundsAndRefusesEmpty() {
		openOut2Band3();
		// Fc 99999 is clamped to 20000, and Q 0.05 to 0.3 (30); 7.456 is rounded half up to two
		// decimals, giving 7.46 (746).
		type(R.id.upd_fc, "99999");
		assertEquals(20000, band3().Fc);
		type(R.id.upd_q, "0.05");
		assertEquals(30, band3().Q);
		type(R.id.upd_q, "7.456");
		assertEquals(746, band3().Q);
		assertEquals(746, lastSet()[4]);

		dev.clear();
		// A blank entry fails BigDecimal parsing, so the dialog stays open, the not-a-number toast
		// shows, Q stays 746, and no frame is sent.
		AlertDialog d = type(R.id.upd_q, " ");
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.kb_not_number), ShadowToast.getTextOfLatestToast());
		assertEquals(746, band3().Q);
		assertEquals(0, frames(0x0501).size());
	}

	@Test
	public void resetAndBypassSendForSelectedChannel() {
		openOut2Band3();
		a.findViewById(R.id.o_btn_add).performClick();
		waitSend();
		a.findViewById(R.id.o_btn_reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(100, band3().Gain);
		assertEquals(0, frames(0x0502).size());
		a.findViewById(R.id.o_btn_reset).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, band3().Gain);
		List<byte[]> r = frames(0x0502);
		assertEquals(1, r.size());
		// Byte 8 of the reset frame carries the channel, 2 for Out2.
		assertEquals(2, r.get(0)[8]);
		assertNull(dev.eq(false, 2, 3));

		View note = a.findViewById(R.id.o_txt_bp);
		a.findViewById(R.id.o_btn_bypass).performClick();
		idle();
		// There are ten flags, one per output band; only channel 2 receives them, and channel 0
		// has none stored.
		byte[] ones = new byte[10];
		Arrays.fill(ones, (byte) 1);
		assertArrayEquals(ones, dev.bypass(false, 2));
		assertEquals(View.VISIBLE, note.getVisibility());
		a.findViewById(R.id.o_btn_bypass).performClick();
		idle();
		assertArrayEquals(new byte[10], dev.bypass(false, 2));
		assertEquals(View.GONE, note.getVisibility());
		assertNull(dev.bypass(false, 0));
	}
}
