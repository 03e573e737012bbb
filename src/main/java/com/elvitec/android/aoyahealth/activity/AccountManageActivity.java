/*
 * Shows the accounts stored in the local database and lets the user switch, add or remove one.
 * Tapping another account writes its user name and token into the application object and then
 * opens LoginActivity. The add button opens LoginActivity with the add-mode extra. The delete
 * button passes the list to AccountDeleteActivity as JSON, and onResume reloads the list only when
 * the application's account-deleted flag is set.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.AccountListAdapter;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.google.gson.Gson;

/**
 * 账号管理：本机登录过的账号。点其他账号切换（带入登录页），可添加新账号或进入删除页。
 */
public class AccountManageActivity extends TitleBarActivity implements AdapterView.OnItemClickListener {

    private KYunHealthApplication app;
    private AccountListAdapter accountAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage;
    }

    @Override
    protected String getScreenTitle() {
        return "账号管理";
    }

    @Override
    protected void initData() {
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void initViews() {
        ListView listView = (ListView) findViewById(R.id.listview_account_manage);
        // The adapter is built once here; later refreshes go through replaceAccounts on this same
        // instance.
        accountAdapter = new AccountListAdapter(this, DataBaseManager.getInstance().GetAccountListData());
        listView.setAdapter(accountAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_account_add).setOnClickListener(this);
        findViewById(R.id.btn_account_delete).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 删除页删过账号后重新读取
        if (app.isAccountDeleted()) {
            // The flag is cleared before reloading, so a later resume with no new deletion does
            // not read the database again.
            app.setAccountDeleted(false);
            accountAdapter.replaceAccounts(DataBaseManager.getInstance().GetAccountListData());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountTableItem account = accountAdapter.getAccount(position);
        // Tapping the account that is already logged in does nothing, since there is nothing to
        // switch to.
        if (account.getUserId().equals(app.getLoginUserId())) {
            return;
        }
        // 登录页的切换模式填入 app 中的账号与 token
        app.setAccount(account.getUserName(), account.getToken());
        openActivity(LoginActivity.class);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_account_add) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.EXTRA_LOGIN_OR_ADD, "1");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AccountDeleteActivity.class);
            intent.putExtra("accountList", new Gson().toJson(DataBaseManager.getInstance().GetAccountListData()));
            startActivity(intent);
        }
    }
}
