package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * Screen for the pillow data statistics. The back action only finishes the activity.
 */
public class PillowDataActivity extends BaseActivity {

    private KYunHealthApplication app;
    @BindView(R.id.actionbar)
    ActionBar actionbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pillow_data;
    }

    @Override
    protected void initParams() {
        // Must run before actionbar is used, because the field stays null until binding.
        ButterKnife.bind(this);
        actionbar.setTitle("止鼾枕数据统计");
        actionbar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Only these two ids are wired to this method, so no other id reaches the switch.
     */
    @OnClick({R.id.tv_pillow_data_sleep, R.id.tv_pillow_data_snore})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_pillow_data_sleep:
                break;
            case R.id.tv_pillow_data_snore:
                break;
        }
    }
}
