package com.dsp.comm;

import android.app.Application;
import android.content.Context;

import com.ble.BleOpt;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ui.table.DataTable;

import java.io.IOException;
import java.io.InputStream;

// What the whole app shares: the device model, the device table and the BLE link.
public class CsysMess {
	public static DevModel Dm;
	public static DataTable DeviceDt;
	public static BleOpt Bo;
	public static BleManager Ble;
	public static String BleMac;
	public static BleDevice BleDev;
	public static int Limit;

	// Reads the device table and builds the model for its first device; once per process.
	public static void initil(Context context) throws IOException {
		if (Dm != null) {
			return;
		}
		try (InputStream in = context.getAssets().open("devices.tsv")) {
			DeviceDt = DataTable.Load(in);
		}
		com.ui.table.DataRow row = DeviceDt.GetRow(0);
		Dm = new DevModel(Long.parseLong(row.getValue("proid").toString()), row.getValue("name").toString(),
				Integer.parseInt(row.getValue("innum").toString()), Integer.parseInt(row.getValue("outnum").toString()));
		Ble = BleManager.getInstance();
		Ble.init((Application) context.getApplicationContext());
		Bo = new BleOpt();
	}
}
