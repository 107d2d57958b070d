/*
 * Hosts the app's single fragment container and routes navigation, playback and notices through
 * it. A splash navigation stack and the main tab fragment take turns in one container under one
 * shared tag, and popup fragments are stacked above them in a second layout with index-based tags.
 * Deep links, headset buttons and the play helpers all drive the player controller held by the
 * application object, and data loads run as ZensaviaAsyncTask instances that use this activity as
 * their loading holder. Deep links wait, polling once a second, until the explore page reports
 * ready. A message banner slides open and closed by animating its height.
 */
package com.zensavia.music.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.component.CompRespondBanner;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.fragment.album.AlbumDetailFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.chart.ChartTabFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.genre.GenreListFragment;
import com.zensavia.music.fragment.main.MainTabFragment;
import com.zensavia.music.fragment.me.member.MemberTabFragment;
import com.zensavia.music.fragment.me.settings.SettingsFragment;
import com.zensavia.music.fragment.news.NewsDetailFragment;
import com.zensavia.music.fragment.playList.PublishPlaylistFragment;
import com.zensavia.music.fragment.splash.SplashFragment;
import com.zensavia.music.manager.player.PlayerNotificationManager;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.pojo.MemberDetail;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.api.AlbumDetailResponse;
import com.zensavia.music.pojo.api.MemberDetailResponse;
import com.zensavia.music.pojo.api.SongDetailResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.pojo.api.SpecificRadioStationResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.HeadSetUtil;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaEncryption;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * As a LoadingHolder, the activity is passed to every ZensaviaAsyncTask it builds, so those tasks
 * show and hide the loading layout through showLoading and hidLoading.
 */
public class MainActivity extends FragmentActivity implements ZensaviaAsyncTask.LoadingHolder{

    /**
     * Bundle key under which onSaveInstanceState stores the current user and onCreate reads it
     * back when the activity is recreated.
     */
    public static final String                      KEY_ZENSAVIA_USER = "KEY_ZENSAVIA_USER";
    /**
     * One tag shared by the splash navigation stack and the main tab fragment. Both replace the
     * same container under this tag, so findFragmentByTag with it always returns whichever of them
     * was committed last. handleDeepLink also uses it as a log tag.
     */
    public static final String                      FRAGMENT_TAG = "FRAGMENT_TAG";
    /**
     * True from the start of a banner show until a hide begins; while it is set, a new message
     * only updates the text and restarts the hide timer.
     */
    private boolean                                 isShowingResponseBanner = false;
    /**
     * True for the 300 ms hide animation; messages that arrive during it are parked in
     * responseBannerMsgKeeper instead of being shown.
     */
    private boolean                                 isHiddingResponseBanner = false;
    /**
     * Filled by the smc-login and csl-login deep links. toSplashPage passes it to the splash
     * fragment as arguments; it is never cleared, so every later splash receives the same bundle.
     */
    private Bundle credentials;
    /**
     * Holds only the latest message that arrived during a hide, because each new one overwrites
     * it. onAnimationEnd replays it and then clears it.
     */
    private String  responseBannerMsgKeeper;
    @ViewInject(R.id.activity_root_layout)
    private ViewGroup mRootLayout;
    /**
     * Container for popup fragments. It is made clickable when a popup is added and unclickable
     * when the popup stack empties.
     */
    @ViewInject(R.id.activity_mPopupLy)
    private ViewGroup mPopupLy;
    /**
     * Built in code instead of injected, and added on top of android.R.id.content so it overlays
     * the whole layout.
     */
    private CompRespondBanner mCompRespondBanner;

    @ViewInject(R.id.activity_mLoadingLy)
    private CompLoadingLy mLoadingLy;

    /**
     * Every activity result is forwarded to this manager in onActivityResult; other code can reach
     * it through getFbCallbackManager.
     */
    private CallbackManager mFbCallbackManager;

    /**
     * Created while the activity is constructed on the main thread, so its runnables run on the UI
     * thread. It carries the banner hide timer and the 250 ms popup dismissal steps.
     */
    private Handler handler = new Handler();

    /**
     * At most one listener; setOnResultCallBack replaces any earlier one.
     */
    private ResultCallBack mOnResultCallBack;

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Registered in onResume and unregistered in onPause, so the banner for this action shows only
     * while the activity is in the foreground.
     */
    private BroadcastReceiver mbBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ADD_SONGS_TO_PLAYLIST_SUCCESS")) {
                showResponseBanner(getString(R.string.respond_banner_added_to_playlist));
            }
        }
    };

    /**
     * Static handle to the live instance. It is set in onCreate and cleared in onDestroy, so
     * getMainActivity returns null outside that window.
     */
    private static MainActivity mMainActivity;
    public static MainActivity getMainActivity() {
        return mMainActivity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any other setup, so code run later in onCreate can already reach the
        // instance.
        mMainActivity = this;
        setContentView(R.layout.page_main);
        // This must follow setContentView, because the annotated views are looked up in the layout
        // that call inflates.
        ViewUtils.inject(this);
        initHeadSet();

        getWindow().setBackgroundDrawableResource(R.drawable.window_bg);
        // The Facebook SDK has to be initialised before the callback manager is created on the
        // next line.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mFbCallbackManager = CallbackManager.Factory.create();

        // The banner starts at height 0. showResponseBanner grows it to 30 dp and
        // hidResponseBanner shrinks it back to 0.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        ViewGroup container = (ViewGroup)findViewById(android.R.id.content) ;
        mCompRespondBanner = new CompRespondBanner(this);
        // Default position is 44 dp below the top of the content. A player-page message sets y to
        // 0, and the next non-player message restores this offset.
        mCompRespondBanner.setTranslationY(DeviceUtils.dip2px(this, 44));
        mCompRespondBanner.setVisibility(View.GONE);
        mCompRespondBanner.setCompRespondBannerListener(mCompRespondBannerListener);
        container.addView(mCompRespondBanner, lp);

        // On a fresh start the splash is shown. On recreation the fragment manager restores the
        // fragments itself, so only the user object is put back into the application.
        if(savedInstanceState==null){
            toSplashPage();
        }else{
            ZensaviaUser zensaviaUser = (ZensaviaUser) savedInstanceState.getSerializable(KEY_ZENSAVIA_USER);
            getZensaviaApplication().setZensaviaUser(zensaviaUser);
        }
        checkDeepLink(getIntent());
    }

    /*
    处理启动 Intent 中携带的 DEEPLINK 参数
     */
    private void checkDeepLink(Intent intent) {
        System.out.println("intent >>> " + intent);
        // The link arrives as a plain string extra. The log records only whether it is present,
        // not its value.
        String deeplink = intent.getStringExtra("DEEPLINK");
        Log.i("ONESIGNAL", "deeplink from intent : " + (deeplink != null));
        if(deeplink != null) {
            handleDeepLink(deeplink);
        }
    }

    /**
     * The controller is held by the application object, so it is shared with every other screen
     * and outlives this activity.
     */
    private ZensaviaPlayerController getPlayerController() {
        return getZensaviaApplication().getPlayerController();
    }

    private void initHeadSet() {
        // The listener is set before open is called; onDestroy closes the helper again.
        HeadSetUtil.getInstance().setOnHeadSetListener(mOnHeadSetListener);
        HeadSetUtil.getInstance().open(this);
    }

    public void sendPlayStatusChangeBroadcast() {
        // This broadcast and the shuffle one carry no extras. Only the repeat-mode broadcast adds
        // the current mode.
        Intent broadcast = new Intent("PLAY_STATUS_CHANGE");
        sendBroadcast(broadcast);
    }

    public void sendShuffleModeChangeBroadcast() {
        Intent broadcast = new Intent("PLAY_SHUFFLE_MODE_CHANGE");
        sendBroadcast(broadcast);
    }

    public void sendRepeatModeChangeBroadcast() {
        Intent broadcast = new Intent("PLAY_MODE_CHANGE");
        broadcast.putExtra("PLAY_REPEAT_MODE", getPlayerController().getRepeatMode());
        sendBroadcast(broadcast);
    }

    public void closeAppFromNotificationBar() {
        // The notification is removed first. finish then requests teardown, and System.exit(0)
        // ends the process right away.
        PlayerNotificationManager.dismissNotificationPlayer(this);
        finish();
        System.exit(0);
    }


    @Override
    protected void onResume() {
        super.onResume();

        //register receiver
        IntentFilter intentFilter = new IntentFilter();
        // ADD_SONGS_TO_PLAYLIST_SUCCESS is the only action the receiver checks for.
        intentFilter.addAction("ADD_SONGS_TO_PLAYLIST_SUCCESS");
        registerReceiver(mbBroadcastReceiver, intentFilter);

        ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
        // Only an offline user whose offline period has expired gets this dialog. Confirming calls
        // logout, and the dialog returns on each resume while the condition holds.
        if(zensaviaUser!=null && zensaviaUser.isOffline() && zensaviaUser.isOfflineExpired()){
            AlertDialog dialog = ItemUtils.createDialog(this,
                    getString(R.string.offline_mode_is_expired),
                    getString(R.string.login_again),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            logout();
                        }
                    });
            dialog.show();
        }

        //reset main tag 's handside
        MainTabFragment mainTabFragment = getMainTabFragment();
        // getMainTabFragment returns null while the splash occupies the container, so this step is
        // skipped before login.
        if(mainTabFragment!=null){
            mainTabFragment.resetHandside();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user object is stored with putSerializable, so it travels as a Serializable inside
        // the saved state.
        outState.putSerializable(KEY_ZENSAVIA_USER, getZensaviaApplication().getZensaviaUser());
    }

    @Override
    protected void onPause() {
        super.onPause();

        //unregister receiver
        unregisterReceiver(mbBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so that getMainActivity no longer hands out a destroyed instance.
        mMainActivity = null;
        HeadSetUtil.getInstance().close(this);
        // Playback stops with the activity, and the player notification is removed after it.
        getZensaviaApplication().getPlayerController().stop();
        PlayerNotificationManager.dismissNotificationPlayer(this);
    }

    public void toSplashPage(){
        // Playback stops before the splash is shown. This method is also the last step of logout.
        getZensaviaApplication().getPlayerController().stop();
        SplashFragment splashFragment = new SplashFragment();
        NavigationFragment navFragment = new NavigationFragment();
        if( credentials!= null){
            splashFragment.setArguments(credentials);
        }
        // The splash becomes the root of a fresh navigation stack. Replacing under FRAGMENT_TAG
        // removes the main tab fragment if it is present.
        navFragment.setRootFragment(splashFragment);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_splash_layout, navFragment, FRAGMENT_TAG);
        // commit is asynchronous, so findFragmentByTag may still return the old fragment until the
        // transaction executes.
        transaction.commit();
    }

    public void toMainPage() {
        // A preference flag records whether the tutorial has been shown. Its default is false, so
        // the first call opens TutorialActivity and stores true.
        String key = "zensavia_show_tutorial_before";
        SharedPreferences sp = getZensaviaApplication().getCommonSharedPref();
        boolean firstLogin = sp.getBoolean(key, false);
        // Here firstLogin is true once the tutorial has already been shown; only a false value
        // launches it.
        if(!firstLogin) {
            Intent intent = new Intent(this, TutorialActivity.class);
            startActivity(intent);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, true);
            // commit writes the preference synchronously, so the flag is set before this method
            // continues.
            editor.commit();
        }

        MainTabFragment mainTabFragment = new MainTabFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The main tab replaces the splash stack under the same tag, which is what lets
        // getMainTabFragment find it afterwards.
        transaction.replace(R.id.activity_splash_layout, mainTabFragment, FRAGMENT_TAG);
        transaction.commit();
    }

    @OnClick(R.id.activity_mOfflineModeTxt)
    private void onOfflineModeTxtClick(View sender) {
        ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
        if(zensaviaUser.isOffline()){
            //to login
            getZensaviaApplication().getPlayerController().stop();
            MainTabFragment mainTabFragment = getMainTabFragment();
            // The login call reuses the credentials saved on the user object, so no new input is
            // requested.
            mainTabFragment.login(zensaviaUser.getEmail(), zensaviaUser.getPasswordHash(), zensaviaUser.getLoginType().getValue(), true);
        }else{
            ZensaviaWebViewFragment webViewFragment = ZensaviaWebViewFragment.newInstance("", getZensaviaApplication().getZensaviaUser().getSubscribeLink());
            popupFragment(webViewFragment);
        }
    }

    public MainTabFragment getMainTabFragment() {
        // Returns the fragment under the shared tag only when it is a MainTabFragment. While the
        // splash stack is showing the result is null, and callers that use it directly need the
        // main page to be present.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if(fragment instanceof MainTabFragment) {
            fragment = (MainTabFragment) fragment;
        } else {
            fragment = null;
        }
        return (MainTabFragment) fragment;
    }

    public ZensaviaApplication getZensaviaApplication() {
        return (ZensaviaApplication)getApplication();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the Facebook manager first and then to the optional callback, and
        // both receive the same values.
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);

        if(mOnResultCallBack!=null) {
            mOnResultCallBack.onResultCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; repeats and other keys go to the default
        // handling. The topmost popup gets the key first and is dismissed if it does not consume
        // it. With no popup, the main fragment gets the key; if it also declines, an exit
        // confirmation is shown.
        boolean isSubControllerHandle = false;
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            ZensaviaFragment popUpFragment = null;
            if(popupFragmeKeyList.size()>0) {
                // Popup keys are appended in push order, so the last entry belongs to the topmost
                // popup.
                String key = popupFragmeKeyList.get(popupFragmeKeyList.size() - 1);
                popUpFragment = (ZensaviaFragment) getSupportFragmentManager().findFragmentByTag(key);
            }
            if (popUpFragment != null) {
                if(!popUpFragment.onKeyDown(keyCode, event)){
                    dismisPopupFragment();
                }
            } else {
                ZensaviaFragment mFragmeent = (ZensaviaFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                if (mFragmeent != null) {
                    isSubControllerHandle = mFragmeent.onKeyDown(keyCode, event);
                }
                if (!isSubControllerHandle) {
                    AlertDialog dialog = ItemUtils.createDialog(this, getString(R.string.confirm_exist),
                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming only pauses playback; onDestroy stops the
                                        // player and removes the notification once the activity
                                        // finishes.
                                        getZensaviaApplication().getPlayerController().pauseSong();
                                        finish();
                                    }
                                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        dialog.show();
                }
            }
            // Every first back press is reported as handled, so the default back behaviour never
            // finishes the activity directly.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public CallbackManager getFbCallbackManager() {
        return mFbCallbackManager;
    }

    public void share(String text) {
        // The text goes out as text/plain through a system chooser titled with the share_title
        // string.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    private String genFragmentKey() {
        // The key is built from the current stack size: the first popup gets "KEY_FRAGMENT_0" and
        // the second "KEY_FRAGMENT_1". Pops always remove the last key, so a new key reused after
        // a pop (such as "KEY_FRAGMENT_1" again) never clashes with one still in the list.
        return String.format(Locale.ENGLISH, KEY_FRAGMENT_PER_STRING, popupFragmeKeyList.size());
    }

    private static final String KEY_FRAGMENT_PER_STRING = "KEY_FRAGMENT_%1$d";
    private List<String> popupFragmeKeyList = new ArrayList<>();
    /**
     * For a NavigationFragment, the popup flag is written into its root fragment's arguments
     * rather than its own. Existing arguments are kept and extended, and setArguments requires the
     * target fragment not to be added to a fragment manager yet.
     */
    public void popupFragment(ZensaviaFragment fragment){
        ZensaviaFragment rootFragment = fragment;
        if(fragment instanceof NavigationFragment){
            NavigationFragment navigationFragment = (NavigationFragment)fragment;
            rootFragment = navigationFragment.getRootFragment();
        }

        Bundle bundle = rootFragment.getArguments();
        if(bundle==null){
            bundle = new Bundle();
        }
        // ACTION_BAR_KEY_MODE set to the Popup mode value is how the root fragment learns it is
        // shown as a popup.
        bundle.putString("ACTION_BAR_KEY_MODE", ActionBarFragment.Mode.Popup.getValue());
        rootFragment.setArguments(bundle);
        mPopupLy.setClickable(true);
        String key = genFragmentKey();
        popupFragmeKeyList.add(key);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add is used rather than replace, so earlier popups stay underneath, each under its own
        // key.
        transaction.add(R.id.activity_mPopupLy, fragment, key);
        transaction.commit();
        // After the add is committed, a BROADCAST_POPUP_FRAGMENT notice goes out.
        Intent intent = new Intent("BROADCAST_POPUP_FRAGMENT");
        sendBroadcast(intent);
    }

    public void dismisPopupFragment(){
        if(popupFragmeKeyList.size()>0){
            // Only the top popup is removed. If no fragment exists under its key, the key is still
            // dropped from the list.
            String key = popupFragmeKeyList.remove(popupFragmeKeyList.size() - 1);
            FragmentManager fragmentManager = getSupportFragmentManager();
            ZensaviaFragment fragment = (ZensaviaFragment)fragmentManager.findFragmentByTag(key);
            if(fragment!=null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
            // The popup layer stops being clickable only when the last popup is gone.
            if(popupFragmeKeyList.size()==0){
                mPopupLy.setClickable(false);
            }
        }
        // The dismiss broadcast is sent even when the stack was already empty.
        Intent intent = new Intent("BROADCAST_DISMIS_POPUP_FRAGMENT");
        sendBroadcast(intent);
    }

    @Override
    public void showLoading() {
        mLoadingLy.showLoading();
    }

    @Override
    public void hidLoading() {
        mLoadingLy.hidLoading();
    }

    /**
     * Closes popups one at a time and then pushes the given fragment onto the explore tab's stack.
     * Each step waits 250 ms. For example, with two popups open and a detail page pushed over
     * Explore: at 0 ms popup two closes; at 250 ms one remains, so another pass closes it; at 500
     * ms the stack is empty but the current page is not the explore root, so the stack is popped
     * and a new pass starts; at 750 ms Explore is current and the fragment is pushed.
     */
    public void dismisPopupNPushFragment(final ZensaviaFragment fragment){
        dismisPopupFragment();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(popupFragmeKeyList.size()==0){
                    MainTabFragment mainTabFragment = (MainTabFragment) MainActivity.this.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    if(mainTabFragment!=null){
                        // The current tab fragment is cast to NavigationFragment, so every tab is
                        // expected to be a navigation stack.
                        NavigationFragment navigationFragment = (NavigationFragment)mainTabFragment.getCurrentFragment();
                        ZensaviaFragment rootFragment = navigationFragment.getRootFragment();
                        if(rootFragment instanceof ExploreFragment){
                            ZensaviaFragment currentFragment = navigationFragment.getCurrentFragment();
                            if(currentFragment instanceof ExploreFragment){
                                navigationFragment.pushFragment(fragment);
                            }else{
                                // After popping back toward the root, a new pass re-checks the
                                // current page. With no popups left, that pass only sends the
                                // dismiss broadcast before waiting again.
                                navigationFragment.popRootFragment(false);
                                dismisPopupNPushFragment(fragment);
                            }
                        }else{
                            // If another tab is showing, the pass switches to the explore tab and
                            // retries, so the push always lands on Explore.
                            mainTabFragment.showExplorePage();
                            dismisPopupNPushFragment(fragment);
                        }

                    }
                }else{
                    dismisPopupNPushFragment(fragment);
                }
            }
        }, 250);

    }

    /**
     * Removes one popup every 250 ms until the list is empty, and even the first removal is
     * delayed. With no popups open, it still runs one step that sends the dismiss broadcast.
     */
    public void dismisAllPopupFragment(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.dismisPopupFragment();
                if(popupFragmeKeyList.size()>0){
                    MainActivity.this.dismisAllPopupFragment();
                }
            }
        }, 250);
    }

    /**
     * A single runnable instance is kept so that removeCallbacks can cancel a pending hide before
     * a new one is scheduled.
     */
    private Runnable mHidResponseBannerRunnable = new Runnable() {
        @Override
        public void run() {
            hidResponseBanner();
        }
    };

    /**
     * During a hide the message is only parked. Otherwise the text is set. If the banner is
     * already open, the 3.5 s hide timer restarts; if it is closed, the timer is scheduled and the
     * banner is made visible, then its height animates from 0 to 30 dp over 300 ms.
     */
    public void showResponseBanner(String msg, boolean isPlayerFragment) {
        if(isHiddingResponseBanner) {
            responseBannerMsgKeeper = msg;
        } else {
            if(isPlayerFragment) {
                // Player-page messages pin the banner to the top of the content, at y 0.
                mCompRespondBanner.setY(0);
            } else {
                // A y of 0 means the last message was a player-page one, so the 44 dp offset is
                // restored before a normal message.
                if(mCompRespondBanner.getY()==0){
                    mCompRespondBanner.setTranslationY(DeviceUtils.dip2px(this, 44));
                }
            }

            mCompRespondBanner.setMessage(msg);
            if(isShowingResponseBanner){
                handler.removeCallbacks(mHidResponseBannerRunnable);
                handler.postDelayed(mHidResponseBannerRunnable, 3500);
            }else{
                handler.postDelayed(mHidResponseBannerRunnable, 3500);
                isShowingResponseBanner = true;
                mCompRespondBanner.setVisibility(View.VISIBLE);
                ObjectAnimator animLyrics = ObjectAnimator.ofInt(mCompRespondBanner, "height", 0,
                        DeviceUtils.dip2px(this, 30)).setDuration(300);
                // Each animated value is copied into the layout params height and reapplied, which
                // is what actually resizes the banner.
                animLyrics.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // ofInt produces Integer values, so the cast matches the animator's type.
                        int currentHeight = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams lp = mCompRespondBanner.getLayoutParams();
                        lp.height = currentHeight;
                        mCompRespondBanner.setLayoutParams(lp);
                    }
                });
                animLyrics.start();
            }
        }
    }

    public void showResponseBanner(String msg) {
        // Messages from outside the player page use the 44 dp offset position.
        showResponseBanner(msg, false);
    }

    private void hidResponseBanner() {

        // The flags change before the animation starts, so any show call during the 300 ms shrink
        // is deferred instead of restarting the expand.
        isHiddingResponseBanner = true;
        isShowingResponseBanner = false;
        // The shrink always starts from the full 30 dp, whatever height the banner has at that
        // moment.
        ObjectAnimator animLyrics = ObjectAnimator.ofInt(mCompRespondBanner, "height", DeviceUtils.dip2px(this, 30),
                0).setDuration(300);
        animLyrics.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentHeight = (Integer)animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = mCompRespondBanner.getLayoutParams();
                lp.height = currentHeight;
                mCompRespondBanner.setLayoutParams(lp);
            }
        });
        animLyrics.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once fully collapsed, the banner is hidden and shows are allowed again.
                mCompRespondBanner.setVisibility(View.GONE);
                isHiddingResponseBanner = false;

                // Null and empty text both count as nothing waiting to be shown.
                if(responseBannerMsgKeeper != null && !"".equals(responseBannerMsgKeeper)) {
                    String msg = responseBannerMsgKeeper;
                    // The keeper is cleared before the replay, so the same message is not queued a
                    // second time.
                    responseBannerMsgKeeper = null;
                    // The replay goes through the one-argument overload, so a parked message
                    // always uses the normal, non-player position.
                    showResponseBanner(msg);
                }
            }
        });
        animLyrics.start();
    }

    /**
     * Callers register this through setOnResultCallBack; it receives each result after the
     * Facebook manager has seen it.
     */
    public interface ResultCallBack{
        void onResultCallBack(int requestCode, int resultCode, Intent data);
    }

    private CompRespondBanner.CompRespondBannerListener mCompRespondBannerListener =
            new CompRespondBanner.CompRespondBannerListener() {
                @Override
                public void onCloseButtonClick() {
                    // The pending timed hide is cancelled first, so closing by hand does not lead
                    // to a second hide 3.5 s later.
                    handler.removeCallbacks(mHidResponseBannerRunnable);
                    hidResponseBanner();
                }
            };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stays false until another component calls the setter; handleDeepLink polls this flag before
     * it dispatches a link.
     */
    private boolean isExplorePageReadied = false;
    public void setIsExplorePageReadied(boolean isExplorePageReadied) {
        this.isExplorePageReadied = isExplorePageReadied;
    }

    /*
    处理 deepLink；explore 页面未就绪时延迟重试（csl-login 除外）
     */
    public void handleDeepLink(final String deeplink)
    {
        // The link is parsed into a key/value map. action and type select the branch, id
        // identifies the item, and some types read extra keys such as url, title, keyword,
        // fullview, username, passwordHash and solToken.
        Map<String, String> map = ZensaviaUtils.parseZensaviaUrlToMap(deeplink);
        System.out.println("map = " + map.keySet());
        String action = map.get("action");
        final String type = map.get("type");
        final String id = map.get("id");
        // Links are only dispatched once the explore page is ready. Until then, only csl-login is
        // handled and every other link is retried.
        if(isExplorePageReadied){

            Log.i(FRAGMENT_TAG, "deepLink >>>>>   " + type);

            if(type!=null){
                System.out.println("type = " + type);
            }

            if(map!=null && map.size()>0) {
                // The action "open" dispatches on type, "close_window" closes all popups, and any
                // other action is ignored.
                if ("open".equals(action)) {
                    // Branches that build a page store it here, and the shared step after the
                    // branch chain shows it.
                    ZensaviaFragment zensaviaFragment = null;
                    if ("explore".equals(type)) {
                        // A fresh main tab fragment is committed before the explore tab is
                        // selected, and the tutorial check in toMainPage runs as well.
                        toMainPage();
                        getMainTabFragment().showExplorePage();

                    } else if ("music".equals(type)) {

                        // fullview 为 "1" 则转到播放器页面
                        boolean isToPlayerPage = "1".equals(map.get("fullview"));

                        // Fetches the song detail in the background, then plays it as a one-song
                        // queue. When fullview was "1", it also opens the player page.
                        ZensaviaAsyncTask<String, Void, SongDetail> task = new ZensaviaAsyncTask<String, Void, SongDetail>(this) {

                            @Override
                            protected SongDetail doInBackground(String songId) throws ConnectionException,
                                    InvalidNetworkException, ResponseErrorException {

                                SongDetailResponse songDetailResponse = getZensaviaApplication().getMainApiManager().getSongApiManager().getSongDetail(songId);
                                return songDetailResponse.getSongDetail();
                            }

                            @Override
                            protected void doOnSuccess(SongDetail songDetail) {

                                ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();

                                List<Song> playQueueList = new ArrayList<>();
                                playQueueList.add(songDetail);

                                playerController.setPlayQueueList(playQueueList, false);
                                playerController.playSongNow(songDetail);

                                if(isToPlayerPage) {
                                    getMainTabFragment().toPlayerPage();
                                }
                            }
                        };

                        // Tasks are registered with the task manager under this activity's
                        // hashCode.
                        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, id);

                    }else if("video".equals(type)){

                        // The song detail is converted to a Video and handed to the single-video
                        // playVideo, which opens the video player screen.
                        ZensaviaAsyncTask<String, Void, SongDetail> task = new ZensaviaAsyncTask<String, Void, SongDetail>(this) {
                            @Override
                            protected SongDetail doInBackground(String songId) throws ConnectionException,
                                    InvalidNetworkException, ResponseErrorException {

                                SongDetailResponse songDetailResponse = getZensaviaApplication().getMainApiManager().getSongApiManager().getSongDetail(songId);
                                return songDetailResponse.getSongDetail();
                            }

                            @Override
                            protected void doOnSuccess(SongDetail songDetail) {

                                Video video = ZensaviaUtils.chagneSongToVideo(songDetail);
                                playVideo(video);

                            }
                        };
                        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, id);

                    } else if ("album".equals(type)) {
                        // The album, artist, playlist and news branches only build a page from the
                        // id; the shared step after the chain pushes it.
                        zensaviaFragment = AlbumDetailFragment.newInstance(id);
                    } else if ("artist".equals(type)) {
                        zensaviaFragment = ArtistMainFragment.newInstance(id);
                    } else if ("playlist".equals(type)) {
                        zensaviaFragment = PublishPlaylistFragment.newInstance(id);
                    }else if ("me".equals(type)) {
                        getMainTabFragment().showMePage();
                    } else if ("user".equals(type)) {
                        // With an id, the Me tab is selected first. Then the member detail is
                        // fetched, copied into a Member, and a MemberTabFragment is pushed onto
                        // the current tab's stack. Without an id, only the Me tab is shown.
                        if (StringUtils.isNotEmpty(id)) {
                            getMainTabFragment().showMePage();
                            ZensaviaAsyncTask<String, Void, MemberDetailResponse> task = new ZensaviaAsyncTask<String, Void, MemberDetailResponse>(this) {
                                @Override
                                protected MemberDetailResponse doInBackground(String id) throws ConnectionException,
                                        InvalidNetworkException, ResponseErrorException {

                                    return getZensaviaApplication().getMainApiManager().getFollowApiManager().getMemberDetail(id);
                                }

                                @Override
                                protected void doOnSuccess(MemberDetailResponse memberDetailResponse) {

                                    MemberDetail memberDetail = memberDetailResponse.getMemberDetail();
                                    Member member = new Member();
                                    member.setName(memberDetail.getName());
                                    member.setId(memberDetail.getId());
                                    member.setImageUrl(memberDetail.getImageUrl());
                                    member.setIsBlocked(memberDetail.getIsBan());
                                    // Only the name, id, image, ban state and following state are
                                    // copied into the Member before the page is created.
                                    member.setIsFollowing(memberDetail.isFollowing());

                                    ZensaviaFragment fragment = MemberTabFragment.newInstance(member, member.getName());
                                    ZensaviaFragment currentFragment = getMainTabFragment().getCurrentFragment();
                                    if (currentFragment instanceof NavigationFragment) {
                                        NavigationFragment navFragment = (NavigationFragment) currentFragment;
                                        navFragment.pushFragment(fragment);
                                    }
                                }
                            };
                            ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, id);
                        } else {
                            getMainTabFragment().showMePage();
                        }
                    } else if ("setting".equals(type)) {
                        // The type "setting" goes through the main tab's Settings shortcut, while
                        // "settings" opens SettingsFragment as a popup.
                        getMainTabFragment().handleShortcut(MainTabFragment.Shortcut.Settings.getValue());
                    } else if ("settings".equals(type)) {
                        popupFragment(new SettingsFragment());
                    } else if ("news".equals(type)) {
                        zensaviaFragment = NewsDetailFragment.newInstance(id);
                    } else if ("browser".equals(type)) {
                        // The url is opened by whatever external app handles ACTION_VIEW. The
                        // return skips the shared page step, and the token-browser branch below
                        // does the same.
                        String url = map.get("url");
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return;
                    } else if ("token-browser".equals(type)) {
                        String token = getZensaviaApplication().getZensaviaUser().getToken();
                        String url = map.get("url");
                        System.out.println("browser url = " + url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return;
                    } else if ("webview".equals(type)) {
                        String title = map.get("title");
                        String url = map.get("url");
                        // Web view pages are not pushed: the shared step below shows them as
                        // popups.
                        zensaviaFragment = ZensaviaWebViewFragment.newInstance(title, url);
                    } else if ("token-webview".equals(type)) {
                        String token = getZensaviaApplication().getZensaviaUser().getToken();
                        String title = map.get("title");
                        String url = map.get("url");
                        System.out.println("webview url = " + url);
                        zensaviaFragment = ZensaviaWebViewFragment.newInstance(title, url);
                    } else if ("search".equals(type)) {
                        String keyword = map.get("keyword");
                        // The keyword may be absent from the link, in which case null is passed
                        // on.
                        getMainTabFragment().showSearchPage(keyword);
                        System.out.println(">>>>>>>>>>>>>>> to search page >>>>>>>>>>>>>>>>");
                    } else if ("genres".equals(type)) {
                        zensaviaFragment = new GenreListFragment();
                    } else if ("radio".equals(type)) {
                        System.out.println("------ radio deep link ------");
                        // With an id, the station starts playing; without one, the radio tab is
                        // shown.
                        if (StringUtils.isNotEmpty(id)) {
                            playRadio(id);
                        } else {
                            getMainTabFragment().showRadioPage();
                        }
                    } else if ("chart".equals(type)) {
                        zensaviaFragment = new ChartTabFragment();
                    }else if ("smc-login".equals((type))){
                        // The solToken value is decrypted and parsed as JSON. Its username and
                        // passwordHash are stored as "username" and "password" for the next
                        // splash. On any failure the exception is logged and the bundle stays
                        // empty.
                        credentials = new Bundle();
                        try {
                            JSONObject token = ZensaviaUtils.jsonToObject(ZensaviaEncryption.decrypt(map.get("solToken")));
                            credentials.putString("username", token.getString("username"));
                            credentials.putString("password", token.getString("passwordHash"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(FRAGMENT_TAG, e.toString());
                        }
                    } else if ("csl-login".equals((type))){
                        // The credentials are stored for the splash and also broadcast as
                        // CSL_LOGIN. setPackage limits delivery to this app, and the permission
                        // argument means only receivers holding Constants.CSL_LOGIN_PERMISSION get
                        // it.
                        credentials = new Bundle();
                        credentials.putString("csl-username", map.get("username"));
                        credentials.putString("csl-password", map.get("passwordHash"));
                        Intent intent = new Intent();
                        intent.setAction("CSL_LOGIN");
                        intent.setPackage(getPackageName());
                        intent.putExtras(credentials);
                        sendBroadcast(intent, Constants.CSL_LOGIN_PERMISSION);
                        Log.d("LOGIN", "Broadcast sent");
                    }
                    // A built page is shown only when the current tab is a NavigationFragment: web
                    // view pages are popped up and all others are pushed. Otherwise nothing is
                    // shown.
                    if (zensaviaFragment != null) {
                        ZensaviaFragment currentFragment = getMainTabFragment().getCurrentFragment();
                        if (currentFragment instanceof NavigationFragment) {
                            NavigationFragment navFragment = (NavigationFragment) currentFragment;
                            if (zensaviaFragment instanceof ZensaviaWebViewFragment) {
                                popupFragment(zensaviaFragment);
                            } else {
                                navFragment.pushFragment(zensaviaFragment);
                            }
                        }
                    }

                } else if ("close_window".equals(action)) {
                    // Popups are removed one every 250 ms through dismisAllPopupFragment.
                    dismisAllPopupFragment();

                }
            }
        }else if ("csl-login".equals((type))){
            // Same handling as the csl-login branch above, so a login link takes effect before the
            // explore page is ready.
            credentials = new Bundle();
            credentials.putString("csl-username", map.get("username"));
            credentials.putString("csl-password", map.get("passwordHash"));
            Intent intent = new Intent();
            intent.setAction("CSL_LOGIN");
            intent.setPackage(getPackageName());
            intent.putExtras(credentials);
            sendBroadcast(intent, Constants.CSL_LOGIN_PERMISSION);
            Log.d("LOGIN", "Broadcast sent");
        }else{
            //如果explore 模块未初始化  等待1秒再查询，直到成功跳转连接项
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleDeepLink(deeplink);
                }
            },1000);
        }
    }

    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The loop returns the first visible fragment in the manager's list order. The list and
        // its entries can be null, so both are checked, and null comes back when nothing is
        // visible.
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments != null){
            for(Fragment fragment : fragments){
                if(fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

   public boolean isMiniplayerVisibility(){
        // This delegates to the main tab fragment, so it relies on the main page being present.
        return getMainTabFragment().isMiniplayerVisibility();
   }

   /**
    * The subtitle joins all artist names with " & " and then cuts the trailing three characters.
    * For artists A and B the text builds as "A & B & " and ends as "A & B". With no artists it
    * stays null.
    */
   public void playVideo(Video video){
       String videoUrl = video.getVideoUrl();
       String title = video.getVideoName();
       String subTitle = null;
       if(video.getArtists()!=null && video.getArtists().size()>0){
           subTitle = "";
           if(video.getArtists()!=null && video.getArtists().size()>0){
               for(Artist artist : video.getArtists()){
                   subTitle += artist.getArtistName()+" & ";
               }
               subTitle = subTitle.substring(0, subTitle.length()-3);
           }
       }
       Intent intent = VideoPlayerActivity.newIntent(this,videoUrl,title,subTitle);
       startActivity(intent);

   }
    /**
     * The chosen video's subtitle is only its first artist's name. The three lists are
     * index-aligned with videoList, and their subtitles join all artists with "&" and no spaces,
     * with one character trimmed: artists A and B give "A&B", and no artists give "". The chosen
     * video is passed separately from the lists.
     */
    public void playVideo(Video video, List<Video> videoList){
        String videoUrl = video.getVideoUrl();
        String title = video.getVideoName();
        String subTitle = null;
        if(video.getArtists()!=null && video.getArtists().size()>0){
            Artist artist = video.getArtists().get(0);
            subTitle = artist.getArtistName();

        }
        ArrayList<String> videoUrlList = new ArrayList<>();
        ArrayList<String> titleList = new ArrayList<>();
        ArrayList<String> subTitleList = new ArrayList<>();
        for(Video _video:videoList){
            String _videoUrl = _video.getVideoUrl();
            String _title = _video.getVideoName();
            String _subTitle ="";
            if(_video.getArtists()!=null && _video.getArtists().size()>0){
                for(Artist artist: _video.getArtists()){
                    _subTitle += artist.getArtistName()+"&";
                }
                _subTitle = _subTitle.substring(0, _subTitle.length()-1);

            }
            videoUrlList.add(_videoUrl);
            titleList.add(_title);
            subTitleList.add(_subTitle);
        }
        Intent intent = VideoPlayerActivity.newIntent(this,videoUrl,title,subTitle,videoUrlList,titleList,subTitleList);
        startActivity(intent);

    }

    /**
     * Fetches the station's song list, makes it the queue with shuffle on, and plays the first
     * entry of the controller's queue rather than of the fetched list. An empty list leaves the
     * queue set but starts nothing.
     */
    public void playRadio(String radioId) {
        ZensaviaAsyncTask<String, Void, SpecificRadioStationResponse> task = new ZensaviaAsyncTask<String, Void, SpecificRadioStationResponse>(this) {
            @Override
            protected SpecificRadioStationResponse doInBackground(String radioId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                return getZensaviaApplication().getMainApiManager().getRadioApiManager().getListFromSpecificRadioStation(radioId);
            }

            @Override
            protected void doOnSuccess(SpecificRadioStationResponse result) {
                Log.i("", result.toString());
                List<Song> playQueueList = result.getData();
                ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
                playerController.setPlayQueueList(playQueueList, true);
                playerController.setIsShuffle(true);
                if (playQueueList.size() > 0) {
                    // Reading from getPlayQueueList plays whatever song the controller placed
                    // first after setting the queue.
                    playerController.playSongNow(playerController.getPlayQueueList().get(0));
                }
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, radioId);
    }

    /**
     * The album id and shuffle flag are captured by the task, so it runs without a parameter. The
     * album's song list becomes the queue, and its first entry plays if the list is not empty.
     */
    public void playAlbum(final String albumId, final boolean isShuffle) {
        ZensaviaAsyncTask<Void, Void, AlbumDetailResponse> task = new ZensaviaAsyncTask<Void, Void, AlbumDetailResponse>(this) {
            @Override
            protected AlbumDetailResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                return getZensaviaApplication().getMainApiManager().getAlbumApiManager().getAlbumDetails(albumId);
            }

            @Override
            protected void doOnSuccess(AlbumDetailResponse result) {
                List<Song> playQueueList = result.getAlbum().getSongList();

                ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
                playerController.setPlayQueueList(playQueueList, false);
                playerController.setIsShuffle(isShuffle);
                if (playQueueList.size() > 0) {
                    playerController.playSongNow(playerController.getPlayQueueList().get(0));
                }
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    /**
     * The song is fetched by id and played as a one-song queue, with shuffle always switched on.
     */
    public void playSong(final String songId) {
        ZensaviaAsyncTask<Void, Void, SongDetailResponse> task = new ZensaviaAsyncTask<Void, Void, SongDetailResponse>(this) {
            @Override
            protected SongDetailResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                return getZensaviaApplication().getMainApiManager().getSongApiManager().getSongDetail(songId);
            }

            @Override
            protected void doOnSuccess(SongDetailResponse result) {
                List<Song> playQueueList = new ArrayList<Song>();
                playQueueList.add(result.getSongDetail());

                ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
                playerController.setPlayQueueList(playQueueList, false);
                playerController.setIsShuffle(true);
                if (playQueueList.size() > 0) {
                    playerController.playSongNow(playerController.getPlayQueueList().get(0));
                }
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    /**
     * Only page 1 of the playlist is fetched. If its first entry is a video, the whole page is
     * converted to videos and opened in the video player starting at the first one. Otherwise it
     * becomes the audio queue and the first song plays with the playlist id passed along.
     */
    public void playSongInPlaylist(final String playlistId, final boolean isShuffle) {
        ZensaviaAsyncTask<Void, Void, SongPagerResponse> task = new ZensaviaAsyncTask<Void, Void, SongPagerResponse>(this) {
            @Override
            protected SongPagerResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                return getZensaviaApplication().getMainApiManager().getSongApiManager().getSongListByPlaylist(playlistId, 1);
            }

            @Override
            protected void doOnSuccess(SongPagerResponse result) {
                List<Song> playQueueList = result.getSongList();

                if (playQueueList.size() > 0) {
                    Song song = playQueueList.get(0);
                    // The first entry alone decides whether the whole page is treated as video or
                    // audio.
                    if(song.isVideo()) {
                        List<Video> videoList = new ArrayList<Video>();
                        for(Song _song : playQueueList) {
                            Video _video = ZensaviaUtils.chagneSongToVideo(_song);
                            videoList.add(_video);
                        }
                        playVideo(videoList.get(0), videoList);

                    } else {
                        ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
                        playerController.setPlayQueueList(playQueueList, false);
                        playerController.setIsShuffle(isShuffle);
                        playerController.playSongNow(playerController.getPlayQueueList().get(0), playlistId);
                    }
                }
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    /**
     * Clears the saved user and the in-memory user, and hides the offline bar. Popup removal
     * starts on 250 ms steps, so it runs after the splash replacement here, which also stops
     * playback.
     */
    public void logout(){
        ZensaviaSharedPreferenceUtils.saveZensaviaUser(getZensaviaApplication(), null);
        getZensaviaApplication().setZensaviaUser(null);
        toOfflineMode(false);
        dismisAllPopupFragment();
        toSplashPage();
    }

    public void showUserExpiredWarnning() {
        // A dialog with no title, showing only the user_expired message.
        ItemUtils.createDialog(this, null,
                getString(R.string.user_expired)).show();
    }

    public void showDownloadLimitWarnning() {
        // Same dialog shape, with the storage limit message.
        ItemUtils.createDialog(this, null,
                getString(R.string.exceed_storage_limit)).show();
    }

    /**
     * Maps headset and notification buttons onto the shared player controller. The play/pause,
     * shuffle and repeat handlers then broadcast the change, so other screens can update.
     */
    private HeadSetUtil.OnHeadSetListener mOnHeadSetListener =
            new HeadSetUtil.OnHeadSetListener() {
                @Override
                public void onPlayPauseButtonClick() {
                    // Toggles on the controller's current state: playing pauses, and anything else
                    // resumes with rePlaySong.
                    if(getPlayerController().isPlaying()) {
                        getPlayerController().pauseSong();
                    } else {
                        getPlayerController().rePlaySong();
                    }
                    sendPlayStatusChangeBroadcast();
                }

                @Override
                public void onPreviousButtonClick() {
                    getPlayerController().playPreviouSong();
                }

                @Override
                public void onNextButtonClick() {
                    getPlayerController().playNextSong();
                }

                @Override
                public void onCloseAppClick() {
                    closeAppFromNotificationBar();
                }

                @Override
                public void onShufflePlayClick() {
                    // Shuffle flips relative to its current value, and then the shuffle change is
                    // broadcast.
                    getPlayerController().setIsShuffle(!getPlayerController().isShuffle());
                    sendShuffleModeChangeBroadcast();
                }

                @Override
                public void onRepeatPlayClick() {
                    // Repeat mode cycles OFF to ON to ONE and back to OFF. The broadcast that
                    // follows carries the new mode.
                    switch (getPlayerController().getRepeatMode()) {
                        case REPEAT_MODE_OFF:
                            getPlayerController().setRepeatMode(Constants.REPEAT_MODE.REPEAT_MODE_ON);
                            break;
                        case REPEAT_MODE_ON:
                            getPlayerController().setRepeatMode(Constants.REPEAT_MODE.REPEAT_MODE_ONE);
                            break;
                        case REPEAT_MODE_ONE:
                            getPlayerController().setRepeatMode(Constants.REPEAT_MODE.REPEAT_MODE_OFF);
                            break;
                        default:
                            break;
                    }
                    sendRepeatModeChangeBroadcast();
                }
            };

    /**
     * Only the last registered callback receives results, and passing null stops forwarding.
     */
    public void setOnResultCallBack(ResultCallBack onResultCallBack) {
        mOnResultCallBack = onResultCallBack;
    }


    /**
     * The offline bar and the expired bar share one text view, so the mode set last decides the
     * text. Each showing mode records its string resource for resetLanguage; hiding leaves the
     * recorded id as it was.
     */
    public void toOfflineMode(boolean offline){
        if(offline){
            mOfflineModeTxt.setVisibility(View.VISIBLE);
            mOfflineModeTxt.setText(R.string.offline_mode_bar);
            mOfflineModeTxtRes = R.string.offline_mode_bar;
        }else{
            mOfflineModeTxt.setVisibility(View.GONE);
        }
    }

    public void toExpiredMode(boolean expired){
        if(expired){
            mOfflineModeTxt.setVisibility(View.VISIBLE);
            mOfflineModeTxt.setText(R.string.expiry_banner_title);
            mOfflineModeTxtRes = R.string.expiry_banner_title;
        }else{
           mOfflineModeTxt.setVisibility(View.GONE);
        }
    }

    @ViewInject(R.id.activity_mOfflineModeTxt)
    private TextView mOfflineModeTxt;

    /**
     * Starts at -1 so resetLanguage does nothing until a mode has been shown.
     */
    private int mOfflineModeTxtRes = -1;
    public void resetLanguage() {
        // The text is reloaded from its resource id, so it resolves against the current locale.
        // This only happens while the bar is visible.
        if(mOfflineModeTxtRes > 0 && mOfflineModeTxt.getVisibility() == View.VISIBLE) {
            mOfflineModeTxt.setText(mOfflineModeTxtRes);
        }
    }

    public void popOfflineAlert() {
        // Offers a login with the user's stored email, password hash and login type. The cancel
        // button is given no listener.
        AlertDialog dialog = ItemUtils.createDialog(MainActivity.this, getString(R.string.offline_alert_msg), getString(R.string.login),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
                        MainTabFragment mainTabFragment = getMainTabFragment();
                        mainTabFragment.login(user.getEmail(),
                                user.getPasswordHash(),
                                user.getLoginType().getValue(),
                                true);
                    }
                }, getString(R.string.cancel),
                null);
        dialog.show();
    }

}
