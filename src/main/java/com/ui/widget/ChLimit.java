package com.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.aty.R;

/**
 * One limiter channel row: the channel label, then attack (1..100), release (1..2000) and
 * threshold (-30..0 dB) LimitItems declared in ch_limit.xml, so a tap on a value opens KeyBoard.
 */
public class ChLimit extends LinearLayout {

    public interface MyValueChanged {
        void OnMyValueChanged(View v);
    }

    private MyValueChanged valueChanged = null;
    private TextView txt;
    private LimitItem atk, rel, thd;

    public ChLimit(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.ch_limit, this, true);
        txt = (TextView) findViewById(R.id.chl_text);
        atk = initItem(R.id.chl_atk, "Attack", 1, 100);
        rel = initItem(R.id.chl_rel, "Release", 1, 2000);
        thd = initItem(R.id.chl_thd, "Threshold", -30, 0);
    }

    private LimitItem initItem(int id, String text, float min, float max) {
        LimitItem item = (LimitItem) findViewById(id);
        item.setText(text);
        item.setMinValue(min);
        item.setMaxValue(max);
        // any of the three values changing is reported as a change of this row
        item.setOnMyValueChanged(new LimitItem.MyValueChanged() {
            @Override
            public void OnMyValueChanged(View v) {
                if (valueChanged != null) valueChanged.OnMyValueChanged(ChLimit.this);
            }
        });
        return item;
    }

    public void setOnMyValueChanged(MyValueChanged changed) {
        valueChanged = changed;
    }

    public void setText(String text) {
        txt.setText(text);
    }

    /** Attack and release only: threshold stays editable in auto mode. */
    public void setEnable(boolean enable) {
        atk.setEnable(enable);
        rel.setEnable(enable);
    }

    public void setBackGround(int resId) {
        setBackgroundResource(resId);
    }

    public void setAtk(float val) { atk.setValue(val); }
    public float getAtk() { return atk.getValue(); }
    public void setRel(float val) { rel.setValue(val); }
    public float getRel() { return rel.getValue(); }
    public void setThd(float val) { thd.setValue(val); }
    public float getThd() { return thd.getValue(); }
}
