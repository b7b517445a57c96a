package com.ui.mydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ui.aty.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Typed entry of a number. Callers set Val (shown first), Min, Max and Pec (decimals) before
 * showKeyBoardDialog; OK clamps the number to Min..Max, rounds it to Pec decimals and reports it.
 */
public class KeyBoard {
    public static float Val = 0;
    public static float Max = 100;
    public static float Min = 0;
    public static int Pec = 0;

    public interface OnValueChangedListener {
        void valuechanged(float val);
    }

    public static void showKeyBoardDialog(final Context context, final OnValueChangedListener listener) {
        final EditText edit = new EditText(context);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edit.setText(round(new BigDecimal(Float.toString(Val))).toPlainString());
        edit.selectAll();
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(edit)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // Set after show() so that a bad entry keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigDecimal val;
                try {
                    val = new BigDecimal(edit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, R.string.kb_not_number, Toast.LENGTH_SHORT).show();
                    return;
                }
                val = val.max(new BigDecimal(Float.toString(Min))).min(new BigDecimal(Float.toString(Max)));
                dialog.dismiss();
                listener.valuechanged(round(val).floatValue());
            }
        });
    }

    private static BigDecimal round(BigDecimal v) {
        return v.setScale(Pec, RoundingMode.HALF_UP);
    }
}
