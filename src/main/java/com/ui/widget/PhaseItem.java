/*
 * A two-way phase selector: a label and two buttons, one for phase 0 and one for phase 1, with one
 * drawn selected and the other normal. Taps on the label or either button report the inflated root
 * to IMyClick. Button taps then go to inClick, which reads the phase from the button's tag, swaps
 * the backgrounds and calls MyValueChanged only when the phase really changes. setPhase applies
 * the same look from code without notifying. Once the window gains focus, the buttons are spaced
 * evenly across rel_phase and the row is shown.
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

public class PhaseItem extends RelativeLayout  {

	/**
	 * Listeners set by the two setters below; either may stay null, in which case its callbacks
	 * are skipped.
	 */
	MyValueChanged valueChanged=null;
	IMyClick iMyClick=null;
	View rootView = null;

	/**
	 * Starts at 0, but no button background is set until setPhase or a real change, so the first
	 * look comes from the layout; clicking button 0 before any setPhase is ignored because _phase
	 * already equals 0.
	 */
	private byte _phase = 0;

	public interface MyValueChanged{
		void OnMyValueChanged(View v);
	}

	public interface IMyClick{
		void onMyClick(View v);
	}

	public PhaseItem(Context context) {
		super(context);

		LayoutInflater mInflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view, so rootView is the PhaseItem itself
		// and listeners receive it.
		rootView = mInflater.inflate(R.layout.phase_item, this, true);
		TextView tv = rootView.findViewById(R.id.lbl_text);

		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
			}
		});
		Button btn0 = rootView.findViewById(R.id.p_btn_0);
		Button btn1 = rootView.findViewById(R.id.p_btn_1);

		// iMyClick runs before inClick, so that listener still sees the old phase through
		// getPhase.
		btn0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
				inClick(v);
			}
		});

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
				inClick(v);
			}
		});
	}

	public PhaseItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = LayoutInflater.from(context);
		rootView = mInflater.inflate(R.layout.phase_item, this, true);
		TextView tv = rootView.findViewById(R.id.lbl_text);

		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
			}
		});
		Button btn0 = rootView.findViewById(R.id.p_btn_0);
		Button btn1 = rootView.findViewById(R.id.p_btn_1);

		btn0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
				inClick(v);
			}
		});

		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
				inClick(v);
			}
		});
	}

	public void setOnMyValueChanged(MyValueChanged Changed){
		valueChanged=Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick){
		iMyClick=_iMyClick;
	}

	/**
	 * Code-side counterpart of inClick with the same backgrounds, but with no same-value check and
	 * no valueChanged call; a value other than 0 or 1 is stored while both buttons keep their
	 * current look.
	 */
	public void setPhase(byte phase){
		_phase =phase;
		switch (_phase){
			case 0:
			{
				Button btn = rootView.findViewById(R.id.p_btn_0);
				btn.setBackgroundResource(R.drawable.phase_0_select);

				btn =rootView.findViewById(R.id.p_btn_1);
				btn.setBackgroundResource(R.drawable.phase_180_normal);
				break;
			}
			case 1:
			{
				Button btn = rootView.findViewById(R.id.p_btn_1);
				btn.setBackgroundResource(R.drawable.phase_180_select);

				btn = rootView.findViewById(R.id.p_btn_0);
				btn.setBackgroundResource(R.drawable.phase_0_normal);
				break;
			}
			default:
				break;
		}
	}

	public byte getPhase(){
		return _phase;
	}


	public void setText( String text){
		TextView tv = rootView.findViewById(R.id.lbl_text);
		tv.setText(text);
	}

	public void setBackGround(int id){
		LinearLayout llphase = rootView.findViewById(R.id.llphase);
		llphase.setBackgroundResource(id);
	}

	/**
	 * Resolves an id from its resource name at runtime within the app package, then searches this
	 * view's tree for it.
	 */
	private View getViewByName(String name) {
		int id = getResources().getIdentifier(name, "id", rootView.getContext().getPackageName());
		return this.findViewById(id);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Sizes are only known after layout, so placement waits for focus; it reruns every time
		// the window regains focus.
		if (!hasFocus) return;
		RelativeLayout rel =  this.findViewById(R.id.rel_phase);
		int hei = rel.getHeight();
		int wtd = rel.getWidth();
		Button btn0 = rootView.findViewById(R.id.p_btn_0);
		Button btn1 = rootView.findViewById(R.id.p_btn_1);
		int h = btn0.getHeight();
		int w = btn0.getWidth();
		
		// Spare width is split into three equal gaps with half the division remainder added on the
		// left; e.g. width 300 and button 80 give spare 140, x 46, offsetx 1, so btn0 sits at 47
		// and btn1 at 173. Height 60 with button 40 centres them at 10.
		int offsetx = ((wtd-w*2) % 3)/2;
		int x = (wtd-w*2)/3;
		int offsety = (hei-h) / 2;
		
		CCommon.setLayoutXY(btn0, x+offsetx, offsety);
		CCommon.setLayoutXY(btn1, x*2+w+offsetx, offsety);
		// The row is shown only after both buttons have been placed.
		rel.setVisibility(View.VISIBLE);
	}

	public void inClick(View v){

		Button b = (Button)v;
		// Each button's tag holds its phase as text; a tag that is not a number in byte range
		// makes parseByte throw.
		String tag = b.getTag().toString();
		byte ph = Byte.parseByte(tag);

		//相同退出
		if (ph== _phase){
			return;
		}

		switch (ph){
			case 0: {
				_phase = 0;
				Button btn = (Button) v;
				btn.setBackgroundResource(R.drawable.phase_0_select);
				Button btn_180 = rootView.findViewById(R.id.p_btn_1);
				btn_180.setBackgroundResource(R.drawable.phase_180_normal);
				break;
			}
			case 1: {
				_phase = 1;
				Button btn = (Button) v;
				btn.setBackgroundResource(R.drawable.phase_180_select);
				Button btn_0 = rootView.findViewById(R.id.p_btn_0);
				btn_0.setBackgroundResource(R.drawable.phase_0_normal);
				break;
			}
			default:
				break;
		}

		// Reached only on a real change, since clicking the already selected phase returned
		// earlier.
		if (valueChanged!=null){
			valueChanged.OnMyValueChanged(this.rootView);
		}
	}
}
