/*
 * Edits an ordered list of guide entries in a list view; each entry is either text (type 0) or an
 * image file. A text row shows a read-only label when its text is non-blank and an edit field when
 * it is blank or after edit is tapped, and typing writes straight back into the Guide along with
 * its byte length. An image row decodes its file at a reduced sample size fitted to the view or
 * display. Delete removes the entry from the shared list. Edit on an image row records the row
 * position in GuideEditActivity's static field and opens a content picker with request code 2.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.createGuide.GuideEditActivity;
import com.zallania.jalsatec.entity.Guide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuideEditAdapter extends BaseAdapter{
    Context mContext;
    List<Guide> guides = new ArrayList<Guide>();
    /**
     * Position of the text row last touched (set on finger up), or -1 before any touch. getView
     * uses it to give focus back after rows are rebound.
     */
    int index=-1;
    public GuideEditAdapter(Context mContext,List<Guide> guides) {
        this.mContext = mContext;
        // Held by reference, so deletions here also change the caller's list.
        this.guides=guides;
    }

    @Override
    public int getCount() {
        return guides.size();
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
        final HolderView holder;
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
        // them.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.guide_edit_adapter_item, null);
            holder.et_guide=convertView.findViewById(R.id.et_guide);
            holder.img_guide=convertView.findViewById(R.id.img_guide);
            holder.right_lay=convertView.findViewById(R.id.right_lay);
            holder.deleteBtn=convertView.findViewById(R.id.delete_btn);
            holder.editBtn=convertView.findViewById(R.id.edit_btn);
            holder.tv_guide=convertView.findViewById(R.id.tv_guide);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // a recycled row must not keep writing into the guide it showed before
        if(holder.textWatcher != null)
        {
            holder.et_guide.removeTextChangedListener(holder.textWatcher);
            holder.textWatcher = null;
        }

        final Guide guide=guides.get(position);
        if(guide.getGuideType()==0)
        {
            holder.et_guide.setText(guide.getGuideText());
            holder.tv_guide.setText(guide.getGuideText());
            holder.et_guide.setVisibility(View.VISIBLE);
            holder.img_guide.setVisibility(View.GONE);
            holder.right_lay.setVisibility(View.GONE);
            // Blank text after trimming, such as "  ", keeps the edit field visible so it can be
            // filled in; any other text shows the label instead.
            if(!guide.getGuideText().trim().equals(""))
            {
                holder.et_guide.setVisibility(View.GONE);
                holder.tv_guide.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.et_guide.setVisibility(View.VISIBLE);
                holder.tv_guide.setVisibility(View.GONE);
            }
            holder.et_guide.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returns false so the EditText still handles the touch itself, including
                    // focus and cursor placement.
                    if ( motionEvent.getAction()==MotionEvent.ACTION_UP) {
                        index=position;
                    }
                    return false;
                }
            });
            // Focus is cleared on every bind so a recycled row does not keep it. Only the row
            // matching index requests it back.
            holder.et_guide.clearFocus();
            if(index!=-1)
            {
                if(index==position)
                {
                 // give focus back to the row last touched
                    holder.et_guide.requestFocus();
                }
            }
            // Places the caret at the end of the existing text.
            holder.et_guide.setSelection(guide.getGuideText().length());
            final HolderView   holderView=holder;
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every keystroke updates the Guide and mirrors it to the label. len is the
                    // byte count in Android's default UTF-8, so "ab" gives 2 and "é" also gives 2.
                    guide.setGuideText(charSequence.toString()+"");
                    guide.setLen(guide.getGuideText().getBytes().length);
                    holderView.tv_guide.setText(charSequence.toString()+"");
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };
            // Added only after setText above, so filling the field during the bind does not fire
            // this watcher.
            holder.et_guide.addTextChangedListener(holder.textWatcher);
        }
        else
        {
            if(new File(guide.getFilePath()).exists())
            {
                BitmapFactory.Options opts     = new BitmapFactory.Options();
                // This first pass only fills outWidth and outHeight without allocating pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(guide.getFilePath(),opts);

                int  imageWidth  = opts.outWidth;
                int  imageHeight = opts.outHeight;

                // size of the target image view
                int  screenWidth  = holder.img_guide.getWidth();
                int  screenHeight = holder.img_guide.getHeight();
                if(screenWidth <= 0 || screenHeight <= 0)
                {
                    // not laid out yet, so use the display size instead
                    screenWidth  = mContext.getResources().getDisplayMetrics().widthPixels;
                    screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                }

                // The shorter side sets the minimum side length and the area sets the pixel cap
                // passed to computeSampleSize.
                int  screenSize   = Math.min(screenWidth, screenHeight);

                int  screenPixels = screenWidth * screenHeight;

                opts.inSampleSize = GuideEditAdapter.computeSampleSize(imageWidth, imageHeight, screenSize, screenPixels);

                opts.inJustDecodeBounds = false;

                Bitmap imageBitmap = BitmapFactory.decodeFile(guide.getFilePath(),opts);
                holder.img_guide.setImageBitmap(imageBitmap);
            }
            else
            {
                // Clearing the image keeps a recycled row from showing the previous entry's
                // picture when the file is gone.
                holder.img_guide.setImageDrawable(null);
            }
            holder.et_guide.setVisibility(View.GONE);
            holder.img_guide.setVisibility(View.VISIBLE);
            holder.right_lay.setVisibility(View.GONE);
            holder.tv_guide.setVisibility(View.GONE);
        }
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time. The redraw rebinds the rows below with
                // their shifted positions.
                guides.remove(position);
                GuideEditAdapter.this.notifyDataSetChanged();
            }
        });
        final HolderView   holderView=holder;
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(guide.getGuideType()==0)
                {
                    holderView.et_guide.setVisibility(View.VISIBLE);
                    holderView.tv_guide.setVisibility(View.GONE);
                    holderView.right_lay.setVisibility(View.GONE);
                }
             else
                {
                    holderView.right_lay.setVisibility(View.GONE);
                    // The picker result returns to the hosting Activity with request code 2. The
                    // cast fails if mContext is not an Activity.
                    GuideEditActivity.guidePostion=position;
                    Intent intent=new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    ((Activity)mContext).startActivityForResult(intent, 2);
                }
            }
        });
        return convertView;
    }

    public  static  int computeSampleSize(int width, int height, int sideLength, int maxNumOfPixels)
    {
        // Rounds the initial factor up to a power of two while it is at most 8, and above 8 up to
        // a multiple of 8; for example, 3 gives 4, 5 gives 8 and 9 gives 16. For a 4000x3000 image
        // on a 1080x1920 display, the initial factor is 3, so the image decodes at 4, giving
        // 1000x750.
        int    initialSize = computeInitialSampleSize(width,height,sideLength,maxNumOfPixels);

        int    roundedSize;

        if(initialSize <=8)
        {
            roundedSize = 1;

            while(roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize =(initialSize + 7) / 8 * 8;
        }
        return  roundedSize;
    }
    private static int computeInitialSampleSize(int width, int height, int minSideLength, int maxNumOfPixels)
    {
        double w = width;
        double h = height;

        // lowerBound is the smallest factor keeping the pixel count within the cap. For example,
        // sqrt(12,000,000/2,073,600) is about 2.41, which ceils to 3; a cap of -1 makes it 1.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int)Math.ceil(Math.sqrt(w * h/maxNumOfPixels));

        // upperBound is the largest factor keeping both sides at least minSideLength; for
        // 4000x3000 with 1080, min(3, 2) gives 2. A value of -1 makes it 128.
        int upperBound = (minSideLength == -1) ? 128 :
                (int)Math.min(Math.floor(w/ minSideLength),
                        Math.floor(h /minSideLength));

        // When the two bounds conflict, the pixel cap wins, as in the 3-versus-2 example.
        if(upperBound < lowerBound)
        {
            return lowerBound;
        }

        // Otherwise the side-length bound is used when given, the pixel bound when only it is
        // given, and 1 when both are -1.
        return (maxNumOfPixels == -1 &&minSideLength == -1) ? 1 : minSideLength == -1 ?lowerBound:upperBound;
    }
    /**
     * The views of one row plus the text watcher currently attached, kept so the watcher can be
     * removed when the row is rebound.
     */
    private class HolderView {
        EditText et_guide;
        TextView tv_guide;
        ImageView img_guide;
        LinearLayout right_lay;
        Button deleteBtn;
        Button editBtn;
        TextWatcher textWatcher;
    }
}
