package com.zensavia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's TextView. Layouts and code use it in place of TextView so that every label shares one
 * type; it adds no behaviour of its own.
 */
public class ZensaviaTextView extends TextView {

    public ZensaviaTextView(Context context) {
        super(context);
    }

    public ZensaviaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZensaviaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
