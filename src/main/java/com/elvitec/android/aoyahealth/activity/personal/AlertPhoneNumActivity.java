/*
 * Gives the shared profile editor the phone field: parameter mobile, current value from
 * getPhoneNum, saved through setMobile.
 */
package com.elvitec.android.aoyahealth.activity.personal;

/** 修改手机号 */
public class AlertPhoneNumActivity extends AlertFieldActivity {

    @Override
    protected String getScreenTitle() {
        return "手机号";
    }

    @Override
    protected String getParamName() {
        return "mobile";
    }

    @Override
    protected String getValue() {
        return app.getPhoneNum();
    }

    @Override
    protected void saveValue(String value) {
        app.setMobile(value);
    }
}
