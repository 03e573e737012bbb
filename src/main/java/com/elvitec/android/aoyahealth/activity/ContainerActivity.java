/*
 * Hosts one records fragment, chosen by the intent's tag extra, and gives the screen a matching
 * title.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.fragment.FollowUpRecordsFragment;
import com.elvitec.android.aoyahealth.fragment.MedicalRecordsFragment;

/**
 * 单页容器：tag 为 "followUp" 时显示随访记录，"medical" 时显示病历记录。
 */
public class ContainerActivity extends TitleBarActivity {

    private boolean followUp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    protected void initActionBar() {
        // followUp is set before super runs, so any title lookup during action-bar setup already
        // sees it; any tag other than "followUp", including a missing one, selects medical
        // records.
        followUp = "followUp".equals(getIntent().getStringExtra("tag"));
        super.initActionBar();
    }

    @Override
    protected String getScreenTitle() {
        return followUp ? "随访记录" : "病历记录";
    }

    @Override
    protected void initViews() {
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container,
                followUp ? FollowUpRecordsFragment.newInstance() : MedicalRecordsFragment.newInstance()).commit();
    }
}
