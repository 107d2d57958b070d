// Stand-in for OneSignal 3.x OneSignal: client of a push service. No push service is reachable here;
// init() keeps the builder's handlers and the calls below keep the subscription state locally.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    /**
     * How a notification arriving while the app is in front is shown.
     */
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /**
     * Collects the settings for init(); the handlers are the ones notifications are delivered to.
     */
    public static class Builder {

        Context mContext;
        NotificationReceivedHandler mNotificationReceivedHandler;
        NotificationOpenedHandler mNotificationOpenedHandler;
        OSInFocusDisplayOption mDisplayOption = OSInFocusDisplayOption.InAppAlert;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            mNotificationReceivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mNotificationOpenedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    /** The builder passed to the last init(), null before. */
    static Builder mInitBuilder;
    static boolean mSubscribed = true;
    static String mEmail;
    static final JSONObject mTags = new JSONObject();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    static synchronized void init(Builder builder) {
        mInitBuilder = builder;
    }

    /**
     * Whether this device should receive notifications.
     */
    public static synchronized void setSubscription(boolean enable) {
        mSubscribed = enable;
    }

    /**
     * Links the device to the user's email address, trimmed and lower-cased; a blank one is ignored.
     */
    public static synchronized void syncHashedEmail(String email) {
        if (email == null || email.trim().length() == 0) {
            return;
        }
        mEmail = email.trim().toLowerCase();
    }

    /**
     * Adds the keys and values to the device's tags, replacing tags of the same key.
     */
    public static synchronized void sendTags(JSONObject keyValues) {
        if (keyValues == null) {
            return;
        }
        Iterator<String> keys = keyValues.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                mTags.put(key, keyValues.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
