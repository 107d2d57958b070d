/*
 * When the user's open-web flag is set, pops up a web view fragment on the main activity built
 * from the user's web title and URL. handle() returns true either way. It shows the same title and
 * URL as the activation step but is keyed on a different flag and sends no analytics event.
 */
package com.zensavia.music.auth.steps;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

public class LoginAlertWebviewStep extends AbstractStep {
    private MainActivity mainActivity;
    private ZensaviaApplication context;
    private ZensaviaUser user;

    public LoginAlertWebviewStep(MainActivity mainActivity, ZensaviaApplication context, ZensaviaUser user)
    {
        super(context, user);
        this.mainActivity = mainActivity;
        this.context      = context;
        this.user         = user;
    }

    @Override
    public boolean handle() {
        if(user.isOpenWeb())
        {
            showWebView();
        }
        return true;
    }

    private void showWebView()
    {
        ZensaviaWebViewFragment webView = ZensaviaWebViewFragment.newInstance(user.getWebTitle(), user.getWebURL());
        mainActivity.popupFragment(webView);
    }
}
