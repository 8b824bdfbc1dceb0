package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for the main screen menu entries.
 */
public class MainActivityAdapter extends BaseAdapter {
    Context mContext;
    List<String> itemList;

    public MainActivityAdapter(Context context, List<String> itemList) {
        this.mContext = context;
        for (int i = 0; i < itemList.size(); i++) {
            if (Constants.isChromeBook) {
                if (itemList.get(i).trim().equals(mContext.getString(R.string.FlashLight))) {
                    itemList.remove(i);
                    i--;
                    continue;
                } else if (itemList.get(i).trim().equals(mContext.getString(R.string.Broadcast))) {
                    itemList.remove(i);
                    i--;
                    continue;
                } else if (itemList.get(i).trim().equals(mContext.getString(R.string.mainActivity_VideoCall))) {
                    itemList.remove(i);
                    i--;
                    continue;
                }
            }
            if (itemList.get(i).trim().equals(mContext.getString(R.string.emergency_str26))) {
                if (BusinessConstants.rosterPermission == 0) {
                    itemList.remove(i);
                    i--;
                }
            } else if (itemList.get(i).trim().equals(mContext.getString(R.string.emergency_str23))) {
                if (!BusinessConfig.isSupportAlert) {
                    itemList.remove(i);
                    i--;
                }
            } else if (itemList.get(i).trim().equals(mContext.getString(R.string.emergency_str312))) {
                if (!BusinessConfig.isSupportSafety) {
                    itemList.remove(i);
                    i--;
                }
            }
        }
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int arg0) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_item, null);
            holderView.icon_name_textView = (TextView) convertView.findViewById(R.id.main_item_text);
            holderView.new_msg_textView = (TextView) convertView.findViewById(R.id.new_msg_text);
            holderView.iconImageView = (ImageView) convertView.findViewById(R.id.main_item_icon);
            holderView.tv_new_icon_view = (TextView) convertView.findViewById(R.id.tv_new_icon_view);
            holderView.alert_ripple = (RippleBackground) convertView.findViewById(R.id.alert_ripple);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        holderView.tv_new_icon_view.setVisibility(View.GONE);
        holderView.new_msg_textView.setVisibility(View.GONE);
        holderView.icon_name_textView.setText(itemList.get(position));

        if (itemList.get(position).equals(mContext.getString(R.string.emergency_str23))) {
            int list_size = BusinessLoginActivity.emergencies.size();
            if (list_size > 0) {
                holderView.alert_ripple.startRippleAnimation();
            } else {
                holderView.alert_ripple.stopRippleAnimation();
            }
        } else {
            holderView.alert_ripple.stopRippleAnimation();
        }

        if (itemList.get(position).equals(mContext.getString(R.string.mainActivity_VideoCall))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_call_item);
        } else if (itemList.get(position).equals(mContext.getString(R.string.Broadcast))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_bst_item);
        } else if (itemList.get(position).equals(mContext.getString(R.string.disasters))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_checklist_item);
            if (JNIMsgProxy.isEmergencyChanged) {
                BusinessMainActivity.businessHasnew = false;
                holderView.tv_new_icon_view.setVisibility(View.VISIBLE);
            }
        } else if (itemList.get(position).equals(mContext.getString(R.string.emergency_contacts))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_contact_item);
            if (JNIMsgProxy.isContactChanged || ReadXML.isEmergencyContactChanged) {
                BusinessMainActivity.businessHasnew = false;
                holderView.tv_new_icon_view.setVisibility(View.VISIBLE);
            }
        } else if (itemList.get(position).equals(mContext.getString(R.string.evacuation_str3))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_map_item);
            boolean isChanged = false;
            Set mapEntries = ReadXML.mapUrls.entrySet();
            Iterator iterator = mapEntries.iterator();
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                MyXml myXml = (MyXml) mapEntry.getValue();
                if (!myXml.isReaded()) {
                    isChanged = true;
                    break;
                }
            }
            Log.i("devlog", "mainActivityAdapter.notifyDataSetChanged isChanged=" + isChanged + "EvacutionActivity.isChanged=" + EvacutionActivity.isChanged);
            if (EvacutionActivity.isChanged || isChanged || EvacutionActivity.isUpdateNow) {
                BusinessMainActivity.businessHasnew = false;
                holderView.tv_new_icon_view.setVisibility(View.VISIBLE);
            } else {
                holderView.tv_new_icon_view.setVisibility(View.GONE);
            }
        } else if (itemList.get(position).equals(mContext.getString(R.string.FlashLight))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_turn_flash_item);
        } else if (itemList.get(position).equals(mContext.getString(R.string.siren))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_playalert_icon);
        } else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str23))) {
            holderView.iconImageView.setImageResource(R.mipmap.orag_alert_item);
        } else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str27))) {
            holderView.iconImageView.setImageResource(R.drawable.main_other);
        } else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str26))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_roster_item);
            if (ReadXML.isRosterNeedUpdate) {
                BusinessMainActivity.businessHasnew = false;
                holderView.tv_new_icon_view.setVisibility(View.VISIBLE);
            } else {
                holderView.tv_new_icon_view.setVisibility(View.GONE);
            }
        } else if (itemList.get(position).equals(mContext.getString(R.string.Settings))) {
            holderView.iconImageView.setImageResource(R.drawable.main_setting);
            if (JNIMsgProxy.hasNewVersion) {
                holderView.tv_new_icon_view.setVisibility(View.VISIBLE);
            } else {
                holderView.tv_new_icon_view.setVisibility(View.GONE);
            }
        } else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str174))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_profile_item);
        }  else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str188))) {
            SharedPreferences noticeCountSp = mContext.getSharedPreferences("new_notice_count" + Constants.account, Context.MODE_PRIVATE);
            holderView.iconImageView.setImageResource(R.mipmap.org_notice_item);
            int allCount = 0;
            Map<String, ?> normalGroupList = BackGroundService.normalGroupList;
            for (String normalGroupId : normalGroupList.keySet()) {
                allCount = allCount + noticeCountSp.getInt(normalGroupId, 0);
            }
            Map<String, ?> specialGroupList = BackGroundService.specialGroupList;
            Iterator specialIter = specialGroupList.keySet().iterator();
            while (specialIter.hasNext()) {
                String specialGroupId = (String) specialIter.next();
                allCount = allCount + noticeCountSp.getInt("special_" + specialGroupId, 0);
            }
            if (allCount == 0) {
                holderView.new_msg_textView.setVisibility(View.GONE);
            } else {
                BusinessMainActivity.businessHasnew = false;
                holderView.new_msg_textView.setVisibility(View.VISIBLE);
                if (allCount > 99) {
                    holderView.new_msg_textView.setText("99+");
                } else {
                    holderView.new_msg_textView.setText("" + allCount);
                }
            }
        }
        else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str187))) {
            holderView.iconImageView.setImageResource(R.drawable.main_external_notice);
        }
        else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str176))) {
            holderView.iconImageView.setImageResource(R.drawable.support);
        }
        else if (itemList.get(position).equals(mContext.getString(R.string.Password))) {
            holderView.iconImageView.setImageResource(R.mipmap.org_profile_item);
        }  else if (itemList.get(position).equals(mContext.getString(R.string.emergency_str312))) {
            holderView.iconImageView.setImageResource(R.drawable.panic_phone);
        }
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessage(28);
        }
        return convertView;
    }

    private class HolderView {
        TextView icon_name_textView;
        TextView new_msg_textView;
        TextView tv_new_icon_view;
        ImageView iconImageView;
        RippleBackground alert_ripple;
    }
}
