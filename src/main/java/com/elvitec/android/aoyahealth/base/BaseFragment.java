package com.elvitec.android.aoyahealth.base;

public class BaseFragment extends android.support.v4.app.Fragment {
}
