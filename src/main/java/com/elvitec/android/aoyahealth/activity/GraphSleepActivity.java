/*
 * Stacks two fragments in one container and shows one at a time, switched by a radio group, and
 * the share action asks whichever one is visible to share itself. Both fragments are looked up by
 * tag first, so when the activity is recreated it reuses the fragments the fragment manager
 * restored instead of adding a second pair on top.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.fragment.DataGraphFragment;
import com.elvitec.android.aoyahealth.fragment.SleepPulseWebViewFragment;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * 睡眠数据统计：睡眠曲线（DataGraphFragment）与睡眠心率（SleepPulseWebViewFragment）两页切换，可分享当前页。
 */
public class GraphSleepActivity extends TitleBarActivity {

    private DataGraphFragment graphFragment;
    private SleepPulseWebViewFragment pulseFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_graph_sleep;
    }

    @Override
    protected String getScreenTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void initViews() {
        graphFragment = (DataGraphFragment) getSupportFragmentManager().findFragmentByTag("SleepDataGraphFragment");
        pulseFragment = (SleepPulseWebViewFragment) getSupportFragmentManager().findFragmentByTag("SleepPulseWebViewFragment");
        // Reuse needs both fragments; if either one is missing, a new pair is built.
        if (graphFragment != null && pulseFragment != null) {
            return;
        }
        graphFragment = new DataGraphFragment();
        pulseFragment = new SleepPulseWebViewFragment();
        // commitNow() attaches both fragments synchronously with the pulse page hidden, so the
        // sleep graph is what shows first and both fields are attached once this returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.graph_sleep_content, graphFragment, "SleepDataGraphFragment")
                .add(R.id.graph_sleep_content, pulseFragment, "SleepPulseWebViewFragment")
                .hide(pulseFragment).commitNow();
    }

    @Override
    protected void initListeners() {
        ((RadioGroup) findViewById(R.id.rg_sleep_graph)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_sleep_graph shows the pulse page.
                boolean graph = checkedId == R.id.rb_sleep_graph;
                getSupportFragmentManager().beginTransaction()
                        .show(graph ? graphFragment : pulseFragment)
                        .hide(graph ? pulseFragment : graphFragment).commit();
            }
        });
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void performAction(View view) {
                // Visibility picks the target: a hidden graph means the pulse page is on screen,
                // so its web view image is shared.
                if (graphFragment.isHidden()) {
                    pulseFragment.shareWebViewImage();
                } else {
                    graphFragment.shareGraph();
                }
            }
        });
    }
}
