/*
 * Wraps the picker layout in a focusable, full-width PopupWindow and routes all three buttons to
 * one caller listener. The listener must tell the buttons apart by view id and dismiss the popup
 * itself.
 */
package com.elvitec.android.aoyahealth.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elvitec.android.aoyahealth.R;

/**
 * 底部弹出的拍照 / 相册 / 取消选择框，按钮点击交给调用方的监听。
 */
public class PhotoPickerDialog extends PopupWindow {

    public PhotoPickerDialog(Activity activity, View.OnClickListener listener) {
        super(View.inflate(activity, R.layout.view_photo_picker_dialog, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        // A transparent background drawable is set so that, together with setOutsideTouchable,
        // touches outside dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }
}
