/*
 * Shows a list that mixes directory header rows with picture rows, where each picture row lays out
 * the child files of one node as a row of thumbnails. Tapping a directory row inserts its children
 * right after it or removes them, so the backing list itself changes. Thumbnails come from a
 * single background worker that drains the queue listBundles2, up to five decodes per run. It
 * merges them into iconMap, redraws the list so getView picks them up, and starts again while the
 * queue is non-empty. Selection is kept in ChooseFileActivity's static selectedPath (chooseType 0)
 * or selectedPathMap (any other value), and the listener hears each choice or cancel.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.GetFileImageView;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.entity.FileNodeEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ChooseFilePicAdapter extends BaseAdapter {
    /**
     * call back interface
     */
    public interface ChooseFileListener {
        /**
         * Called with a path when it is chosen; in multi-select mode cancelFileListener is called
         * when a chosen path is tapped again.
         */
        void ChooseFileListener(String filepath);
        void cancelFileListener(String filepath);
    }
    Context mContext;
    List<FileNodeEntity> fileNodeEntities;
    int pictureColumnsCount = 0;
    int screenWidthPixels = 0;
    int screenHeightPixels = 0;
    int imagewidth = 0;
    /**
     * Bound on both the recently shown paths and the decode queue; also the size beyond which
     * iconMap is pruned.
     */
    int maxPreviewCount = 0;
    /**
     * Decode queue of trimmed paths, newest at the front; the worker always takes index 0, so the
     * most recently bound thumbnails load first.
     */
    Vector<String> listBundles2 = new Vector<String>();
    /**
     * Set while a worker run is active, so at most one loading task is started at a time.
     */
    boolean isReadingVideoImage = false;
    ConcurrentHashMap<String, Bitmap> iconMap = new ConcurrentHashMap<String, Bitmap>();
    /**
     * Paths bound most recently, newest first. The worker skips queued paths no longer listed
     * here, and pruning keeps only these in iconMap.
     */
    List<String> showingIconPaths = new Vector<String>();
    /**
     * Paths whose thumbnail decode returned null; getView does not queue them again unless a later
     * decode succeeds.
     */
    ConcurrentHashMap<String, String> nullIconMap = new ConcurrentHashMap<>();
    /**
     * Zero means single choice with radio icons; any other value means multi-select with check
     * boxes.
     */
    int chooseType;
    ChooseFileListener listener;
    GetFileImageView getFileImageView;
    public ChooseFilePicAdapter(Context mContext, List<FileNodeEntity> fileNodeEntities,int chooseTypes,ChooseFileListener lis) {
        this.chooseType = chooseTypes;
        this.listener = lis;
        this.mContext = mContext;
        this.fileNodeEntities = fileNodeEntities;
        // The context must be an Activity, because its window manager supplies the screen size.
        Activity activity = (Activity)this.mContext;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidthPixels = metrics.widthPixels;
        screenHeightPixels = metrics.heightPixels;
        imagewidth = this.mContext.getResources().getDimensionPixelSize(R.dimen.grid_item_icon_width_with_padding);
        // Columns are the whole icons that fit across the screen, and maxPreviewCount is two
        // screens' worth. For example, a 1080×1920 screen with 270 px icons gives 4 columns, 7
        // rows (1920/270 rounded down) and 4*7*2 = 56.
        pictureColumnsCount = screenWidthPixels/imagewidth;
        maxPreviewCount = pictureColumnsCount * (screenHeightPixels/imagewidth) * 2;
        Log.i("jsmith","setNumColumns" + (screenWidthPixels/imagewidth) + "imagewidth=" + imagewidth+"imagewidth=" + imagewidth + "pictureColumnsCount=" + pictureColumnsCount + "maxPreviewCount=" + maxPreviewCount);
    }

    @Override
    public int getCount() {
        return this.fileNodeEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return this.fileNodeEntities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int postion, View convertView, ViewGroup parent) {
        // Rows are recycled, but picture rows rebuild their children on each bind below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.choose_file_pic_adapter_item, null);
        }

        LinearLayout dirLayout = ViewHolder.get(convertView, R.id.lay_dir);
        TextView dirNameView = ViewHolder.get(convertView, R.id.tv_dir_file_name);
        LinearLayout picLayout = ViewHolder.get(convertView, R.id.pic_item_lay);
        final FileNodeEntity node = fileNodeEntities.get(postion);

        final ImageView iv_arraw_right = ViewHolder.get(convertView, R.id.iv_arraw_right);
        final View splitView = ViewHolder.get(convertView, R.id.split_view);

        // Directory rows show the title with a down arrow when expanded and a right arrow when
        // collapsed, plus the divider.
        if (node.isDirectory()) {
            dirLayout.setVisibility(View.VISIBLE);
            picLayout.setVisibility(View.GONE);
            dirNameView.setText(node.getTitle().trim());
            if (node.isExpend()) {
                iv_arraw_right.setImageResource(R.mipmap.arroe_down);
            } else {
                iv_arraw_right.setImageResource(R.mipmap.right_arrow);
            }
            splitView.setVisibility(View.VISIBLE);
        } else {
            dirLayout.setVisibility(View.GONE);
            picLayout.setVisibility(View.VISIBLE);
            // A picture row hides its divider unless the next row is a directory, so a line
            // separates each directory's pictures from the following header.
            splitView.setVisibility(View.GONE);
            // Children from the previous bind are cleared because a new child view is inflated for
            // every file on each call.
            picLayout.removeAllViews();
            try {
                if (postion < (this.fileNodeEntities.size() - 1)) {
                    if (this.fileNodeEntities.get(postion+1).isDirectory()) {
                        splitView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }

            // One tile per child file of this node; the tiles are added to picLayout in order.
            for (int i = 0; i < node.getFileNodeEntities().size(); i++) {
                View childView = LayoutInflater.from(mContext).inflate(R.layout.choose_pic_child_item, null);
                final ImageView previewImage = (ImageView) childView.findViewById(R.id.iv_preview);
                final ImageView iv_check = (ImageView) childView.findViewById(R.id.iv_check);
                final FrameLayout previewLayout = (FrameLayout) childView.findViewById(R.id.preview_lay);
                final LinearLayout parentLay = (LinearLayout) childView.findViewById(R.id.parent_lay);
                // The tile's FrameLayout is detached from its inflated parent so it can be added
                // to picLayout, since Android refuses to add a view that already has a parent.
                parentLay.removeAllViews();
                int left_padding = this.mContext.getResources().getDimensionPixelSize(R.dimen.item_left_padding);
                // The leftover width is split evenly around each tile. For example, 1080 px, 250
                // px icons, 4 columns and 20 px side padding give (1080-1000-40)/8 = 5, so each
                // tile is 260 px wide and 250 px high.
                int padding = (screenWidthPixels - imagewidth * pictureColumnsCount - left_padding * 2)/(pictureColumnsCount * 2);
                previewLayout.setLayoutParams(new FrameLayout.LayoutParams(imagewidth + padding * 2,imagewidth));
                previewLayout.setPadding(padding,10,padding,10);
                Log.i("jsmith","iconMap.size=" + iconMap.size());
                final String path = node.getFileNodeEntities().get(i).getFilePath();

                // The check icon is rebuilt from the static selection state on every bind, so it
                // matches after rows are recycled or reordered.
                if (this.chooseType == 0) {
                    if (ChooseFileActivity.selectedPath.equals(path)) {
                        iv_check.setImageResource(R.mipmap.radio_btn_check);
                    } else {
                        iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                    }
                } else {
                    if (ChooseFileActivity.selectedPathMap.get(path) != null) {
                        iv_check.setImageResource(R.mipmap.iv_checked);
                    } else {
                        iv_check.setImageResource(R.mipmap.iv_no_checked);
                    }
                }

                // A path not yet listed moves to the front; once the list holds maxPreviewCount
                // entries, the oldest one at the end is dropped first.
                if (!showingIconPaths.contains(path)) {
                    if (showingIconPaths.size() < maxPreviewCount) {
                        showingIconPaths.add(0,path);
                    } else {
                        showingIconPaths.remove(showingIconPaths.size() - 1);
                        showingIconPaths.add(0,path);
                    }
                }

                // Paths whose decode failed earlier are not requested again, so they never reach
                // the worker.
                if (nullIconMap.get(node.getFileNodeEntities().get(i).getFilePath()) == null) {
                    loadVideoImage(node.getFileNodeEntities().get(i).getFilePath(),previewImage,postion);
                }

                // In single mode a tap always selects this path, even if it is already selected.
                // In multi-select mode it toggles the path in selectedPathMap, and the matching
                // listener method is called.
                previewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseType == 0) {
                            ChooseFileActivity.selectedPath = path;
                            listener.ChooseFileListener(path);
                        } else {
                            if (ChooseFileActivity.selectedPathMap.get(path) == null) {
                                ChooseFileActivity.selectedPathMap.put(path,"");
                                listener.ChooseFileListener(path);
                            } else {
                                ChooseFileActivity.selectedPathMap.remove(path);
                                listener.cancelFileListener(path);
                            }
                        }

                        // The icon is updated right away, and notifyDataSetChanged then rebinds
                        // the other tiles so a previously chosen radio button clears.
                        if (chooseType == 0) {
                            if (ChooseFileActivity.selectedPath.equals(path)) {
                                iv_check.setImageResource(R.mipmap.radio_btn_check);
                            } else {
                                iv_check.setImageResource(R.mipmap.radio_btn_no_check);
                            }
                        } else {
                            if (ChooseFileActivity.selectedPathMap.get(path) != null) {
                                iv_check.setImageResource(R.mipmap.iv_checked);
                            } else {
                                iv_check.setImageResource(R.mipmap.iv_no_checked);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
                picLayout.addView(previewLayout);
            }
        }
        // Every row gets a click listener, but only directory rows act on it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (node.isDirectory()) {
                    if (node.isExpend()) {
                        node.setExpend(false);
                        iv_arraw_right.setImageResource(R.mipmap.right_arrow);
                        // Collapsing removes every element equal to one of this node's children
                        // from the backing list.
                        fileNodeEntities.removeAll(node.getFileNodeEntities());
                    } else {
                        node.setExpend(true);
                        iv_arraw_right.setImageResource(R.mipmap.arroe_down);
                        // Expanding inserts the children directly after this row, shifting the
                        // rows below it down.
                        fileNodeEntities.addAll(postion + 1, node.getFileNodeEntities());
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }



    /**
     * With a path, shows the cached bitmap or queues the path and starts the worker if it is idle.
     * With a null path, it only restarts an idle worker to drain what is already queued. Bitmaps
     * reach the view indirectly: the worker fills iconMap and redraws, and the next getView finds
     * them in the cache.
     */
    public void loadVideoImage(final String logoUrl, final ImageView img_group_icon,final int postion) {
        Log.i("jsmith","loadVideoImage logoUrl=" + logoUrl + "postion=" + postion);
        if ( logoUrl == null) {
            if (!isReadingVideoImage) {
                isReadingVideoImage = true;
                AsyncTask<String, Void, ConcurrentHashMap<String, Bitmap>> task = new AsyncTask<String, Void, ConcurrentHashMap<String, Bitmap>>() {
                    @Override
                    protected ConcurrentHashMap<String, Bitmap> doInBackground(String... string) {
                        ConcurrentHashMap<String, Bitmap> map = new ConcurrentHashMap<>();
                        int get_count = 0;
                        // load at most 5 thumbnails per run
                        while (true) {
                            try {
                                // The run stops when the queue is empty or when Constants.mContext
                                // is no longer a ChooseFileActivity, so leaving that screen halts
                                // loading.
                                if (listBundles2.size() <= 0 || Constants.mContext == null || !(Constants.mContext instanceof ChooseFileActivity)) {
                                    break;
                                }
                                try {
                                    String logoUrl = listBundles2.get(0);
                                    // Stale entries are dropped without decoding: paths already
                                    // decoded in this run, or ones that left showingIconPaths
                                    // because they scrolled out.
                                    if (map.get(logoUrl) != null || !showingIconPaths.contains(logoUrl)) {
                                        listBundles2.remove(logoUrl);
                                        continue;
                                    } else {
                                        if (getFileImageView == null) {
                                            getFileImageView = new GetFileImageView();
                                        }
                                        // Thumbnails are decoded square, at the icon width in both
                                        // dimensions.
                                        Bitmap icon = getFileImageView.getImageThumbnail(logoUrl, imagewidth, imagewidth);
                                        if (icon != null) {
                                            map.put(logoUrl, icon);
                                            nullIconMap.remove(logoUrl);
                                        } else {
                                            // A null decode is recorded so getView stops
                                            // requesting it; in both cases the path leaves the
                                            // queue.
                                            nullIconMap.put(logoUrl,"");
                                        }
                                        listBundles2.remove(logoUrl);
                                    }
                                } catch (Exception e) {
                                }
                                get_count = map.size();
                                // map.size counts only successful decodes, so skipped and failed
                                // paths don't count toward the five and one run may process more
                                // paths than that.
                                if (get_count >= 5) {
                                    break;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        // Once the cache exceeds maxPreviewCount, bitmaps for paths not recently
                        // shown are dropped. ConcurrentHashMap allows removal while iterating its
                        // key set.
                        if (iconMap.size() > ChooseFilePicAdapter.this.maxPreviewCount) {
                            for (String path : iconMap.keySet()) {
                                if (!showingIconPaths.contains(path)) {
                                    iconMap.remove(path);
                                }
                            }
                        }

                        // The flag is cleared before returning, so the restart in onPostExecute
                        // can start a new run.
                        isReadingVideoImage = false;
                        return map;
                    }

                    @Override
                    protected void onPostExecute(ConcurrentHashMap<String, Bitmap> result) {
                        try {
                            // Results are merged and the list redrawn only while still on
                            // ChooseFileActivity; the redraw makes getView find the new bitmaps.
                            if (result != null && iconMap != null && Constants.mContext != null && Constants.mContext instanceof ChooseFileActivity) {
                                iconMap.putAll(result);
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                        // Work left in the queue starts another run through the null-path branch,
                        // which repeats until the queue is empty.
                        if (listBundles2.size() > 0) {
                            loadVideoImage(null,null,0);
                        }
                        super.onPostExecute(result);
                    }
                };
                task.execute();
            }
        } else {
            // Cache keys are trimmed paths, matching what the worker stores.
            Bitmap bitmap = iconMap.get(logoUrl.trim());
            if (bitmap != null) {
                img_group_icon.setImageBitmap(bitmap);
            } else {
                // A new path goes to the front of the queue; past maxPreviewCount the entry at the
                // end, the oldest request, is discarded.
                if (!listBundles2.contains(logoUrl.trim())) {
                    listBundles2.add(0,logoUrl.trim());
                    try {
                        if (listBundles2.size() > maxPreviewCount) {
                            listBundles2.remove(listBundles2.size() - 1);
                        }
                    } catch (Exception e) {
                    }
                }

                // Only one worker runs at a time; if one is active, the path just queued is picked
                // up by it or by its follow-up run.
                if (!isReadingVideoImage) {
                    isReadingVideoImage = true;
                    // Same worker as in the null-path branch: it drains up to five decodes, prunes
                    // iconMap, then merges, redraws and restarts from onPostExecute.
                    AsyncTask<String, Void, ConcurrentHashMap<String, Bitmap>> task = new AsyncTask<String, Void, ConcurrentHashMap<String, Bitmap>>() {
                        @Override
                        protected ConcurrentHashMap<String, Bitmap> doInBackground(String... string) {
                            ConcurrentHashMap<String, Bitmap> map = new ConcurrentHashMap<>();
                            int get_count = 0;
                            // load at most 5 thumbnails per run
                            while (true) {
                                try {
                                    if (listBundles2.size() <= 0 || Constants.mContext == null || !(Constants.mContext instanceof ChooseFileActivity)) {
                                        break;
                                    }
                                    try {
                                        String logoUrl = listBundles2.get(0);
                                        if (map.get(logoUrl) != null || !showingIconPaths.contains(logoUrl)) {
                                            listBundles2.remove(logoUrl);
                                            continue;
                                        } else {
                                            if (getFileImageView == null) {
                                                getFileImageView = new GetFileImageView();
                                            }
                                            Bitmap icon = getFileImageView.getImageThumbnail(logoUrl, imagewidth, imagewidth);
                                            if (icon != null) {
                                                map.put(logoUrl, icon);
                                                nullIconMap.remove(logoUrl);
                                            } else {
                                                nullIconMap.put(logoUrl, "");
                                            }
                                            listBundles2.remove(logoUrl);
                                        }
                                    } catch (Exception e) {
                                    }
                                    get_count = map.size();
                                    if (get_count >= 5) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    break;
                                }
                            }

                            if (iconMap.size() > ChooseFilePicAdapter.this.maxPreviewCount) {
                                for (String path : iconMap.keySet()) {
                                    if (!showingIconPaths.contains(path)) {
                                        iconMap.remove(path);
                                    }
                                }
                            }

                            isReadingVideoImage = false;
                            return map;
                        }

                        @Override
                        protected void onPostExecute(ConcurrentHashMap<String, Bitmap> result) {
                            try {
                                if (result != null && iconMap != null && Constants.mContext != null && Constants.mContext instanceof ChooseFileActivity) {
                                    iconMap.putAll(result);
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                            if (listBundles2.size() > 0) {
                                loadVideoImage(null,null,0);
                            }
                            super.onPostExecute(result);
                        }
                    };
                    task.execute();
                }
            }
        }
    }
}
