/*
 * Builds the parts of the app's JSON-over-HTTP requests: connections with preset headers and
 * timeouts, and request envelopes carrying version, time, business type, device identity and token
 * from FirstActivity's static fields. The signed envelope hashes the sorted data values plus a
 * device-id prefix with getMd5Value. The websocket variant reuses WsManager's stored sign instead.
 * Callers open a connection, write the envelope, read the reply, then pass all three resources to
 * closeConn.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSONObject;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.websocket.WsManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class JsonUtil {

	/**
	 * POST endpoint read by MoneyJson; it must be assigned first, because a null string makes new
	 * URL throw before any request is sent.
	 */
	public static String strurl;
	public static String websocketurl;
	public static String h5url;
	public static String logurl;
	
	/**
	 * Opens a POST connection that sends and accepts JSON, follows redirects and waits at most six
	 * seconds to connect.
	 */
	public static HttpURLConnection createHttpURLConnection(String strUrl) throws Exception {
		URL realUrl = new URL(strUrl);
		// 连接上此对象引用的 URL
		HttpURLConnection conn;
		conn = (HttpURLConnection) realUrl.openConnection();
	   	conn.setDoOutput(true);
	    conn.setDoInput(true);
	    //设置超时时间
	    conn.setConnectTimeout(6 * 1000);
	    //设置请求方式
	    conn.setRequestMethod("POST");
	   	//设置是否使用缓存
	   	conn.setUseCaches(false);
	    conn.setInstanceFollowRedirects(true);
	    conn.setRequestProperty("Content-Type", "application/json");
	    conn.setRequestProperty("Accept", "application/json");
	    return conn;
	}
	
	/**
	 * Same as the one-argument form but with a caller-chosen connect timeout in milliseconds; zero
	 * means wait without limit.
	 */
	public static HttpURLConnection createHttpURLConnection(String strUrl,int time) throws Exception {
		URL realUrl = new URL(strUrl);
		// 连接上此对象引用的 URL
		HttpURLConnection conn;
		conn = (HttpURLConnection) realUrl.openConnection();
	   	conn.setDoOutput(true);
	    conn.setDoInput(true);
	    //设置超时时间
	    conn.setConnectTimeout(time);
	    //设置请求方式
	    conn.setRequestMethod("POST");
	   	//设置是否使用缓存
	   	conn.setUseCaches(false);
	    conn.setInstanceFollowRedirects(true);
	    conn.setRequestProperty("Content-Type", "application/json");
	    conn.setRequestProperty("Accept", "application/json");
	    return conn;
	}
	
	public static HttpURLConnection createGetConnection(String strUrl) throws Exception {
		URL realUrl = new URL(strUrl);
		// 连接上此对象引用的 URL
		HttpURLConnection conn;
		conn = (HttpURLConnection) realUrl.openConnection();
	   	conn.setDoOutput(false);
	    conn.setDoInput(true);
	    //设置超时时间
	    conn.setConnectTimeout(6000);
	    //设置请求方式
	    conn.setRequestMethod("GET");
	    conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
	    conn.setRequestProperty("Accept", "*/*");
	    return conn;
	}
	
	/**
	 * Builds only the header fields, with no sign or data; unlike the two-argument form, it lets
	 * exceptions reach the caller.
	 */
	public static JSONObject createJSONObject(String bizType) throws Exception {
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("version", "1.0");
		jsonParam.put("appVersion", FirstActivity.version);
		jsonParam.put("appType", "ANDROID");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		// reqTime is local time as 14 digits, from year down to seconds.
		jsonParam.put("reqTime",sdf.format(new Date()));
		jsonParam.put("bizType", bizType);
		jsonParam.put("devId", FirstActivity.devId);
		jsonParam.put("devNumber", FirstActivity.devNumber);
		jsonParam.put("token", FirstActivity.token);
		return jsonParam;
	}

	/**
	 * Failures are printed and swallowed, so an exception such as a null imei returns an object
	 * holding only the fields put before it.
	 */
	public static JSONObject createJSONObject(String bizType, JSONObject data) {
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("version", "1.0");
			jsonParam.put("appVersion", FirstActivity.version);
			jsonParam.put("appType", "ANDROID");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			jsonParam.put("reqTime",sdf.format(new Date()));
			jsonParam.put("bizType", bizType);
			jsonParam.put("devId", FirstActivity.devId);
			jsonParam.put("devNumber", FirstActivity.devNumber);
			jsonParam.put("token", FirstActivity.token);
			List<String> values = new ArrayList<String>();
			if(data != null){
				Set<String> set = data.keySet();
				for (String key : set) {
					values.add(data.getString(key));
				}
			}
			/* 按照值的字母顺序进行排序 */
			Collections.sort(values, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					return o1.toString().compareTo(o2.toString());
				}
			});
			StringBuilder signStr = new StringBuilder();
			for (Object value : values) {
				signStr.append(value.toString());
			}
			// A null data adds "0" so it hashes differently from an empty object, whose values add
			// nothing; for an empty object the signed string is just the imei prefix.
			if(data == null){
				signStr.append("0");
			}
			// At most the first 10 characters of imei are used; a shorter imei is used whole.
			if (FirstActivity.imei.length() < 10) {
				signStr.append(FirstActivity.imei);
			} else {
				signStr.append(FirstActivity.imei.substring(0, 10));
			}
			String sign = getMd5Value(signStr.toString()).toLowerCase();
			jsonParam.put("sign", sign);
			jsonParam.put("data", data);
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		return jsonParam;
	}
	
	public static JSONObject createWSJSONObject(String bizType, JSONObject data) {
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("version", "1.0");
			jsonParam.put("appVersion", FirstActivity.version);
			jsonParam.put("appType", "ANDROID");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			jsonParam.put("reqTime",sdf.format(new Date()));
			jsonParam.put("bizType", bizType);
			jsonParam.put("devId", FirstActivity.devId);
			jsonParam.put("devNumber", FirstActivity.devNumber);
			jsonParam.put("token", FirstActivity.token);
			// No sign is computed here; the value held in WsManager is sent as it stands.
			jsonParam.put("sign", WsManager.sign);
			jsonParam.put("data", data);
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		return jsonParam;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of str's bytes in the platform default charset,
	 * or an empty string if MD5 is unavailable.
	 */
	public static String getMd5Value(String str) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			StringBuffer buf = new StringBuffer();
			byte[] bits = md.digest();
			
			for (int i = 0; i < bits.length; i++) {
				// Java bytes are signed, so -1 becomes 255 and prints as "ff"; values under 16 get
				// a leading zero, so 5 prints "05", keeping two digits per byte.
				int a = bits[i];
				if (a < 0)
					a += 256;
				if (a < 16)
					buf.append("0");
				buf.append(Integer.toHexString(a));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * Closes each non-null resource and swallows each failure so one bad close does not skip the
	 * rest; nulls are allowed, so it can run in a finally after a partial setup.
	 */
	public static void closeConn(DataOutputStream out,BufferedReader reader,HttpURLConnection conn){
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
