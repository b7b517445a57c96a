/*
 * Shows a channel-copy picker with up to eight source and eight target checkboxes and reports the
 * chosen source and targets as comma-separated tag strings. Checking a source unchecks the other
 * sources and disables the matching target, so a channel cannot be copied onto itself. OK passes
 * both lists to the listener and closes only when each side has at least one box checked; close
 * dismisses without a callback. State lives in static fields, so each call replaces the view and
 * listener of any earlier dialog.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.widget.MyCheckBox;

public class CopyDialog {
	private static AlertDialog alertDialog;
	private static OnValueChangedListener _mvalchanged;
	public static View rootView ;
	public static void showDialog(Context context, int chncount, OnValueChangedListener mvalchanged) {
		rootView = LayoutInflater.from(context).inflate(R.layout.copydialog, null, false);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context,R.style.MyDialogStyle);
		_mvalchanged = mvalchanged;
		MyCheckBox chkf;
		MyCheckBox chkt;

		// Boxes are found by the names f_chk_OutN and t_chk_OutN for N from 0 to 7. Pairs at or
		// beyond chncount are hidden, so a chncount of 4 shows CH1 to CH4.
		for(int i = 0 ;i <8;i++){
			 chkf = (MyCheckBox)CCommon.getViewByName(rootView, "f_chk_Out" + i);
			 chkt = (MyCheckBox)CCommon.getViewByName(rootView, "t_chk_Out" + i);
			if(i >= chncount){
				chkf.setVisibility(View.GONE);
				chkt.setVisibility(View.GONE);
			}
			String key="CH"+(i+1);
			chkf.setText(key);
			chkt.setText(key);
			chkf.setOnMyCheckChanged(new MyCheckBox.MyCheckChanged() {
				@Override
				public void	OnMyCheckChanged(View v){
					 MyCheckBox chk = (MyCheckBox)v;
					boolean isChecked = chk.getCheck();
					 // Sources and targets are matched by tag text, so the f box and t box of the
					 // same channel must carry the same tag.
					 String ch = chk.getTag().toString();
					for(int i = 0 ;i <8;i++) {
						MyCheckBox chkt =(MyCheckBox) CCommon.getViewByName(rootView, "t_chk_Out" + i);
						if (isChecked) {
							MyCheckBox chkf = (MyCheckBox) CCommon.getViewByName(rootView, "f_chk_Out" + i);
							if(!ch.equals(chkf.getTag().toString()))chkf.setChecked(false);
							if(ch.equals(chkt.getTag().toString())) {
								chkt.setChecked(false);
								chkt.setEnable(false);
							}
							else chkt.setEnable(true);
						}
						else chkt.setEnable(true);
					}
				}
			});
		}
		Button btn = (Button)rootView.findViewById(R.id.btn_close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Button btnok = (Button)rootView.findViewById(R.id.btn_ok);
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String fch = "";
				String tch = "";
				// Only the first chncount pairs are read, so hidden boxes never contribute.
				for(int i =0;i<chncount;i++){
					MyCheckBox chkf = (MyCheckBox)CCommon.getViewByName(rootView,"f_chk_Out"+i);
					if(chkf.getCheck()) fch += chkf.getTag().toString()+",";
					MyCheckBox chkt = (MyCheckBox)CCommon.getViewByName(rootView,"t_chk_Out"+i);
					if(chkt.getCheck()) tch += chkt.getTag().toString()+",";
				}
				// With no source or no target checked, the dialog stays open and nothing is
				// reported.
				if(fch.equals(""))return;
				if(tch.equals(""))return;
				// Drops the trailing comma: a source tagged A with targets tagged B and D gives
				// "A" and "B,D".
				fch = fch.substring(0,fch.length()-1);
				tch = tch.substring(0,tch.length()-1);
				if(_mvalchanged != null)_mvalchanged.valuechanged(fch,tch);
				alertDialog.dismiss();
			}
		});
		alertDialog = alertBuilder.create();
		alertDialog.show();
	    Window window = alertDialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		// One third of the screen width, with the height fitted to the content.
		lp.width  = dm.widthPixels/3 ;
		lp.height  = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setContentView(rootView);
	}
	public interface OnValueChangedListener {
			public void valuechanged(String _fromChannel,String _toChannel);
     }

}
