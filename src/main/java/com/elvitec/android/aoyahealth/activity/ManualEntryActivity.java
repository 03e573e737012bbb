package com.elvitec.android.aoyahealth.activity;

import android.text.TextUtils;
import android.view.View;

import com.elvitec.android.aoyahealth.utils.ToastUtils;

/**
 * 手动录入一项（名称默认即标题）：为空时提示，保存成功后提示并关闭。
 */
public abstract class ManualEntryActivity extends ValueFormActivity {

    @Override
    public void onClick(View v) {
        String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, "请输入" + getValueName());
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
