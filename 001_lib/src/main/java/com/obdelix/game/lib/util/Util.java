/*
 * Reads SDK settings from the app's manifest meta-data and sends game events to the server as
 * name/value lists. Each get* reader loads ApplicationInfo with GET_META_DATA, prints any
 * exception and returns null, or 0 for getChannelId, when a key is absent. getPayInfo, checkLogin,
 * repUserInfo and init each build a list of BasicNameValuePair, add gameid and channel from those
 * readers, and hand the list to a new NetAsyncTask for one UrlManager endpoint. Only getPayInfo
 * and checkLogin pass results back to the caller; the report and init tasks drop both outcomes.
 */
package com.obdelix.game.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.obdelix.game.lib.callback.ObdeLixGameCallback;
import com.obdelix.game.lib.net.NetAsyncTask;
import com.obdelix.game.lib.net.UrlManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Util {

    // 获取PAYID
    public static String getPayId(Context context) {
    	// A missing key or a missing meta-data bundle causes an exception inside the try, which is
    	// printed and leaves payid null. A value that is present is returned without its first
    	// character.
    	ApplicationInfo appInfo = null;
    	String payid = null;
    	try {
    		appInfo = context.getPackageManager().getApplicationInfo(
    				context.getPackageName(), PackageManager.GET_META_DATA);
    		payid = appInfo.metaData.getString("PAYID");
    		payid = cutString(payid);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return payid;
    }
    
    // 获取appKey
    public static String getAppKey(Context context) {
        ApplicationInfo appInfo = null;
        String appKey = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = appInfo.metaData.getString("appKey");
            appKey = cutString(appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appKey;
    }

    // 去掉第一个字符
    private static String cutString(String str) {
        // The value must be at least one character long; for example, a meta-data value "x12345"
        // comes back as "12345". A null argument throws, and every caller here catches that.
        return str.substring(1);
    }

    public static String getGameId(Context context) {
        ApplicationInfo appInfo = null;
        String gameId = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is missing or holds a non-integer value. A
            // numeric gameId such as 123 yields "123", while a text value yields "0" here and is
            // then read again with getString.
            gameId = appInfo.metaData.getInt("gameId") + "";
            if ("0".equals(gameId)) {
                gameId = appInfo.metaData.getString("gameId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameId;
    }
    
    // 获取appId
    public static String getAppId(Context context) {
        ApplicationInfo appInfo = null;
        String appId = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getString("appId");
            appId = cutString(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appId;
    }

    // 获取appSecret
    public static String getAppSecret(Context context) {
        ApplicationInfo appInfo = null;
        String appSecret = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            appSecret = appInfo.metaData.getString("appSecret");
            appSecret = cutString(appSecret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appSecret;
    }


    // 获取渠道号
    public static String getChannel(Context context) {
        ApplicationInfo appInfo = null;
        String channelId = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Uses the same integer-then-text lookup as getGameId, so a missing key gives "0" here
            // and getString then returns null.
            channelId = appInfo.metaData.getInt("ONENINEGAMECHANNEL") + "";
            if ("0".equals(channelId)) {
                channelId = appInfo.metaData.getString("ONENINEGAMECHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

    public static int getChannelId(Context context) {
        ApplicationInfo appInfo = null;
        int channelId = 0;
        try {
            // 从Manifest文件的meta-data里读取channelId
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // A missing key or a non-integer value leaves channelId at 0, and 0 is also
                // returned when the meta-data lookup throws.
                channelId = appInfo.metaData.getInt("channelId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("e===" + e.toString());
        }
        return channelId;
    }

    public static void getPayInfo(Context context, String uid,
            String orderid, int totalPrice, String productId,
            String productDesc, String productName, String productUnit,
            String vip, int level, String partyName, String roleId,
            String roleName, String serverId, String serverName,
            String content, String balance, ObdeLixGameCallback call) {
        // buyCount is fixed at one, so totalPrice is also sent as unitPrice. payType is always
        // "0".
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("orderId", orderid));
        list.add(new BasicNameValuePair("totalPrice", totalPrice + ""));
        list.add(new BasicNameValuePair("productId", productId));
        list.add(new BasicNameValuePair("productName", productName));
        list.add(new BasicNameValuePair("productDes", productDesc));
        list.add(new BasicNameValuePair("productUnit", productUnit));
        list.add(new BasicNameValuePair("buyCount", "1"));
        list.add(new BasicNameValuePair("unitPrice", totalPrice + ""));
        list.add(new BasicNameValuePair("productUnit", productUnit));
        // Appending "" to a null String gives the text "null", so vip, roleName, partyName, roleId
        // and content are sent as "null" when absent. Fields added without it keep the null value.
        list.add(new BasicNameValuePair("vip", vip + ""));
        list.add(new BasicNameValuePair("level", level + ""));
        list.add(new BasicNameValuePair("roleName", roleName + ""));
        list.add(new BasicNameValuePair("partyName", partyName + ""));
        list.add(new BasicNameValuePair("roleId", roleId + ""));
        list.add(new BasicNameValuePair("content", content + ""));
        list.add(new BasicNameValuePair("serverName", serverName));
        list.add(new BasicNameValuePair("serverId", serverId));
        list.add(new BasicNameValuePair("balance", balance));
        list.add(new BasicNameValuePair("payType", "0"));
        // channelid is the integer from getChannelId, while channel below is the string from the
        // ONENINEGAMECHANNEL key. Both are read again from the manifest on every call.
        list.add(new BasicNameValuePair("channelid", getChannelId(context) + ""));
        list.add(new BasicNameValuePair("gameid", getGameId(context)));
        list.add(new BasicNameValuePair("channel", getChannel(context)));
        // A new task is built for each request because an AsyncTask instance can execute only
        // once. execute must be called from the main thread, and call receives either the server's
        // text or a failure.
        new NetAsyncTask(context, UrlManager.PAY_URL, list, call).execute();
    }

    public static void checkLogin(final Context context, String uid,
            String token, String sessionId, final ObdeLixGameCallback callback) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("token", token));
        list.add(new BasicNameValuePair("sessionid", sessionId));
        list.add(new BasicNameValuePair("uid", uid));
        list.add(new BasicNameValuePair("gameid", getGameId(context)));
        list.add(new BasicNameValuePair("channel", getChannel(context)));
        // The caller's callback is wrapped rather than passed straight through, so only success
        // and failure reach it.
        new NetAsyncTask(context, UrlManager.CHECKLOGIN_URL, list,
                new ObdeLixGameCallback() {
            
            @Override
            public void onObdeLixGameSucess(String result) {

                callback.onObdeLixGameSucess(result);
            }
            
            @Override
            public void onObdeLixGameFailure() {
                
                callback.onObdeLixGameFailure();
            }
            
            // NetAsyncTask reports only success or failure, so this handler is not reached through
            // it.
            @Override
            public void onObdeLixGameCancel() {}
        }).execute();
    }

    /**
     * @param context 上下文
     * @param uid 用户id
     * @param serviceid 游戏所属服务器id
     * @param servername 服务器名称
     * @param roleId 角色id
     * @param rolename 角色名称
     * @param level 角色等级
     * @param partyName 帮派名称
     * @param roleCTime 角色创建时间
     * @param roleChangeTime 角色变更时间
     */
    public static void repUserInfo(Context context, String uid, String serviceid,
            String servername, String roleId, String rolename, String level,
            String partyName, long roleCTime, long roleChangeTime) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        
        // The server receives level as grade and roleChangeTime as rolechangeTime. The two long
        // times are sent as decimal text.
        list.add(new BasicNameValuePair("serviceid", serviceid));
        list.add(new BasicNameValuePair("serviceName", servername + ""));
        list.add(new BasicNameValuePair("roleId", roleId + ""));
        list.add(new BasicNameValuePair("roleName", rolename + ""));
        list.add(new BasicNameValuePair("rolechangeTime", roleChangeTime + ""));
        list.add(new BasicNameValuePair("grade", level + ""));
        list.add(new BasicNameValuePair("partyName", partyName + ""));
        list.add(new BasicNameValuePair("roleCTime", roleCTime + ""));
        list.add(new BasicNameValuePair("gameid", getGameId(context)));
        list.add(new BasicNameValuePair("channel", getChannel(context)));

        list.add(new BasicNameValuePair("uid", uid));
        // The device id comes from TelephoneUtils, the same source init uses for its deviceid
        // field.
        list.add(new BasicNameValuePair("deviceid", TelephoneUtils.getDeviceId(context)));
        // Every outcome is ignored, so callers get no signal of whether the report arrived.
        new NetAsyncTask(context, UrlManager.REPINFO_URL, list, new ObdeLixGameCallback() {

            @Override
            public void onObdeLixGameSucess(String result) {}

            @Override
            public void onObdeLixGameFailure() {}

            @Override
            public void onObdeLixGameCancel() {}
        }).execute();
    }

    public static void init(Context context) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // Numeric values such as screen size, API level and versionCode are turned into decimal
        // text before they are sent.
        list.add(new BasicNameValuePair("deviceid", TelephoneUtils
                .getDeviceId(context)));
        list.add(new BasicNameValuePair("imei", TelephoneUtils.getIMEI(context)));
        list.add(new BasicNameValuePair("imsi", TelephoneUtils.getIMSI(context)));
        list.add(new BasicNameValuePair("mac", TelephoneUtils
                .getMacAddress(context)));
        list.add(new BasicNameValuePair("ptype", TelephoneUtils
                .getMachineName()));
        list.add(new BasicNameValuePair("nettype", TelephoneUtils
                .getNetWorkType(context)));
        list.add(new BasicNameValuePair("pwidth", TelephoneUtils
                .getScreenWidth(context) + ""));
        list.add(new BasicNameValuePair("pheight", TelephoneUtils
                .getScreenHeight(context) + ""));
        list.add(new BasicNameValuePair("ApiLevel", TelephoneUtils
                .getApiLevel() + ""));
        list.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
        list.add(new BasicNameValuePair("versionCode", TelephoneUtils
                .getVersionCode(context) + ""));
        list.add(new BasicNameValuePair("versionName", TelephoneUtils
                .getVersionName(context)));
        list.add(new BasicNameValuePair("gameid", getGameId(context)));
        list.add(new BasicNameValuePair("channel", getChannel(context)));
        // As in repUserInfo, the callback discards both results, so init gives the caller no way
        // to know whether the request succeeded.
        new NetAsyncTask(context, UrlManager.INIT_URL, list,
                new ObdeLixGameCallback() {

                    @Override
                    public void onObdeLixGameSucess(String result) {}

                    @Override
                    public void onObdeLixGameFailure() {}

                    @Override
                    public void onObdeLixGameCancel() {}
                }).execute();
    }

    public static void toast(Context context, String message) {
        // Toast.show must run on a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
