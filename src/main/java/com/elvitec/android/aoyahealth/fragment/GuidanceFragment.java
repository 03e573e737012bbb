/*
 * Shows a list of key/value guidance items for the logged-in user, fetched from the server each
 * time the view is created. onCreateView inflates the layout, and initViews attaches an adapter
 * with no data and then posts the user id. The response callback parses the JSON envelope and
 * hands its list to the adapter, or shows a toast on failure. Visibility changes after onCreate
 * are reported to MobclickAgent as page start and end events.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.BaseListAdapter;
import com.elvitec.android.aoyahealth.entity.ServerBaseEntity;
import com.elvitec.android.aoyahealth.entity.ServerSimpleEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

public class GuidanceFragment extends Fragment {
	/**
	 * Created in initViews with no list and filled only by a successful response.
	 */
	private GuidanceAdapter adapter;
	/**
	 * Set in onCreate and read by setUserVisibleHint.
	 */
	private boolean created = false;

	public static GuidanceFragment newInstance() {
		GuidanceFragment fragment = new GuidanceFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// Calls that arrive before onCreate has run are ignored, so MobclickAgent is only called once onCreate has set
		// created.
		if (!created)
			return;
		// The same page name goes to both start and end so the analytics can pair the two events.
		if (visible) {
			MobclickAgent.onPageStart("GuidenceFragment");
		} else {
			MobclickAgent.onPageEnd("GuidenceFragment");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_guidence,
				container, false);
		initViews(contentView);
		return contentView;
	}

	private void initViews(View parent) {
		ListView listView = (ListView) parent
				.findViewById(R.id.listview_guidence_fragment);

		// No items yet; setData supplies them on a successful response, and setEmptyView below
		// shows ll_empty while the adapter reports none.
		adapter = new GuidanceAdapter(getActivity(), null);
		listView.setAdapter(adapter);
		listView.setEmptyView(parent.findViewById(R.id.ll_empty));

		// Sent on every onCreateView, so a fragment whose view is rebuilt fetches the list again.
		HttpUtils
				.post("/rest/vip/getUserGuidenceNew")
				.addParams("userId",
						KYunHealthApplication.getInstance().getLoginUserId()).build().execute(
						new StringCallback() {

							@Override
							public void onResponse(String response, int id) {
								parseResponse(response, id);
							}

							@Override
							public void onError(Call arg0, Exception arg1,
									int arg2) {
								ToastUtils
										.show(getActivity(),
												R.string.default_toast_net_request_failed);
							}

							// Not a callback override; onResponse delegates here. A null parse
							// result, as Gson gives for an empty body, shows the server-error
							// toast. Status "success" replaces the adapter data, and any other
							// status shows the server's errorMsg.
							public void parseResponse(String response, int id) {
								Gson gson = new Gson();
								Type type = new TypeToken<ServerBaseEntity<List<ServerSimpleEntity>>>() {
								}.getType();
								ServerBaseEntity<List<ServerSimpleEntity>> entity = gson
										.fromJson(response, type);
								if (entity == null) {
									ToastUtils
											.show(getActivity(),
													R.string.default_toast_server_back_error);
								} else if ("success"
										.equals(entity.getStatus())) {
									adapter.setData(entity.getData());
								} else {
									ToastUtils
											.show(getActivity(),
													entity.getErrorMsg());
								}
							}
						});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands the destroyed fragment to the application's RefWatcher.
		KYunHealthApplication.getRefWatcher().watch(this);
	}

	private class GuidanceAdapter extends
			BaseListAdapter<ServerSimpleEntity> {

		public GuidanceAdapter(Context context,
				List<ServerSimpleEntity> list) {
			super(context, list);
		}

		@Override
		public int getLayoutId() {
			return R.layout.listitem_guidence;
		}

		@Override
		public View getView(int position, View convertView,
                            BaseListAdapter<ServerSimpleEntity>.ViewHolder holder) {
			// Binds the key and value of the item at position into the row's two text views, which
			// the holder supplies; convertView is returned as given.
			TextView keyTextView = (TextView) holder
					.findViewById(R.id.tv_listitem_guidence_key);
			TextView valueTextView = (TextView) holder
					.findViewById(R.id.tv_listitem_guidence_value);

			keyTextView.setText(list.get(position).getKey());
			valueTextView.setText(list.get(position).getValue());
			return convertView;
		}

	}
}
