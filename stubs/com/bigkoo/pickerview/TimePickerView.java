// Stand-in for Android-PickerView's TimePickerView (HOURS_MINS only): a bottom dialog with an hour
// and a minute WheelView; 确定 reports the date given to setTime with the picked hour and minute.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {
    public enum Type {
        HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Dialog dialog;
    private final TextView titleView;
    private final Button cancelButton;
    private final Button submitButton;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    private final Calendar calendar = Calendar.getInstance();
    private OnTimeSelectListener timeSelectListener;

    /**
     * The type argument is ignored: this stub always builds just an hour and a minute wheel, while
     * the library's TimePickerView also has types with year, month and day wheels and builds its
     * wheels by type.
     */
    public TimePickerView(Context context, Type type) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        submitButton = new Button(context);
        submitButton.setText("确定");
        bar.addView(cancelButton);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submitButton);
        root.addView(bar);
        LinearLayout wheels = new LinearLayout(context);
        hourWheel = new WheelView(context);
        hourWheel.setAdapter(new NumberAdapter(24));
        minuteWheel = new WheelView(context);
        minuteWheel.setAdapter(new NumberAdapter(60));
        wheels.addView(hourWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(minuteWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelButton.setOnClickListener(v -> dismiss());
        submitButton.setOnClickListener(v -> {
            calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
            calendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
            calendar.set(Calendar.SECOND, 0);
            if (timeSelectListener != null) {
                timeSelectListener.onTimeSelect(calendar.getTime());
            }
            dismiss();
        });
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleSize(float size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setButtonTextColor(ColorStateList colors) {
        cancelButton.setTextColor(colors);
        submitButton.setTextColor(colors);
    }

    public void setButtonTextSize(float size) {
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    public void setTime(Date date) {
        calendar.setTime(date == null ? new Date() : date);
        hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static class NumberAdapter implements WheelAdapter<String> {
        private final int count;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public String getItem(int index) {
            return String.format(Locale.US, "%02d", index);
        }

        @Override
        public int indexOf(String o) {
            return Integer.parseInt(o);
        }
    }
}
