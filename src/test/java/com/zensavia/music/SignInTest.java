/*
 * Drives the app's sign-in paths end to end under Robolectric. These cover email and password, the
 * silent sign-in at start-up, the channel login pages, links arriving by push or from web pages,
 * Facebook sign-in and linking, registration through the credit-card gate, forced password
 * changes, update prompts, the first-run tutorial, offline mode and logout. Each test launches
 * MainActivity through AppDriver and steps through the screens with its tap, type, waitForScreen
 * and settle helpers, plus the private helpers below. It then checks which screen is shown and
 * which user ZensaviaApplication holds. The helpers assume the screen they start from: signIn
 * needs the login page showing, and openSettings and logOut need a signed-in session showing the
 * menu bar.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.activity.TutorialActivity;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.login.ConnectZensaviaFragment;
import com.zensavia.music.fragment.login.CreditCardFragment;
import com.zensavia.music.fragment.login.LoginFragment;
import com.zensavia.music.fragment.login.RegisterFinishFragment;
import com.zensavia.music.fragment.login.RegisterWithFacebook;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.fragment.me.offlineSong.OfflineSongListFragment;
import com.zensavia.music.fragment.me.settings.ForceChangePasswordFragment;
import com.zensavia.music.fragment.me.settings.SettingsFragment;
import com.zensavia.music.fragment.me.settings.UsernameFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.receiver.OneSignalNotificationReceivedHandler;
import com.zensavia.music.utils.ZensaviaEncryption;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Signing in, by each path the code offers, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        AppDriver.finishTasks();
    }

    /**
     * The application's current user; the logout test expects it to be null afterwards.
     */
    private static ZensaviaUser user(Activity activity) {
        return ((ZensaviaApplication) activity.getApplication()).getZensaviaUser();
    }

    /**
     * Waits until the login button is fully opaque, which the tests take as the landing being
     * ready, and returns the activity so the call can wrap launch().
     */
    private static MainActivity landing(MainActivity activity) {
        waitFor("the landing's buttons", () -> activity.findViewById(R.id.PageSplash_mLoginBtn).getAlpha() == 1f);
        return activity;
    }

    /** The showing dialog whose texts include the text (the latest one may be a task's progress dialog). */
    private static AlertDialog dialogSaying(String text) {
        // Scans every shown dialog, not just the latest, and returns null while none that is still
        // showing contains the text. The cast assumes the matching dialog is an AlertDialog.
        return waitFor("a dialog saying " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).toString().contains(text)) {
                    return (AlertDialog) dialog;
                }
            }
            return null;
        });
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE / _NEGATIVE) of the dialog. */
    private static void answer(AlertDialog dialog, int which) {
        // Settles after the click, so whatever the button starts has run before the caller checks
        // the result.
        dialog.getButton(which).performClick();
        settle();
    }

    private static Intent nextStarted() {
        // Takes the next activity start the shadow application recorded and removes it from the
        // queue, so two calls return two different starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The login button is a parameter because the channel login pages use different ids for it.
     */
    private static void signIn(MainActivity activity, int loginButton, String email, String password) {
        type(activity, R.id.PageLogin_mEmailTxt, email);
        type(activity, R.id.PageLogin_mPasswordTxt, password);
        tap(activity, loginButton);
    }

    /**
     * Clicks the first view in the page's right action-bar holder; in these tests this opens
     * Settings from Me and submits the username and password-change pages.
     */
    private static void rightButton(Fragment page) {
        ((ViewGroup) page.getView().findViewById(R.id.PageActionBar_mRightBtnHolder)).getChildAt(0).performClick();
        settle();
    }

    /** The sign-in stand-in's part: the user signs in on its screen, which answers the activity result. */
    private static void facebookSignIn(MainActivity activity, String id, String email) {
        tap(activity, R.id.PageLogin_mFacebookLoginBtn);
        // The token and profile are set before the result is delivered, so the callback finds a
        // signed-in Facebook user; the token string includes the given id.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + id));
        Profile.setCurrentProfile(new Profile(id, "Fay Book", email));
        // Hands the login result straight to the activity's callback manager with RESULT_OK and no
        // intent data.
        activity.getFbCallbackManager().onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
        settle();
    }

    /** Fills the credit-card page with a Visa card expiring in two years (picked on the year wheel) and registers it. */
    private static void payByCard(MainActivity activity) {
        waitForScreen(activity, CreditCardFragment.class);
        type(activity, R.id.page_credit_card_card_holder, "Reg Tester");
        type(activity, R.id.page_credit_card_card_number, "4111111111111111");
        type(activity, R.id.page_credit_card_card_cvv, "123");
        tap(activity, R.id.page_credit_card_card_year);
        // The picker dialog's custom view holds the year wheel as its first child.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        // NumberPicker.setValue does not call the value-change listener. Calling the private
        // setValueInternal with notify set to true picks index 2 as a scroll would.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, 2), ClassParameter.from(boolean.class, true));
        // The positive button confirms the year and closes the picker before the card is
        // registered.
        answer((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        tap(activity, R.id.page_credit_card_register_button);
        // Once the card is accepted, the finish page shows and its Done button leaves it.
        waitForScreen(activity, RegisterFinishFragment.class);
        tap(activity, R.id.PageRegFinish_mDoneBtn);
    }

    private static SettingsFragment openSettings(MainActivity activity) {
        // The Me tab, then its right action button, leads to Settings.
        tap(activity, R.id.CompMenuBar_mMeBtn);
        rightButton(waitForScreen(activity, MeTabFragment.class));
        return waitForScreen(activity, SettingsFragment.class);
    }

    /** Me, Settings, then its last row: Logout. */
    private static void logOut(MainActivity activity) {
        settingsRow(openSettings(activity), -1);
        // Returns only once the landing's buttons are usable again.
        landing(activity);
    }

    /** Taps the settings row at the position (the last one when negative). */
    private static void settingsRow(SettingsFragment settings, int position) {
        ListView list = (ListView) settings.getView().findViewById(R.id.PageSettings_mListView);
        // A negative position means the last row: with six rows, -1 gives 6 - 1 = 5.
        int row = position < 0 ? list.getAdapter().getCount() - 1 : position;
        // Builds the row's view through the adapter and passes the row index as both position and
        // id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        settle();
    }

    @Test
    public void emailLoginLandsOnExplore() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals(PAID_EMAIL, user(activity).getEmail());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MainActivity activity = loginAs(PAID_EMAIL, "not-the-password");
        // The server's wording must reach the user while the login page stays showing.
        dialogSaying("Incorrect username or password");
        assertNotNull(visible(activity, LoginFragment.class));
    }

    @Test
    public void splashSignsTheStoredUserInSilently() {
        // The first sign-in stores the user; the second launch must then reach Explore without any
        // typing.
        waitForScreen(loginAs(PAID_EMAIL, PASSWORD), ExploreFragment.class);
        MainActivity again = launch();
        waitForScreen(again, ExploreFragment.class);
        assertEquals(PAID_EMAIL, user(again).getEmail());
    }

    @Test
    public void splashSendsAnOutdatedAppToTheStore() {
        Context app = RuntimeEnvironment.getApplication();
        // The installed version name is lowered before launch, so the start-up version check sees
        // an outdated app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
        launch();
        answer(dialogSaying("A newer version is required"), AlertDialog.BUTTON_POSITIVE);
        // The positive button must start an intent whose data opens the app's page in the store.
        assertTrue(nextStarted().getData().toString().contains("play.google.com/store/apps/details"));
    }

    @Test
    public void telcoLoginsSignInOnTheirOwnChannels() {
        // Each pair holds the channel's button on the channel list and the login button on that
        // channel's page, whose id differs between pages. The channels array holds the expected
        // login type value at the same index.
        int[][] telcos = {
                {R.id.page_telco_login_cmhk_login_btn, R.id.PageLogin_mLoginBtn},
                {R.id.page_telco_login_ctm_login_btn, R.id.PageLogin_mLoginBtn},
                {R.id.page_telco_login_ctmc_login_btn, R.id.PageLogin_mLoginBtn},
                {R.id.page_telco_login_union_login_btn, R.id.login_button},
                {R.id.page_telco_login_smartone_login_btn, R.id.login_button}};
        String[] channels = {"cmhk", "ctm", "ctmc", "chinaunicom", "smc"};
        MainActivity activity = landing(launch());
        for (int i = 0; i < telcos.length; i++) {
            tap(activity, R.id.PageSplash_mLoginBtn);
            tap(activity, R.id.PageLogin_mLoginWithTelcoBtn);
            tap(activity, telcos[i][0]);
            signIn(activity, telcos[i][1], PAID_EMAIL, PASSWORD);
            waitForScreen(activity, ExploreFragment.class);
            assertEquals(channels[i], user(activity).getLoginType().getValue());
            // Logging out returns to the landing, so the next channel starts again from its login
            // button.
            logOut(activity);
        }
    }

    @Test
    public void mobileNetworkLoginAsksTheServerForTheLine() {
        int[] telcos = {R.id.page_telco_login_ctm_login_btn, R.id.page_telco_login_cmhk_login_btn};
        String[] names = {"CTM", "CMHK"};
        for (int i = 0; i < telcos.length; i++) {
            // Each channel starts from a fresh launch rather than from the previous round's
            // screens.
            MainActivity activity = landing(launch());
            tap(activity, R.id.PageSplash_mLoginBtn);
            tap(activity, R.id.PageLogin_mLoginWithTelcoBtn);
            tap(activity, telcos[i]);
            tap(activity, R.id.PageLogin_mMobileNetworkLoginBtn);
            // The dialog must name the channel whose mobile connection is needed.
            dialogSaying("needs a " + names[i] + " mobile connection");
        }
    }

    @Test
    public void smcLoginLinkSignsItsUserInOnTheSplash() throws Exception {
        // Lowercase hex SHA-256 of the password. BigInteger with sign 1 reads the digest as
        // positive, and %064x restores any leading zeros it drops, so the text is always 64
        // characters.
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest("cathy123".getBytes(StandardCharsets.UTF_8))));
        // The username and hash go into a JSON payload encrypted with ZensaviaEncryption, which
        // becomes the link's token.
        String token = ZensaviaEncryption.encrypt("{\"username\":\"cathy@example.com\",\"passwordHash\":\"" + hash + "\"}");
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        OSNotification push = new OSNotification();
        push.payload = new OSNotificationPayload();
        // The token sits in the link's query, so it is URI-encoded; the link's type is smc-login.
        push.payload.additionalData = new JSONObject().put("action-link", "zensavia://open?type=smc-login&solToken=" + Uri.encode(token));
        // Delivers the push straight to the app's OneSignal handler while a different user is
        // signed in.
        new OneSignalNotificationReceivedHandler().notificationReceived(push);
        // The test then logs out through the last settings row and expects Explore, signed in as
        // the link's user with the smc login type, instead of the landing.
        settingsRow(openSettings(activity), -1);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals("cathy@example.com", user(activity).getEmail());
        assertEquals("smc", user(activity).getLoginType().getValue());
    }

    @Test
    public void cslLoginFollowsItsPagesLink() {
        MainActivity activity = landing(launch());
        tap(activity, R.id.PageSplash_mLoginBtn);
        tap(activity, R.id.PageLogin_mLoginWithTelcoBtn);
        tap(activity, R.id.page_telco_login_csl_login_btn);
        ZensaviaWebViewFragment page = waitForScreen(activity, ZensaviaWebViewFragment.class);
        WebView web = (WebView) page.getView().findViewById(R.id.PageWebView_webView);
        // The channel's web page must first load its prelogin address.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/user/login/prelogin/csl"));
        // Hands the page's WebViewClient the app-scheme link carrying the username and password
        // hash in its query; the client must sign in from it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zensavia://open?type=csl-login&username="
                + PAID_EMAIL + "&passwordHash=" + PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals(PAID_EMAIL, user(activity).getEmail());
    }

    @Test
    public void smcSignUpNeedsItsMobileNetworkThenAUsername() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts on Wi-Fi: the sign-up must then refuse with the coverage message.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = landing(launch());
        tap(activity, R.id.PageSplash_mRegBtn);
        tap(activity, R.id.page_register_fb_reg_btn);
        answer(dialogSaying(activity.getString(R.string.smc_err_msg_coverage)), AlertDialog.BUTTON_POSITIVE);
        // Switches to a connected mobile network, on which the same button reaches the username
        // page.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        tap(activity, R.id.page_register_fb_reg_btn);
        UsernameFragment page = waitForScreen(activity, UsernameFragment.class);
        // The user already exists on the username page, with an email the test expects to match
        // exactly.
        assertEquals("smc85291230001", user(activity).getEmail());
        // The typed display name is sent with the right action button and must become the user's
        // name.
        type(activity, R.id.CompSettingInputCell_mEditTxt, "Sam Smart");
        rightButton(page);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals("Sam Smart", user(activity).getName());
    }

    @Test
    public void facebookSignInOfALinkedAccountLandsOnExplore() {
        MainActivity activity = landing(launch());
        tap(activity, R.id.PageSplash_mLoginBtn);
        // This Facebook id is expected to be linked already, so sign-in goes straight to Explore.
        facebookSignIn(activity, "100000000000003", "cathy@example.com");
        waitForScreen(activity, ExploreFragment.class);
        assertEquals("cathy@example.com", user(activity).getEmail());
    }

    @Test
    public void facebookRegistrationPassesTheCreditCardGate() {
        // A System.nanoTime suffix gives each run a fresh id and email, and this sign-in is
        // expected to lead to the registration page.
        String unique = String.valueOf(System.nanoTime());
        MainActivity activity = landing(launch());
        tap(activity, R.id.PageSplash_mLoginBtn);
        facebookSignIn(activity, "7" + unique, "fay" + unique + "@example.com");
        waitForScreen(activity, RegisterWithFacebook.class);
        tap(activity, R.id.PageRegisterWithFacebook_mRegisterButton);
        waitForScreen(activity, RegisterFinishFragment.class);
        tap(activity, R.id.PageRegFinish_mDoneBtn);
        // The card page follows the registration finish page, and paying must clear
        // isNeedCreditCard.
        payByCard(activity);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals("fay" + unique + "@example.com", user(activity).getEmail());
        assertFalse(user(activity).isNeedCreditCard());
    }

    @Test
    public void facebookLinksAnExistingAccount() {
        // A fresh Facebook id each run, signed in with an email whose account the test links to by
        // its password.
        String fbId = "8" + System.nanoTime();
        MainActivity activity = landing(launch());
        tap(activity, R.id.PageSplash_mLoginBtn);
        facebookSignIn(activity, fbId, "ben@example.com");
        // The unlinked id leads to the connect page, where the existing account's credentials are
        // typed.
        waitForScreen(activity, ConnectZensaviaFragment.class);
        type(activity, R.id.PageConnectZensavia_mEmailTxt, "ben@example.com");
        type(activity, R.id.PageConnectZensavia_mPasswordTxt, "ben123");
        tap(activity, R.id.PageConnectZensavia_mLoginBtn);
        waitForScreen(activity, RegisterFinishFragment.class);
        tap(activity, R.id.PageRegFinish_mDoneBtn);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals("ben@example.com", user(activity).getEmail());

        // After logout, the same Facebook id must skip the connect page, which shows the link was
        // kept.
        logOut(activity);
        tap(activity, R.id.PageSplash_mLoginBtn);
        facebookSignIn(activity, fbId, "ben@example.com");
        waitForScreen(activity, ExploreFragment.class);
        assertNull(visible(activity, ConnectZensaviaFragment.class));
    }

    @Test
    public void registrationByMobileNumberTakesACardThenSignsIn() {
        // Eight digits starting with 9 when nanoTime is not negative. For a nanoTime of
        // 123456789012, the remainder by 10,000,000 is 6789012, giving 96789012.
        String mobile = String.valueOf(90000000 + System.nanoTime() % 10000000);
        MainActivity activity = landing(launch());
        tap(activity, R.id.PageSplash_mRegBtn);
        type(activity, R.id.page_register_mobile_number, mobile);
        type(activity, R.id.page_register_display_name, "Reg Tester");
        type(activity, R.id.page_register_email, "reg" + mobile + "@example.com");
        tap(activity, R.id.page_register_reg_btn);
        payByCard(activity);
        waitForScreen(activity, ExploreFragment.class);
        // The user's email field holds the registered mobile number, not the typed email.
        assertEquals(mobile, user(activity).getEmail());
        assertFalse(user(activity).isNeedCreditCard());
    }

    /** Fills the forced "Change Password" page (old, new, confirmation) and sends it. */
    private static void changePassword(MainActivity activity, String oldPassword, String newPassword) {
        ForceChangePasswordFragment page = waitForScreen(activity, ForceChangePasswordFragment.class);
        // Each cell wraps an edit text with the same id, so the text is set inside each cell
        // rather than by id on the page. The new password fills both the new-password and
        // confirmation cells.
        int[] cells = {R.id.page_force_change_password_old_password, R.id.page_force_change_password_new_password,
                R.id.page_force_change_password_new_password_confirmation};
        String[] values = {oldPassword, newPassword, newPassword};
        for (int i = 0; i < cells.length; i++) {
            ((TextView) view(activity, cells[i]).findViewById(R.id.CompSettingInputCell_mEditTxt)).setText(values[i]);
        }
        rightButton(page);
    }

    @Test
    public void temporaryPasswordMustBeChangedFirst() {
        // This account must change its password before it can reach Explore.
        MainActivity activity = loginAs("tess@example.com", "tess123");
        changePassword(activity, "tess123", "tess456");
        waitForScreen(activity, ExploreFragment.class);
        // After the change, the stored password hash equals the new password as typed.
        assertEquals("tess456", user(activity).getPasswordHash());
        assertNull(visible(activity, ForceChangePasswordFragment.class));
    }

    @Test
    public void cardGateFollowsAForcedPasswordChange() {
        // For this account, the card gate comes after the forced password change, and the finish
        // page must not remain afterwards.
        MainActivity activity = loginAs("tina@example.com", "tina123");
        changePassword(activity, "tina123", "tina456");
        payByCard(activity);
        waitForScreen(activity, ExploreFragment.class);
        assertNull(visible(activity, RegisterFinishFragment.class));
        assertEquals("tina456", user(activity).getPasswordHash());
        assertFalse(user(activity).isNeedCreditCard());
    }

    @Test
    public void versionTempUserAndWebPageGatesComeBeforeTheMainPage() {
        MainActivity activity = loginAs("vic@example.com", "vic123");
        // The first account gets an update notice, whose positive button must open the store
        // listing.
        answer(dialogSaying("Version 2.1 is out. Please update."), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.innopage.Zensavia", nextStarted().getDataString());

        // The login page is still in place, so the second account signs in on it directly.
        signIn(activity, R.id.PageLogin_mLoginBtn, "uma@example.com", "uma123");
        // The force-update prompt is declined with the negative button, and sign-in must still
        // reach Explore.
        answer(dialogSaying(activity.getString(R.string.smc_login_need_force_update)), AlertDialog.BUTTON_NEGATIVE);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals("uma@example.com", user(activity).getEmail());

        logOut(activity);
        tap(activity, R.id.PageSplash_mLoginBtn);
        // The third account is shown a web page first; closing it must reach Explore with that
        // account signed in.
        signIn(activity, R.id.PageLogin_mLoginBtn, "wendy@example.com", "wendy123");
        ZensaviaWebViewFragment page = waitForScreen(activity, ZensaviaWebViewFragment.class);
        assertTrue(shadowOf((WebView) page.getView().findViewById(R.id.PageWebView_webView)).getLastLoadedUrl().endsWith("/weblink/welcome"));
        page.getView().findViewById(R.id.PageWebView_closeBtn).performClick();
        waitForScreen(activity, ExploreFragment.class);
        assertNull(visible(activity, ZensaviaWebViewFragment.class));
        assertEquals("wendy@example.com", user(activity).getEmail());
    }

    @Test
    public void firstRunTutorialAsksForHandedness() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        // A first sign-in starts TutorialActivity. Robolectric records the start without running
        // it, so the activity is built from that intent below.
        Intent started = nextStarted();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.PageTutorial_mViewPager);
        // Goes to pages 1 to 4 in turn, leaving the pager on page 4.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page, false);
        }
        long t = SystemClock.uptimeMillis();
        // A drag from x 250 to x 50 over 100 ms, a leftward swipe on page 4, must raise the
        // handedness question.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 200, 0));
        settle();
        // The negative button picks left-handed. The tutorial must finish, and the choice must be
        // kept on the app's user and in shared preferences.
        answer(dialogSaying(tutorial.getString(R.string.handedness_des)), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(tutorial.isFinishing());
        assertTrue(user(activity).isHandednessLeft());
        assertTrue(ZensaviaSharedPreferenceUtils.readUserInfo(activity).isHandednessLeft());
    }

    @Test
    public void offlineModeSignsInOfflineThenGoesBackOnline() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        // Settings row 1 switches to offline mode, which for this paid account grants 30 days.
        settingsRow(openSettings(activity), 1);
        assertTrue(user(activity).isOffline());
        assertEquals(30, ZensaviaUtils.offlineDayLeft(user(activity).getOfflineExpireDate()));

        // A new launch with the offline user stored must open on the offline songs, show the
        // offline banner and hide Explore.
        MainActivity again = launch();
        waitFor("the offline songs", () -> visible(again, OfflineSongListFragment.class).getUserVisibleHint());
        assertEquals(View.VISIBLE, again.findViewById(R.id.activity_mOfflineModeTxt).getVisibility());
        assertTrue(user(again).isOffline());
        assertNull(visible(again, ExploreFragment.class));
        // Tapping the banner goes back online, opens Explore and hides the banner.
        tap(again, R.id.activity_mOfflineModeTxt);
        waitForScreen(again, ExploreFragment.class);
        assertFalse(user(again).isOffline());
        assertEquals(View.GONE, again.findViewById(R.id.activity_mOfflineModeTxt).getVisibility());
    }

    @Test
    public void logoutReturnsToTheLandingAndForgetsTheUser() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        logOut(activity);
        // Logout must clear the user both in memory and in shared preferences.
        assertNull(user(activity));
        assertNull(ZensaviaSharedPreferenceUtils.readUserInfo(activity));
    }
}
