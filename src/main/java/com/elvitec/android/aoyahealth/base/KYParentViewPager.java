/*
 * A ViewPager with no added behaviour; the two constructors let it be created in code or inflated
 * from XML attributes.
 */
package com.elvitec.android.aoyahealth.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 外层 ViewPager（布局中使用）
 */
public class KYParentViewPager extends ViewPager {

    public KYParentViewPager(Context context) {
        super(context);
    }

    public KYParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
