/*
 * Step that takes no action: handle() always returns true without reading the stored context or
 * user.
 */
package com.zensavia.music.auth.steps;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

public class ChangeTempUsernameStep extends AbstractStep {
    /**
     * Duplicates the inherited fields, set to the same values.
     */
    private ZensaviaApplication context;
    private ZensaviaUser user;

    public ChangeTempUsernameStep(ZensaviaApplication context, ZensaviaUser user)
    {
        super(context, user);
        this.context    = context;
        this.user       = user;
    }

    @Override
    public boolean handle() {
        return true;
    }
}
