/*
 * Adds only the two-argument constructor so layouts can inflate it; the behaviour is that of
 * DatePicker.
 */
package com.elvitec.android.aoyahealth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

/**
 * 布局里用的日期选择器。
 */
public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
