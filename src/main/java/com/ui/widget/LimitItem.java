/*
 * A numeric stepper view: minus and plus buttons move a float value by Step within MinValue and
 * MaxValue, and a centre button shows it rounded to Pec decimals. A tap steps once. A long press
 * starts a Timer whose task posts to mHandler, which repeats the step until the finger lifts or
 * the touch is cancelled. Each change made by the buttons or the keyboard dialog calls the
 * MyValueChanged listener, and presses on the buttons report to IMyClick. Only the constructor
 * taking an AttributeSet opens the KeyBoard dialog from the centre button.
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
import android.widget.TextView;

import com.ui.aty.R;
import com.ui.mydialog.KeyBoard;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class LimitItem extends RelativeLayout {

    MyValueChanged valueChanged = null;

    public void setOnMyValueChanged(MyValueChanged Changed){
        valueChanged = Changed;
    }
    IMyClick iMyClick = null;
    public void setOnMyClickListener(IMyClick _iMyClick){
        iMyClick = _iMyClick;
    }
    /**
     * Setting a limit does not move or redraw the current Value; the limits only act when setVal
     * next steps.
     */
    private float MinValue = 0;
    public float getMinValue() {
        return MinValue;
    }

    public void setMinValue(float minValue) {
        MinValue = minValue;
    }

    public float getMaxValue() {
        return MaxValue;
    }

    /**
     * Amount added or removed per tap or timer tick. setVal clamps to the limits, so the last step
     * before a limit can be shorter than Step.
     */
    public void setStep(float step){
        Step = step;
    }

    public void setMaxValue(float maxValue) {
        MaxValue = maxValue;
    }

    /**
     * Decimal places used by setValue; the new count shows only on the next setValue call.
     */
    public void setPec(int n)
    {
        Pec = n;
    }

    private float MaxValue = 100;
    private float Value = 0;
    private float Step = 1;
    private int Pec = 0;

    public float getValue() {
        return Value;
    }

    public void setValue(float val) {
        // Value is stored exactly as passed, without clamping to MinValue or MaxValue; only the
        // shown text is rounded.
        Value = val;
        String fat = "######0";
        if(Pec == 0)
        {
            fat = "######0";
        }
        else {
            // For Pec 2 the pattern becomes "######0.00", so 3.14159 shows as "3.14"; with Pec 0
            // the value is shown as a whole number.
            fat = "######0.";
            for (int i = 0; i < Pec; i++) {
                fat += "0";
            }
        }
        DecimalFormat df = new DecimalFormat(fat);
        String s = df.format(Value);
        Button txt_val = (Button)rootView.findViewById(R.id.btn_text);
        txt_val.setText(s);
    }

    /**
     * The layout is inflated with attachToRoot true, so rootView is this LimitItem and every child
     * lookup goes through it.
     */
    View rootView = null;
    public LimitItem(Context context) {
        super(context);
        _context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.limit_item_layout,this,true);
        Button txt_val = (Button) rootView.findViewById(R.id.btn_text);
        // In this constructor a centre-button tap only reports the click and does not open the
        // keyboard dialog.
        txt_val.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
            }
        });
        // One ButtonListener serves both buttons and tells them apart by view id; it is set as
        // click, long-click and touch listener so taps, long presses and releases all reach it.
        ButtonListener b = new ButtonListener();
        Button btn_dec = (Button) rootView.findViewById(R.id.btn_dec);

        btn_dec.setOnLongClickListener(b);
        btn_dec.setOnClickListener(b);
        btn_dec.setOnTouchListener(b);

        Button btn_add = (Button)rootView.findViewById(R.id.btn_add);
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);
    }
    public void setText(String text)
    {
        TextView tv = (TextView) rootView.findViewById(R.id.limit_text);
        tv.setText(text);
    }
    public void setEnable(boolean enable)
    {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.ll_limit);
        if(enable)
            ll.setBackgroundResource(R.drawable.limit_enble);
        else
            ll.setBackgroundResource(R.drawable.limit_disanble);

        Button btn_dec =(Button) rootView.findViewById(R.id.btn_dec);
        Button btn_add =(Button) rootView.findViewById(R.id.btn_add);
        btn_dec.setEnabled(enable);
        btn_add.setEnabled(enable);

        Button txt_val =(Button) rootView.findViewById(R.id.btn_text);
        txt_val.setEnabled(enable);
    }
    /**
     * Direction of the current step, set by the last tap or long press and read by setVal, also on
     * timer ticks through mHandler.
     */
    private boolean _isAdd = true;
    /**
     * Non-null only while a long press is repeating.
     */
    private Timer mtimer;
    /**
     * Example: Value 98, Step 5 and MaxValue 100 make 103, which is clamped to 100; a second add
     * yields 100 again and returns early.
     */
    private void setVal(boolean add)
    {
        float val = Value;
        if(add)
        {
            if(val+Step>MaxValue)
                val = MaxValue;
            else
                val+=Step;
            // Returning when nothing changed means a press at a limit neither redraws nor calls
            // the listener.
            if(val == Value)
                return;
            setValue(val);

            if(valueChanged!=null) valueChanged.OnMyValueChanged(rootView);
        }
        else
        {
            if(val-Step<MinValue)
                val = MinValue;
            else
                val -= Step;

            if(val == Value)
                return;
            setValue(val);
            if(valueChanged!=null) valueChanged.OnMyValueChanged(rootView);
        }
    }

    /**
     * Kept so the centre button can open the KeyBoard dialog.
     */
    private Context _context;
    public LimitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.limit_item_layout,this,true);
        Button txt_val =(Button) rootView.findViewById(R.id.btn_text);
        txt_val.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
            }
        });

        ButtonListener b = new ButtonListener();
        Button btn_dec =(Button) rootView.findViewById(R.id.btn_dec);

        btn_dec.setOnLongClickListener(b);
        btn_dec.setOnClickListener(b);
        btn_dec.setOnTouchListener(b);

        Button btn_add =(Button) rootView.findViewById(R.id.btn_add);
        btn_add.setOnLongClickListener(b);
        btn_add.setOnClickListener(b);
        btn_add.setOnTouchListener(b);

        // Replaces the listener set above, so in this constructor a tap reports the click and then
        // opens the keyboard.
        txt_val.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }

                // These KeyBoard fields are static and shared by every caller, so they are filled
                // from this item just before the dialog is shown.
                KeyBoard.Val = Value;
                KeyBoard.Max = MaxValue;
                KeyBoard.Min = MinValue;
                KeyBoard.Pec = Pec;
                KeyBoard.showKeyBoardDialog(_context, new KeyBoard.OnValueChangedListener() {
                    @Override
                    public void valuechanged(float val) {
                        // A value from the dialog has no clamp or equality check here, so the
                        // listener is called even when the value is unchanged.
                        setValue(val);
                        if(valueChanged != null)
                        {
                            valueChanged.OnMyValueChanged(rootView);
                        }
                    }
                });
            }
        });
    }

    class ButtonListener extends Object implements OnClickListener,OnTouchListener,OnLongClickListener {
        @Override
        public void onClick(View v) {

            // Ids other than btn_add and btn_dec leave _isAdd as it was.
            switch (v.getId())
            {
                case R.id.btn_add:
                    _isAdd = true;
                    break;
                case R.id.btn_dec:
                    _isAdd = false;
                    break;
            }
            setVal(_isAdd);
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false below leaves the event to the button, so its own click and
            // long-press detection still runs.
            switch (event.getAction())
            {
                // releasing, or a cancelled touch, stops the repeat timer, then reports the click
                // like a press
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(mtimer!=null)
                    {
                        mtimer.cancel();
                        mtimer = null;
                    }
                case MotionEvent.ACTION_DOWN:
                    if(iMyClick != null)
                    {
                        iMyClick.onMyClick(rootView);
                    }
                    break;
            }
            return false;
        }
        @Override
        public boolean onLongClick(View v) {

            switch (v.getId())
            {
                case R.id.btn_add:
                    _isAdd = true;
                    break;
                case R.id.btn_dec:
                    _isAdd = false;
                    break;
            }
            // An existing timer is reused; a new one is made only after a release has cancelled
            // and cleared the last.
            if(mtimer == null)
            {
                mtimer = new Timer();
            }
            // The first step comes 200 ms after the long press, then one every 200 ms until
            // ACTION_UP or ACTION_CANCEL cancels the timer.
            mtimer.schedule(new MySetValueTask(),200,200);

            // Returning true consumes the long press, so the button does not also step once more
            // as a click on release.
            return true;
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts message 1 and leaves view changes to
     * mHandler.
     */
    private class MySetValueTask extends  TimerTask
    {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }
    /**
     * The Handler is created with the view, so it handles messages on the thread that built the
     * view, where setVal may update the Button text.
     */
    public Handler mHandler = new Handler() {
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
     * Both callbacks receive rootView, which is this LimitItem.
     */
    public interface MyValueChanged{
        public void  OnMyValueChanged(View v);
    }
    public interface IMyClick{
        public void  onMyClick(View v);
    }
}
