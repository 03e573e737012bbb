/*
 * Gives the shared profile editor the nickname field: parameter nickName, current value from
 * getNickName, saved through setNickName.
 */
package com.elvitec.android.aoyahealth.activity.personal;

/** 修改昵称 */
public class AlertNickNameActivity extends AlertFieldActivity {

    @Override
    protected String getScreenTitle() {
        return "昵称";
    }

    @Override
    protected String getParamName() {
        return "nickName";
    }

    @Override
    protected String getValue() {
        return app.getNickName();
    }

    @Override
    protected void saveValue(String value) {
        app.setNickName(value);
    }
}
