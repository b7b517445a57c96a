/*
 * Shows a gain slider and mute toggle for the main output and for each output channel, starting
 * from the shared CsysMess.Dm model. User changes are written back to that model and sent to the
 * device. Mute changes are sent at once. Slider changes wait behind a 500 ms single-shot Timer
 * whose MySendTask sends the channel named by _chn, and a change on a different channel first
 * sends the one still pending. Offline notices reach the UI through mHandler.
 */
package com.ui.aty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ble.LogUtils;
import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.DeviceOffLineListener;
import com.ui.table.DataTable;
import com.ui.widget.GainItem;

import java.util.Timer;
import java.util.TimerTask;

public class GainActivity extends Activity implements DeviceOffLineListener{

	/**
	 * Non-null only while a delayed send is pending. MySendTask and onDestroy cancel it and set it
	 * back to null, which lets the next change schedule a fresh one.
	 */
	private Timer mSendtimer;
    /**
     * Key of the channel changed last, either "Main" or "Out<n>". MySendTask reads it when the
     * timer fires; a change on another channel sends the pending one first.
     */
    private String _chn="Out0";
	
    /**
     * Offline callbacks may arrive off the UI thread, so they post message 1 here. The connect
     * button then shows the offline style and is enabled again.
     */
    public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==1)
			{
				Button btn=(Button)findViewById(R.id.g_btn_connect);
				btn.setBackgroundResource(R.drawable.btn_style_offline);
				btn.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gain);
        initilCtr();
        
        Button btn=(Button)findViewById(R.id.g_btn_connect);
        btn.setBackgroundResource(CsysMess.Dm.Online?R.drawable.btn_style_online:R.drawable.btn_style_offline);
    }
	
	private void initilMain()
	{
		RelativeLayout rel_Main = (RelativeLayout) findViewById(R.id.rel_Main);
		GainItem gmain = new GainItem(this);
		gmain.setText("Main");
		// The model keeps gain in hundredths and the slider gets whole units. For example, Gain
		// 1234 gives 12.34, which is formatted as "12" and set as 12.0.
		String vol = String.format("%.0f",CsysMess.Dm.MainGain.Gain/100f);
		gmain.setGain(Float.valueOf(vol));
		gmain.setMute(CsysMess.Dm.MainGain.Mute);
		
		gmain.setBackGround(R.drawable.mix_1);
		gmain.setTag("Main");
		rel_Main.addView(gmain);
		
		gmain.setOnMyValueChanged(new GainItem.MyValueChanged() {
			
			@Override
			public void OnMyValueChanged(View v) {
				GainItem ev = (GainItem)v;
				String okey=ev.getTag().toString();
				// A change still waiting for its send goes now, with the channel it was made on.
				if(mSendtimer!=null&&!okey.equals(_chn))
					new MySendTask().run();
				_chn=okey;
				
				// Back to hundredths: a slider value of 12.5 stores 1250.
				CsysMess.Dm.MainGain.Gain=(short)(ev.getGain()*100f);
				
				// Only the first change starts the timer. Later changes on the same channel within
				// 500 ms just update the model, so the single send carries the latest value.
				if(mSendtimer==null)
				{
					mSendtimer = new Timer();
					mSendtimer.schedule(new MySendTask(), 500);
				}
				
			}
		});
		
		gmain.setOnMyMuteChanged(new GainItem.MyMuteChanged() {
			
			@Override
			public void OnMyMuteChanged(View v) {
				GainItem ev = (GainItem)v;

				// Main mute skips the delay and _chn, and sends the whole MainGain record at once.
				CsysMess.Dm.MainGain.Mute=ev.getMute();
				AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
			}
		});
	}
	
	private void initilCtr()
	{
		initilMain();
		
		// The device table is keyed by the lower 16 bits of ProId as a decimal string. With no
		// matching row, only the Main item is built.
		String id=String.valueOf(CsysMess.Dm.DevInfo.ProId&0xFFFF);
		DataTable dev=CsysMess.DeviceDt.Select("proid", id);
		if(dev.GetRows().size()==0)
			return;
		
		int ocount=Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());
		LinearLayout ll_gain=(LinearLayout)findViewById(R.id.ll_gain);
		
		for(int i=0;i<ocount;i++)
		{
			GainItem item = new GainItem(this);
			item.setText("CH "+(i+1));
			String chn="Out"+i;
			item.setTag(chn);
			ll_gain.addView(item);
			
			String vol = String.format("%.0f",CsysMess.Dm.ChGainList.get(chn).Gain/100f);
			item.setGain(Float.valueOf(vol));
			item.setMute(CsysMess.Dm.ChGainList.get(chn).Mute);
			if(i%2==0)
			{
				item.setBackGround(R.drawable.mix_1);
			}
			else
			{
				item.setBackGround(R.drawable.mix_2);
			}
			
			item.setOnMyValueChanged(new GainItem.MyValueChanged() {
				
				@Override
				public void OnMyValueChanged(View v) {
					GainItem ev = (GainItem)v;
					String okey=ev.getTag().toString();
					// Same flush-then-delay as the Main slider, but the model entry is found
					// through the item's "Out<n>" tag.
					if(mSendtimer!=null&&!okey.equals(_chn))
						new MySendTask().run();
					_chn=okey;
					
					CsysMess.Dm.ChGainList.get(okey).Gain=(short)(ev.getGain()*100f);
					
					if(mSendtimer==null)
					{
						mSendtimer = new Timer();
						mSendtimer.schedule(new MySendTask(), 500);
					}
					
				}
			});
			
			item.setOnMyMuteChanged(new GainItem.MyMuteChanged() {
				
				@Override
				public void OnMyMuteChanged(View v) {
					GainItem ev = (GainItem)v;
					String okey=ev.getTag().toString();
					// A mute sends any pending change for another channel first, then sends this
					// channel at once. A timer already pending for this same channel is left to
					// fire.
					if(mSendtimer!=null&&!okey.equals(_chn))
						new MySendTask().run();
					_chn=okey;
					CsysMess.Dm.ChGainList.get(okey).Mute=ev.getMute();
					
					// The channel number is the tag without its "Out" prefix, so "Out3" gives 3.
					byte chId=Byte.valueOf(okey.replace("Out", ""));
					AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId,CsysMess.Dm.ChGainList.get(okey), true);
				}
			});
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if(CsysMess.Bo==null)
			return;
        
        CsysMess.Bo.addDeviceOffLineListener(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(CsysMess.Bo!=null)
    		CsysMess.Bo.removeDeviceOffLineListener(this);
    	
    	// Cancelling drops a pending send, so a change made less than 500 ms before closing is not
    	// sent.
    	if(mSendtimer!=null)
		{
			mSendtimer.cancel();
			mSendtimer=null;
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// The back key and the back button both finish with result 4. The connect button uses 3.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			setResult(4);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// View positions are only known after layout, so sizing waits for focus. The name field
    	// gets the width between the back button's right edge and textView15's left edge.
    	if(!hasFocus)
    		return;
    	
    	TextView tv = (TextView)findViewById(R.id.textView15);
    	Button btn_back = (Button)findViewById(R.id.g_btn_back);
    	TextView txt=(TextView)findViewById(R.id.g_txt_mode);
    	txt.setText(CsysMess.Dm.DevName);
    	txt.setWidth(tv.getLeft()-btn_back.getRight());
    }
	 
	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		mHandler.sendEmptyMessage(1);
	}
    
	public void g_btn_opt_connect_OnClick(View v){
		setResult(3);
		finish();
	}
	
	public void g_btn_back_OnClick(View v){
		setResult(4);
		finish();
	}
	
	private class MySendTask extends TimerTask {
		@Override
		public void run() {
			// The send runs on the UI thread, where the changes are made, so none comes between
			// reading the model and clearing mSendtimer.
			if(Looper.myLooper()!=Looper.getMainLooper())
			{
				// When fired on the Timer thread, the task re-posts itself to the UI thread and
				// returns. A direct call from a listener is already on the UI thread and
				// continues.
				runOnUiThread(this);
				return;
			}
			
			LogUtils.v("TimerSend", "***********TimerSend**********");
			
			// It sends the channel that _chn names, the one changed since the last send.
			if(_chn.equals("Main"))
			{
				AmFunBuild.MasterVolSet(CsysMess.Dm.DevInfo.ProId, CsysMess.Dm.MainGain, true);
			}
			else
			{
				byte chId=Byte.valueOf(_chn.replace("Out", ""));
				AmFunBuild.ChGainSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId,CsysMess.Dm.ChGainList.get(_chn), true);
			}
			
			// Clearing the timer lets the next change schedule a new send. When the task is run
			// directly as a flush, this also cancels the timer that was pending.
			if(mSendtimer!=null)
			{
				mSendtimer.cancel();
				mSendtimer=null;
			}
		}
	}
}
