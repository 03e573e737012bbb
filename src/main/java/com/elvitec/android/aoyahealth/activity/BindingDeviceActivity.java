package com.elvitec.android.aoyahealth.activity;

/**
 * 设置中的“绑定设备”，即手环绑定页 KYBindingDeviceActivity。
 */
public class BindingDeviceActivity extends KYBindingDeviceActivity {
}
