package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.Guide;

import java.io.File;
import java.util.List;

/**
 * Read-only view of a saved guide (ShowGuideActivity): type 0 steps show their text, the others
 * the image at their file path, decoded at a reduced size. The row's right_lay (shown by the
 * screen after a left swipe) holds a delete button that removes the step from the list shown.
 * The list is held by reference.
 */
public class ShowGuideAdapter extends BaseAdapter {
	Context mContext;
	List<Guide> guides;

	public ShowGuideAdapter(Context mContext, List<Guide> guides) {
		this.mContext = mContext;
		this.guides = guides;
	}

	@Override
	public int getCount() {
		if (guides == null) {
			return 0;
		}
		return guides.size();
	}

	@Override
	public Object getItem(int position) {
		return guides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_show_guide, null);
			holder.tv_guide = (TextView) convertView.findViewById(R.id.tv_guide);
			holder.img_guide = (ImageView) convertView.findViewById(R.id.img_guide);
			holder.right_lay = (LinearLayout) convertView.findViewById(R.id.right_lay);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		holder.right_lay.setVisibility(View.GONE);
		Guide guide = guides.get(position);
		if (guide.getGuideType() == 0) {
			holder.tv_guide.setVisibility(View.VISIBLE);
			holder.tv_guide.setText(guide.getGuideText());
			holder.img_guide.setVisibility(View.GONE);
		} else {
			holder.tv_guide.setVisibility(View.GONE);
			holder.img_guide.setVisibility(View.VISIBLE);
			holder.img_guide.setImageDrawable(null);
			if (new File(guide.getFilePath()).exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(guide.getFilePath(), opts);
				int width = mContext.getResources().getDisplayMetrics().widthPixels;
				opts.inSampleSize = GuideEditAdapter.computeSampleSize(opts.outWidth, opts.outHeight, width, width * width);
				opts.inJustDecodeBounds = false;
				holder.img_guide.setImageBitmap(BitmapFactory.decodeFile(guide.getFilePath(), opts));
			}
		}
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guides.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class HolderView {
		TextView tv_guide;
		ImageView img_guide;
		LinearLayout right_lay;
		Button deleteBtn;
	}
}
