package com.ui.filter;

import android.view.View;

/**
 * EqList events. type is 0 for a band, 1 for H and 2 for L; index is the band index (or the
 * position in the H/L item list).
 */
public interface EqCallback {
    void onInitiCallback(View v);
    void onPressCallback(View v, int type, int index);
    void onValueChanged(View v, int type, int index);
    void clickCallback(View v);
}
