/*
 * Keeps the single link to the connected BLE device, shared by all screens. The constructor
 * registers it with ObserverManager so that disConnected reaches it. connected subscribes to
 * notifications on the fixed service and characteristic. Each notification goes through received,
 * which checks the checksum, reads the function id, updates limiter states for LIMIT_STA_GET
 * replies and hands the frame to every DeviceCallback. send writes through the shared BleManager,
 * and every way of losing the device ends in offLine, which clears Dm.Online and tells every
 * offline listener.
 */
package com.ble;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The link to the connected device: sends frames, hands on its replies, tells of losing it.
public class BleOpt implements Observer {
	private static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
	private static final String CHAR_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

	private final List<DeviceOffLineListener> offLineListeners = new CopyOnWriteArrayList<DeviceOffLineListener>();
	private final List<DeviceCallback> callbacks = new CopyOnWriteArrayList<DeviceCallback>();
	private BleDevice device;

	public BleOpt() {
		// Every BleOpt built stays in the singleton's list from here on; CsysMess.initil builds
		// one per process.
		ObserverManager.getInstance().addObserver(this);
	}

	public void addDeviceOffLineListener(DeviceOffLineListener listener) {
		// The contains check stops a listener from being added twice, for example MainActivity
		// registering itself again on each onResume.
		if (!offLineListeners.contains(listener)) {
			offLineListeners.add(listener);
		}
	}

	public void removeDeviceOffLineListener(DeviceOffLineListener listener) {
		offLineListeners.remove(listener);
	}

	public void addDeviceCallbackListener(DeviceCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeDeviceCallbackListener(DeviceCallback callback) {
		callbacks.remove(callback);
	}

	// Takes the connected device and listens to it.
	public void connected(BleDevice bleDevice) {
		device = bleDevice;
		CsysMess.Dm.Online = true;
		CsysMess.Ble.notify(bleDevice, SERVICE_UUID, CHAR_UUID, new BleNotifyCallback() {
			@Override
			public void onNotifySuccess() {
			}

			@Override
			public void onNotifyFailure(BleException exception) {
			}

			@Override
			public void onCharacteristicChanged(byte[] data) {
				received(data);
			}
		});
	}

	// Writes the frame to the device; with none connected, or a failed write, the device is offline.
	public void send(final Long proId, final byte[] frame) {
		// The field is read once so the null check and the write use the same reference even if
		// disConnected clears the field in between.
		BleDevice dev = device;
		if (dev == null || !CsysMess.Ble.isConnected(dev)) {
			offLine(proId, frame);
			return;
		}
		CsysMess.Ble.write(dev, SERVICE_UUID, CHAR_UUID, frame, new BleWriteCallback() {
			@Override
			public void onWriteSuccess(int current, int total, byte[] justWrite) {
			}

			@Override
			public void onWriteFailure(BleException exception) {
				offLine(proId, frame);
			}
		});
	}

	private void received(byte[] data) {
		// A frame has 7 header bytes plus a checksum, so it needs at least 8 bytes; err is 1 if it
		// is shorter or if the last byte differs from the computed sum.
		int err = data.length > 7 && AmFunBuild.checksum(data) == data[data.length - 1] ? 0 : 1;
		// The function id is read little-endian from bytes 4 and 5, so bytes 01 20 give 0x2001,
		// LIMIT_STA_GET; a bad frame gets 0, which matches no function id.
		int fun = err == 0 ? (data[4] & 0xFF) | (data[5] & 0xFF) << 8 : 0;
		if (fun == AmFunBuild.LIMIT_STA_GET) {	// n, State x n
			// data[7] is the first payload byte, the count n, and the states start at data[8];
			// state i goes to "Out" + i.
			for (int i = 0; i < data[7]; i++) {
				CsysMess.Dm.LmtStaList.get("Out" + i).State = data[8 + i];
			}
		}
		for (DeviceCallback callback : callbacks) {
			// Callbacks get the model's ProId, not the id carried in the frame.
			callback.onDeviceCallback(CsysMess.Dm.DevInfo.ProId, err, data);
		}
	}

	@Override
	public void disConnected(BleDevice bleDevice) {
		device = null;
		// A null frame tells listeners the device dropped, rather than that a write failed.
		offLine(CsysMess.Dm.DevInfo.ProId, null);
	}

	private void offLine(Long proId, byte[] frame) {
		// Each path to offline ends here: a drop, no device when sending, or a failed write.
		CsysMess.Dm.Online = false;
		for (DeviceOffLineListener listener : offLineListeners) {
			listener.onDeviceOffLine(proId, frame);
		}
	}
}
