/*
 * Checks, under Robolectric, the rules that sign-in depends on: card-number checks in
 * LuhnValidator, the offline days ZensaviaUtils grants per payment status, the refusal of an
 * expired offline session at start-up, a server error reaching the dialog, the loading overlay of
 * a cancelled task, and a login broadcast sent from another package. Screen steps go through
 * AppDriver's static helpers (launch, waitFor, tap, settle, finishTasks). Tasks are run through
 * ZensaviaAsyncTaskManager, keyed by the test object's hashCode, so the same key can later cancel
 * them.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.login.LoginFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.api.LoginResponse;
import com.zensavia.music.utils.LuhnValidator;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules signing in rests on: card checks, offline days by payment status, server errors shown to the user. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        AppDriver.finishTasks();
    }

    /**
     * One day in milliseconds, 86,400,000. Because the literal is long, products such as 30 * DAY
     * (2,592,000,000) are computed in long; in int they would overflow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void luhnChecksumAndSupportedCardTypes() {
        // By the Luhn rule, 4111111111111111 passes: doubling every second digit from the right
        // gives 7 × 2 for the ones plus 8 for the leading 4, which is 22, and the eight undoubled
        // ones add 8, for a total of 30, a multiple of 10. Turning the last 1 into 2 makes 31, so
        // the third case must fail.
        assertTrue(LuhnValidator.validate("4111111111111111"));
        assertTrue(LuhnValidator.validate("5555555555554444"));
        assertFalse(LuhnValidator.validate("4111111111111112"));
        // The same digits with dashes must be rejected, so the validator is expected to take bare
        // digits only.
        assertFalse(LuhnValidator.validate("4111-1111-1111-1111"));
        assertFalse(LuhnValidator.validate(""));

        assertEquals(LuhnValidator.TYPE_VISA, LuhnValidator.getType("4111111111111111"));
        assertEquals(LuhnValidator.TYPE_MASTERCARD, LuhnValidator.getType("5105105105105100"));
        // These cases probe the edges of the 2221–2720 prefix range: numbers starting 2221 and
        // 2720 map to TYPE_MASTERCARD. One starting 2220, just below the range, gives null, and so
        // does one starting 56.
        assertEquals(LuhnValidator.TYPE_MASTERCARD, LuhnValidator.getType("2221000000000009"));
        assertEquals(LuhnValidator.TYPE_MASTERCARD, LuhnValidator.getType("2720990000000007"));
        assertNull(LuhnValidator.getType("2220990000000008"));
        assertNull(LuhnValidator.getType("5610591081018250"));
        // A number whose type is not among those handled is reported as unsupported.
        assertFalse(LuhnValidator.isSupportedCard("378282246310005"));
    }

    /**
     * Builds an unsaved user whose payment status is looked up from a one-letter code and whose
     * contract end is offset from now; a negative offset puts the end in the past.
     */
    private static ZensaviaUser user(String status, long contractEndFromNow) {
        ZensaviaUser user = new ZensaviaUser();
        user.setPaymentStatus(ZensaviaUser.getPaymentStatusBy(status));
        user.setExpireDate(new Date(System.currentTimeMillis() + contractEndFromNow));
        return user;
    }

    /**
     * Chains the two utilities: first the offline expiry date derived from the user, then the
     * whole days left until that date.
     */
    private static int offlineDays(ZensaviaUser user) {
        return ZensaviaUtils.offlineDayLeft(ZensaviaUtils.countOfflineExpireDate(user));
    }

    @Test
    public void offlineDaysFollowThePaymentStatus() {
        // Expected grants with the contract ending a day ahead: P and V give 30 days, T gives 7,
        // and E and X give 1. A P user whose contract ended a day ago also drops to 1.
        assertEquals(30, offlineDays(user("P", DAY)));
        assertEquals(30, offlineDays(user("V", DAY)));
        assertEquals(7, offlineDays(user("T", DAY)));
        assertEquals(1, offlineDays(user("E", DAY)));
        assertEquals(1, offlineDays(user("X", DAY)));
        assertEquals(1, offlineDays(user("P", -DAY)));
        // A date one second in the past counts as 0 days left, not as a negative number.
        assertEquals(0, ZensaviaUtils.offlineDayLeft(new Date(System.currentTimeMillis() - 1000)));
    }

    @Test
    public void anOfflineSessionPastItsDaysIsRefused() {
        // The contract end lies 30 days ahead, so only the offline expiry date, set one second in
        // the past below, is out of date.
        ZensaviaUser user = user("T", 30 * DAY);
        user.setEmail("cathy@example.com");
        user.setPasswordHash("cathy123");
        user.setLoginType(Constants.LoginTypes.UserLoginGeneric);
        user.setIsOffline(true);
        user.setOfflineExpireDate(new Date(System.currentTimeMillis() - 1000));
        assertTrue(user.isOfflineExpired());
        // The user is written to shared preferences before launch, so the activity starts with
        // this stored offline user.
        ZensaviaSharedPreferenceUtils.saveZensaviaUser((ZensaviaApplication) RuntimeEnvironment.getApplication(), user);
        MainActivity activity = launch();
        waitFor("the refusal", () -> dialogMessage().contains("Offline Expired!"));
        // Besides the dialog, the refusal must also clear the signed-in user from the application.
        assertNull(((ZensaviaApplication) activity.getApplication()).getZensaviaUser());
    }

    @Test
    public void aServerErrorsMessageReachesTheDialog() {
        MainActivity activity = launch();
        // A one-element array lets the anonymous task hand back the result code, since a captured
        // local variable cannot be reassigned.
        final int[] result = {0};
        ZensaviaAsyncTask<Void, Void, LoginResponse> task = new ZensaviaAsyncTask<Void, Void, LoginResponse>(activity) {
            @Override
            protected LoginResponse doInBackground(Void param)
                    throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Makes the real login call with a wrong password, so the call is expected to
                // throw rather than return.
                return activity.getZensaviaApplication().getMainApiManager().getLoginApiManager().login(PAID_EMAIL, "wrong");
            }

            @Override
            protected void doOnSuccess(LoginResponse response) {
            }

            @Override
            protected boolean doOnException(Exception ex) {
                // Keeps the result code carried by the ResponseErrorException; the dialog is still
                // expected to appear with this method returning false.
                result[0] = ((ResponseErrorException) ex).getResult();
                return false;
            }
        };
        // The test object's hash code is the key under which the manager holds the task.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
        waitFor("the error dialog", () -> dialogMessage().contains("Incorrect username or password"));
        // The exception must carry 401 as its result code.
        assertEquals(401, result[0]);
    }

    /** A task started from MainActivity holds its loading overlay until it ends, also when its page cancels it. */
    @Test
    public void aCancelledTaskTakesItsOverlayAway() {
        MainActivity activity = launch();
        // The latch holds doInBackground until it is released, so the overlay is checked while the
        // task is surely still running.
        CountDownLatch answer = new CountDownLatch(1);
        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(activity) {
            @Override
            protected Void doInBackground(Void param) {
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here.
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            @Override
            protected void doOnSuccess(Void none) {
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
        assertEquals(View.VISIBLE, view(activity, R.id.activity_mLoadingLy).getVisibility());
        // Cancels by the same key used to start the task, while the background thread is still
        // blocked on the latch.
        ZensaviaAsyncTaskManager.cancelAsyncTask(hashCode());
        // Released only after the cancel, so the blocked thread can return and finishTasks can
        // then complete the task.
        answer.countDown();
        finishTasks();
        assertEquals(View.GONE, view(activity, R.id.activity_mLoadingLy).getVisibility());
    }

    /** Only the app's own deep link may sign in through the login page's broadcast, not another app's. */
    @Test
    public void aLoginBroadcastFromAnotherAppIsIgnored() throws Exception {
        MainActivity activity = launch();
        // The landing's login button is tapped only once it is fully opaque.
        waitFor("the landing's login button", () -> view(activity, R.id.PageSplash_mLoginBtn).getAlpha() == 1f);
        tap(activity, R.id.PageSplash_mLoginBtn);
        waitForScreen(activity, LoginFragment.class);
        // Registers a second package with the shadow package manager, so createPackageContext can
        // build a context for it and the broadcast comes from that package.
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        shadowOf(activity.getPackageManager()).installPackage(otherApp);
        // The extras hold credentials that sign in successfully elsewhere in these tests, so an
        // empty email field afterwards shows the intent was ignored, not that the login failed.
        activity.createPackageContext(otherApp.packageName, 0).sendBroadcast(new Intent("CSL_LOGIN")
                .putExtra("csl-username", PAID_EMAIL).putExtra("csl-password", PASSWORD));
        settle();
        assertEquals("", ((EditText) view(activity, R.id.PageLogin_mEmailTxt)).getText().toString());
    }
}
