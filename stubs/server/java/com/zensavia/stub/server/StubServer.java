// Stand-in for the app's back end: HttpServer on 127.0.0.1:80 and HttpsServer on 127.0.0.1:443 for every *.example host.
package com.zensavia.stub.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's back end. The app's hosts resolve to 127.0.0.1 through stubs/hosts
 * (-Djdk.net.hosts.file); both servers answer every host name with the same {@link Api}.
 * <p>
 * System properties: stub.data (the stubs/server folder with data.json and media/, default
 * "stubs/server"), stub.tls.keystore and stub.tls.password (the PKCS12 key store the build makes).
 * <p>
 * Started once per JVM: the class can be loaded by several class loaders (surefire's listener, each
 * Robolectric sandbox, the launcher), each with its own statics, so the "started" flag is a
 * system property that all of them share.
 */
public final class StubServer {

    public static final String STARTED = "stub.server.started";
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private StubServer() {
    }

    /** Starts both servers unless some class loader in this JVM already did. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                Api api = new Api(new Data(new File(System.getProperty("stub.data", "stubs/server")).getAbsoluteFile()));
                pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                for (HttpServer server : new HttpServer[] {http, https}) {
                    server.createContext("/", api::handle);
                    server.setExecutor(pool);
                    server.start();
                }
                Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop, "stub-server-stop"));
            } catch (Exception e) {
                stop();
                throw new IllegalStateException("the stand-in back end did not start", e);
            }
            System.setProperty(STARTED, String.valueOf(StubServer.class.getClassLoader()));
        }
    }

    /** Server-side TLS from SunJSSE by name, whatever provider comes first in the JVM. */
    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("stub.tls.password", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore", "target/stub-tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Stops the servers this copy of the class started. */
    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in back end on http://127.0.0.1:80 and https://127.0.0.1:443, data from "
                + new File(System.getProperty("stub.data", "stubs/server")).getAbsolutePath());
        new CountDownLatch(1).await();
    }
}
