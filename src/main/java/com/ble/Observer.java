/*
 * Implemented by whatever ObserverManager must tell of a BLE disconnect.
 */
package com.ble;

import com.clj.fastble.data.BleDevice;

public interface Observer {
	void disConnected(BleDevice bleDevice);
}
