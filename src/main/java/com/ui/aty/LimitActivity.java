/*
 * Shows limiter attack, release and threshold controls per output channel, plus a row of limiter
 * state buttons, all read from CsysMess.Dm. A one-second Timer polls the device for limiter state,
 * and matching replies in onDeviceCallback repaint the state buttons on the UI thread via
 * mHandler. Edits go into LimitList and are sent through the same 500 ms delay as the gain screen.
 * An auto mode, kept in the sysset.set file, disables manual editing and derives attack and
 * release from each channel's high-pass cutoff. The channel controls are built on the first window
 * focus, after layout.
 */
package com.ui.aty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ble.LogUtils;
import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.SysSet;
import com.ui.table.DataTable;
import com.ui.widget.ChLimit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LimitActivity extends FragmentActivity implements DeviceCallback,DeviceOffLineListener{

	private Timer mSendtimer;
	/**
	 * Repeating poll timer, started in onCreate and cancelled in onDestroy.
	 */
	private Timer mtimer;
    private String _chn="Out0";
    /**
     * Auto limiter mode, which stays on when no settings file exists.
     */
    private boolean _auto=true;
    /**
     * Makes onWindowFocusChanged build the channel controls only once, not each time focus
     * returns.
     */
    private boolean _isiniti=false;
    /**
     * Settings read from sysset.set. It stays null until a file is read or the auto button creates
     * one.
     */
    private SysSet _sysset=null;
    
    /**
     * Message 1 marks the device offline and message 2 repaints the limiter state buttons. Both
     * are posted from device callbacks that may run off the UI thread.
     */
    public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				Button btn=(Button)findViewById(R.id.l_btn_connect);
				btn.setBackgroundResource(R.drawable.btn_style_offline);
				btn.setEnabled(true);
				break;
			case 2:
				refreshState();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_limit);
        
        // The layout holds eight output rows. Rows at or past the number of limiter state entries
        // are hidden, so refreshState only touches visible buttons.
        for(int i=0;i<8;i++)
		{
			LinearLayout ll = (LinearLayout) CCommon.getViewByName(this, "ll_Out"+i);
			if(i<CsysMess.Dm.LmtStaList.size())
				ll.setVisibility(View.VISIBLE);
			else
				ll.setVisibility(View.GONE);

		}
        
        refreshState();
        
        Button btn=(Button)findViewById(R.id.l_btn_connect);
        btn.setBackgroundResource(CsysMess.Dm.Online?R.drawable.btn_style_online:R.drawable.btn_style_offline);
        
        if(mtimer==null)
        {
            mtimer = new Timer(); 
        	// The first poll runs one second after creation, then every second.
        	mtimer.schedule(new MyReadStaTask(), 1000,1000);
        }
        
        try {
        	String sdpath=getFilesDir().getAbsolutePath();
        	File file = new File(sdpath+"/sysset.set"); 
    		// Without a settings file, onCreate ends here and auto mode stays on.
    		if(!file.exists())
    			return;
    		
			byte[] temp;
			try (FileInputStream input = new FileInputStream(sdpath+"/sysset.set")) {
				// The whole file is read in one call into a buffer sized by available().
				int len= input.available();
				temp = new byte[len];
				input.read(temp);
			}
			_sysset=(SysSet)CCommon.byteArrayToObject(temp);
			_auto=_sysset.LimitAuto.equals("T");
			
			LinearLayout ll_lmt=(LinearLayout)findViewById(R.id.ll_limit);
			// Applies the stored mode to items already in ll_limit. Items built later by initilCtr
			// read _auto themselves.
			for(int i=0;i<ll_lmt.getChildCount();i++)
			{
				ChLimit item = (ChLimit)ll_lmt.getChildAt(i);
				item.setEnable(!_auto);
			}
			
			Button btn_lmt = (Button)findViewById(R.id.l_btn_auto);
			
			if(_auto)
				btn_lmt.setBackgroundResource(R.drawable.auto_select);
			else
				btn_lmt.setBackgroundResource(R.drawable.auto_normal);
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	private void refreshState()
	{
		for(int i=0;i<CsysMess.Dm.LmtStaList.size();i++)
		{
			String key="Out"+i;
			Button btn = (Button) CCommon.getViewByName(this, "l_btn_Out"+i);
			// Button i reflects model key "Out<i>". Only State 1 gets the selected drawable.
			if(CsysMess.Dm.LmtStaList.get(key).State==1)
				btn.setBackgroundResource(R.drawable.limit_select);
			else
				btn.setBackgroundResource(R.drawable.limit_normal);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if(CsysMess.Bo==null)
			return;
        
        CsysMess.Bo.addDeviceOffLineListener(this);
        CsysMess.Bo.addDeviceCallbackListener(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if(CsysMess.Bo!=null)
        {
        	CsysMess.Bo.removeDeviceOffLineListener(this);
        	CsysMess.Bo.removeDeviceCallbackListener(this);
        }
    	
    	if(mSendtimer!=null)
		{
			mSendtimer.cancel();
			mSendtimer=null;
		}
    	
    	if(mtimer!=null)
		{
			mtimer.cancel();
			mtimer=null;
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			setResult(4);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initilCtr()
	{
		// Same device lookup as the gain screen. With no matching row, no channel controls are
		// built.
		String id=String.valueOf(CsysMess.Dm.DevInfo.ProId&0xFFFF);
		DataTable dev=CsysMess.DeviceDt.Select("proid", id);
		if(dev.GetRows().size()==0)
			return;
		
		int ocount=Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());
		LinearLayout ll_lmt=(LinearLayout)findViewById(R.id.ll_limit);
	
		for(int i=0;i<ocount;i++)
		{
			ChLimit item = new ChLimit(this);
			item.setText("CH "+(i+1));
			String chn="Out"+i;
			item.setTag(chn);
			// In auto mode the controls are disabled, so only computed attack and release values
			// reach the model.
			item.setEnable(!_auto);
			
			// Attack is stored in tenths and shown in whole units by integer division, so 65 shows
			// as 6.
			item.setAtk(CsysMess.Dm.LimitList.get(chn).Attack/10);
			item.setRel(CsysMess.Dm.LimitList.get(chn).Release);
			item.setThd(CsysMess.Dm.LimitList.get(chn).Thrd);
			
			if(i%2==0)
			{
				item.setBackGround(R.drawable.limit_1);
			}
			else
			{
				item.setBackGround(R.drawable.limit_2);
			}
			
			item.setOnMyValueChanged(new ChLimit.MyValueChanged() {
				
				@Override
				public void OnMyValueChanged(View v) {
					ChLimit ev = (ChLimit)v;
					String okey=ev.getTag().toString();
					// A change still waiting for its send goes now, with the channel it was made on.
					if(mSendtimer!=null&&!okey.equals(_chn))
						new MySendTask().run();
					_chn=okey;
					
					if(_auto)
					{
						// Auto attack is 560 times the high-pass cutoff to the power -1.042. For
						// example, Fc 80 gives about 5.83, formatted to 6, with release 6×16=96.
						double temp =560*Math.pow(CsysMess.Dm.HpList.get(_chn).Fc, -1.042);  
						
						DecimalFormat df = new DecimalFormat("######0");  
						short st=Short.valueOf(df.format(temp));
						// High cutoffs round to zero; Fc 1000 gives about 0.42, so attack is held
						// at 1 and release becomes 16.
						if(st<1)
							st=1;
						
						ev.setAtk(st);
						ev.setRel(st*16);
					}
					
					// Attack goes back to tenths, so 6 stores 60.
					CsysMess.Dm.LimitList.get(okey).Attack=(short)(ev.getAtk()*10f);
					CsysMess.Dm.LimitList.get(okey).Release=(short)ev.getRel();
					CsysMess.Dm.LimitList.get(okey).Thrd=(short)ev.getThd();
					
					// Same 500 ms single-shot debounce as the gain screen. The channel in _chn
					// is sent when it fires.
					if(mSendtimer==null)
					{
						mSendtimer = new Timer();
						mSendtimer.schedule(new MySendTask(), 500);
					}
				}
			});
			
			ll_lmt.addView(item);
		}
	}
	
	 @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(!hasFocus)
    		return;
    	
    	if(this._isiniti)
    		return;
    	
    	TextView tv = (TextView)findViewById(R.id.textView15);
    	Button btn_back = (Button)findViewById(R.id.l_btn_back);
    	TextView txt=(TextView)findViewById(R.id.l_txt_mode);
    	txt.setText(CsysMess.Dm.DevName);
    	txt.setWidth(tv.getLeft()-btn_back.getRight());
    	
    	// The controls are built here rather than in onCreate, once, after the name field is
    	// sized.
    	initilCtr();
    	
    	_isiniti=true;
    }
	 
	@Override
	public void onDeviceOffLine(Long proId, byte[] writedata) {
		mHandler.sendEmptyMessage(1);
	}
	
	@Override
	public void onDeviceCallback(Long proId, int err, byte[] data) {
		
		// Bytes 4 and 5 of the reply carry the function id. They pass through
		// DataOpt.dataValueRollback and are then read as a big-endian short, ByteBuffer's default
		// order, so data needs at least six bytes.
		ByteBuffer bbuf = ByteBuffer.allocate(2);
		byte[] barr=new byte[2];
		barr[0]=data[4];
		barr[1]=data[5];
		barr=DataOpt.dataValueRollback(barr);
		bbuf.put(barr);
		bbuf.position(0);
		short fuId=bbuf.getShort();
		
		// function ids whose replies refresh the limiter state
		if(fuId==AmFunBuild.LIMIT_SET||fuId==AmFunBuild.LIMIT_STA_GET)
		{
			mHandler.sendEmptyMessage(2);
		}
	}
	
	public void l_btn_opt_connect(View v){
		setResult(3);
		finish();
	}
	
	public void l_btn_back_OnClick(View v){
		setResult(4);
		finish();
	}
	
	public void l_btn_auto_OnClick(View v) throws Exception{
		
		Button btn = (Button)v;
		
		// Switching the mode only changes which controls are enabled. Auto values are recomputed
		// on the next edit of a channel.
		if(_auto)
			_auto=false;
		else
			_auto=true;
		
		LinearLayout ll_lmt=(LinearLayout)findViewById(R.id.ll_limit);
		for(int i=0;i<ll_lmt.getChildCount();i++)
		{
			ChLimit item = (ChLimit)ll_lmt.getChildAt(i);
			item.setEnable(!_auto);
		}
		
		if(_auto)
			btn.setBackgroundResource(R.drawable.auto_select);
		else
			btn.setBackgroundResource(R.drawable.auto_normal);
		
		
		// A missing settings object is created with the current BLE MAC. Either way, the new mode
		// is saved as "T" for auto or "F" for manual.
		if(_sysset==null)
		{
			_sysset = new SysSet();
			_sysset.BleMac=CsysMess.BleMac;
			_sysset.LimitAuto=!_auto?"F":"T";
			CCommon.saveSysSetToSD(_sysset, this);
		}
		else
		{
			_sysset.LimitAuto=!_auto?"F":"T";
			CCommon.saveSysSetToSD(_sysset, this);
		}
	}
	
	private class MyReadStaTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread and asks for the state of as many channels as LmtStaList
			// holds. Replies arrive through onDeviceCallback.
			AmFunBuild.LimitStaGet(CsysMess.Dm.DevInfo.ProId,(byte)CsysMess.Dm.LmtStaList.size(), true);
		}
	}
	
	private class MySendTask extends TimerTask {
		@Override
		public void run() {
			// The send runs on the UI thread, where the changes are made, so none comes between
			// reading the model and clearing mSendtimer.
			if(Looper.myLooper()!=Looper.getMainLooper())
			{
				runOnUiThread(this);
				return;
			}
			
			LogUtils.v("LimitTimerSend", "***********TimerSend**********");
			
			// All three limiter values of the channel named by _chn go out in one LimitSet call.
			byte chId=Byte.valueOf(_chn.replace("Out", ""));
			AmFunBuild.LimitSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId,CsysMess.Dm.LimitList.get(_chn), true);
			
			// Clearing the timer lets the next edit schedule a new send, and also cancels a
			// pending timer when the task is run directly as a flush.
			if(mSendtimer!=null)
			{
				mSendtimer.cancel();
				mSendtimer=null;
			}
		}
	}
}
