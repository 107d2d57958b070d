/*
 * Base fragment that other screens extend, combining lifecycle housekeeping with several login
 * flows. On create it records its hash code and passes the saved state to onGetBundle. On resume
 * it forces the resource locale from Constants.currentLanguage, and on pause it hides the keyboard
 * and asks ZensaviaAsyncTaskManager to cancel tasks keyed by its hash code. Every network step
 * runs as a ZensaviaAsyncTask registered under this.hashCode(), and the online logins converge on
 * loginSuccess, which picks the next screen from flags on the ZensaviaUser. The cellular chain
 * runs getSMCCustId, then getSMCSubscriptionStatusOfCustId, then createAccountForSMCCustId when
 * paid, then smcLoginWithUserName.
 */
package com.zensavia.music.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.AccessToken;
import com.onesignal.OneSignal;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.login.ConnectZensaviaFragment;
import com.zensavia.music.fragment.login.CreditCardFragment;
import com.zensavia.music.fragment.login.RegisterWithFacebook;
import com.zensavia.music.fragment.me.settings.ForceChangePasswordFragment;
import com.zensavia.music.fragment.me.settings.UsernameFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.LoginPojo.UserInfo;
import com.zensavia.music.pojo.RegisterInfo;
import com.zensavia.music.pojo.SMCPojo.SMCAccountInfo;
import com.zensavia.music.pojo.api.DetectCellularResponse;
import com.zensavia.music.pojo.api.LoginResponse;
import com.zensavia.music.pojo.api.RegisterSuccessResponse;
import com.zensavia.music.pojo.api.SMCAccountResponse;
import com.zensavia.music.pojo.api.SMCCubscriptionStatusResponse;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.RegisterEmailUtil;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common Fragment for Fragment implement
 */
public class ZensaviaFragment extends Fragment {

    public static final String mDownloadUrl = "https://play.google.com/store/apps/details?id=com.innopage.Zensavia&hl=en";

    /**
     * Set to this fragment's hashCode() in onCreate, the same value used as the key for every
     * async task started here.
     */
    protected int fragmentKey;
    /**
     * Only stored and returned through the getter and setter in this class.
     */
    protected String keyForNavigate;


    /**
     * Once true, a later enter transition that uses slide_in_right runs with zero duration instead
     * of sliding again.
     */
    protected boolean animationDone; //set once an enter animation has finished

    /**
     * Called once from onDestroyView and then cleared, so one registration fires at most once.
     */
    protected ZensaviaFragmentListener mZensaviaFragmentListener;

    /**
     * Told the outcome after a password login task from login or smcLoginWithUserName finishes,
     * whether it succeeded or threw.
     */
    private OnLoginedListener onLoginedListener;

    /**
     * Shared by the web view pages that loginSuccess opens; when such a page is destroyed the
     * activity is sent to its main page. getMainActivity() is read at callback time, so the
     * fragment must still be attached then.
     */
    private ZensaviaWebViewFragment.PageDestroyListener pageDestroyListener = new ZensaviaWebViewFragment.PageDestroyListener() {
        @Override
        public void onPageDestroy() {
            getMainActivity().toMainPage();
        }
    };

    /**
     * Lets an owner learn when this fragment's view is being torn down.
     */
    public static interface ZensaviaFragmentListener {
        public void onFragmentDestoryView();
    }


    /**
     * Receives whether a password login ended in a logged-in state, as computed by loginSuccess.
     */
    public interface OnLoginedListener {
        public void loginDidValidate(boolean isLogined);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables options-menu callbacks for every subclass.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        fragmentKey = hashCode();
        // savedInstanceState is null on a first creation and holds the saved state on a
        // re-creation; subclasses read their state in onGetBundle.
        onGetBundle(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Resources resource = this.getResources();
        Configuration config = resource.getConfiguration();
        // Picks the locale from the current language: tc gives Traditional Chinese, sc gives
        // Simplified Chinese, and any other value gives English. A null currentLanguage makes both
        // equals checks false, so it also falls to English.
        if (Constants.Language.tc.equals(Constants.currentLanguage))
            config.locale = Locale.TRADITIONAL_CHINESE;
        else if (Constants.Language.sc.equals(Constants.currentLanguage))
            config.locale = Locale.SIMPLIFIED_CHINESE;
        else
            config.locale = Locale.ENGLISH;
        // Logs country and language, for example "TW zh" for Traditional Chinese.
        Log.d("LANG", config.locale.getCountry() + " " + config.locale.getLanguage());
        // Writes the locale into the shared Resources so strings loaded afterwards use the chosen
        // language; the null metrics argument keeps the current display metrics.
        resource.updateConfiguration(config, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        ZensaviaUtils.hidKeyBoard(getActivity(), getView());
        // Tasks from this class are registered under this.hashCode(), so this same key is used to
        // cancel them.
        ZensaviaAsyncTaskManager.cancelAsyncTask(this.hashCode());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = null;

        if (enter) {
            // A positive nextAnim is an animation resource to load; zero means there is no
            // animation, so the end hook runs at once.
            if (nextAnim > 0) {

                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

                // Example: the first time the fragment slides in, animationDone is false and the
                // slide runs at full length. On a later entry with the same resource, the duration
                // is set to 0 so it appears at once.
                if (animationDone && nextAnim == R.anim.slide_in_right)
                    anim.setDuration(0);

                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("", "onCreateAnimation  >>>>> onAnimationStart >>> " + animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.i("", "onCreateAnimation  >>>>> onAnimationRepeat >>> " + animation);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.i("", "onCreateAnimation  >>>>> onAnimationEnd >>> " + animation);
                        // The subclass hook runs before the flag is set, so onAnimationEnd can
                        // still see animationDone as false on the first entry.
                        ZensaviaFragment.this.onAnimationEnd();
                        animationDone = true;
                    }
                });

            } else {
                // With no animation resource the end hook and flag are applied at once, so
                // subclasses get the same callback either way.
                onAnimationEnd();
                animationDone = true;
            }
        }

        return anim;
    }

    /**
     * Hook for subclasses, called after an enter animation ends or straight away when there is
     * none.
     */
    public void onAnimationEnd() {
    }

    @Override
    public void onDestroyView() {
        if (mZensaviaFragmentListener != null) {
            mZensaviaFragmentListener.onFragmentDestoryView();
            mZensaviaFragmentListener = null;
        }
        super.onDestroyView();
    }

    /**
     * When detached, getActivity() is null, so the static application instance is used instead.
     * This lets task callbacks still reach the API manager.
     */
    public ZensaviaApplication getZensaviaApplication() {
        if(getActivity() == null) {
            return (ZensaviaApplication) ZensaviaApplication.app;
        }else {
            return (ZensaviaApplication) getActivity().getApplication();
        }
    }

    /**
     * Returns null when the fragment is not attached, so callers that chain on it need an attached
     * fragment.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }


    /**
     * Checks only the parent and the grandparent. For example, a page nested in a child fragment
     * of a NavigationFragment gets the grandparent; a top-level fragment or a deeper nesting gets
     * null.
     */
    public NavigationFragment getNavigationFragment() {

        if (getParentFragment() != null) {
            if (getParentFragment() instanceof NavigationFragment) {
                return ((NavigationFragment) getParentFragment());
            }else if (getParentFragment().getParentFragment() instanceof NavigationFragment) {
                return ((NavigationFragment) getParentFragment().getParentFragment());
            }
        }
        return null;
    }


    /**
     * Subclasses override this to handle keys; the base returns false for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Hook for subclasses, called from onCreate with the saved state, which may be null.
     */
    protected void onGetBundle(Bundle savedInstanceState) {

    }

    /**
     * Hook for subclasses, empty in the base.
     */
    public void onNewArguments(Bundle bundle) {
    }


    public String getKeyForNavigate() {
        return keyForNavigate;
    }

    public void setKeyForNavigate(String keyForNavigate) {
        this.keyForNavigate = keyForNavigate;
    }

    public void setZensaviaFragmentListener(ZensaviaFragmentListener zensaviaFragmentListener) {
        mZensaviaFragmentListener = zensaviaFragmentListener;
    }

    public OnLoginedListener getOnLoginedListener() {
        return onLoginedListener;
    }

    public void setOnLoginedListener(OnLoginedListener onLoginedListener) {
        this.onLoginedListener = onLoginedListener;
    }


    ////////// Begin of login related API logic  ///////////

    public void login(final String email, final String password) {
        // Uses the channel "zensavia", which getUserLoginType maps to UserLoginGeneric through its
        // default branch, and shows the loading indicator.
        login(email, password, "zensavia", true);
    }

    /**
     * Builds a task that calls the login API in the background. On success it merges the response
     * with any stored copy of the user, updates OneSignal and hands the user to loginSuccess, then
     * reports the outcome to onLoginedListener.
     */
    public void login(final String email, final String password, final String channel, boolean isShowLoading) {

        final ZensaviaAsyncTask<Void, Void, LoginResponse> task = new ZensaviaAsyncTask<Void, Void, LoginResponse>(getActivity(),
                isShowLoading) {

            // Per-task result, set only in doOnSuccess and read in doOnFinally; it stays false
            // when the request throws.
            boolean isLogined = false;

            @Override
            protected LoginResponse doInBackground(Void aVoid) throws ConnectionException,
                    InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager().login(email, password, channel);
            }

            @Override
            protected void doOnSuccess(LoginResponse result) {

                UserInfo userInfo = result.getUserInfo();

                    // The stored copy is looked up under the prefix "zensaviaUser_base64" joined
                    // to the member email from the response. initZensaviaUserWith combines it with
                    // the fresh info and the login type derived from channel.
                    ZensaviaUser beforeZensaviaUser = ZensaviaSharedPreferenceUtils.readUserInfo(getMainActivity(), "zensaviaUser_base64" + userInfo.getMemberEmail());
                    ZensaviaUser zensaviaUser = ZensaviaUser.initZensaviaUserWith(beforeZensaviaUser, userInfo, getUserLoginType(channel));

                    // The password argument is kept as the user's password hash.
                    // performOfflineLogin later compares its own argument with getPasswordHash()
                    // of the stored user, so both sides must hold the same form.
                    zensaviaUser.setPasswordHash(password);
                    // Marks the session as online and not logged out before any navigation
                    // happens.
                    zensaviaUser.setIsOffline(false);
                    zensaviaUser.setIsLogout(false);

                    //OneSignal handle
                    OneSignal.setSubscription(true);
                    OneSignal.syncHashedEmail(zensaviaUser.getEmail());


                    // putOpt skips a null value, so a missing field is left out of the tags rather
                    // than sent as null. If a JSONException occurs, the trace is printed and the
                    // tags added so far are still sent.
                    JSONObject onesiganlObj = new JSONObject();
                    try {
                        onesiganlObj.putOpt("memberId", zensaviaUser.getIdentifier());
                        onesiganlObj.putOpt("email", zensaviaUser.getEmail());
                        onesiganlObj.putOpt("solTpId", zensaviaUser.getTradepartnerId());
                        onesiganlObj.putOpt("solGender", zensaviaUser.getGender());
                        onesiganlObj.putOpt("solBirthdate", zensaviaUser.getBirthday());
                        onesiganlObj.putOpt("solPayStatus", zensaviaUser.getPaymentStatus().getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    OneSignal.sendTags(onesiganlObj);


                    // Passes false for isSMCUser, while smcLoginWithUserName passes true.
                    isLogined = loginSuccess(zensaviaUser, false);
            }

            @Override
            protected boolean doOnException(Exception ex) {

                boolean result = false;

                if (ex instanceof ResponseErrorException) {
                    //if some error
                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                    alertDialog.show();
                    result = true;
                }

                return result;
            }

            @Override
            protected void doOnFinally() {
                super.doOnFinally();

                if (onLoginedListener != null) {
                    onLoginedListener.loginDidValidate(isLogined);
                }
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }

    /**
     * Maps the channel string to a login type. For example, "cmhk" gives UserLoginCMHK, while
     * "zensavia" or any unlisted value gives UserLoginGeneric.
     */
    protected Constants.LoginTypes getUserLoginType(String channel) {

        Constants.LoginTypes result;

        switch (channel) {
            case "smc":
                result = Constants.LoginTypes.UserLoginSMC;
                break;
            case "cmhk":
                result = Constants.LoginTypes.UserLoginCMHK;
                break;
            case "ctm":
                result = Constants.LoginTypes.UserLoginCTM;
                break;
            case "ctmc":
                result = Constants.LoginTypes.UserLoginCTMC;
                break;
            case "chinaunicom":
                result = Constants.LoginTypes.UserLoginChinaUnicom;
                break;
            default:
                result = Constants.LoginTypes.UserLoginGeneric;
                break;
        }

        return result;
    }

    /**
     * Checks the user's flags in a fixed order, and the first match decides the screen: temp
     * password, credit card, web page, forced or optional update URL, version message, then main
     * page. Only the update URL branch and the final branch return true. A user with both a temp
     * password and a card requirement goes to the password page first.
     */
    protected boolean loginSuccess(final ZensaviaUser zensaviaUser, boolean isSMCUser) {

        boolean isLogined = false;

        // Validate input information first
        if (zensaviaUser.isTempPassword()) {
            // The user is placed on the application before the change-password popup opens; this
            // branch returns false.
            getZensaviaApplication().setZensaviaUser(zensaviaUser);
            ForceChangePasswordFragment forceChangePasswordFragment = new ForceChangePasswordFragment();
            getMainActivity().popupFragment(forceChangePasswordFragment);
        } else if (zensaviaUser.isNeedCreditCard()) {

            // This branch does not set the application user; the card page gets the email and
            // stored password hash instead.
            CreditCardFragment creditCardFragment = CreditCardFragment.newInstance(zensaviaUser.getEmail(), zensaviaUser.getPasswordHash());
            // A login from a popup or from the main tabs has no stack of its own, so the card
            // page (which pushes the finish page) gets one in the main container.
            NavigationFragment navigationFragment = getNavigationFragment();
            if (navigationFragment != null) {
                navigationFragment.pushFragment(creditCardFragment);
            } else {
                // With no stack available, a new NavigationFragment rooted at the card page
                // replaces the content of activity_splash_layout under MainActivity.FRAGMENT_TAG.
                navigationFragment = new NavigationFragment();
                navigationFragment.setRootFragment(creditCardFragment);
                getFragmentManager().beginTransaction().replace(R.id.activity_splash_layout, navigationFragment, MainActivity.FRAGMENT_TAG).commit();
            }

        } else if (zensaviaUser.isOpenWeb() && zensaviaUser.getWebURL() != null && zensaviaUser.isActivateWebView()) {
            // Needs all three conditions: the open-web flag, a non-null URL and the activate flag.
            // The user is set and the login event is sent, but isLogined stays false.
            // pageDestroyListener moves to the main page when the page closes.
            ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance(zensaviaUser.getWebTitle(), zensaviaUser.getWebURL());
            fragment.setOnPageDestroyListener(pageDestroyListener);
            getMainActivity().popupFragment(fragment);
            getZensaviaApplication().setZensaviaUser(zensaviaUser);
            getZensaviaApplication().getAnalyticsTracker().sendLoginEvent();
        } else if (zensaviaUser.getForceTempUserUpdateURL() != null && zensaviaUser.getForceTempUserUpdateURL().length() > 0) {  // Force Update
            // In the forced case the dialog has one button, which opens the update page. Otherwise
            // a second button lets the user continue.
            if (zensaviaUser.isForceTempUserUpdate()) {
                AlertDialog logoutDialog = ItemUtils.createDialog(getActivity(), getString(R.string.smc_login_need_force_update), getString(R.string.smc_login_forceupdate_alert_inputnow_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showRegisterEmailFragment(zensaviaUser);
                            }
                        });

                logoutDialog.show();
            } else {       //Update Notice
                AlertDialog restartDialog = ItemUtils.createDialog(getActivity(), getString(R.string.smc_login_need_force_update), getString(R.string.login_smc_err_msg_button_input_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRegisterEmailFragment(zensaviaUser);
                    }
                }, getString(R.string.login_smc_err_msg_button_do_it_later), new DialogInterface.OnClickListener() {
                    // Only this later button sets the application user, sends the login event and
                    // goes to the main page; the branch itself still returns true.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getZensaviaApplication().setZensaviaUser(zensaviaUser);
                        getZensaviaApplication().getAnalyticsTracker().sendLoginEvent();
                        getMainActivity().toMainPage();
                    }
                });
                restartDialog.show();

            }
            // Reported as logged in as soon as either dialog is shown, before the user picks a
            // button.
            isLogined = true;
        } else if (zensaviaUser.getVersionMsg() != null && zensaviaUser.getVersionMsg().length() > 0) {
            //if new Version exists
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), zensaviaUser.getVersionMsg(),
                    getString(R.string.upddate_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // ACTION_VIEW with a market URI hands off to whatever app handles that
                            // scheme. startActivity throws ActivityNotFoundException if none is
                            // installed.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("market://details?id=com.innopage.Zensavia");
                            intent.setData(content_url);
                            startActivity(intent);

                        }
                    }, getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Ends the whole process; neither button in this branch sets the application
                    // user, and isLogined stays false.
                    System.exit(0);

                }
            });
            alertDialog.show();
        } else {
            // if version does match, it goes to main page
            isLogined = true;
            // The application user is set and the login event sent before deciding between the
            // username page and the main page.
            getZensaviaApplication().setZensaviaUser(zensaviaUser);

            getZensaviaApplication().getAnalyticsTracker().sendLoginEvent();

            //check if smc user with tmp username
            //smc tmp username logic, link to username
            if (zensaviaUser.isSmcTmpUsername()) {
                UsernameFragment usernameFragment = new UsernameFragment();
                Bundle bundle = new Bundle();
                // Passes three flags as arguments: the edit text and the clear button are enabled,
                // and the close button is disabled.
                bundle.putBoolean("enable_edit_text", true);
                bundle.putBoolean("enable_clear_button", true);
                bundle.putBoolean("enable_close_button", false);
                usernameFragment.setArguments(bundle);
                getMainActivity().popupFragment(usernameFragment);
            } else {
                getMainActivity().toMainPage();
            }

        }

        return isLogined;
    }

    /**
     * Needs a non-null application user. An expired user takes precedence over an offline one, and
     * the flag passed on is always true inside its branch.
     */
    protected void checkModes() {
        if (getZensaviaApplication().getZensaviaUser().isExpired()) {
            getMainActivity().toExpiredMode(getZensaviaApplication().getZensaviaUser().isExpired());
        } else if (getZensaviaApplication().getZensaviaUser().isOffline()) {
            getMainActivity().toOfflineMode(getZensaviaApplication().getZensaviaUser().isOffline());
        }
    }

    /**
     * Asks the server whether a Facebook identity matches an account, sending the email, Facebook
     * id, current access token string and isLogin. On success it logs in with the returned
     * credentials; known error codes open the register or connect pages.
     */
    protected void checkUserExistsWithFb(final String email, final String fbId, final JSONObject object, final boolean isLogin) {

        ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse> task = new ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse>(getActivity()) {


            @Override
            protected RegisterSuccessResponse doInBackground (Void aVoid) throws ConnectionException,
                    InvalidNetworkException, ResponseErrorException {
                // The token is read from the Facebook SDK's current access token on the background
                // thread, so a Facebook session must already exist.
                return getZensaviaApplication().getMainApiManager().getLoginApiManager().checkUserExistsWithFb(email, fbId ,AccessToken.getCurrentAccessToken().getToken(), isLogin);
            }

            @Override
            protected void doOnSuccess (RegisterSuccessResponse result){

                RegisterInfo info = result.getData();
                // The returned user name and password hash go through the email login path with
                // the default channel and loading indicator.
                login(info.getUserName(), info.getPasswordHash());
            }

            @Override
            protected boolean doOnException (Exception ex){

                boolean result = false;

                if (ex instanceof ResponseErrorException) {

                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    int responseErrorCode = responseErrorException.getResult();

                    switch (responseErrorCode) {

                        case 404://if facebook id and email both not identical with the database record then go to raegister with false
                            RegisterWithFacebook registerWithFaceBook = new RegisterWithFacebook();
                            getNavigationFragment().pushFragment(registerWithFaceBook);
                            break;
                        case 302://if facebooknot connect but the email is idential, this will go to connect with facebook
                            ConnectZensaviaFragment connectZensaviaFragment = new ConnectZensaviaFragment();
                            connectZensaviaFragment.setFacebookObject(object);
                            // The Facebook response object is handed on so the connect page can
                            // use it.
                            getNavigationFragment().pushFragment(connectZensaviaFragment);
                            break;
                        default:
                            //if any other error the report it by dialog popup
                            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                            alertDialog.show();

                            break;
                    }

                    // Every ResponseErrorException is treated as handled here, whatever its code;
                    // other exception types return false.
                    result = true;
                }

                return result;
            }

        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    //smc related
    protected void smcLogin() {

        // The cellular lookup is only attempted on a mobile connection; otherwise the same
        // coverage message as the 401 case is shown.
        if (ZensaviaUtils.checkNetworkStateIsMobile(getActivity()))
            getSMCCustId();
        else {
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_coverage));
            alertDialog.show();
        }
    }

    /* UI Operation */
    protected void getSMCCustId() {

        ZensaviaAsyncTask<Void, Void, DetectCellularResponse> task = new ZensaviaAsyncTask<Void, Void, DetectCellularResponse>(getActivity()) {

            @Override
            protected DetectCellularResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager().getSMCCustomerID();
            }

            @Override
            protected void doOnSuccess(DetectCellularResponse result) {

                // This goes directly to the status check; account lookup by ID is a separate entry
                // point, getAccountBySMCCustomerID.
                getSMCSubscriptionStatusOfCustId(result.getSMCCustomerID());

            }

            @Override
            protected boolean doOnException(Exception ex) {

                boolean result = false;

                if (ex instanceof ResponseErrorException) {

                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    int responseErrorCode = responseErrorException.getResult();


                    switch (responseErrorCode) {

                        case 401:
                            //You might be able to subscribe to our services
                            AlertDialog alertDialog1 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_coverage));
                            alertDialog1.show();

                            break;
                        case 404:
                            //Unsupported Telco (not SMC)
                            AlertDialog alertDialog2 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_unsupport_telco));
                            alertDialog2.show();

                            break;

                        default:

                            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                            alertDialog.show();

                            break;
                    }

                    // Every ResponseErrorException code counts as handled after its dialog; other
                    // exception types return false.
                    result = true;
                }

                return result;
            }

        };

        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }

    /**
     * Looks up an existing account for a customer ID. If the result and its account info are both
     * non-null, it logs in with them; a null result does nothing. A 403 means there is no account
     * yet and continues into the subscription check.
     */
    protected void getAccountBySMCCustomerID(final String custId) {

        ZensaviaAsyncTask<Void, Void, SMCAccountResponse> task = new ZensaviaAsyncTask<Void, Void, SMCAccountResponse>(getActivity()) {

            @Override
            protected SMCAccountResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager().getAccountBySMCCustomerID(custId);
            }

            @Override
            protected void doOnSuccess(SMCAccountResponse result) {

                if (result != null && result.getSmcAccountInfo() != null) {
                    SMCAccountInfo smcAccountInfo = result.getSmcAccountInfo();
                    smcLoginWithUserName(smcAccountInfo.getUserName(), smcAccountInfo.getPasswordHash());
                }

            }

            @Override
            protected boolean doOnException(Exception ex) {

                boolean result = false;

                if (ex instanceof ResponseErrorException) {

                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    int responseErrorCode = responseErrorException.getResult();

                    switch (responseErrorCode) {

                        case 403:
                            //Account is not found, need to register new account ==> Next API
                            getSMCSubscriptionStatusOfCustId(custId);

                            break;
                        case 404:
                            //ID not found, doesn't exist in SMC
                            AlertDialog alertDialog1 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_out_of_smc));
                            alertDialog1.show();

                            break;

                        default:

                            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                            alertDialog.show();

                            break;
                    }

                    result = true;
                }

                return result;
            }

        };

        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }

    /**
     * Checks whether the customer ID has a paid subscription. Only a paid result continues to
     * createAccountForSMCCustId. An unpaid success result ends the chain with no dialog, while a
     * 403 error shows the not-paid message.
     */
    protected void getSMCSubscriptionStatusOfCustId(final String custId) {

        ZensaviaAsyncTask<Void, Void, SMCCubscriptionStatusResponse> task = new ZensaviaAsyncTask<Void, Void, SMCCubscriptionStatusResponse>(getActivity()) {

            @Override
            protected SMCCubscriptionStatusResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager().getSMCCubscriptionStatusOfCustId(custId);
            }

            @Override
            protected void doOnSuccess(SMCCubscriptionStatusResponse result) {

                if (result.isPaid()) {
                    createAccountForSMCCustId(custId);
                }

            }

            @Override
            protected boolean doOnException(Exception ex) {

                boolean result = false;

                if (ex instanceof ResponseErrorException) {

                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    int responseErrorCode = responseErrorException.getResult();

                    switch (responseErrorCode) {

                        case 403:
                            //Not paid subscription
                            AlertDialog alertDialog1 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_not_paid_subscription));
                            alertDialog1.show();

                            break;
                        case 404:
                            //Fail to verify the member of the CustID, or member doesn't exist
                            AlertDialog alertDialog2 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_fail_verify_member));
                            alertDialog2.show();

                            break;

                        default:

                            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                            alertDialog.show();

                            break;
                    }

                    result = true;
                }

                return result;
            }

        };

        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }

    /**
     * Creates an account for the customer ID and, when the response carries account info, logs in
     * with it. Codes 400, 403 and 409 each map to their own message, and other codes show the
     * server text.
     */
    protected void createAccountForSMCCustId(final String custId) {

        ZensaviaAsyncTask<Void, Void, SMCAccountResponse> task = new ZensaviaAsyncTask<Void, Void, SMCAccountResponse>(getActivity()) {

            @Override
            protected SMCAccountResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager().createAccountForSMCCustId(custId);
            }

            @Override
            protected void doOnSuccess(SMCAccountResponse result) {

                if (result != null && result.getSmcAccountInfo() != null) {
                    SMCAccountInfo smcAccountInfo = result.getSmcAccountInfo();
                    smcLoginWithUserName(smcAccountInfo.getUserName(), smcAccountInfo.getPasswordHash());
                }

            }

            @Override
            protected boolean doOnException(Exception ex) {

                boolean result = false;

                if (ex instanceof ResponseErrorException) {

                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    int responseErrorCode = responseErrorException.getResult();

                    switch (responseErrorCode) {

                        case 400:
                            AlertDialog alertDialog1 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_create_fail));
                            alertDialog1.show();

                            break;
                        case 403:
                            //No subscription
                            AlertDialog alertDialog2 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_no_subscription));
                            alertDialog2.show();

                            break;

                        case 409:
                            AlertDialog alertDialog3 = ItemUtils.createDialog(getActivity(), getString(R.string.smc_err_msg_fail_binding));
                            alertDialog3.show();
                            break;

                        default:

                            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                            alertDialog.show();

                            break;
                    }

                    result = true;
                }

                return result;
            }

        };

        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }

    /**
     * Shows the task's message or loading indicator by default.
     */
    protected void smcLoginWithUserName(final String userName, final String password) {

        smcLoginWithUserName(userName, password, true);
    }

    /**
     * Works like login, but always uses UserLoginSMC and passes true for isSMCUser. It leaves the
     * logout flag and OneSignal untouched. isShowMessage goes into the same constructor slot as
     * isShowLoading does in login.
     */
    protected void smcLoginWithUserName(final String userName, final String password, boolean isShowMessage) {

        final ZensaviaAsyncTask<Void, Void, LoginResponse> task = new ZensaviaAsyncTask<Void, Void, LoginResponse>(getActivity(), isShowMessage) {

            boolean isLogined = false;

            @Override
            protected LoginResponse doInBackground(Void aVoid) throws ConnectionException,
                    InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager().smcLoginWithUserNameAndPassword(userName, password);
            }

            @Override
            protected void doOnSuccess(LoginResponse result) {

                UserInfo userInfo = result.getUserInfo();

                ZensaviaUser beforeZensaviaUser = ZensaviaSharedPreferenceUtils.readUserInfo(getMainActivity(), "zensaviaUser_base64" + userInfo.getMemberEmail());
                // The stored copy is read under the same "zensaviaUser_base64" plus email key as
                // in login, so both paths update the same saved user.
                ZensaviaUser zensaviaUser = ZensaviaUser.initZensaviaUserWith(beforeZensaviaUser, userInfo, Constants.LoginTypes.UserLoginSMC);

                zensaviaUser.setPasswordHash(password);
                zensaviaUser.setIsOffline(false);

                isLogined = loginSuccess(zensaviaUser, true);

            }

            @Override
            protected boolean doOnException(Exception ex) {

                // Always returns true: a ResponseErrorException shows the server message, and any
                // other exception shows the generic login-failed text.
                if (ex instanceof ResponseErrorException) {
                    //if some error
                    ResponseErrorException responseErrorException = ((ResponseErrorException) ex);
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), responseErrorException.getMsg());
                    alertDialog.show();
                } else {

                    //Login fail
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.login_err_msg_login_failed));
                    alertDialog.show();
                }

                return true;
            }

            @Override
            protected void doOnFinally() {
                super.doOnFinally();

                if (onLoginedListener != null) {
                    onLoginedListener.loginDidValidate(isLogined);
                }
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
    }

    /**
     * Logs in without the network against the user saved in preferences, read with no key. The
     * email and password must both equal the saved email and password hash exactly. On the first
     * offline login the expiry date is computed; later ones are refused once isOfflineExpired()
     * reports true.
     */
    protected void performOfflineLogin(final String email, final String password) {

        ZensaviaUser zensaviaUser = ZensaviaSharedPreferenceUtils.readUserInfo(getActivity());

        if (zensaviaUser != null && email.equals(zensaviaUser.getEmail())
                && password.equals(zensaviaUser.getPasswordHash())) {
            if (zensaviaUser.getOfflineExpireDate() == null) {
                // A null expiry date means no offline login has started the window yet, so it is
                // computed now from the stored user and the login goes ahead.
                zensaviaUser.setOfflineExpireDate(ZensaviaUtils.countOfflineExpireDate(zensaviaUser));
            } else {
                if (zensaviaUser.isOfflineExpired()) {
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), "Offline Expired!");
                    alertDialog.show();
                    // Returns before setting any flags, so an expired offline window leaves the
                    // application user unchanged.
                    return;
                }
            }

            zensaviaUser.setIsOffline(true);
            zensaviaUser.setIsLogout(false);


            getZensaviaApplication().setZensaviaUser(zensaviaUser);
            // Offline mode is switched on before the main page is shown.
            getMainActivity().toOfflineMode(true);
            getMainActivity().toMainPage();

        } else {
            // Shown for no saved user as well as for a wrong email or password, so the cause is
            // not revealed.
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.login_err_msg_login_failed));
            alertDialog.show();
        }
    }

    /**
     * Opens the forced-update URL in a web view popup. Each deep link from the page goes to
     * RegisterEmailUtil, and the popup is dismissed only when that utility says the link should
     * close it.
     */
    private void showRegisterEmailFragment(final ZensaviaUser zensaviaUser) {
        ZensaviaWebViewFragment webViewFragment = ZensaviaWebViewFragment.newInstance(zensaviaUser.getWebTitle(), zensaviaUser.getForceTempUserUpdateURL());
        webViewFragment.setDeepLinkHandler(new ZensaviaWebViewFragment.DeepLinkHandler() {
            @Override
            public void handleDeepLink(String deepLink) {
                RegisterEmailUtil.handleDeepLink(deepLink);
                if (RegisterEmailUtil.isNeedToCloseWebview(deepLink)) {
                    getMainActivity().dismisPopupFragment();
                }
            }
        });
        getMainActivity().popupFragment(webViewFragment);
    }

    ////////// End of  login related API logic ///////////
}
