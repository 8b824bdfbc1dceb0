/*
 * Shows one page of a grid menu: the constructor copies up to eight entries for the given page
 * into its own list. getView renders each entry as a string label and a square icon sized to one
 * tenth of the screen width. The "new" badge is always hidden here.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.GridviewItemEntity;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GridviewAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context currentContext;
	private List<GridviewItemEntity> gridviewItemList;
	private final int COUNT_PER_PAGE = 8;
	private int startNum, endNum;

	public GridviewAdapter(Context currentContext, List<GridviewItemEntity> mList, int pageNum) {
		this.currentContext = currentContext;
		this.gridviewItemList = new ArrayList<GridviewItemEntity>();
		// Pages are 0-based and 8 long. Page 2 copies indices 16 to 23; the loop also stops at the
		// end of mList, so the last page may be shorter and a page past the end is empty.
		startNum = pageNum * COUNT_PER_PAGE;
		endNum = (pageNum + 1) * COUNT_PER_PAGE;
		
		for(int i = startNum; i < mList.size() && i < endNum; i++) {
			gridviewItemList.add(mList.get(i));
		}
		
		inflater = LayoutInflater.from(this.currentContext);
	}
	
	@Override
	public int getCount() {
		if(gridviewItemList != null) {
			return gridviewItemList.size(); 
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int p) {
		if(gridviewItemList != null) {
			return gridviewItemList.get(p);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int p) {
		if(gridviewItemList != null) {
			// The position within this page is used as the id.
			return p;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview, null);
		}
		GridviewItemEntity item = gridviewItemList.get(position);
		ImageView v_icon = ViewHolder.get(convertView, R.id.img_item);
        TextView v_name = ViewHolder.get(convertView, R.id.tv_item);
        
        TextView v_new = ViewHolder.get(convertView, R.id.tv_new);
        RelativeLayout lay_top = (RelativeLayout) ViewHolder.get(convertView,
				R.id.lay_top);
        
        // Each entry gives resource ids, not text, so the label is looked up through the context.
        v_name.setText(currentContext.getString(item.getStringId()));
        v_new.setVisibility(View.GONE);
        // 图标大小按屏幕宽度动态设置
        int pic_width = ((Activity) currentContext).getWindowManager().getDefaultDisplay()
				.getWidth() / 10;
        Log.i("appdev", "pic_width="+pic_width+"id="+item.getDrawableId());
        v_icon.getLayoutParams().width = pic_width;
        v_icon.getLayoutParams().height = pic_width;
        v_icon.setImageResource(item.getDrawableId());
        return convertView;
	}

	public interface onMsgTypeListener {
		void onMsgTypeSelected(int msgType);
	}
}
