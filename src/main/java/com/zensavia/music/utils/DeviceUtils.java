package com.zensavia.music.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen size, keyboard, network and device identity helpers.
 */
public class DeviceUtils {

    /**
     * Converts dp to pixels with the screen density, rounded to the nearest pixel; for example
     * 44 dp on a density of 2.0 gives 88.
     */
    public static int dip2px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Hides the soft keyboard of an activity's window. The focused view's window is used, or the
     * decor view when nothing has focus. Other contexts have no window, so nothing happens.
     */
    public static void hideInputKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        ZensaviaUtils.hidKeyBoard(activity, view);
    }

    /**
     * Shows the soft keyboard for the view that has focus. Callers request focus on their edit
     * text first. Without a focused view in an activity (e.g. an edit text in a dialog) the
     * keyboard is forced open.
     */
    public static void showInputKeyboard(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = null;
        if (context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * True only when the active network is connected and is Wi-Fi.
     */
    public static boolean isWifiNetwork(Context context) {
        return isActiveNetworkType(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * True only when the active network is connected and of that ConnectivityManager type.
     */
    public static boolean isActiveNetworkType(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * The phone's IMEI (the app holds the phone-state permission).
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * The id sent as "device_id" at login. It is the same value getIMEI gives the other API
     * calls, so the server sees one id per device.
     */
    public static String getDeviceId(Context context) {
        return getIMEI(context);
    }

    /**
     * Manufacturer and model, e.g. "samsung SM-G960F"; the manufacturer is not repeated when the
     * model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null) {
            return manufacturer;
        }
        if (manufacturer == null || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
