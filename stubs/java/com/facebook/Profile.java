// Stand-in for the Facebook SDK's Profile: the signed-in user's id, name and email, null while nobody is signed in.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mName;
    private final String mEmail;

    public Profile(String id, String name, String email) {
        this.mId = id;
        this.mName = name;
        this.mEmail = email;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Address of the user's picture, asked for at the given size in pixels.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GraphRequest.GRAPH_URL).buildUpon()
                .appendPath(mId)
                .appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }
}
