/*
 * Reuses the doctor search screen, taking its keyword from the scanString intent extra.
 */
package com.elvitec.android.aoyahealth.activity;

/**
 * 扫码/链接找医生：只列出名字或 id 含 scanString 的医生（可按类名启动）。
 */
public class ZxingSearchDoctorActivity extends SearchDoctorActivity {

    @Override
    protected String getKeyword() {
        return getIntent().getStringExtra("scanString");
    }
}
