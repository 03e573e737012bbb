/*
 * Reuses the manual-entry form to post feedback text as content to /feedback, with 反馈内容 as the
 * field's display name.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.ToastUtils;

/**
 * 意见反馈：填写后提交，成功后提示并关闭。
 */
public class FeedBackActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected String getScreenTitle() {
        return "意见反馈";
    }

    @Override
    protected String getValueName() {
        return "反馈内容";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_feedback;
    }

    @Override
    protected String getPostPath() {
        return "/feedback";
    }

    @Override
    protected String getParamName() {
        return "content";
    }

    @Override
    protected void onSaved() {
        ToastUtils.show(this, "提交成功");
        finish();
    }
}
