/*
 * Hosts the app's main screen: a child-fragment container with one NavigationFragment per tab (Me,
 * Explore, Radio, Search), a bottom menu bar, a mini player and a circular shortcut menu anchored
 * on the bar's player button. Menu bar clicks and shortcut taps all go through showTab, which
 * detaches the current tab, then attaches or creates the target and records its tag in currentTag.
 * Shortcuts use showTagToRootFragment, which waits on mHandler for the tab switch and a
 * pop-to-root before a callback pushes or opens the target page. onResume registers a broadcast
 * receiver that onPause unregisters; player broadcasts refresh the mini player and a page-display
 * broadcast rebuilds the shortcut menu.
 */
package com.zensavia.music.fragment.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompMenuBar;
import com.zensavia.music.component.CompMiniPlayer;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.OfflineModeFragment;
import com.zensavia.music.fragment.Radio.RadioFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.fragment.chart.ChartTabFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.explore.NewReleaseAlbumTabFragment;
import com.zensavia.music.fragment.explore.NewReleaseSongTabFragment;
import com.zensavia.music.fragment.genre.GenreListFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.fragment.me.settings.SettingsFragment;
import com.zensavia.music.fragment.news.NewsListFragment;
import com.zensavia.music.fragment.player.RadioPlayerFragment;
import com.zensavia.music.fragment.player.SongPlayerFragment;
import com.zensavia.music.fragment.search.SearchFragment;
import com.zensavia.music.pojo.LoginPojo.OptionsPojo;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.musice.R;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps at most one tab visible: the others stay in the child fragment manager detached under
 * their tag, so their back stacks survive switching unless the user is offline.
 */
public class MainTabFragment extends ZensaviaFragment {

    /**
     * Callback for showTagToRootFragment, run once the tab's NavigationFragment has been popped
     * back to its root fragment.
     */
    public interface MainTagFragmentListener {
        void popToRootFragmentComplete(NavigationFragment navigationFragment);
    }

    private static final String TAG = "MainTabFragment";

    /**
     * These strings are both the child-fragment tags used to find each tab's NavigationFragment
     * and the values kept in currentTag.
     */
    public static final String TAG_ME="TAG_ME";
    public static final String TAG_EXPLORE="TAG_EXPLORE";
    public static final String TAG_RADIO="TAG_RADIO";
    public static final String TAG_SEARCH="TAG_SEARCH";

	/**
	 * Bundle key under which onSaveInstanceState stores currentTag and onCreateView reads it back.
	 */
	private final static String KEY_CURRENT_TAG = "KEY_CURRENT_TAG";
	/**
	 * Tag of the tab shown now, or null before the first showTab. showTab reads it to decide
	 * between popping the same tab and detaching it for another.
	 */
	private String currentTag;

    /**
     * Read only when showTab builds a new search NavigationFragment, which passes it to
     * SearchFragment.newInstance. An existing search tab that is reattached does not see a new
     * value.
     */
    public String searchKeyword;

	/**
	 * Pixel size of one dp from DeviceUtils.dip2px, set in init; shortcut item size and menu
	 * radius are whole multiples of it.
	 */
	private int dp;
	@ViewInject(R.id.PageMainTab_overlay) private RelativeLayout mOverlay;
	@ViewInject(R.id.PageMainTab_mMenuBar) private CompMenuBar mMenuBar;
	@ViewInject(R.id.PageMainTab_mMiniPlayer) private CompMiniPlayer mMiniPlayer;
	@ViewInject(R.id.PageMainTab_mInsidePlayBtn) private ImageView mInsidePlayBtn;

	/**
	 * Fades a dimming overlay in while the shortcut menu is open and out when it closes.
	 */
	private FloatingActionMenu.MenuStateChangeListener mMenuStateChangeListener = new FloatingActionMenu.MenuStateChangeListener() {

		@Override
		public void onMenuOpened(FloatingActionMenu floatingActionMenu) {
			mOverlay.setVisibility(View.VISIBLE);
			// Clearing the listener matters because the close animation installs one that hides
			// the overlay; without the reset, the end of this open animation would set the overlay
			// to GONE again.
			ViewPropertyAnimator.animate(mOverlay).alpha(0.6f).setDuration(500).setListener(null);

		}

		@Override
		public void onMenuClosed(FloatingActionMenu floatingActionMenu) {
			// The overlay is only hidden once the fade to 0 finishes, through
			// mMoreBtnCloseAnimatorListener, so it stays clickable during the fade.
			ViewPropertyAnimator.animate(mOverlay).alpha(0).setDuration(500).setListener(mMoreBtnCloseAnimatorListener);
		}
	};

    protected Animator.AnimatorListener mMoreBtnCloseAnimatorListener = new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animation) { }
        // Only the end of the close fade hides the overlay; the other callbacks are empty.
        @Override public void onAnimationEnd(Animator animation) { mOverlay.setVisibility(View.GONE); }
        @Override public void onAnimationCancel(Animator animation) { }
        @Override public void onAnimationRepeat(Animator animation) { }
    };

    /**
     * Shared by the overlay and the inside play button (see InitListener): tapping either closes
     * the shortcut menu with animation.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActionMenu.close(true);
        }
    };

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params for the root come from the layout file
		// alone, not from the container.
		View view = inflater.inflate(R.layout.page_main_tab, null);
		ViewUtils.inject(this, view);

        mMenuBar.setCompMenuBarListener(mCompMenuBarListener);
		mMiniPlayer.setCompMiniPlayerListener(mCompMiniPlayerListener);

		// restore cache
		if (savedInstanceState != null) {
			// On recreation only the tag is restored; the child fragment manager brings back the
			// tab fragments, and currentTag lets the next showTab find and detach the visible one.
			currentTag = savedInstanceState.getString(KEY_CURRENT_TAG);
		} else {
            // First creation: online users start on Explore, offline users go to the Me tab and
            // then its offline song list.
            ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
            if (!user.isOffline()) {
                showTab(TAG_EXPLORE);
            } else {
                toOfflineSongPage();
            }
		}

        // init must come before initActionMenu, which needs dp and mShortcutItems.
        init();
		initActionMenu();
		InitListener();
		// The activity's offline mode is set from the user on every view creation, including after
		// a state restore.
		getMainActivity().toOfflineMode(getZensaviaApplication().getZensaviaUser().isOffline());

		return view;
	}

    /**
     * Sets dp and loads the full list of shortcut names; a name's index in that resource array is
     * the shortcut id that the icon switch and the Shortcut enum expect.
     */
    private void init() {
        dp = DeviceUtils.dip2px(getActivity(), 1);
        mShortcutItems = Arrays.asList(getResources().getStringArray(R.array.shortcut_items));
    }

    private FloatingActionMenu.Builder mActionMenuBuilder;
    private List<String> mShortcutItems;
    private List<String> mUserShortcutItems;

	/**
	 * Builds the four-item shortcut menu on the menu bar's player button. It runs both at view
	 * creation and again for each page-display broadcast, and each run ends in resetHandside,
	 * which builds a fresh mActionMenu.
	 */
	private void initActionMenu() {

        // The user's chosen shortcut names; null means the first four default ids, 0 to 3.
        mUserShortcutItems = getZensaviaApplication().getZensaviaUser().getShortcutItems();
        System.out.println("mUserShortcutItems >>> " + mUserShortcutItems);
		mActionMenuBuilder = new FloatingActionMenu.Builder(getActivity());
		// Each item's id comes from the user's name at that slot looked up in the full array. If
		// the user list holds "b" at slot 0 and the full array is [a, b, c], the item gets id 1.
		for (int i = 0; i < 4; i++) {
            int position;
            ImageView item = new ImageView(getActivity());
            // A name absent from the full array gives indexOf -1, which falls to the default icon
            // in getShortcutIconRes and matches no branch in handleShortcut, so tapping it only
            // closes the menu.
            if (mUserShortcutItems != null && mUserShortcutItems.get(i) != null) {
                position = mShortcutItems.indexOf(mUserShortcutItems.get(i));
            } else {
                position = i;
            }

			// With dp equal to 3, for example, each item is 120 px square and the radius set below
			// is 360 px.
			int size = dp * 40;
			// The menu shows its items in the activity's content view, a FrameLayout, and reads
			// their params as that layout's.
			item.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            item.setImageResource(getShortcutIconRes(position));
            item.setScaleType(ImageView.ScaleType.CENTER);
            // The id is kept as the view tag so mOnShortcutItemClick can read it back and pass it
            // to handleShortcut.
            item.setTag(position);
			item.setOnClickListener(mOnShortcutItemClick);
			mActionMenuBuilder.addSubActionView(item, size, size);
		}
		mActionMenuBuilder.setRadius(dp * 120);

        View playerBtn = mMenuBar.getPlayerBtn();
		// Anchoring to the player button makes that button open and close the menu, which is why
		// onPlayerButtonClick does nothing.
		mActionMenuBuilder.attachTo(playerBtn);

        // The arc angles and the build call live in resetHandside, so the menu is only usable
        // after it runs.
        resetHandside();
	}

    /**
     * Applies the user's handedness to the shortcut arc and the inside play button, then builds
     * mActionMenu from mActionMenuBuilder. It must run after initActionMenu has filled and
     * attached the builder; calling it alone rebuilds the menu with the same items.
     */
    public void resetHandside() {
        ZensaviaUser user =  getZensaviaApplication().getZensaviaUser();

        mInsidePlayBtn.setImageResource(mMenuBar.getShortcutSrc());
        RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams) mInsidePlayBtn.getLayoutParams();

        // Left-handed: the arc runs from 0 to -90 degrees and the button sits at the left edge.
        // Right-handed: the arc runs from 180 to 270 degrees and the button sits at the right
        // edge.
        if (user.isHandednessLeft()) {
            mActionMenuBuilder.setStartAngle(0);
            mActionMenuBuilder.setEndAngle(-90);
            // A subject of 0 removes a rule, so the opposite edge rule from an earlier call does
            // not stay on and fight the new one.
            buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            mActionMenuBuilder.setStartAngle(180);
            mActionMenuBuilder.setEndAngle(270);
            buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        mInsidePlayBtn.setLayoutParams(buttonLayout);
        Log.d("DEVICE_NAME", android.os.Build.MODEL);

        // Adds 9 dp of horizontal padding when the device model name contains "5x", in any case.
        if(shouldHandleLargeScreen())
        {
            int padding = DeviceUtils.dip2px(getActivity(), 9);
            mInsidePlayBtn.setPadding(padding, 0, padding, 0);
        }

        mMenuBar.setLeftHandside(user.isHandednessLeft());
        // A new menu object each time; the state listener has to be set again on it so the overlay
        // keeps following open and close.
        mActionMenu = mActionMenuBuilder.build();
        mActionMenu.setStateChangeListener(mMenuStateChangeListener);
    }

    protected boolean shouldHandleLargeScreen() {
        return  android.os.Build.MODEL.toLowerCase().contains("5x");
    }

    /**
     * Maps a shortcut id to its icon. Ids 0 to 10 match the Shortcut enum values in order, so a
     * new enum value needs a case here and an entry in the shortcut string array at the same
     * index.
     */
    public int getShortcutIconRes(int shortcut) {
        int res;
        switch (shortcut) {
            case 0:
                res = R.mipmap.shortcut_img_offlinesongs;
                break;
            case 1:
                res = R.mipmap.shortcut_img_myplaylist;
                break;
            case 2:
                res = R.mipmap.shortcut_img_chart;
                break;
            case 3:
                res = R.mipmap.shortcut_img_news;
                break;
            case 4:
                res = R.mipmap.shortcut_img_genre;
                break;
            case 5:
                res = R.mipmap.shortcut_img_newtrack;
                break;
            case 6:
                res = R.mipmap.shortcut_img_newalbum;
                break;
            case 7:
                res = R.mipmap.shortcut_img_musicjourney;
                break;
            case 8:
                res = R.mipmap.shortcut_img_myfavourite;
                break;
            case 9:
                res = R.mipmap.shortcut_img_settings;
                break;
            case 10:
                res = R.mipmap.shortcut_img_myhistory;
                break;
            default:
                // Any other id, such as -1 from a name missing in the array, shows the menu bar's
                // current shortcut image.
                res = mMenuBar.getShortcutSrc();
                break;
        }

        return res;
    }

    /**
     * Called after initActionMenu so both targets close the menu that exists by then.
     */
    private void InitListener() {
        mOverlay.setOnClickListener(mOnClickListener);
        mInsidePlayBtn.setOnClickListener(mOnClickListener);
    }

	/**
	 * Per instance: it makes checkLoginMessage show its messages once per fragment object, not on
	 * every onResume.
	 */
	private boolean isUserLoginMessageChecked;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// cache
		outState.putString(KEY_CURRENT_TAG, currentTag);
	}

	/**
	 * Runs from each onResume but acts once, and only for a known user who is online. Expiry comes
	 * first, then welcome, then a plain web page; each dialog leads on to the next step.
	 */
	private void checkLoginMessage() {
		ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
		if (zensaviaUser != null && !zensaviaUser.isOffline() && !this.isUserLoginMessageChecked) {
			this.isUserLoginMessageChecked = true;
			// In the expiry case the web view is requested before the dialog; displayWebView
			// decides itself whether anything opens.
			if (zensaviaUser.getExpiredMsg() != null && zensaviaUser.getExpiredMsg().length() > 0) {
				displayWebView();
				displayExpireMessage();
			} else if (zensaviaUser.getWelcomeMsg() != null && zensaviaUser.getWelcomeMsg().length() > 0) {
				displayWelcomeMessage();
			} else if (zensaviaUser.isOpenWeb()){
				displayWebView();
			}
		}
	}

	/**
	 * Shows the expiry message as the title of a list dialog. With options, each row can open its
	 * URL in a web view; with none, a single confirm row is shown. Either choice then moves on to
	 * the welcome message.
	 */
	private void displayExpireMessage() {
		final ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();

        final List<OptionsPojo> expiredOptions = zensaviaUser.getExpiredOptions();
        // A null or empty option list falls to the single-button dialog.
        if (expiredOptions != null && expiredOptions.size() > 0) {
            String[] optionTitles = new String[expiredOptions.size()];
            for (int i = 0; i < optionTitles.length; i++) {
                optionTitles[i] = expiredOptions.get(i).getOptionTitle();
            }

            new AlertDialog.Builder(getMainActivity()).setTitle(zensaviaUser.getExpiredMsg()).setItems(optionTitles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Index check guards against a position outside the option list; an
                    // out-of-range tap does nothing, not even the welcome step.
                    if (i >= 0 && i < expiredOptions.size()) {
                        String webTitle = expiredOptions.get(i).getOptionTitle();
                        String webUrl = expiredOptions.get(i).getOptionUrl();
                        // An empty URL skips the web view but still goes on to the welcome
                        // message. A null URL is not equal to "", so it still reaches newInstance.
                        if (!"".equals(webUrl)) {
                            ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(webTitle, webUrl);
                            getMainActivity().popupFragment(zensaviaWebViewFragment);
                        }

                        displayWelcomeMessage();
                    }
                }
            }).show();
        } else {
            // Confirm-only variant: the title carries the message and the one row continues to the
            // welcome step.
            String buttonText = getString(R.string.confirm);
            new AlertDialog.Builder(getMainActivity()).setTitle(zensaviaUser.getExpiredMsg()).setItems(new String[]{buttonText}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    displayWelcomeMessage();
                }
            }).show();
        }
	}

	/**
	 * Shows the welcome message in a confirm dialog only when it is non-empty; confirming opens
	 * the configured web view, the last step of the chain.
	 */
	private void displayWelcomeMessage() {
		ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
		if (zensaviaUser.getWelcomeMsg() != null && zensaviaUser.getWelcomeMsg().length() > 0) {
			String buttonText = getString(R.string.confirm);
			ItemUtils.createDialog(getMainActivity(),
					zensaviaUser.getWelcomeMsg(),
					buttonText,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    displayWebView();
				}
			}).show();
		}
	}

    /**
     * Opens the user's web page in a popup fragment when opening is enabled, a URL exists and
     * isActivateWebView is false.
     */
    private void displayWebView() {
        ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
        if (zensaviaUser.isOpenWeb() && zensaviaUser.getWebURL() != null && !zensaviaUser.isActivateWebView()) {
            ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(zensaviaUser.getWebTitle(), zensaviaUser.getWebURL());
            getMainActivity().popupFragment(zensaviaWebViewFragment);
        }
    }

	/**
	 * The login check runs before the receiver is registered, and the mini player and modes are
	 * refreshed on each resume because broadcasts sent while paused were not received.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// check expired message
		checkLoginMessage();

		// Player state actions refresh the mini player; UPDATE_PAGE_DISPLAY_BROADCAST rebuilds the
		// shortcut menu (see mBroadcastReceiver).
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zensavia.musice.changesong");
		filter.addAction("com.zensavia.musice.pausesong");
		filter.addAction("com.zensavia.musice.replay");
        filter.addAction("com.zensavia.musice.shuffle");
        filter.addAction("com.zensavia.musice.repeat");
        filter.addAction("UPDATE_PAGE_DISPLAY_BROADCAST");
		// Registered on the activity and paired with unregisterReceiver in onPause, so the
		// receiver is live only while this fragment is resumed.
		getActivity().registerReceiver(mBroadcastReceiver, filter);

        updateMiniPlayer();
        checkModes();
    }

	@Override
	public void onPause() {
		super.onPause();

		// Must match the registration in onResume one for one; an unregister without a prior
		// register throws IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		// Drops pending tab-change retries, isChangingTab resets and showTagToRootFragment steps,
		// so none runs against a destroyed fragment.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();
	}

	/**
	 * Maps the menu bar's four tab buttons to showTab through the show*Page methods; the player
	 * button is handled by the shortcut menu.
	 */
	private CompMenuBar.CompMenuBarListener mCompMenuBarListener = new CompMenuBar.CompMenuBarListener() {
        @Override
        public void onMeButtonClick() {
            showMePage();
        }

        @Override
        public void onExploreButtonClick() {
            showExplorePage();
        }

        @Override
        public void onPlayerButtonClick() {
        }

        @Override
        public void onRadioButtonClick() {
            showRadioPage();
        }

        @Override
        public void onSearchButtonClick() {
           // A null keyword means a search tab built by this call starts without a query.
           showSearchPage(null);
        }
    };

    /**
     * Set while a tab change is in progress and cleared 500 ms after it starts; calls arriving
     * meanwhile are retried, not dropped.
     */
    private boolean isChangingTab = false;
    /**
     * Runs the delayed tab-change steps on the thread that created the fragment; onDestroy clears
     * it.
     */
    private Handler mHandler = new Handler();

	/**
	 * Switches the visible tab to the one for tag. If a change started in the last 500 ms, it
	 * reschedules itself 500 ms later, so rapid taps are applied one after another and the last
	 * one ends up shown.
	 */
	private void showTab(final String tag) {

        Log.i(TAG,"showTab: tag = "+tag );
        Log.i(TAG,"showTab: isChangTab = "+isChangingTab );
        if (!isChangingTab) {
            isChangingTab = true;

            FragmentManager fragmentManager = getChildFragmentManager();
            // Tapping the tab already shown does not switch; it pops that tab's navigation stack
            // back to its root.
            if (currentTag != null  && currentTag.equals(tag)) {
                NavigationFragment currentFragment = (NavigationFragment) fragmentManager.findFragmentByTag(currentTag);
                if (currentFragment != null) {
                    currentFragment.popRootFragment();
                }
            } else {
                Log.i(TAG,"showTab: currentTag == null || currentTag.equals(tag) = false" );
                // A detach keeps the tab's fragment and back stack in the manager so a later
                // attach brings it back as it was.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (currentTag != null) {
                    // currentTag is assumed to name a fragment in the manager here, since it is
                    // only set after a commit that added or attached it.
                    final NavigationFragment currentFragment = (NavigationFragment) fragmentManager.findFragmentByTag(currentTag);
                    fragmentTransaction.detach(currentFragment);
                }

                NavigationFragment navFragment = (NavigationFragment) fragmentManager.findFragmentByTag(tag);
                ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

                // A new NavigationFragment is also built whenever the user is offline, so offline
                // tabs always get a fresh root even if one exists under the tag.
                if (navFragment == null || user.isOffline()) {
                    Log.i(TAG,"showTab: navFragment == null || user.isOffline()" );
                    navFragment = new NavigationFragment();

                    if (TAG_ME.equals(tag)) {
                        MeTabFragment meTabFragment = new MeTabFragment();
                        navFragment.setRootFragment(meTabFragment);
                    } else {
                        ZensaviaFragment rootFragment;
                        Log.i(TAG,"showTab: TAG_ME.equals(tag) >>> false" );

                        // Online tabs get their real root fragments. Opening Explore also tells
                        // the activity the Explore page is ready.
                        if (!user.isOffline()) {
                            Log.i(TAG,"showTab: user.isOffline() >>> false" );
                            if (TAG_EXPLORE.equals(tag)) {
                                rootFragment = new ExploreFragment();
                                navFragment.setRootFragment(rootFragment);
                                android.util.Log.d(TAG, "showTab: >>>>>>>>>>>>>>>>> to explore page >>>>>>>>>>>>>>>>>");
                                getMainActivity().setIsExplorePageReadied(true);
                            } else if (TAG_RADIO.equals(tag)) {
                                rootFragment = RadioFragment.newInstance(false);
                                navFragment.setRootFragment(rootFragment);
                                Log.i(TAG,"showTab: >>>>>>>>>>>>>>>>> to radio page >>>>>>>>>>>>>>>>>" );
                            } else if (TAG_SEARCH.equals(tag)) {
                                rootFragment = SearchFragment.newInstance(searchKeyword);
                                navFragment.setRootFragment(rootFragment);
                            }
                        } else {
                            // Offline, every tab except Me gets an OfflineModeFragment titled
                            // after the tab; an unknown tag gives a null title.
                            String title = null;
                            if (TAG_EXPLORE.equals(tag)) {
                                title = getString(R.string.explore);
                            } else if (TAG_RADIO.equals(tag)) {
                                title = getString(R.string.radio);
                            } else if (TAG_SEARCH.equals(tag)) {
                                title = getString(R.string.search);
                            }

                            rootFragment = OfflineModeFragment.newInstance(title);
                            navFragment.setRootFragment(rootFragment);
                        }
                    }

                    // Added under tag so later calls find this same fragment with
                    // findFragmentByTag.
                    fragmentTransaction.add(R.id.PageMainTab_mMainLayout, navFragment, tag);
                } else {
                    // Reuses the existing tab and its back stack.
                    fragmentTransaction.attach(navFragment);
                }

                // Allows a commit after state save, for example from a delayed retry, at the cost
                // of the change possibly not being in the saved state.
                fragmentTransaction.commitAllowingStateLoss();
                currentTag = tag;
                reflashTab();
            }

            // The 500 ms lock applies to both paths, including the same-tab pop to root.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isChangingTab = false;
                }
            }, 500);
        } else {
            // a tab change is still in progress, retry later
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTab(tag);
                }
            }, 500);
        }
	}

    /**
     * Makes the menu bar highlight the tab in currentTag; a null or unknown tag leaves the
     * selection as it is.
     */
    public void reflashTab() {
        if (TAG_ME.equals(currentTag)) {
            mMenuBar.selectTab(CompMenuBar.Tab.Me);
        } else if (TAG_EXPLORE.equals(currentTag)) {
            mMenuBar.selectTab(CompMenuBar.Tab.Explore);
        } else if (TAG_RADIO.equals(currentTag)) {
            mMenuBar.selectTab(CompMenuBar.Tab.Radio);
        } else if (TAG_SEARCH.equals(currentTag)) {
            mMenuBar.selectTab(CompMenuBar.Tab.Search);
        }

        // Read after the selection so the inside button shows the image the menu bar gives for the
        // new tab.
        mInsidePlayBtn.setImageResource(mMenuBar.getShortcutSrc());
    }

	public void showMePage() {
		showTab(TAG_ME);
	}
	
    public void showExplorePage() {
        showTab(TAG_EXPLORE);
    }

    public void showRadioPage() {
        showTab(TAG_RADIO);
    }

    /**
     * The keyword is stored before switching so a search tab created by showTab can read it.
     */
    public void showSearchPage(String keyword) {
        searchKeyword = keyword;
        showTab(TAG_SEARCH);
    }

	/**
	 * Returns what the child manager finds in the tab container, which showTab keeps down to one
	 * attached NavigationFragment; null before any tab is added.
	 */
	public ZensaviaFragment getCurrentFragment() {
		return (ZensaviaFragment)getChildFragmentManager().findFragmentById(R.id.PageMainTab_mMainLayout);
	}

    /**
     * Key events go to the current tab fragment; false is returned when there is none, so the
     * caller can handle the key itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSubControllerHandle = false;
        ZensaviaFragment currenFragment = getCurrentFragment();
        if (currenFragment != null) {
            isSubControllerHandle = (currenFragment).onKeyDown(keyCode, event);
        }
        return isSubControllerHandle;
    }

    /**
     * Shows the mini player only while the player controller has a song, with the name and play
     * state set from the controller.
     */
    private void updateMiniPlayer() {

        ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
        Song song = playerController.getPlayingSong();
        if (song != null) {

            mMiniPlayer.setSongName(song.getSongName());
            mMiniPlayer.setPlaying(playerController.isPlaying());

            // Radio never allows going back. Next is allowed for radio unless the song is a live
            // stream, and both buttons are on for normal playback.
            if (playerController.isRadio()) {
                mMiniPlayer.setPreviouBtnEnable(false);
                if (playerController.getPlayingSong().isLiveStream()) {
                    mMiniPlayer.setNextBtnEnable(false);
                } else {
                    mMiniPlayer.setNextBtnEnable(true);
                }
            } else {
                mMiniPlayer.setPreviouBtnEnable(true);
                mMiniPlayer.setNextBtnEnable(true);
            }
            mMiniPlayer.setVisibility(View.VISIBLE);

		} else {
			// No song, so the mini player is hidden and isMiniplayerVisibility returns false.
			mMiniPlayer.setVisibility(View.GONE);
		}
	}

    private FloatingActionMenu mActionMenu;
   
	/**
	 * Forwards mini player buttons to the application's player controller; tapping the player
	 * itself opens the full player page.
	 */
	private CompMiniPlayer.CompMiniPlayerListener mCompMiniPlayerListener = new CompMiniPlayer.CompMiniPlayerListener() {
		
		@Override
		public void onPreviouBtnClick() {
		    ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
		    playerController.playPreviouSong();
		}
		
		@Override
		public void onNextBtnClick() {
			ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
		    playerController.playNextSong();
		}
		
		// The button toggles by checking isPlaying at click time; paused playback resumes with
		// rePlaySong.
		@Override
		public void onPlayOrPauseBtnClick() {
			ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
		    if (playerController.isPlaying()) {
		        playerController.pauseSong();
		    } else {
		        playerController.rePlaySong();
		    }
		}
		
		@Override
		public void onPlayerClick() {
		    toPlayerPage();
		}
	};

	/**
	 * Runs only between onResume and onPause.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // A page-display broadcast rebuilds the whole shortcut menu from the user's current
		    // shortcut list; every other registered action is a player change and refreshes the
		    // mini player.
		    if (intent.getAction().equals("UPDATE_PAGE_DISPLAY_BROADCAST")) {
                // update shortcut items
                initActionMenu();
            } else {
                updateMiniPlayer();
            }
		}
	};
	
	/**
	 * Opens the radio player page when the controller is in radio mode, else the song player page,
	 * as a popup over the tabs.
	 */
	public void toPlayerPage() {
        ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
        if (playerController.isRadio()) {
	        RadioPlayerFragment radioPlayerFragment = new RadioPlayerFragment();
	        getMainActivity().popupFragment(radioPlayerFragment);
        } else {
	        SongPlayerFragment songPlayerFragment = new SongPlayerFragment();
	        getMainActivity().popupFragment(songPlayerFragment);
        }
	}

    public boolean isMiniplayerVisibility() {
        return mMiniPlayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Switches to the tab, waits 1000 ms for the switch (and a possible 500 ms retry in showTab),
     * pops the tab to its root, then waits 100 ms more before the callback, so the callback always
     * sees the root fragment on top.
     */
    public void showTagToRootFragment(final String tag, final MainTagFragmentListener mainTagFragmentListener) {
        showTab(tag);

        // No callback is made if no fragment with the tag exists when this runs, for example
        // because the switch was still being retried.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getChildFragmentManager();
                NavigationFragment currentFragment = (NavigationFragment) fragmentManager.findFragmentByTag(tag);
                if (currentFragment != null) {
                    currentFragment.popRootFragment();

                    // The second lookup happens after the pop, so the callback gets whatever
                    // fragment holds the tag at that moment.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FragmentManager fragmentManager = getChildFragmentManager();
                            NavigationFragment currentFragment = (NavigationFragment) fragmentManager.findFragmentByTag(tag);
                            if (currentFragment != null) {
                                mainTagFragmentListener.popToRootFragmentComplete(currentFragment);
                            }
                        }
                    }, 100);
                }
            }
        }, 1000);
    }

    /**
     * Runs a shortcut by id: it reports the id to analytics, then opens the target page by way of
     * showTagToRootFragment. Charts, News, Genre, new tracks, new albums and Music Journey show an
     * offline alert for offline users. Offline songs, playlists, favourites, settings and history
     * work in both modes.
     */
    public void handleShortcut(int shortcut) {

        getZensaviaApplication().getAnalyticsTracker().sendShortcutUsed(shortcut);
        // Ids are compared with the enum values, which must match positions in the shortcut string
        // array. An id no branch matches, such as -1, only sends analytics and closes the menu.
        if (shortcut == Shortcut.MyOfflineSong.getValue()) {
            toOfflineSongPage();
        } else if (shortcut == Shortcut.MyPlaylist.getValue()) {
            showTagToRootFragment(TAG_ME, new MainTagFragmentListener() {
                @Override
                public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                    // The cast relies on the Me tab's root being a MeTabFragment, which showTab
                    // sets up and the pop-to-root puts back on top before this runs.
                    MeTabFragment meTabFragment = (MeTabFragment) navigationFragment.getCurrentFragment();
                    meTabFragment.showPlaylistListPage();
                }
            });
        } else if (shortcut == Shortcut.Charts.getValue()) {
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                showTagToRootFragment(TAG_EXPLORE, new MainTagFragmentListener() {
                    @Override
                    public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                        // Explore shortcuts push a new page on top of the Explore root rather than
                        // asking the root to open it.
                        ChartTabFragment chartFragment = new ChartTabFragment();
                        navigationFragment.pushFragment(chartFragment);
                    }
                });
            }
        } else if (shortcut == Shortcut.News.getValue()) {
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                showTagToRootFragment(TAG_EXPLORE, new MainTagFragmentListener() {
                    @Override
                    public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                        NewsListFragment newsListFragment = new NewsListFragment();
                        navigationFragment.pushFragment(newsListFragment);
                    }
                });
            }
        } else if (shortcut == Shortcut.Genre.getValue()) {
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                showTagToRootFragment(TAG_EXPLORE, new MainTagFragmentListener() {
                    @Override
                    public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                        GenreListFragment genreListFragment = new GenreListFragment();
                        navigationFragment.pushFragment(genreListFragment);
                    }
                });
            }
        } else if (shortcut == Shortcut.NewReleaseSong.getValue()) {
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                showTagToRootFragment(TAG_EXPLORE, new MainTagFragmentListener() {
                    @Override
                    public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                        NewReleaseSongTabFragment newReleaseSongListFragment = NewReleaseSongTabFragment.newInstance(getString(R.string.new_tracks));
                        navigationFragment.pushFragment(newReleaseSongListFragment);
                    }
                });
            }
        } else if (shortcut == Shortcut.NewReleaseAlbum.getValue()) {
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                showTagToRootFragment(TAG_EXPLORE, new MainTagFragmentListener() {
                    @Override
                    public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                        NewReleaseAlbumTabFragment newReleaseAlbumListFragment = NewReleaseAlbumTabFragment.newInstance(getString(R.string.new_albums));
                        navigationFragment.pushFragment(newReleaseAlbumListFragment);
                    }
                });
            }
        } else if (shortcut == Shortcut.MusicJourney.getValue()) {
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                showTagToRootFragment(TAG_ME, new MainTagFragmentListener() {
                    @Override
                    public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                        MeTabFragment meTabFragment = (MeTabFragment) navigationFragment.getCurrentFragment();
                        meTabFragment.showMusicJourneyPage();
                    }
                });
            }
        } else if (shortcut == Shortcut.MyFavourite.getValue()) {
            showTagToRootFragment(TAG_ME, new MainTagFragmentListener() {
                @Override
                public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                    MeTabFragment meTabFragment = (MeTabFragment) navigationFragment.getCurrentFragment();
                    meTabFragment.showFavouritePage();
                }
            });
        } else if (shortcut == Shortcut.Settings.getValue()) {
            showTagToRootFragment(TAG_ME, new MainTagFragmentListener() {
                @Override
                public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                    SettingsFragment settingsFragment = new SettingsFragment();
                    navigationFragment.pushFragment(settingsFragment);
                }
            });
        } else if (shortcut == Shortcut.MyHistory.getValue()) {
            showTagToRootFragment(TAG_ME, new MainTagFragmentListener() {
                @Override
                public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                    MeTabFragment meTabFragment = (MeTabFragment) navigationFragment.getCurrentFragment();
                    meTabFragment.showPlayHistorySongListPage();
                }
            });
        }

        // Reached on every path, including the offline alerts, so the menu always closes after a
        // tap.
        mActionMenu.close(true);
    }

    /**
     * Reads the shortcut id that initActionMenu stored in the item's tag.
     */
    private View.OnClickListener mOnShortcutItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int shortcut = (int)v.getTag();
            handleShortcut(shortcut);
        }
    };

    /**
     * Shortcut ids; each value equals the position of its name in the shortcut string array and
     * selects its icon in getShortcutIconRes.
     */
    public enum Shortcut {
        // NOTE WHEN ADDING NEW VALUES REMEMBER TO ADD THEM TO SHORTCUTS STRING ARRAY
        MyOfflineSong(0),
        MyPlaylist(1),
        Charts(2),
        News(3),
        Genre(4),
        NewReleaseSong(5),
        NewReleaseAlbum(6),
        MusicJourney(7),
        MyFavourite(8),
        Settings(9),
        MyHistory(10);

        private final int value;
        public int getValue() { return value; }
        Shortcut(int value) {
            this.value = value;
        }
    }

    /**
     * Opens the Me tab at its root, then its offline song list about 1.1 s later. onCreateView
     * uses it as the start page for offline users, and the offline-songs shortcut uses it too.
     */
    public void toOfflineSongPage() {
        showTagToRootFragment(TAG_ME, new MainTagFragmentListener() {
            @Override
            public void popToRootFragmentComplete(final NavigationFragment navigationFragment) {
                MeTabFragment meTabFragment = (MeTabFragment)navigationFragment.getCurrentFragment();
                meTabFragment.showOfflineSongListPage();
            }
        });
    }
}
