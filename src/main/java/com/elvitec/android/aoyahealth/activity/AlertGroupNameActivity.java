/*
 * Edits a group's name by giving GroupFieldActivity the layout, title, edit field id, request
 * parameter "groupName" and launch extra key "name"; loading and saving stay in that base class.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 修改群名称。
 */
public class AlertGroupNameActivity extends GroupFieldActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_group_name;
    }

    @Override
    protected String getScreenTitle() {
        return "修改群名称";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_group_name;
    }

    @Override
    protected String getParamName() {
        return "groupName";
    }

    @Override
    protected String getValueExtra() {
        return "name";
    }
}
