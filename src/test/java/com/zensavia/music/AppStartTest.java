package com.zensavia.music;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.splash.SplashFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts as Android starts it: the application first, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Fragment findVisible(FragmentManager manager, Class<?> type) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment == null || !fragment.isVisible()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment inner = findVisible(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void launcherStartsTheApplicationThenShowsTheSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZensaviaApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher activity", launch);
        assertTrue(launch.getComponent().getClassName().equals(MainActivity.class.getName()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the splash is on screen", findVisible(activity.getSupportFragmentManager(), SplashFragment.class));
    }
}
