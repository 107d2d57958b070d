// Stand-in for the app's back end: the surefire RunListener that starts it once before the tests.
package com.zensavia.stub.server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Registered in the pom (surefire's "listener" property). Starts the stand-in back end once per
 * test JVM, from the JVM's own class loader, before any Robolectric sandbox exists.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StubServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        StubServer.stop();
    }
}
