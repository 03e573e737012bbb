/*
 * Base for editing one group field: it prefills the form from the intent extra named by
 * getValueExtra() and posts to /group/update/ followed by the groupId extra.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;

/**
 * 修改群资料的一项：显示原值（getValueExtra() 所指的参数），保存后返回 isAlert=true，群资料页据此重新加载。
 */
public abstract class GroupFieldActivity extends ValueFormActivity {

    protected abstract String getValueExtra();

    @Override
    protected void initViews() {
        super.initViews();
        valueEdit.setText(getIntent().getStringExtra(getValueExtra()));
    }

    @Override
    protected String getPostPath() {
        // A missing groupId extra yields the path /group/update/null.
        return "/group/update/" + getIntent().getStringExtra("groupId");
    }

    @Override
    protected void onSaved() {
        setResult(RESULT_OK, new Intent().putExtra("isAlert", true));
        finish();
    }
}
