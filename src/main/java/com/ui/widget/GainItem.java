/*
 * Shows a gain in dB as a seek bar, a "dB" label and a mute button whose icon shows the mute state
 * and which band the gain falls in. Bar progress 0 to 66 maps to -60 to +6 dB in 1 dB steps. Both
 * constructors do the same setup. setGain updates the view without notifying valueChanged, while a
 * change of bar position updates Gain and fires it. The mute button toggles Mute through setMute
 * and fires iMyClick before the toggle and muteChanged after it.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.aty.R;

import java.text.DecimalFormat;
import java.util.Locale;

public class GainItem extends RelativeLayout {

    public interface MyValueChanged
    {
        void OnMyValueChanged(View v);
    }

    public interface MyMuteChanged
    {
        void OnMyMuteChanged(View v);
    }

    MyValueChanged valueChanged = null;
    MyMuteChanged muteChanged = null;
    public void setOnMyValueChanged(MyValueChanged Changed)
    {
        valueChanged = Changed;
    }
    public void setOnMyMuteChanged(MyMuteChanged Changed)
    {
        muteChanged = Changed;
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

    IStopTrackingTouch iStopTrackingTouch = null;

    public void setonStopTrackingTouchListener(IStopTrackingTouch _iStopTrackingTouch)
    {
        iStopTrackingTouch = _iStopTrackingTouch;
    }
    /**
     * The bar range and its offset of 60 are fixed and do not follow these limits. MaxValue serves
     * only as the upper bound of the spk3 icon band, and MinValue is only stored and returned.
     */
    private float MinValue = -60;
    private float MaxValue=6;
    private float Gain=-60;
    /**
     * 0 means not muted; any other value shows the mute icon.
     */
    private byte Mute=0;
    View rootView = null;
    /**
     * True only while setGain moves the bar, so onProgressChanged ignores that change.
     */
    private boolean _refresh = false;
    /**
     * Set through the override below, which does not call super, so the View's own selected state
     * is left unchanged.
     */
    private boolean _selected =false;

    public GainItem(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.gain_item, this,
                true);
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_gain);
        // 66 steps of 1 dB, from -60 at 0 to +6 at 66.
        bar.setMax(66);
        bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
        btn_mute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // iMyClick sees the old mute state and muteChanged the new one.
                if (iMyClick != null) {
                    iMyClick.onMyClick(rootView);
                }
                if (Mute == 0) {
                    setMute((byte) 1);
                } else {
                    setMute((byte) 0);
                }
                if (muteChanged != null) {
                    muteChanged.OnMyMuteChanged(rootView);
                }
            }
        });

        TextView txt = (TextView) rootView.findViewById(R.id.lbl_gain);
        txt.setText("-60dB");
    }

    public GainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.gain_item, this,
                true);
        SeekBar bar = (SeekBar) rootView.findViewById(R.id.bar_gain);
        bar.setMax(66);
        bar.setOnSeekBarChangeListener(verticalSeekBarChangeListener);
        Button btn_mute = (Button) rootView.findViewById(R.id.btn_mute);
        btn_mute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (iMyClick != null) {
                    iMyClick.onMyClick(rootView);
                }
                if (Mute == 0) {
                    setMute((byte) 1);
                } else {
                    setMute((byte) 0);
                }
                if (muteChanged != null) {
                    muteChanged.OnMyMuteChanged(rootView);
                }
            }
        });
        TextView txt = (TextView) rootView.findViewById(R.id.lbl_gain);
        txt.setText("-60dB");

    }

    public boolean getSelected()
    {
        return _selected;
    }
    @Override
    public void setSelected(boolean value)
    {
        _selected = value;
    }

    public void setText(String text)
    {
        TextView tv = (TextView)rootView.findViewById(R.id.lbl_text);
        tv.setText(text);
    }

    public byte getMute() {
        return Mute;
    }

    /**
     * Unmuted icons go by gain band: up to -40 gives spk1, above -40 up to -20 gives spk2, and
     * above -20 up to MaxValue gives spk3. A gain above MaxValue sets no icon, so the previous one
     * stays.
     */
    public void setMute(byte mute) {
        Mute = mute;
        Button btn_mute = (Button)rootView.findViewById(R.id.btn_mute);
        if(Mute==0)
        {
            if(Gain<=-40){
                btn_mute.setBackgroundResource(R.drawable.spk1);
            }
            if(Gain>-40&&Gain<=-20)
            {
                btn_mute.setBackgroundResource(R.drawable.spk2);
            }
            if(Gain>-20&&Gain<=MaxValue)
            {
                btn_mute.setBackgroundResource(R.drawable.spk3);
            }
        }
        else
        {
            btn_mute.setBackgroundResource(R.drawable.mute);
        }
    }

    public float getMinValue() {
        return MinValue;
    }

    public void setMinValue(float minValue) {
        MinValue = minValue;
    }

    public float getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue(float maxValue) {
        MaxValue = maxValue;
    }

    public float getGain() {
        return Gain;
    }

    /**
     * Rounds the gain to a whole number for the label and moves the bar from that rounded text.
     * For example, -12.6 shows "-13dB" at progress 47. Gain itself keeps the unrounded value.
     */
    public void setGain(float value) {
        Gain = value;
        // A fixed locale keeps the formatted text in a form Float.parseFloat reads back below.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.CHINA);
        df.applyPattern("######0");
        String s = df.format(Gain);
        TextView txt = (TextView) rootView.findViewById(R.id.lbl_gain);
        txt.setText(s+"dB");
        _refresh = true;
        SeekBar bar = (SeekBar)findViewById(R.id.bar_gain);
        // the bar runs from 0 to 66 for -60dB..+6dB
        bar.setProgress((int) Float.parseFloat(s) + 60);

        Button btn_mute = (Button)rootView.findViewById(R.id.btn_mute);
        if(Mute==0)
        {
            if(Gain<=-40){
                btn_mute.setBackgroundResource(R.drawable.spk1);
            }
            if(Gain>-40&&Gain<=-20)
            {
                btn_mute.setBackgroundResource(R.drawable.spk2);
            }
            if(Gain>-20&&Gain<=MaxValue)
            {
                btn_mute.setBackgroundResource(R.drawable.spk3);
            }
        }
        else
        {
            btn_mute.setBackgroundResource(R.drawable.mute);
        }
        _refresh = false;
    }
    public void setBackGround(int id)
    {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llay_gain);
        ll.setBackgroundResource(id);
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
            // Unlike the delay widget there is no fromUser check. Any progress change is handled
            // except one made while setGain holds _refresh.
            if(_refresh)
                return;

            float oldval =Gain;
            // Progress 0 gives -60 and 66 gives +6.
            float vol = progress - 60;
            DecimalFormat df = new DecimalFormat("######0");
            String s =df.format(vol);
            // An unchanged gain returns before the label, icon or listener are touched.
            if(vol==oldval)
                return;
            Gain = vol;
            TextView txt = (TextView) rootView.findViewById(R.id.lbl_gain);
            txt.setText(s+"dB");
            Button btn_mute = (Button)rootView.findViewById(R.id.btn_mute);
            if(Mute==0)
            {
                if(Gain<=-40){
                    btn_mute.setBackgroundResource(R.drawable.spk1);
                }
                if(Gain>-40&&Gain<=-20)
                {
                    btn_mute.setBackgroundResource(R.drawable.spk2);
                }
                if(Gain>-20&&Gain<=MaxValue)
                {
                    btn_mute.setBackgroundResource(R.drawable.spk3);
                }
            }
            else
            {
                btn_mute.setBackgroundResource(R.drawable.mute);
            }
            if(valueChanged!=null)
            {
                valueChanged.OnMyValueChanged(rootView);

            }
        }
    };


}
