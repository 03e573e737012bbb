/*
 * Base class for history screens. It puts the subclass's header layout inside a shared page that
 * has an action bar and an expandable list of records grouped by date. setContentView must run
 * before initViews, because bindViews looks up views in the inflated header. loadData fetches the
 * records for the logged-in user and passes them to showRecords. The header always shows one
 * record through bindRecord: the first record after a load, the tapped record after a click, or
 * null when there are none. A long press asks for confirmation, posts to the subclass's delete URL
 * and, on success, reloads the whole list.
 */
package com.elvitec.android.aoyahealth.activity.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseChildAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BaseHistoryEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 历史记录页基类：标题栏、头部视图（子类的 getLayoutId()）和按日期分组的记录列表。
 * 头部显示第一条记录，点击记录在头部显示它，长按删除（getDeleteUrl 不为 null 时）。
 */
public abstract class BaseHistoryRecordsActivity<T> extends BaseActivity {

    /**
     * The action bar from the shared layout; subclasses set its title in applyPageTitle.
     */
    protected ActionBar titleBar;
    /**
     * Created by the subclass in initViews, then cleared and refilled on every load.
     */
    protected BaseChildAdapter<T> adapter;
    private ExpandableListView listView;

    /** 设置标题 */
    protected abstract void applyPageTitle();

    /** 查找头部视图（头部已加载） */
    protected abstract void bindViews();

    /**
     * Returned as a raw type and stored in the typed field, which is why initViews suppresses
     * unchecked warnings.
     */
    protected abstract BaseChildAdapter createAdapter();

    /**
     * Gets the raw response body. Returning null leads to the server-error toast in showRecords.
     */
    protected abstract BaseEntity<List<BaseHistoryEntity<T>>> parseHistoryRecords(String json);

    /** 列表接口，null 时不请求 */
    protected abstract String getRecordsUrl();

    /** 删除接口，null 时记录不可删除 */
    public abstract String getDeleteUrl(T item);

    /** 在头部显示一条记录，null 表示没有记录 */
    public abstract void bindRecord(T item);

    /** BaseActivity 以子类的 getLayoutId()（头部布局）调用此方法：页面用本类布局，头部放进其中。 */
    @Override
    public void setContentView(int headLayoutId) {
        // The page layout is set first, and the header is then inflated and attached inside
        // history_head. After that, findViewById reaches views of both.
        super.setContentView(R.layout.activity_history_records);
        LayoutInflater.from(this).inflate(headLayoutId, (ViewGroup) findViewById(R.id.history_head), true);
    }

    @Override
    protected void initActionBar() {
        titleBar = (ActionBar) findViewById(R.id.actionbar);
        titleBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        // Called last, so titleBar is already found when the subclass sets the title.
        applyPageTitle();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews() {
        // The header views are bound before any record can reach bindRecord.
        bindViews();
        adapter = createAdapter();
        listView = (ExpandableListView) findViewById(R.id.history_list);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Shows the tapped record in the header. Returning true consumes the click.
                bindRecord(adapter.getChild(groupPosition, childPosition));
                return true;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long-click listener gets a flat list position. Converting it to a packed
                // position tells group rows apart from records.
                long packed = listView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Returning false for a group row leaves the long press to the list.
                    return false;
                }
                T item = adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
                        ExpandableListView.getPackedPositionChild(packed));
                // A record whose delete URL is null cannot be deleted, but the press is still
                // consumed.
                String url = getDeleteUrl(item);
                if (url != null) {
                    confirmDelete(url);
                }
                return true;
            }
        });
    }

    @Override
    protected void loadData() {
        String url = getRecordsUrl();
        // With no list URL nothing is requested, and the header is told there is no record.
        if (url == null) {
            bindRecord(null);
            return;
        }
        // The only parameter is userId; the subclass URL picks the kind of record.
        HttpUtils.get(url).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BaseHistoryRecordsActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsing is left to the subclass so the concrete record type can be given
                        // to the parser.
                        showRecords(parseHistoryRecords(response));
                    }
                });
    }

    private void showRecords(BaseEntity<List<BaseHistoryEntity<T>>> entity) {
        // A null entity, or any code other than "200", shows a toast and leaves the current list
        // as it is.
        if (entity == null || !"200".equals(entity.getCode())) {
            ToastUtils.show(this, entity == null ? getString(R.string.default_toast_server_back_error) : entity.getDescription());
            return;
        }
        // Cleared before adding, so a reload after a delete does not duplicate groups.
        adapter.clearData();
        adapter.addData(entity.getDetail());
        // Only the first group is expanded, and its first record goes to the header. If the first
        // group has no records, the header gets null even when later groups have some.
        if (adapter.getGroupCount() > 0 && adapter.getChildrenCount(0) > 0) {
            listView.expandGroup(0);
            bindRecord(adapter.getChild(0, 0));
        } else {
            bindRecord(null);
        }
    }

    private void confirmDelete(final String url) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessageText("确定删除这条记录吗？");
        dialog.setCancelText("取消");
        dialog.setConfirmText("删除");
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 d) {
                // The dialog is closed before the request starts.
                d.dismiss();
                delete(url);
            }
        });
        dialog.show();
    }

    private void delete(String url) {
        HttpUtils.post(url).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BaseHistoryRecordsActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parsed into the raw BaseEntity class, because only the code and
                        // description are read.
                        BaseEntity<?> entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            // A full reload on success, so the header moves to whatever record is
                            // now first.
                            loadData();
                        } else {
                            ToastUtils.show(BaseHistoryRecordsActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
