/*
 * A check box made of a label and a button whose background drawable shows both the checked state
 * and whether the control is enabled. _ischeck and _enble are the shared state: setChecked and
 * setEnable pick one of four drawables from them. Taps on the label or the button flip _ischeck
 * and show the enabled-style drawable. Taps report to IMyClick first; only a tap on the button
 * also calls MyCheckChanged, and setChecked calls neither listener.
 */
package com.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;

public class MyCheckBox extends RelativeLayout {

    MyCheckChanged checkChanged = null;

    public void setOnMyCheckChanged(MyCheckChanged changed){
        checkChanged = changed;
    }
    IMyClick iMyClick = null;
    public void setOnMyClickListener(IMyClick _iMyClick){
        iMyClick = _iMyClick;
    }
    private boolean _ischeck = false;
    /**
     * Chooses between the normal and the disabled drawables; starts true.
     */
    private boolean _enble = true;
    public boolean getCheck()
    {
        return _ischeck;
    }
    /**
     * Enabled shows copy_select or copy_normal, disabled shows copy_disanble_select or
     * copy_disanble.
     */
    public void setChecked(boolean check)
    {
        _ischeck = check;
        Button  btn =(Button) rootView.findViewById(R.id.btn);
        if(_enble)
        {
            int id;
            if(_ischeck)
                id = R.drawable.copy_select;
            else
                id = R.drawable.copy_normal;
            btn.setBackgroundResource(id);
        }
        else
        {
            int id;
            if(_ischeck)
                id = R.drawable.copy_disanble_select;
            else
                id = R.drawable.copy_disanble;
            btn.setBackgroundResource(id);
        }
    }

    /**
     * Disabling also disables both views, so neither receives taps until re-enabled, and greys the
     * label; the button is redrawn so the checked state stays visible.
     */
    public void setEnable(boolean enable)
    {
        _enble = enable;
        TextView tv =(TextView) rootView.findViewById(R.id.txt);
        Button   btn =(Button) rootView.findViewById(R.id.btn);
        tv.setEnabled(enable);
        btn.setEnabled(enable);
        if(_enble)
        {
            int id;
            if(_ischeck)
                id = R.drawable.copy_select;
            else
                id = R.drawable.copy_normal;
            btn.setBackgroundResource(id);
            tv.setTextColor(Color.WHITE);
        }
        else
        {
            int id;
            if(_ischeck)
                id = R.drawable.copy_disanble_select;
            else
                id = R.drawable.copy_disanble;
            btn.setBackgroundResource(id);
            tv.setTextColor(Color.GRAY);
        }
    }

    public void setText(String text)
    {
        TextView tv =(TextView) rootView.findViewById(R.id.txt);
        tv.setText(text);
    }
    /**
     * Inflated with attachToRoot true, so rootView is this MyCheckBox.
     */
    View rootView = null;
    public MyCheckBox(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.mycheckbox,this,true);
        intil();
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.mycheckbox,this,true);
        intil();
    }

    /**
     * Both constructors call this after inflating, because the handlers look views up through
     * rootView.
     */
    private void intil()
    {
        TextView tv =(TextView) rootView.findViewById(R.id.txt);
        Button   btn =(Button) rootView.findViewById(R.id.btn);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                // The label toggles the same state as the button but does not call checkChanged.
                if(_ischeck)
                {
                    _ischeck = false;
                    Button  btn =(Button) rootView.findViewById(R.id.btn);
                    btn.setBackgroundResource(R.drawable.copy_normal);
                }
                else
                {
                    _ischeck = true;
                    Button  btn =(Button) rootView.findViewById(R.id.btn);
                    btn.setBackgroundResource(R.drawable.copy_select);
                }
            }
        });

        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                // The state flips before checkChanged is called, so getCheck inside the listener
                // returns the new value.
                if(_ischeck)
                {
                    _ischeck = false;
                    Button  btn =(Button) rootView.findViewById(R.id.btn);
                    btn.setBackgroundResource(R.drawable.copy_normal);
                }
                else
                {
                    _ischeck = true;
                    Button  btn =(Button) rootView.findViewById(R.id.btn);
                    btn.setBackgroundResource(R.drawable.copy_select);
                }
                if(checkChanged!=null) {
                    checkChanged.OnMyCheckChanged(rootView);
                }
            }
        });
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus)
            return;
    }

    public interface MyCheckChanged{
        public void  OnMyCheckChanged(View v);
    }
    public interface IMyClick{
        public void  onMyClick(View v);
    }
}
