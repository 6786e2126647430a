/*
 * An ordered, growable list of banner entries that adapters read directly.
 */
package com.kevin.loopview.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图数据: 按顺序排列的 ItemData
 */
public class LoopData {

    private final List<ItemData> items = new ArrayList<ItemData>();

    public LoopData() {
    }

    public void addItem(ItemData item) {
        items.add(item);
    }

    public List<ItemData> getItems() {
        // Returns the list itself, not a copy, so callers and adapters see every later addItem.
        return items;
    }
}
