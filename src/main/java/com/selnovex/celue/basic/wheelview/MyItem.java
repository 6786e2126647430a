/*
 * An immutable key and text pair that WheelView shows and AddressData builds from each [code,
 * name] entry.
 */
package com.selnovex.celue.basic.wheelview;

/**
 * 滚轮的一项: key 是提交用的编码, value 是显示的文字
 */
public class MyItem {

    private final String key;
    private final String value;

    public MyItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
