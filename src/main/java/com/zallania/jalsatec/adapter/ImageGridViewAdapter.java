/*
 * Shows a grid of local files as thumbnails with a check mark, and records the user's choice in
 * static selection state held by ChooseFileActivity. getView binds each row from fileList, looks
 * the path up in the shared iconMap cache, and on a miss queues the path for loadVideoImage or
 * loadImage. Each loader runs at most one AsyncTask at a time per kind, guarded by a boolean flag.
 * The task decodes a small batch, merges it into iconMap on the UI thread, and calls
 * notifyDataSetChanged so rows rebind from the cache. It then restarts itself with a null path
 * while its queue is not empty. Refreshes are dropped while ChooseFileAdapter2.isClickItem is
 * true.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

public  class ImageGridViewAdapter extends BaseAdapter {


	Context mContext;
	List<String> fileList;
	/**
	 * 0 means single choice, tracked in ChooseFileActivity.selectedPath with radio icons; any
	 * other value means multiple choice, tracked as keys of ChooseFileActivity.selectedPathMap
	 * with check-box icons.
	 */
	int chooseType;
	ImageSize ImageSize;
	/**
	 * Target thumbnail size for pictures, taken once from the preview view's layout parameters in
	 * getView and read by the background decode in loadImage.
	 */
	ImageSize imageSize;
    /**
     * Cache of decoded thumbnails keyed by trimmed path. It comes from the caller, so it is shared
     * with whoever created the adapter; the background tasks only add to it.
     */
    WeakHashMap<String, Bitmap> iconMap;
    ChooseFileAdapter2.ChooseFileListener listener;
	DisplayImageOptions options;
    public ImageGridViewAdapter(WeakHashMap<String, Bitmap> iconMap2,Context mContext,List<String> fileList,int chooseType,ChooseFileAdapter2.ChooseFileListener listener){
        this.mContext = mContext;
        this.fileList = fileList;
        this.iconMap = iconMap2;
        this.chooseType = chooseType;
        this.listener = listener;
        
        
    }
	
	
	
	@Override
	public int getCount() {
		return fileList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a reused view keeps its old image and listeners, so everything
		// below is set again on each call.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_gridview_adapter_item, null);
		}
		ImageView iv_preview = ViewHolder.get(convertView, R.id.iv_preview);
		ImageView iv_check = ViewHolder.get(convertView, R.id.iv_check);
		FrameLayout preview_lay = ViewHolder.get(convertView, R.id.preview_lay);
		String temp = fileList.get(position);
		File f = new File(temp);
		if(chooseType==0){
			if(ChooseFileActivity.selectedPath.equals(f.getAbsolutePath())){
				iv_check.setImageResource(R.mipmap.radio_btn_check);
			}else{
				iv_check.setImageResource(R.mipmap.radio_btn_no_check);
			}
		}else{
			if(ChooseFileActivity.selectedPathMap.get(f.getAbsolutePath())!=null){
				iv_check.setImageResource(R.mipmap.iv_checked);
			}else{
				iv_check.setImageResource(R.mipmap.iv_no_checked);
			}
		}
		String tempName = f.getName();
		// The extension is the text after the last dot, lower-cased: "Clip.MP4" gives "mp4". A
		// name with no dot gives lastIndexOf -1, so the whole name is used and matches no type.
		String ext = tempName.substring(tempName.lastIndexOf(".")+1).toLowerCase();
		// Cleared first so a recycled row does not show another file's thumbnail until its own is
		// cached; files of other types keep this empty preview.
		iv_preview.setImageDrawable(null);
		if(ext.equals("mp4")||ext.equals("3gp")||ext.equals("mpg")||ext.equals("3gp")){
			
			iv_preview.setVisibility(View.VISIBLE);
			loadVideoImage(temp, iv_preview, position);
		}else if(ext.equals("jpg")||ext.equals("gif")||ext.equals("png")||ext.equals("jpeg")||ext.equals("bmp")){
			int w = iv_preview.getLayoutParams().width;
			int h = iv_preview.getLayoutParams().height;
Log.i("alexmorgan", "adapter w="+w+"h="+h);
			// Only the first picture row sets the size, and all later picture decodes reuse it.
			if(imageSize==null){
				imageSize = new ImageSize(w, h);;
			}
			loadImage(temp, iv_preview, position);
		}
		
		
		
		// Returning false lets the click still fire. isClickItem stays true from press to release or cancel
		// so background refreshes do not rebuild rows under the finger.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("alexmorgan", "onTouch getAction"+event.getAction());
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					ChooseFileAdapter2.isClickItem = true;
				}else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
					ChooseFileAdapter2.isClickItem = false;
					
				}
				
				return false;
			}
		});
		
		
		// Both branches clear isClickItem before calling the listener and notifyDataSetChanged;
		// otherwise the refresh that shows the new check state would be dropped by the override
		// below.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(chooseType==0){
					// Single choice replaces the previous path, so the rebind moves the radio mark
					// to this row.
					ChooseFileActivity.selectedPath = fileList.get(position);
					ChooseFileAdapter2.isClickItem = false;
					listener.ChooseFileListener(fileList.get(position));
				}else{
					// Multiple choice toggles the entry; the map value is an empty string and only
					// the key's presence counts.
					if(ChooseFileActivity.selectedPathMap.get(fileList.get(position))==null){
						ChooseFileActivity.selectedPathMap.put(fileList.get(position), "");
						ChooseFileAdapter2.isClickItem = false;
						listener.ChooseFileListener(fileList.get(position));
					}else{
						ChooseFileActivity.selectedPathMap.remove(fileList.get(position));
						ChooseFileAdapter2.isClickItem = false;
						listener.cancelFileListener(fileList.get(position));
					}
				}
            	notifyDataSetChanged();
                
            }
        });
		return convertView;
	}



	/**
	 * While a row is pressed, the refresh is discarded rather than postponed, so a later call is
	 * needed to show changes made in the meantime.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(ChooseFileAdapter2.isClickItem){
			
		}else{
			super.notifyDataSetChanged();
		}
		
	}
	

	/**
	 * Queue of video paths waiting for a thumbnail. The UI thread appends and the background task
	 * removes from the head; Vector synchronizes each single call.
	 */
	Vector<String> listBundles2 = new Vector<String>();

	GetFileImageView getFileImageView;
	/**
	 * True while a video-thumbnail task runs, so at most one is started. It is cleared at the end
	 * of doInBackground, before onPostExecute runs.
	 */
	boolean isReadingVideoImage = false;
	public void loadVideoImage(String logoUrl,ImageView imageView,int postion){
		// A null path is the restart call from onPostExecute. It starts a new task unless one is
		// running or the activity is finishing, then returns at the null check below.
		if (logoUrl== null&&!isReadingVideoImage&&!(mContext instanceof Activity&&((Activity) mContext).isFinishing())) {
			isReadingVideoImage = true;
			new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
				protected WeakHashMap<String, Bitmap> doInBackground(
						String... arg0) {
					WeakHashMap<String, Bitmap> tmapIconMap = new WeakHashMap<String, Bitmap>();
					try {
						// The loop runs only while Constants.mContext is a ChooseFileActivity, so
						// leaving that screen stops decoding and leaves the rest of the queue in
						// place.
						while (listBundles2.size() > 0
								&& Constants.mContext != null
								&& Constants.mContext instanceof ChooseFileActivity) {
							try {
								String temp = listBundles2.get(0);
								
								// A path repeated within one batch is dropped from the head
								// without being decoded again.
								if (tmapIconMap.get(temp) != null) {
									listBundles2.remove(0);
									continue;
								} else {
									if (getFileImageView == null) {
										
										getFileImageView = new GetFileImageView();
									}
									Bitmap bitMap = getFileImageView
											.getVideoThumbnail(temp,120,120,MediaStore.Video.Thumbnails.MICRO_KIND);
									if(bitMap!=null){
										tmapIconMap.put(temp, bitMap);
									}
									listBundles2.remove(0);
								}
							} catch (Exception e) {
								listBundles2.remove(0);
								
							}
							// A batch stops at 5 bitmaps, so the grid updates in steps rather than
							// only after the whole queue is done.
							if (tmapIconMap.size() >= 5) {
								break;
							}
						}
					} catch (Exception e) {

					}
					isReadingVideoImage = false;
					return tmapIconMap;
				}

				@Override
				protected void onPostExecute(
						final WeakHashMap<String, Bitmap> tmapIconMap) {
					try {
						if (tmapIconMap != null && iconMap != null
								&& Constants.mContext != null
								&& Constants.mContext instanceof ChooseFileActivity) {
							
							// Merging on the UI thread and then refreshing lets getView find these
							// paths in iconMap and set them directly.
							iconMap.putAll(tmapIconMap);
							notifyDataSetChanged();
						}
					} catch (Exception e) {

					}
					// Paths queued while this batch ran, or left over after the batch limit, start
					// the next task through the null-path call.
					if (listBundles2.size() > 0) {
						loadVideoImage(null, null, 0);
					}
					super.onPostExecute(tmapIconMap);
				}

			}.execute();
		}
		if (logoUrl == null) {
			return;
		}
		// A cache hit is shown at once. A miss, including an entry the WeakHashMap has let go,
		// queues the path again.
		Bitmap bitMap = iconMap.get(logoUrl.trim());
		if(bitMap!=null){
			imageView.setImageBitmap(bitMap);
			return;
		}else{
			listBundles2.add(logoUrl.trim());
			// This is the same worker as the restart branch above, started here when no task is
			// running.
			if (!isReadingVideoImage) {
				isReadingVideoImage = true;
				new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
					protected WeakHashMap<String, Bitmap> doInBackground(
							String... arg0) {
						WeakHashMap<String, Bitmap> tmapIconMap = new WeakHashMap<String, Bitmap>();
						try {
							while (listBundles2.size() > 0
									&& Constants.mContext != null
									&& Constants.mContext instanceof ChooseFileActivity) {
								try {
									String temp = listBundles2.get(0);
									
									if (tmapIconMap.get(temp) != null) {
										listBundles2.remove(0);
										continue;
									} else {
										if (getFileImageView == null) {
											getFileImageView = new GetFileImageView();
										}
										Bitmap bitMap = getFileImageView
												.getVideoThumbnail(temp,120,120,MediaStore.Video.Thumbnails.MICRO_KIND);
										if(bitMap!=null){
											tmapIconMap.put(temp, bitMap);
										}
										listBundles2.remove(0);
									}
								} catch (Exception e) {
									listBundles2.remove(0);
									
								}
								if (tmapIconMap.size() >= 5) {
									break;
								}
							}
						} catch (Exception e) {

						}
						isReadingVideoImage = false;
						
						return tmapIconMap;
					}

					@Override
					protected void onPostExecute(
							final WeakHashMap<String, Bitmap> tmapIconMap) {
						try {
							if (tmapIconMap != null && iconMap != null
									&& Constants.mContext != null
									&& Constants.mContext instanceof ChooseFileActivity) {
								
								iconMap.putAll(tmapIconMap);
								notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
						if (listBundles2.size() > 0) {
							loadVideoImage(null, null, 0);
						}
						super.onPostExecute(tmapIconMap);
					}

				}.execute();
			}
		}

	}
	
	

	// Queue of image paths whose thumbnails are decoded on a background task
	Vector<String> listBundles = new Vector<String>();
	/**
	 * True while a picture task runs; it follows the same single-task rule as isReadingVideoImage.
	 */
	boolean isReadingPicImage = false;
	/**
	 * Paths already queued for pictures, where only key presence is used; this keeps repeated
	 * getView rebinds from queuing the same file twice.
	 */
	Map<String, String> loadingPostion = new HashMap<String, String>();
	public void loadImage(String logoUrl,ImageView imageView,int postion) {
		Log.i("alexmorgan", "loadImage isReadingPicImage="+isReadingPicImage+"(logoUrl==null)="+(logoUrl==null));
		// Restart call from a finished batch. Its worker decodes with BitmapUtils.getBitMap rather
		// than the sized thumbnail used in the first-start branch below.
		if (logoUrl== null) {
			if(!isReadingPicImage && !(mContext instanceof Activity && ((Activity) mContext).isFinishing())){
				isReadingPicImage = true;
				new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
					protected WeakHashMap<String, Bitmap> doInBackground(
							String... arg0) {
						WeakHashMap<String, Bitmap> tmapIconMap = new WeakHashMap<String, Bitmap>();
						try {
							while (listBundles.size() > 0
									&& Constants.mContext != null
									&& Constants.mContext instanceof ChooseFileActivity) {
								Log.d("alexmorgan", "loadImage listBundles="+listBundles.size());
								String temp = listBundles.get(0);
								
								if (tmapIconMap.get(temp) != null) {
									listBundles.remove(0);
									continue;
								} else {
									if (getFileImageView == null) {
										getFileImageView = new GetFileImageView();
									}
									Bitmap bitMap =  BitmapUtils.getBitMap(temp, mContext);
									
									if(bitMap!=null){
										tmapIconMap.put(temp, bitMap);
									}
									listBundles.remove(0);
								}
								// The size must exceed 5 before the loop breaks, so picture
								// batches hold up to 6 bitmaps.
								if (tmapIconMap.size() > 5) {
									break;
								}
							}
						} catch (Exception e) {
							if (listBundles.size() > 0) {
								listBundles.remove(0);
							}

						}
						isReadingPicImage = false;
						
						return tmapIconMap;
					}

					@Override
					protected void onPostExecute(
							final WeakHashMap<String, Bitmap> tmapIconMap) {
						try {
							if (tmapIconMap != null && iconMap != null
									&& Constants.mContext != null
									&& Constants.mContext instanceof ChooseFileActivity) {
								
								iconMap.putAll(tmapIconMap);
								notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
						if (listBundles.size() > 0) {
							loadImage(null, null, 0);
						}
						super.onPostExecute(tmapIconMap);
					}

				}.execute();
			}
			
			return;
		}
		Bitmap bitMap = iconMap.get(logoUrl.trim());
		if(bitMap!=null){
			imageView.setImageBitmap(bitMap);
			return;
		}else{
			// A path seen before returns here without being queued again.
			if(loadingPostion.get(""+logoUrl)!=null){
				Log.i("alexmorgan", "loadImage return");
				return;
			}else{
				loadingPostion.put(""+logoUrl, "");
			}
			listBundles.add(logoUrl.trim());
			Log.i("alexmorgan", "isReadingPicImage="+isReadingPicImage+"postion="+postion);
			if(!isReadingPicImage){
				isReadingPicImage = true;
				new AsyncTask<String, Void, WeakHashMap<String, Bitmap>>() {
				protected WeakHashMap<String, Bitmap> doInBackground(
						String... arg0) {
					WeakHashMap<String, Bitmap> tmapIconMap = new WeakHashMap<String, Bitmap>();
					try {
						while (listBundles.size() > 0
								&& Constants.mContext != null
								&& Constants.mContext instanceof ChooseFileActivity) {
							String temp = listBundles.get(0);
							
							if (tmapIconMap.get(temp) != null) {
								listBundles.remove(0);
								continue;
							} else {
								if (getFileImageView == null) {
									getFileImageView = new GetFileImageView();
								}
								// Decoded at imageSize, which getView sets before its first
								// loadImage call.
								Bitmap bitMap = getFileImageView
										.getImageThumbnail(temp,imageSize.getWidth(),imageSize.getHeight());
								
								if(bitMap!=null){
									tmapIconMap.put(temp, bitMap);
								}
								listBundles.remove(0);
							}
							if (tmapIconMap.size() > 5) {
								break;
							}
						}
					} catch (Exception e) {
						if (listBundles.size() > 0) {
							listBundles.remove(0);
						}

					}
					isReadingPicImage = false;
					
					return tmapIconMap;
				}

					@Override
					protected void onPostExecute(
							final WeakHashMap<String, Bitmap> tmapIconMap) {
						try {
							Log.i("alexmorgan", 
									"onPostExecute iconMap=" + iconMap.size());
							if (tmapIconMap != null && iconMap != null
									&& Constants.mContext != null
									&& Constants.mContext instanceof ChooseFileActivity) {
								iconMap.putAll(tmapIconMap);
								notifyDataSetChanged();
							}
						} catch (Exception e) {

						}
						if (listBundles.size() > 0) {
							loadImage(null, null, 0);
						}

						super.onPostExecute(tmapIconMap);
					}

				}.execute();
			}
		}
	}

}
