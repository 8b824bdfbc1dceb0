/*
 * Lists alert types with a sound description and a radio-style mark so the user can pick one. The
 * choice lives in the static SendAlertActivity.selectAlertEntity, and rows compare alert types
 * with it after lower-casing and trimming. A click toggles that field, rebinds all rows and, when
 * SendAlertActivity.handler is set, sends it message 2. The sound text comes from the
 * alert_sound_types string array, indexed by the numeric sound type.
 */
package com.zallania.jalsatec.adapter;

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
import com.zallania.jalsatec.activity.noticegroup.SendAlertActivity;
import com.zallania.jalsatec.entity.AlertEntity;

import java.util.List;

public class SendAlertAdapter extends BaseAdapter {
    Context mContext;
    List<AlertEntity> alertEntities;

    public SendAlertAdapter(Context context, List<AlertEntity> alertEntities) {
        mContext = context;
        this.alertEntities = alertEntities;
    }

    @Override
    public int getCount() {
        return alertEntities.size();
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
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.send_alert_adapter_item, null);
            holderView.check_alert = (ImageView) convertView.findViewById(R.id.check_alert);
            holderView.tv_alert_type = (TextView) convertView.findViewById(R.id.tv_alert_type);
            holderView.tv_sound_type = (TextView) convertView.findViewById(R.id.tv_sound_type);
            holderView.lay_adapter_item = (RelativeLayout) convertView.findViewById(R.id.lay_adapter_item);
            convertView.setTag(holderView);
        } else
            holderView = (HolderView) convertView.getTag();
        // Declared outside the try so the catch can still show the type if it was read before the
        // failure.
        String alertType = null;
        // Any exception while binding is swallowed. The row's text, icon and click listener are
        // then reset so a recycled row does not keep those from its last position.
        try {
            final AlertEntity alertEntity=alertEntities.get(position);
            String soundType = alertEntity.getAlertSoundType();
            alertType = alertEntity.getAlertType();
            holderView.tv_alert_type.setText(alertType);
            holderView.tv_sound_type.setVisibility(View.VISIBLE);
            holderView.check_alert.setVisibility(View.VISIBLE);
            String soundTypeStr;
            try {
                // The sound type is used as an array index: "2" gives notice_str197, a space and
                // strs[2]. A null, non-numeric, negative or too-large value lands in the catch,
                // and the text becomes notice_str177.
                int soundType2 = Integer.parseInt(soundType);
                String[] strs=mContext.getResources().getStringArray(R.array.alert_sound_types);
                soundTypeStr = mContext.getString(R.string.notice_str197) + " " + strs[soundType2];
            }catch (Exception e){
                Log.i("appdebug","error="+e.toString()+"soundType="+soundType+";");
                soundTypeStr=mContext.getString(R.string.notice_str177);
            }
            holderView.tv_sound_type.setText(soundTypeStr);
            // With no selection every row is unchecked; otherwise the names must match after
            // lower-casing and trimming, e.g. " Fire" matches "fire".
            if (SendAlertActivity.selectAlertEntity == null || !alertType.toLowerCase().trim().equals(SendAlertActivity.selectAlertEntity.getAlertType().toLowerCase().trim()))
                holderView.check_alert.setImageResource(R.mipmap.radio_btn_no_check);
            else
                holderView.check_alert.setImageResource(R.mipmap.radio_btn_check);
            // Clicking the selected type clears the selection. Any other click stores a new entity
            // holding only the row's alert type and sound type, not the row's own object.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SendAlertActivity.selectAlertEntity != null && SendAlertActivity.selectAlertEntity.getAlertType().toLowerCase().trim().equals(alertEntity.getAlertType().toLowerCase().trim()))
                        SendAlertActivity.selectAlertEntity = null;
                    else {
                        SendAlertActivity.selectAlertEntity=new AlertEntity();
                        SendAlertActivity.selectAlertEntity.setAlertType(alertEntity.getAlertType());//select alert name;
                        SendAlertActivity.selectAlertEntity.setAlertSoundType(alertEntity.getAlertSoundType());//select sound type;
                    }
                    notifyDataSetChanged();
                    // The message is sent only when the static handler has been set.
                    if (SendAlertActivity.handler != null)
                        SendAlertActivity.handler.sendEmptyMessage(2);
                }
            });
        }catch (Exception e){
            holderView.tv_alert_type.setText(alertType);
            holderView.check_alert.setImageResource(R.mipmap.radio_btn_no_check);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }

    private class HolderView {
        ImageView check_alert;
        TextView tv_alert_type, tv_sound_type;
        RelativeLayout lay_adapter_item;
    }
}
