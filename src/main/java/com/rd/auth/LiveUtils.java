/*
 * Wraps live-streaming HTTP endpoints in static helpers over RdHttpClient and builds a device
 * description string. initApp passes the key and secret to RdHttpClient.init, then fills
 * deviceInfo, which getDeviceInfo returns. Most helpers report through the given
 * AsyncHttpResponseHandler. getuploadpath(String) and postFile return the response string directly
 * instead. The three status setters share one private poster that sends a numeric status code with
 * a null handler.
 */
package com.rd.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.NameValuePair;
import com.rd.net.RdHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveUtils {
	/**
	 * Holds "未知" until initDeviceinfo runs; each later call overwrites it.
	 */
	private static String deviceInfo = "未知";

	/**
	 * 初始化rd
	 * 
	 * @param _context
	 * @param appkey
	 * @param appSecret
	 */
	public static void initApp(Context _context, String appkey, String appSecret) {
		RdHttpClient.init(appkey, appSecret);
		initDeviceinfo(_context);
	}

	/**
	 * 获取云直播用户信息接口
	 * 
	 * @param handler
	 * @param userid:用户ID
	 */
	public static void getUserinfo(AsyncHttpResponseHandler handler, String userid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", userid);
		// Sends parameters as a map through asyncPost, whereas getuploadpath sends NameValuePair
		// arguments through asyncPostJson.
		RdHttpClient.asyncPost("http://live.example/api/live/getuserinfo", handler, map);
	}

	/**
	 * 获取采集端用到的rtmp地址
	 * 
	 * @param handler
	 * @param liveid:直播流ID
	 */
	public static void getuploadpath(AsyncHttpResponseHandler handler, String liveid) {
		RdHttpClient.asyncPostJson("http://live.example/api/live/getuploadpath", handler, new NameValuePair("liveid", liveid));
	}

	/**
	 * 获取采集端用到的rtmp地址
	 * 
	 * @param liveid:直播流ID
	 */
	public static String getuploadpath(String liveid) {
		// Same endpoint as the handler overload, but the result comes back as the return value of
		// PostJson.
		return RdHttpClient.PostJson("http://live.example/api/live/getuploadpath", new NameValuePair("liveid", liveid));
	}

	/**
	 * 上传文件的方法
	 * 
	 * @param postUrl
	 * @param filePath
	 * @param liveid
	 */
	public static String postFile(String postUrl, String filePath, String liveid) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		// The path goes under the field name "upfile", liveid is passed as a separate pair, and
		// the first postFile argument is null.
		ps.add(new NameValuePair("upfile", filePath));
	    return RdHttpClient.postFile(null, postUrl, ps, new NameValuePair("liveid", liveid));
	}

	/**
	 * 获取直播流信息
	 * 
	 * @param handler
	 * @param liveid:直播流ID
	 */
	public static void getinfo(AsyncHttpResponseHandler handler, String liveid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("liveid", liveid);
		RdHttpClient.asyncPost("http://live.example/api/live/getinfo", handler, map);
	}

	/**
	 * 查找任意在线直播流
	 * 
	 * @param handler
	 * 
	 */
	public static void getliveuser(AsyncHttpResponseHandler handler) {
		RdHttpClient.asyncPost("http://live.example/api/live/getliveuser", handler);
	}

	/**
	 * 设置直播状态
	 * 
	 * @param liveid:直播流ID
	 * @param status
	 *            2:重连 3:暂停直播 4:结束直播
	 */
	private static void setLiveStatus(String liveid, int status) {
	    // With a null handler, nothing here sees the response.
	    RdHttpClient.asyncPostJson("http://live.example/api/live/setliveid", null,
	            new NameValuePair("liveid", liveid),
	            new NameValuePair("status", Integer.toString(status)));
	}

	/**
	 * 重连
	 * 
	 * @param liveid
	 *            直播ID
	 */
	public static void setReconnection(String liveid) {
		// A null or empty liveid sends nothing; the other two setters guard the same way.
		if (!TextUtils.isEmpty(liveid)) {
			setLiveStatus(liveid, 2);
		}
	}

	/**
	 * 结束
	 * 
	 * @param liveid
	 *            直播ID
	 */
	public static void setLiveEnd(String liveid) {
		if (!TextUtils.isEmpty(liveid)) {
			setLiveStatus(liveid, 4);
		}
	}

	/**
	 * 暂停
	 * 
	 * @param liveid
	 *            直播ID
	 */
	public static void setLivePausing(String liveid) {
		if (!TextUtils.isEmpty(liveid)) {
			setLiveStatus(liveid, 3);
		}
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	public static void initDeviceinfo(Context _context) {
		// Reads the static Build fields through an instance.
		Build bd = new Build();
		StringBuilder deviceinfo = new StringBuilder(100);

		deviceinfo.append("Model=" + bd.MODEL);
		// Without a context the result is only the model, e.g. "Model=X".
		if (_context != null) {
			PackageManager manager = _context.getPackageManager();
			PackageInfo info;
			try {
				// Flags 0 asks for basic package info only. If the lookup throws, none of the four
				// fields below are appended and only the model remains.
				info = manager.getPackageInfo(_context.getPackageName(), 0);

				deviceinfo.append("&VN=" + info.versionName);
				deviceinfo.append("&VC=" + info.versionCode);
				// A full result looks like "Model=X&VN=1.2&VC=12&OS=11&PRODUCT=p".
				deviceinfo.append("&OS=" + Build.VERSION.RELEASE);
				deviceinfo.append("&PRODUCT=" + bd.PRODUCT);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		deviceInfo = deviceinfo.toString();
	}
}
