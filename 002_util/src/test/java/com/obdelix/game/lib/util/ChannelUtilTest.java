/*
 * Robolectric tests for 002_util's Util against a LocalServer, using that module's own meta-data
 * keys and camel-case form fields. Besides settings and request forms, they follow the login path.
 * The reply is trimmed to result, uid and session_id and shown in a toast. It is rewritten for
 * simulated devices through LogUtil and followed by a version check. The tests also check which
 * server replies open an InitDialog and what its button does.
 */
package com.obdelix.game.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import com.app.yjy.game.LogUtil;
import com.obdelix.game.lib.testing.LocalServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 002_util's own Util, as a game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

	private LocalServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		Bundle metaData = new Bundle();
		metaData.putString("PAYID", "x1001");
		metaData.putInt("ycx_gameid", 88);
		metaData.putString("ycx_channeltype", "yc");
		metaData.putString("ONENINEGAMECPID", "c55");
		metaData.putString("ONENINEGAMENAME", "Heroes");
		metaData.putString("ONENINEGAMEAPPID", "a7");
		metaData.putString("ONENINEGAMEAPPKEY", "kK");
		metaData.putString("ONENINEGAMEAPPSECRET", "sS");
		metaData.putString("appName", "Heroes App");
		metaData.putInt("ycx_channelid", 3);
		context = LocalServer.game(metaData);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
	}

	@After
	public void tearDown() {
		server.close();
		// SIMULATION_UIDS is static, so a mapping left here would rewrite logins in later tests.
		LogUtil.SIMULATION_UIDS.clear();
	}

	private Map<String, String> login(LocalServer.Reply reply) throws Exception {
		// The server sees the first string, ch-1, as chUid and the last, sig, as sign.
		Util.checkLogin(context, "ch-1", "tok", "sso", "sig", reply);
		server.settle();
		return server.received.get(LocalServer.LOGIN);
	}

	@Test
	public void readsChannelSettingsFromMetaData() {
		// The leading character is dropped from the PAYID, CPID, APPID, APPKEY and APPSECRET
		// values, so c55 gives 55 and a7 gives 7.
		assertEquals("1001", Util.getPayId(context));
		assertEquals("88", Util.getGameId(context));
		assertEquals("yc", Util.getChannel(context));
		assertEquals("55", Util.getCpId(context));
		assertEquals("Heroes", Util.getGameName(context));
		assertEquals("7", Util.getAppId(context));
		assertEquals("K", Util.getAppKey(context));
		assertEquals("S", Util.getAppSecret(context));
		assertEquals("Heroes App", Util.getAppName(context));
		assertEquals(3, Util.getChannelId(context));
	}

	@Test
	public void payPostsOrderWithDeviceDetails() throws Exception {
		server.replies.put(LocalServer.PAY, "{\"result\":0}");
		LocalServer.Reply reply = new LocalServer.Reply();
		Util.getPayInfo(context, "u1", "order-1", 600, "p1", "desc", "Gems", "gem", "3", 12,
				"party", "r1", "Hero", "s1", "S1", "content", "0", reply);
		server.settle();

		assertEquals("{\"result\":0}", reply.success);
		Map<String, String> form = server.received.get(LocalServer.PAY);
		assertEquals("u1", form.get("uid"));
		assertEquals("600", form.get("unitPrice"));
		// gameName here comes from appName, while the login form below takes it from
		// ONENINEGAMENAME.
		assertEquals("88", form.get("gameId"));
		assertEquals("dev-1", form.get("deviceId"));
		assertEquals("Heroes App", form.get("gameName"));
	}

	@Test
	public void loginPassesOnlyResultUidAndSessionThenChecksVersion() throws Exception {
		// The secret field in this reply must not reach the game.
		server.replies.put(LocalServer.LOGIN,
				"{\"result\":1,\"uid\":\"42\",\"session_id\":\"s-1\",\"secret\":\"x\"}");
		LocalServer.Reply reply = new LocalServer.Reply();
		Map<String, String> form = login(reply);

		assertEquals("ch-1", form.get("chUid"));
		assertEquals("sig", form.get("sign"));
		assertEquals("Heroes", form.get("gameName"));
		JSONObject passed = new JSONObject(reply.success);
		// Only result, uid and session_id survive, so the length is exactly 3.
		assertEquals(3, passed.length());
		assertEquals(1, passed.getInt("result"));
		assertEquals("42", passed.getString("uid"));
		assertEquals("s-1", passed.getString("session_id"));
		// A successful login also shows a toast with the uid and starts a version request that
		// carries the device id.
		assertEquals("Merge账号 登录成功 -> 42", ShadowToast.getTextOfLatestToast());
		assertEquals("dev-1", server.received.get(LocalServer.VERSION).get("deviceId"));
	}

	@Test
	public void simulatedDeviceSignsInAndPaysUnderItsRealUid() throws Exception {
		// dev-1 is this test's ANDROID_ID, so the login below is simulated: the reply's uid 42 is
		// recorded and 900 goes to the game.
		LogUtil.SIMULATION_UIDS.put("dev-1", "900");
		server.replies.put(LocalServer.LOGIN, "{\"result\":1,\"uid\":\"42\",\"session_id\":\"s-1\"}");
		LocalServer.Reply reply = new LocalServer.Reply();
		login(reply);
		assertEquals("900", new JSONObject(reply.success).getString("uid"));

		// Paying as the simulated uid 900 must send the real uid 42 to the server.
		Util.getPayInfo(context, "900", "order-1", 600, "p1", "desc", "Gems", "gem", "3", 12,
				"party", "r1", "Hero", "s1", "S1", "content", "0", new LocalServer.Reply());
		server.settle();
		assertEquals("42", server.received.get(LocalServer.PAY).get("uid"));
	}

	@Test
	public void failedLoginReachesCallbackWithoutVersionCheck() throws Exception {
		LocalServer.Reply reply = new LocalServer.Reply();
		// With no reply set, the login answer is an empty body, which fails and skips the version
		// check.
		login(reply);
		assertTrue(reply.failed);
		assertNull(reply.success);
		assertFalse(server.received.containsKey(LocalServer.VERSION));
	}

	@Test
	public void checkVersionShowsUpdateDialogOnlyForFlagOne() throws Exception {
		// Gives the package a signing certificate so the md5 field has a value; the expected
		// digest below is that of these three bytes.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
		// flag 0 in data must show no dialog.
		server.replies.put(LocalServer.VERSION, "{\"result\":1,\"data\":{\"flag\":0}}");
		Util.checkVersion(context);
		server.settle();
		assertEquals("5289df737df57326fcdd22597afb1fac",
				server.received.get(LocalServer.VERSION).get("md5"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// flag 1 with a url shows the update dialog, whose button opens that url with ACTION_VIEW.
		server.replies.put(LocalServer.VERSION,
				"{\"result\":1,\"data\":{\"flag\":1,\"url\":\"http://127.0.0.1/game.apk\"}}");
		Util.checkVersion(context);
		server.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.settle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/game.apk", opened.getDataString());
	}

	@Test
	public void initShowsServerMsgUnlessActivated() throws Exception {
		// result 1 means activated, so no dialog appears.
		server.replies.put(LocalServer.INIT, "{\"result\":1}");
		Util.init(context);
		server.settle();
		assertEquals("Heroes App", server.received.get(LocalServer.INIT).get("gameName"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Any other result shows the server's msg in a notice dialog whose button only dismisses
		// it and starts nothing.
		server.replies.put(LocalServer.INIT, "{\"result\":0,\"msg\":\"closed for upkeep\"}");
		Util.init(context);
		server.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("closed for upkeep", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.settle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void repUserInfoSendsAction() throws Exception {
		// 002's repUserInfo takes one more int, which is sent as action.
		Util.repUserInfo(context, "u1", "s1", "Server 1", "r1", "Hero", "12", "party", 1000L, 2000L, 2);
		server.settle();
		Map<String, String> form = server.received.get(LocalServer.REPINFO);
		assertEquals("2", form.get("action"));
		assertEquals("s1", form.get("serviceId"));
		assertEquals("dev-1", form.get("deviceId"));
	}

	@Test
	public void toastShowsText() {
		Util.toast(context, "hi");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}
}
