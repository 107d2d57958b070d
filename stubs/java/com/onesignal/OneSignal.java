// Stand-in for OneSignal 3.x OneSignal: client of a push service. No push service is reachable here;
// init() keeps the builder's handlers and the calls below do nothing.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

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

        NotificationReceivedHandler mNotificationReceivedHandler;
        NotificationOpenedHandler mNotificationOpenedHandler;

        private Builder() {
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
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    /** The builder passed to the last init(), null before. */
    static Builder mInitBuilder;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    static synchronized void init(Builder builder) {
        mInitBuilder = builder;
    }

    /**
     * Whether this device should receive notifications.
     */
    public static void setSubscription(boolean enable) {
    }

    /**
     * Links the device to the user's email address.
     */
    public static void syncHashedEmail(String email) {
    }

    /**
     * Adds the keys and values to the device's tags, replacing tags of the same key.
     */
    public static void sendTags(JSONObject keyValues) {
    }
}
