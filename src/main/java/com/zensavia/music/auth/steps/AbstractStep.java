/*
 * Shared base for the login steps below: it keeps the application and user given at construction,
 * and each subclass acts on that user in handle().
 */
package com.zensavia.music.auth.steps;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

public abstract class AbstractStep {
    protected ZensaviaApplication context;
    protected ZensaviaUser  user;

    public AbstractStep(ZensaviaApplication context, ZensaviaUser user)
    {
        this.context  = context;
        this.user     = user;
    }

    /**
     * Subclasses return true or false from a fixed value, not from what they did.
     */
    public abstract boolean handle();

    protected String getString(int resId)
    {
        return context.getString(resId);
    }
}
