/*
 * Seeds two accounts into the shared database, logs in as "1", and walks from the manage list to
 * the delete screen and back. The manage screen starts AccountDeleteActivity through an intent
 * captured here, and the delete is confirmed there. The manage screen is then paused and resumed
 * before its list is read again. The final checks cover both the adapter and the stored rows.
 */
package com.elvitec.android.aoyahealth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** An account deleted on AccountDeleteActivity is gone from AccountManageActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {

    @Test
    public void deletedAccountLeavesTheSavedList() {
        // The singleton is closed first, so the inserts below go through an instance opened in
        // this test.
        DataBaseManager.getInstance().close();
        for (String id : new String[]{"1", "2"}) {
            AccountTableItem account = new AccountTableItem();
            account.setUserId(id);
            account.setUserName("1380000000" + id);
            // This stores user names 13800000001 and 13800000002, one row each.
            DataBaseManager.getInstance().InsertAccountDataItem(account);
        }
        // Account "1" becomes the logged-in user, which keeps it out of the delete screen's list.
        KYunHealthApplication.getInstance().setUserId("1");
        ActivityController<AccountManageActivity> manage = Robolectric.buildActivity(AccountManageActivity.class).setup();
        ListView list = (ListView) manage.get().findViewById(R.id.listview_account_manage);
        // Both seeded accounts show before any delete.
        assertEquals(2, list.getAdapter().getCount());

        manage.get().findViewById(R.id.btn_account_delete).performClick();
        // The delete screen is built from the intent the manage screen actually started, so it
        // receives whatever that screen hands over.
        Intent toDelete = shadowOf(manage.get()).getNextStartedActivity();
        AccountDeleteActivity delete = Robolectric.buildActivity(AccountDeleteActivity.class, toDelete).setup().get();
        delete.onDelete(0); // the one row: account "2" (the logged-in one is not offered)
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_dialog_confirm).performClick();
        delete.finish();

        // Pausing and resuming mimics coming back from the finished delete screen, and the counts
        // below are read after it.
        manage.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", ((AccountTableItem) list.getAdapter().getItem(0)).getUserId());
        // The database itself holds one account, so the delete was stored and not only removed
        // from a view.
        assertEquals(1, DataBaseManager.getInstance().GetAccountListData().size());
    }
}
