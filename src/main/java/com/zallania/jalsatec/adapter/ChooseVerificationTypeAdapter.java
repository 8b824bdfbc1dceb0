package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.MyVerificationCodeSendToDialog;

/**
 * Single-choice rows of MyVerificationCodeSendToDialog: where to send the verification code. A tap
 * marks the row as the pending choice (MyVerificationCodeSendToDialog.Builder.tempeletPostion),
 * which the dialog's positive button confirms.
 */
public class ChooseVerificationTypeAdapter extends BaseAdapter {
    Context mContext;
    String[] items;

    public ChooseVerificationTypeAdapter(Context context, String[] items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choose_verification_type, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        holder.tv_type.setText(items[position]);
        if (position == MyVerificationCodeSendToDialog.Builder.tempeletPostion) {
            holder.iv_check.setImageResource(R.mipmap.radio_btn_check);
        } else {
            holder.iv_check.setImageResource(R.mipmap.radio_btn_no_check);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVerificationCodeSendToDialog.Builder.tempeletPostion = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class HolderView {
        TextView tv_type;
        ImageView iv_check;
    }
}
