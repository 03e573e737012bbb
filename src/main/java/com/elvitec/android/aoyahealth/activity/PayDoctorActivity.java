/*
 * Lets the user buy a doctor's health-management service with Alipay or WeChat Pay. The doctor and
 * its price list arrive as a serialized DoctorInfoEntity in the intent. Tapping a list row
 * (payServeOnClick) records price, period and serviceId, and the pay button asks the server for
 * signed order parameters before starting the chosen payment SDK. Alipay results come back from a
 * worker thread, WeChat results come back through a broadcast, and both reach the shared handler.
 * A success there opens a dialog whose buttons set payStatus and call finish. The overridden
 * finish always returns payStatus to the caller.
 */
package com.elvitec.android.aoyahealth.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.PayServiceAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.DoctorInfoEntity;
import com.elvitec.android.aoyahealth.entity.GetAlipayResult;
import com.elvitec.android.aoyahealth.entity.GetPrepayIdResult;
import com.elvitec.android.aoyahealth.entity.PayResult;
import com.elvitec.android.aoyahealth.entity.PriceListItemEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择医生的健康管理服务，并通过支付宝或微信支付。
 */
public class PayDoctorActivity extends BaseActivity implements PayServiceAdapter.OnPayServeClickListener {

    /**
     * The two request paths and their key constants are fixed strings; only the path constants are
     * passed to HttpUtils below.
     */
    private static final String WEIXIN_PREPAY_PATH = "/pay/weixin/prepay";
    private static final String WEIXIN_PREPAY_KEY = "prepay";
    private static final String ALIPAY_PREPARAM_PATH = "/pay/alipay/preparam";
    private static final String ALIPAY_PREPARAM_KEY = "preparam";
    private static final String TAG = PayDoctorActivity.class.getSimpleName();
    /**
     * These what codes select the branch in handler: 1 is the Alipay SDK result string, 3 is the
     * WeChat errCode from PayResultReceiver.
     */
    private static final int MSG_ALIPAY_RESULT = 1;
    private static final int MSG_CHECK_RESULT = 2;
    private static final int MSG_WEIXIN_RESULT = 3;

    private static final String USER_ID_PARAM = "userId";
    private static final String DOCTOR_ID_PARAM = "doctorId";
    private static final String SERVICE_ID_PARAM = "serviceId";
    private static final String BODY_PARAM = "body";
    private static final String TOTAL_FEE_PARAM = "totalFee";
    private static final String SUBJECT_PARAM = "subject";
    private static final String DURATION_PARAM = "duration";

    /**
     * Both arrays are indexed by period, and index 0 means no service chosen. For example, period
     * 1 shows the year unit in the success dialog and sends duration code "12"; period 2 gives the
     * month unit and "1"; period 3 gives the quarter unit and "3".
     */
    private String[] periodUnitNames = {"", "年", "月", "季度"};
    private String[] periodCodes = {"0", "12", "1", "3"};
    private ImageView alipaySelectIcon, weixinSelectIcon; // 支付宝和微信支付图标
    private Button payButton;
    private ListView serviceListView;
    private TextView serviceNameView;
    private PayServiceAdapter serviceAdapter;
    private DoctorInfoEntity doctorInfo;
    private List<PriceListItemEntity> priceList;
    private String doctorPhoto;// 医生头像
    private String doctorName;
    private String doctorId;
    private String price;
    /**
     * Stays 0 until a row is tapped; the pay button refuses to proceed while it is 0 or price is
     * empty.
     */
    private int period;// 服务期限
    private int serviceId;// 服务类型
    IWXAPI wxApi;
    PayReq payReq;
    Map<String, String> payParams;
    StringBuffer signContent;
    private String userId = "";
    private boolean useAlipay = true;// 是否使用支付宝支付（否则使用微信支付）
    List<ImageView> imageViews = new ArrayList<>();
    private PayResultReceiver payReceiver;
    /**
     * Empty until one of the success dialog's buttons sets it to "0" or "1"; finish sends whatever
     * value it holds at that moment.
     */
    private String payStatus = ""; // 支付结果

    /**
     * Created as a field initializer, so it is bound to the thread that builds the activity; the
     * Alipay thread posts to it so that UI work runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY_RESULT:
                    // PayResult is built from the raw string returned by PayTask.pay.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success needs both a 9000 status and a getSuccess of "true"; a 9000
                        // status without "true" shows nothing.
                        if ("true".equals(payResult.getSuccess())) { // 是否支付成功
                            Toast.makeText(PayDoctorActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            showPaySuccessDialog();
                        }

                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayDoctorActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayDoctorActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MSG_CHECK_RESULT:
                    Toast.makeText(PayDoctorActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_WEIXIN_RESULT:
                    String result = (String) msg.obj;
                    // Only the three errCode values "-1", "-2" and "0" get a toast; any other
                    // value is ignored, and only "0" opens the success dialog.
                    if ("-1".equals(result)) {
                        Toast.makeText(PayDoctorActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    } else if ("-2".equals(result)) {

                        Toast.makeText(PayDoctorActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
                    } else if ("0".equals(result)) {

                        Toast.makeText(PayDoctorActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        showPaySuccessDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dismisses the order loading dialog first, then shows a non-cancellable dialog (touching
     * outside does not close it). Both of its buttons close it, record payStatus and finish the
     * activity.
     */
    private void showPaySuccessDialog() {
        LoadingDialogUtils.dismiss();
        final AlertDialog dialog = new AlertDialog.Builder(PayDoctorActivity.this, R.style.alert_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Window window = dialog.getWindow();
        // The custom layout is set on the dialog window after show(), so the views below are
        // looked up from that window rather than from the activity.
        window.setContentView(R.layout.dialog_activity_pay_complete);
        ImageView doctorPhotoView = (ImageView) window.findViewById(R.id.imgView_pay_doctor_photo);
        // Without a photo address the default head image is set directly; with one, Glide shows
        // that same image as a placeholder while loading.
        if (!TextUtils.isEmpty(doctorPhoto)) {
            Glide.with(this).load(doctorPhoto).placeholder(R.drawable.ic_search_doctor_head_photo).centerCrop().into(doctorPhotoView);
        } else {
            doctorPhotoView.setImageResource(R.drawable.ic_search_doctor_head_photo);
        }
        TextView serviceContentView = (TextView) window.findViewById(R.id.tv_pay_doctor_serve_content);
        // Builds the service text from the doctor's name and the unit for period; period comes
        // from the selected price row.
        serviceContentView.setText(doctorInfo.getName() + "为期一" + periodUnitNames[period] + "的健康管理服务");
        window.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel returns "0" and confirm returns "1" through finish and setPayResult.
                payStatus = "0";
                finish();
            }
        });
        window.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payStatus = "1";
                finish();
            }
        });
    }

    private void startWeixinPay(GetPrepayIdResult result) {
        // Every field except appId comes from the server's prepay reply, including the signature,
        // so the client signs nothing itself.
        PayReq req = new PayReq();

        req.appId = "YOUR_WEIXIN_APP_ID";
        req.partnerId = result.getPartnerId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        req.timeStamp = result.getTimeStamp();
        req.packageValue = result.getPackageValue();
        req.sign = result.getSign();
        // The app is registered with the WeChat API again before sending; the result later arrives
        // in PayResultReceiver as errCode.
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        wxApi.sendReq(req);
    }

    private void startAlipayPay(GetAlipayResult result) {
        // Appends the server signature in quotes and the sign type. For example, order info a=1
        // with sign xyz gives a=1&sign="xyz"&sign_type="RSA".
        String signedParams = result.getOrderInfo() + "&sign=\"" + result.getSign() + "\"&" + getAlipaySignType();

        final String payInfo = signedParams;
        // PayTask.pay runs on a new thread, and its result string is handed back to handler as
        // MSG_ALIPAY_RESULT.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayDoctorActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_doctor;
    }

    @Override
    protected void initData() {
        // The caller must pass a "doctorInfo" Serializable; afterViews finishes the activity when
        // it is missing.
        Bundle bundle = getIntent().getExtras();
        doctorInfo = (DoctorInfoEntity) bundle.getSerializable("doctorInfo");
        userId = KYunHealthApplication.getInstance().getLoginUserId();
        payReq = new PayReq();
        signContent = new StringBuffer();
        // The WeChat API object is created once here and reused by startWeixinPay.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("健康服务");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                PayDoctorActivity.this.finish();
            }
        });
        // Registered here and unregistered in onDestroy; the two calls must stay paired. The
        // action string must match the broadcast that carries the WeChat errCode.
        payReceiver = new PayResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.elvitec.pay.PayActivity");
        registerReceiver(payReceiver, intentFilter);
    }

    @Override
    protected void initViews() {
        // Click listeners are attached here, so bindClickListeners is left empty.
        findViewById(R.id.rlayout_pay_alipay).setOnClickListener(this);
        findViewById(R.id.rlayout_pay_weixin).setOnClickListener(this);
        alipaySelectIcon = (ImageView) findViewById(R.id.imgView_pay_alipay_select);
        weixinSelectIcon = (ImageView) findViewById(R.id.imgView_pay_weixin_select);
        payButton = (Button) findViewById(R.id.btn_pay_now);
        payButton.setOnClickListener(this);
        serviceNameView = (TextView) findViewById(R.id.tv_pay_serve_name);
        serviceListView = (ListView) findViewById(R.id.listview_pay_doctor_serves);
    }

    @Override
    protected void bindClickListeners() {
    }

    @Override
    protected void afterViews() {
        // Depends on initViews having already assigned serviceNameView and serviceListView. The
        // adapter gets this activity as its row-click listener, which is how payServeOnClick is
        // reached.
        if (doctorInfo != null) {
            doctorPhoto = doctorInfo.getUserPhoto();
            doctorName = doctorInfo.getName();
            serviceNameView.setText(doctorName);
            doctorId = doctorInfo.getId();
            priceList = doctorInfo.getPriceList();
            serviceAdapter = new PayServiceAdapter(this, this, priceList);
            serviceListView.setAdapter(serviceAdapter);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) drops any queued payment message, so no toast or dialog
        // appears after the activity is destroyed.
        unregisterReceiver(payReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Every exit goes through here, including the back action, a missing doctorInfo and the dialog
     * buttons, so the caller always gets RESULT_OK with payStatus.
     */
    @Override
    public void finish() {
        setPayResult();
        super.finish();
    }

    private void setPayResult() {
        Intent intent = new Intent();
        intent.putExtra("payStatus", payStatus);
        // RESULT_OK is sent even when nothing was paid; the caller has to tell cases apart by
        // payStatus ("", "0" or "1").
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_pay_alipay:
                // Only the icons and useAlipay change; useAlipay starts as true, so Alipay is used
                // if neither row is tapped.
                alipaySelectIcon.setImageResource(R.drawable.btn_pay_pressed);
                weixinSelectIcon.setImageResource(R.drawable.btn_pay_normal);
                useAlipay = true;
                break;
            case R.id.rlayout_pay_weixin:
                alipaySelectIcon.setImageResource(R.drawable.btn_pay_normal);
                weixinSelectIcon.setImageResource(R.drawable.btn_pay_pressed);
                useAlipay = false;
                break;
            case R.id.btn_pay_now:
                // Both price and period are set only by payServeOnClick, so this check rejects a
                // tap before any service row has been chosen.
                if (!TextUtils.isEmpty(price) && period != 0) {
                    // The loading dialog is dismissed in each request's onAfter, or by
                    // showPaySuccessDialog.
                    LoadingDialogUtils.show(this, false, "正在获取订单信息...");
                    if (useAlipay) { // 支付宝支付
                        requestAlipayParams();
                    } else { // 微信支付
                        requestWeixinPrepay();
                    }
                } else {
                    ToastUtils.show(PayDoctorActivity.this, "请选择服务类型！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void payServeOnClick(View v) {// 支付服务清单list回调
        // Each row view carries its list index as its tag; the adapter must set it, or this cast
        // fails.
        int index = (Integer) v.getTag();
        // Single selection: the tapped index is checked and every other row is cleared. For
        // example, tapping row 2 of three clears rows 0 and 1, then copies row 2's price, period
        // and serviceId.
        for (int i = 0; i < priceList.size(); i++) {
            if (i == index) {
                priceList.get(i).setChecked(true);
                price = priceList.get(i).getPrice();// 相应服务类型的服务价格
                period = priceList.get(i).getPeriod();// 相应服务类型的服务期限
                serviceId = priceList.get(i).getServiceId();// 相应服务类型的服务类型
            } else {
                priceList.get(i).setChecked(false);
            }
        }
        // The adapter is given the same list again, so the check marks are redrawn.
        serviceAdapter.setData(priceList);
    }

    private void requestAlipayParams() {
        // The doctor name is sent as both body and subject, and the duration is
        // periodCodes[period] rather than the raw period.
        HttpUtils.request(ALIPAY_PREPARAM_PATH).addParams(USER_ID_PARAM, userId).addParams(DOCTOR_ID_PARAM, doctorId)
                .addParams(BODY_PARAM, doctorName).addParams(TOTAL_FEE_PARAM, price).addParams(SUBJECT_PARAM, doctorName)
                .addParams(DURATION_PARAM, periodCodes[period]).addParams(SERVICE_ID_PARAM, String.valueOf(serviceId))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                ToastUtils.show(PayDoctorActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter runs whether the request succeeded or failed, so the loading dialog
                // always closes here.
                LoadingDialogUtils.dismiss();
            }

            public void handleResponse(String response, int id) {
                // The TypeToken lets the detail be cast to GetAlipayResult when the code is "200".
                BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<GetAlipayResult>>() {
                }.getType());
                if (baseEntity == null) {
                    ToastUtils.show(PayDoctorActivity.this, R.string.default_toast_server_back_error);
                    return;
                }

                // Only a "200" reply starts the SDK; any other code shows the server's description
                // text.
                if ("200".equals(baseEntity.getCode())) {
                    Toast.makeText(PayDoctorActivity.this, "获取订单信息成功", Toast.LENGTH_LONG).show();
                    GetAlipayResult alipayResult = (GetAlipayResult) baseEntity.getDetail();
                    startAlipayPay(alipayResult);
                } else {
                    ToastUtils.show(PayDoctorActivity.this, baseEntity.getDescription());
                }
            }
        });
    }

    private void requestWeixinPrepay() {
        // Same parameters as the Alipay request, but without subject.
        HttpUtils.request(WEIXIN_PREPAY_PATH).addParams(USER_ID_PARAM, userId).addParams(DOCTOR_ID_PARAM, doctorId)
                .addParams(BODY_PARAM, doctorName).addParams(TOTAL_FEE_PARAM, price)
                .addParams(DURATION_PARAM, periodCodes[period]).addParams(SERVICE_ID_PARAM, String.valueOf(serviceId))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(PayDoctorActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                LoadingDialogUtils.dismiss();
            }

            public void handleResponse(String response, int id) {
                // The reply is parsed as GetPrepayIdResult, whose fields fill the PayReq in
                // startWeixinPay.
                BaseEntity baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<GetPrepayIdResult>>() {
                }.getType());
                if (baseEntity == null) {
                    ToastUtils.show(PayDoctorActivity.this, R.string.default_toast_server_back_error);
                    return;
                }

                if ("200".equals(baseEntity.getCode())) {
                    Toast.makeText(PayDoctorActivity.this, "获取订单信息成功", Toast.LENGTH_LONG).show();
                    GetPrepayIdResult prepayIdResult = (GetPrepayIdResult) baseEntity.getDetail();
                    startWeixinPay(prepayIdResult);
                } else {
                    ToastUtils.show(PayDoctorActivity.this, baseEntity.getDescription());
                }
            }
        });
    }

    /**
     * 支付宝订单的签名类型参数。
     */
    public String getAlipaySignType() {
        // The suffix that startAlipayPay appends after the quoted signature.
        return "sign_type=\"RSA\"";
    }

    /**
     * Turns the errCode extra of the payment broadcast into a MSG_WEIXIN_RESULT message.
     */
    class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            String result = data.getExtras().getString("errCode");
            Message msg = new Message();
            msg.obj = result;
            msg.what = MSG_WEIXIN_RESULT;
            // handleMessage is called directly instead of being queued, so the toast and dialog
            // run synchronously inside onReceive.
            handler.handleMessage(msg);
        }

    }
}
