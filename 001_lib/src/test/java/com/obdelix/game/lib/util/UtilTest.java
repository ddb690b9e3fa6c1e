/*
 * Robolectric tests for 001_lib's Util against a LocalServer. Each test sets up meta-data, calls
 * one Util entry point and waits with settle. It then checks the form the server received and what
 * reached a LocalServer.Reply. The expected values show how Util turns meta-data and arguments
 * into form fields, and which replies it treats as failure.
 */
package com.obdelix.game.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.obdelix.game.lib.testing.LocalServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        Bundle metaData = new Bundle();
        metaData.putString("PAYID", "x1001");
        metaData.putString("appKey", "kKEY");
        metaData.putInt("gameId", 77);
        metaData.putString("ONENINEGAMECHANNEL", "ch9");
        metaData.putInt("channelId", 5);
        context = LocalServer.game(metaData);
        // Fixes ANDROID_ID so the deviceid field of requests has a known value to assert.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void readsSettingsFromMetaData() {
        // The expected values show that the first character of PAYID and appKey is dropped (x1001
        // gives 1001, kKEY gives KEY). They also show that the int gameId 77 reads as "77" and the
        // absent appId as null.
        assertEquals("1001", Util.getPayId(context));
        assertEquals("KEY", Util.getAppKey(context));
        assertEquals("77", Util.getGameId(context));
        assertEquals("ch9", Util.getChannel(context));
        assertEquals(5, Util.getChannelId(context));
        assertNull(Util.getAppId(context));

        Bundle metaData = new Bundle();
        // gameId may also be a string. The new meta-data has no channel entries, so channel then
        // reads as null and channelId as 0.
        metaData.putString("gameId", "g-12");
        // context is not reassigned, because game changes the shared application object that
        // context already refers to.
        LocalServer.game(metaData);
        assertEquals("g-12", Util.getGameId(context));
        assertNull(Util.getChannel(context));
        assertEquals(0, Util.getChannelId(context));
    }

    @Test
    public void payPostsOrderAndForwardsReply() throws Exception {
        server.replies.put(LocalServer.PAY, "{\"result\":1}");
        LocalServer.Reply reply = new LocalServer.Reply();
        // With price 600 and a null serverName, the form shows Util sends the price as both
        // totalPrice and unitPrice, with a buyCount of 1.
        Util.getPayInfo(context, "u1", "order-1", 600, "p1", "desc", "Gems", "gem", "3", 12,
                "party", "r1", "Hero", "s1", null, "content", "0", reply);
        server.settle();

        assertEquals("{\"result\":1}", reply.success);
        Map<String, String> form = server.received.get(LocalServer.PAY);
        assertEquals("u1", form.get("uid"));
        assertEquals("600", form.get("totalPrice"));
        assertEquals("600", form.get("unitPrice"));
        assertEquals("1", form.get("buyCount"));
        assertEquals("5", form.get("channelid"));
        assertEquals("77", form.get("gameid"));
        // containsKey together with a null value proves the name went out without '=', rather than
        // being left out.
        assertTrue(form.containsKey("serverName"));
        assertNull(form.get("serverName"));
    }

    @Test
    public void payReportsFailureForEmptyReplyOrUnreachableServer() throws Exception {
        LocalServer.Reply empty = new LocalServer.Reply();
        // No reply is set for the pay path, so the server answers 200 with no body, which Util
        // reports as failure rather than success with an empty string.
        Util.getPayInfo(context, "u1", "order-1", 600, "p1", "desc", "Gems", "gem", "3", 12,
                "party", "r1", "Hero", "s1", "S", "content", "0", empty);
        server.settle();
        assertTrue(empty.failed);
        assertNull(empty.success);

        // After close, UrlManager still points at the stopped port, so the connection is refused
        // and this request must also fail.
        server.close();
        LocalServer.Reply unreachable = new LocalServer.Reply();
        Util.getPayInfo(context, "u1", "order-2", 600, "p1", "desc", "Gems", "gem", "3", 12,
                "party", "r1", "Hero", "s1", "S", "content", "0", unreachable);
        server.settle();
        assertTrue(unreachable.failed);
    }

    @Test
    public void checkLoginForwardsSuccessAndFailure() throws Exception {
        // On success the body reaches the game unchanged, and the channel from ONENINEGAMECHANNEL
        // is sent with the token and session id.
        server.replies.put(LocalServer.LOGIN, "{\"result\":1,\"uid\":\"u1\"}");
        LocalServer.Reply ok = new LocalServer.Reply();
        Util.checkLogin(context, "u1", "tok", "sess", ok);
        server.settle();
        assertEquals("{\"result\":1,\"uid\":\"u1\"}", ok.success);
        assertFalse(ok.failed);
        Map<String, String> form = server.received.get(LocalServer.LOGIN);
        assertEquals("tok", form.get("token"));
        assertEquals("sess", form.get("sessionid"));
        assertEquals("ch9", form.get("channel"));

        // Removing the reply brings back the empty-body answer, which ends in failure.
        server.replies.remove(LocalServer.LOGIN);
        LocalServer.Reply failed = new LocalServer.Reply();
        Util.checkLogin(context, "u1", "tok", "sess", failed);
        server.settle();
        assertTrue(failed.failed);
    }

    @Test
    public void repUserInfoPostsRoleReport() throws Exception {
        // The last long, 2000, is the value the form carries as rolechangeTime, and grade is sent
        // as the string given.
        Util.repUserInfo(context, "u1", "s1", "Server 1", "r1", "Hero", "12", "party", 1000L, 2000L);
        server.settle();
        Map<String, String> form = server.received.get(LocalServer.REPINFO);
        assertEquals("u1", form.get("uid"));
        assertEquals("s1", form.get("serviceid"));
        assertEquals("12", form.get("grade"));
        assertEquals("2000", form.get("rolechangeTime"));
        assertEquals("dev-1", form.get("deviceid"));
    }

    @Test
    public void initPostsDeviceDetails() throws Exception {
        Util.init(context);
        server.settle();
        Map<String, String> form = server.received.get(LocalServer.INIT);
        assertEquals("dev-1", form.get("deviceid"));
        assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), form.get("ApiLevel"));
        assertEquals("77", form.get("gameid"));
        // Robolectric's display has a nonzero width, so this checks that a real value was read
        // rather than the fallback 0.
        assertTrue(Integer.parseInt(form.get("pwidth")) > 0);
    }

    @Test
    public void toastShowsText() {
        Util.toast(context, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
