// Stand-in for FastBle's BleManager (com.clj.fastble), which no registry here serves: only the
// members BleDialog and com.ble.BleOpt call. There is no Bluetooth here; the "radio" reaches the DSP
// device stand-ins (dspstub.DspDevice). Every callback is posted to the main looper, as the app's
// callbacks touch views; write may be called from any thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dspstub.DspDevice;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();
    /** The running scan's finish step; null when no scan runs. */
    private Runnable scanFinish;
    private final Map<DspDevice, BleNotifyCallback> notifies = new HashMap<>();

    public static BleManager getInstance() { return INSTANCE; }

    /**
     * Does nothing in this stub; FastBle's init stores the application and sets up the Bluetooth
     * adapter.
     */
    public void init(Application app) {
    }

    public synchronized void initScanRule(BleScanRuleConfig config) { rule = config; }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public synchronized void scan(final BleScanCallback cb) {
        final List<BleDevice> found = new ArrayList<>();
        post(() -> cb.onScanStarted(true));
        for (DspDevice d : DspDevice.all()) {
            if (!d.isOn() || !rule.allows(d.getName())) continue;
            final BleDevice dev = new BleDevice(d);
            found.add(dev);
            post(() -> { cb.onLeScan(dev); cb.onScanning(dev); });
        }
        final Runnable[] self = new Runnable[1];
        self[0] = () -> {
            synchronized (this) {
                if (scanFinish != self[0]) return;
                scanFinish = null;
            }
            cb.onScanFinished(found);
        };
        scanFinish = self[0];
        new Handler(Looper.getMainLooper()).postDelayed(self[0], rule.getScanTimeOut());
    }

    public synchronized void cancelScan() {
        Runnable r = scanFinish;
        if (r != null) post(r);
    }

    /**
     * Always returns null here and passes a null gatt to onConnectSuccess; FastBle returns the
     * BluetoothGatt of the connection it starts.
     */
    public synchronized BluetoothGatt connect(final BleDevice dev, final BleGattCallback cb) {
        post(cb::onStartConnect);
        final DspDevice d = dev.getDsp();
        if (!d.isOn()) {
            post(() -> cb.onConnectFail(dev, new BleException("device is off")));
            return null;
        }
        d.link(() -> post(() -> cb.onDisConnected(false, dev, null, 0)));
        post(() -> {
            try {
                cb.onConnectSuccess(dev, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return null;
    }

    public synchronized boolean isConnected(BleDevice dev) {
        return dev != null && dev.getDsp().isOn() && dev.getDsp().linked();
    }

    /**
     * The UUIDs are ignored here, and the data is handled whole with a single onWriteSuccess(1, 1,
     * data); FastBle splits writes longer than 20 bytes into packets and reports each one.
     */
    public synchronized void write(BleDevice dev, String serviceUuid, String writeUuid, final byte[] data,
                                   final BleWriteCallback cb) {
        if (!isConnected(dev)) {
            post(() -> cb.onWriteFailure(new BleException("not connected")));
            return;
        }
        final byte[] reply = dev.getDsp().handle(data);
        post(() -> cb.onWriteSuccess(1, 1, data));
        final BleNotifyCallback n = notifies.get(dev.getDsp());
        if (reply != null && n != null) post(() -> n.onCharacteristicChanged(reply));
    }

    public synchronized void notify(BleDevice dev, String serviceUuid, String notifyUuid, final BleNotifyCallback cb) {
        if (!isConnected(dev)) {
            post(() -> cb.onNotifyFailure(new BleException("not connected")));
            return;
        }
        notifies.put(dev.getDsp(), cb);
        post(cb::onNotifySuccess);
    }
}
