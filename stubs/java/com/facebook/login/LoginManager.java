// Stand-in for the Facebook SDK's LoginManager: starts the sign-in flow and reports its outcome to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The outcome arrives as an activity result with request code CallbackManagerImpl.LOGIN_REQUEST_CODE
 * on the registered CallbackManager: RESULT_OK with a current access token is a success, RESULT_OK
 * without one an error, anything else a cancel. No sign-in screen exists here, so
 * logInWithReadPermissions ends the flow as cancelled; a sign-in succeeds only when the current
 * access token is set and RESULT_OK is delivered from outside.
 */
public class LoginManager {

    private static LoginManager sInstance;

    private CallbackManager mCallbackManager;
    private Set<String> mRequestedPermissions = Collections.emptySet();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Replaces the callback registered earlier on the same callback manager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        mCallbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        onLoginResult(resultCode, callback);
                        return true;
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mRequestedPermissions = permissions != null ? new HashSet<String>(permissions) : Collections.<String>emptySet();
        final CallbackManager callbackManager = mCallbackManager;
        if (callbackManager == null) {
            return;
        }
        // As the result of a sign-in screen would, the cancel arrives later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbackManager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                        Activity.RESULT_CANCELED, null);
            }
        });
    }

    private void onLoginResult(int resultCode, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            callback.onError(new FacebookException("sign-in returned no access token"));
            return;
        }
        callback.onSuccess(new LoginResult(accessToken, mRequestedPermissions));
    }
}
