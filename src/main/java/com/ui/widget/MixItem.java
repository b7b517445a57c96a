/*
 * A row of up to four toggle buttons tagged In0 to In3. The tags of the buttons that are on are
 * kept in _inList, and each button's background shows whether its tag is in that list. A user tap
 * goes through inClick, which flips that tag, redraws that button and calls MyValueChanged.
 * addMix, removeMix and clearMix change the list from code and redraw all four buttons through
 * refreshMix without calling the listener. setInCount sets how many buttons show, and each time
 * the window gains focus initiCtr spreads the shown buttons evenly across the row.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.aty.R;
import com.ui.common.CCommon;

import java.util.ArrayList;
import java.util.List;

public class MixItem extends RelativeLayout {

    MyValueChanged valueChanged = null;

    public void setOnMyValueChanged(MyValueChanged Changed){
        valueChanged = Changed;
    }

    IMyClick iMyClick = null;
    public void setOnMyClickListener(IMyClick _iMyClick){
        iMyClick = _iMyClick;
    }

    /**
     * Inflated with attachToRoot true, so rootView is this MixItem.
     */
    View rootView = null;

    /**
     * Tags of the selected buttons, one copy each: addMix checks before adding and inClick adds
     * only when the tag is absent.
     */
    List<String> _inList = new ArrayList<String>();

    public MixItem(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.mix_item,this,true);

        TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
            }
        });

        Button btn_in0 =(Button) rootView.findViewById(R.id.btn_In0);
        Button btn_in1 =(Button) rootView.findViewById(R.id.btn_In1);
        Button btn_in2 =(Button) rootView.findViewById(R.id.btn_In2);
        Button btn_in3 =(Button) rootView.findViewById(R.id.btn_In3);

        // The four handlers differ only in their button; each reports the click before toggling,
        // so an IMyClick listener sees the state from before the tap.
        btn_in0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

        btn_in1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

        btn_in2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

        btn_in3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });
    }

    /**
     * Wires the same label and button handlers as the one-argument constructor.
     */
    public MixItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.mix_item,this,true);
        TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
            }
        });

        Button btn_in0 =(Button) rootView.findViewById(R.id.btn_In0);
        Button btn_in1 =(Button) rootView.findViewById(R.id.btn_In1);
        Button btn_in2 =(Button) rootView.findViewById(R.id.btn_In2);
        Button btn_in3 =(Button) rootView.findViewById(R.id.btn_In3);


        btn_in0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

        btn_in1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

        btn_in2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

        btn_in3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iMyClick != null)
                {
                    iMyClick.onMyClick(rootView);
                }
                inClick(v);
            }
        });

    }
    public void setText(String text)
    {
        TextView tv = (TextView) rootView.findViewById(R.id.lbl_text);
        tv.setText(text);
    }
    /**
     * Number of shown buttons, four by default; initiCtr lays out exactly this many.
     */
    private int _icount = 4;
    /**
     * The first count buttons are shown and the rest set GONE, so count 2 shows In0 and In1. The
     * new count affects placement only at the next window focus gain.
     */
    public void setInCount(int count)
    {
        _icount = count;
        String ex = "btn_In";
        for(int i=0;i<4;i++)
        {
            Button btn = (Button)CCommon.getViewByName(rootView,ex+i);
            if(i<count)
                btn.setVisibility(View.VISIBLE);
            else
                btn.setVisibility(View.GONE);

        }
    }
    public void setBackGround(int id)
    {
        LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.lly);
        ll.setBackgroundResource(id);
    }
    /**
     * An inch that is not a button tag is still stored and returned by getMixs but changes no
     * button.
     */
    public void addMix(String inch)
    {
        if (!_inList.contains(inch))
            _inList.add(inch);
        refreshMix();
    }
    /**
     * Removing an absent inch only redraws.
     */
    public void removeMix(String inch)
    {
        if (_inList.contains(inch))
            _inList.remove(inch);
        refreshMix();
    }
    public void clearMix()
    {
        _inList.clear();
        refreshMix();
    }
    /**
     * Returns the list field itself, so a caller's changes alter the selection without redrawing.
     */
    public List<String>  getMixs()
    {
        return _inList;
    }
    /**
     * Redraws all four buttons, hidden ones too, from the list. Tag In0 uses the in1 drawables,
     * In1 the in2 ones, and so on. A tag outside In0 to In3 matches no case and keeps the button's
     * background.
     */
    public void refreshMix()
    {
        String ex = "btn_In";
        for(int i=0;i<4;i++)
        {
            Button btn = (Button)CCommon.getViewByName(rootView,ex+i);
            String ch = btn.getTag().toString();
            if(!_inList.contains(ch))
            {
                switch (ch) {
                    case "In0":
                        btn.setBackgroundResource(R.drawable.in1_normal);
                        break;
                    case "In1":
                        btn.setBackgroundResource(R.drawable.in2_normal);
                        break;
                    case "In2":
                        btn.setBackgroundResource(R.drawable.in3_normal);
                        break;
                    case "In3":
                        btn.setBackgroundResource(R.drawable.in4_normal);
                        break;
                }
            }
            else {
                switch (ch) {
                    case "In0":
                        btn.setBackgroundResource(R.drawable.in1_select);
                        break;
                    case "In1":
                        btn.setBackgroundResource(R.drawable.in2_select);
                        break;
                    case "In2":
                        btn.setBackgroundResource(R.drawable.in3_select);
                        break;
                    case "In3":
                        btn.setBackgroundResource(R.drawable.in4_select);
                        break;
                }
            }
        }
    }
    /**
     * Sizes are known only after layout, so placement waits until the window gains focus and is
     * redone at each later gain; losing focus changes nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus)
            return;
        initiCtr();
    }
    /**
     * Places the shown buttons in the i_rel row with equal gaps before, between and after them,
     * and centres them vertically.
     */
    private void initiCtr()
    {

        RelativeLayout rel = (RelativeLayout) findViewById(R.id.i_rel);

        int hei =  rel.getHeight();
        int wtd = rel.getWidth();

        Button btn_in0 =(Button) rootView.findViewById(R.id.btn_In0);

        int h = btn_in0.getHeight();
        int w = btn_in0.getWidth();

        // spread the visible inputs evenly across the row
        int i = _icount;
        // Example: row width 403, button width 60 and four buttons leave 163 free; five gaps of 32
        // use 160, and half the remaining 3 gives an offset of 1.
        int offsetx = ( wtd - w * i) % (i + 1) / 2;
        int x = (wtd - w * i) / (i+1);
        int offsety = (hei - h)/2;

        String ex = "btn_In";
        for(int j=0;j<_icount;j++)
        {
            Button btn = (Button)CCommon.getViewByName(rootView,ex+j);
            // Button j comes after j+1 gaps and j button widths: with gap 32, width 60 and offset
            // 1, the third button (j 2) is at 3*32+2*60+1 = 217.
            CCommon.setLayoutXY(btn,(j+1)*x+j*w + offsetx,offsety);
        }

        // The row is made visible only after every button is placed.
        rel.setVisibility(View.VISIBLE);
    }

    /**
     * Present tags are removed and get the normal drawable, absent ones are added and get the
     * select drawable, with the same mapping as refreshMix. Of all the ways the list can change,
     * only this one calls MyValueChanged.
     */
    public void inClick(View v)
    {
        Button btn = (Button) v;
        String ch =btn.getTag().toString();
        if(_inList.contains(ch))
        {
            _inList.remove(ch);
            switch (ch)
            {
                case "In0":
                    btn.setBackgroundResource(R.drawable.in1_normal);
                    break;
                case "In1":
                    btn.setBackgroundResource(R.drawable.in2_normal);
                    break;
                case "In2":
                    btn.setBackgroundResource(R.drawable.in3_normal);
                    break;
                case "In3":
                    btn.setBackgroundResource(R.drawable.in4_normal);
                    break;
            }
        }
        else
        {
            _inList.add(ch);
            switch (ch)
            {
                case "In0":
                    btn.setBackgroundResource(R.drawable.in1_select);
                    break;
                case "In1":
                    btn.setBackgroundResource(R.drawable.in2_select);
                    break;
                case "In2":
                    btn.setBackgroundResource(R.drawable.in3_select);
                    break;
                case "In3":
                    btn.setBackgroundResource(R.drawable.in4_select);
                    break;
            }
        }
        if(valueChanged!=null) valueChanged.OnMyValueChanged(rootView);
    }

    public interface MyValueChanged{
        public void  OnMyValueChanged(View v);
    }
    public interface IMyClick{
        public void  onMyClick(View v);
    }
}
