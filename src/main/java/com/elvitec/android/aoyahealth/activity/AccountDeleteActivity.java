/*
 * Lists the saved local accounts, minus the one now logged in, and lets the user delete each one
 * after confirming. The accounts arrive as JSON in the "accountList" intent extra. When that extra
 * is missing, the activity shows a toast and finishes, and initViews returns early because
 * accountList is still null. A confirmed delete clears that user's local data through
 * DataBaseManager, removes the row from the adapter and sets the accountDeleted flag on the
 * application singleton.
 */
package com.elvitec.android.aoyahealth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.AccountListAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;

import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the adapter's delete listener, so a tap on a row's delete control ends up in
 * onDelete.
 */
public class AccountDeleteActivity extends BaseActivity implements AccountListAdapter.OnDeleteListener {
    private KYunHealthApplication app;
    private DataBaseManager dataBaseManager;
    /**
     * Null when the extra is absent; after removeCurrentUser it holds only other users' accounts.
     */
    private List<AccountTableItem> accountList;
    private AccountListAdapter accountAdapter;
    private ListView listView;
    private ActionBar actionBar;

    @Override
    protected int getLayoutId() {
        return R.layout.kyun_activity_more_account_manage;
    }

    @Override
    protected void initData() {
        app = KYunHealthApplication.getInstance();
        dataBaseManager = DataBaseManager.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("删除账号");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View v) {
                AccountDeleteActivity.this.finish();
            }
        });

        Bundle data = getIntent().getExtras();
        if (data != null) {
            accountList = new Gson().fromJson(data.getString("accountList"), new TypeToken<List<AccountTableItem>>() {
            }.getType());
        }
        // finish() does not stop the remaining lifecycle hooks, which is why initViews checks for
        // null again.
        if (accountList == null) {
            ToastUtils.show(this, "没有可删除数据！");
            finish();
        }
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.ky_health_account_manage_lsitview);
        if (accountList == null) {
            return;
        }
        removeCurrentUser();
        accountAdapter = new AccountListAdapter(this, accountList);
        accountAdapter.setOnDeleteListener(this);
        accountAdapter.setDeleteVisible(true);
        listView.setAdapter(accountAdapter);
    }

    // 从列表中移除当前登录的账号
    private synchronized void removeCurrentUser() {
        // Iterator.remove lets entries be dropped during the loop without a
        // ConcurrentModificationException, and every entry matching the logged-in id is removed,
        // not just the first.
        Iterator<AccountTableItem> accountIterator = accountList.iterator();
        while (accountIterator.hasNext()) {
            AccountTableItem account = accountIterator.next();
            if (account.getUserId().equals(app.getLoginUserId())) {
                accountIterator.remove();
            }
        }
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDelete(final int position) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setTitleText("是否删除此用户");
        dialog.setMessageText("将会清空此用户本地所有数据。");
        dialog.setCancelText(getString(R.string.ky_str_dialog_cancle));
        dialog.setConfirmText(getString(R.string.ky_str_dialog_confirm));
        dialog.setCancelVisible(true);
        dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 popupConfirmDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 popupConfirmDialog) {
                try {
                    //1.删除该账号的本地数据
                    if (dataBaseManager.DelAccountDataItem(accountAdapter.getAccount(position).getUserId()) != -1) {
                        //2.删除记录
                        AccountDeleteActivity.this.accountAdapter.removeAccount(position);
                        //3.标记账号已删除
                        app.setAccountDeleted(true);
                    }
                } catch (Exception e) {
                    // Exceptions are printed and swallowed, so the dialog below is dismissed
                    // either way.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
