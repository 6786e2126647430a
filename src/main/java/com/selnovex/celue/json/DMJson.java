/*
 * Sends requests to one HTTP endpoint and turns each JSON reply into a JsonReData result. Every
 * public method follows the same sequence: open a connection with JsonUtil, write a request
 * envelope built from a request code and an entity object, read the whole reply, then check
 * respCode against "0000". On success the method sets the success flag and stores a payload with
 * setDefaultValue. On failure it stores respMsg instead. The payload type differs by method (map,
 * list or string), so callers must cast it to the type that the method they called stores.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.model.Contract;
import com.selnovex.celue.model.Stock;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMJson {
	private static JsonReData DMInfo;

	/**
	 * 获取股票的默认杠杆，代扣费用，融资金额等信息
	 * 
	 * @param stockCode
	 */
	@SuppressWarnings("resource")
	public static JsonReData getDefaultStock(String stockCode) {
		// The same reData object is returned on every path, including after an exception. It then
		// holds only the fields that were set before the failure.
		JsonReData reData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			// Every method in this class connects to the same JsonUtil.strurl. Only the request
			// code passed to createJSONObject tells the server which operation is wanted.
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			// The output stream is opened after connect(). The whole body is written and flushed
			// before getInputStream, because reading the response is what completes the HTTP
			// exchange.
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject entity = new JSONObject();
			entity.put("stockCode", stockCode);
			// The entity is wrapped in an envelope under code B007. The text is encoded as UTF-8
			// explicitly, matching the charset used to read the reply.
			out.write(JsonUtil.createJSONObject("B007", entity).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			// readLine strips line breaks, so the reply is joined into one string. The JSON still
			// parses, because breaks between tokens are only whitespace.
			while ((line = in.readLine()) != null) {
				// The reader decodes the reply as UTF-8, whatever the platform default charset is.
				buffer.append(line);
			}
			// If the reply is empty or is not a JSON object, parsing or the getString calls below
			// throw. Control then reaches the catch with respCode never set.
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略
			// The constant is on the left, so a reply without respCode (null) takes the failure
			// branch instead of throwing.
			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				Map<String, Object> defaultValue = new HashMap<String, Object>();
				// From here on, data, stock, conf, leverMultiples and buyMoneyTicks must all be
				// present. If any is missing, a NullPointerException is thrown after
				// setSuss(true). The caller then sees success with no defaultValue and no
				// respCode.
				JSONObject data = (JSONObject) jsonobj.get("data");
				Stock stock = JSON.parseObject(data.getJSONObject("stock").toString(),new TypeReference<Stock>() {});
				String remainingBuyTimes = data.getString("remainingBuyTimes");
				JSONObject configData = data.getJSONObject("conf");
				// The JSON array is serialized back to text and parsed into Integer[]. For
				// example, a server array [1,2,5] becomes an Integer[] of length 3.
				Integer[] leverMultiples = JSON.parseObject(configData.getJSONArray("leverMultiples").toString(),new TypeReference<Integer[]>() {});
				String deferredFeeDesc = configData.getString("deferredFeeDesc");
				List<Map<String, Object>> buyMoneyTicks = JSON.parseObject(configData.getJSONArray("buyMoneyTicks").toString(),new TypeReference<List<Map<String, Object>>>() {});
				
				
				// The map gets five entries with mixed value types. remainingBuyTimes and
				// deferredFeeDesc are String, leverMultiples is Integer[], buyMoneyTicks is a List
				// of Map, and stock is a Stock. Callers must cast each value accordingly.
				defaultValue.put("remainingBuyTimes", remainingBuyTimes);
				defaultValue.put("leverMultiples", leverMultiples);
				defaultValue.put("deferredFeeDesc", deferredFeeDesc);
				defaultValue.put("buyMoneyTicks", buyMoneyTicks);
				defaultValue.put("stock", stock);
				reData.setDefaultValue(defaultValue);
				

			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			// respCode is recorded on both branches. It stays unset only when an exception
			// interrupts the method earlier.
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whatever the outcome. out, in or conn may still be null here if the failure
			// happened before they were created.
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 购买接口
	 * 
	 * @param stockCode
	 * @param leverMultiple
	 * @param deposit
	 */
	@SuppressWarnings("resource")
	public static JsonReData buyNow(String stockCode, String leverMultiple, String deposit) {
		// Same request sequence as getDefaultStock, with code B004. It reports only the success
		// flag, the code and the message, and stores no payload.
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject entity = new JSONObject();
			entity.put("stockCode", stockCode);
			entity.put("leverMultiple", leverMultiple);
			// All three values are sent as the strings received, without checks here. Any range or
			// format rules are left to the server's reply.
			entity.put("deposit", deposit);

			out.write(JsonUtil.createJSONObject("B004", entity).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略

			// On success nothing from data is kept; the reply's data field is ignored.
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
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 立即卖出接口
	 * 
	 * @param orderId
	 * @param sellPrice
	 * @param sellAmount
	 */
	@SuppressWarnings("resource")
	public static JsonReData sellNow(String orderId, String sellPrice, String sellAmount) {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject entity = new JSONObject();
			entity.put("orderId", orderId);
			// tradeType is hard-coded to "001" here. addCautionMoney sends the same fixed value.
			entity.put("tradeType", "001");
			entity.put("sellPrice", sellPrice);
			entity.put("sellAmount", sellAmount);

			// Request code T006 carries orderId, the fixed tradeType, sellPrice and sellAmount.
			out.write(JsonUtil.createJSONObject("T006", entity).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			// As in the other methods, a non-"0000" code leaves suss false and copies respMsg for
			// the caller to show.
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 用户购买前保证金计算
	 * 
	 * @param stockCode
	 * @param leverMultiple
	 * @param deposit
	 */
	@SuppressWarnings("resource")
	public static JsonReData buyCalculate(String stockCode, String leverMultiple, String deposit) {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// The entity has the same three fields as buyNow, but is sent under code B006.
			JSONObject userObject = new JSONObject();
			userObject.put("stockCode", stockCode);
			userObject.put("leverMultiple", leverMultiple);
			userObject.put("deposit", deposit);

			out.write(JsonUtil.createJSONObject("B006", userObject).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				JSONObject data = (JSONObject) jsonobj.get("data");
				
				// The whole data object is copied into a plain map, so its keys are exactly what
				// the server returned. A missing data field throws after setSuss(true).
				Map<String, Object> defaultValue = JSON.parseObject(data.toString(),new TypeReference<Map<String, Object>>() {});
				reData.setDefaultValue(defaultValue);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 追加保证金
	 * 
	 * @param orderId
	 * @param deposit
	 */
	@SuppressWarnings("resource")
	public static JsonReData addCautionMoney(String orderId, String deposit) {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject entity = new JSONObject();
			// Sends orderId, the fixed tradeType "001" and deposit under code P002. Only the
			// outcome is reported.
			entity.put("orderId", orderId);
			entity.put("tradeType", "001");
			entity.put("deposit", deposit);

			out.write(JsonUtil.createJSONObject("P002", entity).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略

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
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 获取调仓记录
	 * 
	 * @param tradeType
	 * @param limit
	 * @param offset
	 */
	@SuppressWarnings("resource")
	public static JsonReData getContractSettleList(String tradeType, String limit, String offset) {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject entity = new JSONObject();
			// limit and offset are forwarded as strings for the server to page the results.
			// tradeType comes from the caller here, unlike in sellNow.
			entity.put("tradeType", tradeType);
			entity.put("limit", limit);
			entity.put("offset", offset);

			out.write(JsonUtil.createJSONObject("P001", entity).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略
			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				JSONObject data = (JSONObject) jsonobj.get("data");
				// Only the elements array inside data is kept, as a list of generic maps. An
				// absent elements key makes getJSONArray return null, and the following toString
				// throws.
				List<Map<String, Object>> list = JSON.parseObject(data.getJSONArray("elements").toString(),new TypeReference<List<Map<String, Object>>>() {});
				reData.setDefaultValue(list);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 移仓记录
	 * 
	 * @param tradeType
	 * @param limit
	 * @param offset
	 */
	@SuppressWarnings("resource")
	public static JsonReData getContractSettleList2(String tradeType, String limit, String offset) {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// Takes the same parameters as getContractSettleList but sends code S009.
			JSONObject entity = new JSONObject();
			entity.put("tradeType", tradeType);
			entity.put("limit", limit);
			entity.put("offset", offset);

			out.write(JsonUtil.createJSONObject("S009", entity).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略
			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				JSONObject data = (JSONObject) jsonobj.get("data");
				// Here elements is bound to Contract objects rather than maps. Callers of this
				// method cast the payload to List of Contract.
				List<Contract> list = JSON.parseObject(data.getJSONArray("elements").toString(),new TypeReference<List<Contract>>() {});
				reData.setDefaultValue(list);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 获取交易中心的基本信息
	 */
	@SuppressWarnings("resource")
	public static JsonReData getDMInfo() {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			// No entity is built for this request.
			out = new DataOutputStream(conn.getOutputStream());

			// Passes null as the entity under code S021. What the envelope contains then depends
			// on createJSONObject.
			out.write(JsonUtil.createJSONObject("S021", null).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略

			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				
				// The data field is cast to JSONObject and copied into a map. If data is missing,
				// the cast yields null and toString throws after the success flag is already set.
				Map<String, Object> map =JSON.parseObject(((JSONObject) jsonobj.get("data")).toString(),new TypeReference<Map<String, Object>>() {});
				reData.setDefaultValue(map);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

	/**
	 * 获取利息费用
	 */
	@SuppressWarnings("resource")
	public static JsonReData getDMFee() {
		JsonReData reData = new JsonReData();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			// Code P011 with a null entity, as in getDMInfo.
			out.write(JsonUtil.createJSONObject("P011", null).toString().getBytes("UTF-8"));
			out.flush();

			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject jsonobj = JSON.parseObject(buffer.toString());
			
			
			String respCode = jsonobj.getString("respCode");
			String respMsg = jsonobj.getString("respMsg");// 0000忽略
			// Only one field of data is used on success.
			if ("0000".equals(respCode)) {
				reData.setSuss(true);
				JSONObject data = (JSONObject) jsonobj.get("data");
				
				// getString returns null when todayDueInterest is absent. In that case the result
				// has suss true and a null defaultValue.
				String buyMoneyTicks = data.getString("todayDueInterest");
				// The payload here is a String, not a map or list, so callers must cast it
				// differently from the other methods.
				reData.setDefaultValue(buyMoneyTicks);
			} else {
				reData.setSuss(false);
				reData.setRespMsg(respMsg);
			}
			reData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			JsonUtil.closeConn(out, in, conn);
		}
		return reData;
	}

}
