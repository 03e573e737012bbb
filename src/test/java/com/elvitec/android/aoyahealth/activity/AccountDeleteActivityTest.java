/*
 * Starts AccountDeleteActivity with one account passed as a JSON list and opens the delete
 * confirmation for that account's row. Pressing cancel must close the dialog and leave the list
 * adapter still holding the one account.
 */
package com.elvitec.android.aoyahealth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The delete confirmation's cancel button runs its own listener: dialog closed, account kept. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeleteActivityTest {

    @Test
    public void cancelKeepsTheAccount() {
        AccountTableItem account = new AccountTableItem();
        account.setUserId("2");
        account.setUserName("13800000002");
        // The activity reads its accounts from the "accountList" extra as a Gson JSON array, so a
        // one-element list yields exactly one row.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AccountDeleteActivity.class)
                .putExtra("accountList", new Gson().toJson(Collections.singletonList(account)));
        AccountDeleteActivity activity = Robolectric.buildActivity(AccountDeleteActivity.class, start).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.ky_health_account_manage_lsitview);
        // Row 0 exists only after setup() has laid out the ListView. Its delete icon opens the
        // confirmation that ShadowDialog records as the latest dialog.
        list.getChildAt(0).findViewById(R.id.ky_more_account_manage_del).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // A count of 1 shows the row survived the cancel.
        assertEquals(1, list.getAdapter().getCount());
    }
}
