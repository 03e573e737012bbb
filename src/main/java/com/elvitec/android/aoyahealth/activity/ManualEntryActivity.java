/*
 * Checks one typed value before handing it to ValueFormActivity's save. An empty entry, or one
 * outside the bounds a subclass returns from getRange(), stops with a prompt that names the value.
 * A saved value shows a confirmation and closes the page.
 */
package com.elvitec.android.aoyahealth.activity;

import android.text.TextUtils;
import android.view.View;

import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;

/**
 * 手动录入一项（名称默认即标题）：为空或超出 getRange() 时提示，保存成功后提示并关闭。
 */
public abstract class ManualEntryActivity extends ValueFormActivity {

    /** 允许的最小值与最大值，null 时不限 */
    protected String[] getRange() {
        return null;
    }

    @Override
    public void onClick(View v) {
        String value = valueEdit.getText().toString().trim();
        String[] range = getRange();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, "请输入" + getValueName());
            return;
        }
        // Both bounds are inclusive, since only values strictly below or above them are refused.
        // With the temperature bounds 34 and 43, an entry of 43 is saved and 43.5 is refused.
        if (range != null && (NumberUtils.parseDouble(value) < NumberUtils.parseDouble(range[0])
                || NumberUtils.parseDouble(value) > NumberUtils.parseDouble(range[1]))) {
            ToastUtils.show(this, getValueName() + "应在" + range[0] + "至" + range[1] + "之间");
            return;
        }
        save(value);
    }

    /** 所填一项的名称，默认即标题 */
    protected String getValueName() {
        return getScreenTitle();
    }

    @Override
    protected void onSaved() {
        ToastUtils.show(this, "保存成功");
        finish();
    }
}
