package com.ui.common;

// Told of each frame the device sends back; err is 0 when its checksum holds.
public interface DeviceCallback {
	void onDeviceCallback(Long proId, int err, byte[] data);
}
