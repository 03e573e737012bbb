/*
 * Gives the shared profile editor the ID-card field: parameter identityCard, current value from
 * getIdNum, saved through setIdentityCard.
 */
package com.elvitec.android.aoyahealth.activity.personal;

/** 修改身份证号 */
public class AlertIDNumActivity extends AlertFieldActivity {

    @Override
    protected String getScreenTitle() {
        return "身份证号";
    }

    @Override
    protected String getParamName() {
        return "identityCard";
    }

    @Override
    protected String getValue() {
        return app.getIdNum();
    }

    @Override
    protected void saveValue(String value) {
        app.setIdentityCard(value);
    }
}
