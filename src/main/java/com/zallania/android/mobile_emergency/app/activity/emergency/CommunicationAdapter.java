/*
 * Feeds a list view with one text row per Communication, showing its name. The constructor prunes
 * entries with blank names from the given list before storing it. getCount sizes the view from
 * that list, and getView inflates a row or reuses one through the HolderView cached in the row's
 * tag. On API 11 and up the row text is made selectable; below that, a long press opens a one-item
 * dialog that copies the text to the clipboard.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Communication;

import java.util.List;

public class CommunicationAdapter extends BaseAdapter {

    Context mContext;
    List<Communication> list;

    /**
     * Entries are removed from the caller's own list, not a copy, so the caller sees the pruning.
     * After a removal, stepping i back re-checks the element that slid into slot i: with names "",
     * " ", "A" both blanks go and "A" stays. Any exception, such as one from a null name, stops
     * the pruning where it stands and is swallowed. A null list is stored as is, and getCount then
     * reports 0.
     */
    public CommunicationAdapter(Context mContext, List<Communication> list) {
        this.mContext = mContext;
        // Drop entries whose name is blank
        try {
            for (int i=0;i<list.size();i++){
                if(list.get(i).getName().trim().equals("")){
                    list.remove(i);
                    i--;
                }
            }
        }
        catch (Exception ee){

        }
        this.list = list;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0; getView reads list directly by
     * position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HolderView holderView;
        // Fetched on each call so the long-press dialog below can copy into it.
        android.text.ClipboardManager clipBoard=(android.text.ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        // A row is inflated only when no recycled row is offered; on reuse, the HolderView saved
        // in the tag avoids another findViewById.
        if (convertView == null) {
            holderView=new HolderView();
            LayoutInflater layoutInflater=(LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            convertView=layoutInflater.inflate(R.layout.communication_item, null);
            holderView.communicationTextView=(TextView) convertView.findViewById(R.id.communication_item_content);
            convertView.setTag(holderView);
        }
        else {
            holderView=(HolderView) convertView.getTag();
        }
        try {
            // Prefixing "" turns a null name into the text "null".
            String str= "" + list.get(position).getName();
            holderView.communicationTextView.setText(str);
            holderView.communicationTextView.setTextAppearance(mContext, R.style.content_normal_text);
            if(Build.VERSION.SDK_INT>=11){
                holderView.communicationTextView.setTextIsSelectable(true);
            }
            else{
                // Older platforms: offer copy to clipboard on long press
                holderView.communicationTextView.setOnLongClickListener(new View.OnLongClickListener() {

                    public boolean onLongClick(View arg0) {
                        String str1=mContext.getString(R.string.emergency_str121);
                        String str2=mContext.getString(R.string.emergency_str122);

                        AlertDialog.Builder builder1=new AlertDialog.Builder(mContext);
                        builder1.setItems(new String[]{str1}, new android.content.DialogInterface.OnClickListener(){

                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                // Copies the row's current text, read when the dialog item is
                                // chosen.
                                clipBoard.setText(holderView.communicationTextView.getText());

                            }
                        });
                        builder1.show();


                        return true;

                    }
                });
            }
        }
        catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Holds the row's TextView, found once at inflation and stored in the row's tag.
     */
    public final class HolderView{
        private TextView communicationTextView;
    }

}
