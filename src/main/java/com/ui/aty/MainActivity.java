/*
 * The start screen. onCreate loads the shared state once per process and shows the device name.
 * onResume paints the connect button and registers for offline events. Those events can arrive off
 * the UI thread, so they are posted to mHandler as message 1 before repainting. The connect
 * button, or a screen that returns result 3, opens BleDialog, which hands a connected device to
 * BleOpt.
 */
package com.ui.aty;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.dsp.comm.CsysMess;
import com.ui.common.DeviceOffLineListener;
import com.ui.mydialog.BleDialog;

import java.io.IOException;

// The start: the device, its connect button and a button per screen.
public class MainActivity extends Activity implements DeviceOffLineListener {

	/**
	 * The Handler is made while the activity is built on the main thread, so it runs messages
	 * there.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshConnect();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		try {
			CsysMess.initil(this);
		} catch (IOException e) {
			// A failure to read the device table becomes a RuntimeException and stops the start.
			throw new RuntimeException(e);
		}
		TextView txt = (TextView) findViewById(R.id.m_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshConnect();
		// A repeated onResume adds nothing, thanks to the contains check in BleOpt.
		CsysMess.Bo.addDeviceOffLineListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is removed only here, so it stays registered while the activity is paused.
		CsysMess.Bo.removeDeviceOffLineListener(this);
	}

	private void refreshConnect() {
		Button btn = (Button) findViewById(R.id.m_btn_connect);
		btn.setBackgroundResource(CsysMess.Dm.Online ? R.drawable.btn_style_online : R.drawable.btn_style_offline);
	}

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// Offline events may come from a BLE callback thread, so the repaint goes through the
		// Handler.
		mHandler.sendEmptyMessage(1);
	}

	public void m_btn_connect_OnClick(View v) {
		showBleDialog();
	}

	// Each screen's button carries its activity's name as its tag.
	public void m_btn_open_OnClick(View v) {
		Intent intent = new Intent();
		// A tag "X" opens the activity <package>.X.
		intent.setClassName(this, getPackageName() + "." + v.getTag());
		// onActivityResult looks only at the result code, not this request code.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: the screen's connect button; 4: back.
		if (resultCode == 3) {
			showBleDialog();
		}
	}

	private void showBleDialog() {
		try {
			new BleDialog().showBleDialog(this, new BleDialog.OnConnectedListener() {
				@Override
				public void connected(BleDevice device, BluetoothGatt gatt, int status) {
					// BleOpt marks the device online first, so the repaint shows the online style.
					CsysMess.Bo.connected(device);
					refreshConnect();
				}
			}, null);
		} catch (IOException e) {
			// A failure to show the dialog is only printed.
			e.printStackTrace();
		}
	}
}
