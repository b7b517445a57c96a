/*
 * Shows a full-screen picker that scans for Bluetooth LE devices through CsysMess.Ble, lists what
 * it finds and connects to the device the user taps. showBleDialog wires the buttons, opens the
 * dialog, loads any saved SysSet and starts the first scan. Scan callbacks fill the DeviceAdapter
 * and switch between a spinner and the refresh button. After a successful connection the device is
 * recorded in CsysMess, optionally saved to SysSet, a limit check is posted whose Code reply sets
 * CsysMess.Limit, and the dialog closes. The back button is the only way out without connecting,
 * and it reports failure to the caller.
 */
package com.ui.mydialog;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ble.DeviceAdapter;
import com.ble.ObserverManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.dsp.comm.CsysMess;
import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.common.HttpCallback;
import com.ui.common.HttpUtils;
import com.ui.common.SysSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BleDialog {

    /**
     * Spinner shown while a scan runs; the refresh button is visible whenever the spinner is
     * hidden.
     */
    private ImageView img_loading;
    private Animation operatingAnim;
    private ProgressDialog progressDialog;
    private DeviceAdapter mDeviceAdapter;
    private Context _context;
    private OnConnectedListener _mListener;
    private OnFailListener _mFailListener;
    private AlertDialog alertDialog;
    private  String _path;
    private SysSet _sysset = null;
    /**
     * SysSet is written after a connection only when this is true.
     */
    private boolean _saveble=false;
    private LinearLayout ll_save;
    /**
     * Kept so the scan and connect callbacks can find the refresh button after showBleDialog has
     * returned.
     */
    View _view = null;
    public interface OnConnectedListener{
        /**
         * May throw; the exception propagates out of onConnectSuccess and skips every step after
         * the call.
         */
        void connected(BleDevice device, BluetoothGatt gatt, int status)throws Exception;
    }
    public interface OnFailListener{
        void connectfailed();
    }

    public void showBleDialog(Context context,OnConnectedListener mListener,OnFailListener mFailListener) throws IOException {
        _view = LayoutInflater.from(context).inflate(R.layout.activity_devlist, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,R.style.MyBleDialogStyle);
        _mListener = mListener;
        _mFailListener = mFailListener;
        _context = context;
        TextView txt_md = (TextView)_view.findViewById(R.id.dev_txt_mode);
        txt_md.setText( CsysMess.Dm.DevName);
        Button btn = (Button)_view.findViewById(R.id.dev_btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Stops any running scan before closing, then tells the caller that no device was
                // connected.
                CsysMess.Ble.cancelScan();
                alertDialog.dismiss();
                if(_mFailListener!=null)_mFailListener.connectfailed();
            }
        });
        ll_save =(LinearLayout)_view.findViewById(R.id.ll_save);
         Button btn_rf= (Button)_view.findViewById(R.id.dev_btn_refresh);
        btn_rf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Re-applies the scan filter before starting the new scan.
                setScanRule();
                startScan();
            }
        });
        alertDialog = alertBuilder.create();
        alertDialog.show();
        // Not cancelable, so the back key and taps outside do not close it; only a connection or
        // the back button does.
        alertDialog.setCancelable(false);

        // Must run before startScan, because the scan callbacks use img_loading, operatingAnim and
        // mDeviceAdapter.
        initView(_view,context);
        setScanRule();
        startScan();
       // The builder was given no view. The inflated layout is placed straight into the window
       // after show, sized to the full display width and height.
       Window window =  alertDialog.getWindow();

        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp =  alertDialog.getWindow().getAttributes();
        lp.width  = dm.widthPixels;
        lp.height  = dm.heightPixels;
        window.setAttributes(lp);
        window.setContentView(_view);
    }
    private void initView(View view,Context context) throws IOException {

        try {
            img_loading = (ImageView) view.findViewById(R.id.img_loading);
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());
            mDeviceAdapter = new DeviceAdapter(context);
            ListView listView_device = (ListView) view.findViewById(R.id.lv);
            listView_device.setAdapter(mDeviceAdapter);
            listView_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    BleDevice bleDevice = mDeviceAdapter.getItem(position);
                    // Tapping a device that is already connected does nothing. Otherwise the scan
                    // is stopped first so it does not run during the connection.
                    if (!CsysMess.Ble.isConnected(bleDevice)) {
                        CsysMess.Ble.cancelScan();
                        connect(bleDevice);
                    }
                }
            });
            _path = context.getFilesDir().getAbsolutePath();
            File file = new File(_path + "/sysset.set");
            // With no saved file, _sysset stays null, and a new one is created on the first saved
            // connection.
            if (!file.exists()) return;
            try (FileInputStream input = new FileInputStream(_path + "/sysset.set")) {
                // available() is taken as the whole file length. One read fills the buffer, which
                // is then deserialised into a SysSet.
                int len = input.available();
                byte[] bytes = new byte[len];
                input.read(bytes);
                _sysset = (SysSet) CCommon.byteArrayToObject(bytes);
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }
    private void connect(BleDevice bleDevice) {

        CsysMess.Ble.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {

                // Indeterminate and not cancelable, so the user waits until one of the callbacks
                // below dismisses it.
                progressDialog = ProgressDialog.show(_context, null, null, true, false);
                progressDialog.setContentView(R.layout.progress_layout);

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {

                // Restores the idle scan state so the user can retry with the refresh button.
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);
                Button btn = (Button)_view.findViewById(R.id.dev_btn_refresh);
                btn.setVisibility(View.VISIBLE);

                progressDialog.dismiss();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception {

                progressDialog.dismiss();
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                // The listener runs before CsysMess.BleMac and BleDev are updated, so inside it
                // those fields still hold the previous device.
                if(_mListener!=null)_mListener.connected(bleDevice,gatt,status);
                CsysMess.BleMac =  bleDevice.getMac();
                CsysMess.BleDev = bleDevice;
                // Stores the MAC and name, creating the SysSet if none was loaded; both branches
                // write the same fields and save.
                if (_saveble) {
                        if(_sysset==null){
                            _sysset = new SysSet();
                            _sysset.BleMac = CsysMess.BleMac;
                            _sysset.BleName= bleDevice.getName();
                            CCommon.saveSysSetToSD(_sysset,_context);
                        }
                        else {
                            _sysset.BleMac = CsysMess.BleMac;
                            _sysset.BleName= bleDevice.getName();
                            CCommon.saveSysSetToSD(_sysset,_context);
                        }
                }
                // Posted before the dialog closes; its reply changes only CsysMess.Limit.
                CheckLimit();
                alertDialog.dismiss();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                progressDialog.dismiss();
                mDeviceAdapter.removeDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                // Only a disconnect not started by this side (isActiveDisConnected false) is
                // passed on to the observers.
                if (!isActiveDisConnected) {
                    ObserverManager.getInstance().notifyObserver(bleDevice);
                }
            }
        });
    }
    private void CheckLimit() throws Exception
    {
        String url = "http://203.0.113.10:7788/CheckLimit";
        // The request body is built by string concatenation as one flat JSON object. It carries
        // mac, model, manufacturer under vsdk, OS release and brand, plus the fixed apptype "1"
        // and appname "Android".
        String json = "{" ;
        json += "\""+ "mac"+"\":"+"\""+ CsysMess.BleMac+"\",";
        json += "\""+ "mode"+"\":"+"\""+ Build.MODEL+"\",";
        json += "\""+ "vsdk"+"\":"+"\""+ Build.MANUFACTURER+"\",";
        json += "\""+ "vrel"+"\":"+"\""+ Build.VERSION.RELEASE+"\",";
        json += "\""+ "brand"+"\":"+"\""+ Build.BRAND+"\",";
        json += "\""+ "apptype"+"\":"+"\""+ "1"+"\",";
        json += "\""+ "appname"+"\":"+"\""+ "Android"+"\"}";

        HttpUtils.synPost(_context, url, json, new HttpCallback() {
            @Override
            public void onHttpCallback(Context  context, String data) throws JSONException  {
                JSONObject js  = new JSONObject(data);
                // A reply without Code, or with Code null, leaves CsysMess.Limit unchanged. For
                // example, {"Code":2} sets it to 2, and a non-numeric Code makes parseInt throw.
                if(js.isNull("Code"))return;
                CsysMess.Limit = Integer.parseInt(js.get("Code").toString());
            }
        });
    }

    private void startScan() {

        CsysMess.Ble.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

                 // Each scan starts from an empty list. The refresh button stays hidden until the
                 // scan finishes, so a second scan cannot be started during one.
                 mDeviceAdapter.clearScanDevice();
                 mDeviceAdapter.notifyDataSetChanged();
                 img_loading.startAnimation(operatingAnim);
                 img_loading.setVisibility(View.VISIBLE);
                Button btn = (Button)_view.findViewById(R.id.dev_btn_refresh);
                btn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {

                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {

                // Devices appear in the list as they are found, not when the scan ends.
                mDeviceAdapter.addDevice(result);
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);
                Button btn = (Button)_view.findViewById(R.id.dev_btn_refresh);
                btn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setScanRule() {

        // Split on commas into name filters: "Car Music" gives the single filter ["Car Music"],
        // while an empty string would give null.
        String str_name = "Car Music";
        String[] names;
        if (TextUtils.isEmpty(str_name)) {
            names = null;
        } else {
            names = str_name.split(",");
        }
        if (_sysset != null) {
            String macs = _sysset.BleMac;
        }
        // The 10000 ms timeout ends each scan after 10 seconds.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, names)         // 只扫描指定广播名的设备
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        CsysMess.Ble.initScanRule(scanRuleConfig);
    }
}
