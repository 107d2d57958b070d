package com.zensavia.music.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that also reports a swipe that tries to go past its first or last page, which a plain
 * ViewPager just absorbs with its edge effect.
 */
public class ZensaviaViewPager extends ViewPager {

    private OnSwipeOutListener mOnSwipeOutListener;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public ZensaviaViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener onSwipeOutListener) {
        mOnSwipeOutListener = onSwipeOutListener;
    }

    /**
     * Watches whole gestures here, because ViewPager may or may not intercept them. A gesture
     * counts when it ends on the edge page, moved more than the paging slop and moved more
     * sideways than vertically: leftwards on the last page, rightwards on the first. The listener
     * is told once, when the finger lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mOnSwipeOutListener != null && getAdapter() != null) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        int lastItem = getAdapter().getCount() - 1;
                        if (dx < 0 && getCurrentItem() == lastItem) {
                            mOnSwipeOutListener.onSwipeOutAtEnd();
                        } else if (dx > 0 && getCurrentItem() == 0) {
                            mOnSwipeOutListener.onSwipeOutAtStart();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }
}
