/*
 * Builds one button per chart name at runtime. Each button opens GraphActivity with a 1-based
 * graph number and a title for that chart.
 */
package com.elvitec.android.aoyahealth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvitec.android.aoyahealth.R;

/**
 * 体重数据统计：体重与体成分的五组曲线（ChartWebFragment.CHART_GROUPS 第 1–5 行），各在曲线页中打开。
 */
public class WeightDataCountActivity extends TitleBarActivity {

    /**
     * Order matters, because index plus one is the graph number sent. Inserting a name shifts the
     * number of every later button.
     */
    private static final String[] CHARTS = {"体重", "体脂率", "内脏脂肪", "水分", "基础代谢"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_data_count;
    }

    @Override
    protected String getScreenTitle() {
        return "体重数据统计";
    }

    @Override
    protected void initViews() {
        LinearLayout charts = (LinearLayout) findViewById(R.id.weight_charts);
        for (int i = 0; i < CHARTS.length; i++) {
            // Copied into a final local so each listener keeps its own number. For example, the
            // third button, 内脏脂肪, sends graph 3.
            final int graph = i + 1;
            Button button = new Button(this);
            button.setText(CHARTS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("graph", graph);
                    // graph - 1 maps back to the same name, giving a title such as 水分数据统计 for
                    // graph 4.
                    bundle.putString("title", CHARTS[graph - 1] + "数据统计");
                    openActivity(GraphActivity.class, bundle);
                }
            });
            charts.addView(button);
        }
    }
}
