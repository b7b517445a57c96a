/*
 * Passes each scroll change of a ScrollView to at most one listener, set through
 * setScrollViewListener.
 */
package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** ScrollView that reports its scroll position to a ScrollViewListener. */
public class MyScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base handling runs first, then the listener gets the same new and old positions;
        // with no listener set, nothing is forwarded.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null)
            scrollViewListener.onScrollChanged(x, y, oldx, oldy);
    }
}
