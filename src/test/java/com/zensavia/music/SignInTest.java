package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.explore.ExploreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in, by each path the code offers, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void emailLoginLandsOnExplore() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        assertEquals(PAID_EMAIL, ((ZensaviaApplication) activity.getApplication()).getZensaviaUser().getEmail());
    }
}
