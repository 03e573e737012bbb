/*
 * Feeds a fixed list of strings to a pickerview wheel, passing the count, item and lookup calls
 * straight to that list.
 */
package com.elvitec.android.aoyahealth.adapter;

import com.bigkoo.pickerview.adapter.WheelAdapter;

import java.util.List;

/**
 * 滚轮选择器的字符串数据源。
 */
public class StringWheelAdapter implements WheelAdapter<String> {

    private List<String> items;

    public StringWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public int indexOf(String o) {
        // Returns -1 when the string is not in the list, as List.indexOf does, and matches with
        // equals.
        return items.indexOf(o);
    }
}
