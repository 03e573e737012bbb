/*
 * Receives WeChat SDK payment results. On creation and on each new intent, it hands the intent to
 * the WeChat API with itself as handler. When a pay-type response arrives, it broadcasts the error
 * code as a string and closes. Requests and other response types are ignored.
 */
package com.elvitec.android.aoyahealth.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvitec.android.aoyahealth.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();
	
    private IWXAPI api;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		
		
		// onNewIntent reuses this field, so handling a later intent relies on onCreate having set
		// it.
		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Only pay responses broadcast and finish; other types leave the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			sendPayResult(String.valueOf(resp.errCode));
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	/**
	 * 发送支付结果广播通知
	 *
	 */
	private void sendPayResult(String errCode) {
		Intent intent = new Intent();
		// Receivers match this action and read the errCode extra as a string, e.g. errCode 0
		// arrives as "0".
		intent.setAction("com.elvitec.pay.PayActivity");
		intent.putExtra("errCode", errCode);
		sendBroadcast(intent);
	}
}
