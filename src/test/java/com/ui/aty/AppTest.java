package com.ui.aty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dsp.comm.CsysMess;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dspstub.DspDevice;
import dspstub.LicenceServer;

// Starts the app as a user does, with the stand-ins: the licence server, and the "Car Music" device.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static LicenceServer licence;
	protected MainActivity main;
	protected DspDevice dev;

	@BeforeClass
	public static void startLicenceServer() throws IOException {
		if (licence == null) {
			licence = LicenceServer.start();
		}
	}

	@Before
	public void startApp() {
		CsysMess.Dm = null;
		DspDevice.resetAll();
		dev = DspDevice.find("Car Music");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// Connects through BleDialog: the connect button, then the first device listed.
	protected void connect() {
		main.findViewById(R.id.m_btn_connect).performClick();
		idle();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		shadowOf(lv).performItemClick(0);
		idle();
		dev.clear();
	}

	// Opens a screen from the main screen's button, laid out as the window shows it.
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> open(int buttonId) {
		main.findViewById(buttonId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Class<T> cls;
		try {
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		c.windowFocusChanged(true);
		idle();
		return c;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits out the screens' 500 ms send delay, then runs what the device answered.
	protected static void waitSend() {
		try {
			Thread.sleep(900);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	// The art a view's background was made from.
	protected static int art(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// The signed little-endian 16-bit value at f[i].
	protected static int s16(byte[] f, int i) {
		return (short) ((f[i] & 0xFF) | f[i + 1] << 8);
	}

	// The frames the device received with this function id.
	protected List<byte[]> frames(int fun) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] f : dev.received()) {
			if (f.length > 6 && ((f[4] & 0xFF) | (f[5] & 0xFF) << 8) == fun) {
				list.add(f);
			}
		}
		return list;
	}
}
