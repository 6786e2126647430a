/*
 * Requests two money reports from the server. Each call posts a signed envelope with its own
 * business type to JsonUtil.strurl, reads the whole reply, and turns it into a JsonReData. A
 * respCode of "0000" marks success. Any exception leaves suss false, respCode null and the default
 * message, and closeConn runs in finally either way.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.model.MoneyDetail;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyJson {

	public static JsonReData getMyMoney() {
		DataOutputStream out = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		JsonReData obj = new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// Sends an empty data object rather than null, so the sign covers only the imei
			// prefix.
			JSONObject jsonParam = JsonUtil.createJSONObject("A001", new JSONObject());
			// The body must be written and flushed before getInputStream, which waits for the
			// server's reply.
			out.write(jsonParam.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line = "";
			// readLine drops line breaks, so the reply is joined into one string; JSON parses the
			// same without them.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject json = JSON.parseObject(buffer.toString());
			String respCode = json.getString("respCode");
			String respMsg = json.getString("respMsg");
			if ("0000".equals(respCode)) {
				obj.setSuss(true);
				JSONObject data = (JSONObject)json.get("data");
				// The data object is reparsed into a plain Map and stored as defaultValue; datas
				// stays empty on this path.
				Map<String,Object> map = JSON.parseObject(data.toString(), new TypeReference<Map<String,Object>>(){});
				obj.setDefaultValue(map);
			}else{
				obj.setSuss(false);
				// The server's message is copied only on failure, replacing JsonReData's default
				// text.
				obj.setRespMsg(respMsg);
			}
			obj.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			JsonUtil.closeConn(out, reader, conn);
		}
		return obj;
	}

	public static JsonReData getMyMoneyDetail(String month) {
		DataOutputStream out = null;
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		JsonReData obj = new JsonReData();
		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject entity = new JSONObject();
			entity.put("month", month);
			JSONObject jsonParam = JsonUtil.createJSONObject("A002", entity);
			out.write(jsonParam.toString().getBytes("UTF-8"));
			out.flush();
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buffer = new StringBuffer("");
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			JSONObject json = JSON.parseObject(buffer.toString());
			String respCode = json.getString("respCode");
			String respMsg = json.getString("respMsg");
			if ("0000".equals(respCode)) {
				obj.setSuss(true);
				JSONObject data = (JSONObject)json.get("data");
				// 原始类型的 Map,用于在 datas 中同时存放字符串和明细列表
				Map map = new HashMap<String, Object>();
				String date = data.getString("date");
				String week = data.getString("week");
				map.put("date", date);
				map.put("week", week);
				// items is converted into a MoneyDetail list, while date and week are kept as
				// strings.
				map.put("items", JSON.parseObject(data.getJSONArray("items").toString(), new TypeReference<List<MoneyDetail>>(){}));
				obj.setDatas(map);
			}else{
				obj.setSuss(false);
				obj.setRespMsg(respMsg);
			}
			obj.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			JsonUtil.closeConn(out, reader, conn);
		}
		return obj;
	}

}
