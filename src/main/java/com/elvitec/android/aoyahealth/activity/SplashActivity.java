/*
 * Runs the launch screen: it shows a splash image, resets stored flags after an app upgrade, and
 * then picks the next screen. A launch URI whose data holds "keyword=" sends the user toward the
 * doctor-search screens, using the cached or freshly fetched VIP status. Any other launch checks
 * the network, asks for storage and phone permissions, fetches update info if all are granted, and
 * two seconds later routes by the saved login state. Routing logs in again with the saved token by
 * one of three methods, logs into MIMC messaging, creates the contacts table and opens the main or
 * basic-info screen. State is shared through the application singleton, and initViews must fill
 * dataString before handleLaunchIntent reads it.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.IsVipEntity;
import com.elvitec.android.aoyahealth.entity.LoginDataEntity;
import com.elvitec.android.aoyahealth.entity.PersonInfoEntity;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.entity.UpdateDataEntity;
import com.elvitec.android.aoyahealth.mimc.manager.MIMCUserManager;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.utils.SdCardUtils2;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.AppUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.ActivityNavigator;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.xiaomi.mimc.MIMCUser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private KYunHealthApplication app;
    private DataBaseManager dataBaseManager;
    /**
     * Created in requestPermissionsAndStart; the login callbacks post to it, and they are only
     * reached from a runnable that handler itself ran, so it is set by then.
     */
    private Handler handler;
    private String dataHost;
    /**
     * Full launch URI string, or null when the activity was started without data;
     * handleLaunchIntent branches on whether it contains "keyword=".
     */
    private String dataString;
    private ImageView splashImage;
    private static final String TOKEN_KEY = "token";
    private static final String UID_KEY = "uid";
    private ComponentName enabledComponent;
    private ComponentName disabledComponent;
    private PackageManager packageManager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initData() {
        app = KYunHealthApplication.getInstance();
        // Resets the stored flags once per upgrade: the new version code is saved first, so a
        // later launch of the same build compares equal and skips this block. A downgrade or a
        // reinstall of the same version leaves the flags as they are.
        dataBaseManager = DataBaseManager.getInstance();

        // 版本升级后重置各状态标记
        if (AppUtils.getVersionCode(this) > app.getSavedVersionCode()) {
            app.setSavedVersionCode(AppUtils.getVersionCode(this));
            app.setPushServiceChecked(false);
            app.setNotLoggedInFlag(false);
            app.setOnlineOrderFlag(false);
            app.setArrivalOrderFlag(false);
            app.setInServiceOrderFlag(false);
            app.setUnpaidOrderFlag(false);
            app.setCompletedOrderFlag(false);
            app.setOrderTabFlag(false);
            app.setDispatchOrderFlag(false);
            app.setNewMessageFlag(false);
            app.setHomeGuideFlag(false);
        }


    }

    /**
     * Forces English for this activity's Resources by replacing the locale in the current
     * configuration and pushing it back with the display metrics.
     */
    private void setEnglishLocale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        configuration.locale = Locale.ENGLISH;

        resources.updateConfiguration(configuration, dm);

    }

    /**
     * Disables one component before enabling the other, so the two are never enabled at the same
     * moment; DONT_KILL_APP keeps the process alive while the setting changes.
     */
    public void switchComponents() {
        disableComponent(disabledComponent);
        enableComponent(enabledComponent);
    }

    private void enableComponent(ComponentName component) {
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    private void disableComponent(ComponentName component) {
        packageManager.setComponentEnabledSetting(
                component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
    }

    @Override
    protected void initViews() {
        splashImage = (ImageView) findViewById(R.id.imgView_splash);
        // A splash bitmap from storage takes priority; when none is returned, the bundled drawable
        // is used instead.
        Bitmap bitmap = SdCardUtils2.getSplashBitmap(this);
        if (bitmap != null) {
            splashImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            splashImage.setBackgroundResource(R.drawable.ic_splash);
        }
        // Only dataHost and dataString are kept from the launch URI; the id, path and query values
        // are just printed to standard output.
        Intent i = getIntent();
        String scheme = i.getScheme();
        Uri uri = i.getData();
        System.out.println("scheme:" + scheme);
        if (uri != null) {
            dataHost = uri.getHost();
           dataString = i.getDataString();
            String id = uri.getQueryParameter("d");
            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();
            System.out.println("host:" + dataHost);
            System.out.println("dataString:" + dataString);
            System.out.println("id:" + id);
            System.out.println("path:" + path);
            System.out.println("path1:" + path1);
            System.out.println("queryString:" + queryString);

        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void handleLaunchIntent() {
        if(!TextUtils.isEmpty(dataString)&&dataString.contains("keyword=")){

            Bundle mBundle = new Bundle();
            LogUtils.debug("loadData:" + dataString.substring(dataString.indexOf("keyword=") + 8));
            mBundle.putString("scanString", dataString.substring(dataString.indexOf("keyword=") + 8));
            // With no logged-in user the search screen is opened through ActivityNavigator and the
            // splash is not finished here.
            if (TextUtils.isEmpty(app.getLoginUserId())) {
                ActivityNavigator.startByClassName(this, ZxingSearchDoctorActivity.class.getName(), mBundle);
            } else {
                // A cached VIP value of "1" opens the search screen at once; "0" re-checks with
                // the server; any other value, such as an empty one, fetches the profile, caches
                // the value and falls back to normal routing.
                if ("1".equals(app.getIsVip())) {
                    openActivity(ZxingSearchDoctorActivity.class, mBundle);
                    finish();
                } else if ("0".equals(app.getIsVip())) {
                    ToastUtils.showToast(getApplicationContext(), "您已是VIP用户！");
                    checkVipStatus();
                } else {
                    fetchUserInfo();
                }
            }

        }else {
            requestPermissionsAndStart();
        }
    }

    /**
     * Shows a loading dialog for the request and closes it in onAfter. A server status of "1"
     * opens the opened-consultant screen with the entity as an extra, "0" the doctor search and
     * "2" the user's consultant; every parsed response, even a null or failed one, finishes the
     * splash, while a network error only shows a toast.
     */
    private void checkVipStatus() {
        HttpUtils.post("/rest/vip/isVipNew").addParams("userId", app.getLoginUserId()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                LoadingDialogUtils.show(SplashActivity.this, true, "加载中...");
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                LoadingDialogUtils.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(SplashActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.v("isVip", response);

                ServerBaseEntity<IsVipEntity> entity = new Gson().fromJson(response, new TypeToken<ServerBaseEntity<IsVipEntity>>() {

                }.getType());
                Intent intent = new Intent();
                if (null == entity) {
                    ToastUtils.showToast(SplashActivity.this, R.string.default_toast_server_back_error);
                } else if ("success".equals(entity.getStatus())) {
                    if ("1".equals(entity.getData().getStatus())) {
                        intent.setClass(SplashActivity.this, BeOpenedHealthConsultantActivity.class);
                        intent.putExtra("isVipEntity", entity.getData());
                        startActivity(intent);

                    } else if ("0".equals(entity.getData().getStatus())) {
                        startActivity(new Intent(SplashActivity.this, SearchDoctorActivity.class));
                    } else if ("2".equals(entity.getData().getStatus())) {
                        startActivity(new Intent(SplashActivity.this, MyHealthConsultantActivity.class));
                    }
                } else {

                    ToastUtils.showToast(SplashActivity.this, entity.getErrorMsg());
                }

                // Reached on every response path, so the splash closes even when no status matched
                // and no screen was started.
                finish();
            }
        });
    }

    /**
     * A new Handler is made on each call, and the two-second routing is posted whatever the
     * permission result, so routing never waits for the user's answer.
     */
    private void requestPermissionsAndStart() {
        handler = new Handler();
        if (NetworkUtils.isNetworkAvailable(SplashActivity.this)) {

            RxPermissions permissionRequest = new RxPermissions(this);
            permissionRequest.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE)
                    .subscribe(aBoolean -> {
                        // RxPermissions emits true only when all three permissions are granted;
                        // otherwise the version check is skipped and routing still proceeds.
                        if (aBoolean) {
                            checkAppVersion();
                        }

                    });

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    routeByLoginState();
                }

            }, 2000);
        } else {
            // Without a network, login is skipped and the login screen opens after two seconds.
            ToastUtils.showToast(SplashActivity.this, R.string.connect_failuer_toast);
            handler.postDelayed(loginRunnable, 2000);
        }
    }

    /**
     * Each outcome ends in requestPermissionsAndStart, so a failed or rejected profile request
     * still leads to normal routing; only a code of "200" updates the cached VIP value.
     */
    private void fetchUserInfo() {
        HttpUtils.get("/user/" + KYunHealthApplication.getInstance().getLoginUserId()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showToast(getApplicationContext(), R.string.default_toast_net_request_failed);
                requestPermissionsAndStart();
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<PersonInfoEntity> userEntityBaseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<PersonInfoEntity>>() {
                }.getType());
                if (userEntityBaseEntity != null && "200".equals(userEntityBaseEntity.getCode())) {
                    PersonInfoEntity entity = userEntityBaseEntity.getDetail();
                    // Caching the value here lets a later keyword launch take the direct VIP
                    // branch in handleLaunchIntent instead of fetching the profile again.
                    KYunHealthApplication.getInstance().setIsVip(entity.getIsVip());
                    if ("0".equals(entity.getIsVip())) {
                        ToastUtils.showToast(getApplicationContext(), "您已是VIP用户！");
                        requestPermissionsAndStart();
                    } else {
                        requestPermissionsAndStart();
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.default_toast_server_back_error);
                    requestPermissionsAndStart();
                }
            }
        });
    }

    /**
     * 向服务器获取版本信息
     */
    private void checkAppVersion() {
        // The deviceModel header joins the device model, " Android", the SDK level and " v" plus
        // the version name; for SDK level 30 and version name "x" it ends in " Android30 vx".
        Map<String, String> header = new HashMap<>();
        header.put("tenant", "yunnan");
        header.put("AuthCode", KYunHealthApplication.getInstance().getToken());
        header.put("deviceModel", Build.MODEL + " Android" + Build.VERSION.SDK_INT + " v" + AppUtils.getVersionName(KYunHealthApplication.getInstance()));
        GetBuilder post = OkHttpUtils.get()
                .headers(header)
                .url(HttpUtils.serverUrl("https://www.app-server.example/api/version/user/" + AppUtils.getVersionName(SplashActivity.this)));
        // Network errors are ignored, leaving the update fields in the application unchanged; the
        // routing posted in requestPermissionsAndStart runs either way.
        post.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.info(TAG, "App版本更新:" + response);
                BaseEntity<UpdateDataEntity> baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<UpdateDataEntity>>() {
                }.getType());
                if (null == baseEntity) {
                    ToastUtils.showToast(SplashActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(baseEntity.getCode())) {
                    // Stores content, force flag, availability and download URL on the application
                    // for other screens to read; nothing is shown here.
                    app.setUpdateContent(baseEntity.getDetail().getContent());
                    app.setUpdateForce(baseEntity.getDetail().getForce());
                    app.setUpdateHasNew(baseEntity.getDetail().getHasNew());
                    app.setUpdateUrl(baseEntity.getDetail().getUrl());
                } else {
                    ToastUtils.showToast(SplashActivity.this, baseEntity.getDescription());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Shared fallback to the login screen, posted after 500 ms on any failed token or third-party
     * login and after 2000 ms when there is no network.
     */
    Runnable loginRunnable = new Runnable() {

        @Override
        public void run() {
            goToActivity(LoginActivity.class);
        }
    };

    private void routeByLoginState() {//利用常用账号状态判断登录方式和路由方向

        // A first launch always goes to the welcome screen; otherwise an automatic login is tried
        // only when basic info is "0" and a token is saved, with login type "0" for account, "1"
        // for third party and "2" for ID card.
        if (!KYunHealthApplication.getInstance().isFirstLaunch()) {
            if ("0".equals(KYunHealthApplication.getInstance().getIsBasicInfo())) {
                String tokenString = KYunHealthApplication.getInstance().getToken();
                String usualUser = KYunHealthApplication.getInstance().getLoginType();// 0 帐号登录, 1 第三方登录, 2 身份证登录
                if (!TextUtils.isEmpty(tokenString) && "0".equals(usualUser)) {
                    loginByToken(tokenString);//token登录
                } else if (!TextUtils.isEmpty(tokenString) && "1".equals(usualUser)) {
                    // Third-party and ID-card logins share loginThirdParty and differ only in the
                    // endpoint and in the form key that carries the saved token.
                    loginThirdParty(tokenString, "/user/openConnect", "uid");//第三方登录
                } else if (!TextUtils.isEmpty(tokenString) && "2".equals(usualUser)) {
                    loginThirdParty(tokenString, "/user/login/Idcard", "token");//身份证登录
                } else {
                    goToActivity(LoginActivity.class);
                }

            } else {
                goToActivity(LoginActivity.class);
            }
        } else {
            goToActivity(WelcomeActivity.class);
        }
    }

    /**
     * Failures and non-200 codes fall back to the login screen after 500 ms. On success it saves
     * the user id, basic-info flag and new token, then writes the account row before moving on.
     */
    private void loginByToken(String tokenStr) {
        HttpUtils.post("/user/login").addParams("token", tokenStr).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                handler.postDelayed(loginRunnable, 500);
            }

            @Override
            public void onResponse(String arg0, int arg1) {
                BaseEntity<LoginDataEntity> responseLoginEntity = new Gson()
                        .fromJson(arg0, new TypeToken<BaseEntity<LoginDataEntity>>() {
                        }.getType());

                if (null == responseLoginEntity) {
                    handler.postDelayed(loginRunnable, 500);
                } else if ("200".equals(responseLoginEntity.getCode())) {//更新用户信息状态
                    LogUtils.debug(TAG, "token登录");
                    app.setUserId(responseLoginEntity.getDetail().getUserId());
                    app.setIsBasicInfo(responseLoginEntity.getDetail().getIsBasicInfo().trim());
                    app.setAccount(app.getUserName(), responseLoginEntity.getDetail().getToken());

                    AccountTableItem item = new AccountTableItem();
                    item.setUserId(responseLoginEntity.getDetail().getUserId());
                    item.setUserName(app.getUserName());
                    // Read back after setAccount, so the row gets the token the server just
                    // returned rather than the one sent.
                    item.setToken(app.getToken());
                    item.setHeadImg("0");
                    try {
                        // isColumn decides between updating the existing row for this user id and
                        // inserting a new one; a SQLException is only printed, and navigation
                        // continues without the saved row.
                        if (dataBaseManager.isColumn(responseLoginEntity.getDetail().getUserId()))
                            dataBaseManager.UpdateAccountDataItem(item);
                        else {
                            dataBaseManager.InsertAccountDataItem(item);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Blocks the callback thread for one second before navigating; an
                        // interrupt is printed and navigation goes on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    navigateAfterLogin(responseLoginEntity.getDetail());
                } else {
                    handler.postDelayed(loginRunnable, 500);
                }
            }
        });
    }

    /**
     * 跳转到主页面或者基本资料类
     */
    private void navigateAfterLogin(LoginDataEntity loginDataEntity) {
        // Messaging login and the contacts table come before the screen choice, so they run even
        // when the basic-info flag matches neither value.
        loginMimc(loginDataEntity);

        createContactsTable(loginDataEntity.getUserId());
        // The flag was just overwritten by the login response, so it can now be "1" even though
        // routing started only when it was "0".
        String isPerfect_info = app.getIsBasicInfo();// 1 完善信息 0 进首页
        Intent intent = new Intent();
        if ("1".equals(isPerfect_info)) {
            intent.putExtra("isFinshActivity", "0");
            intent.setClass(SplashActivity.this, BaseInfoActivity.class);
        } else if ("0".equals(isPerfect_info)) {
//            首页
            intent.setClass(SplashActivity.this, MainActivity.class);
        } else {
            // With any other value no screen starts and the splash stays open.
            return;
        }
        startActivity(intent);
        finish();
    }

    private void loginMimc(LoginDataEntity loginDataEntity) {
        // An empty MIMC token skips messaging login entirely; a null user or a false result from
        // login() is only logged, and navigation is not held back.
        if (TextUtils.isEmpty(loginDataEntity.getMIMCtoken())) {
            LogUtils.debug(TAG, "MIMCtoken为空");
        } else {
            //创建User
            MIMCUser mimcUser = MIMCUserManager.getInstance().createUser(loginDataEntity.getUserId(), loginDataEntity.getMIMCtoken());
            //开始登录
            if (null != mimcUser) {
                if (mimcUser.login()) {
                    LogUtils.debug(TAG, "小米即时通讯登录成功");
                } else {
                    LogUtils.debug(TAG, "小米即时通讯登录失败");
                }
            } else {
                LogUtils.debug(TAG, "mimcUser为空");
            }
        }
    }

    /**
     * Posts the saved token under the given key to the given endpoint. It differs from
     * loginByToken in that it only updates the user id and basic-info flag, storing no new token
     * and no account row; failures and non-200 codes fall back to the login screen after 500 ms.
     */
    private void loginThirdParty(String token, String url, String key) {
        HttpUtils.post(url).addParams(key, token).build().execute(
                new StringCallback() {

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        handler.postDelayed(loginRunnable, 500);
                    }

                    @Override
                    public void onResponse(String arg0, int arg1) {
                        LogUtils.debug(TAG, "第三方登录");
                        BaseEntity<LoginDataEntity> responseLoginEntity = new Gson().fromJson(
                                arg0,
                                new TypeToken<BaseEntity<LoginDataEntity>>() {
                                }.getType()
                        );
                        if (null == responseLoginEntity) {
                            handler.postDelayed(loginRunnable, 500);
                        } else if ("200".equals(responseLoginEntity.getCode())) {
                            app.setUserId(responseLoginEntity.getDetail().getUserId());
                            // The basic-info flag is trimmed so that navigateAfterLogin's exact
                            // "1" and "0" comparisons match values sent with surrounding spaces.
                            app.setIsBasicInfo(responseLoginEntity.getDetail().getIsBasicInfo().trim());

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            navigateAfterLogin(responseLoginEntity.getDetail());
                        } else {
                            handler.postDelayed(loginRunnable, 500);
                        }
                    }
                }
        );
    }

    /**
     * Creates the contacts table for this user id through a DAO built on the application context.
     */
    private void createContactsTable(String userId) {
        // 创建表
        MIMCContactsDao mimcContactsDao = new MIMCContactsDao(app);
        mimcContactsDao.createTable(userId);
    }

}
