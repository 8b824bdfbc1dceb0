/*
 * Builds a themed dialog for choosing the alert sound and the send-type switch of one alert entry.
 * It has two create paths: one for a TreeNode from the organization tree, one for an AlertEntity
 * from the group's basic alert list. Both inflate the same layout, hide its bottom button bar,
 * show the switch row, and write each choice into the static CreateGroupMainActivity.alertEntities
 * list, matching entries by trimmed, lower-cased alert type. The TreeNode path also writes into
 * caller-owned maps keyed by node title or "parent:child" title, and getAlertSendType reads those
 * same sources to set the switch's starting state. After each change the caller's adapter is
 * refreshed; picking a sound also dismisses the dialog, while flipping the switch leaves it open.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.adapter.AlertSoundAdapter;
import com.zallania.jalsatec.adapter.GroupBasicAlertTypeAdapter;
import com.zallania.jalsatec.adapter.SelectAlertFromOrganizationAdapter;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.log.MyLog;

import java.util.HashMap;

/**
 * Dialog interface
 */
/**
 * 对话框界面
 */
public class MySelectAlertTypeDialog extends Dialog {

    private Context context;

    public MySelectAlertTypeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MySelectAlertTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the title and button settings through chaining setters, then assembles the dialog
     * in one of the create methods. The send type for the TreeNode path is held in a builder
     * field, so the switch listener made inside create can keep reading and flipping it after
     * create returns.
     */
    public static class Builder {

        private Context context;
        private String title;
        private View contentView;
        private String positiveButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        public static int seletPostion;
        public static int tempeletPostion;
        boolean isNeedDismissNegativeBtn = false;
        TextView tv_title;
        /**
         * Current send type for the TreeNode path. It is seeded by getAlertSendType in create,
         * toggled between 0 and 1 by the switch, and written from here to the entities and the
         * map. Creating another dialog from the same builder reseeds it.
         */
        byte alertSendType=0;

        public Builder(Context context) {

            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Resolves the string resource id through the builder's context at call time, so the
            // context passed to the constructor must be usable here.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void setIsNeedDissmissNegativeBtn(boolean isNeedDissmissNegativeBtn) {
            this.isNeedDismissNegativeBtn = isNeedDissmissNegativeBtn;
        }


        /**
         * 创建Dialog
         */
        public MySelectAlertTypeDialog create(final TreeNode node,final HashMap<String, Byte> crisisAudioTypeMap, final SelectAlertFromOrganizationAdapter selectAdapter
                ,HashMap<String,Byte> crisisAlertSendTypeMap) {
            // Builds the dialog for a tree node. crisisAudioTypeMap receives the chosen sound code
            // and crisisAlertSendTypeMap the send type, both keyed by the lower-cased node title
            // and, for a node with children, by each "parent:child" title. selectAdapter is
            // refreshed after each change.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MySelectAlertTypeDialog dialog = new MySelectAlertTypeDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_item_dialog, null);
            // The inflated view is added at full width and content height; it was inflated without
            // a parent, so these params are the ones it gets.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //Inflate xml
            /**加载xml*/
            final ListView listView = (ListView) layout.findViewById(R.id.lv_list);
            LinearLayout ll_bottom = (LinearLayout) layout.findViewById(R.id.bottom_lay);
            View v_split = layout.findViewById(R.id.split_line);
            // The bottom button bar and its divider are hidden, so the dialog closes by picking a
            // sound or by a normal dialog cancel, not by buttons.
            ll_bottom.setVisibility(View.GONE);
            v_split.setVisibility(View.GONE);
            // The send-type switch row is made visible on both create paths.
            RelativeLayout relay_choose_alert_type = (RelativeLayout)layout.findViewById(R.id.relay_choose_alert_type);
            relay_choose_alert_type.setVisibility(View.VISIBLE);
            ImageView iv_switch_alert_send_type = (ImageView)layout.findViewById(R.id.iv_switch_alert_send_type);
            TextView tv_switch_info = (TextView)layout.findViewById(R.id.tv_switch_info);
            // Seeds the switch from the data before its listener is wired. Any value other than 0
            // or 1 is shown as off but kept in the field; for example a stored 2 shows off, and a
            // later click leaves 2 in place because neither toggle branch matches, yet it is still
            // written to the entities and the map.
            alertSendType = getAlertSendType(node,crisisAlertSendTypeMap);
            if(alertSendType==0){
                iv_switch_alert_send_type.setImageResource(R.drawable.off);
                tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str2);
            }else if(alertSendType==1){
                iv_switch_alert_send_type.setImageResource(R.drawable.on);
                tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str3);
            }else{
                iv_switch_alert_send_type.setImageResource(R.drawable.off);
                tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str2);

            }
            iv_switch_alert_send_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips only between 0 and 1, updating the icon and the label to match.
                    if(alertSendType==1){
                        alertSendType=0;
                        iv_switch_alert_send_type.setImageResource(R.drawable.off);
                        tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str2);
                    }else if(alertSendType==0){
                        alertSendType=1;
                        iv_switch_alert_send_type.setImageResource(R.drawable.on);
                        tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str3);
                    }
                    // A node with at least one child is treated as a crisis group: every entity
                    // whose alert type has the form "crisis:action" with a crisis part matching
                    // the node title is updated. A leaf node instead matches entities whose whole
                    // alert type equals its title.
                    boolean isFatherNode=false;
                    /**是父节点，找到其下面所有子节点*/
                    if(node.getChildNodes()!=null&&node.getChildNodes().size()>0){
                        isFatherNode=true;
                    }
                    // Exceptions thrown while matching are caught here, so the map update and the
                    // adapter refresh below still run.
                    try{
                        if(isFatherNode){
                            for(int i=0;i< CreateGroupMainActivity.alertEntities.size();i++){
                                AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                                String crisis = ae.getAlertType();
                                // The colon must exist and not be the last character, so
                                // "Fire:Evacuate" qualifies with crisis part "Fire", while "Fire:"
                                // and "Fire" are skipped. Only the text before the first colon is
                                // compared, after trim and lower-casing, so a node titled " fire "
                                // matches.
                                if(crisis.contains(":")&& crisis.indexOf(":")<(crisis.length()-1)){
                                    String crisis1 =crisis.substring(0, crisis.indexOf(":"));
                                    String action =crisis.substring(crisis.indexOf(":")+1);
                                    if(crisis1.trim().toLowerCase().equals(node.getTitle().trim().toLowerCase())){
                                        ae.setAlertSendType(alertSendType);
                                    }
                                }
                            }
                        }else{
                            for(int i=0;i< CreateGroupMainActivity.alertEntities.size();i++){
                                AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                                // Every matching entity is updated; the loop does not stop at the
                                // first match.
                                if(ae.getAlertType().trim().toLowerCase().equals(""+node.getTitle().trim().toLowerCase())){
                                    ae.setAlertSendType(alertSendType);
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                    // Mirrors the change into the caller's map so getAlertSendType can still find
                    // it when no entity matches. For a node "Fire" with children "Evacuate" and
                    // "Lockdown" and send type 1, the keys "fire:evacuate", "fire:lockdown" and
                    // "fire" all get 1. Trim applies to the joined key, so spaces around the colon
                    // stay in it.
                    try{
                        boolean isFatherNode1=false;
                        /**是父节点，找到其下面所有子节点*/
                        if(node.getChildNodes()!=null&&node.getChildNodes().size()>0){
                            isFatherNode1=true;
                        }
                        if(isFatherNode1) {
                            // Child keys are written before the node's own title key.
                            for (int i = 0; i < node.getChildNodes().size(); i++) {
                                TreeNode node1 = node.getChildNodes().get(i);
                                crisisAlertSendTypeMap.put((node.getTitle()+":"+node1.getTitle()).trim().toLowerCase(), alertSendType);
                            }
                        }
                        crisisAlertSendTypeMap.put(""+node.getTitle().trim().toLowerCase(), alertSendType);
                    }catch (Exception e){

                    }

                    // Refreshes the list the dialog was opened from; the dialog stays open after a
                    // switch change so a sound can still be picked.
                    selectAdapter.notifyDataSetChanged();
                }
            });
            //adapter
            /**适配器*/
            final String[] alertSoundStrings = context.getResources().getStringArray(R.array.alert_sound);
            listView.setAdapter(new AlertSoundAdapter(context, alertSoundStrings));
            //listview item set click listener
            /**listview子项设置点击事件*/
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Maps the list position to a stored sound code. A label reading "no sound"
                    // (trimmed, any case) yields 0 at any position. Otherwise positions 3 to 8 map
                    // in reverse to 9 down to 4, and any other position p yields p + 1; for
                    // example position 1 gives 2, position 5 gives 7, and position 10 gives 11.
                    byte soundType=6;
                    if(alertSoundStrings[position].trim().toLowerCase().equals("no sound")){
                        soundType=0;
                    }else if(position ==3){
                        soundType=9;
                    }else if(position ==4){
                        soundType=8;
                    }else if(position ==5){
                        soundType=7;
                    }else if(position ==6){
                        soundType=6;
                    }else if(position ==7){
                        soundType=5;
                    }else if(position ==8){
                        soundType=4;
                    }else{
                        soundType=(byte)(position +1);
                    }
                    // Same parent/leaf matching as the switch listener, but the sound code is
                    // stored as its decimal string, so 7 becomes "7".
                    boolean isFatherNode=false;
                    /**是父节点，找到其下面所有子节点*/
                    if(node.getChildNodes()!=null&&node.getChildNodes().size()>0){
                        isFatherNode=true;
                    }
                    try{
                        if(isFatherNode) {
                            for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
                                AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                                String crisis = ae.getAlertType();
                                if (crisis.contains(":") && crisis.indexOf(":") < (crisis.length() - 1)) {
                                    String crisis1 = crisis.substring(0, crisis.indexOf(":"));
                                    String action = crisis.substring(crisis.indexOf(":") + 1);
                                    if (crisis1.trim().toLowerCase().equals(node.getTitle().trim().toLowerCase())) {
                                        ae.setAlertSoundType(soundType + "");
                                    }
                                }
                            }
                        }else{
                            for(int i=0;i< CreateGroupMainActivity.alertEntities.size();i++){
                                AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                                if(ae.getAlertType().trim().toLowerCase().equals(""+node.getTitle().trim().toLowerCase())){
                                    ae.setAlertSoundType(soundType+"");
                                }
                            }
                        }
                    }catch (Exception e){

                    }

                    // The audio map stores the code as a Byte under the same title keys the switch
                    // listener uses for send types.
                    try{
                        boolean isFatherNode1=false;
                        /**是父节点，找到其下面所有子节点*/
                        if(node.getChildNodes()!=null&&node.getChildNodes().size()>0){
                            isFatherNode1=true;
                        }
                        if(isFatherNode1) {
                            for (int i = 0; i < node.getChildNodes().size(); i++) {
                                TreeNode node1 = node.getChildNodes().get(i);
                                crisisAudioTypeMap.put((node.getTitle()+":"+node1.getTitle()).trim().toLowerCase(), soundType);
                            }
                        }
                        crisisAudioTypeMap.put(""+node.getTitle().trim().toLowerCase(), soundType);
                    }catch (Exception e){

                    }

                    // Unlike the switch, picking a sound closes the dialog right after refreshing
                    // the caller's list.
                    selectAdapter.notifyDataSetChanged();
                    dialog.dismiss();

                }
            });
            // The title is read when create runs, so setTitle has to be called before create to
            // take effect.
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_title.setText(title);

            // Sets the inflated layout as the dialog's content and returns the dialog without
            // showing it; the caller shows it.
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 获取发送、广播类型
         */
        public byte getAlertSendType(TreeNode node,HashMap<String, Byte> crisisAltertTypeMap){
            // Finds the starting send type in three steps and returns the first hit: the entities
            // in alertEntities (same parent/leaf matching as the listeners, first match wins),
            // then the map by each "parent:child" key in child order, then the map by the node's
            // own title. If nothing is found, or a step throws, it falls through and returns 0.
            // For a parent node the value shown is that of the first matching "crisis:action"
            // entity, even if its siblings differ.
            byte alertSendType=0;
            try{
                boolean isFatherNode=false;
                /**是父节点，找到其下面所有子节点*/
                if(node.getChildNodes()!=null&&node.getChildNodes().size()>0){
                    isFatherNode=true;
                }
                if(isFatherNode){
                    for(int i=0;i< CreateGroupMainActivity.alertEntities.size();i++){
                        AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                        String crisis = ae.getAlertType();
                        if(crisis.contains(":")&& crisis.indexOf(":")<(crisis.length()-1)){
                            String crisis1 =crisis.substring(0, crisis.indexOf(":"));
                            String action =crisis.substring(crisis.indexOf(":")+1);
                            if(crisis1.trim().toLowerCase().equals(node.getTitle().trim().toLowerCase())){
                                alertSendType =ae.getAlertSendType();
                               // Each return path logs the value with its own suffix, which shows
                               // which lookup step supplied it.
                               MyLog.write("lujingang","alertSendType-1="+alertSendType);
                                return alertSendType;
                            }
                        }
                    }
                }else{
                    for(int i=0;i< CreateGroupMainActivity.alertEntities.size();i++){
                        AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                        if(ae.getAlertType().trim().toLowerCase().equals(""+node.getTitle().trim().toLowerCase())){
                            alertSendType=ae.getAlertSendType();
                            MyLog.write("lujingang","alertSendType0="+alertSendType);
                            return alertSendType;
                        }
                    }
                }
            }catch(Exception e){
            }
            try{
                boolean isFatherNode1=false;
                /**是父节点，找到其下面所有子节点*/
                if(node.getChildNodes()!=null&&node.getChildNodes().size()>0){
                    isFatherNode1=true;
                }
                Byte value;
                if(isFatherNode1) {
                    for (int i = 0; i < node.getChildNodes().size(); i++) {
                        TreeNode node1 = node.getChildNodes().get(i);
                        value =  crisisAltertTypeMap.get((node.getTitle()+":"+node1.getTitle()).trim().toLowerCase());
                        MyLog.write("lujingang","alertSendType1="+value);
                        // A missing key gives null, and the loop moves on to the next child
                        // instead of returning.
                        if(value!=null){
                            return value;
                        }
                    }
                }

                // Reached only when no child key has a value; the key built here is the same
                // string the listener writes with its leading "" concatenation.
                value = crisisAltertTypeMap.get(node.getTitle().trim().toLowerCase());
                MyLog.write("lujingang","alertSendType2="+value);
                if(value!=null){
                    return value;
                }
            }catch (Exception e){

            }
            MyLog.write("lujingang","alertSendType3="+alertSendType);
            return alertSendType;
        }


        /**
         * 创建MySelectAlertTypeDialog
         */
        public MySelectAlertTypeDialog create(final AlertEntity alertEntity,final GroupBasicAlertTypeAdapter selectAdapter) {
            // Builds the dialog for one AlertEntity from the group's alert list. The entity itself
            // holds the current state, so no builder field or map is used; changes go to the
            // entity, to its children when it is a directory, and to matching entries in
            // alertEntities.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MySelectAlertTypeDialog dialog = new MySelectAlertTypeDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_item_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //加载 listview
            final ListView listView = (ListView) layout.findViewById(R.id.lv_list);
            LinearLayout ll_bottom = (LinearLayout) layout.findViewById(R.id.bottom_lay);
            View v_split = layout.findViewById(R.id.split_line);
            ll_bottom.setVisibility(View.GONE);
            v_split.setVisibility(View.GONE);
            RelativeLayout relay_choose_alert_type = (RelativeLayout)layout.findViewById(R.id.relay_choose_alert_type);
            relay_choose_alert_type.setVisibility(View.VISIBLE);
            ImageView iv_switch_alert_send_type = (ImageView)layout.findViewById(R.id.iv_switch_alert_send_type);
            TextView tv_switch_info = (TextView)layout.findViewById(R.id.tv_switch_info);
            // A null entity, or a send type other than 0 or 1, is shown as off.
            if(alertEntity!=null&&alertEntity.getAlertSendType()==0){
                iv_switch_alert_send_type.setImageResource(R.drawable.off);
                tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str2);
            }else if(alertEntity!=null&&alertEntity.getAlertSendType()==1){
                iv_switch_alert_send_type.setImageResource(R.drawable.on);
                tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str3);
            }else{
                iv_switch_alert_send_type.setImageResource(R.drawable.off);
                tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str2);

            }
            iv_switch_alert_send_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new value is held locally and defaults to 0; when the entity's send type
                    // is neither 0 nor 1, neither branch runs and 0 is what gets propagated below.
                    byte alertSendType=0;
                    if(alertEntity!=null&&alertEntity.getAlertSendType()==1){
                        alertEntity.setAlertSendType((byte)0);
                        iv_switch_alert_send_type.setImageResource(R.drawable.off);
                        tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str2);
                        alertSendType=0;
                    }else if(alertEntity!=null&&alertEntity.getAlertSendType()==0){
                        alertEntity.setAlertSendType((byte)1);
                        iv_switch_alert_send_type.setImageResource(R.drawable.on);
                        tv_switch_info.setText(R.string.selectAlertSoundTypeDialog_str3);
                        alertSendType=1;
                    }
                    try{
                        // A plain entity updates only the first alertEntities entry whose alert
                        // type equals its crisis. A directory walks its children: an action child
                        // builds the key "crisis:action", any other child uses the directory's
                        // crisis, and each child is updated together with the first global entry
                        // matching that key. A child with no matching global entry keeps its old
                        // value.
                        if(!alertEntity.isDirectory()){
                            String crisis = alertEntity.getCrisis();
                            for(int i=0;i < CreateGroupMainActivity.alertEntities.size();i++){
                                AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                                if(ae.getAlertType().trim().toLowerCase().equals(""+crisis.trim().toLowerCase())){
                                    ae.setAlertSendType(alertSendType);
                                    break;
                                }
                            }
                        }else{
                            for(int i=0;i<alertEntity.getChilds().size();i++){
                                AlertEntity ae = alertEntity.getChilds().get(i);
                                if(ae.isActionAlert()){
                                    String crisis = alertEntity.getCrisis()+":"+ae.getAction();
                                    for(int j=0;j < CreateGroupMainActivity.alertEntities.size();j++){
                                        AlertEntity ae1 = CreateGroupMainActivity.alertEntities.get(j);
                                        if(ae1.getAlertType().trim().toLowerCase().equals(""+crisis.trim().toLowerCase())){
                                            ae1.setAlertSendType(alertSendType);
                                            ae.setAlertSendType(alertSendType);
                                            break;
                                        }
                                    }
                                }else{
                                    String crisis = alertEntity.getCrisis();
                                    for(int j=0;j < CreateGroupMainActivity.alertEntities.size();j++){
                                        AlertEntity ae1 = CreateGroupMainActivity.alertEntities.get(j);
                                        if(ae1.getAlertType().trim().toLowerCase().equals(""+crisis.trim().toLowerCase())){
                                            ae1.setAlertSendType(alertSendType);
                                            ae.setAlertSendType(alertSendType);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Written again after propagation, so the entity ends with the same value
                        // it was set to above.
                        alertEntity.setAlertSendType(alertSendType);
                    }catch (Exception e){

                    }
                    selectAdapter.notifyDataSetChanged();
                }
            });
            //adapter
            /**适配器*/
            final String[] alertSoundStrings = context.getResources().getStringArray(R.array.alert_sound);
            listView.setAdapter(new AlertSoundAdapter(context, alertSoundStrings));
            //listview item set click listener
            /**listview子项设置点击事件*/
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Same position-to-code mapping as in the tree-node dialog: "no sound" gives
                    // 0, positions 3 to 8 give 9 down to 4, and any other position p gives p + 1.
                    byte soundType=6;
                    if(alertSoundStrings[position].trim().toLowerCase().equals("no sound")){
                        soundType=0;
                }else if(position ==3){
                        soundType=9;
                    }else if(position ==4){
                        soundType=8;
                    }else if(position ==5){
                        soundType=7;
                    }else if(position ==6){
                        soundType=6;
                    }else if(position ==7){
                        soundType=5;
                    }else if(position ==8){
                        soundType=4;
                    }else{
                        soundType=(byte)(position +1);
                    }
                    try{

                        // Propagates the sound code as a string along the same paths as the
                        // switch: one global entry for a plain entity, or each child with its
                        // first matching global entry for a directory.
                        if(!alertEntity.isDirectory()){
                            String crisis = alertEntity.getCrisis();
                            for(int i=0;i < CreateGroupMainActivity.alertEntities.size();i++){
                                AlertEntity ae = CreateGroupMainActivity.alertEntities.get(i);
                                if(ae.getAlertType().trim().toLowerCase().equals(""+crisis.trim().toLowerCase())){
                                    ae.setAlertSoundType(soundType+"");
                                    break;
                                }
                            }
                        }else{
                            for(int i=0;i<alertEntity.getChilds().size();i++){
                                AlertEntity ae = alertEntity.getChilds().get(i);
                                if(ae.isActionAlert()){
                                    String crisis = alertEntity.getCrisis()+":"+ae.getAction();
                                    for(int j=0;j < CreateGroupMainActivity.alertEntities.size();j++){
                                        AlertEntity ae1 = CreateGroupMainActivity.alertEntities.get(j);
                                        if(ae1.getAlertType().trim().toLowerCase().equals(""+crisis.trim().toLowerCase())){
                                            ae1.setAlertSoundType(soundType+"");
                                            ae.setAlertSoundType(soundType+"");
                                            break;
                                        }
                                    }
                                }else{
                                    String crisis = alertEntity.getCrisis();
                                    for(int j=0;j < CreateGroupMainActivity.alertEntities.size();j++){
                                        AlertEntity ae1 = CreateGroupMainActivity.alertEntities.get(j);
                                        if(ae1.getAlertType().trim().toLowerCase().equals(""+crisis.trim().toLowerCase())){
                                            ae1.setAlertSoundType(soundType+"");
                                            ae.setAlertSoundType(soundType+"");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // The entity's own sound type is set last; if anything above throws, this
                        // line is skipped and the entity keeps its old value.
                        alertEntity.setAlertSoundType(soundType+"");
                    }catch (Exception e){

                    }
                    selectAdapter.notifyDataSetChanged();
                    // Closing after a pick matches the tree-node dialog; flipping the switch does
                    // not close it.
                    dialog.dismiss();

                }
            });
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_title.setText(title);

            dialog.setContentView(layout);
            return dialog;
        }

    }
}
