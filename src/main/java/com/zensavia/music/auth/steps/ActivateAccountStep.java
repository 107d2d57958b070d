/*
 * When the user is flagged for activation, pops up a web view fragment on the main activity using
 * the user's web title and URL. It then stores the user on the application and sends a login
 * analytics event. handle() returns true whether or not any of this ran.
 */
package com.zensavia.music.auth.steps;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

public class ActivateAccountStep extends AbstractStep {
    private MainActivity mainActivity;
    /**
     * Shadows the inherited context and user; the constructor sets both copies to the same
     * objects, so either reads the same.
     */
    private ZensaviaApplication context;
    private ZensaviaUser  user;

    public ActivateAccountStep(MainActivity mainActivity, ZensaviaApplication context, ZensaviaUser user)
    {
        super(context, user);
        this.mainActivity = mainActivity;
        this.context      = context;
        this.user         = user;
    }

    @Override
    public boolean handle() {
        if(user.isActivateWebView())
        {
            showWebView();
            // Runs only after the web view has been shown, so the analytics event is tied to the
            // activation case.
            sendEvents();
        }
        return true;
    }

    private void showWebView()
    {
        ZensaviaWebViewFragment webView = ZensaviaWebViewFragment.newInstance(user.getWebTitle(), user.getWebURL());
        mainActivity.popupFragment(webView);
    }

    private void sendEvents()
    {
        context.setZensaviaUser(user);
        context.getAnalyticsTracker().sendLoginEvent();
    }
}
