/*
 * Untitled dialog whose three buttons and their text come from the layout. Each setter attaches a
 * listener to one button and returns the dialog, so calls can be chained. A click does not close
 * the dialog, so the listener receives it and must dismiss it itself.
 */
package com.elvitec.android.aoyahealth.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.elvitec.android.aoyahealth.R;

/**
 * 评分提示框：去评分、意见反馈、以后再说三个按钮，文字在布局里。
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onClick(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context) {
        super(context);
        // Must precede setContentView; Android throws if a window feature is requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_confirm_dialog);
    }

    public ConfirmDialog setPositiveListener(ConfirmDialogListener listener) {
        return bind(R.id.confirm_dialog_positive, listener);
    }

    public ConfirmDialog setNeutralListener(ConfirmDialogListener listener) {
        return bind(R.id.confirm_dialog_neutral, listener);
    }

    public ConfirmDialog setNegativeListener(ConfirmDialogListener listener) {
        return bind(R.id.confirm_dialog_negative, listener);
    }

    /**
     * A second call for the same id replaces the earlier listener. The listener is called without
     * a null check, so it must not be null.
     */
    private ConfirmDialog bind(int id, final ConfirmDialogListener listener) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ConfirmDialog.this);
            }
        });
        return this;
    }
}
