package com.zensavia.music.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import java.util.Locale;

/**
 * String checks and formatting used by the views.
 */
public class StringUtils {

    /**
     * The same pink the lyric view uses for its active line.
     */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#ed0677");

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isValidEmail(String email) {
        if (isEmpty(email)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Formats a play time in whole seconds as mm:ss, the player's time labels; e.g. 215 gives
     * "03:35". An hour or more shows the total minutes, e.g. 3725 gives "62:05".
     */
    public static String dateFormat(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Colours every occurrence of keyword in text, ignoring case. An empty keyword leaves the
     * text plain.
     */
    public static CharSequence highlightKeyword(String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (isEmpty(keyword)) {
            return spannable;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            int end = Math.min(start + lowerKeyword.length(), text.length());
            spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKeyword, end);
        }
        return spannable;
    }
}
