/*
 * Shows the four lipid values of the BloodLipidBean passed in the "lipid" extra, one per line.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;

/**
 * 血脂：显示每日页传来的最近一次血脂（extra "lipid"，可能没有）。
 */
public class BloodLipidMeasureActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_lipid_measure;
    }

    @Override
    protected String getScreenTitle() {
        return "血脂";
    }

    @Override
    protected void initViews() {
        EveryDayEntity.BloodLipidBean lipid = (EveryDayEntity.BloodLipidBean) getIntent().getSerializableExtra("lipid");
        TextView lipidText = (TextView) findViewById(R.id.tv_lipid);
        // With no extra the screen shows a no-data message instead of the values.
        if (lipid == null) {
            lipidText.setText("暂无数据");
        } else {
            // Values go into the text as returned, with no formatting or units.
            lipidText.setText("总胆固醇(TC)：" + lipid.getTc() + "\n甘油三酯(TG)：" + lipid.getTg()
                    + "\n低密度脂蛋白(LDL)：" + lipid.getLdl() + "\n高密度脂蛋白(HDL)：" + lipid.getHdl());
        }
    }
}
