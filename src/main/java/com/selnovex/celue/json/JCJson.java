/*
 * Wraps each remote trading operation in a static method that opens an HTTP connection to the
 * shared JsonUtil.strurl endpoint. Each method posts one UTF-8 JSON request, built by
 * JsonUtil.createJSONObject from a service code and a parameter object, and reads the whole reply.
 * The reply's respCode is then checked: "0000" means success and the method copies a payload from
 * the reply's data object into JsonReData.defaultValue, while any other code stores respMsg
 * instead. The methods share no state; each call owns its connection and streams, which
 * JsonUtil.closeConn releases in a finally block. Exceptions are printed and swallowed, so callers
 * must inspect the returned JsonReData rather than catch anything.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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

/**
 * Every method repeats one request/response sequence and differs only in the service code, the
 * parameter keys and which part of data it keeps. The service code alone tells the remote side
 * which operation to run, so methods with identical bodies but different codes, such as buyNow and
 * buyCalculate, do different things.
 */
public class JCJson {

    // 获取股票的默认交易信息
    public static JsonReData getDefaultStock(String stockCode) {
        // Sends service S016 with the stock code and, on success, gathers the stock and its buying
        // configuration into one Map under defaultValue. respCode is recorded only when the reply
        // was parsed without an exception, so a null respCode means the exchange failed or the
        // reply carried no respCode.
        JsonReData jsonReData = new JsonReData();
        // The three handles start as null so the finally block can pass them to closeConn however
        // far the try block got; a failure in createHttpURLConnection leaves all three null.
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            // The body is written and flushed before getInputStream is called, because that call
            // is where HttpURLConnection sends the request and waits for the reply.
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("stockCode", stockCode);//股票代码
            // The parameters go inside the envelope that createJSONObject builds around the
            // service code, so these keys must match what the remote side expects for that code.
            JSONObject request = JsonUtil.createJSONObject("S016", js);
            String jsonString = request.toString();
            // The request is encoded as UTF-8, the same charset the reply is decoded with below,
            // so non-ASCII text survives both directions.
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            // The reply is decoded as UTF-8 whatever charset the server may declare in its
            // headers.
            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            // readLine strips line terminators, so a reply spread over several lines is joined
            // without separators. JSON tolerates this because whitespace between tokens is
            // optional and line breaks cannot appear unescaped inside strings.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            // If the body is not a JSON object, parsing or the getString calls that follow throw,
            // and the catch block returns jsonReData without any setter having been called.
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            // The constant comes first so a missing respCode (null) falls into the failure branch
            // instead of throwing. For example, a reply of {"respCode":"1001","respMsg":"busy"}
            // gives suss false, respMsg "busy" and respCode "1001".
            if ("0000".equals(respCode)) {
                // suss is set before the payload is read. If data or a nested field is missing,
                // the resulting exception reaches the catch block with suss already true while
                // defaultValue and respCode stay unset.
                jsonReData.setSuss(true);

                // fastjson stores nested objects as JSONObject, so this cast holds when data is an
                // object. If data is absent, the value is null and the next line throws into the
                // catch block.
                JSONObject data = (JSONObject) reJson.get("data");
                JSONObject stockObject = data.getJSONObject("stock");
                // The anonymous TypeReference subclass keeps the target type available at runtime,
                // so fastjson can bind the stock object's fields onto a Stock after it is turned
                // back into text.
                Stock stock = JSON.parseObject(stockObject.toString(), new TypeReference<Stock>() {
                });
                // getString returns text even when the reply holds a number, so remainingBuyTimes
                // reaches the map as a String.
                String remainingBuyTimes = data.getString("remainingBuyTimes");
                JSONObject conf = data.getJSONObject("conf");
                // leverMultiples must be a JSON array of integers; for example, [2,3,5] becomes
                // Integer[]{2,3,5}. A missing array makes getJSONArray return null, and toString
                // then throws.
                Integer[] leverMultiples = JSON.parseObject(conf.getJSONArray("leverMultiples").toString(), new TypeReference<Integer[]>() {
                });
                String deferredFeeDesc = conf.getString("deferredFeeDesc");
                // Each tick stays an untyped Map inside a raw List, so its keys and value types
                // are whatever the reply sends.
                List<Map> buyMoneyTicks = JSON.parseObject(conf.getJSONArray("buyMoneyTicks").toString(), new TypeReference<List<Map>>() {
                });

                // The five values are bundled under fixed keys. Callers read them back by these
                // exact names and cast each one to the type stored here.
                Map<String, Object> defaultValue = new HashMap<>();
                defaultValue.put("remainingBuyTimes", remainingBuyTimes);
                defaultValue.put("leverMultiples", leverMultiples);
                defaultValue.put("deferredFeeDesc", deferredFeeDesc);
                defaultValue.put("buyMoneyTicks", buyMoneyTicks);
                defaultValue.put("stock", stock);
                jsonReData.setDefaultValue(defaultValue);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            // This is set after both branches, so the raw code is available to callers on success
            // and failure alike.
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            // Any Exception, including connection failures, I/O errors and parse failures, is
            // printed and not rethrown, so the method still returns the partly filled jsonReData.
            e.printStackTrace();
        } finally {
            // This runs on every path, including when creation or connect failed and some handles
            // are still null.
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }


    // 买入
    public static JsonReData buyNow(String stockCode, String leverMultiple, String deposit, String priceType, String orderPrice) {
        // Posts service S011 with the order fields exactly as the caller's strings, with no
        // validation or number conversion here. On success, defaultValue holds only
        // data.stockContractId as a String.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("stockCode", stockCode);//股票代码
            js.put("leverMultiple", leverMultiple); // 买入的倍数
            js.put("deposit", deposit);// 买入的本金
            js.put("priceType", priceType);// 价格类型
            js.put("orderPrice", orderPrice);// 委托价格
            JSONObject request = JsonUtil.createJSONObject("S011", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);
                // The data object is read only on the success branch; a failure reply needs no
                // data field.
                JSONObject data = (JSONObject) reJson.get("data");

                // getString gives null when stockContractId is absent; suss then stays true with a
                // null defaultValue.
                String stockContractId = data.getString("stockContractId");


                jsonReData.setDefaultValue(stockContractId);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }


    //卖出
    public static JsonReData sellNow(String orderId, String orderPrice) {
        // Uses service S025, and the caller's orderPrice is sent under the key sellPrice, so the
        // wire name differs from the parameter name. No field of data is read on success, so only
        // suss and respCode report the outcome.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("orderId", orderId);//合约id
            js.put("sellPrice", orderPrice);// 委托价格
            JSONObject request = JsonUtil.createJSONObject("S025", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            // defaultValue is never set here, so callers of this overload should not read it.
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    //卖出     不带委托价格
    public static JsonReData sellNow(String orderId) {
        // This overload sends only orderId and uses service S018 rather than S025. Choosing an
        // overload therefore chooses the remote operation, not just whether a price is included.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("orderId", orderId);//合约id
            // Only the service code separates this request from the cancel requests below, which
            // send the same single orderId key.
            JSONObject request = JsonUtil.createJSONObject("S018", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    //取消交易
    public static JsonReData cancelTransaction(String orderId) {
        // Sends service S020 with just orderId. Like the sell methods, it reads no payload, so
        // success is reported only through suss and respCode.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("orderId", orderId);//合约id
            JSONObject request = JsonUtil.createJSONObject("S020", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            // respCode is still recorded on success, which lets callers tell a "0000" reply apart
            // from a failed exchange that left respCode null.
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    //取消撤单
    public static JsonReData cancelTransaction2(String orderId) {
        // Builds the same request as cancelTransaction but with service S024. The two methods
        // differ only in that code, so swapping them sends the other operation.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("orderId", orderId);//合约id

            JSONObject request = JsonUtil.createJSONObject("S024", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    //计算结果
    public static JsonReData buyCalculate(String stockCode, String leverMultiple, String deposit, String priceType, String orderPrice) {
        // Takes the same five fields as buyNow and builds an identical parameter object, but
        // service S017 makes it a calculation request whose whole data object comes back for the
        // caller to read.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());

            JSONObject js = new JSONObject();
            js.put("stockCode", stockCode);//股票代码
            js.put("leverMultiple", leverMultiple); // 买入的倍数
            js.put("deposit", deposit);// 买入的本金
            js.put("priceType", priceType);// 价格类型
            js.put("orderPrice", orderPrice);// 委托价格

            // The service code must stay S017 here: with S011 this identical body would be sent as
            // the buyNow request.
            JSONObject request = JsonUtil.createJSONObject("S017", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

                JSONObject data = (JSONObject) reJson.get("data");
                // A raw TypeReference<Map> is used, so each value keeps the type fastjson chose
                // while parsing; for example, nested objects stay JSONObject.
                Map<String, Object> result=JSON.parseObject(data.toString(),new TypeReference<Map>(){});
                jsonReData.setDefaultValue(result);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    //追加保证金
    public static JsonReData addCautionMoney(String orderId, String deposit) {
        // Sends service P010 with orderId and the additional deposit as given. Like the sell and
        // cancel calls, it reads no payload.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("orderId", orderId);//合约id
            js.put("deposit", deposit);// 追加的保证金
            JSONObject request = JsonUtil.createJSONObject("P010", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    //查询未平仓交易合约
    public static JsonReData getContractSettleList(String limit,String offset) {
        // Sends service P009 with limit and offset passed through as the caller's strings for
        // paging, unchecked here.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("limit", limit);
            js.put("offset", offset);
            JSONObject request = JsonUtil.createJSONObject("P009", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

                JSONObject data = (JSONObject) reJson.get("data");
                // The list lives in data.elements; a missing elements key makes toString on the
                // next line throw into the catch block.
                JSONArray elements = data.getJSONArray("elements");
                // Each element stays a Map<String,Object>, so no model class constrains its
                // fields; getContractSettleList2 binds its elements to Contract instead.
                List<Map<String, Object>> contracts = JSON.parseObject(elements.toString(), new TypeReference<List<Map<String, Object>>>() {
                });
                jsonReData.setDefaultValue(contracts);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }
    /**
     * Sends the same paging request under service S019 but binds the elements to Contract objects.
     * fastjson ignores reply fields that Contract has no property for, and properties absent from
     * the reply keep the values Contract starts with.
     */
    public static JsonReData getContractSettleList2(String limit,String offset) {
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject js = new JSONObject();
            js.put("limit", limit);
            js.put("offset", offset);
            JSONObject request = JsonUtil.createJSONObject("S019", js);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);

                JSONObject data = (JSONObject) reJson.get("data");
                JSONArray elements = data.getJSONArray("elements");
                // An empty elements array parses to an empty list, so a successful page with no
                // contracts gives suss true and an empty list in defaultValue.
                List<Contract> contracts = JSON.parseObject(elements.toString(), new TypeReference<List<Contract>>() {
                });
                jsonReData.setDefaultValue(contracts);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    /**
     * 获取券商信息
     * @return
     */
    public static JsonReData getJCInfo() {
        // Passes null parameters to createJSONObject because service S022 is sent without any. On
        // success the whole data object is returned as a Map.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject request = JsonUtil.createJSONObject("S022", null);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);
                JSONObject data = (JSONObject) reJson.get("data");
                // As in buyCalculate, the raw Map keeps fastjson's parsed value types, so callers
                // must cast each entry themselves.
                Map<String, Object> info = JSON.parseObject(data.toString(), new TypeReference<Map>() {
                });
                jsonReData.setDefaultValue(info);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        return jsonReData;
    }

    /**
     * 获取手续费信息
     * @return
     */
    public static JsonReData getJCFee() {
        // Sends service P012, also with no parameters. On success only data.todayDueInterest is
        // kept, as a String, and any other data fields are discarded.
        JsonReData jsonReData = new JsonReData();
        HttpURLConnection con = null;
        DataOutputStream out = null;
        BufferedReader br = null;
        try {
            con = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            con.connect();
            out = new DataOutputStream(con.getOutputStream());
            JSONObject request = JsonUtil.createJSONObject("P012", null);
            String jsonString = request.toString();
            out.write(jsonString.getBytes("UTF-8"));
            out.flush();

            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            String s = sb.toString();
            JSONObject reJson = JSON.parseObject(s);
            String respCode = reJson.getString("respCode");
            String respMsg = reJson.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonReData.setSuss(true);
                JSONObject data = (JSONObject) reJson.get("data");
                // getString converts a numeric todayDueInterest to text and gives null when the
                // key is absent, so defaultValue can be null even on success.
                String todayDueInterest = data.getString("todayDueInterest");
                jsonReData.setDefaultValue(todayDueInterest);
            } else {
                jsonReData.setSuss(false);
                jsonReData.setRespMsg(respMsg);
            }
            jsonReData.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, br, con);
        }
        // As in every method here, the same object is returned on success, failure and exception,
        // so suss, respCode and respMsg together tell which case occurred.
        return jsonReData;
    }



}
