/*
 * When the user has a non-empty welcome message, shows a dialog for it. handle() returns true
 * whether or not the dialog is shown.
 */
package com.zensavia.music.auth.steps;

import android.content.DialogInterface;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.ItemUtils;

public class WelcomeMessageStep extends AbstractStep {

    public WelcomeMessageStep(ZensaviaApplication context, ZensaviaUser user)
    {
        super(context, user);
    }

    @Override
    public boolean handle(){
        if(hasWelcomeMessage())
        {
            showDialog();
        }
        return true;
    }

    protected boolean hasWelcomeMessage()
    {
        // Null and empty both skip the dialog; a whitespace-only message still shows it.
        return user.getWelcomeMsg() !=null && user.getWelcomeMsg().length() > 0;
    }

    protected void showDialog()
    {
        // Uses the shorter createDialog overload, with an empty string ahead of the welcome
        // message and a listener that does nothing.
        ItemUtils.createDialog(context,
                "",
                (user.getWelcomeMsg()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
