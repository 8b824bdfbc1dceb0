/*
 * Shows each sponsor as a logo image loaded from a per-account file on external storage, and
 * starts a download when that file cannot be decoded. getView works out the file path from the
 * sponsor's type and hands it to loadImage. A finished download posts message 1 to the handler,
 * whose notifyDataSetChanged makes the list call getView again, which now decodes the saved file.
 * Tapping a logo whose sponsor has a details URL opens that URL in MyWebView.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.DownImage;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsorAdapter extends BaseAdapter {
	Context mContext;
	List<Sponsor> sponsors = new ArrayList<Sponsor>();
	Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	Handler handler;
	/**
	 * Static, so all adapter instances share it. A URL key present here means a download for it
	 * has already been started, so other rows with the same logo do not start a second one.
	 */
	public static Map<String, String> loadingUrlMap = new HashMap<String, String>();

	public SponsorAdapter(Context mContext, List<Sponsor> sponsors) {
		super();
		this.sponsors = sponsors;
		this.mContext = mContext;
		// The Handler is bound to the looper of the thread that creates the adapter, so the
		// refresh asked for by the download callback runs there rather than on the thread that
		// reports the download.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		return sponsors.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sponsor_adapter_item, null);
		}

		final Sponsor sponsor = sponsors.get(position);
		String iconName = "";
		try {
			// Keeps the text after the last slash, so "a/b/logo.png" gives "logo.png". With no
			// slash, lastIndexOf is -1 and the whole string is kept; if the logo URL is null, the
			// caught exception leaves iconName empty.
			iconName = sponsor.getLogoUrl().substring(sponsor.getLogoUrl().lastIndexOf("/") + 1);
		} catch (Exception e) {
		}
		ImageView iv_sponsor = ViewHolder.get(convertView, R.id.iv_sponsor);
		String filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/News/download/" + sponsor.getNewsId() + "/" + sponsor.getName() + "_" + iconName + ".jpg";
		// Type 1 is stored under the group's calendar folder and type 2 under the group's news
		// folder, both named "sponsor_" plus the icon name. Any other type keeps the news path
		// ending in the sponsor name, the icon name and ".jpg".
		if (sponsor.getType() == 1) {
			filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + sponsor.getGroupID() + "/download/calendar/" + sponsor.getCalendarID() + "/" + "sponsor_" + iconName;
		} else if (sponsor.getType() == 2) {
			filePath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + sponsor.getGroupID() + "/download/news/" + sponsor.getNewsId() + "/" + "sponsor_" + iconName;
		}
		loadImage(iv_sponsor, sponsor.getLogoUrl(), filePath);
		// Clears any listener a recycled view still holds, so a sponsor without a details URL does
		// not open the previous row's page.
		iv_sponsor.setOnClickListener(null);
		if (sponsor.getDetailsUrl() != null && !sponsor.getDetailsUrl().equals("")) {
			iv_sponsor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(mContext, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", sponsor.getDetailsUrl());
					intent.putExtra("title", sponsor.getName());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public void loadImage(ImageView imageView, String url, final String filePath) {
		if (iconMap == null) {
			iconMap = new HashMap<String, Bitmap>();
		}
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears the image left over from a recycled row while this logo's file is missing.
			imageView.setImageBitmap(null);
			if (!url.equals("")) {
				// download each url only once; the list is refreshed when it arrives
				if (loadingUrlMap.get("" + url) == null) {
					loadingUrlMap.put("" + url, "");
					DownImage dm = new DownImage(filePath, url, new DownImage.DownloadImageCallBack() {
						@Override
						public void onDownloadSuccess(String s) {
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onDownloadStart() {
						}

						@Override
						public void onUpdateProgress(int percent) {
						}

						@Override
						public void onDownloadFail() {
						}
					});
					dm.start();
				}
			}
		}
	}
}
