package com.selnovex.celue.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's Wi-Fi MAC address, sent when the device registers. Both lookups return "" when no
 * address can be had.
 */
public class NetworkUtil {

    /**
     * Reads the MAC of the wlan0 interface, as "aa:bb:cc:dd:ee:ff".
     */
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The MAC reported by WifiManager. Newer systems report a fixed placeholder here instead.
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
