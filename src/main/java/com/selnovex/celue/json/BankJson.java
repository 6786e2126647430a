/*
 * Wraps bank-card, identity-check and address requests as JSON posts to one shared endpoint,
 * JsonUtil.strurl, and each method tells the server which operation it wants through a code such
 * as "M003" or "A003". Every method follows the same path: open and connect a connection, build
 * the request envelope, write it as UTF-8, read the whole reply, parse it, and copy the outcome
 * into a new JsonReData. A respCode of "0000" means success, and only then is the reply's "data"
 * read. Any other code stores respMsg. Any exception is printed, and the caller still receives the
 * JsonReData as it stood at that point.
 */
package com.selnovex.celue.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selnovex.celue.model.BankCard;
import com.selnovex.celue.model.BankSupport;
import com.selnovex.celue.util.MD5;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 发送的json报文-银行卡部分
 */
public class BankJson {
	
	/**
	 * 大类：用户中心
	 * 小类：银行卡
	 * 功能：卡信息
	 */
	public static JsonReData cardBinValidation(String cardNo, String bankId){
		// jRe is created before the try, so the return at the end always has an object to hand
		// back, even when the request fails before a reply arrives.
		JsonReData jRe = new JsonReData();
		
		DataOutputStream out = null;   
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
        	// The URL is the shared JsonUtil.strurl, so the server tells these requests apart only
        	// by the code given to JsonUtil.createJSONObject below.
        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect(); 
            // The output stream is obtained after connect and written before getInputStream is
            // called, because HttpURLConnection sends the request body when the input stream is
            // first requested and refuses further writes after that.
            out = new DataOutputStream(conn.getOutputStream());
            
            JSONObject bankCard = new JSONObject();
            // The card number goes under "bankcardNo" here, as in addCardSendSMS and
            // replaceBankCard, while confirmCardBind sends it under "cardNo".
            bankCard.put("bankcardNo", cardNo);
            bankCard.put("bankId", bankId);
            // The two-argument form hands the payload object to JsonUtil. Several later methods
            // use the one-argument form and put their payload under "data" themselves.
            JSONObject json = JsonUtil.createJSONObject("M003", bankCard);
            
            // The body is encoded as UTF-8 bytes, and the reply is decoded as UTF-8 below, so
            // non-ASCII text such as branch names keeps the same encoding both ways.
            out.write(json.toString().getBytes("UTF-8"));//写入参数
            out.flush();   
            // Calling getInputStream here completes the request and blocks until the server
            // answers or the connection fails.
            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            
            StringBuffer strBuf = new StringBuffer("");
            String line;
            // readLine strips line terminators, so the buffer holds the reply joined into one
            // string without line breaks, which is enough for the JSON parser.
            while((line = reader.readLine()) !=null){
                strBuf.append(line);
            }
            
            json = JSON.parseObject(strBuf.toString());
            
            // respCode and respMsg are read from the top level of the reply, beside "data" rather
            // than inside it.
            String respCode = json.getString("respCode");
            String respMsg = json.getString("respMsg");
            
            // The constant sits on the left of equals, so a reply without respCode gives null,
            // fails the test, and lands in the failure branch instead of throwing. For example,
            // "0000" sets suss to true, while "1001" or null sets it to false and keeps respMsg.
            if("0000".equals(respCode)){
            	jRe.setSuss(true);
            }else{
            	jRe.setSuss(false);
            	jRe.setRespMsg(respMsg);
            }
            // respCode is stored on both branches, so a caller can tell server refusals apart even
            // when respMsg is empty.
            jRe.setRespCode(respCode);
            
        }catch(Exception ex) {
        	// Connection, write, read and parse failures all end here. After the stack trace the
        	// method still returns jRe, which keeps whatever fields were set before the failure.
        	ex.printStackTrace();
        	
        }finally{
            // out and reader can still be null here if the failure came before they were created.
            // They are passed to closeConn as they are, along with the connection.
            JsonUtil.closeConn(out, reader, conn);
        }
		return jRe;
	}
	
	//确认银行卡绑定，到最后一步是发送短信方法，成功返回交易流水号
	/**
	 * 大类：用户中心
	 * 小类：银行卡
	 * 功能：用户确认绑定银行卡时发送短信
	 * 
	 * ***/
	public static JsonReData addCardSendSMS(String bankId,String cardNo,String bankMobile,String cityCode){
		// This method follows the same request and reply sequence as cardBinValidation. The
		// difference is that a successful reply carries a nested object to unpack.
		JsonReData jRe = new JsonReData();
		
		DataOutputStream out = null;   
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
            conn.connect();
            
            out = new DataOutputStream(conn.getOutputStream());
            JSONObject bankCard = new JSONObject();
            bankCard.put("bankId", bankId);
            bankCard.put("bankcardNo", cardNo);
            bankCard.put("bankMobile", bankMobile);
            bankCard.put("cityCode", cityCode);
            
            // Bank id, card number, reserved mobile and city code travel together as the "M004"
            // payload.
            JSONObject json = JsonUtil.createJSONObject("M004", bankCard);
            
            out.write(json.toString().getBytes("UTF-8"));//写入参数
            out.flush();   
            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            
            StringBuffer strBuf = new StringBuffer("");
            String line;
            while((line = reader.readLine()) !=null){
                strBuf.append(line);
            }
            
            json = JSON.parseObject(strBuf.toString());
            
            String respCode = json.getString("respCode");
            String respMsg = json.getString("respMsg");
            
            if("0000".equals(respCode)){
            	
            	jRe.setSuss(true);
            	// On "0000" the reply's "data" is cast to JSONObject. refNo and smsToken are
            	// copied into jRe under those same names, which are the keys replaceBankCard sends
            	// back together with valCode.
            	JSONObject rtData = (JSONObject) json.get("data");
            	jRe.putdata("refNo", rtData.getString("refNo"));
            	jRe.putdata("smsToken", rtData.getString("smsToken"));
            	
            }else{
            	jRe.setSuss(false);
            	jRe.setRespMsg(respMsg);
            }
            // respCode is stored after either branch, as in cardBinValidation.
            jRe.setRespCode(respCode);
            
        }catch(Exception ex) {
        	ex.printStackTrace();
        	
        }finally{
            JsonUtil.closeConn(out, reader, conn);
        }
		return jRe;
		
	}
	
	/**
	 * 大类：用户中心
	 * 小类：银行卡
	 * 功能：确认绑定银行卡
	 * 
	 * **/
		public static JsonReData confirmCardBind(String bankId,String cardNo,String openSubBankName,String openBankCityCode,String mobile){
			JsonReData jRe = new JsonReData();
			
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect(); 
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            JSONObject json = JsonUtil.createJSONObject("M005");
	            JSONObject data = new JSONObject();
	            data.put("bankId", bankId);
	            // This request names the card number "cardNo", not "bankcardNo" as in
	            // cardBinValidation and addCardSendSMS. Both spellings go out exactly as written.
	            data.put("cardNo", cardNo);
	            data.put("openSubBankName", openSubBankName);
	            data.put("openBankCityCode", openBankCityCode);
	            data.put("mobile", mobile);
	            json.put("data", data);
	            
	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }
	            
	            json = JSON.parseObject(strBuf.toString());
	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            if("0000".equals(respCode)){
	            	jRe.setSuss(true);
	                // The new card's bankCardId string from the reply's "data" becomes jRe's
	                // default value, so callers read the id from there rather than through
	                // putdata.
	                jRe.setDefaultValue(((JSONObject)json.get("data")).getString("bankCardId"));
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);
	 
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        	
	        }finally{
	            JsonUtil.closeConn(out, reader, conn);
	        }
			return jRe;
		}
		
		/**
		 * 大类：用户中心
		 * 小类：银行卡
		 * 功能：查询用户银行卡列表
		 * 
		 * ***/
		public static JsonReData getCardList(){
			JsonReData jRe = new JsonReData();
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect(); 
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            // "M006" carries no payload of its own, only the envelope from
	            // JsonUtil.createJSONObject("M006").
	            JSONObject json = JsonUtil.createJSONObject("M006");
	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }
	            
	            json = JSON.parseObject(strBuf.toString());
	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            if("0000".equals(respCode)){
	            	
	            	jRe.setSuss(true);
	            	// The "data" array is serialized back to text and parsed again with a
	            	// TypeReference. The anonymous subclass keeps the generic type List<BankCard>,
	            	// which erasure would otherwise lose, so the default value is a typed list and
	            	// not raw JSON.
	            	jRe.setDefaultValue(JSON.parseObject(
	            			json.getJSONArray("data").toString(),
	            			new TypeReference<List<BankCard>>() {}));
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);
				
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        	
	        }finally{
	        	JsonUtil.closeConn(out, reader, conn);
	        }
	        return jRe;
		}
		
		/**
		 * 大类：用户中心
		 * 小类：银行卡
		 * 功能：根据身份证查询用户银行卡
		 * 
		 * ***/
		public static JsonReData getCard(String idCard){
			JsonReData jRe = new JsonReData();
			
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect(); 
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            JSONObject json = JsonUtil.createJSONObject("M007");
	            JSONObject data = new JSONObject();
	            // The identity-card number is the only lookup key sent for "M007".
	            data.put("idCard", idCard);
	            json.put("data", data);
	            
	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }
	            
	            json = JSON.parseObject(strBuf.toString());
	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            if("0000".equals(respCode)){
	            	jRe.setSuss(true);	            	
	            	// Unlike getCardList, "data" here is a single object, cast to JSONObject and
	            	// converted into one BankCard through the same serialize-then-parse round
	            	// trip.
	            	jRe.setDefaultValue(JSON.parseObject(
	            			((JSONObject)json.get("data")).toString(),
	            			new TypeReference<BankCard>() {}));
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);
				
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        	
	        }finally{
	        	JsonUtil.closeConn(out, reader, conn);	
	        }
	        return jRe;
		}
		
		/**
		 * 大类：用户中心
		 * 小类：银行卡
		 * 功能：查询系统支持银行卡列表
		 * 
		 * ***/
			public static JsonReData getBankSupportList(String cardType){
				JsonReData jRe = new JsonReData();
				DataOutputStream out = null;   
		        BufferedReader reader = null;
		        HttpURLConnection conn = null;
		        try {
		        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
		            conn.connect(); 
		            out = new DataOutputStream(conn.getOutputStream());
		            
		            JSONObject bankCard = new JSONObject();
		            // cardType is the only filter sent for "M008". The server's reply decides
		            // which banks come back.
		            bankCard.put("cardType", cardType);
		            JSONObject json = JsonUtil.createJSONObject("M008", bankCard);
		            
		            out.write(json.toString().getBytes("UTF-8"));//写入参数
		            out.flush();   
		            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		            
		            StringBuffer strBuf = new StringBuffer("");
		            String line;
		            while((line = reader.readLine()) !=null){
		                strBuf.append(line);
		            }
		            
		            json = JSON.parseObject(strBuf.toString());
		            
		            String respCode = json.getString("respCode");
		            String respMsg = json.getString("respMsg");
		            
		            if("0000".equals(respCode)){
		            	jRe.setSuss(true);	            	
		            	// The array under "data" becomes a List<BankSupport> through a
		            	// TypeReference, the same way getCardList builds its List<BankCard>.
		            	jRe.setDefaultValue(JSON.parseObject(
		            			json.getJSONArray("data").toString(),
		            			new TypeReference<List<BankSupport>>() {}));
		            }else{
		            	jRe.setSuss(false);
		            	jRe.setRespMsg(respMsg);
		            }
		            jRe.setRespCode(respCode);
					
		        }catch(Exception ex) {
		        	ex.printStackTrace();
		        	
		        }finally{
		        	JsonUtil.closeConn(out, reader, conn);
		        }
				return jRe;
		}
			
			/**
			 * 大类：用户中心
			 * 小类：银行卡
			 * 功能：用户修改预留手机号时发送短信
			 * returns refNo,smstoken
			 * 
			 * ***/
			
				public static JsonReData updateCardSendSMS(String idCard,String bankMobile){
					JsonReData jRe = new JsonReData();
					
					DataOutputStream out = null;   
			        BufferedReader reader = null;
			        HttpURLConnection conn = null;
			        try {
			        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
			            conn.connect();			            
			            out = new DataOutputStream(conn.getOutputStream());
			            
			            // "M018" pairs the identity card with the new reserved mobile number, and
			            // the payload is attached under "data" by hand.
			            JSONObject json = JsonUtil.createJSONObject("M018");
			            JSONObject data = new JSONObject();
			            data.put("idCard", idCard);
			            data.put("bankMobile", bankMobile);
			            json.put("data",data);
			            
			            out.write(json.toString().getBytes("UTF-8"));//写入参数
			            out.flush();   
			            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			            
			            StringBuffer strBuf = new StringBuffer("");
			            String line;
			            while((line = reader.readLine()) !=null){
			                strBuf.append(line);
			            }
			            
			            json = JSON.parseObject(strBuf.toString());
			            
			            String respCode = json.getString("respCode");
			            String respMsg = json.getString("respMsg");
			            
			            if("0000".equals(respCode)){
			            	jRe.setSuss(true);
			            	// A successful reply yields refNo and smsToken under the same putdata
			            	// keys as addCardSendSMS. updateCardConfirm sends both back under
			            	// those names.
			            	JSONObject rtData = (JSONObject) json.get("data");
			            	jRe.putdata("refNo", rtData.getString("refNo"));
			            	jRe.putdata("smsToken", rtData.getString("smsToken"));
			            }else{
			            	jRe.setSuss(false);
			            	jRe.setRespMsg(respMsg);
			            }
			            jRe.setRespCode(respCode);
			            
			        }catch(Exception ex) {
			        	ex.printStackTrace();
			        	
			        }finally{
			            JsonUtil.closeConn(out, reader, conn);     
			        }
					return jRe;
			}
				
				/**
				 * 大类：用户中心
				 * 小类：银行卡
				 * 功能：用户修改预留手机号确认
				 * 
				 ***/
		
		public static JsonReData updateCardConfirm(String type,String idCard,String bankMobile,String cityCode,
										String refNo,String smsToken,String valCode,String defaultFlag){
			JsonReData jRe = new JsonReData();
			
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect();			            
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            // "M019" sends back the refNo and smsToken obtained from an earlier SMS request,
	            // together with the code the user typed as valCode.
	            JSONObject json = JsonUtil.createJSONObject("M019");
	            JSONObject data = new JSONObject();
	            // type, cityCode and defaultFlag are passed through untouched. This method does
	            // not check or convert them.
	            data.put("type", type);
	            data.put("idCard", idCard);
	            data.put("bankMobile", bankMobile);
	            data.put("cityCode", cityCode);
	            data.put("refNo", refNo);
	            data.put("smsToken", smsToken);
	            data.put("valCode", valCode);
	            data.put("defaultFlag", defaultFlag);
	            json.put("data", data);
	           
	            
	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }
	            
	            json = JSON.parseObject(strBuf.toString());
	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            // Success here sets only the flag. No fields from the reply's "data" are copied
	            // into jRe.
	            if("0000".equals(respCode)){
	            	jRe.setSuss(true);
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);
	            
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        	
	        }finally{
	            JsonUtil.closeConn(out, reader, conn);  
	        }
			return jRe;
			
		}
		
		/**
		 * 大类：用户中心
		 * 小类：银行卡
		 * 功能：用户移除银行卡
		 * 
		 * ***/
		public static JsonReData removeCard(String idCard,String payPwd){
			JsonReData jRe = new JsonReData();
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect(); 
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            JSONObject json = JsonUtil.createJSONObject("M021");
	            JSONObject data = new JSONObject();
	            data.put("idCard", idCard);
	            // The body carries the string returned by MD5.toMd5Hex32(payPwd) under "payPwd",
	            // not the argument itself.
	            data.put("payPwd", MD5.toMd5Hex32(payPwd));
	            json.put("data", data);
	            

	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }	            
	            // The reply is parsed and its codes read exactly as in the other methods, only
	            // written without blank lines.
	            json = JSON.parseObject(strBuf.toString());	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            // Removal reports only success or failure with respMsg. No card data comes back.
	            if("0000".equals(respCode)){
	            	jRe.setSuss(true);
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);
	            
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        }finally{
	            JsonUtil.closeConn(out, reader, conn);
	        }
			return jRe;
		}
		
		/**
		 * 大类：用户中心
		 * 小类：实名认证
		 * 功能：上传实名认证审核图片数据
		 * 
		 * ***/
		public static JsonReData uploadCheck(String reqFlag, String refCardId, String picUrl1,String picUrl2){
			JsonReData jRe = new JsonReData();
			
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect();			            
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            // Although it sits among the card methods, "M024" sends identity-check data:
	            // reqFlag, refCardId and two picture URLs.
	            JSONObject json = JsonUtil.createJSONObject("M024");
	            JSONObject data = new JSONObject();
	            data.put("reqFlag", reqFlag);
	            data.put("refCardId", refCardId);
	            // picUrl1 and picUrl2 are sent as given. No upload happens in this method, only
	            // the URLs travel.
	            data.put("picUrl1", picUrl1);	           
	            data.put("picUrl2", picUrl2);	            
	            json.put("data",data);
	            
	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }
	            
	            json = JSON.parseObject(strBuf.toString());
	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            if("0000".equals(respCode)){
	            	jRe.setSuss(true);
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);
	            
	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        	
	        }finally{
	            JsonUtil.closeConn(out, reader, conn);     
	        }
	        return jRe;
		}
		
		/**
		 * 大类：用户中心
		 * 小类：银行卡
		 * 功能：根据身份证注销用户银行卡
		 * 
		 * ***/
		public static JsonReData logoutBankCard(String idCard){
			JsonReData jRe = new JsonReData();
			
			DataOutputStream out = null;   
	        BufferedReader reader = null;
	        HttpURLConnection conn = null;
	        try {
	        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
	            conn.connect();			            
	            out = new DataOutputStream(conn.getOutputStream());
	            
	            // "M026" is keyed on the identity card alone, like getCard, with no password field
	            // as sent by removeCard.
	            JSONObject json = JsonUtil.createJSONObject("M026");
	            JSONObject data = new JSONObject();
	            data.put("idCard", idCard);
	            
	            json.put("data",data);
	            
	            out.write(json.toString().getBytes("UTF-8"));//写入参数
	            out.flush();   
	            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
	            
	            StringBuffer strBuf = new StringBuffer("");
	            String line;
	            while((line = reader.readLine()) !=null){
	                strBuf.append(line);
	            }
	            
	            json = JSON.parseObject(strBuf.toString());
	            
	            String respCode = json.getString("respCode");
	            String respMsg = json.getString("respMsg");
	            
	            // Only the flag, plus respMsg on failure, reaches the caller. The reply's "data"
	            // is not read.
	            if("0000".equals(respCode)){
	            	jRe.setSuss(true);
	            }else{
	            	jRe.setSuss(false);
	            	jRe.setRespMsg(respMsg);
	            }
	            jRe.setRespCode(respCode);

	        }catch(Exception ex) {
	        	ex.printStackTrace();
	        	
	        }finally{
	            JsonUtil.closeConn(out, reader, conn);     
	        }
	        return jRe;
		}
		
		/**
		 * 大类：用户中心
		 * 小类：银行卡
		 * 功能：替换银行卡
		 * returns bankCardId
		 * 
		 * ***/
		
			public static JsonReData replaceBankCard(String bankId,String cardNo,
					String bankMobile,String cityCode,
					String refNo,String smsToken,String valCode,String defaultFlag){
					JsonReData jRe = new JsonReData();
					DataOutputStream out = null;   
					BufferedReader reader = null;
					HttpURLConnection conn = null;
					try {
						conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
						conn.connect();
						out = new DataOutputStream(conn.getOutputStream());
						
						// "M025" combines the card details sent by addCardSendSMS with the refNo,
						// smsToken and valCode fields, so a single request carries both.
						JSONObject json = JsonUtil.createJSONObject("M025");
						JSONObject data = new JSONObject();
						data.put("bankId", bankId);	
						// The card number goes under "bankcardNo", matching cardBinValidation and
						// addCardSendSMS.
						data.put("bankcardNo", cardNo);		
						data.put("bankMobile", bankMobile);	
						data.put("cityCode", cityCode);
						data.put("refNo", refNo);	
						data.put("smsToken", smsToken);	
						data.put("valCode", valCode);	
						// The parameter defaultFlag goes out under the key "defaultFlag", the same
						// key updateCardConfirm uses.
						data.put("defaultFlag", defaultFlag);
						json.put("data", data);
						out.write(json.toString().getBytes("UTF-8"));//写入参数
						out.flush();   
						reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						
						StringBuffer strBuf = new StringBuffer("");
						String line;
						while((line = reader.readLine()) !=null){
							strBuf.append(line);
						}
						
						json = JSON.parseObject(strBuf.toString());
						
						String respCode = json.getString("respCode");
						String respMsg = json.getString("respMsg");
						
						if("0000".equals(respCode)){
							jRe.setSuss(true);
							// As in confirmCardBind, the bankCardId from the reply becomes jRe's
							// default value on success.
							jRe.setDefaultValue(((JSONObject)json.get("data")).getString("bankCardId"));
						}else{
							jRe.setSuss(false);
							jRe.setRespMsg(respMsg);
						}
						jRe.setRespCode(respCode);
						
					}catch(Exception ex) {
						ex.printStackTrace();
					}finally{
						JsonUtil.closeConn(out, reader, conn);     
					}
					return jRe;
				}

		/**
		 * 大类：用户中心
		 * 功能：查询地址信息列表
		 * ***/
					public static JsonReData getAddressList(){
						JsonReData jRe = new JsonReData();
						DataOutputStream out = null;   
				        BufferedReader reader = null;
				        HttpURLConnection conn = null;
				        try {
				        	conn = JsonUtil.createHttpURLConnection(JsonUtil.strurl);
				            conn.connect(); 
				            out = new DataOutputStream(conn.getOutputStream());
				            
				            // The address request passes null as the payload to the two-argument
				            // createJSONObject. How that null is written into the envelope is
				            // decided by JsonUtil.
				            JSONObject json = JsonUtil.createJSONObject("A003", null);
				            
				            out.write(json.toString().getBytes("UTF-8"));//写入参数
				            out.flush();   
				            reader  = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				            
				            StringBuffer strBuf = new StringBuffer("");
				            String line;
				            while((line = reader.readLine()) !=null){
				                strBuf.append(line);
				            }
				            
				            json = JSON.parseObject(strBuf.toString());
				            
				            String respCode = json.getString("respCode");
				            String respMsg = json.getString("respMsg");
				            
				            if("0000".equals(respCode)){
				            	jRe.setSuss(true);
				            	// Here "data" is cast to JSONArray directly. Each element is then
				            	// converted into a Map<String,String>, so callers get every
				            	// address as string key and value pairs with no fixed model class.
				            	JSONArray array = (JSONArray) json.get("data");
				            	jRe.setDefaultValue(JSON.parseObject(array.toString(),
				            			new TypeReference<List<Map<String,String>>>() {
										}));
				            }else{
				            	jRe.setSuss(false);
				            	jRe.setRespMsg(respMsg);
				            }
				            // respCode is stored after either branch, giving callers the same
				            // result shape as the bank-card methods.
				            jRe.setRespCode(respCode);
				            
				        }catch(Exception ex) {
				        	ex.printStackTrace();
				        	
				        }finally{
				            JsonUtil.closeConn(out, reader, conn);     
				        }
						return jRe;
			}
		
		
		
		
}
