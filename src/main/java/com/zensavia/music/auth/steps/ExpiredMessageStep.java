/*
 * When the user is marked expired, shows a two-button dialog built from the user's expiry message
 * and expiry options. handle() returns false whether or not the dialog appears. The first button
 * opens a web view popup on the activity with option 0's title and URL. The second button's
 * listener does nothing.
 */
package com.zensavia.music.auth.steps;

import android.content.DialogInterface;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.LoginPojo.OptionsPojo;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.ItemUtils;

public class ExpiredMessageStep extends AbstractStep{
    private MainActivity    activity;
    private ZensaviaUser     user;
    private ZensaviaApplication context;

    public ExpiredMessageStep(MainActivity activity, ZensaviaApplication context, ZensaviaUser user)
    {
        super(context,user);
        this.activity   = activity;
        this.context    = context;
        this.user       = user;
    }

    @Override
    public boolean handle() {
        if(user.isExpired())
        {
            showDialog();
        }
        return false;
    }

    /**
     * Precondition: the expiry options must hold entries at index 0 and 1, each castable to
     * OptionsPojo; with fewer, get(1) throws before the dialog is built.
     */
    private void showDialog()
    {
        ItemUtils.createDialog(context,
                (user.getExpiredMsg()),
                ((OptionsPojo) user.getExpiredOptions().get(0)).getOptionTitle(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads option 0 again when the button is pressed, so it uses the option
                        // list as it is at click time.
                        ZensaviaWebViewFragment webView = ZensaviaWebViewFragment.newInstance(
                                ((OptionsPojo)user.getExpiredOptions().get(0)).getOptionTitle(),
                                ((OptionsPojo)user.getExpiredOptions().get(0)).getOptionUrl());
                        activity.popupFragment(webView);
                    }
                },
                ((OptionsPojo)user.getExpiredOptions().get(1)).getOptionTitle(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
