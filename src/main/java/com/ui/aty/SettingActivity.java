/*
 * Hosts two settings pages in one container and switches between them by showing one fragment and
 * hiding the other. onCreate adds both fragments. The first time the window gains focus, it sizes
 * the device name label, initialises each fragment's controls and shows the page at _selectIndex.
 * The two tab buttons swap the visible page and their highlight colours. A device-offline callback
 * is passed through mHandler to restyle the connect button, and the activity closes with result 3
 * from the connect button or 4 from back.
 */
package com.ui.aty;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dsp.comm.CsysMess;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.IFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends FragmentActivity implements DeviceOffLineListener {

	/**
	 * Order is fixed: index 0 is the LocalPstFragment page and index 1 the DevPstFragment page.
	 * The tab handlers and _selectIndex rely on these positions, and every entry is cast to
	 * IFragment.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentManager mSupportFragmentManager;
	/**
	 * Replaced on each show or hide, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction mTransaction;

	/**
	 * Starts at 1, so the DevPstFragment page is the one shown after first initialisation.
	 */
	private int _selectIndex = 1;
	private boolean _isIniti = true;

	/**
	 * Runs on the thread that created the activity. onDeviceOffLine can post message 1 from any
	 * thread, and the button is still restyled to offline and enabled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Button btn = (Button) findViewById(R.id.s_btn_connect);
				btn.setBackgroundResource(R.drawable.btn_style_offline);
				btn.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_setting);
		Button btn = (Button) findViewById(R.id.s_btn_connect);
		// Shows the connection state at the moment the screen opens; later changes arrive only
		// through the offline message.
		btn.setBackgroundResource(CsysMess.Dm.Online ? R.drawable.btn_style_online : R.drawable.btn_style_offline);
		mSupportFragmentManager = getSupportFragmentManager();
		mTransaction = mSupportFragmentManager.beginTransaction();
	
		LocalPstFragment saves = new LocalPstFragment();
		mFragments.add(saves);
		// Both pages go into the same container in one transaction and neither is hidden yet;
		// hideOthersFragment first runs after the first focus gain.
		mTransaction.add(R.id.fl, saves);
		DevPstFragment devfg = new DevPstFragment();
		mFragments.add(devfg);
		mTransaction.add(R.id.fl, devfg);
		mTransaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no Bo present, the activity runs without offline notifications.
		if (CsysMess.Bo == null)
			return;
		CsysMess.Bo.addDeviceOffLineListener(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (CsysMess.Bo == null)
			return;
		CsysMess.Bo.removeDeviceOffLineListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Result 4 means the user backed out, the same as the back button; the connect button
			// returns 3 instead.
			this.setResult(4);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus)
			return;
		// Initialisation happens once, because _isIniti is cleared at the end of the posted block.
		if (!_isIniti)
			return;
		TextView tv = (TextView) findViewById(R.id.s_txt_tilte);
		Button btn_back = (Button) findViewById(R.id.s_btn_back);
		TextView txt = (TextView) findViewById(R.id.s_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
		// Once the window has focus the views are laid out, so getLeft and getRight give real
		// positions. The label fills the gap between the back button's right edge and the title's
		// left edge.
		txt.setWidth(tv.getLeft() - btn_back.getRight());
		// Posted, so fragment initialisation runs after the current focus callback has returned.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Fragment fragment : mFragments) {
					IFragment chac = (IFragment) fragment;
					chac.initilControl();
				}
				hideOthersFragment(mFragments.get(_selectIndex));
				_isIniti = false;
			}
		});
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		mHandler.sendEmptyMessage(1);
	}

	public void s_btn_connect_OnClick(View v) {
		this.setResult(3);
		finish();
	}

	public void s_btn_back_OnClick(View v) {
		this.setResult(4);
		finish();
	}

	public void s_btn_copy_OnClick(View v) {
		hideOthersFragment(mFragments.get(1));
		IFragment chac =(IFragment) mFragments.get(1);
		chac.initilControl();
		chac.refreshForm();
		// The button's tag must hold an integer string, or parseInt throws NumberFormatException.
		_selectIndex = Integer.parseInt(v.getTag().toString());
		Button btnc = (Button) v;
		Button btns = (Button) findViewById(R.id.s_btn_save);
		// The selected tab gets the dark background with red text, and the other tab goes back to
		// black with white text.
		btnc.setBackgroundResource(R.color.cardview_dark_background);
		btnc.setTextColor(Color.RED);
		btns.setBackgroundResource(R.color.black);
		btns.setTextColor(Color.WHITE);
	}

	public void s_btn_save_OnClick(View v) {
		hideOthersFragment(mFragments.get(0));
		IFragment chac =(IFragment) mFragments.get(0);
		chac.initilControl();
		chac.refreshForm();
		_selectIndex = Integer.parseInt(v.getTag().toString());
		Button btns = (Button) v;
		Button btnc = (Button) findViewById(R.id.s_btn_copy);
		btnc.setBackgroundResource(R.color.black);
		btnc.setTextColor(Color.WHITE);
		btns.setBackgroundResource(R.color.cardview_dark_background);
		btns.setTextColor(Color.RED);
	}

	private void hideOthersFragment(Fragment showFragment) {
		mTransaction = mSupportFragmentManager.beginTransaction();
		for (Fragment fragment : mFragments) {
			// Fragment equality is identity, so only the passed instance is shown and every other
			// fragment is hidden.
			if (showFragment.equals(fragment)) {
				mTransaction.show(fragment);
			} else {
				mTransaction.hide(fragment);
			}
		}
		mTransaction.commit();
	}

}
