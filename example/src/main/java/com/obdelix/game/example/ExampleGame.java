/*
 * Runs a scripted game session as a Robolectric JUnit test launched from main, which prints
 * failure traces and exits 0 only when play passes. play points UrlManager at a server on the port
 * from the sdk.port system property and gives the app a version, a signature and meta-data. It
 * routes AsyncTasks through a counting executor and waits for the port to accept connections. Each
 * Util call is then followed by settle, which drains worker tasks and the main looper, then prints
 * the dialogs that appeared. running and dialogsSeen are the state settle carries across steps.
 */
package com.obdelix.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.obdelix.game.lib.callback.ObdeLixGameCallback;
import com.obdelix.game.lib.net.UrlManager;
import com.obdelix.game.lib.util.Util;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A game that plays 002_util's Util against the SDK server's stand-in (stubs/SdkServer.java), with
 * Robolectric as its Android host, and prints what each callback receives and every dialog that
 * shows. Not a test: the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    private final AtomicInteger running = new AtomicInteger();
    private int dialogsSeen;

    public static void main(String[] args) {
        // Running the class through JUnitCore lets RobolectricTestRunner supply the Android
        // environment that play needs.
        Result result = JUnitCore.runClasses(ExampleGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Integer.getInteger reads the -Dsdk.port property; the paths below must match the ones
        // the server answers.
        int port = Integer.getInteger("sdk.port");
        String host = "http://127.0.0.1:" + port;
        UrlManager.PAY_URL = host + "/apipay";
        UrlManager.CHECKLOGIN_URL = host + "/apilogin";
        UrlManager.INIT_URL = host + "/apiactivate";
        UrlManager.REPINFO_URL = host + "/apigameinfo";
        UrlManager.VERSIONURL = host + "/apiversion";

        Context game = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(game.getPackageManager())
                .getInternalMutablePackageInfo(game.getPackageName());
        // The signature gives the md5 that the version check sends a certificate to hash, and the
        // version fields replace empty defaults.
        info.versionCode = 1;
        info.versionName = "1.0";
        info.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})}; // a placeholder
        // Meta-data uses 002_util's keys: PAYID, the ycx_ game id, channel type and channel id,
        // and both name entries.
        Bundle metaData = new Bundle();
        metaData.putString("PAYID", "x1001");
        metaData.putInt("ycx_gameid", 88);
        metaData.putString("ycx_channeltype", "demo");
        metaData.putInt("ycx_channelid", 3);
        metaData.putString("ONENINEGAMENAME", "Demo Game");
        metaData.putString("appName", "Demo Game");
        info.applicationInfo.metaData = metaData;

        // The SDK's tasks run on a real worker thread; counting them tells when all have replied.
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
        // Waiting for the port first keeps init from failing just because the server is still
        // starting.
        waitForServer(port);

        Util.init(game);
        settle("init");
        // A successful login starts its own version request, so this settle waits for both.
        Util.checkLogin(game, "player-1", "token-1", "session-1", "sign-1", print("checkLogin"));
        settle("checkLogin, then checkVersion");
        Util.getPayInfo(game, "player-1", "order-1", 600, "gems-60", "60 gems", "Gems", "gem",
                "0", 12, "Guild", "role-1", "Hero", "s1", "Server 1", "first order", "0",
                print("getPayInfo"));
        settle("getPayInfo");
        // The final 1 is sent as action.
        Util.repUserInfo(game, "player-1", "s1", "Server 1", "role-1", "Hero", "12", "Guild",
                1000L, 2000L, 1);
        settle("repUserInfo");
        Util.checkVersion(game);
        settle("checkVersion");
    }

    private ObdeLixGameCallback print(String call) {
        return new ObdeLixGameCallback() {
            @Override
            public void onObdeLixGameSucess(String result) {
                System.out.println(call + " -> onObdeLixGameSucess " + result);
            }

            @Override
            public void onObdeLixGameFailure() {
                System.out.println(call + " -> onObdeLixGameFailure");
            }

            @Override
            public void onObdeLixGameCancel() {
                System.out.println(call + " -> onObdeLixGameCancel");
            }
        };
    }

    // Runs the main looper until every request has been answered, then prints the new dialogs.
    private void settle(String step) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        // Unlike LocalServer.settle, this loop gives up silently after 10 seconds and still prints
        // dialogs, so a stuck request shows up as missing output rather than a failure.
        while ((running.get() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // getShownDialogs keeps every dialog shown since the run began, so dialogsSeen counts
        // those already printed. For example, 1 seen and 2 shown prints only the second.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        if (shown.size() == dialogsSeen) {
            System.out.println(step + ": no dialog");
        }
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            AlertDialog dialog = (AlertDialog) shown.get(dialogsSeen);
            System.out.println(step + ": dialog \"" + shadowOf(dialog).getTitle() + "\": "
                    + shadowOf(dialog).getMessage());
        }
    }

    private static void waitForServer(int port) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // A successful connect shows the server is listening, and try-with-resources closes
            // the socket at once.
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                // Retries every 100 ms, and after 10 seconds rethrows the last connection error so
                // play fails.
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
