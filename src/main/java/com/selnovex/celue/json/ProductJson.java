/*
 * Client calls for a remote JSON service, with one static method per request code: C011, T001,
 * T004, T003, T008, A002 and A005. Each method opens a connection to JsonUtil.strurl and writes a
 * JSON request built through JsonUtil.createJSONObject as UTF-8. It then reads the whole UTF-8
 * reply into one string and parses it with fastjson. A respCode of "0000" marks success and may
 * copy the reply's data into the returned JsonReData; any other code stores respMsg instead.
 * Exceptions are caught and printed, so callers read failures from the returned JsonReData rather
 * than from a throw.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.model.Order;
import com.selnovex.celue.util.MD5;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so calls share no state; each call opens and closes its own connection.
 */
public class ProductJson {

	/**
	 * C011获取产品支持的支付方式
	 */
	public static JsonReData getPayFunction() {
		// Filled in step by step below; if an exception is thrown partway, it is returned holding
		// only the fields set before the failure.
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		JSONObject all = null;
		BufferedReader reader = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			// The request body is written and flushed before getInputStream is called, because
			// with HttpURLConnection asking for the response ends the sending side and nothing
			// more can be written.
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			// C011 carries no data object; only the request code is passed to
			// JsonUtil.createJSONObject.
			JSONObject rejson = JsonUtil.createJSONObject("C011");
			StringBuffer buffer = null;
			String line = null;
			out.write(rejson.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			buffer = new StringBuffer("");
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string; the parser still accepts it because breaks between JSON tokens are only
			// whitespace.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			// A missing or unreadable reply body ends in the catch block, either from the parser
			// or from the getString calls on a null result.
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			// Comparing from the literal side keeps a missing respCode (null) from throwing; it
			// simply counts as failure.
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
				JSONArray jarray = all.getJSONArray("data");
				// The anonymous TypeReference subclass keeps the generic type List<Map<String,
				// String>> at runtime, so each array element becomes a string-to-string map. A
				// missing data array makes jarray null and jumps to the catch block with suss
				// already set to true.
				List<Map<String, String>> list = JSON.parseObject(
						jarray.toString(),
						new TypeReference<List<Map<String, String>>>() {
						});
				rdata.setDefaultValue(list);
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			// respCode is stored on both branches so callers can tell the failure codes apart.
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure; out, reader or connection can still be null here
			// when an earlier step threw.
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}

	/**
	 * T001下单
	 * 
	 * @param type
	 *            类型
	 * @param prodId
	 *            投资产品ID
	 * @param amt
	 *            交易金额
	 * @param tckAmt
	 *            券的金额
	 * @param tckType
	 *            券类型
	 * @param tckId
	 *            券ID
	 */
	public static JsonReData buy(String type, String prodId, String amt,
			String tckAmt, String tckType, String tckId) {
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		JSONObject all = null;
		JSONObject data = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			JSONObject rejson = JsonUtil.createJSONObject("T001");
			// All six arguments go into the data object unchanged, as strings.
			data = new JSONObject();
			data.put("type", type);
			data.put("prodId", prodId);
			data.put("amt", amt);
			data.put("tckAmt", tckAmt);
			data.put("tckType", tckType);
			data.put("tckId", tckId);
			// For example, buy("1", "P9", "100.00", ...) sends a data object with type "1", prodId
			// "P9" and amt "100.00" under the request's data key.
			rejson.put("data", data);
			StringBuffer buffer = null;
			String line = null;
			out.write(rejson.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			buffer = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
				// The cast needs data to be a JSON object; an array or string there throws
				// ClassCastException, and a null data throws at toString, both caught below.
				JSONObject dataJson = (JSONObject) all.get("data");
				Map<String, String> map = JSON.parseObject(dataJson.toString(),
						new TypeReference<Map<String, String>>() {
						});
				// The map goes to setDatas, while the list-returning calls use setDefaultValue.
				rdata.setDatas(map);
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}

	/**
	 * T004提现
	 * 
	 * @param orderId
	 *            订单号
	 * @param bankcardId
	 *            银行卡ID
	 * @param payPwd
	 *            支付密码，发送前做md5
	 */
	public static JsonReData withdraw(String orderId, String bankcardId,
			String payPwd) {
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		JSONObject all = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			JSONObject jsondata = new JSONObject();
			jsondata.put("orderId", orderId);
			jsondata.put("bankcardId", bankcardId);
			// Only the MD5.toMd5Hex32 result of payPwd is sent, never the raw password.
			jsondata.put("payPwd", MD5.toMd5Hex32(payPwd));
			// jsondata is handed to JsonUtil.createJSONObject and is then also put under the data
			// key of the returned object.
			JSONObject rejson = JsonUtil.createJSONObject("T004", jsondata);
			rejson.put("data", jsondata);
			out.write(rejson.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = null;
			String line = null;
			buffer = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			// Success only sets the flag; any data in the reply is not read.
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}

	/**
	 * T003支付确认
	 * 
	 * @param type
	 *            类型
	 * @param orderId
	 *            订单号
	 * @param valCode
	 *            验证码
	 * @param bankcardId
	 *            用户选中的银行卡
	 * @param payPwd
	 *            支付密码，发送前做md5
	 */
	public static JsonReData payConfirm(String type, String orderId,
			String bankAmt, String accountAmt, String valCode,
			String smsToken, String bankcardId,String bankcardNo,String bankMobile,String bankId, String cityCode,String payPwd) {
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		JSONObject all = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			// The eleven plain arguments are sent as given, and payPwd is replaced by its
			// MD5.toMd5Hex32 result.
			JSONObject jsondata = new JSONObject();
			jsondata.put("type", type);
			jsondata.put("orderId", orderId);
			jsondata.put("bankAmt", bankAmt);	
			jsondata.put("accountAmt", accountAmt);	
			jsondata.put("valCode", valCode);
			jsondata.put("smsToken", smsToken);
			jsondata.put("bankcardId", bankcardId);
			jsondata.put("bankcardNo", bankcardNo);
			jsondata.put("bankMobile", bankMobile);
			jsondata.put("bankId", bankId);
			jsondata.put("cityCode", cityCode);
			jsondata.put("payPwd", MD5.toMd5Hex32(payPwd));
			// Unlike withdraw, the data object is only passed to JsonUtil.createJSONObject and not
			// put into the result afterwards.
			JSONObject rejson = JsonUtil.createJSONObject("T003", jsondata);
			out.write(rejson.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = null;
			String line = null;
			buffer = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			// respCode is set here before the branch and again after it; both writes hold the same
			// value.
			rdata.setRespCode(respCode);
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}

	/**
	 * T008查询收益时间与当前时间
	 * 
	 * @param pattern
	 * @param type
	 */
	public static JsonReData getT_1(String pattern, String type) {
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		JSONObject all = null;
		JSONObject data = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			JSONObject rejson = JsonUtil.createJSONObject("T008");
			// pattern and type are sent as given, with no checks here.
			data = new JSONObject();
			data.put("pattern", pattern);
			data.put("type", type);
			rejson.put("data", data);
			out.write(rejson.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = null;
			String line = null;
			buffer = new StringBuffer("");
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
				// Four string fields are copied one by one into rdata through putdata. A field
				// absent from the reply is stored as null by getString, while a missing data
				// object throws and lands in the catch block.
				JSONObject datas = (JSONObject) all.get("data");
				rdata.putdata("profitTime", datas.getString("profitTime"));
				rdata.putdata("profitTimeWeek",
						datas.getString("profitTimeWeek"));
				rdata.putdata("currentTime", datas.getString("currentTime"));
				rdata.putdata("currentTimeWeek",
						datas.getString("currentTimeWeek"));
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}

	/**
	 * A002查询历史交易订单
	 * 
	 * @param filter
	 *            查询条件
	 * @param offset
	 *            开始数
	 * @param limit
	 *            查询条数
	 */
	public static JsonReData getOrderList2(String filter, String offset,
			String limit) {
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		JSONObject all = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			// filter, offset and limit are strings, so paging values such as offset "20" and limit
			// "10" go out as JSON strings, not numbers.
			JSONObject rejson = new JSONObject();
			rejson.put("filter", filter);
			rejson.put("offset", offset);
			rejson.put("limit", limit);
			JSONObject jsons = JsonUtil.createJSONObject("A002", rejson);
			out.write(jsons.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
				// The order list sits one level down, under data.elements; any other fields of
				// data are not read.
				JSONObject dataJO = all.getJSONObject("data");
				JSONArray array = dataJO.getJSONArray("elements");
				// Each array element is bound onto the Order model by fastjson; a null elements
				// array throws at toString and ends in the catch block.
				List<Order> list = JSON.parseObject(array.toString(),
						new TypeReference<List<Order>>() {
						});
				rdata.setDefaultValue(list);
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}

	/**
	 * A005按日期查询订单数据
	 * 
	 * @param date
	 *            日期
	 */
	public static JsonReData getOrderList1(String date) {
		JsonReData rdata = new JsonReData();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		BufferedReader reader = null;
		JSONObject all = null;
		try {
			connection = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			connection.connect();
			out = new DataOutputStream(connection.getOutputStream());
			JSONObject rejson = new JSONObject();
			// date is sent as given; no format is checked here.
			rejson.put("date", date);
			JSONObject jsons = JsonUtil.createJSONObject("A005", rejson);
			out.write(jsons.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			all = JSON.parseObject(buffer.toString());
			String respCode = all.getString("respCode");
			String respMsg = all.getString("respMsg");
			if ("0000".equals(respCode)) {
				rdata.setSuss(true);
				// getJSONObject returns null if data is absent, which makes toString throw and
				// ends in the catch block.
				JSONObject dataJson = all.getJSONObject("data");
				Map<String, String> map = JSON.parseObject(dataJson.toString(),
						new TypeReference<Map<String, String>>() {
						});
				// Like buy, this reads data as a string map, but it stores the map with
				// setDefaultValue instead of setDatas.
				rdata.setDefaultValue(map);
			} else {
				rdata.setSuss(false);
				rdata.setRespMsg(respMsg);
			}
			rdata.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, reader, connection);
		}
		return rdata;
	}
}
