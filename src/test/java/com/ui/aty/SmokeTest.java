package com.ui.aty;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dsp.comm.CsysMess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void opensEachScreen() {
		CsysMess.Dm = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Class<? extends android.app.Activity> c : new Class[] { RouteActivity.class, GainActivity.class, EqInActivity.class, EqOutActivity.class, LimitActivity.class, SettingActivity.class }) {
			ActivityController<?> ac = Robolectric.buildActivity((Class<android.app.Activity>) c).setup();
			ac.windowFocusChanged(true);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("OK " + c.getSimpleName());
			ac.pause().stop().destroy();
		}
	}
}
