package com.elvitec.android.aoyahealth.base;

public class BaseFragmentActivity extends android.support.v4.app.FragmentActivity {
}
