/*
 * Holds two static maps shared by every caller for the life of the process: SIMULATION_UIDS,
 * filled by the game, and realUids, filled by SimulationUid. SimulationUid records simulated to
 * real before rewriting a reply's uid, and getObdeLixGameUid reverses it. Example: dev-1 mapped to
 * 900 with a reply uid of 42 gives 900 to the game, and looking up 900 later returns 42.
 */
package com.app.yjy.game;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs, toasts and the uid mapping: a device listed in SIMULATION_UIDS signs in under its
 * simulated uid, and the real uid behind it is remembered for later requests.
 */
public class LogUtil {

	public static String TAG = "GameSDK";

	/** 设备id -> 模拟uid，由游戏填写 */
	public static Map<String, String> SIMULATION_UIDS = new HashMap<String, String>();

	// 模拟uid -> 真实uid
	private static Map<String, String> realUids = new HashMap<String, String>();

	public static void showLog(String msg) {
		Log.d(TAG, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return msg with its uid swapped for the device's simulated uid, else msg unchanged
	 */
	public static String SimulationUid(String deviceId, String msg) {
		String simulated = SIMULATION_UIDS.get(deviceId);
		if (simulated == null) {
			return msg;
		}
		try {
			JSONObject json = new JSONObject(msg);
			// A reply with no uid records nothing and passes through unchanged; text that is not a
			// JSON object ends in the catch and also passes through.
			if (!json.has("uid")) {
				return msg;
			}
			realUids.put(simulated, json.getString("uid"));
			json.put("uid", simulated);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * @return the real uid behind a simulated one, else uid itself
	 */
	public static String getObdeLixGameUid(String uid) {
		String real = realUids.get(uid);
		return real == null ? uid : real;
	}

	public static String getObdeLixGameUidOfPay(String uid) {
		return getObdeLixGameUid(uid);
	}
}
