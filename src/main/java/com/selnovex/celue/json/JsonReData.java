/*
 * Holds the outcome of one server request as the request helpers fill it: a success flag, the
 * response code and message, and either one parsed value or a string-keyed map of extra fields.
 */
package com.selnovex.celue.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class JsonReData implements Serializable {

	private static final long serialVersionUID = 1441345195681676441L;
	private String hintType;
	private String respCode;  
	private String respArg;
	private String respArgDesc;
	private boolean suss;  
	/**
	 * This default stays in place when no reply is parsed, so respMsg can still be shown after a
	 * network failure; a failing respCode replaces it with the server's text.
	 */
	private String respMsg = "亲,网络不通哦!";
	private Object defaultValue;
	/**
	 * Starts as an empty map, so getData and putdata work without setDatas; setDatas swaps in the
	 * given map, and later putdata calls write into it.
	 */
	private Map<String, String> datas = new HashMap<String, String>();
	
	public String getHintType() {
		return hintType;
	}
	public void setHintType(String hintType) {
		this.hintType = hintType;
	}
	public String getRespArg() {
		return respArg;
	}
	public void setRespArg(String respArg) {
		this.respArg = respArg;
	}
	public String getRespArgDesc() {
		return respArgDesc;
	}
	public void setRespArgDesc(String respArgDesc) {
		this.respArgDesc = respArgDesc;
	}
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public boolean isSuss() {
		return suss;
	}
	public void setSuss(boolean suss) {
		this.suss = suss;
	}
	public String getRespMsg() {
		return respMsg;
	}
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
	public Object getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	public Map<String, String> getDatas() {
		return datas;
	}
	public void setDatas(Map<String, String> datas) {
		this.datas = datas;
	}
	public String getData(String key){
		return datas.get(key);
	}
	public void putdata(String key,String data){
		datas.put(key, data);
	}
	
	
}
