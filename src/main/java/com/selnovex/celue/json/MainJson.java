/*
 * Each public method makes one call to a remote JSON service and turns the reply into a JsonReData
 * object for the caller. The service calls share one pattern: open a fresh connection to
 * JsonUtil.strurl, write a request envelope built by JsonUtil.createJSONObject around a request
 * code and optional data, read the whole reply, then branch on respCode. Only the string 0000 sets
 * suss true and fills either the default value or keyed entries through putdata. Any other code
 * stores respMsg instead. Exceptions are printed and never rethrown, and the connection is always
 * closed in finally. syncLog is different: it signs values read from FirstActivity with
 * getMd5Value, sends them as a GET query to JsonUtil.logurl, and returns the raw reply text.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.FirstActivity;
import com.selnovex.celue.model.Master;
import com.selnovex.celue.model.Transaction;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields and only static methods. Each call opens and closes its own connection, so the
 * methods do not depend on each other and can be called in any order.
 */
public class MainJson {
	/**
	 * 首页数据
	 */
	public static JsonReData getMain() {
		// The result is filled one step at a time. After a caught exception it holds only what was
		// set before the failure, so suss can be true while respCode is still unset.
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			// The connection is opened and the body is written before getInputStream is called.
			// HttpURLConnection sends the request on that call and refuses output after it, so
			// this order must stay the same in every method here.
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// Request code B005 is sent with a null data argument. Whatever envelope that produces
			// is decided inside JsonUtil.createJSONObject.
			JSONObject jsonObject = JsonUtil.createJSONObject("B005", null);
			String requestData = jsonObject.toString();
			// The JSON text is written as UTF-8 bytes, which matches the UTF-8 reader used for the
			// reply below.
			out.write(requestData.getBytes("UTF-8"));
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			// readLine drops line breaks, so the reply is joined into one string without them.
			// JSON parsing accepts this.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			// Both status fields are read before the branch so that respCode can be recorded on
			// either outcome. Only the exact string 0000 counts as success. A missing respCode is
			// null and falls into the failure branch.
			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				// On success, the four text fields are stored as strings. The banner and index
				// arrays become lists of string maps, and newHandWelfare and invite each become a
				// single string map.
				JSONObject data = (JSONObject) returnJsonObject.get("data");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("customServiceUrl", data.getString("customServiceUrl"));
				map.put("questionUrl", data.getString("questionUrl"));
				map.put("newsLocateUrl", data.getString("newsLocateUrl"));
				map.put("announcement", data.getString("announcement"));
				// If banner, index, newHandWelfare or invite is absent, the getter returns null
				// and toString throws. The catch then leaves suss true with no default value and
				// no respCode.
				map.put("banner", JSON.parseObject(data.getJSONArray("banner").toString(),
						new TypeReference<List<Map<String, String>>>() {
				}));
				map.put("index", JSON.parseObject(data.getJSONArray("index").toString(),
						new TypeReference<List<Map<String, String>>>() {
				}));
				map.put("newHandWelfare", JSON.parseObject(data.getJSONObject("newHandWelfare").toString(),
						new TypeReference<Map<String, String>>() {
				}));
				map.put("invite", JSON.parseObject(data.getJSONObject("invite").toString(),
						new TypeReference<Map<String, String>>() {
				}));
				retData.setDefaultValue(map);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);

			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			// Failures are only printed. Callers must check suss and respCode to tell a failed
			// call from a successful one.
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		// A non-null object is returned in every case, including after a network or parse
		// exception.
		return retData;

	}

	/**
	 * 新版实盘交易列表
	 * 
	 * @return JsonReData
	 */
	public static JsonReData getNewTransactionList() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			// T010 is sent with an empty JSON object as its data argument, where getMain passes
			// null.
			JSONObject jsonObject = JsonUtil.createJSONObject("T010", new JSONObject());
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				
				// In this reply, data is itself the array of Master entries. If data is absent,
				// toString throws and the caught exception leaves respCode unset.
				List<Master> masters = JSON.parseObject(returnJsonObject.getJSONArray("data").toString(),
						new TypeReference<List<Master>>() {
				});
				retData.setDefaultValue(masters);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	

	/**
	 * 大师列表
	 * 
	 * @return JsonReData
	 */
	public static JsonReData getMasterList() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			// The flow and reply shape are the same as in getNewTransactionList; only the request
			// code T011 differs. Both put a List of Master into the default value.
			JSONObject jsonObject = JsonUtil.createJSONObject("T011", new JSONObject());
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				List<Master> masters = JSON.parseObject(returnJsonObject.getJSONArray("data").toString(),
						new TypeReference<List<Master>>() {
				});
				retData.setDefaultValue(masters);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}

	/**
	 * 交易列表（新版）
	 * 
	 * @param pageSize
	 *            分页条数
	 * @param pageNo
	 *            请求页标
	 * @return JsonReData
	 */
	public static JsonReData getNewOrderList(String pageSize, String pageNo) {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			// The paging values are sent as the strings passed in, under code P003. For example,
			// pageSize "10" and pageNo "1" produce data {"pageSize":"10","pageNo":"1"}.
			JSONObject jsonData = new JSONObject();
			jsonData.put("pageSize", pageSize);
			jsonData.put("pageNo", pageNo);

			JSONObject jsonObject = JsonUtil.createJSONObject("P003", jsonData);
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				// 解析出data的交易列表
				JSONObject returnJsonData = (JSONObject) returnJsonObject.get("data");
				List<Transaction> transactions = JSON.parseObject(returnJsonData.getJSONArray("list").toString(),
						new TypeReference<List<Transaction>>() {
				});

				retData.setDefaultValue(transactions);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	

	/**
	 * 获取验证码
	 */
	public static JsonReData getH5Key() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			// C007 is sent with null data, the same way getMain sends its request.
			JSONObject jsonObject = JsonUtil.createJSONObject("C007", null);
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);

				JSONObject data = (JSONObject) returnJsonObject.get("data");
				// Only authCode is kept, as a plain String default value. If the key is missing,
				// the value is null while suss stays true.
				String authCode = data.getString("authCode");
				retData.setDefaultValue(authCode);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}

	/**
	 * 上传照片
	 */
	public static JsonReData uploadPic(String uploadDoc) {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			JSONObject data = new JSONObject();
			// uploadDoc is placed into the payload exactly as the caller gives it.
			data.put("uploadDoc", uploadDoc);
			JSONObject jsonObject = JsonUtil.createJSONObject("C011", data);

			// These bytes use the platform default charset, while most requests here name UTF-8.
			// Any non-ASCII content in uploadDoc therefore depends on that default.
			out.write(jsonObject.toString().getBytes());

			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);

				JSONObject returnJsonData = (JSONObject) returnJsonObject.get("data");
				String picUrl = returnJsonData.getString("picUrl");
				String picPath = returnJsonData.getString("picPath");
				// Both results go through putdata under the keys picUrl and picPath, not
				// setDefaultValue, so callers read them by key.
				retData.putdata("picUrl", picUrl);
				retData.putdata("picPath", picPath);

			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	

	/**
	 * 我的
	 */
	public static JsonReData getMy() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			JSONObject jsonObject = JsonUtil.createJSONObject("A001", new JSONObject());
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				JSONObject data = (JSONObject) returnJsonObject.get("data");
				// The whole data object becomes one Map without selecting any fields, so every key
				// the server sends reaches the caller.
				Map<String, Object> map = JSON.parseObject(data.toString(),
						new TypeReference<Map<String, Object>>() {
				});
				retData.setDefaultValue(map);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;
	}

	/**
	 * 获取更新信息
	 */
	public static JsonReData getUpdateInfo() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());
			JSONObject jsonObject = JsonUtil.createJSONObject("C004", null);
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				JSONObject data = (JSONObject) returnJsonObject.get("data");
				// All five fields are read as strings, including isUpdate and isForce. getString
				// gives null for an absent key, and that null is stored under the same name
				// through putdata.
				String isUpdate = data.getString("isUpdate");
				String upgradeVersion = data.getString("upgradeVersion");
				String isForce = data.getString("isForce");
				String pkgUrl = data.getString("pkgUrl");
				String upgradeDesc = data.getString("upgradeDesc");
				retData.putdata("isUpdate", isUpdate);
				retData.putdata("upgradeVersion", upgradeVersion);
				retData.putdata("isForce", isForce);
				retData.putdata("pkgUrl", pkgUrl);
				retData.putdata("upgradeDesc", upgradeDesc);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}

	/**
	 * 消息中心消息列表
	 * 
	 * @param limit
	 *            分页条数
	 * @param offset
	 *            请求页标
	 * @return JsonReData
	 */
	public static JsonReData getMessageList(String limit, String offset) {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			JSONObject jsonData = new JSONObject();
			// This request pages by limit and offset rather than pageSize and pageNo, and uses
			// code L003.
			jsonData.put("limit", limit);
			jsonData.put("offset", offset);

			JSONObject jsonObject = JsonUtil.createJSONObject("L003", jsonData);
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				// 解析出data的消息列表
				JSONObject returnJsonData = (JSONObject) returnJsonObject.get("data");
				// The messages sit under data.msgs and stay untyped maps with Object values, so
				// callers convert each field themselves.
				List<Map<String, Object>> messages = JSON.parseObject(returnJsonData.getJSONArray("msgs").toString(),
						new TypeReference<List<Map<String, Object>>>() {
				});

				retData.setDefaultValue(messages);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	

	/**
	 * 系统公告消息列表
	 * 
	 * @param limit
	 *            分页条数
	 * @param offset
	 *            请求页标
	 * @return JsonReData
	 */
	public static JsonReData getAnnouncementList(String limit, String offset) {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			JSONObject jsonData = new JSONObject();
			jsonData.put("limit", limit);
			jsonData.put("offset", offset);

			// This builds the same paging request as getMessageList but with code L007.
			JSONObject jsonObject = JsonUtil.createJSONObject("L007", jsonData);
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);

				// The reply shape differs from getMessageList: here data is itself the array, not
				// an object holding msgs.
				List<Map<String, Object>> messages = JSON.parseObject(returnJsonObject.getJSONArray("data").toString(),
						new TypeReference<List<Map<String, Object>>>() {
				});

				retData.setDefaultValue(messages);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	

	/**
	 * 全部已读
	 */
	public static JsonReData setAllReaded() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			// L004 carries null data. Nothing is marked locally, so callers learn the outcome only
			// from suss, respCode and respMsg.
			JSONObject jsonObject = JsonUtil.createJSONObject("L004", null);
		
			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				// On success no data is read; only the status fields are set.
				retData.setSuss(true);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}

	/**
	 * 移除消息
	 */
	public static JsonReData removeMessage(String id) {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			JSONObject jsonData = new JSONObject();
			// The id is sent unchanged under key id with code L005. setMessageReaded sends the
			// same body shape with code L006.
			jsonData.put("id", id);

			JSONObject jsonObject = JsonUtil.createJSONObject("L005", jsonData);

			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}

	/**
	 * 消息置为已读
	 */
	public static JsonReData setMessageReaded(String id) {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			JSONObject jsonData = new JSONObject();
			jsonData.put("id", id);

			// Differs from removeMessage only in the request code L006.
			JSONObject jsonObject = JsonUtil.createJSONObject("L006", jsonData);

			out.write(jsonObject.toString().getBytes("UTF-8"));
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());
			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				// As with removeMessage, success sets only the status and carries no payload.
				retData.setSuss(true);
			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	
	/**
	 * 获取福利
	 */
	public static JsonReData getWelfare() {
		JsonReData retData = new JsonReData();

		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;

		try {
			conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			conn.connect();
			out = new DataOutputStream(conn.getOutputStream());

			// This uses the single-argument createJSONObject and adds the empty data object
			// itself. The body is then encoded with the platform default charset rather than
			// UTF-8.
			JSONObject jsonObject = JsonUtil.createJSONObject("M016");
			jsonObject.put("data", new JSONObject());
			out.write(jsonObject.toString().getBytes());
			out.flush();

			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// 返回请求结果
			JSONObject returnJsonObject = JSON.parseObject(sb.toString());

			String respCode = returnJsonObject.getString("respCode");
			String respMsg = returnJsonObject.getString("respMsg");
			if ("0000".equals(respCode)) {
				retData.setSuss(true);
				JSONObject returnJsonData = (JSONObject) returnJsonObject.get("data");
				// point and redEnvelopes are stored by key as strings. Either one is null if the
				// reply omits it.
				String point = returnJsonData.getString("point");
				String redEnvelopes = returnJsonData.getString("redEnvelopes");
				retData.putdata("point", point);
				retData.putdata("redEnvelopes", redEnvelopes);

			} else {
				retData.setSuss(false);
				retData.setRespMsg(respMsg);
			}
			retData.setRespCode(respCode);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}

		return retData;

	}
	
	/**
	 * 同步日志
	 */
	public static String syncLog(String event_type) {

		JsonReData retData = new JsonReData();
		// The values come from static fields of FirstActivity, so those fields must be set before
		// logging.
		String distinct_id = FirstActivity.mobile;
		String device_id = FirstActivity.devId;
		String app_chan = FirstActivity.channel;				
		String app_ver = FirstActivity.version;
		// userstate true is sent as 1 and false as 0.
		String is_login =FirstActivity.userstate? "1" : "0";
		// app_time is the current epoch time in milliseconds, as text.
		String app_time = String.valueOf(System.currentTimeMillis());
		// 签名参数
		List<String> signValues = new ArrayList<String>();
		signValues.add(event_type);
		signValues.add(distinct_id);
		signValues.add(device_id);
		signValues.add(app_chan);
		signValues.add(app_ver);
		signValues.add(is_login);
		signValues.add(app_time);
		// 重写比较方法 按照字母正序排序
		Collections.sort(signValues, new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				return arg0.toString().compareTo(arg1.toString());
			}
		});
		StringBuilder signStr = new StringBuilder();
		for (Object object : signValues) {
			signStr.append(object.toString());
		}
		// The MD5 of the joined, sorted values becomes app_sign, written as lowercase hex.
		String app_sign = getMd5Value(signStr.toString()).toLowerCase();
		// Values go into the query exactly as they are, with no encoding. A value containing & or
		// = would therefore change the parameters the server sees.
		String url = JsonUtil.logurl + "/api/syncLog?event_type=" + event_type + "&distinct_id=" + distinct_id
				+ "&device_id=" + device_id + "&app_chan=" + app_chan + "&app_ver=" + app_ver + "&is_login="
				+ is_login + "&app_sign=" + app_sign + "&app_time=" + app_time;
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		BufferedReader in = null;
		// result stays empty when the request fails, so callers get an empty string rather than
		// null after any caught error.
		String result = "";
		try {
			// This is a GET with no request body. out stays null and is passed to closeConn only
			// to reuse the shared close helper.
			conn = JsonUtil.createGetConnection(url);
			conn.connect();
			// 获取输入流
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer("");
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 断开连接
			JsonUtil.closeConn(out, in, conn);
		}
		return result;
	}

	/**
	 * 同步日志的MD5加密方式
	 */
	public static String getMd5Value(String sSecret) {
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset. Non-ASCII input can therefore give
			// different digests on systems with different defaults.
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			// Each of the 16 digest bytes becomes two lowercase hex digits, giving a 32-character
			// string.
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so adding 256 maps -1 to 255 (ff) and -128 to 128 (80).
				i = b[offset];
				if (i < 0)
					i += 256;
				// toHexString drops leading zeros, so values below 16 get one added: byte 10 gives
				// a, padded to 0a.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// If MD5 is unavailable, an empty string is returned, and syncLog then sends it as
			// app_sign.
			return "";
		}
	}



}
