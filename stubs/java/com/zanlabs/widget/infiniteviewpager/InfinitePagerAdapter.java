// Stand-in for InfiniteViewPager's InfinitePagerAdapter (com.zanlabs): a PagerAdapter whose pages repeat the items endlessly.
package com.zanlabs.widget.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Subclasses give the number of real items and build the view of one real item. With two or more
 * items the pager sees LOOP_COUNT rounds of them, page p showing item p % getItemCount(), so paging
 * never meets an end in practice; with one item or none there is no looping. Views of destroyed
 * pages are handed back to getView as convertView.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    static final int LOOP_COUNT = 1000;

    private final Deque<View> mRecycledViews = new ArrayDeque<View>();

    /**
     * Number of real items.
     */
    public abstract int getItemCount();

    /**
     * The view of real item position (0 .. getItemCount() - 1); convertView is a view from a
     * destroyed page to reuse, or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        int itemCount = getItemCount();
        return itemCount > 1 ? itemCount * LOOP_COUNT : itemCount;
    }

    /**
     * The real item shown on page position.
     */
    public int getRealPosition(int position) {
        int itemCount = getItemCount();
        return itemCount == 0 ? 0 : position % itemCount;
    }

    /**
     * The page in the middle of the rounds that shows the same item as page position.
     */
    public int getMiddlePosition(int position) {
        int itemCount = getItemCount();
        if (itemCount <= 1) {
            return 0;
        }
        return itemCount * (LOOP_COUNT / 2) + getRealPosition(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(getRealPosition(position), mRecycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt after notifyDataSetChanged, since the items behind the pages may have
     * changed.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
