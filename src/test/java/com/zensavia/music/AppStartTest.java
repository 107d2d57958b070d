/*
 * Starts the app as the launcher does and checks the first screen. It also checks that a signed-in
 * user comes back to the main page, both on a fresh launch and after the activity is recreated.
 * AppDriver supplies the launcher intent, the settling and the screen lookups.
 */
package com.zensavia.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.main.MainTabFragment;
import com.zensavia.music.fragment.splash.SplashFragment;
import com.zensavia.musice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts as Android starts it: the application first, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        // Waits for background tasks to end and the main looper to go idle, so that no late result
        // reaches the next test.
        AppDriver.finishTasks();
    }

    @Test
    public void launcherStartsTheApplicationThenShowsTheSplash() {
        // Robolectric creates the manifest's application class before any activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZensaviaApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppDriver.launcherEntry(MainActivity.class)).setup().get();
        // Runs posted work so the splash fragment is added and visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the splash is on screen", AppDriver.visible(activity, SplashFragment.class));
    }

    @Test
    public void restoredStartShowsTheSignedInUsersMainPage() {
        // Signs in first, so the next launch starts with a stored user.
        AppDriver.waitForScreen(AppDriver.loginAs(AppDriver.PAID_EMAIL, AppDriver.PASSWORD), ExploreFragment.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppDriver.launcherEntry(MainActivity.class)).setup();
        AppDriver.waitForScreen(controller.get(), ExploreFragment.class);
        // Recreating the activity rebuilds it from saved state. The main tab and player button
        // must still be shown afterwards.
        controller.recreate();
        AppDriver.settle();
        assertNotNull(AppDriver.visible(controller.get(), MainTabFragment.class));
        assertEquals(View.VISIBLE, AppDriver.view(controller.get(), R.id.CompMenuBar_mPlayerBtn).getVisibility());
    }
}
