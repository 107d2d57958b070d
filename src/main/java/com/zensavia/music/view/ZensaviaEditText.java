package com.zensavia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's EditText, the input counterpart of ZensaviaTextView; it adds no behaviour of its own.
 */
public class ZensaviaEditText extends EditText {

    public ZensaviaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
