package com.ui.common;

// Told when the device drops or a frame could not be written; writedata is the frame, or null.
public interface DeviceOffLineListener {
	void onDeviceOffLine(Long proId, byte[] writedata);
}
