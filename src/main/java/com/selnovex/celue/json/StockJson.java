/*
 * Client-side wrappers for a stock service: each public static method makes one HTTP round trip to
 * JsonUtil.strurl and returns the outcome in a new JsonReData. Every call follows the same order:
 * open and connect, write a JSON request built by JsonUtil.createJSONObject from a request code
 * and a model object, read the whole UTF-8 reply, and parse it with fastjson. A respCode of "0000"
 * marks success, and the "data" payload is then mapped to Stock lists, a map, or HisData bars for
 * the kline library. The two chart methods share the static date formats and the unit-parsing
 * helpers at the end of the class.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.guoziwei.klinelib.model.HisData;
import com.selnovex.celue.model.KModel;
import com.selnovex.celue.model.LineModel;
import com.selnovex.celue.model.Stock;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state; the only shared fields are the two static date formats used by
 * getStockMinuteList and getStockKLine.
 */
public class StockJson {

    /**
     * Sends limit and offset as strings under request code S012. On success the reply's "data" is
     * an object whose "elements" array becomes a List<Stock> stored as the default value. On
     * failure only respMsg is kept.
     */
    public static JsonReData getMyStockList(String limit, String offset) {
        JsonReData jsonR = new JsonReData();

        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            // Each method opens its own connection and never reuses one, so the calls carry no
            // state between them.
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("limit", limit);
            modelJson.put("offset", offset);
            // The code and the model object are handed to JsonUtil.createJSONObject, and its
            // result is the only thing written to the request body.
            JSONObject sendJson = JsonUtil.createJSONObject("S012", modelJson);
            // The body is encoded as UTF-8 explicitly, matching the decoding of the reply two
            // steps later, so non-ASCII text survives both ways.
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            // Reading the input stream is what waits for the server's reply, so it must come after
            // the write and flush.
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            // readLine strips line terminators, so a multi-line reply is joined with its newlines
            // removed before parsing.
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            // If the body is not a JSON object, this throws, and control goes straight to the
            // catch block with no respCode set.
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            // Comparing in this order means a missing respCode, which comes back as null, takes
            // the failure branch instead of throwing.
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                // This cast throws ClassCastException if "data" is not an object, and the catch
                // block then returns jsonR with success already set to true but no default value.
                JSONObject data = (JSONObject)jsonObject.get("data");
                JSONArray elements = data.getJSONArray("elements");
                // The array is serialized back to text and parsed again so that fastjson can bind
                // it to the generic List<Stock> that the TypeReference describes.
                List<Stock> stocks = JSON.parseObject(elements.toString(),
                        new TypeReference<List<Stock>>(){});
                jsonR.setDefaultValue(stocks);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            // respCode is stored for both outcomes, but only when the reply was parsed this far;
            // after an exception it is left unset.
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path. out and bufferedReader are still null when the failure came
            // before they were assigned, and they are passed to closeConn as they are.
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Removes the given codes under request code S014. Success or failure is signalled only
     * through suss, respCode and respMsg, and no data is read. With no arguments it sends an empty
     * array.
     */
    public static JsonReData removeStock(String... stockCodes) {
        JsonReData jsonR = new JsonReData();

        DataOutputStream out = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            // fastjson writes a Java String array as a JSON array of strings, so the server
            // receives "stockCodes" as a list.
            modelJson.put("stockCodes", stockCodes);
            JSONObject sendJson = JsonUtil.createJSONObject("S014", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends the code array under request code S015 and reports only the outcome. It takes a plain
     * array rather than varargs, so callers must build the array themselves.
     */
    public static JsonReData setTopStock(String[] stockCodes) {
        JsonReData jsonR = new JsonReData();

        DataOutputStream out = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            // A null array is still put under "stockCodes", and how it appears in the request is
            // left to fastjson's serialization of nulls.
            modelJson.put("stockCodes", stockCodes);
            JSONObject sendJson = JsonUtil.createJSONObject("S015", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends a single code under request code S013 and reports only the outcome. Its key is the
     * singular "stockCode", unlike the removal and pinning calls.
     */
    public static JsonReData addStock(String stockCode) {
        JsonReData jsonR = new JsonReData();

        DataOutputStream out = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            // The value is sent as given, and there is no check here for empty or null input.
            modelJson.put("stockCode", stockCode);
            JSONObject sendJson = JsonUtil.createJSONObject("S013", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends request code S001 with no model. On success, "data" must be a top-level array, which
     * is bound to a List<Stock>.
     */
    public static JsonReData getStockList() {
        JsonReData jsonR = new JsonReData();

        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            // A null model is passed, so whatever body JsonUtil.createJSONObject builds for null
            // is what the server gets.
            JSONObject sendJson = JsonUtil.createJSONObject("S001", null);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                // Here "data" is expected to be an array, not an object as in getMyStockList. A
                // different shape ends in the catch block with suss already true.
                JSONArray data = (JSONArray)jsonObject.get("data");
                List<Stock> stocks = JSON.parseObject(data.toString(),
                        new TypeReference<List<Stock>>(){});
                jsonR.setDefaultValue(stocks);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Fetches one stock under request code S002. On success the "data" object is bound to a single
     * Stock and stored as the default value.
     */
    public static JsonReData getStock(String stockCode) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("stockCode", stockCode);
            JSONObject sendJson = JsonUtil.createJSONObject("S002", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                // If "data" is absent, get returns null and the next line's toString throws, which
                // ends in the catch block.
                JSONObject data = (JSONObject)jsonObject.get("data");
                Stock stock = JSON.parseObject(data.toString(),
                        new TypeReference<Stock>(){});
                jsonR.setDefaultValue(stock);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends the code under request code S003. On success every field of the "data" object becomes
     * an entry of a Map<String, String>, so callers read the values by key.
     */
    public static JsonReData getFivePrice(String stockCode) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("stockCode", stockCode);
            JSONObject sendJson = JsonUtil.createJSONObject("S003", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                JSONObject data = (JSONObject)jsonObject.get("data");
                // Binding to Map<String, String> turns numeric JSON values into their string form,
                // so callers parse numbers themselves.
                Map<String, String> fivePrice = JSON.parseObject(data.toString(),
                        new TypeReference<Map<String, String>>(){});
                jsonR.setDefaultValue(fivePrice);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends the code under request code S004 and turns the reply into minute bars. On success,
     * "preClose" from the data object is stored with putdata. Each entry of "charts" becomes one
     * HisData whose close is the point's price, whose open is the previous point's price, and
     * whose volume and time are parsed from text.
     */
    public static JsonReData getStockMinuteList(String stockCode) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("stockCode", stockCode);
            JSONObject sendJson = JsonUtil.createJSONObject("S004", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                JSONObject data = (JSONObject)jsonObject.get("data");
                // This is stored before the charts are read. If any later step throws, jsonR still
                // holds preClose and suss true, but no list and no respCode.
                jsonR.putdata("preClose", data.get("preClose").toString());
                List<LineModel> charts = JSON.parseObject(data.getJSONArray("charts").toString(),
                        new TypeReference<List<LineModel>>(){});
                // 100 is only the starting capacity; the list grows to hold every chart point.
                List<HisData> hisDataList = new ArrayList(100);
                for (int i = 0; i < charts.size(); i++) {
                    LineModel lineModel = charts.get(i);
                    HisData hisData = new HisData();
                    hisData.setClose(lineModel.getPrice());
                    // Volume text may end in the unit 手 or 万手. formatVolume turns it into lots in
                    // place on the parsed model before conversion, so "123.7手" becomes "123" and
                    // "2.5万手" "25000".
                    if (lineModel.getVolumeText().endsWith("手")) {
                        lineModel.setVolumeText(String.valueOf(formatVolume(lineModel.getVolumeText())));
                    }
                    // Values without a unit are read as a double and then cut to a long, so "45.9"
                    // becomes 45. Non-numeric text throws, which abandons the whole list through
                    // the outer catch.
                    hisData.setVol(Double.valueOf(lineModel.getVolumeText()).longValue());
                    // Minute points carry only a price, so a bar's open is taken from the point
                    // before it. For prices 10.0, 10.2 and 10.1, the opens are 0, 10.0 and 10.2,
                    // and the first bar's open is fixed at 0.
                    if (i == 0) {
                        hisData.setOpen(0);
                    } else {
                        hisData.setOpen(charts.get(i - 1).getPrice());
                    }
                    try {
                        // The date and time strings are joined and parsed as yyyyMMddHHmmss, so an
                        // 8-digit date must be followed by a 6-digit time. A ParseException only
                        // leaves this bar's date unset, and the bar is still added.
                        hisData.setDate(timeFormat.parse(lineModel.getDate() + lineModel.getTime()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    hisDataList.add(hisData);
                }
                jsonR.setDefaultValue(hisDataList);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends stockCode, offset and limit under request code S005. On success the "data" array is
     * bound to KModel records, and each one becomes a HisData with its open, high, low and close
     * copied across, and its volume, amount and day parsed from text.
     */
    public static JsonReData getStockKLine(String stockCode, String offset, String limit) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("stockCode", stockCode);
            // offset comes before limit in this signature, unlike getMyStockList, which takes
            // limit first.
            modelJson.put("offset", offset);
            modelJson.put("limit", limit);
            JSONObject sendJson = JsonUtil.createJSONObject("S005", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                // "data" must be a top-level array here, and any other shape ends in the catch
                // block after suss has been set.
                JSONArray data = (JSONArray)jsonObject.get("data");
                List<KModel> kModelList = JSON.parseObject(data.toString(),
                        new TypeReference<List<KModel>>(){});
                List<HisData> hisDataList = new ArrayList(100);
                for (int i = 0; i < kModelList.size(); i++) {
                    KModel kModel = kModelList.get(i);
                    HisData hisData = new HisData();
                    hisData.setClose(kModel.getClose());
                    // Unlike the minute bars, each bar's open comes from the server and not from
                    // the previous bar.
                    hisData.setOpen(kModel.getOpen());
                    hisData.setHigh(kModel.getHigh());
                    hisData.setLow(kModel.getLow());
                    // Volume text is converted by formatVolume, so "2.5万手" becomes 25000 and
                    // "300手" becomes 300.
                    hisData.setVol(StockJson.formatVolume(kModel.getVolume()));
                    // formatamount leaves the amount in units of 万, so "1.2亿" is stored as
                    // 12000.0.
                    hisData.setAmountVol(formatamount(kModel.getAmount()));
                    try {
                        // Day bars carry only a date, parsed as yyyyMMdd, so the time is midnight
                        // in the default time zone. A bad date leaves the bar's date unset, and
                        // the bar is still added.
                        hisData.setDate(dayFormat.parse(kModel.getDate()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    hisDataList.add(hisData);
                }
                jsonR.setDefaultValue(hisDataList);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends tradeType under request code S007. On success the "data" array is bound to a
     * List<Stock>, in the same way as getStockList.
     */
    public static JsonReData getHotStockList(String tradeType) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("tradeType", tradeType);
            JSONObject sendJson = JsonUtil.createJSONObject("S007", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                JSONArray data = (JSONArray)jsonObject.get("data");
                List<Stock> stocks = JSON.parseObject(data.toString(),
                        new TypeReference<List<Stock>>(){});
                jsonR.setDefaultValue(stocks);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends an array of codes under request code S008. On success the "data" array is bound to a
     * List<Stock>.
     */
    public static JsonReData getStockInfoList(String[] stockCodes) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("stockCodes", stockCodes);
            JSONObject sendJson = JsonUtil.createJSONObject("S008", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                // getJSONArray is used here instead of a direct cast. When "data" is missing it
                // returns null, and the next line then throws into the catch block.
                JSONArray data = jsonObject.getJSONArray("data");
                List<Stock> stocks = JSON.parseObject(data.toString(),
                        new TypeReference<List<Stock>>(){});
                jsonR.setDefaultValue(stocks);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends the codes under request code S006 and reports only the outcome, without reading any
     * payload.
     */
    public static JsonReData commitSearch(String... stockCodes) {
        JsonReData jsonR = new JsonReData();

        DataOutputStream out = null;
        BufferedReader bufferedReader = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("stockCodes", stockCodes);
            JSONObject sendJson = JsonUtil.createJSONObject("S006", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }

    /**
     * Sends the query text under request code S023. On success each element of "data" is kept as
     * an untyped map, so callers read the fields by key.
     */
    public static JsonReData searchStockList(String query) {
        JsonReData jsonR = new JsonReData();
        BufferedReader bufferedReader = null;
        DataOutputStream out = null;
        HttpURLConnection conn = null;
        try {
            conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject modelJson = new JSONObject();
            modelJson.put("query", query);
            JSONObject sendJson = JsonUtil.createJSONObject("S023", modelJson);
            out.write(sendJson.toString().getBytes("UTF-8"));
            out.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String str = "";
            while((str = bufferedReader.readLine()) != null){
                sb.append(str);
            }
            JSONObject jsonObject = JSON.parseObject(sb.toString());
            String respCode = jsonObject.getString("respCode");
            String respMsg = jsonObject.getString("respMsg");
            if ("0000".equals(respCode)) {
                jsonR.setSuss(true);
                JSONArray data = jsonObject.getJSONArray("data");
                // Binding to Map<String, Object> keeps each value as fastjson parsed it, such as a
                // String, a number or a nested JSONObject, so callers must cast.
                List<Map<String,Object>> stocks = JSON.parseObject(data.toString(),
                        new TypeReference<List<Map<String,Object>>>(){});
                jsonR.setDefaultValue(stocks);
            } else {
                jsonR.setSuss(false);
                jsonR.setRespMsg(respMsg);
            }
            jsonR.setRespCode(respCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            JsonUtil.closeConn(out, bufferedReader, conn);
        }
        return jsonR;
    }


    /**
     * Both formats use the default locale and time zone. Because they are static, every call in
     * the class shares the same two instances.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * Converts amount text to a double in units of 万. null gives 0.0. Text with any other suffix
     * makes Double.valueOf throw NumberFormatException, and the call site does not catch it inside
     * the bar loop.
     */
    private static Double formatamount(String amount) {
        if (amount == null) {
            return 0.0;
        }
        // 1 亿 is 10000 万, so "3.5亿" gives 3.5 × 10000 = 35000.0.
        if (amount.endsWith("亿")) {
            return Double.valueOf(amount.substring(0, amount.length() - 1)) * 10000;
        } else if (amount.endsWith("万")) {
            return Double.valueOf(amount.substring(0, amount.length() - 1));
        } else {
            // Text without a unit is returned as its own value, for example "1500" gives 1500.0.
            return Double.valueOf(amount);
        }
    }

    /**
     * Converts volume text to a whole number of 手 (lots), cutting off any fraction. null gives 0.
     * Note that the minute-bar loop calls it only for text that ends in 手.
     */
    private static long formatVolume(String volume) {
        if (volume == null) {
            return 0;
        }
        // "万手" is checked before "手" because it also ends in 手. In the other order, "2.5万手" would
        // lose only its last character and "2.5万" would fail to parse.
        if (volume.endsWith("万手")) {
            return Double.valueOf(Double.valueOf(volume.substring(0, volume.length() - 2)) * 10000).longValue();
        } else if (volume.endsWith("手")) {
            return Double.valueOf(volume.substring(0, volume.length() - 1)).longValue();
        } else {
            // Unitless text must be a plain integer here. "12.5" throws NumberFormatException,
            // even though the minute-bar path itself accepts decimals.
            return Long.valueOf(volume);
        }
    }
}
