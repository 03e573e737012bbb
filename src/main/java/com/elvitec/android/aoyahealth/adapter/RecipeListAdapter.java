/*
 * Shows recipe rows with name, step count, favorite count and image. While the application's edit
 * state is "1" and a delete listener is set, each row also shows a delete icon. The adapter only
 * reports the tapped position to the listener and leaves the removal to the caller, who can use
 * removeRecipe, which also refreshes the list. addRecipes and clear change the data without
 * refreshing, so callers must call notifyDataSetChanged after them.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.ResipeTypeListDataItemEntity;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecipeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<ResipeTypeListDataItemEntity> recipes = new ArrayList<ResipeTypeListDataItemEntity>();

	public RecipeListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public interface OnItemDeleteListener {
		void onItemDelete(int position);
	}

	/**
	 * Stays null until it is set, and while it is null no delete icons appear, even in edit mode.
	 */
	private OnItemDeleteListener listener;

	/**
	 * Keeps the caller's list, so the caller's changes show after notifyDataSetChanged.
	 */
	public RecipeListAdapter(Context context, List<ResipeTypeListDataItemEntity> recipes) {
		this(context);
		this.recipes = recipes;
	}

	/** Rows show a delete icon in edit mode; a tap on it reaches this listener. */
	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		this.listener = listener;
	}

	public void removeRecipe(int position) {
		recipes.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current list, which is the caller's own list when the two-argument
	 * constructor was used, so the caller sees the additions too.
	 */
	public void addRecipes(List<ResipeTypeListDataItemEntity> recipe) {
		recipes.addAll(recipe);
	}

	public void clear() {
		recipes.clear();
	}

	@Override
	public int getCount() {
		return recipes.size();
	}

	@Override
	public Object getItem(int position) {
		return recipes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(
					R.layout.kyun_view_plan_diet_recipe_type_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.recipes_name);
			holder.stepsView = (TextView) view.findViewById(R.id.recipes_steps);
			holder.favoriteView = (TextView) view
					.findViewById(R.id.recipes_favorite);
			holder.imageView = (ImageView) view.findViewById(R.id.recipes_img);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		LogUtils.d("dev", "adapter" + recipes.size());
		holder.nameView.setText(recipes.get(i).getName());
		holder.stepsView.setText("步骤：" + recipes.get(i).getSteps());
		holder.favoriteView.setText("收藏：" + recipes.get(i).getFavorites());
		LogUtils.d("dev", "imageurl" + recipes.get(i).getIcon());
		// The image skips Glide's memory cache, and the placeholder shows until the image arrives.
		com.bumptech.glide.Glide.with(context).load(recipes.get(i).getIcon()).placeholder(R.drawable.home_img_new)
				.skipMemoryCache(true).into(holder.imageView);
		// Edit mode is read from the application on every bind, so switching it takes a
		// notifyDataSetChanged before the icons show or hide.
		if (listener != null && "1".equals(KYunHealthApplication.getInstance().getEditState())) {
			// The position is copied into a final local for the handler. A new listener is set on
			// every bind, so a recycled row never reports the position it had before.
			final int position = i;
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemDelete(position);
				}
			});
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}
		return view;
	}

	public static class ViewHolder {
		public TextView nameView;
		public TextView stepsView;
		public TextView favoriteView;
		public ImageView imageView;
		public ImageView deleteIcon;
	}
}
