/*
 * Wraps several request types of one remote service as static methods. Each call opens its own
 * connection to JsonUtil.strurl and posts a JSON envelope that JsonUtil.createJSONObject builds
 * from a request code and an optional parameter object, then reads the whole reply. Every method
 * then parses the reply and treats respCode "0000" as success. On success it copies chosen parts
 * of the reply's data object into a JsonReData; on failure it stores respMsg, and respCode is
 * recorded either way. No state is shared between calls, but values one call returns (orderId from
 * buy, smsToken from sendPaySms) are parameters of rechargeOrder, sendPaySms and payConfirm.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Has only static methods and no fields, so each call builds its own connection, streams and
 * result object.
 */
public class PayJson {

	/**
	 * Sends request A002 with the three paging values as strings. On success, the default value is
	 * the reply's data.list as a list of string maps. pageSize and pageNo are passed on unchecked,
	 * so any range rules belong to the server.
	 */
	public static JsonReData getBillList(String reqType, String pageSize, String pageNo) {

		// A002

		JsonReData reData = new JsonReData();

		// Declared before the try so the finally block can close whatever was opened; each stays
		// null until its step is reached.
		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		// Reused: first it holds the request parameters, then the parsed reply.
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());
			JSONObject data1 = new JSONObject();
			data1.put("reqType", reqType);
			data1.put("pageSize", pageSize);
			data1.put("pageNo", pageNo);

			data = data1;

			// The envelope is sent as UTF-8 bytes and flushed before any reading, since the reply
			// stream is only asked for once the request body is complete.
			JSONObject json = JsonUtil.createJSONObject("A002", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			// Getting the input stream finishes the request and waits for the reply. readLine
			// drops line breaks, so the lines are simply joined into one string.
			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			// A body that is empty or not a JSON object makes this or the next line throw. The
			// catch then returns reData without a respCode set here.
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			// Putting the literal first keeps a missing respCode (null) on the failure branch
			// instead of throwing. For example, a reply {"respMsg":"x"} gives suss false, respMsg
			// "x" and respCode null.
			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				// setSuss(true) has already run, so if data or data.list is absent, the exception
				// caught below leaves suss true with no default value or respCode. The list is
				// turned back into text and parsed again, so the anonymous TypeReference can keep
				// the List<Map<String,String>> type at runtime.
				reData.setDefaultValue(JSON.parseObject(tempJson
						.getJSONArray("list").toString(),
						new TypeReference<List<Map<String, String>>>() {
						}));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			// Set on both branches, but only when nothing above threw.
			reData.setRespCode(respCode);
		} catch (Exception e) {
			// Network and parse failures are only printed, not rethrown. The caller gets reData as
			// built so far and must check the success flag and respCode instead of expecting an
			// exception.
			e.printStackTrace();
		} finally {
			// Gets null for any stream or connection not created before a failure.
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Sends request T001 with the six purchase values as strings, unformatted here. On success it
	 * stores orderId and realAmt in reData's data map through putdata.
	 */
	public static JsonReData buy(String type, String prodId, String amt,
			String tckAmt, String tckType, String tckId) {

		// T001

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());
			JSONObject data1 = new JSONObject();
			data1.put("type", type);
			data1.put("prodId", prodId);
			data1.put("amt", amt);
			data1.put("tckAmt", tckAmt);
			data1.put("tckType", tckType);
			data1.put("tckId", tckId);

			data = data1;

			JSONObject json = JsonUtil.createJSONObject("T001", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				// getString yields null for a key the data object lacks, so orderId or realAmt can
				// be stored as null while suss stays true.
				reData.putdata("orderId", tempJson.getString("orderId"));
				reData.putdata("realAmt", tempJson.getString("realAmt"));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Sends a parameterless request under code T001. On success, the whole data object becomes the
	 * default value as a map of strings.
	 */
	public static JsonReData getRechargeInfo() {

		// T001

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());

			// data is still null here, so only the code is supplied; how a null parameter object
			// is encoded is up to createJSONObject.
			JSONObject json = JsonUtil.createJSONObject("T001", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				reData.setDefaultValue(JSON.parseObject(tempJson.toString(),
						new TypeReference<Map<String, String>>() {
						}));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Sends request T005 with the five recharge values. On success it keeps redirectUrl and qrCode
	 * in the data map and redirectParas as the default value.
	 */
	public static JsonReData rechargeOrder(String bankId, String orderId,
			String amount, String channelPaymentType, String saoMaPayChannel) {

		// T005

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());
			JSONObject data1 = new JSONObject();
			data1.put("bankId", bankId);
			data1.put("orderId", orderId);
			data1.put("amount", amount);
			data1.put("channelPaymentType", channelPaymentType);
			data1.put("saoMaPayChannel", saoMaPayChannel);

			data = data1;

			JSONObject json = JsonUtil.createJSONObject("T005", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				reData.putdata("redirectUrl",
						tempJson.getString("redirectUrl"));
				reData.putdata("qrCode", tempJson.getString("qrCode"));
				// redirectParas is parsed as Map<String,Object> so nested values keep their JSON
				// types. If it is absent, getJSONObject gives null and toString throws. That
				// exception is caught after redirectUrl and qrCode are already stored.
				reData.setDefaultValue(JSON.parseObject(tempJson
						.getJSONObject("redirectParas").toString(),
						new TypeReference<Map<String, Object>>() {
						}));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Sends request T002 with nine card and amount values, unchanged. On success it returns the
	 * smsToken that payConfirm later takes as a parameter.
	 */
	public static JsonReData sendPaySms(String type, String orderId,
			String bankAmt, String accountAmt, String bankcardId,
			String bankcardNo, String bankMobile, String bankId, String cityCode) {

		// T002

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());
			JSONObject data1 = new JSONObject();
			data1.put("type", type);
			data1.put("orderId", orderId);
			data1.put("bankAmt", bankAmt);
			data1.put("accountAmt", accountAmt);
			data1.put("bankcardId", bankcardId);
			data1.put("bankcardNo", bankcardNo);
			data1.put("bankMobile", bankMobile);
			data1.put("bankId", bankId);
			data1.put("cityCode", cityCode);

			data = data1;

			JSONObject json = JsonUtil.createJSONObject("T002", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				// The token is stored both in the data map and as the default value, so callers
				// can read it either way.
				reData.putdata("smsToken", tempJson.getString("smsToken"));
				reData.setDefaultValue(tempJson.getString("smsToken"));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Sends request T003 with the same card and amount fields as sendPaySms plus valCode, smsToken
	 * and payPwd. The result carries only the outcome, not reply data.
	 */
	public static JsonReData payConfirm(String type, String orderId,
			String bankAmt, String accountAmt, String valCode,
			String smsToken, String bankcardId, String bankcardNo,
			String bankMobile, String bankId, String cityCode, String payPwd) {

		// T003

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());
			JSONObject data1 = new JSONObject();
			data1.put("type", type);
			data1.put("orderId", orderId);
			data1.put("bankAmt", bankAmt);
			data1.put("accountAmt", accountAmt);
			data1.put("valCode", valCode);
			data1.put("smsToken", smsToken);
			data1.put("bankcardId", bankcardId);
			data1.put("bankcardNo", bankcardNo);
			data1.put("bankMobile", bankMobile);
			data1.put("bankId", bankId);
			data1.put("cityCode", cityCode);
			data1.put("payPwd", payPwd);

			data = data1;

			JSONObject json = JsonUtil.createJSONObject("T003", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			// Only the code and message are read; any data object in the reply is ignored.
			if ("0000".equals(respCode)) {
				reData.setSuss(true);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Sends request T007 with no parameter object. On success, the whole data object becomes the
	 * default value as a map of strings.
	 */
	public static JsonReData getBuyInfo() {

		// T007

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());

			// data has not been assigned yet, so it is passed as null.
			JSONObject json = JsonUtil.createJSONObject("T007", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				reData.setDefaultValue(JSON.parseObject(tempJson.toString(),
						new TypeReference<Map<String, String>>() {
						}));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

	/**
	 * Same as getBuyInfo except that it uses request code T008.
	 */
	public static JsonReData getBuyDifferenceInfo() {

		// T008

		JsonReData reData = new JsonReData();

		HttpURLConnection httpURLConnection = null;
		DataOutputStream wr = null;
		BufferedReader rd = null;
		JSONObject data = null;
		try {
			httpURLConnection = JsonUtil
					.createHttpURLConnection(JsonUtil.strurl);
			httpURLConnection.connect();

			wr = new DataOutputStream(httpURLConnection.getOutputStream());

			// data is still null here, as in getBuyInfo.
			JSONObject json = JsonUtil.createJSONObject("T008", data);
			// 写请求参数
			wr.write(json.toString().getBytes("UTF-8"));
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
			}
			data = JSON.parseObject(buffer.toString());
			String respCode = data.getString("respCode");
			String respMsg = data.getString("respMsg");

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				// 获取数据
				JSONObject tempJson = (JSONObject) data.get("data");
				// A reply that succeeds with no data object makes tempJson null. toString then
				// throws, and the catch leaves suss true with no respCode set.
				reData.setDefaultValue(JSON.parseObject(tempJson.toString(),
						new TypeReference<Map<String, String>>() {
						}));
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}

			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(wr, rd, httpURLConnection);
		}

		return reData;
	}

}
