/*
 * Empty activity whose whole behavior comes from the inherited WXCallbackActivity.
 */
package com.elvitec.android.aoyahealth.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
