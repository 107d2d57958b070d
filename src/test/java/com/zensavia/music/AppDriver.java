package com.zensavia.music;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.musice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as a user does: starts it from the launcher, waits, finds what is on screen, taps and types. */
public final class AppDriver {
    /** Accounts of the stand-in back end (stubs/server/data.json). */
    public static final String PAID_EMAIL = "alice@example.com";
    public static final String PASSWORD = "alice123";

    private AppDriver() {
    }

    public static MainActivity launch() {
        return launch(null);
    }

    /** The launcher's intent for the activity, which the manifest must list under MAIN / LAUNCHER. */
    public static Intent launcherEntry(Class<? extends Activity> activity) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
            if (entry.activityInfo.name.equals(activity.getName())) {
                return launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            }
        }
        fail(activity.getName() + " is not a launcher entry");
        return null;
    }

    /** Starts MainActivity with the launcher's intent, optionally with the DEEPLINK extra of the push handler. */
    public static MainActivity launch(String deepLink) {
        Intent launch = launcherEntry(MainActivity.class);
        if (deepLink != null) {
            launch.putExtra("DEEPLINK", deepLink);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper, its clock and the background tasks run for a moment. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's running tasks end and hand in their results, so that none of them lands in the next test. */
    public static void finishTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the app's tasks to end", () -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the app until the condition holds, or fails after ten seconds of real time. */
    public static <T> T waitFor(String what, Callable<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            step();
        }
        fail("timed out waiting for " + what);
        return null;
    }

    /** Runs a call off the main thread, as the app's async tasks run the managers, and hands back its result or its exception. */
    public static <T> T call(Callable<T> call) throws Exception {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    /** The innermost visible fragment of the given type, or null. */
    public static <T> T visible(Activity activity, Class<T> type) {
        return type.cast(findVisible(((MainActivity) activity).getSupportFragmentManager(), type));
    }

    public static <T> T waitForScreen(Activity activity, Class<T> type) {
        return waitFor(type.getSimpleName() + " on screen", () -> visible(activity, type));
    }

    static Fragment findVisible(FragmentManager manager, Class<?> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        Fragment found = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isVisible()) {
                continue;
            }
            Fragment inner = findVisible(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                found = inner;
            } else if (type.isInstance(fragment)) {
                found = fragment;
            }
        }
        return found;
    }

    public static View view(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    public static void tap(Activity activity, int id) {
        view(activity, id).performClick();
        settle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Every shown TextView's text under the view. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the newest dialog now showing, loading indicators aside. */
    public static String dialogMessage() {
        Dialog dialog = waitFor("a dialog", () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                    return shown.get(i);
                }
            }
            return null;
        });
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** From the splash landing through the login screen, as a user signs in with email and password. */
    public static MainActivity loginAs(String email, String password) {
        MainActivity activity = launch();
        waitFor("the landing's login button", () -> view(activity, R.id.PageSplash_mLoginBtn).getAlpha() == 1f);
        tap(activity, R.id.PageSplash_mLoginBtn);
        type(activity, R.id.PageLogin_mEmailTxt, email);
        type(activity, R.id.PageLogin_mPasswordTxt, password);
        tap(activity, R.id.PageLogin_mLoginBtn);
        return activity;
    }
}
