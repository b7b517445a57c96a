/*
 * Edits which inputs feed each output channel of the connected device. Each output gets a MixItem
 * whose inputs are checked where the stored gain is 100. Changing an item writes 100 or 0 into
 * CsysMess.Dm.MixList and sends that channel's mix to the device through AmFunBuild.MixSet. The
 * connect button shows the online state. Offline events from CsysMess.Bo are routed through a
 * Handler to switch the button to its offline style. Leaving the screen sets result 3 for connect
 * and 4 for back.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.DeviceOffLineListener;
import com.ui.table.DataTable;
import com.ui.widget.MixItem;

import java.util.List;

public class RouteActivity extends FragmentActivity implements DeviceOffLineListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_route);
		initilCtr();
		Button btn = (Button) findViewById(R.id.mix_btn_connect);
		int imgID;
		// The button image starts from Dm.Online and is changed later only by the offline message.
		if (CsysMess.Dm.Online) {
			imgID = R.drawable.btn_style_online;
		} else {
			imgID = R.drawable.btn_style_offline;
		}
		btn.setBackgroundResource(imgID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CsysMess.Bo == null) {
			return;
		}
		// Registered here and removed in onDestroy; both calls are skipped when Bo is null.
		CsysMess.Bo.addDeviceOffLineListener(RouteActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (CsysMess.Bo == null) {
			return;
		}
		CsysMess.Bo.removeDeviceOffLineListener(RouteActivity.this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The hardware back key returns the same result code, 4, as the on-screen back button.
			setResult(4);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			return;
		}

		TextView tv = (TextView) findViewById(R.id.textView17);
		Button btn_back = (Button) findViewById(R.id.mix_btn_back);
		TextView txt = (TextView) findViewById(R.id.mix_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
		// Sizes the mode label to the gap between the back button's right edge and textView17's
		// left edge. These positions exist only after layout, which is why this runs on focus.
		txt.setWidth(tv.getLeft() - btn_back.getRight());

	}

	
	// **************************************************************************
	// 初始化控件
	// **************************************************************************
	private void initilCtr() {
		// The same device lookup as elsewhere; with no matching row, no mix items are created.
		String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
		DataTable dev = CsysMess.DeviceDt.Select("proid", id);
		if (dev.GetRows().size() == 0) {
			return;
		}
		int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());
		int icount = Integer.valueOf(dev.GetRow(0).getValue("innum").toString());
		LinearLayout ll_mix = (LinearLayout) findViewById(R.id.ll_mix);
		for (int i = 0; i < ocount; i++) {
			MixItem item = new MixItem(this);
			item.setInCount(icount);
			item.setText("CH " + (i + 1));
			String chn = "Out" + i;
			item.setTag(chn);
			for (int j = 0; j < icount; j++) {
				String ich = "In" + j;
				// Only a gain of exactly 100 counts as routed, so any other value shows the input
				// as unrouted.
				if (CsysMess.Dm.MixList.get(chn).get(ich).Gain == 100) {
					item.addMix(ich);
				} else {
					item.removeMix(ich);
				}
			}
			item.refreshMix();
			// Even and odd channels alternate backgrounds.
			if (i % 2 == 0) {
				item.setBackGround(R.drawable.mix_1);
			} else {
				item.setBackGround(R.drawable.mix_2);
			}
			ll_mix.addView(item);
			item.setOnMyValueChanged(new MixItem.MyValueChanged() {
				@Override
				public void OnMyValueChanged(View v) {
					MixItem ev = (MixItem) v;
					String okey = ev.getTag().toString();
					List<String> ilist = ev.getMixs();
					// Loops over every input key in the channel's mix map rather than innum,
					// setting 100 if the item has that input selected and 0 otherwise.
					for (int i = 0; i < CsysMess.Dm.MixList.get(okey).size(); i++) {
						String ikey = "In" + i;
						if (ilist.contains(ikey)) {
							CsysMess.Dm.MixList.get(okey).get(ikey).Gain = 100;
						} else {
							CsysMess.Dm.MixList.get(okey).get(ikey).Gain = 0;
						}
					}
					// The channel number comes from the tag, so "Out3" gives 3.
					byte chId=Byte.valueOf(okey.replace("Out", ""));
					AmFunBuild.MixSet(CsysMess.Dm.DevInfo.ProId, chId, CsysMess.Dm.MixList.get(okey), true);
					
				}
			});
		}
	}

	/**
	 * Message 1 switches the connect button to the offline image on the thread that created this
	 * handler.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((Button) findViewById(R.id.mix_btn_connect)).setBackgroundResource(R.drawable.btn_style_offline);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 线程断开连接事件
	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// The offline callback only posts message 1, leaving the view change to mHandler. Its
		// arguments are not used.
		mHandler.sendEmptyMessage(1);
	}

	// 单击 【连接】点击事件
	public void mix_btn_connect_OnClick(View v) {
		// Result 3 tells the caller that connect was chosen.
		this.setResult(3);
		finish();
	}

	// 单击 【返回】点击事件
	public void mix_btn_back_OnClick(View v) {
		this.setResult(4);
		finish();
	}
}
