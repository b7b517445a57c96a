/*
 * Edits the parametric EQ of one output channel of the connected device. The band data lives in
 * CsysMess.Dm.EqList, keyed by "Out0" to "Out7". Dragging on the graph, the Fc and Q spinners and
 * the +/- gain buttons each write to the model band at _eqIndex, redraw it and start a one-shot
 * 500 ms Timer; its MySendTask sends that band with AmFunBuild.ChEqSet, and a later change while
 * it waits starts no second timer. Reset and bypass send whole-channel commands at once. Offline
 * notices reach the UI through mHandler, and the result code, 3 for connect or 4 for back, tells
 * the caller how the screen was left.
 */
package com.ui.aty;

import android.graphics.Color;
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
import com.ui.table.DataTable;
import com.ui.widget.UpDowText;

import java.util.Timer;
import java.util.TimerTask;

public class EqOutActivity extends FragmentActivity implements EqCallback, DeviceOffLineListener {
    /**
     * Key into EqList and also the source of the device channel id, found by stripping "Out"
     * ("Out3" gives 3), so it must stay in the form Out followed by digits.
     */
    private String _chn = "Out0";
    private EqList eqList = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_eq_out);

        eqList = findViewById(R.id.eqList);
        eqList.addInitiCallbackListener(this);
        eqList.addPressCallbackListener(this);
        eqList.addValueChangedCallbackListener(this);
        eqList.addClickCallbackListener(this);
        eqList.setHlpCount(0);
        eqList.setOprateType(1);
        eqList.setTableLeft(110);
        eqList.setTableBottom(50);
        eqList.setTableRight(60);
        eqList.setTableTop(50);
        eqList.setTickTextSize(40);
        // The graph's band count comes from channel Out0; refreshEq and the other loops later
        // index the graph with each channel's own band indices.
        eqList.setPeqCount(CsysMess.Dm.EqList.get(_chn).size());

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Makes the graph one and a half screens wide, so that it scrolls inside sv_out.
        eqList.setMinimumWidth((int) (dm.widthPixels * 1.5f));

        // The gain buttons stay hidden until a band is pressed; onPressCallback shows them and
        // clickCallback hides them again.
        Button btn = (Button)findViewById(R.id.o_btn_dec);
        btn.setVisibility(View.INVISIBLE);
        btn = (Button)findViewById(R.id.o_btn_add);
        btn.setVisibility(View.INVISIBLE);

        UpDowText upd = (UpDowText)findViewById(R.id.upd_fc);
        upd.setPec(0);
        // Fc is limited to 20–20000; Q to 0.3–15 in steps of 0.1.
        upd.setMinValue(20.0f);
        upd.setMaxValue(20000.0f);
        upd = (UpDowText)findViewById(R.id.upd_q);
        upd.setPec(2);
        upd.setMinValue(0.3f);
        upd.setMaxValue(15.0f);
        upd.setStep(0.1f);

        upd = (UpDowText)findViewById(R.id.upd_fc);
        upd.setOnMyValueChanged(new UpDowText.MyValueChanged() {
            @Override
            public void OnMyValueChanged(View view) {
                UpDowText upt = (UpDowText)view;
                // Fc is stored as is, while Gain and Q are kept in hundredths, hence the divisions
                // by 100 when the band is redrawn.
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc=(short)upt.getValue();
                eqList.setEq(_eqIndex, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Type, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / 100.0f, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q / 100.0f,CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Bypass);
                // Only the first change arms the timer. The send reads the model when it runs, so
                // later edits inside the 500 ms window go out with it.
                if(mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 500);
                }
            }
        });
        upd = (UpDowText)findViewById(R.id.upd_q);
        upd.setOnMyValueChanged(new UpDowText.MyValueChanged() {
            @Override
            public void OnMyValueChanged(View view) {
                UpDowText upt = (UpDowText)view;
                // Q goes back to hundredths, for example 1.5 becomes 150.
                CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q=(short)(upt.getValue() * 100);
                eqList.setEq(_eqIndex, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Type, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / 100.0f, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q / 100.0f,CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Bypass);
                if(mSendtimer == null) {
                    mSendtimer = new Timer();
                    mSendtimer.schedule(new MySendTask(), 500);
                }
            }
        });

        ButtonListener b = new ButtonListener();
        btn = (Button)findViewById(R.id.o_btn_dec);
        btn.setOnLongClickListener(b);
        btn.setOnClickListener(b);
        btn.setOnTouchListener(b);
        btn=(Button)findViewById(R.id.o_btn_add);
        btn.setOnLongClickListener(b);
        btn.setOnClickListener(b);
        btn.setOnTouchListener(b);

        // Only the low 16 bits of the product id are matched against DeviceDt's proid column. With
        // no matching row the method returns here, which also skips the scroll lock and the
        // connect-button setup below.
        String id=(CsysMess.Dm.DevInfo.ProId&0xffff)+"";
        DataTable dt=CsysMess.DeviceDt.Select("proid",id);
        if (dt.GetRows().size() == 0)
        {
            return;
        }
        int ocount=Integer.valueOf(dt.GetRow(0).getValue("outnum").toString());

        String chn;
        // Shows the first outnum channel tabs and hides the rest; with outnum 4, Out0–Out3 are
        // visible and Out4–Out7 are gone.
        for(int i=0;i<8;i++) {
            chn = "Out" + i;
            Button com = (Button) CCommon.getViewByName(this, chn);
            if (i<ocount)
            {
                com.setVisibility(View.VISIBLE);
            }
            if (i>=ocount)
            {
                com.setVisibility(View.GONE);
            }
        }
        HorizontalScrollView sv = (HorizontalScrollView) findViewById(R.id.sv_out);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consuming the touch while a band is selected keeps the scroll view from moving,
                // so a drag goes to the band instead.
                if(eqList.getSelectItem() != null)
                    return true;
                return false;
            }
        });

        btn = (Button) findViewById(R.id.o_btn_connect);
        int img = R.drawable.btn_style_offline;
        // The connect button reflects Online only here; afterwards only the offline notice changes
        // it.
        if(CsysMess.Dm.Online)
            img = R.drawable.btn_style_online;
        btn.setBackgroundResource(img);
    }

    /**
     * Index of the selected band, shared by the spinners, the gain buttons and MySendTask. A
     * channel switch keeps it, so the new channel opens on the same band index.
     */
    private int _eqIndex=0;
    /**
     * Pushes every band of the current channel to the graph. The Fc and Q fields show _eqIndex, the
     * band that their edits change.
     */
    private void refreshEq()
    {
        // The flag stays true only if no band has Bypass 0; a channel with no bands leaves it
        // true.
        _isAllBypass=true;

        for(int i=0;i<CsysMess.Dm.EqList.get(_chn).size();i++)
        {
            if (_isAllBypass)
                if (CsysMess.Dm.EqList.get(_chn).get(i).Bypass==0)
                    _isAllBypass=false;
            eqList.setEq(i, CsysMess.Dm.EqList.get(_chn).get(i).Type, CsysMess.Dm.EqList.get(_chn).get(i).Fc, CsysMess.Dm.EqList.get(_chn).get(i).Gain / 100.0f, CsysMess.Dm.EqList.get(_chn).get(i).Q / 100.0f,CsysMess.Dm.EqList.get(_chn).get(i).Bypass);
        }

        UpDowText upd_fc = (UpDowText)findViewById(R.id.upd_fc);
        UpDowText upd_q = (UpDowText)findViewById(R.id.upd_q);
        upd_fc.setValue(CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc);
        upd_q.setValue(CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q / 100.0f);

        // The bypass label shows only when every band is bypassed.
        int v=View.GONE;
        if (_isAllBypass)
        {
            v=View.VISIBLE;
        }
        TextView text = (TextView) findViewById(R.id.o_txt_bp);
        text.setVisibility(v);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The offline listener is registered only when CsysMess.Bo exists.
        if (CsysMess.Bo == null)
            return;
        CsysMess.Bo.addDeviceOffLineListener(this);
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (CsysMess.Bo != null)
            CsysMess.Bo.removeDeviceOffLineListener(this);
        // Cancelling mSendtimer here drops a send that has not yet run, and cancelling mtimer
        // stops any gain repeat.
        if (mSendtimer != null) {
            mSendtimer.cancel();
            mSendtimer = null;
        }
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // Back gives the same result, 4, as the on-screen back button.
            setResult(4);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.o_rel);
        int hei = rel.getHeight();
        Button btn_rest = (Button) findViewById(R.id.o_btn_reset);
        Button btn_bp = (Button) findViewById(R.id.o_btn_bypass);
        TextView txt_t = (TextView) findViewById(R.id.o_txt_tilte);
        Button btn_conn = (Button) findViewById(R.id.o_btn_connect);
        // Spreads the reset and bypass buttons evenly across the gap between the title and the
        // connect button. With a 400 px gap and 100 px buttons, offsetx is (400 - 200) / 3 = 66:
        // reset sits 76 px right of the title and bypass 66 + 100 px further on, both centred
        // vertically. This runs again each time the window regains focus.
        int wtd= btn_conn.getLeft() - txt_t.getRight();

        int offsetx = (wtd - btn_rest.getWidth() * 2) / 3;
        int y = (hei - btn_rest.getHeight()) / 2;
        int ccm=10;
        CCommon.setLayoutXY(btn_rest, txt_t.getRight() + ccm + offsetx, y);
        CCommon.setLayoutXY(btn_bp, txt_t.getRight() + offsetx * 2 + btn_rest.getWidth()+ccm, y);


        TextView tilte = (TextView) findViewById(R.id.o_txt_tilte);
        Button btn_back=(Button) findViewById(R.id.o_btn_back);
        TextView tx_mode = (TextView) findViewById(R.id.o_txt_mode);
        // The mode label fills the space between the back button and the title.
        tx_mode.setText(CsysMess.Dm.DevName);
        tx_mode.setWidth(tilte.getLeft() - btn_back.getRight());
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] bytes) {

        // Posts message 1 instead of touching the view here; the handler does the redraw.
        mHandler.sendEmptyMessage(1);
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The device went offline: the connect button switches to the offline style and
                // stays enabled.
                case 1:
                    Button btn = (Button) findViewById(R.id.o_btn_connect);
                    btn.setBackgroundResource(R.drawable.btn_style_offline);
                    btn.setEnabled(true);
                    break;
                case 2:
                    // One tick of a long-press repeat, applied in the same direction as the last
                    // press.
                    setVal(_isAdd);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void o_btn_connect_OnClick(View view)
    {
        // Result 3 tells the caller that connect was requested.
        setResult(3);
        finish();
    }

    public void o_btn_back_OnClick(View v)
    {
        setResult(4);
        finish();
    }

    public void btn_chn_OnClick(View v)
    {
        // A change still waiting for its send goes now, with the channel it was made on.
        if (mSendtimer != null && !_chn.equals(v.getTag().toString()))
            new MySendTask().run();
        // The tag of each channel button must be its "OutN" key.
        _chn=v.getTag().toString();
        String chn;
        for(int i=0;i<8;i++) {
            chn = "Out" + i;
            Button com = (Button) CCommon.getViewByName(this, chn);
            // Marks the chosen tab with a dark background and red text; all the others turn
            // transparent with white text.
            if (_chn.equals(chn))
            {
                com.setBackgroundColor(Color.parseColor("#424242"));
                com.setTextColor(Color.RED);
            }else
            {
                com.setBackgroundColor(Color.TRANSPARENT);
                com.setTextColor(Color.WHITE);
            }
        }
        refreshEq();
    }

    public void o_btn_reset_OnClick(View v) {
        TipDialog.showYesCancelDialog(this, R.string.ResetEq, R.string.ResetEqTip, true, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String text, long selectedRowId) {
                // -1 means the dialog was cancelled, and nothing changes.
                if (selectedRowId == -1) {
                    return;
                }

                // Gains are zeroed in the model and on the graph, then one ChEqReset clears the
                // whole channel on the device; no pending per-band send is involved.
                for (int i = 0; i <CsysMess.Dm.EqList.get(_chn).size(); i++)
                {
                    CsysMess.Dm.EqList.get(_chn).get(i).Gain=0;
                    eqList.setEq(i,CsysMess.Dm.EqList.get(_chn).get(i).Type, CsysMess.Dm.EqList.get(_chn).get(i).Fc, CsysMess.Dm.EqList.get(_chn).get(i).Gain / 100.0f, CsysMess.Dm.EqList.get(_chn).get(i).Q / 100.0f, CsysMess.Dm.EqList.get(_chn).get(i).Bypass);
                }
                byte chId =Byte.valueOf(_chn.replace("Out", ""));
                AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte) 0, chId, true);
            }
        });


    }


    private boolean _isAllBypass=true;
    public void o_btn_bypass_OnClick(View view)
    {

        // Toggles all bands at once. If all are bypassed, every band is enabled (Bypass 0);
        // otherwise, even in a mixed state, every band is bypassed.
        for(int i=0;i<CsysMess.Dm.EqList.get(_chn).size();i++)
        {
            if (_isAllBypass)
            {
                CsysMess.Dm.EqList.get(_chn).get(i).Bypass=0;
            }else
                CsysMess.Dm.EqList.get(_chn).get(i).Bypass=1;

            eqList.setEq(i,CsysMess.Dm.EqList.get(_chn).get(i).Type, CsysMess.Dm.EqList.get(_chn).get(i).Fc, CsysMess.Dm.EqList.get(_chn).get(i).Gain / 100.0f, CsysMess.Dm.EqList.get(_chn).get(i).Q / 100.0f, CsysMess.Dm.EqList.get(_chn).get(i).Bypass);
        }

        if (_isAllBypass)
        {
            _isAllBypass = false;
        }else
            _isAllBypass = true;

        byte chId=Byte.valueOf(_chn.replace("Out", ""));
        // Sends the bypass state of the whole band list in a single command.
        AmFunBuild.ChEqMultiBpSet(CsysMess.Dm.DevInfo.ProId,(byte)0,chId,CsysMess.Dm.EqList.get(_chn),true);

        int v=View.GONE;
        if (_isAllBypass)
        {
            v=View.VISIBLE;
        }

        TextView text = (TextView) findViewById(R.id.o_txt_bp);
        text.setVisibility(v);
    }


    @Override
    public void onInitiCallback(View view) {
        // Runs once the graph is ready, so the first draw has a graph to draw on. It then centres
        // the bypass label inside the EQ area.
        refreshEq();
        TextView text = (TextView) findViewById(R.id.o_txt_bp);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.o_rel_eq);

        int h = rel.getHeight();
        int w = rel.getWidth();
        CCommon.setLayoutXY(text, (w-text.getWidth())/2, (h-text.getHeight())/2);
    }

    @Override
    public void onPressCallback(View view, int type, int eqIndex) {
        Button btn = (Button)findViewById(R.id.o_btn_dec);
        btn.setVisibility(View.VISIBLE);
        btn = (Button)findViewById(R.id.o_btn_add);
        btn.setVisibility(View.VISIBLE);

        // Remembers the pressed band so that the gain buttons, Fc, Q and the send all act on it. A
        // change still waiting for its send goes first, with the band it was made on.
        if (mSendtimer != null && eqIndex != _eqIndex)
            new MySendTask().run();
        _eqIndex = eqIndex;
        refreshEq();
    }
    private Timer mSendtimer;
    @Override
    public void onValueChanged(View v, int type, int eqIndex) {
        // Only type 0 changes are copied, and Q is not taken from the graph. Gain goes to
        // hundredths and the cast truncates, so 3.5 gives 350.
        if(type != 0)
            return;
        _eqIndex = eqIndex;
        // The pressed band becomes the selected one, so the send that follows goes to it.
        CsysMess.Dm.EqList.get(_chn).get(eqIndex).Fc = (short) eqList.getMainPeqList()[eqIndex].Fc;
        CsysMess.Dm.EqList.get(_chn).get(eqIndex).Gain = (short) (eqList.getMainPeqList()[eqIndex].Gain * 100);

        if(mSendtimer == null) {
            mSendtimer = new Timer();
            mSendtimer.schedule(new MySendTask(), 500);
        }
    }

    @Override
    public void clickCallback(View view)
    {
        // A click on the graph hides the gain buttons but keeps _eqIndex, so the spinners still
        // edit that band.
        Button btn = (Button)findViewById(R.id.o_btn_dec);
        btn.setVisibility(View.INVISIBLE);

        btn = (Button)findViewById(R.id.o_btn_add);
        btn.setVisibility(View.INVISIBLE);
    }

    private Timer mtimer;
    private boolean _isAdd=true;
    class ButtonListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener
    {

        @Override
        public void onClick(View view) {
            // A short press moves the gain one step up or down.
            switch (view.getId())
            {
                case R.id.o_btn_add:
                    _isAdd = true;
                    break;
                case R.id.o_btn_dec:
                    _isAdd = false;
                    break;
            }
            setVal(_isAdd);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // releasing the button, or losing the touch to a scrolling parent, stops the
                    // repeat started by a long click
                    if (mtimer != null) {
                        mtimer.cancel();
                        mtimer = null;
                    }
                    break;
            }
            // Returning false lets the button still handle the click and the long click.
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId())
            {
                case R.id.o_btn_add:
                    _isAdd = true;
                    break;
                case R.id.o_btn_dec:
                    _isAdd = false;
                    break;
            }

            // An existing timer is reused, and the repeat task is added to it.
            if (mtimer == null) {
                mtimer = new Timer();
            }
            // Repeats every 200 ms until ACTION_UP or ACTION_CANCEL cancels mtimer. Each tick posts
            // message 2 so that setVal and the redraw run on the handler's thread rather than the
            // timer thread.
            mtimer.schedule(new MySetValueTask(), 200, 200);
            // Returning true consumes the long click, so releasing the button does not add one
            // more click step.
            return true;
        }
    }

    /**
     * The gain moves in 1 dB steps within -15 to 15 dB.
     */
    private float Step=1.0f;
    private float MinValue = -15, MaxValue = 15;
    private void setVal(boolean add)
    {
        float val = CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / (float)100;

        if (add)
        {
            // Clamps at the limits. At 14.5 dB, +1 gives 15.5, which is clamped to 15 and stored
            // as 1500. At 15 the value equals the stored one, so the method returns early and
            // nothing is redrawn or sent.
            if (val + Step > MaxValue)
                val = MaxValue;
            else
                val = val + Step;
            if (val == CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / 100.0f)
                return;
        }
        else
        {
            if (val - Step < MinValue)
                val = MinValue;
            else
                val = val - Step;
            if (val == CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / 100.0f)
                return;
        }
        // Rounding rather than truncating keeps float error from storing 1499 for 15.0.
        CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain = (short)Math.round(val * 100);

        eqList.setEq(_eqIndex, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Type, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Fc, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Gain / 100.0f, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Q / 100.0f, CsysMess.Dm.EqList.get(_chn).get(_eqIndex).Bypass);

        if(mSendtimer == null) {
            mSendtimer = new Timer();
            mSendtimer.schedule(new MySendTask(), 500);
        }
    }

    private class MySetValueTask extends TimerTask {

        @Override
        public void run() {

            // Runs on the timer thread, so it only posts message 2.
            mHandler.sendEmptyMessage(2);
        }
    }

    // sends the band changed since the last send to the device once the delay after the first change
    // has passed; selecting another band or channel sends first
    private class MySendTask extends TimerTask {

        @Override
        public void run() {
            // The send runs on the UI thread, where the changes are made, so none comes between
            // reading the model and clearing mSendtimer.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(this);
                return;
            }

            LogUtils.v("TimerSend","***********TimerSend**********");
            // The channel and band are read at send time, which is why a switch sends first,
            // before they change.
            byte chId=Byte.valueOf(_chn.replace("Out", ""));
            AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, (byte)_eqIndex, CsysMess.Dm.EqList.get(_chn).get(_eqIndex), true);
            // Clearing the timer lets the next change arm a new send. When run directly from a
            // band or channel switch, it also cancels the scheduled run, so the band is not sent
            // twice.
            if(mSendtimer != null) {
                mSendtimer.cancel();
                mSendtimer = null;
            }
        }
    }
}
