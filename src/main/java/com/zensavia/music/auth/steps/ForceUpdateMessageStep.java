/*
 * When the user carries a non-empty version message, shows a dialog offering to open the store
 * listing or to exit. Button labels come from string resources through the base getString().
 * handle() returns false in every case.
 */
package com.zensavia.music.auth.steps;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.musice.R;

public class ForceUpdateMessageStep extends AbstractStep {
    public static final String mDownloadUrl = "https://play.google.com/store/apps/details?id=com.innopage.Zensavia&hl=en";

    public ForceUpdateMessageStep(ZensaviaApplication context, ZensaviaUser user)
    {
        super(context, user);
    }

    @Override
    public boolean handle(){
        if(hasVersionMessage())
        {
            showDialog();
        }
        return false;
    }

    protected boolean hasVersionMessage()
    {
        // Null and empty strings both count as no message; a message of only spaces still shows
        // the dialog.
        return user.getVersionMsg() !=null && user.getVersionMsg().length() > 0;
    }

    protected void showDialog()
    {
        ItemUtils.createDialog(context,
                (user.getVersionMsg()),
                getString(R.string.upddate_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToDownloadPage();
                    }
                },
                getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                }
        ).show();
    }

    private void goToDownloadPage(){
        // Sends a VIEW intent for the store URL; FLAG_ACTIVITY_NEW_TASK is added because Android
        // requires it when startActivity is called from a context that is not an Activity.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(mDownloadUrl);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void exitApp()
    {
        // Ends the whole process with status 0 rather than finishing an activity, so nothing after
        // the dialog runs.
        System.exit(0);
    }
}
