package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.AccessVedioMeetPeople;

import java.util.List;

public class MainMeetingAdapter extends BaseAdapter {

    public final class ViewHolder {
        private ImageView mainImage;
        private TextView shortNum;
        private TextView priority;
        private TextView joinType;
    }

    ViewHolder holder;
    Context context;
    static int pos;
    List<AccessVedioMeetPeople> people;

    public MainMeetingAdapter(Context c, List<AccessVedioMeetPeople> people) {
        context = c;
        this.people = people;
    }

    @Override
    public int getCount() {

        if (people != null) return people.size();
        return 0;
    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(int pos1, View view, final ViewGroup viewGroup) {
        pos = pos1;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.main_meet_choose_adapter, null);
            holder = new ViewHolder();

            //init
            holder.mainImage = (ImageView) view.findViewById(R.id.image_tag);
            holder.shortNum = (TextView) view.findViewById(R.id.meeting_room_lbl1);
            holder.priority = (TextView) view.findViewById(R.id.meeting_room_lbl2);
            holder.joinType = (TextView) view.findViewById(R.id.meeting_room_lbl3);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        //set
        holder.shortNum.setText(people.get(pos).getShortNum() + "");
        if (people.get(pos).getPriority() == 1) {
            holder.priority.setText(context.getString(R.string.MeetingRoomAdapter_str1));
        } else if (people.get(pos).getPriority() == 2) {
            holder.priority.setText(context.getString(R.string.MeetingRoomAdapter_str2));
        } else {
            holder.priority.setText(context.getString(R.string.MeetingRoomAdapter_str3));
        }

        if (people.get(pos).getJoinType() == 1) {
            holder.joinType.setVisibility(View.VISIBLE);
            holder.joinType.setText(context.getString(R.string.MeetingRoomAdapter_str4));
        } else if (people.get(pos).getJoinType() == 2) {
            holder.joinType.setText(context.getString(R.string.MeetingRoomAdapter_str5));
            holder.joinType.setVisibility(View.GONE);
        } else if (people.get(pos).getJoinType() == 3) {
            holder.joinType.setVisibility(View.VISIBLE);
            holder.joinType.setText(context.getString(R.string.MeetingRoomAdapter_str6));
        } else if (people.get(pos).getJoinType() == 4) {
            holder.joinType.setVisibility(View.VISIBLE);
            holder.joinType.setText(context.getString(R.string.MeetingRoomAdapter_str7));
        } else {
            holder.joinType.setVisibility(View.VISIBLE);
            holder.joinType.setText(context.getString(R.string.MainMeetingAdapter_str1));
        }

        if (people.get(pos).getIsMain() == 0) {
            holder.mainImage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_main_meet));
        } else {
            if (people.get(pos).getPhoneState() == 1)
                holder.mainImage.setImageDrawable(context.getResources().getDrawable(R.drawable.main_meet));
            else
                holder.mainImage.setImageDrawable(null);
        }
        return view;
    }

}
