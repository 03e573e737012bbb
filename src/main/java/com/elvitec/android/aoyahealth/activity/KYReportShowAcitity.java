/*
 * Shows the photos of one physical exam report and lets the user delete that report. The title, a
 * comma-separated list of photo paths and the report id all come from the launching intent. Each
 * path becomes a full-width image that Glide loads from HttpUtils.serverUrl. The delete button
 * posts the report id and user id. On a "200" reply it sets
 * MyPhysicalExamReportFragment.reloadOnResume and closes.
 */
package com.elvitec.android.aoyahealth.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.fragment.MyPhysicalExamReportFragment;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 体检报告照片（extra showUrl：以逗号分隔的照片地址），可删除该报告（extra reportId）。
 */
public class KYReportShowAcitity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_report_show;
    }

    @Override
    protected String getScreenTitle() {
        // The title comes straight from the title extra.
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void initViews() {
        LinearLayout photos = (LinearLayout) findViewById(R.id.report_photos);
        String showUrl = getIntent().getStringExtra("showUrl");
        // A missing or empty extra leaves the photo area blank. Each item is trimmed, so "a.jpg,
        // b.jpg" yields a.jpg and b.jpg.
        if (!TextUtils.isEmpty(showUrl)) {
            for (String url : showUrl.split(",")) {
                ImageView image = new ImageView(this);
                // With MATCH_PARENT width and WRAP_CONTENT height, adjustViewBounds lets each
                // image's height follow its photo's aspect ratio.
                image.setAdjustViewBounds(true);
                photos.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each trimmed path goes through HttpUtils.serverUrl before loading. Glide binds
                // the request to this activity, so loads end with it.
                Glide.with(this).load(HttpUtils.serverUrl(url.trim())).into(image);
            }
        }
        findViewById(R.id.btn_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The report id is appended to the delete path and the user id is sent as a parameter.
        // Every tap sends a new request.
        HttpUtils.post(ApiConstants.PHYSICAL_REPORT_DELETE_PATH + getIntent().getStringExtra("reportId"))
                .addParams("userId", KYunHealthApplication.getInstance().getLoginUserId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(KYReportShowAcitity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            // Static flag for the report list, set only after a successful delete
                            // so the list refreshes when it is shown again.
                            MyPhysicalExamReportFragment.reloadOnResume = true;
                            finish();
                        } else {
                            ToastUtils.show(KYReportShowAcitity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
