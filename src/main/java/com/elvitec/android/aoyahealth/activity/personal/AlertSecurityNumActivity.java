/*
 * Gives the shared profile editor the social security field: parameter securityID, current value
 * from getSecurityNum, saved through setSecurityId.
 */
package com.elvitec.android.aoyahealth.activity.personal;

/** 修改社保号 */
public class AlertSecurityNumActivity extends AlertFieldActivity {

    @Override
    protected String getScreenTitle() {
        return "社保号";
    }

    @Override
    protected String getParamName() {
        return "securityID";
    }

    @Override
    protected String getValue() {
        return app.getSecurityNum();
    }

    @Override
    protected void saveValue(String value) {
        app.setSecurityId(value);
    }
}
