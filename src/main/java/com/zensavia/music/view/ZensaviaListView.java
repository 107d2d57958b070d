package com.zensavia.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that can report how far its content has been scrolled, which ListView itself does not
 * expose. Used by the radio list for its parallax effect.
 */
public class ZensaviaListView extends ListView {

    public ZensaviaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Total scroll offset in pixels, assuming every row is as tall as the first visible one (the
     * radio rows are). With 300 px rows, first visible position 2 and its top at -50, this gives
     * 650. An empty list gives 0.
     */
    public float getListViewScrollY() {
        View firstChild = getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        return getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
    }
}
