/*
 * Reads single fields from a Gson object with fallbacks instead of exceptions. Integers come back
 * as -1, and strings as empty, when the field is absent or unreadable; any conversion error is
 * printed rather than thrown.
 */
package com.selnovex.celue.websocket.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Codec {

    private static int decoderInt(JsonObject jObject, String prop) {
        JsonElement jsonEle = jObject.get(prop);

        if (jsonEle != null) {
            try {
                // Throws on non-numeric text or a non-primitive element; the catch turns that into
                // -1.
                return jsonEle.getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static String decoderStr(JsonObject jObject, String prop) {
        String str = "";

        try {
            JsonElement jsonEle = jObject.get(prop);
            if (jsonEle != null) {
                if (jsonEle.isJsonPrimitive()) {
                    str = jsonEle.getAsString();
                } else if (jsonEle.isJsonObject()) {
                    str = jsonEle.getAsJsonObject().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
}
