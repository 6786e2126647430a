package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Umeng push's UMessage: a push message's text and its extra key/value pairs.
 */
public class UMessage {
    public String text;
    public Map<String, String> extra = new HashMap<>();
}
