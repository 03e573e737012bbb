package com.elvitec.android.aoyahealth.base;

public class BaseActivity extends android.support.v7.app.AppCompatActivity {
}
