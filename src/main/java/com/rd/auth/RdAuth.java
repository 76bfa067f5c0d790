/*
 * Gates licensed features by delegating checks to native methods and keeps credentials in static
 * fields. init stores the application context, key, secret and optional extra info, builds a
 * signed auth string and calls checkAppkey. Each enableX method asks enableItem about one feature
 * index and calls init again with the stored values whenever the answer is not AUTH_OK.
 * checkExport starts a separate export check, and getExportJson turns its JSON result into
 * exportEnabled and exportMsg. getUidRtmp ends any live id remembered in SharedPreferences before
 * requesting an RTMP address, and getJniRtmp saves or clears that id from a JSON response.
 */
package com.rd.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rd.net.SHA1;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public final class RdAuth {
	/**
	 * Set to the application context in init. It stays null until init receives a non-null
	 * context.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context context;
	/**
	 * True only after init gets a context and a non-empty key; while false, checkFeature reports
	 * AUTH_EXPIRED.
	 */
	private static boolean initialized;
	private static String appKey;
	private static String appSecret;
	private static String extraInfo;
	public static final int AUTH_OK = 0;
	public static final int AUTH_EXPIRED = 1;
	public static final int AUTH_NONACTIVATED = -1;

	public static final String AUTH_EXPIRED_STR = "This feature has expired, please contact us!";
	public static final String AUTH_NONACTIVATED_STR = "This feature is not yet available!";

	/**
	 * Starts true and is reset to true by checkExport and getExportJson; only a response code of
	 * 2002 clears it.
	 */
	private static boolean exportEnabled = true;
	private static String exportMsg;

	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	public static void init(Context context, String appKey, String appSecret) {
		init(context, appKey, appSecret, null);
	}

	/**
	 * appSecret超过32位时只取前32位
	 */
	public static void init(Context context, String appKey, String appSecret, String extraInfo) {
		// Returns before touching the other statics, so earlier key and secret values remain.
		if (context == null) {
			Log.e("Auth", "init: Context invalid.");
			initialized = false;
			return;
		}

		RdAuth.context = context.getApplicationContext();

		if (TextUtils.isEmpty(appKey)) {
			Log.e("Auth", "init:AppKey invalid.");
			// The native check still runs, with every argument null.
			checkAppkey(null, null, null, null, null, null);
			initialized = false;
			return;
		} else {
			initialized = true;
			RdAuth.appKey = appKey;
			RdAuth.appSecret = appSecret;
			RdAuth.extraInfo = extraInfo;
		}
		String secret = appSecret;
		String authParam = null;
		String auth = null;
		if (!TextUtils.isEmpty(appSecret)) {

			// A secret already saved in preferences is preferred for the auth argument; the given
			// secret is the fallback.
			auth = readAppSecret();
			if (TextUtils.isEmpty(auth)) {
				RdAuth.appSecret = appSecret;
				auth = appSecret;
			}
			// A 40-character secret is signed and passed on as its first 32 characters, while
			// RdAuth.appSecret keeps the full value, so reinit truncates it again.
			if (appSecret.length() > 32) {
				appSecret = appSecret.substring(0, 32);
			}
			authParam = buildAuthParam(appKey, appSecret);
			secret = appSecret;
		}
		// With an empty secret, authParam and auth stay null and secret is the empty value.
		checkAppkey(RdAuth.context, appKey, secret, authParam, auth, extraInfo);
	}

	/**
	 * If context is still null, init logs and returns without checking.
	 */
	private static void reinit() {
		init(context, appKey, appSecret, extraInfo);
	}

	/**
	 * 生成授权Auth参数
	 */
	private static String buildAuthParam(String appkey, String appSecret) {
		// nextInt(9000000) gives 0..8999999, so the nonce is always seven digits,
		// 1000000..9999999. The timestamp is in seconds.
		String nonce = Integer.toString(1000000 + NONCE_RANDOM.nextInt(9000000));
		String time = Long.toString(System.currentTimeMillis() / 1000);
		// The signature covers the concatenation, e.g. secret "S", nonce "1234567" and time "1000"
		// hash "S12345671000".
		String sign = SHA1.toSHA1(appSecret + nonce + time);

		// Produces e.g. "Appkey:K_Nonce:1234567_Timestamp:1000_Signature:<hash>".
		return "Appkey:" + appkey + "_Nonce:" + nonce + "_Timestamp:" + time + "_Signature:" + sign;
	}

	private static void saveAppSecret(String appSecret) {
		RdAuth.appSecret = appSecret;
		// Unlike saveLastLiveId, there is no null check, so context must already be set.
		SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		editor.putString("appSecret", appSecret);
		editor.apply();
	}

	private static String readAppSecret() {
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Returns "" when nothing has been saved, which init treats as absent.
		String auth = sp.getString("appSecret", "");
		return auth;
	}

	private static String getLastLiveId() {
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		String auth = sp.getString("lastLiveId", "");
		return auth;
	}

	/**
	 * Before init, context is null and clear does nothing.
	 */
	private static void saveLastLiveId(String liveId) {
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			editor.putString("lastLiveId", liveId);
			editor.apply();
		}
	}

	// ///////////////////////////////以下是检测停用状态////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static void checkExport() {
		// Resetting before the guard means a skipped check leaves export enabled with no message.
		exportEnabled = true;
		exportMsg = null;
		// Keys containing "-" skip the export check entirely.
		if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || appKey.contains("-"))
			return;
		String secret = appSecret;
		if (appSecret.length() > 32) {
			secret = appSecret.substring(0, 32);
		}
		String authParam = buildAuthParam(appKey, secret);
		checkExport(context, authParam);
	}

	// 解析合成权限检测返回的json
	private static void getExportJson(String sResult) {
		exportEnabled = true;
		// A null or empty result counts as enabled.
		if (TextUtils.isEmpty(sResult))
			return;

		try {
			JSONObject json = new JSONObject(sResult);
			// A missing code counts as 200, i.e. success.
			int code = json.optInt("code", 200);
			if (code == 2002) {
				exportEnabled = false;
				exportMsg = json.optString("message", "==2002");
			} else if (code != 200) {
				// Other non-200 codes are only logged; export stays enabled.
				String message = json.optString("message", "未知错误");
				Log.i("checkExport", "msg:" + message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 合成权限
	 */
	public static boolean exportEnable() {
		return exportEnabled;
	}

	/**
	 * 合成权限错误信息
	 */
	public static String exportFailedMsg() {
		return exportMsg;
	}

	// 检查单个功能项的授权
	private static int checkFeature(int iFeature) {
		if (initialized) {
			return enableItem(iFeature);
		}
		Log.e("Auth", "尚未授权init failed _context or appkey is null");
		// Uninitialised callers get AUTH_EXPIRED, not AUTH_NONACTIVATED.
		return AUTH_EXPIRED;
	}

	// jni 调用-- 获取rtmp地址
	public static void getUidRtmp(final String uid) {
		// The previous stream is ended first, and the new request waits 500 ms. new Handler()
		// binds to the calling thread's Looper, so that thread needs one.
		String liveId = getLastLiveId();
		if (!TextUtils.isEmpty(liveId)) {
			LiveUtils.setLiveEnd(liveId);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getLiveRtmp(uid);
				}
			}, 500);
			return;
		} else {
			getLiveRtmp(uid);
		}
	}

	private static void getJniRtmp(String sResult) {
		if (TextUtils.isEmpty(sResult))
			return;
		try {
			JSONObject json = new JSONObject(sResult);
			// getInt throws when "code" is missing; the catch then leaves the stored id unchanged.
			// A missing "data" object ends the same way.
			int code = json.getInt("code");
			if (code == 200) {
				JSONObject data = json.getJSONObject("data");
				// A missing liveid field saves "", which clears the stored id.
				String liveid = data.optString("liveid", "");
				saveLastLiveId(liveid);
			} else {
				// On any non-200 code, the stored stream is ended and forgotten.
				String liveId = getLastLiveId();
				if (!TextUtils.isEmpty(liveId)) {
					LiveUtils.setLiveEnd(liveId);
					saveLastLiveId("");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void clear() {
		saveLastLiveId("");
	}

	/**
	 * Every enable method checks one index (LiveBase 0 through ScreenAdv 6, EditorLite 7) and
	 * re-runs init on any non-zero result. It still returns the first result, so the caller sees
	 * the status from before reinit.
	 */
	public static int enableLiveBase() {
		int result = checkFeature(0);
		if (result != 0)
			reinit();
		return result;
	}

	public static int enableLiveYun() {
		int result = checkFeature(1);
		if (result != 0)
			reinit();
		return result;
	}

	public static int enableYunYun() {
		int result = checkFeature(2);
		if (result != 0)
			reinit();
		return result;
	}

	public static int enableEditorBase() {
		int result = checkFeature(3);
		if (result != 0)
			reinit();
		return result;
	}

	public static int enableEditorAdv() {
		int result = checkFeature(4);
		if (result != 0)
			reinit();
		return result;
	}

	public static int enableEditorLite() {
		int result = checkFeature(7);
		if (result != 0)
			reinit();
		return result;
	}

	
	public static int enableScreenBase() {
		int result = checkFeature(5);
		if (result != 0)
			reinit();
		return result;
	}

	public static int enableScreenAdv() {
		int result = checkFeature(6);
		if (result != 0)
			reinit();
		return result;
	}

	/**
	 * 判断是否初始化成功，在init之后调用
	 * 
	 * @return true 初始化相关设置成功
	 */
	public static native boolean inited();

	private static native void getLiveRtmp(String uid);

	private static native void checkAppkey(Context context, String appKey, String appSecret, String sign, String appSign, String extraInfo);

	private static native void checkExport(Context context, String sign);

	/**
	 * Returns the status for one feature index, compared against AUTH_OK, AUTH_EXPIRED and
	 * AUTH_NONACTIVATED.
	 */
	private static native int enableItem(int iFeature);
}
