/*
 * Shows a titled confirmation dialog whose OK button reports index 0 and whose optional cancel
 * button reports -1 to the listener, each along with that button's localized label. The builder is
 * assembled first, the cancel button is added only when showCancel is true, and show() is the last
 * step.
 */
package com.ui.mydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Yes/cancel question dialog. */
public class TipDialog {

    public interface OnSelectedListener {
        /** index is 0 for yes and -1 for cancel; val is the chosen button's label. */
        void selected(String val, long index);
    }

    public static void showYesCancelDialog(final Context context, int titleRes, int messageRes, boolean showCancel, final OnSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.selected(context.getString(android.R.string.ok), 0);
                    }
                });
        // No cancel listener is set, so dismissing by back or an outside tap reaches the listener
        // with neither index, whether or not this button exists.
        if (showCancel)
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.selected(context.getString(android.R.string.cancel), -1);
                }
            });
        builder.show();
    }
}
