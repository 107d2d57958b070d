/*
 * Keeps a stack of child fragments inside a content container, identified by tags that mKeyList
 * holds in push order. Index 0 is the root and the last entry is the visible page. Pushing
 * detaches the visible page and adds the new one under a fresh tag. Popping attaches the target,
 * detaches the visible page and removes every page above the target, all in one transaction.
 * setRootFragment only records the root, which is added in onViewCreated, so it has to be called
 * before the view is created. The tag list survives re-creation through the instance state, and
 * back keys, menu items and activity results are forwarded to the top page.
 */
package com.zensavia.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Universal navigation controller. In the use of each navigation control requires the establishment of a new interface to store to the navigation stack, corresponding to the push out or back operation.
 */
public class NavigationFragment extends ZensaviaFragment {
    private static final String KEY_KEY_LIST = "KEY_KEY_LIST";
    /**
     * Tags are built from the list size at the moment they are generated: the root is
     * KEY_FRAGMENT_0, the next push KEY_FRAGMENT_1, and so on.
     */
    private static final String KEY_FRAGMENT_PER_STRING = "KEY_FRAGMENT_%1$d";
    /**
     * Ordered tags of the stacked pages; its size is the stack depth that getChildCount reports.
     */
    private ArrayList<String> mKeyList = new ArrayList<>();
    /**
     * Holds the root between setRootFragment and onViewCreated, where it is added to the child
     * manager; it is then cleared so that getRootFragment looks the root up by tag.
     */
    private ZensaviaFragment mTmpRootFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On re-creation the saved list replaces the empty one, and the child manager restores the
        // fragments themselves under the same tags.
        if (savedInstanceState != null) {
            mKeyList = savedInstanceState.getStringArrayList(KEY_KEY_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so fill-parent layout params are set on it
        // explicitly.
        View view = inflater.inflate(R.layout.page_navigation, null);
	    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on a fresh creation; after a restore the root already exists in the child
        // manager and adding it again would create a second copy.
        if (savedInstanceState == null) {
            if (mTmpRootFragment != null) {
                if (mKeyList.size() > 0) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.PageNavigation_mContentLy, mTmpRootFragment, mKeyList.get(0));
                    // commitAllowingStateLoss lets the transaction run even after the host state
                    // has been saved, at the risk of the change being missing after a later
                    // restore.
                    fragmentTransaction.commitAllowingStateLoss();
                    mTmpRootFragment = null;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(KEY_KEY_LIST, mKeyList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * set navigation root controller
     * @param rootFragment root controller
     * @return returned controller storage index
     */
    public String setRootFragment(ZensaviaFragment rootFragment) {
        // The key comes from the list size before clearing, so a first call yields KEY_FRAGMENT_0;
        // afterwards the list holds only this key.
        String key = genFragmentKey();
        mKeyList.clear();
        mKeyList.add(key);
        mTmpRootFragment = rootFragment;
        mTmpRootFragment.setKeyForNavigate(key);
        return key;
    }

    /**
     * Get root controller
     * @return
     */
    public ZensaviaFragment getRootFragment() {
        // While the root is still waiting to be added, the held reference is returned; otherwise
        // the root is found through the first tag.
        ZensaviaFragment rootFragment = null;
        if (mTmpRootFragment != null)
        {
            rootFragment = mTmpRootFragment;
        }
        else if (mKeyList.size() > 0)
        {
            String key = mKeyList.get(0);
            rootFragment = (ZensaviaFragment) getChildFragmentManager().findFragmentByTag(key);
        }
        return rootFragment;

    }

    /**
     * Push controller
     * @param fragment need push controller
     * @return returned controller storage key
     */
    public String pushFragment(ZensaviaFragment fragment) {
        return pushFragment(fragment, true);
    }

    /**
     * Push controller
     * @param fragment Push controller
     * @param anim has a push animation
     * @return returned controller storage key
     */
    public String pushFragment(ZensaviaFragment fragment, boolean anim) {
        // Detach keeps the previous page registered under its tag in the child manager, though its
        // view is destroyed, so a later pop can attach it again.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        ZensaviaFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragmentTransaction.detach(currentFragment);
        }
        // The key is generated before the list grows, so it matches the new page's index: with
        // only the root on the stack (size 1), the pushed page gets KEY_FRAGMENT_1.
        String key = genFragmentKey();
        fragment.setKeyForNavigate(key);
        mKeyList.add(key);
        fragmentTransaction.add(R.id.PageNavigation_mContentLy, fragment, key);
        fragmentTransaction.commitAllowingStateLoss();
        return key;
    }

    /**
     * Can push out multiple controller, no animation
     * @param fragmentList
     * @param anim
     * @return
     */
    public List<String> pushFragments(List<ZensaviaFragment> fragmentList, boolean anim) {
        // All pages are added in one transaction, and each one except the last is detached
        // straight away, so only the last becomes visible. For example, pushing A, B and C onto a
        // root gives tags 1, 2 and 3, with only C attached.
        List<String> returnKeyList = new ArrayList<>();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        ZensaviaFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragmentTransaction.detach(currentFragment);
        }

        for (int i = 0; i < fragmentList.size(); i++) {
            ZensaviaFragment newFragment = fragmentList.get(i);
            // Each tag is generated after the previous page's key has been added to the list, so
            // successive tags increase by one.
            String key = genFragmentKey();
            newFragment.setKeyForNavigate(key);
            mKeyList.add(key);
            returnKeyList.add(key);
            fragmentTransaction.add(R.id.PageNavigation_mContentLy, newFragment, key);
            if (i != fragmentList.size() - 1) {
                fragmentTransaction.detach(newFragment);
            }
        }

        fragmentTransaction.commitAllowingStateLoss();
        return returnKeyList;
    }

    /**
     * to go
     */
    public void popFragment() {
        popFragment(null, true);
    }

    /**
     * to go
     * @param bundle go controller can use
     * @param anim has been back animation
     */
    public void popFragment(Bundle bundle, boolean anim) {
        // With only the root left, nothing happens; otherwise the target is the entry just below
        // the top, so a list of tags 0, 1 and 2 pops to KEY_FRAGMENT_1.
        if (mKeyList.size() > 1) {
            String key = mKeyList.get(mKeyList.size() - 2);
            popToFragmentWithKey(key, bundle, anim);
        }
    }

    /**
     * Return to the root controller
     */
    public void popRootFragment() {
        popRootFragment(null, true);
    }

    /**
     * Return to the root controller
     */
    public void popRootFragment(boolean anim) {
        popRootFragment(null, anim);
    }

    /**
     * Return to the root controller
     * @param bundle data
     * @param anim has been back animation
     */
    public void popRootFragment(Bundle bundle, boolean anim) {
        // Needs at least two entries, because a stack holding only the root has nothing to pop.
        if (mKeyList.size() > 1) {
            String key = mKeyList.get(0);
            popToFragmentWithKey(key, bundle, anim);
        }
    }

    /**
     * At this point back to the specified controller
     * @param key
     * @param bundle
     * @param anim
     */
    public void popToFragmentWithKey(String key, Bundle bundle, boolean anim) {
        // An unknown key returns before any transaction is started.
        int index = mKeyList.indexOf(key);
        if (index < 0) {
            return;
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        ZensaviaFragment popToFragment = (ZensaviaFragment) getChildFragmentManager().findFragmentByTag(key);
        if (popToFragment != null) {
            // The bundle is handed over through onNewArguments before the page is attached again.
            if (bundle != null) {
                popToFragment.onNewArguments(bundle);
            }
            fragmentTransaction.attach(popToFragment);
            ZensaviaFragment currentFragment = getCurrentFragment();
            // When the key names the top page itself, that page is not detached, and the removal
            // loop below finds nothing above it.
            if (currentFragment != null && currentFragment != popToFragment) {
                fragmentTransaction.detach(currentFragment);
            }
        }

        List<String> removeList = new ArrayList<>();
        // Collects every entry above the target; for a target at index 0 with tags 0, 1 and 2,
        // tags 1 and 2 are removed from both the child manager and the list.
        for (int i = index + 1; i < mKeyList.size(); i++) {
            removeList.add(mKeyList.get(i));
        }
        if (removeList.size() > 0) {
            for (int i = 0; i < removeList.size(); i++) {
                String removeKey = removeList.get(i);
                ZensaviaFragment fragment = (ZensaviaFragment) getChildFragmentManager().findFragmentByTag(removeKey);
                // Removing the pages destroys them completely, so the stack cannot return to them
                // afterwards.
                fragmentTransaction.remove(fragment);
            }
            mKeyList.removeAll(removeList);
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * generate Controller storage
     * @return
     */
    private String genFragmentKey() {
        // Locale.ENGLISH fixes the digit formatting so tags do not change with the device locale.
        return String.format(Locale.ENGLISH, KEY_FRAGMENT_PER_STRING, mKeyList.size());
    }

    /**
     * get the current controller
     * @return
     */
    public ZensaviaFragment getCurrentFragment() {
        // The top of the stack is the last tag; the result is null when the stack is empty or no
        // fragment is registered under that tag.
        ZensaviaFragment currentFragment = null;
        if (mKeyList.size() > 0) {
            String key = mKeyList.get(mKeyList.size() - 1);
            currentFragment = (ZensaviaFragment) getChildFragmentManager().findFragmentByTag(key);
        }
        return currentFragment;
    }

    /**
     * The top page gets the key first; if it does not consume it and more than the root is
     * stacked, this pops one level. The key code is not checked here, so any key the top page
     * ignores causes a pop. The method returns false only when neither step happened, leaving the
     * key to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSubControllerHandle = false;
        ZensaviaFragment fragment = getCurrentFragment();
        if (fragment != null) {
            isSubControllerHandle = fragment.onKeyDown(keyCode, event);
        }

        boolean shouldHandlerSelf = false;
        if (!isSubControllerHandle && mKeyList.size() > 1) {
            shouldHandlerSelf = true;
        }

        if (shouldHandlerSelf) {
            popFragment();
        }

        return isSubControllerHandle || shouldHandlerSelf;
    }

	/**
	 * Only the top page is asked; this fragment handles no menu items of its own.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSubControllerHandle = false;
		ZensaviaFragment fragment = getCurrentFragment();
		if (fragment != null) {
			isSubControllerHandle = fragment.onOptionsItemSelected(item);
		}

		return isSubControllerHandle;

	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the top page after the base handling.
        ZensaviaFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


	/**
	 * The depth includes the root; ActionBarFragment shows its back arrow when this is greater
	 * than 1.
	 */
	public int getChildCount()
    {
        return mKeyList.size();
    }


}
