/*
 * Builds one checkbox per card and keeps a char array of visibility flags in step with the item
 * preference, writing the whole string back on every toggle.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvitec.android.aoyahealth.R;

/**
 * 首页卡片管理：选中的卡片在每日页显示。写入 EveryDay 偏好的 item，一张卡片一个字符（'0' 显示，'1' 隐藏）。
 */
public class EveryDayManagerActivity extends TitleBarActivity {

    /** 顺序与 EveryDayFragment 读 item 的位置一致 */
    private static final String[] CARDS = {"血糖", "睡眠", "血脂", "糖化血红蛋白", "血氧", "尿酸", "腰围", "体温", "心率", "心电"};

    /**
     * One flag per CARDS entry, '0' shown and '1' hidden; all checkbox listeners share and change
     * this array.
     */
    private char[] switches;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_every_day_manager;
    }

    @Override
    protected String getScreenTitle() {
        return "卡片管理";
    }

    @Override
    protected void initViews() {
        // A missing or short item is padded with '0', so absent cards count as shown, and anything
        // past ten characters is cut off: a stored "01" becomes "0100000000", which leaves only 睡眠
        // unchecked.
        final SharedPreferences prefs = getSharedPreferences("EveryDay", Context.MODE_PRIVATE);
        // Written with one character per card (10), so every position the fragment reads exists.
        switches = (prefs.getString("item", "") + "0000000000").substring(0, CARDS.length).toCharArray();
        LinearLayout items = (LinearLayout) findViewById(R.id.every_day_items);
        for (int i = 0; i < CARDS.length; i++) {
            final int index = i;
            CheckBox box = new CheckBox(this);
            box.setText(CARDS[i]);
            // Checked before the listener is attached, so setting the initial state writes
            // nothing.
            box.setChecked(switches[i] == '0');
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switches[index] = isChecked ? '0' : '1';
                    // The full ten-character string replaces the old value each time, and apply()
                    // saves it in the background.
                    prefs.edit().putString("item", new String(switches)).apply();
                }
            });
            items.addView(box);
        }
    }
}
