package com.zensavia.music.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.zensavia.musice.R;

/**
 * Search box look-alike shown at the top of a list. It takes no input itself: the whole bar is
 * one tap target, and the owner's click listener opens the real search page.
 */
public class CompSearchBar extends FrameLayout {

    public CompSearchBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        // None of the inflated views is clickable, so every tap reaches this bar's own listener.
        LayoutInflater.from(getContext()).inflate(R.layout.comp_search_bar, this, true);
    }
}
