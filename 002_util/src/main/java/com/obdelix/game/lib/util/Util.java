/*
 * Reads configuration values from the app's own manifest meta-data and builds form parameter lists
 * for the SDK's server calls: payment, version check, login check, role reporting and first-run
 * activation. Each getter repeats the same lookup of the package's ApplicationInfo with
 * GET_META_DATA and returns its starting default (null, "" or 0) when anything in that lookup
 * throws. The request methods mix device details from TelephoneUtils with the game id and channel
 * from those getters, then hand the list, a UrlManager URL and a callback to a NetAsyncTask.
 * checkLogin starts checkVersion from its success handler, so a version check follows every login
 * reply that reaches that handler.
 */
package com.obdelix.game.lib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.app.yjy.game.LogUtil;
import com.obdelix.game.lib.callback.ObdeLixGameCallback;
import com.obdelix.game.lib.net.NetAsyncTask;
import com.obdelix.game.lib.net.UrlManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * 获取payid
	 */
	public static String getPayId(Context context) {
		// Reads PAYID as a string and strips its first character through cutString. A missing key,
		// a missing meta-data bundle or an empty value throws inside the try, so the method
		// returns null.
		String payid = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			payid = cutString(appInfo.metaData
					.getString("PAYID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payid;
	}
	/**
	 * 获取gameid
	 */
	public static String getGameId(Context context) {
		// Bundle.getInt returns 0 when ycx_gameid is absent or not stored as an integer, so in
		// those cases this gives "0" rather than null. Null comes back only when the package
		// lookup fails or the meta-data bundle itself is missing.
		String gameid = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			gameid = appInfo.metaData
					.getInt("ycx_gameid")+"";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameid;
	}
	/**
	 * 获取渠道名称
	 */
	public static String getChannel(Context context) {
		// Unlike the cutString getters, ycx_channeltype is returned exactly as stored. A missing
		// key gives null without throwing.
		String channel = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("ycx_channeltype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}
	/**
	 * 获取渠道cpid
	 */
	public static String getCpId(Context context) {
		// Same pattern as getPayId for ONENINEGAMECPID: the first character is dropped, and any
		// failure yields null.
		String cpid = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			cpid = cutString(appInfo.metaData.getString("ONENINEGAMECPID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpid;
	}
	/**
	 * 获取游戏名称
	 * @param context
	 */
	public static String getGameName(Context context){
		// Returned as stored, with no cutString. checkLogin sends this value as gameName, while
		// the other requests send getAppName instead.
		String gamename = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			gamename = appInfo.metaData.getString("ONENINEGAMENAME");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gamename;
		
	}
	/**
	 * 获取渠道appid
	 */
	public static String getAppId(Context context) {
		// ONENINEGAMEAPPID, ONENINEGAMEAPPKEY and ONENINEGAMEAPPSECRET below all follow the
		// cutString pattern and return null on any failure.
		String appid = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			appid = cutString(appInfo.metaData.getString("ONENINEGAMEAPPID"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appid;
	}
	/**
	 * 获取渠道appkey
	 */
	public static String getAppKey(Context context) {
		String appkey = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			appkey = cutString(appInfo.metaData.getString("ONENINEGAMEAPPKEY"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appkey;
	}
	/**
	 * 获取渠道appsecret
	 */
	public static String getAppSecret(Context context) {
		String appsecret = null;
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			appsecret = cutString(appInfo.metaData.getString("ONENINEGAMEAPPSECRET"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appsecret;
	}
	// 去掉元数据值的首个字符
	private static String cutString(String str) {
		// Drops only the first character, so "x1001" becomes "1001". A null argument throws
		// NullPointerException and an empty one throws StringIndexOutOfBoundsException; each
		// calling getter catches these and returns null.
		return str.substring(1);
	}
	@Deprecated
	public static String getAppName(Context context) {
		// Starts from "" rather than null, so a failed lookup yields an empty string. A missing
		// appName key still yields null, because getString returns null without throwing.
		String appName = "";
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			appName = appInfo.metaData.getString("appName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appName;
	}
	/**
	 * 获取渠道id
	 * @param context
	 */
	public static int getChannelId(Context context) {
		// Falls back to 0 when the lookup throws. Bundle.getInt also gives 0 when ycx_channelid is
		// absent or not stored as an integer.
		int channelId = 0;
		try {
			ApplicationInfo appInfo = null;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(),
						PackageManager.GET_META_DATA);
				channelId = appInfo.metaData.getInt("ycx_channelid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return channelId;
	}

	/**
	 * 请求充值
	 */
	public static void getPayInfo(Context context, String uid,
			String orderId, int amount,String productId,String productDesc,String productName, String productUnit, 
			String vip, int level,String partyName, String roleId, String roleName,
			String serverId, String serverName, 
			String content,String balance, ObdeLixGameCallback call) {
		// The caller's uid is first mapped by LogUtil.getObdeLixGameUidOfPay, and only the mapped
		// value is sent to the server.
		uid = LogUtil.getObdeLixGameUidOfPay(uid);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("orderId", orderId));
		// The same amount goes out as totalPrice and as unitPrice, with buyCount fixed at 1. An
		// amount of 600 therefore sends totalPrice=600, unitPrice=600 and buyCount=1.
		params.add(new BasicNameValuePair("totalPrice", amount+""));
		params.add(new BasicNameValuePair("productId", productId));
		params.add(new BasicNameValuePair("productName", productName));
		params.add(new BasicNameValuePair("productDes", productDesc));
		params.add(new BasicNameValuePair("productUnit", productUnit));
		params.add(new BasicNameValuePair("buyCount", 1+""));
		params.add(new BasicNameValuePair("unitPrice", amount+""));
		params.add(new BasicNameValuePair("productUnit", productUnit));
		// The +"" conversions turn a null argument into the literal text "null". Fields added
		// without it, such as serverName, serverId or balance, keep a null value in their pair.
		params.add(new BasicNameValuePair("vip", vip+""));
		params.add(new BasicNameValuePair("level", level+""));
		params.add(new BasicNameValuePair("roleName", roleName+""));
		params.add(new BasicNameValuePair("partyName", partyName+""));
		params.add(new BasicNameValuePair("roleId", roleId+""));
		params.add(new BasicNameValuePair("content", content+""));
		params.add(new BasicNameValuePair("serverName", serverName));
		params.add(new BasicNameValuePair("serverId", serverId));
		params.add(new BasicNameValuePair("balance", balance));
		// payType is always sent as 0 by this method.
		params.add(new BasicNameValuePair("payType", 0+""));
		
		// gameId and channel come from the meta-data getters above, so a failed lookup sends null.
		// A missing game id sends "0" instead.
		params.add(new BasicNameValuePair("gameId", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("deviceId", TelephoneUtils
				.getDeviceId(context)));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		
		// The server reply goes directly to the caller's callback; nothing in this method parses
		// it.
		NetAsyncTask task = new NetAsyncTask(context, UrlManager.PAY_URL,
				params, call);
		task.execute();
	}

	/**
	 * 检查版本号
	 * @param context
	 */

	public static void checkVersion(final Context context) {
		// Sends build, device, screen and network details together with the game and channel ids.
		// The channel id is read once here and read again for the log line below.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("versionName", TelephoneUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("versionCode", TelephoneUtils.getVersionCode(context)
				+ ""));
		params.add(new BasicNameValuePair("gameId", getGameId(context)));
		params.add(new BasicNameValuePair("aId", TelephoneUtils.getAId(context)+""));
		params.add(new BasicNameValuePair("pId", TelephoneUtils.getPId(context)+""));
		params.add(new BasicNameValuePair("channelId", getChannelId(context)+""));
		params.add(new BasicNameValuePair("md5", MD5.getMD5(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("deviceId", TelephoneUtils
				.getDeviceId(context)));
		params.add(new BasicNameValuePair("imei", TelephoneUtils
				.getIMEI(context)));
		params.add(new BasicNameValuePair("imsi", TelephoneUtils
				.getIMSI(context)));
		params.add(new BasicNameValuePair("mac", TelephoneUtils
				.getMacAddress(context)));
		params.add(new BasicNameValuePair("pType", TelephoneUtils
				.getMachineName()));
		params.add(new BasicNameValuePair("netType", TelephoneUtils
				.getNetWorkType(context)));
		params.add(new BasicNameValuePair("pWidth", TelephoneUtils
				.getScreenWidth(context)
				+ ""));
		params.add(new BasicNameValuePair("pHeight", TelephoneUtils
				.getScreenHeight(context)
				+ ""));
		params.add(new BasicNameValuePair("apiLevel", TelephoneUtils
				.getApiLevel()
				+ ""));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		LogUtil.showLog("channelId = " + getChannelId(context));
		LogUtil.showLog("checkVersion list = " + params.toString());
		// Failures and cancellations are ignored. Only a reply whose result is 1 and whose data
		// object has flag 1 opens a dialog, and that dialog carries the returned url.
		NetAsyncTask task = new NetAsyncTask(context, UrlManager.VERSIONURL,
						params, new ObdeLixGameCallback() {

							@Override
							public void onObdeLixGameSucess(String msg) {
								try {
									JSONObject json = new JSONObject(msg);
									int result = json.optInt("result");
									if (1 == result) {
										// data arrives as a JSON string and is parsed a second
										// time. If data is missing, optString gives "", new
										// JSONObject("") throws, and the catch swallows the error,
										// so no dialog appears.
										String data = json.optString("data");
										JSONObject data_json  = new JSONObject(data);
										int flag = data_json.optInt("flag");
										if (1 == flag) {
											String url = data_json.optString("url");
											InitDialog.Builder builder = new InitDialog.Builder(
													context);
											// checkVersion passes true together with the url,
											// while init passes false together with an empty url.
											builder.setConfig(true, "版本更新", 
													"请您更新游戏版本", url);
											builder.create().show();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onObdeLixGameFailure() {
							}


							@Override
							public void onObdeLixGameCancel() {
								
							}
					
						});
		task.execute();
	}
	/**
	 * 检查登录
	 * @param context
	 * @param uid
	 * @param token
	 * @param ssoid
	 * @param sign
	 * @param callback
	 */
	public static void checkLogin(final Context context, String uid,
			String token,String ssoid,String sign,final  ObdeLixGameCallback callback) {
		// The channel's uid goes out as chUid and ssoid goes out as sessionId, alongside the sign
		// supplied by the caller.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("sessionId", ssoid));
		params.add(new BasicNameValuePair("chUid", uid));
		params.add(new BasicNameValuePair("gameId", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("deviceId", TelephoneUtils
				.getDeviceId(context)));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("gameName", getGameName(context)));
		NetAsyncTask task = new NetAsyncTask(context,
				UrlManager.CHECKLOGIN_URL, params, new ObdeLixGameCallback(){
					@Override
					public void onObdeLixGameSucess(String msg) {
						LogUtil.showLog("19you -> LoginMsg = " + msg);
						try {
							// When result is 1, the reply is replaced by a new object holding only
							// result, uid and session_id, so any other fields are dropped. A reply
							// such as {"result":1,"uid":"u1","session_id":"s1","msg":"ok"} loses
							// msg. Other results and text that is not JSON pass through unchanged.
							JSONObject obj = new JSONObject(msg);
							int result = obj.optInt("result");
							if(1 == result){
								String uid_togame = obj.optString("uid");
								String sessionid = obj.optString("session_id");
								
								JSONObject newObj = new JSONObject();
								newObj.put("result", 1);
								newObj.put("uid", uid_togame);
								newObj.put("session_id", sessionid);
								msg  = newObj.toString();
								LogUtil.showLog("19you -> LoginMsg ->newObj " +msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The reply, rebuilt or not, is then passed with the device id through
						// LogUtil.SimulationUid. Whatever that call returns is what the caller's
						// callback receives.
						msg = LogUtil.SimulationUid(TelephoneUtils
								.getDeviceId(context), msg);
						if (callback != null) {
							callback.onObdeLixGameSucess(msg);
						}
						try {
							// The reply is parsed again after the callback, so the uid shown here
							// is the one the caller got. That uid is compared with
							// LogUtil.getObdeLixGameUid of itself, and the toast shows one value
							// when they match or both values when they differ.
							JSONObject obj = new JSONObject(msg);
							int result = obj.optInt("result");
							if(1 == result){
								String uid_togame = obj.optString("uid");
								String sessionid = obj.optString("session_id");
								
								String uid_19game = LogUtil.getObdeLixGameUid(uid_togame);
								if(uid_19game.equals(uid_togame)){
									LogUtil.showLog("19服务端返回 uid = "+uid_togame + " sessionid = "+sessionid);
									LogUtil.showToast(context, "Merge账号 登录成功 -> "+uid_togame);
								}else{
									LogUtil.showLog("19服务端返回 uid_19game = "+uid_19game +" uid_togame = "+uid_togame+ " sessionid = "+sessionid);
									LogUtil.showToast(context, "Merge账号 登录成功 -> toGame = "+uid_togame+" <-> "+"19You = "+uid_19game);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// checkVersion runs after every success reply, even when result is not 1,
						// and only after the caller's callback has returned.
						checkVersion(context);
					}
					@Override
					public void onObdeLixGameFailure() {
						// Failure and cancel are forwarded unchanged to the caller, and neither
						// one starts a version check.
						if (callback != null) {
							callback.onObdeLixGameFailure();
						}
					}
					@Override
					public void onObdeLixGameCancel() {
						if (callback != null) {
							callback.onObdeLixGameCancel();
						}
				}
				});
		task.execute();
	}

	/**
	 * 提交用户信息统计表
	 * @param context
	 * @param uid
	 * @param serviceid
	 * @param serviceName
	 * @param roleId
	 * @param roleName
	 * @param grade
	 * @param partyName
	 * @param roleCTime
	 * @param rolechangeTime
	 * @param type
	 */
	public static void repUserInfo(Context context, String uid, String serviceid,
			String serviceName, String roleId, String roleName,
			String grade, String partyName,
			long roleCTime, long rolechangeTime, 
			int type){

		// roleCTime and rolechangeTime are sent as the decimal text of their long values. type is
		// sent under the key action, and grade is passed through as text.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("serviceId", serviceid));
		params.add(new BasicNameValuePair("serviceName", serviceName+""));
		params.add(new BasicNameValuePair("roleId", roleId+""));
		params.add(new BasicNameValuePair("roleName", roleName+""));
		params.add(new BasicNameValuePair("rolechangeTime", rolechangeTime+""));
		params.add(new BasicNameValuePair("grade", grade+""));
		params.add(new BasicNameValuePair("partyName", partyName+""));
		params.add(new BasicNameValuePair("roleCTime", roleCTime+""));
		params.add(new BasicNameValuePair("gameId", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("deviceId", TelephoneUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("action", type+""));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));

		// The request is fire-and-forget: all three callback methods are empty, so the caller
		// never learns whether the report arrived.
		NetAsyncTask task = new NetAsyncTask(context, UrlManager.REPINFO_URL,params,
				new ObdeLixGameCallback(){

					@Override
					public void onObdeLixGameSucess(String msg) {
						
					}
					@Override
					public void onObdeLixGameFailure() {
						
					}
					@Override
					public void onObdeLixGameCancel() {
						
					}
			
				});
		task.execute();
	}
	
	/**
	 * 初始化框架初始访问接口
	 * @param context
	 */
	public static void init(final Context context){
		// Collects device, network, screen and build details plus the game and channel ids for the
		// activation call. The response handler below decides whether the user sees anything.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("deviceId", TelephoneUtils.getDeviceId(context)));
		params.add(new BasicNameValuePair("imei", TelephoneUtils.getIMEI(context)));
		params.add(new BasicNameValuePair("imsi", TelephoneUtils.getIMSI(context)));
		params.add(new BasicNameValuePair("mac", TelephoneUtils.getMacAddress(context)));
		params.add(new BasicNameValuePair("pType",TelephoneUtils.getMachineName()));
		params.add(new BasicNameValuePair("netType", TelephoneUtils.getNetWorkType(context)));
		params.add(new BasicNameValuePair("pWidth", TelephoneUtils.getScreenWidth(context)+""));
		params.add(new BasicNameValuePair("pHeight", TelephoneUtils.getScreenHeight(context)+""));
		params.add(new BasicNameValuePair("apiLevel", TelephoneUtils.getApiLevel()+""));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("versionCode", TelephoneUtils.getVersionCode(context)+""));
		params.add(new BasicNameValuePair("versionName", TelephoneUtils.getVersionName(context)));
		params.add(new BasicNameValuePair("gameId", getGameId(context)));
		params.add(new BasicNameValuePair("channel", getChannel(context)));
		params.add(new BasicNameValuePair("ip", TelephoneUtils.getPhoneIp()));
		params.add(new BasicNameValuePair("gameName", getAppName(context)));
		NetAsyncTask task = new NetAsyncTask(context, UrlManager.INIT_URL,params,
				new ObdeLixGameCallback(){


					@Override
					public void onObdeLixGameSucess(String msg) {
						LogUtil.showLog("init msg=" +msg);
						try {
							JSONObject json = new JSONObject(msg);
							int result = json.optInt("result");
							// A result of 1 only writes a log line. Any other value, including a
							// missing result read as 0, shows a notice dialog built from the
							// server's msg. optString never returns null, so the dialog text is
							// either the message or an empty string.
							if (1 == result) {
								LogUtil.showLog("激活成功");
							} else {
								String msg_content = json.optString("msg");
								InitDialog.Builder builder = new InitDialog.Builder(
										context);
								builder.setConfig(false, "温馨提示", msg_content+"", "");
								builder.create().show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON is only printed, so the user sees nothing
							// in that case.
							e.printStackTrace();
						}

					}

					// Network failure and cancel show nothing and leave no trace beyond whatever
					// NetAsyncTask itself does.
					@Override
					public void onObdeLixGameFailure() {
						
					}
					@Override
					public void onObdeLixGameCancel() {
						
					}
			
				});
		task.execute();
	}
	
	public static void toast(Context context,String content){
		// Shows a short toast. Toast.makeText needs a thread with a Looper, such as the main
		// thread.
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}
