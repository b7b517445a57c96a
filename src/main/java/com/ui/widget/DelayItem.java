/*
 * Shows a delay value as a seek bar, a "mm" label and add and decrease buttons, keeping the bar,
 * the label and Value in step. Value is held in the unit that CCommon.MsToMm converts from, and
 * the bar works in tenths of the converted unit. A drag snaps the bar to a multiple of Step. A tap
 * steps once through setVal. A long press starts a Timer whose task posts message 1 to mHandler,
 * so setVal runs on the handler's thread until the finger lifts. Drags and steps report to
 * valueChanged, and the outer listeners receive rootView rather than the inner widget.
 */
package com.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.aty.R;
import com.ui.common.CCommon;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class DelayItem extends RelativeLayout {

    public interface MyValueChanged
    {
        void OnMyValueChanged(View v);
    }

    /**
     * Fired after a drag or a button step changes Value; setValue never fires it.
     */
    MyValueChanged valueChanged = null;

    public void setOnMyValueChanged(MyValueChanged Changed)
    {
        valueChanged = Changed;
    }

    public interface IMyClick
    {
        void onMyClick(View v);
    }
    IMyClick iMyClick = null;

    public void setOnMyClickListener(IMyClick _iMyClick)
    {
        iMyClick = _iMyClick;
    }

    public interface IStopTrackingTouch
    {
        void onStopTrackingTouch(View v);
    }

    /**
     * Fired when the finger leaves the bar, whether or not Value changed.
     */
    IStopTrackingTouch iStopTrackingTouch = null;

    public void setonStopTrackingTouchListener(IStopTrackingTouch _iStopTrackingTouch)
    {
        iStopTrackingTouch = _iStopTrackingTouch;
    }
    /**
     * Used only by the decrease branch of setVal, where it is compared with the converted value
     * temp.
     */
    private double MinValue = 0;
    /**
     * In the same unit as Value; it is converted with MsToMm and multiplied by ten to give the
     * bar's max.
     */
    private double MaxValue=20;
    private double Value=0;
    /**
     * In converted units; Step * 10 is the snapping grid for drags.
     */
    private double Step=1;
    View rootView = null;
    /**
     * True only while setValue moves the bar, so onProgressChanged ignores that change.
     */
    private boolean _refresh = false;
    /**
     * Direction shared by the button callbacks and the timer-driven handler, which reads it on
     * every repeat.
     */
    private boolean _isAdd= true;

    public DelayItem(Context context) {
        super(context);
        // With attachToRoot true, inflate returns the parent, so rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.delay_item, this,
                true);
        initil();
    }

    public DelayItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.delay_item, this,
                true);
        initil();

    }
    public void setText(String text)
    {
        TextView tv = (TextView)rootView.findViewById(R.id.lbl_text);
        tv.setText(text);
    }

    /**
     * Step is kept in millimetres. The bar's key increment is one step in tenths, so a 0.5 mm step
     * moves it by 5.
     */
    public void setStep(double delayms)
    {
        Step = CCommon.MsToMm(delayms);
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
        // The cast truncates, so a step of 0.25 gives an increment of 2, not 2.5.
        int stp = (int) (Step * 10);
        bar.setKeyProgressIncrement(stp);
    }

    public void setMinValue(double minValue) {
        MinValue = minValue;
    }

    public double getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(double maxValue) {

        MaxValue = maxValue;
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
        // The max is truncated: a converted maximum of 6.86 gives a bar max of 68.
        int mmMax = (int) ( CCommon.MsToMm(MaxValue) *10);
        bar.setMax(mmMax);
    }

    public double getValue() {
        return Value;
    }

    /**
     * Sets the value without notifying valueChanged. The bar position is truncated while the label
     * rounds: 3.46 converted gives progress 34 but the text "3.5mm".
     */
    public void setValue(double value) {
        Value = value;
        int  mm = (int) ( CCommon.MsToMm(value) *10);
        DecimalFormat df = new DecimalFormat("######0.0");
        String s = df.format(CCommon.MsToMm(Value));
        TextView txt = (TextView) rootView.findViewById(R.id.lbl_delay);
        txt.setText(s+"mm");
        _refresh = true;
        SeekBar bar = (SeekBar)findViewById(R.id.bar_delay);
        bar.setProgress(mm);
        _refresh = false;
    }

    public void setBackGround(int id)
    {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llay_delay);
        ll.setBackgroundResource(id);
    }


    /**
     * Sizes the bar from the default MaxValue and wires one ButtonListener to the click,
     * long-click and touch events of both buttons.
     */
    private void initil() {
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
        // the bar works in tenths of a millimetre
        int  mmMax  =  (int) ( CCommon.MsToMm(MaxValue) *10);
        bar.setMax(mmMax);
        bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        TextView txt = (TextView) rootView.findViewById(R.id.lbl_delay);
        txt.setText("0mm");

        ButtonListener b =new ButtonListener();
        Button btn_dec = (Button) rootView.findViewById(R.id.d_btn_dec);
        btn_dec.setOnLongClickListener(b);
        btn_dec.setOnClickListener(b);
        btn_dec.setOnTouchListener(b);
        Button btn_add = (Button) rootView.findViewById(R.id.d_btn_add);
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
    }

    private SeekBar.OnSeekBarChangeListener verticalSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(iStopTrackingTouch!=null)
            {
                iStopTrackingTouch.onStopTrackingTouch(rootView);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            // Programmatic moves, including the setProgress calls below, re-enter here with
            // fromUser false and stop.
            if (!fromUser)
                return;
            if(_refresh)
                return;
            int n = 0;
            int m = 0;
            double oldval =Value;
            // Current value in tenths, rounded, used only to tell whether the drag moved up or
            // down.
            String ss = String.format("%.0f", CCommon.MsToMm(Value)*10);
            int pro = Integer.valueOf(ss);
            int snapped=0;
            // snap the progress to a multiple of the step, rounding in the direction of movement
            if (progress > pro) {
                // Step * 10 must be at least 1; a Step under 0.1 makes the divisor zero and %
                // throws ArithmeticException.
                n = progress % (int) (Step * 10);
                m = ((int) (Step * 10) - n) % (int) (Step * 10);
                snapped = progress + m;
                double mmMax = CCommon.MsToMm(MaxValue);
                if (snapped > mmMax * 10) {
                    snapped = (int) (mmMax * 10);
                }
                seekBar.setProgress(snapped);
            } else {

                n = progress % (int) (Step * 10);
                snapped = progress - n;
                if (snapped < 0) {
                    snapped = 0;
                }
                seekBar.setProgress(snapped);

            }
            // The snapped tenths are converted back. If the result equals the old value, the label
            // and listener are left alone.
            double vol = CCommon.MmtoMs((double)snapped/10.0);
            if(vol==oldval)
                return;
            Value = vol;
            double mm = CCommon.MsToMm(Value);
            String s = String.format("%.1f", mm);

            TextView txt = (TextView) rootView.findViewById(R.id.lbl_delay);
            txt.setText(s+"mm");
            if(valueChanged!=null)
            {
                valueChanged.OnMyValueChanged(rootView);
            }
        }
    };

    /**
     * Moves Value one Step up or down in converted units and clamps it, then moves the bar,
     * rewrites the label and fires valueChanged. This happens even when clamping leaves the value
     * unchanged. Example: with a maximum of 6.8, a value of 6.5 and a step of 0.5, adding gives
     * 6.8.
     */
    private void setVal(boolean add)
    {
        TextView txt = (TextView) rootView.findViewById(R.id.lbl_delay);
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_delay);
        double val=0;
        double mmMax =CCommon .MsToMm(MaxValue);
        double temp = CCommon.MsToMm(Value);
        if(add){

            if(temp+Step>mmMax)
            {
                temp= mmMax;
            }
            else
            {
                temp+=Step ;
            }
            // This programmatic setProgress arrives with fromUser false, so the seek listener does
            // not step the value again.
            bar.setProgress((int) (10*temp));
            val =CCommon.MmtoMs(temp );
            Value = val;
            DecimalFormat df = new DecimalFormat("######0.0");
            String s = df.format(temp);
            txt.setText(s+"mm");
            if(valueChanged!=null)
            {
                valueChanged.OnMyValueChanged(rootView);

            }
        }
        else
        {
            // MinValue is compared as given, without MsToMm.
            if((temp-Step)<MinValue)
            {
                temp= MinValue;

            }
            else
            {
                temp-=Step ;
            }
            bar.setProgress((int) (10*temp));
            val =CCommon.MmtoMs(temp);
            Value = val;
            DecimalFormat df = new DecimalFormat("######0.0");
            String s = df.format(temp);
            txt.setText(s+"mm");
            if(valueChanged!=null)
            {
                valueChanged.OnMyValueChanged(rootView);
            }
        }
    }
    /**
     * Created by onLongClick and cancelled and cleared when the touch ends.
     */
    private Timer mtimer;
    /**
     * Runs on the Timer's thread, so it only posts a message and leaves the view work to mHandler.
     */
    private class MySetValueTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);

        }
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, which is
     * where setVal then runs.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setVal(_isAdd);
                    break;
            }
        }
    };
    /**
     * One listener serves both buttons. A tap steps once, and a long press repeats every 100 ms
     * until the finger lifts or the touch is cancelled.
     */
    class ButtonListener implements OnClickListener, OnTouchListener,OnLongClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Sets the direction from the button id and then steps once.
            switch (v.getId())
            {
                case R.id.d_btn_add:
                    _isAdd =true;
                    break;
                case R.id.d_btn_dec:
                    _isAdd =false;
                    break;
            }
            setVal(_isAdd);
        }
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            switch(action)
            {
                // ACTION_DOWN only falls through to the iMyClick notice below.
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mtimer != null)
                    {
                        mtimer.cancel();
                        mtimer = null;
                    }
                    break;
                default:
                    // Only down, up and cancel reach iMyClick; moves and other actions return here.
                    return false;
            }
            if(iMyClick!=null)
            {
                iMyClick.onMyClick(rootView);
            }
            // Returns false so the buttons still deliver their click and long-click events.
            return false;
        }
        @Override
        public boolean onLongClick(View v)
        {
            switch (v.getId())
            {
                case R.id.d_btn_add:
                    _isAdd =true;
                    break;
                case R.id.d_btn_dec:
                    _isAdd =false;
                    break;
            }
            // The timer is reused if present, and each long press schedules another repeating task
            // on it.
            if (mtimer == null)
            {

                mtimer = new Timer();
            }
            // repeat the step while the button is held
            mtimer.schedule(new MySetValueTask(), 100, 100);
            // Returning true keeps the release after a long press from also firing onClick.
            return true;
        }
    }

}
