/*
 * Loads the doctor list for one organisation and keeps the doctors that match getKeyword() in
 * found. It also builds title and department filter lists from those doctors, each text listed
 * once. showDoctors rebuilds the visible list from found when the response arrives and whenever a
 * filter is tapped. It fills doctors and the name adapter together so a tapped row index selects
 * the right doctor. Choosing a doctor opens PayDoctorActivity for a result, and a returned
 * payStatus of "1" opens MyHealthConsultantActivity and closes this page.
 */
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

    /**
     * Matched in onActivityResult to recognise the return from the payment page.
     */
    private static final int REQUEST_PAY = 1;

    /**
     * found holds every doctor that matched the keyword and is filled once per response. doctors
     * holds the filtered subset currently shown, in the same order as doctorAdapter's rows.
     */
    private final List<DoctorInfoEntity> found = new ArrayList<>();
    private final List<DoctorInfoEntity> doctors = new ArrayList<>();
    /**
     * These lists are owned here and handed to the two filter adapters, which display them. They
     * are filled in place, so each adapter needs notifyDataSetChanged afterwards.
     */
    private final List<DoctorTitleDeparmentEntity> titles = new ArrayList<>();
    private final List<DoctorTitleDeparmentEntity> departments = new ArrayList<>();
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
        titleAdapter = new TitleAdapter(this, titles);
        departmentAdapter = new DepartmentAdapter(this, departments);
        // Rows show names only; the matching entities are kept in doctors.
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
        // The request sends the logged-in user id and a fixed orgId.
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
                        // String.valueOf turns a null name into the text "null" instead of
                        // throwing.
                        if (TextUtils.isEmpty(keyword) || String.valueOf(doctor.getName()).contains(keyword)
                                || keyword.equals(doctor.getId())) {
                            found.add(doctor);
                            // Each kept doctor adds its title and department to the filters.
                            // addFilter skips texts that are already listed.
                            addFilter(titles, doctor.getTitle());
                            addFilter(departments, doctor.getDepartment());
                        }
                    }
                    // Both filter lists are refreshed before showDoctors reads their selected
                    // positions.
                    titleAdapter.notifyDataSetChanged();
                    departmentAdapter.notifyDataSetChanged();
                    showDoctors();
                } else {
                    ToastUtils.show(SearchDoctorActivity.this, entity.getErrorMsg());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves all three lists, told apart by the list's id. Anything other than
        // the two filter lists is the doctor list.
        if (parent.getId() == R.id.listview_search_doctor_title) {
            titleAdapter.setSelectedPosition(position);
            titleAdapter.notifyDataSetChanged();
            showDoctors();
        } else if (parent.getId() == R.id.listview_search_doctor_department) {
            departmentAdapter.setSelectedPosition(position);
            departmentAdapter.notifyDataSetChanged();
            showDoctors();
        } else {
            Intent intent = new Intent(this, PayDoctorActivity.class);
            Bundle bundle = new Bundle();
            // The position indexes doctors, which lines up with doctorAdapter's rows because
            // showDoctors fills both in one loop.
            bundle.putSerializable("doctorInfo", doctors.get(position));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    /** 医生的职称、科室各列一项，不重复 */
    private static void addFilter(List<DoctorTitleDeparmentEntity> filters, String text) {
        for (DoctorTitleDeparmentEntity filter : filters) {
            if (TextUtils.isEmpty(text) || text.equals(filter.getText())) {
                return;
            }
        }
        filters.add(new DoctorTitleDeparmentEntity(text, text, "", false));
    }

    /** 列出符合所选职称与科室的医生；第 0 项（不限、全部科室）不筛选 */
    private void showDoctors() {
        // Both lists are cleared together so the row indexes stay aligned.
        doctors.clear();
        doctorAdapter.clear();
        int title = titleAdapter.getSelectedPosition();
        int department = departmentAdapter.getSelectedPosition();
        for (DoctorInfoEntity doctor : found) {
            if ((title == 0 || titles.get(title).getText().equals(doctor.getTitle()))
                    && (department == 0 || departments.get(department).getText().equals(doctor.getDepartment()))) {
                doctors.add(doctor);
                doctorAdapter.add(doctor.getName());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries payStatus "1" moves on. A cancel or any other status
        // leaves this page open for another choice.
        if (requestCode == REQUEST_PAY && resultCode == RESULT_OK && data != null
                && "1".equals(data.getStringExtra("payStatus"))) {
            openActivity(MyHealthConsultantActivity.class);
            // Finishing here means pressing back on the consultant page does not return to the
            // search.
            finish();
        }
    }
}
