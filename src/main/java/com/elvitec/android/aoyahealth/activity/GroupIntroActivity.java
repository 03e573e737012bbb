/*
 * Edits a group's description: the form is prefilled from the desc extra, and the new value is
 * sent back as groupDesc through the shared group-update post.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 修改群简介。
 */
public class GroupIntroActivity extends GroupFieldActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_intro;
    }

    @Override
    protected String getScreenTitle() {
        return "群简介";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_group_intro;
    }

    @Override
    protected String getParamName() {
        return "groupDesc";
    }

    @Override
    protected String getValueExtra() {
        // The name of the intent extra under which the caller passes the current intro.
        return "desc";
    }
}
