/*
 * Recognizes deep links that use the app's custom URL scheme and ask to open a login of type
 * "smc-login". Both methods parse the link into a key-value map with
 * ZensaviaUtils.parseZensaviaUrlToMap. They accept the link only if the action, type and solToken
 * keys are all present.
 */
package com.zensavia.music.utils;

import android.text.TextUtils;

import java.util.Map;

public class RegisterEmailUtil {

    public static void handleDeepLink(String deepLink) {
         // A null or empty link and any link without the scheme prefix leave the method at once.
         if (!TextUtils.isEmpty(deepLink) && deepLink.startsWith("zensavia://")) {
            Map<String, String> deepLinkMap = ZensaviaUtils.parseZensaviaUrlToMap(deepLink);

            if (deepLinkMap.containsKey("action") && deepLinkMap.containsKey("type") && deepLinkMap.containsKey("solToken")) {
                String action = deepLinkMap.get("action");
                String type = deepLinkMap.get("type");

                if ("open".equals(action) && "smc-login".equals(type)) {
                    String solToken = deepLinkMap.get("solToken");
                    return;
                }
            }
        } else {
            return;
        }
    }
    
    /**
     * Returns true only for a link with the scheme prefix whose action is "open" and type is
     * "smc-login", with a solToken key present. deepLink must not be null, since startsWith is
     * called on it with no prior check.
     */
    public static boolean isNeedToCloseWebview(final String deepLink) {
        if (deepLink.startsWith("zensavia://")) {
            Map<String, String> deepLinkMap = ZensaviaUtils.parseZensaviaUrlToMap(deepLink);
            // The solToken key only has to be present; its value is not checked here.
            if (deepLinkMap.containsKey("action") && deepLinkMap.containsKey("type") && deepLinkMap.containsKey("solToken")) {
                String action = deepLinkMap.get("action");
                String type = deepLinkMap.get("type");
                // The literals are the receivers of equals, so a missing or null value gives false
                // and not an exception.
                if ("open".equals(action) && "smc-login".equals(type)) {
                    return true;
                }
            }
        }

        return false;
    }
}
