/*
 * Splash screen that shows a randomly chosen background and lyrics image set, then on each resume
 * decides how the user gets in. A stored online user is logged in again with this fragment as the
 * login listener, a stored offline user goes through offline login, and username and password
 * arguments trigger that login; only when none apply does a version check run. A forced update
 * sends the user to the store listing and ends the process. Otherwise, or when an automatic login
 * fails through loginDidValidate, performLandingAnimation slides the lyrics up and fades in the
 * login and register buttons, with two flags keeping it from being scheduled twice.
 */
package com.zensavia.music.fragment.splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.login.LoginFragment;
import com.zensavia.music.fragment.login.RegisterFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Version;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.musice.R;

public class SplashFragment extends ZensaviaFragment implements ZensaviaFragment.OnLoginedListener {

    /**
     * These view fields are filled by ViewUtils.inject in onCreateView from the page_splash
     * layout.
     */
    @ViewInject(R.id.PageSplash_mBgImg)
    private ImageView mBgImg;

    @ViewInject(R.id.PageSplash_mLyricsLy)
    private View mLyricsLy;

    @ViewInject(R.id.PageSplash_mLoginBtn)
    private TextView mLoginBtn;

    @ViewInject(R.id.PageSplash_mRegBtn)
    private TextView mRegBtn;

    @ViewInject(R.id.PageSplash_mLyricsImg)
    private ImageView mLyricsImg;

    @ViewInject(R.id.PageSplash_mLyricsImgBottom)
    private ImageView mLyricsImgBottom;

    /**
     * True once the delayed slide has actually started; decides whether a later call animates or
     * jumps straight to the final layout.
     */
    private boolean mIsRunAnimator;

    /**
     * Set as soon as the landing sequence is scheduled, so calls during the 2-second delay do not
     * schedule it again; reset only before the version check.
     */
    boolean isAnimationDone = false;

    boolean isTryLogined = false;

    /**
     * From the "is_to_login_page" argument; when true the login page is pushed after the first
     * landing animation ends.
     */
    boolean isToLoginPage = false;

    /**
     * Cleared after that automatic push so it happens at most once per fragment instance.
     */
    boolean isFirshEnter = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_splash, null);
        // Injection must come before setLyricsImage, which writes to the injected image views.
        ViewUtils.inject(this, view);
        setLyricsImage();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isToLoginPage = bundle.getBoolean("is_to_login_page", false);
        }
        return view;
    }

    private void setLyricsImage() {
        // pick one of five background/lyrics image sets at random
        int idx = (int) (Math.random() * 5) + 1;

        // Math.random() lies in [0, 1), so idx is always 1 to 5; e.g. 0.73 gives 3.65, cast to 3,
        // plus 1, picking set 4.
        switch (idx) {
            case 1:
                mBgImg.setImageResource(R.mipmap.splash_bg_01);
                mLyricsImg.setImageResource(R.mipmap.registration_img_text01_top);
                mLyricsImgBottom.setImageResource(R.mipmap.registration_img_text01_bottom);
                break;

            case 2:
                mBgImg.setImageResource(R.mipmap.splash_bg_02);
                mLyricsImg.setImageResource(R.mipmap.registration_img_text02_top);
                mLyricsImgBottom.setImageResource(R.mipmap.registration_img_text02_bottpm);
                break;

            case 3:
                mBgImg.setImageResource(R.mipmap.splash_bg_03);
                mLyricsImg.setImageResource(R.mipmap.registration_img_text03_top);
                mLyricsImgBottom.setImageResource(R.mipmap.registration_img_text03_bottom);
                break;

            case 4:
                mBgImg.setImageResource(R.mipmap.splash_bg_04);
                mLyricsImg.setImageResource(R.mipmap.registration_img_text04_top);
                mLyricsImgBottom.setImageResource(R.mipmap.registration_img_text04_bottom);
                break;

            case 5:
                mBgImg.setImageResource(R.mipmap.splash_bg_05);
                mLyricsImg.setImageResource(R.mipmap.registration_img_text05_top);
                mLyricsImgBottom.setImageResource(R.mipmap.registration_img_text05_bottom);
                break;
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored user info is read on every resume, so coming back to this screen runs the
        // matching login path again.
        ZensaviaUser zensaviaUser = ZensaviaSharedPreferenceUtils.readUserInfo(getActivity());
        Log.i("", "Read UserInfo >>> " + zensaviaUser);
        boolean smcLogin;
        // Argument login needs both "username" and "password" present, and is used only when no
        // stored, non-logged-out user exists.
        if (getArguments() != null && getArguments().get("username") != null && getArguments().get("password") != null) {
            smcLogin = true;
        } else {
            smcLogin = false;
        }
        // Online auto-login registers this fragment first so loginDidValidate receives the
        // outcome; the landing animation is not started on this path.
        if (zensaviaUser != null && !zensaviaUser.isOffline() && !zensaviaUser.isLogout()) {
            setOnLoginedListener(this);
            isTryLogined = true;
            login(zensaviaUser.getEmail(), zensaviaUser.getPasswordHash(), zensaviaUser.getLoginType().getValue(), false);
        } else if (zensaviaUser != null && zensaviaUser.isOffline() && !zensaviaUser.isLogout()) {
            performOfflineLogin(zensaviaUser.getEmail(), zensaviaUser.getPasswordHash());
        } else if (smcLogin) {
            smcLoginWithUserName(getArguments().getString("username"),
                    getArguments().getString("password"));
        } else {
            // Both animation flags are cleared so the landing sequence runs again, with its delay,
            // after the version check.
            isAnimationDone = false;
            mIsRunAnimator = false;
            ZensaviaAsyncTask<String, Void, Version> task = new ZensaviaAsyncTask<String, Void, Version>
                    (getActivity()) {
                @Override
                protected Version doInBackground(String params)
                        throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                    Version version = null;
                    try {
                        // A failed package lookup is only printed, leaving version null.
                        String versionName = getActivity().getPackageManager().
                                getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        version = getZensaviaApplication().getMainApiManager().getConfigManager()
                                .getVersionCheck(versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return version;
                }

                @Override
                protected void doOnSuccess(Version result) {
                    // A forced update offers only an OK button, which opens the store listing
                    // through a VIEW intent and then kills this process, so the app ends instead
                    // of going on to the landing screen.
                    if(result.isForceUpdate()){
                        ItemUtils.createDialog(getActivity(), result.getMessage(),
                                getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = "https://play.google.com/store/apps/details?id=com.innopage.Zensavia";
                                        Intent viewIntent = new
                                                Intent("android.intent.action.VIEW", Uri.parse(url));
                                        startActivity(viewIntent);
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                }).show();
                    }else{

                        performLandingAnimation();
                    }

                }
            };
            // Keyed by this fragment's hashCode in the task manager.
            ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
        }
    }

    private void performLandingAnimation() {
        // isAnimationDone blocks repeat calls; mIsRunAnimator chooses between the full animated
        // reveal and an instant jump to the final positions.
        if (!isAnimationDone) {
            if (!mIsRunAnimator) {
                // After a 2000 ms pause the lyrics block slides up 100 dp over 500 ms, then both
                // buttons fade to full opacity over another 500 ms.
                mLyricsLy.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsRunAnimator = true;
                        // The delayed runnable may run after the fragment has lost its activity;
                        // then nothing animates, and dip2px needs the activity anyway.
                        if (getActivity() != null) {
                            ViewPropertyAnimator.animate(mLyricsLy).translationY(DeviceUtils.dip2px(getActivity(), -100))
                                    .setDuration(500).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    ViewPropertyAnimator.animate(mLoginBtn).alpha(1).setDuration(500);
                                    ViewPropertyAnimator.animate(mRegBtn).alpha(1).setDuration(500);
                                    if (isToLoginPage && isFirshEnter) {
                                        toLoginPage();
                                        isFirshEnter = false;
                                    }

                                }


                            });
                        }
                    }
                }, 2000);
            } else {
                // The instant path sets an absolute Y of -100 dp rather than a translation and
                // makes both buttons fully visible.
                mLyricsLy.setY(DeviceUtils.dip2px(getActivity(), -100));
                mLoginBtn.setAlpha(1);
                mRegBtn.setAlpha(1);
            }
            isAnimationDone = true;
        }
    }

    private void toLoginPage() {
        LoginFragment loginFragment = new LoginFragment();
        // Login and register pages are pushed onto this fragment's navigation stack.
        getNavigationFragment().pushFragment(loginFragment);
    }

    @OnClick(R.id.PageSplash_mRegBtn)
    public void onRegButtonClick(View mRegBtn) {
        RegisterFragment registerFragment = new RegisterFragment();
        getNavigationFragment().pushFragment(registerFragment);
    }

    @OnClick(R.id.PageSplash_mLoginBtn)
    public void onLoginButtonClick(View mRegBtn) {
        toLoginPage();
    }

    @Override
    public void loginDidValidate(boolean loginDidValidate) {
        // A successful auto-login needs nothing here; a failed one reveals the login and register
        // buttons.
        if (!loginDidValidate) {
            performLandingAnimation();
        }
    }
}
