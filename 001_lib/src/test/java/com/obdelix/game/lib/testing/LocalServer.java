/*
 * Starts an HTTP server on a free loopback port, points every UrlManager url at it, and routes the
 * SDK's AsyncTasks through a counting executor. Each request's form is decoded into received under
 * its path and answered with that path's body from replies. A test sets replies, calls the SDK,
 * then calls settle so callbacks have run before it reads Reply or received. UrlManager's fields
 * and the executor override are global, so the newest LocalServer gets all SDK traffic. After
 * close, requests to its port fail.
 */
package com.obdelix.game.lib.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.obdelix.game.lib.callback.ObdeLixGameCallback;
import com.obdelix.game.lib.net.UrlManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper shared by both parts' tests: a server on 127.0.0.1 that UrlManager's fields point
 * at, the game's meta-data, and waiting for the SDK's AsyncTasks and the main looper.
 */
public class LocalServer implements AutoCloseable {

    public static final String PAY = "/apipay";
    public static final String LOGIN = "/apilogin";
    public static final String INIT = "/apiactivate";
    public static final String REPINFO = "/apigameinfo";
    public static final String VERSION = "/apiversion";

    /** The form each path received last; a name sent without a value maps to null. */
    public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    /** The body each path answers with; an empty body when none is set. */
    public final Map<String, String> replies = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final AtomicInteger running = new AtomicInteger();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the urls;
        // backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each pair splits at its first '=', so a=b=c maps a to b=c, mirroring how NetManager
            // writes a null value as a bare name.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            // Only the latest form per path is kept; a second request to the same path replaces
            // the first.
            received.put(path, form);
            byte[] reply = replies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            // The status is always 200; length -1 tells the server no body follows, so the SDK
            // sees a 200 with empty content.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        UrlManager.PAY_URL = host + PAY;
        UrlManager.CHECKLOGIN_URL = host + LOGIN;
        UrlManager.INIT_URL = host + INIT;
        UrlManager.REPINFO_URL = host + REPINFO;
        UrlManager.VERSIONURL = host + VERSION;
        // Counts the SDK's tasks on a real worker thread, so settle() knows when all have replied.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
    }

    /** Runs the main looper until every request has been answered and its callback has run. */
    public void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10_000;
        // Both checks are needed. A task's result is posted to the main looper inside task.run,
        // before the counter drops. So when running reaches 0 the callback may still be queued,
        // and isIdle stays false until idle runs it. The 5 ms sleep keeps the loop from spinning
        // while a worker waits on the network.
        while (running.get() > 0 || !main.isIdle()) {
            // After 10 seconds the test fails here instead of hanging.
            assertTrue("the SDK's requests did not finish", System.currentTimeMillis() < deadline);
            main.idle();
            Thread.sleep(5);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The game's context, with metaData as its manifest's meta-data. */
    public static Context game(Bundle metaData) {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric returns the same application object on every call, so a second call also
        // swaps the meta-data seen through contexts obtained earlier.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
                context.getPackageName()).applicationInfo.metaData = metaData;
        return context;
    }

    /** Records what reaches a game's callback. */
    public static class Reply implements ObdeLixGameCallback {
        /**
         * Only the last success body is kept, failed stays true once set, and cancel is ignored.
         */
        public String success;
        public boolean failed;

        @Override
        public void onObdeLixGameSucess(String result) {
            success = result;
        }

        @Override
        public void onObdeLixGameFailure() {
            failed = true;
        }

        @Override
        public void onObdeLixGameCancel() {
        }
    }
}
