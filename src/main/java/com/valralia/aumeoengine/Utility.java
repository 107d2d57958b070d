/*
 * Static helpers that keep user, device and pending-upload state in the app's default shared
 * preferences, plus two formatting helpers. Each setter writes with commit, so the value is stored
 * when the call returns. Each getter supplies a default when its key is absent.
 */
package com.valralia.aumeoengine;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import org.json.JSONArray;
import org.json.JSONException;

public class Utility {
    public static final String webServiceRoot = "http://192.168.2.199:8080/AumeoWebServices";

    public static boolean isUserRegistered(Context context) {
        final String token = getUserToken(context);
        // A user counts as registered once a token of at least one character is stored.
        return token.length() > 0;
    }

    public static String getUserToken(final Context context) {
        final String token = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("token", "");
        return token;
    }

    public static void setUserToken(final Context context, final String token) {
        // Update user token to shared pre.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("token", token)
                .commit();
    }

    public static void clearLocalProfiles(Context context) {
        // Resets the stored profile list to an empty JSON array instead of removing the key.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("hearingProfileList", new JSONArray().toString())
                .commit();
    }

    public static void setUser(Context context, final int userId, final int userLevel) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("userId", userId)
                .putInt("userLevel", userLevel)
                .commit();
    }

    public static int getUserLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("userLevel", 0);
    }

    public static void setDeviceId(final Context content, final int deviceId) {
        PreferenceManager.getDefaultSharedPreferences(content)
                .edit()
                .putInt("deviceId", deviceId)
                .commit();
    }

    public static int getDeviceId(Context context) {
        int deviceId = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("deviceId", -1);

        return deviceId;
    }

    public static JSONArray getHearingProfilesToSend(Context context) {
        final String hearingTestToSendStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("hearingTestToSend", new JSONArray().toString());
        JSONArray result = new JSONArray();
        try {
            // If the stored string is not a JSON array, the error is logged and an empty array is
            // returned.
            result = new JSONArray(hearingTestToSendStr);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static void clearProfilesToSend(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("hearingTestToSend", new JSONArray().toString())
                .commit();
    }


    public static String getTimeString(long value) {
        int minutes;
        int seconds;
        // Converts milliseconds to minutes and zero-padded seconds. For 125000 ms that gives 2
        // minutes and 125 - 120 = 5 seconds, so "2:05". Minutes are not capped, so one hour shows
        // as "60:00".
        minutes = (int) Math.floor(value / 1000L / 60L);
        seconds = (int) (value / 1000L - minutes * 60);
        String formatSeconds = String.format("%02d", seconds);
        return minutes + ":" + formatSeconds;
    }

    public static int getPixelFromDp(final Context context, final int value) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, r.getDisplayMetrics());
        // Rounds the converted pixel size down, so 1.5 px becomes 1.
        return (int) Math.floor(px);
    }
}
