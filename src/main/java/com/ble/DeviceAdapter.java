/*
 * Lists the BLE devices found, for a ListView that shows two lines per row. The list is keyed by
 * MAC address: addDevice replaces an entry with the same MAC, and clearScanDevice keeps devices
 * still connected. None of the mutators call notifyDataSetChanged, so callers must do so.
 */
package com.ble;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

// The scanned devices, a row each with name and MAC.
public class DeviceAdapter extends BaseAdapter {
	private final Context context;
	private final List<BleDevice> devices = new ArrayList<BleDevice>();

	public DeviceAdapter(Context context) {
		this.context = context;
	}

	public void addDevice(BleDevice bleDevice) {
		// Removing first means a device found again appears once, at the end.
		removeDevice(bleDevice);
		devices.add(bleDevice);
	}

	public void removeDevice(BleDevice bleDevice) {
		// The loop runs backwards so a removal does not shift indices not yet visited.
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (devices.get(i).getMac().equals(bleDevice.getMac())) {
				devices.remove(i);
			}
		}
	}

	// Drops the devices found by scanning, keeping the connected one.
	public void clearScanDevice() {
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (!BleManager.getInstance().isConnected(devices.get(i))) {
				devices.remove(i);
			}
		}
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public BleDevice getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		BleDevice device = devices.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getMac());
		return convertView;
	}
}
