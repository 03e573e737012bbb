package com.elvitec.android.aoyahealth.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseInfoActivity does not compile yet: the picker is wired with its init call. */
@RunWith(RobolectricTestRunner.class)
public class CustomDatePickerTest {

    private String birthday;

    @Test
    public void pickedDateReachesTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDatePicker datePicker = new CustomDatePicker(activity, null);
        activity.setContentView(datePicker);
        datePicker.init(1990, 0, 1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            }
        });
        datePicker.updateDate(1980, 7, 7);
        assertEquals("1980-8-7", birthday);
    }
}
