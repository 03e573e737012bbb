/*
 * Gives the shared profile editor the real-name field: parameter realName, current value from
 * getRealName, saved through setRealName.
 */
package com.elvitec.android.aoyahealth.activity.personal;

/** 修改真实姓名 */
public class AlertRealNameActivity extends AlertFieldActivity {

    @Override
    protected String getScreenTitle() {
        return "真实姓名";
    }

    @Override
    protected String getParamName() {
        return "realName";
    }

    @Override
    protected String getValue() {
        return app.getRealName();
    }

    @Override
    protected void saveValue(String value) {
        app.setRealName(value);
    }
}
