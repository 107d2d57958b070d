// Stand-in for a device running the app: Robolectric boots ZensaviaApplication and MainActivity as Android would.
package com.zensavia.stub.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Run by {@link Launcher}; its name keeps surefire from taking it for a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void start() throws Exception {
        try {
            StubServer.start();
        } catch (Exception e) {
            System.out.println("back end not started: " + e);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        // The launcher entry to start: MainActivity unless start.activity names another one.
        String entry = System.getProperty("start.activity", "");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launch, 0)) {
            if (info.activityInfo.name.equals(entry.isEmpty() ? MainActivity.class.getName() : entry)) {
                launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        if (launch.getComponent() == null) {
            throw new IllegalArgumentException("no launcher entry " + entry + " in " + app.getPackageName());
        }
        String deeplink = System.getProperty("start.deeplink", "");
        if (!deeplink.isEmpty()) {
            launch.putExtra("DEEPLINK", deeplink);
        }
        System.out.println("launching: " + launch + (deeplink.isEmpty() ? "" : " DEEPLINK=" + deeplink));
        FragmentActivity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(FragmentActivity.class), launch).setup().get();

        // The main looper runs alongside real time, so delayed posts and animations come due.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long seconds = Long.parseLong(System.getProperty("start.seconds", "8"));
        long end = System.currentTimeMillis() + seconds * 1000;
        long last = System.currentTimeMillis();
        // Unlike a device, where the main looper keeps running, here it runs only for
        // start.seconds of wall-clock time (8 by default); each pass advances it by the time
        // elapsed since the last pass and then sleeps 50 ms, so delayed posts run in batches at
        // roughly their real times, and after the loop nothing on the looper runs except what the
        // final idle() drains.
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            looper.idleFor(Duration.ofMillis(now - last));
            last = now;
            Thread.sleep(50);
        }
        looper.idle();

        printFragments(activity.getSupportFragmentManager());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    /** Prints each visible fragment that holds no visible fragment of its own. */
    private static boolean printFragments(FragmentManager manager) {
        boolean any = false;
        List<Fragment> fragments = manager.getFragments();
        if (fragments == null) {
            return false;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                if (!printFragments(fragment.getChildFragmentManager())) {
                    System.out.println("fragment: " + fragment.getClass().getName());
                }
                any = true;
            }
        }
        return any;
    }

    /** Prints the texts of the TextViews a user can see: shown, not transparent and on screen. */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                System.out.println("text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
