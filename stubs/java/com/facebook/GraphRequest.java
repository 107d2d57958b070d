// Stand-in for the Facebook SDK's GraphRequest (a sign-in service that can't be had here): a "me" request
// answers from the signed-in user the stand-in holds (Profile), without any network call.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * executeAsync calls the callback on the main thread with the current profile's id, name and
 * email; with no access token or profile the object is null and the response carries the error.
 */
public class GraphRequest {

    static final String GRAPH_URL = "https://graph.facebook.com";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.mAccessToken = accessToken;
        this.mCallback = callback;
    }

    /**
     * A request for the signed-in user's own record.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Query parameters, e.g. "fields"; the stand-in always answers id, name and email.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        Profile profile = Profile.getCurrentProfile();
        if (mAccessToken == null || profile == null) {
            return new GraphResponse(null, new FacebookException("not signed in"));
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", profile.getId());
            me.put("name", profile.getName());
            me.put("email", profile.getEmail());
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.toString(), e));
        }
    }
}
