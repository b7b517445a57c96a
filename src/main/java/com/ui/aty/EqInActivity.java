/*
 * Lets the user edit an input equalizer whose bands live in CsysMess.Dm.EqList.get("In"), with
 * gains stored in hundredths of a dB. The EqList view reports drags, presses and clicks back
 * through EqCallback, and the add/dec buttons step the selected band's gain through setVal. Each
 * change is first written to the shared model, and a single delayed MySendTask then sends the
 * changed band to the device through AmFunBuild. Reset and bypass-all instead rewrite every band
 * and send one command for the whole list. Long-press repeats and offline notices reach the UI
 * through mHandler messages 2 and 1.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ble.LogUtils;
import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceOffLineListener;
import com.ui.filter.EqCallback;
import com.ui.filter.EqList;
import com.ui.mydialog.TipDialog;

import java.util.Timer;
import java.util.TimerTask;

public class EqInActivity extends FragmentActivity implements  EqCallback, DeviceOffLineListener {

	/**
	 * Non-null only while a band send is pending; MySendTask clears it after sending, so a new
	 * change starts a new 500 ms delay.
	 */
	private Timer mSendtimer;		//发送队列
	private EqList eqList = null;
	/**
	 * Band the add/dec buttons and the pending send act on; set by onPressCallback and
	 * onValueChanged.
	 */
	private int _eqIndex = 0;
	/**
	 * Direction of the last add/dec press; message 2 re-reads it on every long-press repeat.
	 */
	private boolean _isAdd = true;
	/**
	 * Gain step and limits in dB; setVal clamps to MinValue..MaxValue before converting to
	 * hundredths.
	 */
	private float Step = 1.0f;
	private float MinValue = -15.0f;
	private float MaxValue = 15.0f;
	/**
	 * Starts true and is cleared in onInitiCallback as soon as any band has Bypass 0.
	 */
	private boolean _isAllBypass = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_eq_in);

		eqList = (EqList) findViewById(R.id.eqList);
		eqList.addValueChangedCallbackListener(this);
		eqList.addInitiCallbackListener(this);
		eqList.addPressCallbackListener(this);
		eqList.addClickCallbackListener(this);
		eqList.setHlpCount(0);
		eqList.setOprateType(1);
		eqList.setPeqCount(CsysMess.Dm.EqList.get("In").size());
		eqList.setTableLeft(110);
		eqList.setTableBottom(60);
		eqList.setTableRight(60);
		eqList.setTableTop(60);
		eqList.setTickTextSize(40);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// One and a half screen widths makes the graph wider than sv_in, so it can scroll
		// horizontally.
		eqList.setMinimumWidth((int) (1.5 * dm.widthPixels));
		Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
		btn_dec.setVisibility(Button.INVISIBLE);
		Button btn_add = (Button) findViewById(R.id.i_btn_add);
		btn_add.setVisibility(Button.INVISIBLE);
		HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.sv_in);
		// Returning true consumes the touch, so the scroll view does not scroll while a band is
		// selected and the drag reaches the graph.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 选中项时不允许水平滚动
				return eqList.getSelectItem() != null;
			}
		});

		// One listener serves both buttons: a click steps once, a long press starts the repeat
		// timer, and a touch release stops it.
		final ButtonListener b = new ButtonListener();
		btn_dec.setOnLongClickListener(b);
		btn_dec.setOnClickListener(b);
		btn_dec.setOnTouchListener(b);

		btn_add.setOnLongClickListener(b);
		btn_add.setOnClickListener(b);
		btn_add.setOnTouchListener(b);

		Button btn = (Button) findViewById(R.id.i_btn_connect);
		btn.setBackgroundResource(CsysMess.Dm.Online?R.drawable.btn_style_online:R.drawable.btn_style_offline);

		RelativeLayout rel = (RelativeLayout) this.findViewById(R.id.rel_fc);
		int[] fcs = new int[] { 20, 25, 31, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500, 630,
				800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000 };
		for(int i = 0; i < eqList.getPeqCount(); i++) {
			TextView txt = new TextView(this);
			String s = fcs[i] + "";
			// Labels of 1000 and above are shown in kHz; e.g. 1250 gives "1.25k", and 1000 gives
			// "1.0k", which the replace below turns into "1k".
			if(fcs[i] >= 1000) {
				float fs = (float)fcs[i] / 1000;
				s = fs + "k";
			}
			s = s.replace(".0", "");
			txt.setText(s);
			// The tag holds the band index, which onInitiCallback uses to centre the label under
			// that band's X.
			txt.setTag(i);
			rel.addView(txt);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Offline notices are registered here and removed only in onDestroy.
		if(CsysMess.Bo == null) { return; }
		CsysMess.Bo.addDeviceOffLineListener(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		if(CsysMess.Bo != null) { CsysMess.Bo.removeDeviceOffLineListener(this); }

		// Cancelling both timers keeps a pending send or a long-press repeat from firing after the
		// activity is destroyed.
		if(mSendtimer != null) {
			mSendtimer.cancel();
			mSendtimer = null;
		}

		if(mtimer != null) {
			mtimer.cancel();
			mtimer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Result 4 means back, as with the back button; the connect button returns 3.
			setResult(4);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Widths and heights are read from laid-out views, which only have their sizes once the
		// window has focus.
		if(!hasFocus) { return; }

		//水平居中
		RelativeLayout rel_header = (RelativeLayout) findViewById(R.id.i_rel);
		int hei = rel_header.getHeight();
		Button btn_rst = (Button) findViewById(R.id.i_btn_reset);
		Button btn_bp = (Button) findViewById(R.id.i_btn_bypass);

		TextView tv = (TextView) findViewById(R.id.i_txt_tilte);
		Button btn_cnn = (Button) findViewById(R.id.i_btn_connect);
		int wtd = btn_cnn.getLeft() - tv.getRight();
		// Splits the free width between the title and the connect button into three equal gaps
		// around the two buttons; e.g. 300 px free and 90 px buttons give gaps of 40 px.
		int offsetx = (wtd - btn_rst.getWidth() * 2) / 3;
		int y = (hei - btn_rst.getHeight()) / 2;
		CCommon.setLayoutXY(btn_rst, tv.getRight() + 10 + offsetx, y);
		CCommon.setLayoutXY(btn_bp, tv.getRight() + offsetx * 2 + btn_rst.getWidth() + 10, y);

		RelativeLayout rel = (RelativeLayout) this.findViewById(R.id.rel_fc);	//频率项
		RelativeLayout releq = (RelativeLayout) this.findViewById(R.id.i_rel_eq);
		Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
		Button btn_add = (Button) findViewById(R.id.i_btn_add);
		// Centres the buttons vertically in the EQ area, shifted down by the label row height and
		// up by the graph's top margin.
		CCommon.setLayoutXY(btn_dec, 0, (releq.getHeight() - btn_dec.getHeight()) / 2 + rel.getHeight() - (int) eqList.getTableTop());
		CCommon.setLayoutXY(btn_add, releq.getWidth() - btn_add.getWidth(), (releq.getHeight() - btn_dec.getHeight()) / 2 + rel.getHeight() - (int) eqList.getTableTop());

		// 重绘
		eqList.invalidate();

		TextView tilte = (TextView) findViewById(R.id.i_txt_tilte);
		Button btn_back = (Button) findViewById(R.id.i_btn_back);
		TextView txt = (TextView) findViewById(R.id.i_txt_mode);
		txt.setText(CsysMess.Dm.DevName);
		txt.setWidth(tilte.getLeft() - btn_back.getRight());
	}

	/**
	 * Runs on the thread whose Looper it was built on, so Timer-thread tasks post here instead of
	 * touching views or the model directly.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		//脱机
				Button btn = (Button) findViewById(R.id.i_btn_connect);
				btn.setBackgroundResource(R.drawable.btn_style_offline);
				btn.setEnabled(true);
				break;
			case 2:		//队列
				setVal(_isAdd);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		// The device notice is passed to mHandler so the button change runs on the handler's
		// thread.
		mHandler.sendEmptyMessage(1);
	}

	// 连接图标点击响应事件
	public void i_btn_connect_OnClick(View v) {
		setResult(3);
		this.finish();
	}

	// 返回点击响应事件
	public void i_btn_back_OnClick(View v) {
		setResult(4);
		this.finish();
	}

	// 重置点击响应事件
	public void i_btn_reset_OnClick(View v) {
		TipDialog.showYesCancelDialog(this, R.string.ResetEq, R.string.ResetEqTip, true, new TipDialog.OnSelectedListener() {
			@Override
			public void selected(String val, long index) {
				// An index of -1 means the dialog was cancelled, so nothing is reset.
				if(index == -1l) { return; }
				for(int i =0;i < CsysMess.Dm.EqList.get("In").size(); i++)	//复位-软件、设备
				{
					CsysMess.Dm.EqList.get("In").get(i).Gain = 0;
					eqList.setEq(i,  CsysMess.Dm.EqList.get("In").get(i).Type,
						CsysMess.Dm.EqList.get("In").get(i).Fc, CsysMess.Dm.EqList.get("In").get(i).Gain/100f,
						CsysMess.Dm.EqList.get("In").get(i).Q/100f, CsysMess.Dm.EqList.get("In").get(i).Bypass);
				}
				// The device is reset with one command rather than a per-band send, so no
				// mSendtimer is started.
				AmFunBuild.InEqReset(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, true);
			}
		});
	}

	//旁通
	public void i_btn_bypass_OnClick(View v) {
		for(int i = 0; i < CsysMess.Dm.EqList.get("In").size(); i++) {
			// When every band was bypassed, this clears Bypass on all of them; otherwise it sets
			// Bypass 1 on all, and the flag is flipped afterwards.
			if(_isAllBypass) {
				CsysMess.Dm.EqList.get("In").get(i).Bypass = 0;
			}
			else {
				CsysMess.Dm.EqList.get("In").get(i).Bypass = 1;
			}

			eqList.setEq(i,  CsysMess.Dm.EqList.get("In").get(i).Type,
					CsysMess.Dm.EqList.get("In").get(i).Fc, CsysMess.Dm.EqList.get("In").get(i).Gain/100f,
					CsysMess.Dm.EqList.get("In").get(i).Q/100f, CsysMess.Dm.EqList.get("In").get(i).Bypass);
		}

		if(_isAllBypass) {
			_isAllBypass = false;
		}
		else {
			_isAllBypass = true;
		}

		// The whole input list is sent in one command after the model and view are updated.
		AmFunBuild.InEqMultiBpSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, CsysMess.Dm.EqList.get("In"), true);

		int visibility = _isAllBypass?View.VISIBLE:View.GONE;	// 全部旁通时显示旁通提示
		TextView txt_bp = (TextView) findViewById(R.id.i_txt_bp);
		txt_bp.setVisibility(visibility);
	}

	@Override
	public void onInitiCallback(View view) {
		RelativeLayout rel = (RelativeLayout) this.findViewById(R.id.rel_fc);
		for(int i = 0; i < rel.getChildCount(); i++) {
			View txt = rel.getChildAt(i);
			// Tag set in onCreate to the band index.
			int id = Integer.valueOf(txt.getTag().toString());
			CCommon.setLayoutXY(txt,
				(int) (eqList.getItem(id).X - txt.getWidth()/2),
				(rel.getHeight() - txt.getHeight()) / 2);
		}
		// 居中
		TextView txt_bp = (TextView) findViewById(R.id.i_txt_bp);
		RelativeLayout releq = (RelativeLayout) this.findViewById(R.id.i_rel_eq);
		int h = releq.getHeight();
		int w = releq.getWidth();
		CCommon.setLayoutXY(txt_bp, (w - txt_bp.getWidth()) / 2, (h - txt_bp.getHeight() - rel.getHeight()) / 2);

		for(int i = 0; i < CsysMess.Dm.EqList.get("In").size(); i++) {		//同步

			// A single band with Bypass 0 is enough to turn the bypass state off.
			if(_isAllBypass && CsysMess.Dm.EqList.get("In").get(i) .Bypass == 0) {
				_isAllBypass = false;
			}

			// The view takes gain and Q in model units divided by 100.
			eqList.setEq(i, CsysMess.Dm.EqList.get("In").get(i).Type,
			CsysMess.Dm.EqList.get("In").get(i).Fc, CsysMess.Dm.EqList.get("In").get(i).Gain/100f,
			CsysMess.Dm.EqList.get("In").get(i).Q/100f, CsysMess.Dm.EqList.get("In").get(i).Bypass);
		}
		txt_bp.setVisibility(_isAllBypass?View.VISIBLE:View.GONE);
	}

	//加减背景
	@Override
	public void onPressCallback(View view, int type, int index) {
		Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
		btn_dec.setVisibility(Button.VISIBLE);
		Button btn_add = (Button) findViewById(R.id.i_btn_add);
		btn_add.setVisibility(Button.VISIBLE);

		// A change still waiting for its send goes now, with the band it was made on.
		if(mSendtimer != null && index != _eqIndex) { new MySendTask().run(); }
		_eqIndex = index;
	}

	@Override
	public void onValueChanged(View view, int type, int index) {
		// Only type 0 changes are copied to the model; other types are ignored.
		if(type != 0) { return; }
		_eqIndex = index;
		//取值赋值给对应PEQ
		CsysMess.Dm.EqList.get("In").get(index).Fc = (short) eqList.getMainPeqList()[index].Fc;
		// The view gain in dB is stored ×100 with truncation; e.g. 2.5 dB becomes 250.
		CsysMess.Dm.EqList.get("In").get(index).Gain = (short) (eqList.getMainPeqList()[index].Gain*100);
		// A change arriving while a send is pending only updates the model, so the pending send
		// carries the latest value.
		if(mSendtimer == null) {
			mSendtimer = new Timer();
			mSendtimer.schedule(new MySendTask(), 500);
		}
	}

	@Override
	public void clickCallback(View view) {
		Button btn_dec = (Button) findViewById(R.id.i_btn_dec);
		btn_dec.setVisibility(Button.INVISIBLE);
		Button btn_add = (Button) findViewById(R.id.i_btn_add);
		btn_add.setVisibility(Button.INVISIBLE);
	}

	/**
	 * The Timer runs this on its own thread first, and the first line below re-posts it to the UI
	 * thread.
	 */
	private class MySendTask extends TimerTask {
		@Override
		public void run() {
			// The send runs on the UI thread, where the changes are made, so none comes between
			// reading the model and clearing mSendtimer.
			if(Looper.myLooper() != Looper.getMainLooper()) { runOnUiThread(this); return; }
			LogUtils.v("TimerSend", "***********TimerSend**********");
			// _eqIndex is the band changed since the last send: selecting another band sends first.
			AmFunBuild.InEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, (byte) 0, (byte) _eqIndex,
				CsysMess.Dm.EqList.get("In").get(_eqIndex), true);
			if(mSendtimer != null) {
				mSendtimer.cancel();
				mSendtimer = null;
			}
		}
	}

	//加减实现
	private void setVal(boolean add) {
		// Current gain of the selected band in dB.
		float val = (float) CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain/100;
		if (add) {
			// Clamps at the top; e.g. 14.5 dB plus 1 gives 15.5, which becomes 15.0, and at 15.0
			// already the value is unchanged and the method returns without sending.
			if(val + Step > MaxValue) {
				val = MaxValue;
			}
			else {
				val += Step;
			}

			if(val == (float) CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain/100) {
				return;
			}
		} else {
			if(val - Step < MinValue) {
				val = MinValue;
			}
			else {
				val -= Step;
			}

			if(val == (float) CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain/100) {
				return;
			}
		}

		// Gain is kept in hundredths of a dB in a short; e.g. 3.5 dB plus one step gives 4.5 and
		// is stored as 450, rounded to the nearest hundredth.
		CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain = (short) Math.round(val*100);
		eqList.setEq(_eqIndex, CsysMess.Dm.EqList.get("In").get(_eqIndex).Type,
				CsysMess.Dm.EqList.get("In").get(_eqIndex).Fc, CsysMess.Dm.EqList.get("In").get(_eqIndex).Gain/100f,
				CsysMess.Dm.EqList.get("In").get(_eqIndex).Q/100f, CsysMess.Dm.EqList.get("In").get(_eqIndex).Bypass);
		// Same send delay as a drag, so repeated steps within 500 ms share one send.
		if(mSendtimer == null) {
			mSendtimer = new Timer();
			mSendtimer.schedule(new MySendTask(), 500);
		}
	}

	/**
	 * Repeat timer for long presses; onTouch cancels it on release.
	 */
	private Timer mtimer;
	private class MySetValueTask extends TimerTask {
		@Override
		public void run() {
			// Message 2 makes setVal run on mHandler's thread rather than the Timer thread.
			mHandler.sendEmptyMessage(2);
		}
	}

	class ButtonListener implements Button.OnClickListener, Button.OnTouchListener, Button.OnLongClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.i_btn_add:
				_isAdd = true;
				break;
			case R.id.i_btn_dec:
				_isAdd = false;
				break;
			default:
				break;
			}
			//单击事件
			setVal(_isAdd);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event to the button, so its click and long-click handling
			// still happen.
			if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {		//停止事件
				if (mtimer != null) {
					mtimer.cancel();
					mtimer = null;
				}
			}
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.i_btn_add:
				_isAdd = true;
				break;
			case R.id.i_btn_dec:
				_isAdd = false;
				break;
			default:
				break;
			}
			//长按事件
			if (mtimer == null) {
				mtimer = new Timer();
			}
			// After a 200 ms delay setVal repeats every 200 ms in the last chosen direction until
			// ACTION_UP or ACTION_CANCEL cancels the timer.
			mtimer.schedule(new MySetValueTask(), 200, 200);

			// Consuming the long click keeps onClick from also firing on release, which would add
			// one extra step.
			return true;
		}
	}

}
