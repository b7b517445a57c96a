/*
 * A numeric stepper: a centre button shows a float Value, and minus and plus buttons move it by
 * Step within MinValue and MaxValue. A tap steps once through ButtonListener and setVal. A long
 * press starts a Timer whose MySetValueTask posts to mHandler, which repeats setVal until the
 * finger lifts. Tapping the centre button loads the current value and limits into KeyBoard's
 * static fields and opens its dialog, whose result replaces Value. valueChanged fires after each
 * keyboard result and each step that changes Value, while setValue updates silently.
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
import android.widget.RelativeLayout;

import com.ui.aty.R;
import com.ui.mydialog.KeyBoard;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class UpDowText extends RelativeLayout {


	private Context _context;

	MyValueChanged valueChanged=null;
	IMyClick iMyClick=null;

	/**
	 * Defaults are a range of 0 to 100, a step of 1 and one decimal. The setters only store
	 * values, so the current Value is pulled into a changed range only when a step clamps it.
	 */
	private float MinValue=0.0f;
	private float MaxValue=100f;
	private float Value =0.0f;
	private float Step =1.0f;
	/**
	 * Number of decimals used for display and handed to KeyBoard.
	 */
	private int   Pec = 1;

	private Timer mtimer;
	private View rootView = null;

	public interface MyValueChanged{
		void OnMyValueChanged(View v);
	}

	public interface IMyClick{
		void  onMyClick(View v);
	}

	public UpDowText(Context context) {
		super(context);

		_context = context;

        LayoutInflater mInflater = LayoutInflater.from(context);
		rootView = mInflater.inflate(R.layout.updowtext_layout, this, true);
		Button txt_val = rootView.findViewById(R.id.btn_text);
		txt_val.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);

				// KeyBoard reads its value, limits and decimals from static fields, so these are
				// assigned before the dialog is shown.
				KeyBoard.Val = Value;
				KeyBoard.Max = MaxValue;
				KeyBoard.Min = MinValue;
				KeyBoard.Pec = Pec;
				KeyBoard.showKeyBoardDialog(_context, new KeyBoard.OnValueChangedListener() {
					@Override
					public void valuechanged(float val) {
						// Shows the raw float text rather than the Pec-formatted one, so 5 appears
						// as "5.0" even with Pec 0; Value is taken as returned, with no clamping
						// here.
						Button txt = rootView.findViewById(R.id.btn_text);
						txt.setText(String.valueOf( val));
						Value = val;
						if (valueChanged!=null){
							valueChanged.OnMyValueChanged(rootView);
						}
					}
				});
			}
		});

		ButtonListener b = new ButtonListener();
		Button btn_dec = rootView.findViewById(R.id.btn_dec);
		btn_dec.setOnLongClickListener(b);
		btn_dec.setOnClickListener(b);
		btn_dec.setOnTouchListener(b);
		Button btn_add = rootView.findViewById(R.id.btn_add);
		btn_add.setOnLongClickListener(b);
		btn_add.setOnClickListener(b);
		btn_add.setOnTouchListener(b);
	}

	public UpDowText(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		rootView = mInflater.inflate(R.layout.updowtext_layout, this, true);
		Button txt_val = rootView.findViewById(R.id.btn_text);
		txt_val.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iMyClick!=null) iMyClick.onMyClick(rootView);
				KeyBoard.Val = Value;
				KeyBoard.Max = MaxValue;
				KeyBoard.Min = MinValue;
				KeyBoard.Pec = Pec;
				KeyBoard.showKeyBoardDialog(_context, new KeyBoard.OnValueChangedListener() {
					@Override
					public void valuechanged(float val) {
						Button txt = rootView.findViewById(R.id.btn_text);
						txt.setText(String.valueOf( val));
						Value = val;
						if (valueChanged!=null){
							valueChanged.OnMyValueChanged(rootView);
						}
					}
				});
			}
		});

		ButtonListener b = new ButtonListener();
		Button btn_dec = rootView.findViewById(R.id.btn_dec);
		btn_dec.setOnLongClickListener(b);
		btn_dec.setOnClickListener(b);
		btn_dec.setOnTouchListener(b);
		Button btn_add = rootView.findViewById(R.id.btn_add);
		btn_add.setOnLongClickListener(b);
		btn_add.setOnClickListener(b);
		btn_add.setOnTouchListener(b);
	}

	public void setOnMyValueChanged(MyValueChanged Changed){
		valueChanged=Changed;
	}

	public void setOnMyClickListener(IMyClick _iMyClick){
		iMyClick=_iMyClick;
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

	public void setStep(float step) {
		Step = step;
	}

	public void setMaxValue(float maxValue) {
		MaxValue = maxValue;
	}

	public void setPec(int n){
		Pec = n;
	}

	public float getValue() {
		return Value;
	}

	/**
	 * Builds a pattern with Pec zeros after the point: Pec 2 gives "######0.00", so 3.14159 shows
	 * "3.14", and Pec 0 gives "######0". Only the text is rounded; Value keeps full precision, and
	 * no listener is called.
	 */
	public void setValue(float val) {
		Value = val;
		String fat;
		if (Pec==0){
			fat = "######0";
		}
		else {
			fat = "######0.";
			for (int i = 0; i < Pec; i++) {
				fat += "0";
			}
		}
		DecimalFormat df = new DecimalFormat(fat);
		String s = df.format(Value);
		Button txt_val =  rootView.findViewById(R.id.btn_text);
		txt_val.setText(s);
	}

	/**
	 * Direction shared by click, long click and timer steps; the last button clicked or
	 * long-pressed decides it.
	 */
	private boolean _isAdd=true;

	/**
	 * Clamps to the limits: with Max 100, Step 1 and Value 99.5 the next step gives 100, and the
	 * one after equals Value and returns without notifying.
	 */
	private void setVal(boolean add){
		float val = Value;
		if (add){
			if (val+Step>MaxValue){
				val=MaxValue;
			}
			else {
				val+=Step ;
			}
			if (val==Value) return;
			setValue(val);
			if (valueChanged!=null){
				valueChanged.OnMyValueChanged(rootView);
			}
		}
		else{
			if (val-Step<MinValue){
				val=MinValue;
			}
			else {
				val-=Step ;
			}
			if (val==Value) return;
			setValue(val);
			if (valueChanged!=null){
				valueChanged.OnMyValueChanged(rootView);
			}
		}
	}


	class ButtonListener implements OnClickListener, OnTouchListener,OnLongClickListener {

		@Override
		public void onClick(View v) {
			// Any other id leaves _isAdd as it was.
			int id = v.getId();
			switch (id){
				case R.id.btn_add:
					_isAdd=true;
					break;
				case R.id.btn_dec:
					_isAdd=false;
					break;
			}
			setVal(_isAdd);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				// Releasing the finger, or a cancelled touch, stops the repeat timer started by
				// onLongClick.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (mtimer!=null){
						mtimer.cancel();
						mtimer=null;
					}
					break;
				default:
					return false;
			}
			if (iMyClick!=null) iMyClick.onMyClick(rootView);
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			switch (id){
				case R.id.btn_add:
					_isAdd=true;
					break;
				case R.id.btn_dec:
					_isAdd=false;
					break;
			}
			// A still-running timer is reused; only onTouch cancels it.
			if (mtimer==null)
				mtimer = new Timer();
			// The first repeat comes after 200 ms, then every 200 ms until ACTION_UP or
			// ACTION_CANCEL cancels the timer.
			mtimer.schedule(new MySetValueTask(), 200, 200);
			return true;
		}
	}

	private class MySetValueTask extends TimerTask {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	}
	
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the view, and
     * setVal runs there on every timer tick.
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
}
