package com.zensavia.music.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zensavia.music.utils.DeviceUtils;

/**
 * Empty spacer row at the end of the radio list, so the last station can be scrolled clear of what
 * covers the bottom of the page and up to the top of the list, the one place where a station's
 * buttons work.
 */
public class ZensaviaPerchView extends View {

    /**
     * Breathing space below the last station.
     */
    private static final int BASE_HEIGHT_DP = 20;
    /**
     * The full station list (not featured) also keeps room for the create-own-station bar at the
     * bottom of the radio page.
     */
    private static final int CREATE_STATION_BAR_HEIGHT_DP = 50;
    /**
     * The mini player, when shown, lies over the bottom of the page.
     */
    private static final int MINI_PLAYER_HEIGHT_DP = 60;

    /**
     * For example, the full list with the mini player showing gets 20 + 50 + 60 = 130 dp.
     */
    public ZensaviaPerchView(Context context, boolean featured, boolean miniPlayerVisible) {
        super(context);
        int heightDp = BASE_HEIGHT_DP;
        if (!featured) {
            heightDp += CREATE_STATION_BAR_HEIGHT_DP;
        }
        if (miniPlayerVisible) {
            heightDp += MINI_PLAYER_HEIGHT_DP;
        }
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceUtils.dip2px(context, heightDp)));
    }

    /**
     * At least the list's height less one station row, so the station above can reach the top.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup list = (ViewGroup) getParent();
        View row = list == null ? null : list.getChildAt(0);
        if (row != null && row != this) {
            setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), list.getHeight() - row.getHeight()));
        }
    }
}
