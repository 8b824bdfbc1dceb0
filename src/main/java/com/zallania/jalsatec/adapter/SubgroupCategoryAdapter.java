/*
 * Holds the category names entered while adding a subgroup recipient and shows one name per row.
 * addCategoryName grows the list: it scans for an equal name, appends a new entity only when none
 * matches, and refreshes the view. Entries are read back by position through getItem or
 * getByPosition.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.SubgroupCategoryEntity;
import com.zallania.support.ViewHolder;

import java.util.List;

/**
 * Description: 添加Recipient时的Subgroup的分类adapter,用于保存节点的信息(一般之维护CategoryName)<br>
 * 注:此Adapter不能对某个Category进行修改
 */
public class SubgroupCategoryAdapter extends BaseAdapter {
	private Context currentContext = null;
	private LayoutInflater inflater = null;
	private List<SubgroupCategoryEntity> subgroupCategoryList = null;

	public SubgroupCategoryAdapter(Context context, List<SubgroupCategoryEntity> list) {
		this.currentContext = context;
		this.subgroupCategoryList = list;
		this.inflater = LayoutInflater.from(currentContext);
	}

	@Override
	public int getCount() {
		if (subgroupCategoryList != null) {
			return subgroupCategoryList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (subgroupCategoryList != null) {
			return subgroupCategoryList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (subgroupCategoryList != null) {
			return position;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subgroup_category, null);
		}
		TextView tvCategoryName = ViewHolder.get(convertView, R.id.tv_subgroup_category_name);
		SubgroupCategoryEntity subgroupCategoryEntity = subgroupCategoryList.get(position);
		// A null entry leaves whatever text the recycled view already held.
		if (subgroupCategoryEntity != null) {
			tvCategoryName.setText(subgroupCategoryEntity.getCategoryName());
		}
		return convertView;
	}

	// 向集合中添加分类名称
	public boolean addCategoryName(String categoryName) {
		boolean canAdd = true; // true:集合中没有这个分类名称,可以添加 false:集合中有这个分类名称,不能再添加

		// 先判断集合中是否已经存在CategoryName
		for (SubgroupCategoryEntity subGroupCategoryEntity : subgroupCategoryList) {
			// Matching is exact and case-sensitive. With "Staff" in the list, adding "Staff"
			// returns false and changes nothing, while "staff" is added as a new entry.
			if (categoryName.equals(subGroupCategoryEntity.getCategoryName())) {
				canAdd = false;
				break;
			}
		}

		if (canAdd) {
			SubgroupCategoryEntity subGroupCategoryEntity = new SubgroupCategoryEntity();
			subGroupCategoryEntity.setCategoryName(categoryName);
			subgroupCategoryList.add(subGroupCategoryEntity);
			// The view is refreshed only when an entry was actually added.
			notifyDataSetChanged();
		}

		return canAdd;
	}

	public SubgroupCategoryEntity getByPosition(int position) {
		return subgroupCategoryList.get(position);
	}

}
