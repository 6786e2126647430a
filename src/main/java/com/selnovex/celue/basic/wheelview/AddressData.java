package com.selnovex.celue.basic.wheelview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnovex.celue.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市数据, 来自 assets/address.json: 以上级编码为键, 值为 [编码, 名称] 列表;
 * "0" 是全部省级行政区, 省的编码下是它的地级市. 编码为 GB/T 2260 行政区划代码.
 */
public class AddressData {

    private JSONObject areas;

    public AddressData() {
        // Like BankUtil, the assets are reached through the running MainActivity.
        InputStream in = null;
        try {
            in = MainActivity.instance.getAssets().open("address.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            areas = JSON.parseObject(out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param parentKey "0" for the provinces, or a province code for its cities
     * @return the areas under parentKey, or null when there are none (or the data failed to load)
     */
    public List<MyItem> getArea(String parentKey) {
        if (areas == null) {
            return null;
        }
        JSONArray array = areas.getJSONArray(parentKey);
        if (array == null) {
            return null;
        }
        List<MyItem> list = new ArrayList<MyItem>();
        for (int i = 0; i < array.size(); i++) {
            JSONArray pair = array.getJSONArray(i);
            list.add(new MyItem(pair.getString(0), pair.getString(1)));
        }
        return list;
    }
}
