/*
 * Asks for permission to read storage, then fills a grid with every image path from the media
 * store, newest first. Tapping a cell flips that image's selection flag. The upload button posts
 * the login user id, the trimmed title and every selected image as a multipart file part to the
 * physical report path. A "200" response sets the report fragment's static reload flag and closes
 * the screen; any other response or a network error only shows a toast.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.ImageListAdapter;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.fragment.MyPhysicalExamReportFragment;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.image.ImageItem;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import okhttp3.Call;

/**
 * 上传体检报告：从本机图片中选择报告照片，连同报告名称上传。
 */
public class AddTJReportActivity extends TitleBarActivity {

    /**
     * Shared with the adapter: loadImages appends to it and the click handler changes its items in
     * place, so both work on the same instance.
     */
    private final List<ImageItem> images = new ArrayList<>();
    private ImageListAdapter adapter;
    private EditText titleEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_tj_report;
    }

    @Override
    protected String getScreenTitle() {
        return "上传体检报告";
    }

    @Override
    protected void initViews() {
        titleEdit = (EditText) findViewById(R.id.et_report_title);
        GridView gridView = (GridView) findViewById(R.id.gv_report_images);
        adapter = new ImageListAdapter(this, images);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling the item in place is all onClick needs, because it takes the selected
                // items straight from this list.
                images.get(position).isSelected = !images.get(position).isSelected;
                adapter.setLoadImages(false);
            }
        });
        findViewById(R.id.btn_upload).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                if (granted) {
                    // If permission is refused the grid stays empty, and nothing asks again.
                    loadImages();
                }
            }
        });
    }

    /** 本机图片，新的在前 */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            ImageItem item = new ImageItem();
            // Index 0 is the DATA column, the only one in the projection.
            item.imagePath = cursor.getString(0);
            images.add(item);
        }
        cursor.close();
        // A single notify runs after the whole cursor has been read, not one per row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        PostFormBuilder builder = HttpUtils.post(ApiConstants.PHYSICAL_REPORT_PATH)
                .addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("title", titleEdit.getText().toString().trim());
        // count names the parts photo0, photo1 and so on in grid order, and also serves the empty
        // check below.
        int count = 0;
        for (ImageItem item : images) {
            if (item.isSelected) {
                File file = new File(item.imagePath);
                builder.addFile("photo" + count++, file.getName(), file);
            }
        }
        // When nothing is selected the builder is dropped and no request is sent. The title is not
        // checked and may be empty.
        if (count == 0) {
            ToastUtils.show(this, "请选择报告照片");
            return;
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(AddTJReportActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                if (entity != null && "200".equals(entity.getCode())) {
                    ToastUtils.show(AddTJReportActivity.this, "上传成功");
                    MyPhysicalExamReportFragment.reloadOnResume = true;
                    finish();
                } else {
                    // An empty body parses to null and gives an empty toast; otherwise the
                    // server's description is shown.
                    ToastUtils.show(AddTJReportActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }
}
