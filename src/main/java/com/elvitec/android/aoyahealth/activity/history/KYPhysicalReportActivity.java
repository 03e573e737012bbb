/*
 * Lists the logged-in user's physical-examination reports in an expandable list, grouped as the
 * server returns them, with pull-to-refresh and a row that opens the screen for adding a report.
 * onResume starts an automatic refresh each time the screen comes to the front; the refresh
 * handler calls loadReport, and its response replaces both the adapter's data and the groups list.
 * Child clicks are resolved through groups, so groups and the adapter must hold the same items in
 * the same order. A report whose flag is "1" opens as a web page; any other opens in the report
 * viewer with its photos and id.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.ReportGroupAdapter;
import com.elvitec.android.aoyahealth.activity.AddTJReportActivity;
import com.elvitec.android.aoyahealth.activity.KYReportShowAcitity;
import com.elvitec.android.aoyahealth.activity.WebTestItem_activity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.widget.RefreshHeaderView;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.entity.ReportEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class KYPhysicalReportActivity extends BaseActivity {

  private RelativeLayout postReportLayout;
  private TextView postText;
  private ImageView postIcon;
  private List<ReportEntity> reports;
  private ExpandableListView reportList;
  private ReportGroupAdapter adapter;
  /**
   * Copy of the groups last given to the adapter, indexed by the list's group and child positions
   * when a child is clicked.
   */
  List<BaseHistoryEntity<ReportEntity>> groups = new ArrayList<>();
  private KYunHealthApplication app;
  private PtrFrameLayout refreshLayout;
  private LinearLayout emptyLayout;
  private ImageView emptyImage;
  private TextView emptyText;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_glycosylated_hemoglobin;
  }

  @Override
  protected void initActionBar() {
    final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
    actionBar.setTitle(getResources().getString(R.string.person_center_my_medical_report));

    // The back action just closes this screen.
    actionBar.setBackAction(new ActionBar.ActionBarAction() {
      @Override
      public void performAction(View v) {
        finish();
      }

      @Override
      public int getDrawable() {
        return -1;
      }
    });
  }

  @Override
  protected void initViews() {
    app = KYunHealthApplication.getInstance();
    reports = new ArrayList<>();
    emptyLayout= (LinearLayout) findViewById(R.id.ll_empty);
    emptyImage= (ImageView) findViewById(R.id.iv_nullData);
    emptyText= (TextView) findViewById(R.id.tv_opened_customers_empty_view);
    refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame_layout);
    reportList = (ExpandableListView) findViewById(R.id.listview_glycosylated_hemoglobin);
    // The adapter is created here but attached to the list in setupListeners.
    adapter = new ReportGroupAdapter(this, "年 体检报告", R.drawable.each_history_group_left_ic_selector, R.color.listitem_each_history_group_content_text_color, R.drawable.each_history_group_middle_ic_selector, R.drawable.each_history_group_right_ic_selector);
    postReportLayout = (RelativeLayout) findViewById(R.id.rl_post_report);
    // This activity is the click listener; onClick handles the post-report row.
    postReportLayout.setOnClickListener(this);
    postIcon = (ImageView) findViewById(R.id.iv_post);
    postText = (TextView) findViewById(R.id.tv_post);

  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void setupListeners() {
    // Keeps the refresh header showing for at least 1000 ms even when the request returns sooner.
    refreshLayout.setLoadingMinTime(1000);
    RefreshHeaderView header = new RefreshHeaderView(this);
    refreshLayout.setHeaderView(header);
    // The header is also registered as a UI handler so it receives pull and refresh state changes.
    refreshLayout.addPtrUIHandler(header);
    refreshLayout.setPtrHandler(new PtrHandler() {
      @Override
      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when the report list cannot scroll further up, that is when it is at
        // its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, reportList, header);
      }

      @Override
      public void onRefreshBegin(PtrFrameLayout frame) {
        // Every pull, and every autoRefresh from onResume, reloads the whole list.
        loadReport();
      }
    });

    reportList.setAdapter(adapter);
    reportList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Flag "1" marks a report held as a web page at its url; the remaining extras are passed
        // with empty values, sharePoint "0" and a fixed share title.
        if ("1".equals(groups.get(groupPosition).getData().get(childPosition).getFlag())) {
          Intent intent = new Intent(KYPhysicalReportActivity.this, WebTestItem_activity.class);

          intent.putExtra("title", groups.get(groupPosition).getData().get(childPosition).getTitle());
          intent.putExtra("url", groups.get(groupPosition).getData().get(childPosition).getUrl());
          intent.putExtra("isCollect", "");
          intent.putExtra("collectUrl", "");
          intent.putExtra("cancelcollectUrl", "");
          intent.putExtra("itemId", "");
          intent.putExtra("sharePoint", "0");
          intent.putExtra("sharetitle", "体检报告");
          startActivity(intent);
        } else {
          // Any other flag, including null, shows the report from its photos, with its id passed
          // as reportId.
          Intent intent = new Intent(KYPhysicalReportActivity.this, KYReportShowAcitity.class);
          LogUtils.d("dev", "tjtitle"+groups.get(groupPosition).getData().get(childPosition).getTitle());
          intent.putExtra("title", groups.get(groupPosition).getData().get(childPosition).getTitle());
          intent.putExtra("showUrl", groups.get(groupPosition).getData().get(childPosition).getPhotos());
          intent.putExtra("reportId", groups.get(groupPosition).getData().get(childPosition).getId());
          startActivity(intent);
        }

        // Returning true marks the click as handled.
        return true;
      }
    });
  }

  private void loadReport() {
    LogUtils.d("dev", "userId"+app.getLoginUserId());
    // Requests /report/physical/ followed by the login user id.
    HttpUtils.get("/report/physical/" + app.getLoginUserId()).build().execute(new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        // Ends the refresh animation on failure as well as on success, so the header does not stay
        // in its loading state.
        refreshLayout.refreshComplete();
        ToastUtils.show(KYPhysicalReportActivity.this, R.string.default_toast_net_request_failed);
      }

      @Override
      public void onResponse(String response, int id) {
        refreshLayout.refreshComplete();
        BaseEntity<List<BaseHistoryEntity<ReportEntity>>> baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<List<BaseHistoryEntity<ReportEntity>>>>() {
        }.getType());
        LogUtils.d("dev", response);
        // Gson's fromJson returns null for an empty body; that case is reported with a retry
        // toast.
        if (baseEntity == null) {
          ToastUtils.show(KYPhysicalReportActivity.this, R.string.ky_toast_net_failed_again);
          return;
        }
        String retCode = baseEntity.getCode();
        // Only code "200" counts as success; any other code shows the server's description as a
        // toast and leaves the list as it was.
        if ("200".equals(retCode)) {
          if (baseEntity.getDetail() != null && baseEntity.getDetail().size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);

            emptyLayout.setVisibility(View.GONE);
            // Replaces rather than appends, so repeated refreshes do not duplicate groups.
            adapter.clearData();
            adapter.addData(baseEntity.getDetail());
            // Opens the first group; there is at least one here because of the size check above.
            reportList.expandGroup(0);
            // groups is refilled from the same detail list as the adapter so click positions
            // match.
            groups.clear();
            groups.addAll(baseEntity.getDetail());
          } else {
            // An empty or missing detail hides the list and shows the empty-state layout.
            refreshLayout.setVisibility(View.GONE);

            emptyLayout.setVisibility(View.VISIBLE);
          }
        } else {
          ToastUtils.show(KYPhysicalReportActivity.this, baseEntity.getDescription());
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_post_report:
        // When the added-report screen closes, onResume refreshes this list.
        startActivity(new Intent(this, AddTJReportActivity.class));
        break;
    }
  }

  @Override
  protected void onResume() {
    // Refreshes on every resume, including the first, which is how the list is first filled since
    // loadData is empty.
    refreshLayout.autoRefresh();
    super.onResume();
  }
}
