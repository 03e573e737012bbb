/*
 * Runs the About screen, which shows the app version, a new-version indicator, an update check,
 * the user agreement, the service hotline and an app-market link. Update state lives on the
 * KYunHealthApplication singleton, and this code treats a "0" from getUpdateHasNew as meaning a
 * newer version exists. A tap on the update row first asks for storage and phone-state
 * permissions. If that cached state already says "0", the update dialog opens straight away;
 * otherwise checkForUpdate asks the server, writes the answer back to the singleton and then shows
 * the dialog or a toast. bindData uses updateStateView, so initViews must run before it.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.UpdateDataEntity;
import com.elvitec.android.aoyahealth.utils.AppUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.StartupDialogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/***
 * @describe 关于我们(检查更新，版本提示，用户协议，客服电话)
 */
public class AboutActivity extends BaseActivity {

    /**
     * Application singleton that parseResponse writes the fetched update fields into.
     */
    private KYunHealthApplication app;
    /**
     * Made visible only when the update state is "0"; nothing in this activity hides it again.
     */
    private ImageView updateStateView; //检查更新状态
    private TextView versionText; //前面展示的版本信息文本
    /**
     * Built in initData with this activity; used only by the update-row click.
     */
    private com.tbruyelle.rxpermissions2.RxPermissions rxPermissions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("关于我们");
        // The back action only closes this screen.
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

        this.app = KYunHealthApplication.getInstance();
        this.rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(this);
    }

    @Override
    protected void initViews() {
        updateStateView = (ImageView) findViewById(R.id.imgView_about_check_for_update_state);
        versionText = (TextView) findViewById(R.id.tv_about_version);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.rlayout_about_check_for_update).setOnClickListener(this);
        findViewById(R.id.rlayout_about_user_agreement).setOnClickListener(this);
        findViewById(R.id.rlayout_about_service_hotline).setOnClickListener(this);
        findViewById(R.id.rlayout_about_good).setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        //版本更新状态获取
        if ("0".equals(KYunHealthApplication.getInstance().getUpdateHasNew())) {
            updateStateView.setVisibility(View.VISIBLE);
        }

        //更新版本信息
        versionText.setText("v" + AppUtils.getVersionName(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlayout_about_check_for_update://更新
            {
                // RxPermissions emits true only when all three permissions are granted; on any
                // denial nothing happens and no message is shown.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE).subscribe((Consumer<Boolean>) granted -> {
                    if (granted) {
                        // When the cached state already says a new version exists, no request is
                        // sent: the dialog opens from cached data if the network is up, and a
                        // toast appears if it is not.
                        if ("0".equals(KYunHealthApplication.getInstance().getUpdateHasNew())) {
                            if (NetworkUtils.isNetworkAvailable((Context) this))
                                StartupDialogUtils.showUpdateDialog(this);
                            else
                                ToastUtils.show(this, R.string.ky_str_login_login_open_net);
                        } else {
                            checkForUpdate();
                        }
                    }
                });
            }
            break;
            case R.id.rlayout_about_user_agreement: { //用户协议
                // The agreement page opens in WebViewActivity through the "url" and "useSelfTitle"
                // extras, and its title is the app name followed by "协议".
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.health-app.example/pages/user/yunnanMobileServiceTerms.html");
                bundle.putString("useSelfTitle", getString(R.string.app_name) + "协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.rlayout_about_service_hotline: { //客服热线
                Uri uri = Uri.parse("tel:01234567890");
                // ACTION_DIAL only fills in the dialer and does not place the call, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
            break;
            case R.id.rlayout_about_good: { //好评支持
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Checks that some installed activity can handle the market URI, because
                // startActivity throws ActivityNotFoundException when none can.
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                if (resolveInfoList != null && resolveInfoList.size() > 0) {
                    startActivity(intent);
                } else {
                    ToastUtils.show(this, "您手机上未安装应用市场");
                }
            }
        }
    }

    /***
     * @describe 检擦版本更新
     */
    private void checkForUpdate() {
        // The request sends a tenant, the stored auth token and a device string; model "ABC" on
        // SDK 30 with version "2.1.0" gives "ABC Android30 v2.1.0".
        Map<String, String> headers = new HashMap<>();
        headers.put("tenant", "yunnan");
        headers.put("AuthCode", KYunHealthApplication.getInstance().getToken());
        headers.put("deviceModel", Build.MODEL + " Android" + Build.VERSION.SDK_INT + " v" + AppUtils.getVersionName(KYunHealthApplication.getInstance()));
        // The current version name is the last path segment, and the address goes through
        // HttpUtils.serverUrl before it is used.
        GetBuilder getBuilder = OkHttpUtils.get().headers(headers).url(HttpUtils.serverUrl("https://www.health-app.example/api/version/user/" + AppUtils.getVersionName(this)));
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On any transport failure only a generic toast appears, and the cached update
                // state stays as it was.
                ToastUtils.show(AboutActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The loading dialog opens before the request, and onAfter closes it after either
                // outcome.
                LoadingDialogUtils.show(AboutActivity.this, true, "检测更新...");
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                LoadingDialogUtils.dismiss();
            }

            public void parseResponse(String response, int id) {
                BaseEntity<UpdateDataEntity> baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<UpdateDataEntity>>() {
                }.getType());
                // Gson gives null for an empty body, and that case shows the server-error toast.
                if (baseEntity == null) {
                    ToastUtils.show(AboutActivity.this, R.string.default_toast_server_back_error);
                } else {
                    // A "200" code counts as success; the four detail fields are copied to the
                    // singleton before the check below reads them back, so the order of these
                    // lines matters.
                    if ("200".equals(baseEntity.getCode())) {
                        app.setUpdateContent(baseEntity.getDetail().getContent()); //更新描述
                        app.setUpdateForce(baseEntity.getDetail().getForce());//是否强制更新
                        app.setUpdateHasNew(baseEntity.getDetail().getHasNew()); //是否有新版本
                        app.setUpdateUrl(baseEntity.getDetail().getUrl()); //更新地址
                        if ("0".equals(KYunHealthApplication.getInstance().getUpdateHasNew())) {
                            updateStateView.setVisibility(View.VISIBLE);
                            // The dialog gets the application context, not this activity.
                            StartupDialogUtils.showUpdateDialog(getApplicationContext());
                        } else {
                            ToastUtils.show(AboutActivity.this, "已经是最新版本！");
                        }
                    } else {
                        // For any non-200 code the server's own description is shown.
                        ToastUtils.show(AboutActivity.this, baseEntity.getDescription());
                    }
                }
            }
        });
    }
}
