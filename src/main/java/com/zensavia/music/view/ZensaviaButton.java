package com.zensavia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button, the button counterpart of ZensaviaTextView.
 */
public class ZensaviaButton extends Button {

    public ZensaviaButton(Context context) {
        super(context);
    }

    public ZensaviaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflation passes a theme attribute here, but code may pass a style resource instead (for
     * example R.style.ShapeRegButton). A style resource is applied as the default style, since
     * looking it up as a theme attribute would find nothing.
     */
    public ZensaviaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, isStyleRes(context, defStyle) ? 0 : defStyle,
                isStyleRes(context, defStyle) ? defStyle : 0);
    }

    private static boolean isStyleRes(Context context, int resId) {
        return resId != 0 && "style".equals(context.getResources().getResourceTypeName(resId));
    }
}
