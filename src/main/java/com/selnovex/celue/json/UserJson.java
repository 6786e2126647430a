/*
 * Wraps each account operation of a remote service (registration, login, logout, SMS codes,
 * password and trade-password changes, identity checks, feedback, device and user lookups) in one
 * blocking static call. Every method follows the same path: it opens a fresh HttpURLConnection to
 * JsonUtil.strurl, builds a JSON envelope tagged with an operation code, writes it as UTF-8, reads
 * the whole reply, and turns it into a JsonReData. A respCode of "0000" means success, and the
 * fields the method picks from the reply's "data" object go into the result. Any other code stores
 * respMsg instead. The methods share only JsonUtil.strurl and never call each other, so a value
 * one returns, such as the smsToken read by sendSMS, must be passed by the caller into the next
 * call.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.model.User;
import com.selnovex.celue.util.MD5;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Map;

public class UserJson {
	/***
	 * 注册新增用户
	 * @param mobile
	 * @param refType
	 * @param refVal
	 * @param chid
	 * @param refid
	 * @param refActivityType
	 * @param valCode
	 * @param smsToken
	 * @param pwd
	 * @param confPwd
	 * @return
	 */
	public static JsonReData join(String mobile,String refType,String refVal,String chid ,String refid,String refActivityType,String valCode,String smsToken,String pwd,String confPwd) {
		// The result object is created before the try block so that a JsonReData is returned even
		// when the network call or the parsing throws. In that case it holds only the fields set
		// before the exception.
		JsonReData jsonReData = new JsonReData();
		// The three handles start as null so the finally block can pass them to JsonUtil.closeConn
		// whichever step failed; a failure inside createHttpURLConnection leaves all three still
		// null.
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			// Every method in this class posts to this one address and picks the operation through
			// the code given to JsonUtil.createJSONObject, here "M001".
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        // The request body must be written and flushed through this stream before
	        // getInputStream is called below, because reading the response ends the request.
	        out = new DataOutputStream(conn.getOutputStream());
			JSONObject content = new JSONObject();
			// fastjson's JSONObject.toString leaves out keys whose value is null by default, so
			// any null argument, such as an absent refVal or refid, is dropped from the body
			// rather than sent as null.
			content.put("mobile", mobile);
			content.put("refType", refType);
			content.put("refVal", refVal);
			content.put("chid", chid);
			content.put("refId", refid);
			content.put("refActivityType", refActivityType);
			content.put("valCode", valCode);
			content.put("smsToken", smsToken);
			// Both password fields are sent as the value MD5.toMd5Hex32 returns for them, not as
			// given; no check here that pwd and confPwd match, that is left to the server's reply.
			content.put("pwd", MD5.toMd5Hex32(pwd));
			content.put("confPwd", MD5.toMd5Hex32(confPwd));
			// The payload is handed to JsonUtil.createJSONObject together with the operation code,
			// and the returned object is what gets serialized and sent.
			JSONObject json = JsonUtil.createJSONObject("M001", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			// The response is decoded as UTF-8, matching the encoding of the request bytes written
			// above.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			// readLine strips line terminators, so a reply split over lines is joined into one
			// string. For example "{\n\"respCode\":\"0000\"\n}" becomes "{\"respCode\":\"0000\"}",
			// which parses the same because JSON ignores whitespace between tokens.
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			// A body that is not valid JSON makes fastjson throw here; the catch below logs it and
			// the returned object carries neither suss nor respCode from this call.
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			// The constant is on the left so a reply without respCode, giving code null, falls
			// into the failure branch instead of throwing.
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			    // The cast requires "data" to be a JSON object. If the key is absent, data is null
			    // and the next line throws NullPointerException, which the catch logs after
			    // setSuss(true) has already run.
			    JSONObject data = (JSONObject) result.get("data");
			    jsonReData.putdata("safToken",data.getString("safToken"));
			    jsonReData.putdata("memShortCode",data.getString("memShortCode"));
			    jsonReData.putdata("actDesc",data.getString("actDesc"));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    // respCode is recorded on both branches, so callers can tell one failure reason from
		    // another even when respMsg is null.
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			// Exceptions are only printed, not rethrown; callers learn of a failure solely through
			// the fields of the returned JsonReData.
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	
	
	
	/**
	 * Sends operation "M002" with no payload fields and, on success, binds the reply's data object
	 * into a User.
	 */
	public static JsonReData getUser() {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
			// A null payload is passed for operations that need no input fields; the envelope then
			// carries only what JsonUtil.createJSONObject adds for the code.
			JSONObject json = JsonUtil.createJSONObject("M002", null);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				JSONObject data = (JSONObject) result.get("data");
				jsonReData.setSuss(true);
				// The data object is serialized back to text and parsed into User, so fields are
				// matched by name. Keys the User class lacks are ignored, and missing ones leave
				// the matching fields at their defaults.
				jsonReData.setDefaultValue(JSON.parseObject(data.toString(), User.class));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/**
	 * 请求C018接口，返回数据以键值对形式存入datas
	 * @return
	 */
	public static JsonReData getAliBank() {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
			// Like getUser, this sends operation "C018" without payload fields.
			JSONObject json = JsonUtil.createJSONObject("C018", null);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				JSONObject data = (JSONObject) result.get("data");
				jsonReData.setSuss(true);
				
				// The anonymous TypeReference subclass keeps the generic type Map<String, String>
				// at runtime, despite erasure, so every value in data is converted to a String,
				// e.g. a numeric 5 becomes "5".
				jsonReData.setDatas(JSON.parseObject(data.toString(),new TypeReference<Map<String, String>>() {}));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 发送短信验证码
	 * @param mobile
	 * @param type
	 * @param childChannelId
	 * @return
	 */
	public static JsonReData sendSMS(String mobile, String type,
			String childChannelId) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
			JSONObject content = new JSONObject();
			content.put("mobile", mobile);
			content.put("type", type);
			content.put("childChannelId", childChannelId);
			// The reply to "C001" is expected to carry an smsToken, which is kept as the default
			// value for the caller to pass to later calls taking an smsToken parameter.
			JSONObject json = JsonUtil.createJSONObject("C001", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				JSONObject data = (JSONObject) result.get("data");
				String smsToken = data.getString("smsToken");
				jsonReData.setSuss(true);
				// Only the token is kept; no other field of data is copied into the result.
				jsonReData.setDefaultValue(smsToken);
				
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/**
	 * 校验手机号是否存在
	 * @return
	 */
	public static JsonReData checkMobile(String mobile) {
		JsonReData jsonReData = new JsonReData();
		BufferedReader reader = null;
		DataOutputStream out = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        // The only input is the mobile number, sent under operation "C002".
	        content.put("mobile", mobile);
			JSONObject json = JsonUtil.createJSONObject("C002", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				JSONObject data = (JSONObject) result.get("data");
				String chkResult = data.getString("chkResult");
				jsonReData.setSuss(true);
				// chkResult is passed through as the raw string from the reply; this method does
				// not interpret it, so the caller must compare it against whatever values the
				// service returns.
				jsonReData.setDefaultValue(chkResult);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	
	
	/**
	 * Sends device details under operation "C003" and returns the devId the service assigns, as
	 * the default value. Null arguments are left out of the request body.
	 */
	public static JsonReData getDevId(String devVer,String systemVer,String imei,String mac) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        content.put("devVer", devVer);
	        content.put("systemVer", systemVer);
	        content.put("imei", imei);
	        content.put("mac", mac);
			JSONObject json = JsonUtil.createJSONObject("C003", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				JSONObject data = (JSONObject) result.get("data");
				String devId = data.getString("devId");
				jsonReData.setSuss(true);
				// A missing devId key gives null here while suss is still true, so callers should
				// check the value as well as the flag.
				jsonReData.setDefaultValue(devId);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/**
	 * 验证短信验证码
	 * @param mobile
	 * @param valCode
	 * @param smsToken
	 * @return
	 */
	public static JsonReData validationSMS(String mobile,String valCode,String smsToken) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        content.put("mobile", mobile);
	        content.put("valCode", valCode);
	        content.put("smsToken", smsToken);
			// Operation "C005" checks the code the user typed against the smsToken from an earlier
			// sendSMS call, given by the caller.
			JSONObject json = JsonUtil.createJSONObject("C005", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
				JSONObject data = (JSONObject) result.get("data");
				// Two reply fields are stored by key in the result's data map rather than as the
				// default value, so callers read them with the same names "identFlag" and
				// "certCode".
				jsonReData.putdata("identFlag",data.getString("identFlag"));
				jsonReData.putdata("certCode",data.getString("certCode"));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/**
	 * 密码校验
	 * @param pwd
	 * @return
	 */
	public static JsonReData pwdCheck(String pwd) {
		JsonReData jsonReData = new JsonReData();
		BufferedReader reader = null;
		DataOutputStream out = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        // The password goes through MD5.toMd5Hex32 exactly as in join and login, so the server
	        // compares the same form it received at registration.
	        content.put("pwd", MD5.toMd5Hex32(pwd));
			JSONObject json = JsonUtil.createJSONObject("C012", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
				JSONObject data = (JSONObject) result.get("data");
				// The same "result" string is stored twice, under the key "result" and as the
				// default value, so callers using either accessor get it.
				jsonReData.putdata("result",data.getString("result"));
				jsonReData.setDefaultValue(data.getString("result"));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 登录
	 * @param mobile
	 * @param pwd
	 * @return
	 */
	public static JsonReData login(String  mobile,String  pwd) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        content.put("mobile", mobile);
	        content.put("pwd", MD5.toMd5Hex32(pwd));
			// Operation "M015" logs in with mobile and password; the password is sent as the
			// MD5.toMd5Hex32 value, the same form join sends.
			JSONObject json = JsonUtil.createJSONObject("M015", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
				JSONObject data = (JSONObject) result.get("data");
				// safToken and memShortCode are stored under the same keys join uses, so code
				// handling registration and login can read the reply the same way.
				jsonReData.putdata("safToken", data.getString("safToken"));
				jsonReData.putdata("memShortCode", data.getString("memShortCode"));
				// safToken is also exposed as the default value, which join does not do, so a
				// caller reading only the default value gets the token from login alone.
				jsonReData.setDefaultValue(data.getString("safToken"));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	
	
	/***
	 * 验证信息与手机号是否一致
	 * @param identityNo
	 * @param mobile
	 * @return
	 */
	public static JsonReData checkIdentityNo(String  identityNo,String  mobile) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        content.put("identityNo", identityNo);
	        content.put("mobile", mobile);
			// Operation "M020" sends the identity number together with the mobile number.
			JSONObject json = JsonUtil.createJSONObject("M020", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
				JSONObject data = (JSONObject) result.get("data");
				jsonReData.putdata("certCode", data.getString("certCode"));
				// certCode is stored both as a keyed entry and as the default value, like the
				// "result" handling in pwdCheck.
				jsonReData.setDefaultValue(data.getString("certCode"));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 设置新密码
	 * @param newLoginPwd
	 * @param confLoginPwd
	 * @param smsCertCode
	 * @param identityCertCode
	 * @param mobile
	 * @return
	 */
	public static JsonReData reSetPwd(String  newLoginPwd,String  confLoginPwd,String  smsCertCode,String  identityCertCode,String  mobile) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject content = new JSONObject();
	        // Replacing null with "" keeps the identityCertCode key in the body, since fastjson
	        // would otherwise drop a null value; smsCertCode gets no such treatment and is omitted
	        // when null.
	        if(identityCertCode == null) identityCertCode = "";
	        // Both new-password fields are hashed independently with MD5.toMd5Hex32; equal inputs
	        // give equal values, so the server can compare them.
	        content.put("newLoginPwd", MD5.toMd5Hex32(newLoginPwd));
	        content.put("confLoginPwd", MD5.toMd5Hex32(confLoginPwd));
	        content.put("smsCertCode", smsCertCode);
	        content.put("identityCertCode", identityCertCode);
	        content.put("mobile", mobile);
			JSONObject json = JsonUtil.createJSONObject("M013", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			// Success carries no data, so only the flag and respCode are filled in.
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/**
	 * 退出
	 * @return
	 */
	public static JsonReData loginout() {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
			// Operation "M017" needs no payload. No token or session value is passed here, so
			// whatever identifies the session must come from JsonUtil.createJSONObject or the
			// connection it builds.
			JSONObject json = JsonUtil.createJSONObject("M017", null);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 建议反馈
	 * @param content
	 * @param mobile
	 * @return
	 */
	public static JsonReData feedback(String  content,String mobile) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        // The payload variable is named jsonContent because the parameter content already
	        // holds the feedback text.
	        JSONObject jsonContent = new JSONObject();
	        jsonContent.put("mobile", mobile);
	        jsonContent.put("content", content);
			JSONObject json = JsonUtil.createJSONObject("C009", jsonContent);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 姓名与身份证校验
	 * @param name
	 * @param identityNo
	 * @return
	 */
	public static JsonReData nameValidation(String  name,String identityNo) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject jsonContent = new JSONObject();
	        jsonContent.put("name", name);
	        jsonContent.put("identityNo", identityNo);
			// Operation "M014" checks the name against the identity number; only success or
			// failure with respMsg comes back.
			JSONObject json = JsonUtil.createJSONObject("M014", jsonContent);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 设置交易密码
	 * @param pwd
	 * @return
	 */
	public static JsonReData setJYPwd(String  pwd) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        // This method uses the one-argument createJSONObject and then puts the payload under
	        // "data" itself, unlike join, which passes the payload as the second argument.
	        JSONObject json = JsonUtil.createJSONObject("M009");
	        JSONObject content = new JSONObject();
	        
	        content.put("payPwd",MD5.toMd5Hex32(pwd));
	        // Both fields come from the same pwd, so payPwd and confPayPwd always match in this
	        // request and the caller supplies the password once.
	        content.put("confPayPwd", MD5.toMd5Hex32(pwd));
	        json.put("data", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 重置交易密码
	 * @param newPayPwd
	 * @param confPayPwd
	 * @param smsCertCode
	 * @param identityCertCode
	 * @return
	 */
	public static JsonReData resetJYPwd(String  newPayPwd,String  confPayPwd,String  smsCertCode,String  identityCertCode) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        // As in setJYPwd, the payload is attached to the envelope under "data" after the
	        // one-argument createJSONObject call for operation "M011".
	        JSONObject json  = JsonUtil.createJSONObject("M011");
	        JSONObject content = new JSONObject();
	        content.put("newPayPwd", MD5.toMd5Hex32(newPayPwd));
	        content.put("confPayPwd", MD5.toMd5Hex32(confPayPwd));
	        content.put("smsCertCode", smsCertCode);
	        // identityCertCode is put as given; if it is null, fastjson omits the key, whereas
	        // reSetPwd swaps null for "" first.
	        content.put("identityCertCode", identityCertCode);
	        json.put("data", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	/***
	 * 更新交易密码
	 * @param payPwd
	 * @param newPayPwd
	 * @return
	 */
	public static JsonReData updateJYPwd(String  payPwd,String  newPayPwd) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject json  = JsonUtil.createJSONObject("M010");
	        JSONObject content = new JSONObject();
	        // The current trade password is hashed as well, so the server compares it in the same
	        // form it stored.
	        content.put("payPwd",MD5.toMd5Hex32(payPwd));
	        content.put("newPayPwd", MD5.toMd5Hex32(newPayPwd));
	        // The confirmation is derived from newPayPwd itself, so newPayPwd and confPayPwd are
	        // always equal.
	        content.put("confPayPwd", MD5.toMd5Hex32(newPayPwd));
	        json.put("data", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	
	
	
	/***
	 * 更新登录密码
	 * @param loginPwd
	 * @param newLoginPwd
	 * @return
	 */
	public static JsonReData updatePwd(String  loginPwd,String  newLoginPwd) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        JSONObject json  = JsonUtil.createJSONObject("M012");
	        JSONObject content = new JSONObject();
	        content.put("loginPwd",MD5.toMd5Hex32(loginPwd));
	        content.put("newLoginPwd", MD5.toMd5Hex32(newLoginPwd));
	        // The same pattern as updateJYPwd applies: the confirmation is copied from
	        // newLoginPwd, so it always matches.
	        content.put("confLoginPwd", MD5.toMd5Hex32(newLoginPwd));
	        json.put("data", content);
			out.write(json.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
	
	
	/***
	 * 动态密码登录
	 * @param mobile
	 * @param valCode
	 * @param smsToken
	 * @return
	 */
	public static JsonReData loginsms(String mobile,String valCode,String smsToken) {
		JsonReData jsonReData = new JsonReData();
		DataOutputStream out = null;
		BufferedReader reader = null;
		HttpURLConnection conn=null;
		try {
			String strurl =JsonUtil.strurl;  
			conn = JsonUtil.createHttpURLConnection(strurl);  
			conn.connect();
	        out = new DataOutputStream(conn.getOutputStream());
	        // The local names are swapped relative to the other methods: json holds the payload
	        // fields, and content holds the envelope returned for "M023", which is what gets
	        // written.
	        JSONObject json  = new JSONObject();
	        json.put("mobile", mobile);
	        json.put("valCode", valCode);
	        json.put("smsToken", smsToken);
			JSONObject content = JsonUtil.createJSONObject("M023", json);
			out.write(content.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb=new StringBuffer("");
			String line = null;
			while((line=reader.readLine())!=null){
				sb.append(line);
			}
			JSONObject result = JSON.parseObject(sb.toString());
			String code = result.getString("respCode");
			String msg = result.getString("respMsg");
			if("0000".equals(code)){
				jsonReData.setSuss(true);
				// getJSONObject is used here instead of a cast; it returns null when data is
				// absent, so the next line then throws NullPointerException, which the catch logs.
				JSONObject data =result.getJSONObject("data");
				// The same two keys as login are stored, but safToken is not set as the default
				// value, so callers of this SMS login must read it from the data map.
				jsonReData.putdata("safToken", data.getString("safToken"));
				jsonReData.putdata("memShortCode", data.getString("memShortCode"));
			}else {
				jsonReData.setSuss(false);
				jsonReData.setRespMsg(msg);
			}
		    jsonReData.setRespCode(code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, conn);
		}
		return jsonReData;
	}
}
