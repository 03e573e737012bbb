/*
 * Uses the manual-entry form to create a group: the group name is the main value, and the intro
 * field is added as groupDesc to the same post to /group/create.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.EditText;

import com.elvitec.android.aoyahealth.R;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * 创建群组：群名称与群简介，创建者为群主。返回后我的群聊重新加载。
 */
public class CreateGroupActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected String getScreenTitle() {
        return "创建群组";
    }

    @Override
    protected String getValueName() {
        return "群名称";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_group_name;
    }

    @Override
    protected String getPostPath() {
        return "/group/create";
    }

    @Override
    protected String getParamName() {
        return "groupName";
    }

    @Override
    protected PostFormBuilder withParams(PostFormBuilder builder) {
        // The intro is trimmed; an empty intro is still sent, as an empty groupDesc, rather than
        // left out.
        return builder.addParams("groupDesc", ((EditText) findViewById(R.id.et_group_intro)).getText().toString().trim());
    }
}
