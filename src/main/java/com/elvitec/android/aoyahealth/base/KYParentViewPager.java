package com.elvitec.android.aoyahealth.base;

public class KYParentViewPager extends android.support.v4.view.ViewPager {
}
