package com.elvitec.android.aoyahealth.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.elvitec.android.aoyahealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** No screen using it compiles yet: the dialog is wired as AccountDeleteActivity wires it. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialog2Test {

    @Test
    public void eachButtonRunsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        final ConfirmDialog2 dialog = new ConfirmDialog2(activity);
        dialog.setTitleText("温馨提示");
        dialog.setMessageText("确定删除该账户吗？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("确定");
        dialog.setCancelVisible(true);
        dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 d) {
                clicks.add("cancel");
            }
        });
        dialog.show();
        // set after show(), as GroupInfoActivity does
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 d) {
                clicks.add("confirm");
                d.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals("[cancel, confirm]", clicks.toString());
        assertFalse(dialog.isShowing());
    }
}
