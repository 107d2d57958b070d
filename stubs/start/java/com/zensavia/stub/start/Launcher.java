// Stand-in for Android's launcher starting the app on a device: runs AppRun under Robolectric, the app's host.
package com.zensavia.stub.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app once: {@code java ... com.zensavia.stub.start.Launcher [deeplink [seconds [png [activity]]]]}.
 * Each argument, when not empty, sets its property: start.deeplink (the DEEPLINK extra, none by
 * default), start.seconds (how long the main looper runs, default 8), start.png (default target/screen.png),
 * start.activity (the launcher entry to start, by class name; MainActivity by default).
 */
public class Launcher {

    private static final String[] PROPERTIES = {"start.deeplink", "start.seconds", "start.png", "start.activity"};

    public static void main(String[] args) {
        for (int i = 0; i < args.length && i < PROPERTIES.length; i++) {
            if (!args[i].isEmpty()) {
                System.setProperty(PROPERTIES[i], args[i]);
            }
        }
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
