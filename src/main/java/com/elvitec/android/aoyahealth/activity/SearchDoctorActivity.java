package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.DepartmentAdapter;
import com.elvitec.android.aoyahealth.adapter.TitleAdapter;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;
import com.elvitec.android.aoyahealth.entity.DoctorTitleDeparmentEntity;
import com.elvitec.android.aoyahealth.entity.DoctorsEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 搜索医生：职称、科室筛选与机构医生列表；选中医生进入购买服务页，支付成功后进入我的健康顾问。
 */
public class SearchDoctorActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_PAY = 1;

    private final List<DoctorInfoEntity> doctors = new ArrayList<>();
    private ArrayAdapter<String> doctorAdapter;
    private TitleAdapter titleAdapter;
    private DepartmentAdapter departmentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_doctor;
    }

    @Override
    protected String getScreenTitle() {
        return "搜索医生";
    }

    /** 只列出名字或 id 含此词的医生；null 为全部 */
    protected String getKeyword() {
        return null;
    }

    @Override
    protected void initViews() {
        titleAdapter = new TitleAdapter(this, new ArrayList<DoctorTitleDeparmentEntity>());
        departmentAdapter = new DepartmentAdapter(this, new ArrayList<DoctorTitleDeparmentEntity>());
        doctorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.listview_search_doctor_title)).setAdapter(titleAdapter);
        ((ListView) findViewById(R.id.listview_search_doctor_department)).setAdapter(departmentAdapter);
        ((ListView) findViewById(R.id.listview_search_doctor)).setAdapter(doctorAdapter);
    }

    @Override
    protected void initListeners() {
        ((ListView) findViewById(R.id.listview_search_doctor_title)).setOnItemClickListener(this);
        ((ListView) findViewById(R.id.listview_search_doctor_department)).setOnItemClickListener(this);
        ((ListView) findViewById(R.id.listview_search_doctor)).setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        HttpUtils.post(ApiConstants.TENANT_DOCTOR_LIST_PATH)
                .addParams("appUserId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("orgId", "443")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(SearchDoctorActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                ServerBaseEntity<DoctorsEntity> entity = new Gson().fromJson(response, new TypeToken<ServerBaseEntity<DoctorsEntity>>() {
                }.getType());
                if (entity == null) {
                    ToastUtils.show(SearchDoctorActivity.this, R.string.default_toast_server_back_error);
                } else if ("success".equals(entity.getStatus())) {
                    String keyword = getKeyword();
                    for (DoctorInfoEntity doctor : entity.getData().getDoctorList()) {
                        if (TextUtils.isEmpty(keyword) || String.valueOf(doctor.getName()).contains(keyword)
                                || keyword.equals(doctor.getId())) {
                            doctors.add(doctor);
                            doctorAdapter.add(doctor.getName());
                        }
                    }
                } else {
                    ToastUtils.show(SearchDoctorActivity.this, entity.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.listview_search_doctor_title) {
            titleAdapter.setSelectedPosition(position);
            titleAdapter.notifyDataSetChanged();
        } else if (parent.getId() == R.id.listview_search_doctor_department) {
            departmentAdapter.setSelectedPosition(position);
            departmentAdapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(this, PayDoctorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("doctorInfo", doctors.get(position));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK && data != null
                && "1".equals(data.getStringExtra("payStatus"))) {
            openActivity(MyHealthConsultantActivity.class);
            finish();
        }
    }
}
