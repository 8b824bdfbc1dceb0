/*
 * Backs a list of group users shown while building or editing a group, in one of two modes held in
 * mOperateType (2 or 3). The constructor sorts the caller's list in place, and getView binds each
 * row with a name, a role or failure description, a bulk-delete checkbox and two swipe actions.
 * Those actions take a user out of both the adapter list and checkUserList, and the role action
 * also re-adds the user with a new role to a static list on CreateGroupMainActivity. State is
 * shared through static fields of GroupAddPersonActivity, ChatActivity, MainActivity and
 * Constants, and every removal first sends message 4 to GroupAddPersonActivity.handler.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.creategroup.GroupAddPersonActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GroupAddPersonAdapter extends BaseAdapter {

    private Context currentContext;
    /**
     * Held by reference, not copied, so the constructor's sort and later removals reorder and
     * shrink the caller's list too.
     */
    private List<UserEntity> personList;
    /**
     * Mode 2 or 3; it picks the slide-action label, the row description layout and which static
     * list changePersonRole feeds. Any other value leaves the swipe actions without effect.
     */
    private int mOperateType;
    private LayoutInflater inflater;
    /**
     * Users removed from this adapter are also dropped from this list by id, one match per
     * removal.
     */
    List<UserEntity> checkUserList;
    /**
     * Orders rows by three keys, and only the sign of the result matters. Role is ranked with role
     * 2 mapped to 100 and role 3 mapped to 1, so role 2 comes first, roles 1 and 3 tie next, and
     * role 0 comes last. Users with an entry in ReadContactXmlByPull.personalIDMap come before
     * those without. Names are then compared trimmed and lower-cased.
     */
    private static final Comparator<UserEntity> comparator=new Comparator<UserEntity>(){
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(UserEntity o1, UserEntity o2) {

            byte role1 = o1.getRoleType();
            byte role2 = o2.getRoleType();

            if (role1 == 2) {
                role1 = 100;
            } else if (role1 == 3) {
                role1 = 1;
            }

            if (role2 == 2) {
                role2 = 100;
            } else if (role2 == 3) {
                role2 = 1;
            }

            // Example: o1 role 3 becomes 1 and o2 role 2 becomes 100, so 100 - 1 = 99 > 0 and o1
            // sorts after o2. The subtraction happens in int, so the byte values cannot overflow
            // here.
            int proity = role2 - role1;
            if(proity!=0)
                return proity>0?3:-1;


            String personalId1=ReadContactXmlByPull.personalIDMap.get(""+o1.getUserId());
            String personalId2=ReadContactXmlByPull.personalIDMap.get(""+o2.getUserId());
            boolean has1=false;
            if(personalId1!=null)
                has1=true;
            boolean has2=false;
            if(personalId2!=null)
                has2=true;

            // A user found in the map scores 1, so if only o2 has an entry the result is positive
            // and o1 is placed after o2.
            proity=(has2?1:0)-(has1?1:0);
            if(proity!=0)
                return proity>0?2:-2;


            Log.i("lujingang","proity3="+(o1.getUserName()==null)+""+(o2.getUserName()==null));

            // Prefixing "" turns a null name into the text "null", so a null name sorts as that
            // word instead of throwing.
            proity=(""+o1.getUserName()).trim().toLowerCase().compareTo((""+o2.getUserName()).trim().toLowerCase());
            if(proity!=0)
                return proity>0?1:-3;


            return proity;
        }
    };
    public GroupAddPersonAdapter(Context context,
                                 List<UserEntity> personList, int type,List<UserEntity> checkUserList) {
        super();
        this.currentContext = context;

        // Sorting happens once, here; users added later through the shared list are not re-sorted
        // by this adapter.
        Collections.sort(personList,comparator);
        this.personList = personList;
        mOperateType=type;
        inflater=LayoutInflater.from(currentContext);
        this.checkUserList=checkUserList;
    }

    @Override
    public int getCount() {

        if (null != personList) {
            return personList.size();
        } else {
            return 0;
        }
    }
    /**
     * Rounds to the nearest pixel. Example: 330 dp at density 1.5 gives 495 + 0.5 = 495.5, which
     * is cast down to 495.
     */
    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Returns false as soon as any entry in checkUserList has the same user id, and true only when
     * none match.
     */
    private boolean checkUserInvalided(UserEntity user){
        for(UserEntity u:checkUserList){
            if(user.getUserId()==u.getUserId())
                return false;
        }
        return true;
    }

    @Override
    public Object getItem(int position) {
        Log.i("lujingang","getItem position="+position);
        if (personList != null && position >= 0) {
            if(GroupAddPersonActivity.handler!=null&&personList.get(position)!=null){
                Message msg=new Message();
                msg.what=3;
                msg.getData().putString("id",""+personList.get(position).getUserId());
                GroupAddPersonActivity.handler.sendMessage(msg);

            }
            return personList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        if (personList != null) {
            return position;
        } else {
            return 0;
        }
    }

    /**
     * The role type doubles as the view type, so roles must fall in 0..3 to fit the count of 4
     * that getViewTypeCount reports.
     */
    @Override
    public int getItemViewType(int position) {
        UserEntity user=personList.get(position);
        return user.getRoleType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }
    /**
     * The right padding read from the first bound row, cached for all rows. -1 means not read yet,
     * and a read value of 0 is replaced below by 330 dp in pixels.
     */
    int srcPading=-1;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so every property set below must be set on each bind, whatever a
        // previous user left behind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_type, null);
        }

        TextView tvAddTag=(TextView) ViewHolder.get(convertView, R.id.tv_create_tag);
        final LinearLayout parentLayout=(LinearLayout)
                ViewHolder.get(convertView, R.id.lay_parent);
        RelativeLayout lay_slide1=(RelativeLayout) ViewHolder.get(convertView, R.id.lay_slide1);
        final TextView slide1=(TextView) ViewHolder.get(convertView, R.id.tv_slide1);
        final TextView delete=(TextView) ViewHolder.get(convertView, R.id.iv_clear);
        final TextView person_name=(TextView) ViewHolder.get(convertView, R.id.tv_set_group_type);
        final TextView tv_des=(TextView) ViewHolder.get(convertView, R.id.tv_editable_des);
        final ImageView iv_edit=(ImageView) ViewHolder.get(convertView, R.id.iv_edit);
        final CheckBox check_item=(CheckBox) ViewHolder.get(convertView,R.id.check_item);
        // Reset to the normal colour first because a recycled row may still show the red used for
        // failed users.
        tv_des.setTextColor(currentContext.getResources().getColor(R.color.describe_info_color));
        final UserEntity userEntity = personList.get(position);

        tvAddTag.setVisibility(View.GONE);

        // init swipe
        if(srcPading==-1) {
            srcPading = parentLayout.getPaddingRight();
        }
        // Both actions start hidden. Only rows whose user id differs from Constants.shortNum get
        // them back.
        delete.setVisibility(View.GONE);
        lay_slide1.setVisibility(View.GONE);

        Log.i("lujingang","position="+position+"id="+(userEntity.getUserId())+"padingright="+"");

        if(userEntity.getUserId()!= Constants.shortNum) {
            // Role 2 users get no slide action, only delete. The slide label comes from the mode,
            // and in any mode other than 2 or 3 it keeps whatever text the recycled row had.
            if (userEntity.getRoleType() != 2) {
                switch (mOperateType) {
                    case 2:
                        slide1.setText(R.string.notice_str200);
                        break;
                    case 3:
                        slide1.setText(R.string.notice_str201);
                        break;
                }
                lay_slide1.setVisibility(View.VISIBLE);
            }
            delete.setVisibility(View.VISIBLE);
            final int px =(int) TypedValue.applyDimension(213, 1.0f, currentContext.getResources().getDisplayMetrics());
            int px2=dp2px(currentContext,330);
            if(srcPading==0)
                srcPading=px2;

            Log.i("lujingang","position="+position+"id="+(userEntity.getUserId())+"padingright="+px+"srcPading="+srcPading+"px="+px2);
            // A negative right padding lets the row's children extend srcPading pixels past the
            // right edge, which the swipe layout uses. The shortNum row has this reset to 0
            // because it has no actions.
            parentLayout.setPadding(0, 0, -srcPading, 0);
        }else{
            parentLayout.setPadding(0, 0, 0, 0);
        }

        // edit action
        lay_slide1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the current chat group has an entry in MainActivity.ongoingReunification,
                // a user with an assigned role in ChatActivity.selectAssignRoleMap cannot be
                // moved. The dialog shows only an OK button, and the early return skips the
                // change.
                if(Constants.isInGroup&& ChatActivity.groupEntity!=null&& MainActivity.ongoingReunification.get(""+ChatActivity.groupEntity.getGroupId())!=null){
                    if(userEntity!=null&& ChatActivity.selectAssignRoleMap.get(""+userEntity.getUserId())!=null) {
                        Log.i("lujingang","changePersonRole2 userId="+ChatActivity.selectAssignRoleMap.get(""+userEntity.getUserId()).getUserId());
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(currentContext);
                        builder.setCommentStr(R.string.CreateGroupMainActivity_str27);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return;
                    }
                }

                // The user is dropped from the selected node map before the role change, so the
                // two stay in step.
                GroupAddPersonActivity.selectedMapNodes.remove(""+userEntity.getUserId());
                Log.i("lujingang","changePersonRole3");
                changePersonRole(position);
            }
        });

        // delete action
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Applies the same reunification guard as the slide action, so an assigned user
                // cannot be deleted either.
                if(Constants.isInGroup&& ChatActivity.groupEntity!=null&&MainActivity.ongoingReunification.get(""+ChatActivity.groupEntity.getGroupId())!=null){
                    if(userEntity!=null&&ChatActivity.selectAssignRoleMap.get(""+userEntity.getUserId())!=null) {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(currentContext);
                        builder.setCommentStr(R.string.CreateGroupMainActivity_str27);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                        return;
                    }
                }


                GroupAddPersonActivity.selectedMapNodes.remove(""+userEntity.getUserId());
                deletePerson(position);
            }
        });

        String name=userEntity.getUserName();
        // An empty or null name falls back to the numeric user id so the row is never blank.
        if(name==null||name.equals("")){
            person_name.setText(""+userEntity.getUserId());
        }else {
            person_name.setText(name.trim());
        }
        // Check state comes from the shared set of id strings rather than the view, so recycled
        // rows show each user's own selection.
        if(GroupAddPersonActivity.selectToDeleteUserEntities.contains("" + userEntity.getUserId()))
            check_item.setChecked(true);
        else
            check_item.setChecked(false);
        // The tag carries the user id so the row can be mapped back to its user later.
        person_name.setTag(userEntity.getUserId());
        boolean invalid_failed=userEntity.isInvalidFailed();
        // Mode 2 describes each role. Role 1 gets the editable icon, role 2 hides the edit icon
        // and shows the tag when valid, and role 3 gets the uneditable icon. In every role a
        // failed user is shown in red with the failure text, and the shortNum user gets an extra
        // suffix and no edit icon.
        if(mOperateType==2) {
            iv_edit.setVisibility(View.VISIBLE);
            tv_des.setVisibility(View.VISIBLE);
            check_item.setVisibility(View.GONE);
            if(userEntity.getUserId()== Constants.shortNum){
                iv_edit.setVisibility(View.GONE);
            }
            switch (userEntity.getRoleType()) {
                case 1:


                    if(invalid_failed){
                        person_name.setTextColor(Color.RED);
                        tv_des.setTextColor(Color.RED);
                        tv_des.setText(R.string.notice_str204);
                    }else {
                        if(userEntity.getUserId()== Constants.shortNum){
                            tv_des.setText(currentContext.getString(R.string.notice_str144) + currentContext.getString(R.string.GroupAddPersionActivity_str5));
                        }else {
                            tv_des.setText(currentContext.getString(R.string.notice_str144));
                        }
                        person_name.setTextColor(currentContext.getResources().getColor(R.color.normal_black_color));
                    }
                    iv_edit.setImageResource(R.drawable.iv_editable);
                    break;

                case 2:

                    if(invalid_failed){
                        person_name.setTextColor(Color.RED);
                        tv_des.setTextColor(Color.RED);
                        tv_des.setText(R.string.notice_str204);
                    }else {
                        if(userEntity.getUserId()== Constants.shortNum){
                            tv_des.setText(currentContext.getString(R.string.notice_str144) + currentContext.getString(R.string.GroupAddPersionActivity_str5));
                        }else {
                            tv_des.setText(currentContext.getString(R.string.notice_str144));
                        }
                        tvAddTag.setVisibility(View.VISIBLE);
                        person_name.setTextColor(currentContext.getResources().getColor(R.color.normal_black_color));
                    }
                    iv_edit.setVisibility(View.GONE);
                    break;

                case 3:

                    if(invalid_failed){
                        person_name.setTextColor(Color.RED);
                        tv_des.setTextColor(Color.RED);
                        tv_des.setText(R.string.notice_str204);
                    }else {
                        if(userEntity.getUserId()== Constants.shortNum){
                            tv_des.setText(currentContext.getString(R.string.notice_str145) + currentContext.getString(R.string.GroupAddPersionActivity_str5));
                        }else {
                            tv_des.setText(currentContext.getString(R.string.notice_str145));
                        }
                        person_name.setTextColor(currentContext.getResources().getColor(R.color.normal_black_color));
                    }

                    iv_edit.setImageResource(R.drawable.iv_uneditable);
                    break;
            }
        }else if(mOperateType==3){
            iv_edit.setVisibility(View.GONE);
            check_item.setVisibility(View.GONE);
            if(invalid_failed){
                person_name.setTextColor(Color.RED);
                tv_des.setVisibility(View.VISIBLE);
                tv_des.setTextColor(Color.RED);
                tv_des.setText(R.string.notice_str204);
            }else {
                person_name.setTextColor(currentContext.getResources().getColor(R.color.normal_black_color));
                tv_des.setVisibility(View.GONE);
            }
        }

       // Checked after the mode branches so that long-click delete mode overrides the checkbox
       // visibility those branches set.
       if(GroupAddPersonActivity.isLongClickToDelete){
           check_item.setVisibility(View.VISIBLE);
       }else{
           check_item.setVisibility(View.GONE);
       }


        check_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 6 is sent only when this adapter sits in GroupAddPersonActivity. The
                // selection set is then updated to match the box's new state.
                if(currentContext instanceof GroupAddPersonActivity){
                    if(GroupAddPersonActivity.handler!=null)
                     GroupAddPersonActivity.handler.sendEmptyMessage(6);
                }
                if(check_item.isChecked()){
                    GroupAddPersonActivity.selectToDeleteUserEntities.add(""+userEntity.getUserId());
                }else{
                    GroupAddPersonActivity.selectToDeleteUserEntities.remove(""+userEntity.getUserId());
                }
            }
        });
        return convertView;
    }

    /**
     * Notifies the handler with message 4 before removing. An index out of range throws from
     * List.remove and the list is left as it was.
     */
    public UserEntity remove(int index) {

        if(GroupAddPersonActivity.handler!=null)
            GroupAddPersonActivity.handler.sendEmptyMessage(4);

        UserEntity entity=personList.remove(index);
        notifyDataSetChanged();
        return entity;
    }
    /**
     * Matches by the decimal string of the user id and refreshes even when nothing matched.
     */
    public void remove(String id) {
        if(GroupAddPersonActivity.handler!=null)
            GroupAddPersonActivity.handler.sendEmptyMessage(4);

        for(int i=0;i<personList.size();i++){
            if((""+personList.get(i).getUserId()).equals(id)){

                personList.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks only the first entity with each id as failed. getView then shows it in red with the
     * failure text after the refresh.
     */
    public void updateInvalid(List<Long> id) {
        for(Long userId:id){
            for(UserEntity entity:personList){
                if(userId==entity.getUserId()){
                    entity.setInvalidFailed(true);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Both modes do the same thing: remove the row, then drop the first checkUserList entry with
     * the same id. Other modes leave everything unchanged.
     */
    private void deletePerson(int index) {

        if (mOperateType == 2) {
            UserEntity removeEntity=remove(index);

            for (Iterator<UserEntity> it = checkUserList.iterator(); it.hasNext();) {
                UserEntity userEntity = it.next();
                if (removeEntity.getUserId() == userEntity.getUserId()) {
                    it.remove();
                    break;
                }
            }

        } else if (mOperateType == 3) {
            UserEntity removeEntity=remove(index);

            for (Iterator<UserEntity> it = checkUserList.iterator(); it.hasNext();) {
                UserEntity userEntity = it.next();
                if (removeEntity.getUserId() == userEntity.getUserId()) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * add person change role type
     */

    private void changePersonRole(int index) {

        // Mode 2 sends the removed user back as a role 0 member and mode 3 as a role 3 manager.
        // Each is appended to the static list on CreateGroupMainActivity after it is dropped from
        // checkUserList. Other modes only refresh.
        if (mOperateType == 2) {
            UserEntity removeEntity=remove(index);

            for (Iterator<UserEntity> it = checkUserList.iterator(); it.hasNext();) {
                UserEntity userEntity = it.next();
                if (removeEntity.getUserId() == userEntity.getUserId()) {
                    it.remove();
                    break;
                }
            }
            // The role is reset before the user is added, so the receiving list never sees the old
            // role.
            removeEntity.setRoleType((byte)0);
            CreateGroupMainActivity.memberUserEntities.add(removeEntity);

        } else if (mOperateType == 3) {
            UserEntity removeEntity=remove(index);

            for (Iterator<UserEntity> it = checkUserList.iterator(); it.hasNext();) {
                UserEntity userEntity = it.next();
                if (removeEntity.getUserId() == userEntity.getUserId()) {
                    it.remove();
                    break;
                }
            }
            removeEntity.setRoleType((byte)3);
            CreateGroupMainActivity.managementUserEntities.add(removeEntity);
        }
        // Runs in every mode, including ones that removed nothing.
        notifyDataSetChanged();
    }

}
