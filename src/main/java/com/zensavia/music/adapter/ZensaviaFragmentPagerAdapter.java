package com.zensavia.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * FragmentPagerAdapter that remembers the fragment it placed at each position, so a tab host can
 * reach the page it shows. Subclasses supply getItem and getCount as usual.
 */
public abstract class ZensaviaFragmentPagerAdapter extends FragmentPagerAdapter {

    private Map<Integer, Fragment> mFragmentMap = new HashMap<>();

    public ZensaviaFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The fragment is recorded whether the superclass built it with getItem or found it again in
     * the fragment manager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment at position, or null when the pager has not created that page yet (or has
     * destroyed it).
     */
    public Fragment getFragment(int position) {
        return mFragmentMap.get(position);
    }
}
