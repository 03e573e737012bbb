/*
 * Lists recipe category names in a ListView from a list the adapter owns. Callers fill the list
 * with addRecipes and empty it with clear, and they call notifyDataSetChanged themselves.
 * getRecipeIdAt and getRecipeNameAt return the id and name at a tapped index.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.RegimenRecipesEntity;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecipeTypeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RegimenRecipesEntity> recipes = new ArrayList<RegimenRecipesEntity>();

	public RecipeTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * This appends, so loading again without calling clear first duplicates the entries.
	 */
	public void addRecipes(List<RegimenRecipesEntity> recipe) {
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

	/**
	 * The index must be between 0 and getCount()-1, or the list access throws.
	 */
	public String getRecipeIdAt(int index) {
		return recipes.get(index).getId();
	}

	public String getRecipeNameAt(int index) {
		return recipes.get(index).getName();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(
					R.layout.kyun_view_plan_diet_recipe_type_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.kyun_recipe_type_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.nameView.setText(getRecipeNameAt(i));
		LogUtils.d("dev", getRecipeNameAt(i) + "name");
		return view;
	}

	public class ViewHolder {
		public TextView nameView;
	}
}
