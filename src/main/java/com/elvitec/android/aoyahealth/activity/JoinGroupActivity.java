/*
 * Lets the user type a group invitation code and join that group. ManualEntryActivity does the
 * shared work, and this subclass supplies the layout, title, field label, edit box id, the
 * /group/join post path and the invitationCode parameter name. On success onSaved toasts and
 * closes the screen.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.ToastUtils;

/**
 * 加入群组：填写群的邀请码（邀请好友页所示）。返回后我的群聊重新加载。
 */
public class JoinGroupActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_group;
    }

    @Override
    protected String getScreenTitle() {
        return "加入群组";
    }

    @Override
    protected String getValueName() {
        return "邀请码";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_invite_code;
    }

    @Override
    protected String getPostPath() {
        return "/group/join";
    }

    @Override
    protected String getParamName() {
        return "invitationCode";
    }

    @Override
    protected void onSaved() {
        ToastUtils.show(this, "加入成功");
        finish();
    }
}
