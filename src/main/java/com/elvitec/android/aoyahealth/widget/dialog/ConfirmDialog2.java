/*
 * Untitled dialog with a title, a message, a confirm button and a cancel button; the cancel button
 * is shown once cancel text or a cancel listener is set. Both buttons go through click, which
 * calls the matching listener or, if it is null, dismisses the dialog. Views are looked up once in
 * the constructor, so setters work before or after show.
 */
package com.elvitec.android.aoyahealth.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;

/**
 * 通用提示框：标题、内容、确定按钮和可选的取消按钮。
 */
public class ConfirmDialog2 extends Dialog {

    public interface ConfirmDialogListener {
        void onClick(ConfirmDialog2 dialog);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    private ConfirmDialogListener cancelListener;
    private ConfirmDialogListener confirmListener;

    public ConfirmDialog2(Context context) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_confirm_dialog2);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        cancelButton = (TextView) findViewById(R.id.confirm_dialog_cancel);
        confirmButton = (TextView) findViewById(R.id.confirm_dialog_confirm);
        // 监听可在 show() 之后才设置，所以点击时再取
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(cancelListener);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(confirmListener);
            }
        });
    }

    /**
     * When a listener is set it takes over the whole click: the dialog stays open unless the
     * listener dismisses it. Without a listener the button just closes the dialog.
     */
    private void click(ConfirmDialogListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // A null or empty title removes the title row entirely; any other text shows it.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
        // Giving the cancel button text also makes it visible.
        setCancelVisible(true);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelVisible(boolean visible) {
        // Only this method hides the cancel button; setCancelText and setCancelListener both show
        // it.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelListener(ConfirmDialogListener listener) {
        cancelListener = listener;
        setCancelVisible(true);
    }

    /**
     * Unlike setCancelListener, this returns the dialog for chaining and leaves button visibility
     * alone.
     */
    public ConfirmDialog2 setConfirmListener(ConfirmDialogListener listener) {
        confirmListener = listener;
        return this;
    }
}
