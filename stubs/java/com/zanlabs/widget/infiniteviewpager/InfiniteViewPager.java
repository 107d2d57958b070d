// Stand-in for InfiniteViewPager (com.zanlabs): a ViewPager over an InfinitePagerAdapter that can turn its pages on a timer.
package com.zanlabs.widget.infiniteviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Setting an InfinitePagerAdapter starts at a page in the middle of its rounds, so the user can
 * page backwards as well. While auto scroll is on, the pager moves one page forward every
 * setAutoScrollTime milliseconds, counted from startAutoScroll or the previous move; the timer is
 * held while the pager is detached from its window.
 */
public class InfiniteViewPager extends ViewPager {

    private static final long DEFAULT_AUTO_SCROLL_TIME = 5000L;

    private long mAutoScrollTime = DEFAULT_AUTO_SCROLL_TIME;
    private boolean mAutoScroll = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToNextPage();
            scheduleAutoScroll();
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof InfinitePagerAdapter && adapter.getCount() > 0) {
            setCurrentItem(((InfinitePagerAdapter) adapter).getMiddlePosition(0), false);
        }
    }

    public void setAutoScrollTime(long autoScrollTime) {
        mAutoScrollTime = autoScrollTime;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        scheduleAutoScroll();
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            scheduleAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mAutoScrollRunnable);
        super.onDetachedFromWindow();
    }

    private void scheduleAutoScroll() {
        mHandler.removeCallbacks(mAutoScrollRunnable);
        if (mAutoScroll) {
            mHandler.postDelayed(mAutoScrollRunnable, mAutoScrollTime);
        }
    }

    private void scrollToNextPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (adapter instanceof InfinitePagerAdapter) {
            // the end of the rounds: jump to the middle page showing the same item
            setCurrentItem(((InfinitePagerAdapter) adapter).getMiddlePosition(next), false);
        } else {
            setCurrentItem(0, true);
        }
    }
}
