/*
 * Builds a themed dialog that lists reunification details for one tree node, with optional
 * positive and negative buttons. A Builder collects the title, button texts, listeners, visibility
 * flags and the node. create's type argument then decides how the node becomes rows: emergency
 * contacts parsed from a JSON array string, a kid row followed by those contacts, or a single
 * missing or released summary row. The rows and the same type value go to
 * ReunificationInfoDialogAdapter.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.ReunificationInfoDialogAdapter;
import com.zallania.jalsatec.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReunificationInfoDialog extends Dialog {
    private Context context;

    public ReunificationInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ReunificationInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds configuration until create; the title and button setters return the builder for
     * chaining, while the visibility setters and setNode return void.
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String title;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        List<Contact> contacts = new ArrayList<>();

        /**
         * Source of all row data; every handled type reads it, so setNode must be called before
         * create with type 1 to 4.
         */
        TreeNode node;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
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
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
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

        boolean isNegtiveInVisible = false;

        public void setNegtiveInVisiable(boolean isNegtiveInVisible) {
            this.isNegtiveInVisible = isNegtiveInVisible;
        }

        boolean isPostiveInVisible = false;

        public void setPostiveInVisible(boolean isPostiveInVisible) {
            this.isPostiveInVisible = isPostiveInVisible;
        }

        public void setNode(TreeNode node) {
            this.node = node;
        }

        /**
         * Looked up from the inflated layout in create and hidden there whenever either button is
         * hidden.
         */
        View split_botton_line;

        /**
         * Create the custom dialog
         */
        public ReunificationInfoDialog create(boolean flag, int type) {// 1: kid with emergency contacts 2: missing 3: released 4: emergency contacts
            // The type argument selects the rows: 4 gives contacts only, 1 the kid plus contacts,
            // 2 a missing summary and 3 a released summary. Any other value leaves the list
            // without an adapter.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ReunificationInfoDialog dialog = new ReunificationInfoDialog(context,
                    R.style.MyDialogTheme);
            // Each call makes a new dialog and layout, while the builder's fields keep their
            // values, so repeated calls give separate dialogs with the same configuration.
            View layout = inflater.inflate(R.layout.miss_info_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button positive_btn = ((Button) layout
                    .findViewById(R.id.positive_btn));
            Button negitive_btn = ((Button) layout
                    .findViewById(R.id.negitive_btn));

            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);

            ListView lv_miss_info = (ListView) layout.findViewById(R.id.lv_miss_info);
            split_botton_line = layout.findViewById(R.id.split_botton_line);

            if (type == 4) {
                // Contacts are stored on the node as a JSON array string. A null or empty string
                // yields no rows, and the adapter gets an empty list.
                String allEmergencyContact = node.getAllemergencycontactors();
                Log.i("reunify_dev", "allEmergencyContact=" + allEmergencyContact);
                List<TreeNode> treeNodes = new ArrayList<>();

                if (allEmergencyContact != null && !allEmergencyContact.equals("")) {
                    try {
                        // For example [{"PHONE":"1","NAME":"A","RELATIONSHIP":"B"},{"NAME":"C"}]
                        // yields one row, since the second entry lacks PHONE and RELATIONSHIP. A
                        // malformed string throws here, before the loop, and yields no rows.
                        JSONArray emergencyArray = new JSONArray(allEmergencyContact);
                        for (int i = 0; i < emergencyArray.length(); i++) {
                            JSONObject item = emergencyArray.optJSONObject(i);
                            // Each entry needs PHONE, NAME and RELATIONSHIP. An entry lacking one
                            // is skipped and the later entries are still shown.
                            if (item == null || !item.has("PHONE") || !item.has("NAME") || !item.has("RELATIONSHIP")) {
                                continue;
                            }
                            String emergencyContactoePhone = item.getString("PHONE");
                            String emergencyContactor = item.getString("NAME");
                            String relationship = item.getString("RELATIONSHIP");
                            // Contact rows are level 0, while the kid row of type 1 and the
                            // summary rows of types 2 and 3 are level 1.
                            TreeNode emgergencyChild = new TreeNode("");
                            emgergencyChild.setLevel(0);
                            emgergencyChild.setEmergencyContactor(emergencyContactor);
                            emgergencyChild.setEmergencyContactoePhone(emergencyContactoePhone);
                            emgergencyChild.setGuardian_relationship(relationship);
                            treeNodes.add(emgergencyChild);
                        }
                    } catch (JSONException e) {
                        // A JSONException ends parsing, but rows added before it stay in the list.
                        Log.i("reunify_dev","error="+e.toString());
                        e.printStackTrace();
                    }
                }
                Log.i("reunify_dev","treeNodes.size="+treeNodes.size());
                lv_miss_info.setAdapter(new ReunificationInfoDialogAdapter(context, treeNodes, type));
            } else if (type == 1) {
                String allEmergencyContact = node.getAllemergencycontactors();
                Log.i("reunify_dev", "allEmergencyContact=" + allEmergencyContact + "node.getKidherd_id()=" + node.getKidherd_id());
                List<TreeNode> treeNodes = new ArrayList<>();
                // Type 1 always starts with the kid's own row: its id, the node title as user
                // name, and the grade. The list therefore has at least one row even with no
                // contacts.
                TreeNode child = new TreeNode("");
                child.setKidherd_id(node.getKidherd_id());
                child.setLevel(1);
                child.setUserName(node.getTitle());
                child.setGrade(node.getGrade());
                treeNodes.add(child);

                if (allEmergencyContact != null && !allEmergencyContact.equals("")) {
                    try {
                        JSONArray emergencyArray = new JSONArray(allEmergencyContact);
                        for (int i = 0; i < emergencyArray.length(); i++) {
                            JSONObject item = emergencyArray.optJSONObject(i);
                            // Same per-entry filter as type 4: an entry missing any of the three
                            // keys is skipped, and a JSONException ends parsing but keeps the rows
                            // already added after the kid row.
                            if (item == null || !item.has("PHONE") || !item.has("NAME") || !item.has("RELATIONSHIP")) {
                                continue;
                            }
                            String emergencyContactoePhone = item.getString("PHONE");
                            String emergencyContactor = item.getString("NAME");
                            String relationship = item.getString("RELATIONSHIP");
                            TreeNode emgergencyChild = new TreeNode("");
                            emgergencyChild.setEmergencyContactor(emergencyContactor);
                            emgergencyChild.setEmergencyContactoePhone(emergencyContactoePhone);
                            emgergencyChild.setGuardian_relationship(relationship);
                            emgergencyChild.setLevel(0);
                            treeNodes.add(emgergencyChild);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                lv_miss_info.setAdapter(new ReunificationInfoDialogAdapter(context, treeNodes, type));
            } else if (type == 2) {
                List<TreeNode> treeNodes = new ArrayList<>();

                // The summary content is chosen in order: non-blank info text first. Failing that,
                // the guardian's name, phone and relationship are used when a guardian checker id
                // or greeter id is non-blank. Otherwise neither is set.
                TreeNode missReason = new TreeNode("");
                if (node.getInfo_content() != null && !node.getInfo_content().trim().equals("")) {
                    missReason.setLevel(1);
                    missReason.setInfo_content(node.getInfo_content());
                } else {
                    if (!node.getGuardian_checker_id().trim().equals("") || !node.getGreeter_id().trim().equals("")) {
                        missReason.setLevel(1);
                        missReason.setEmergencyContactor(node.getGuardian_name());
                        missReason.setEmergencyContactoePhone(node.getGuardian_phone());
                        missReason.setGuardian_relationship(node.getGuardian_relationship());
                    }
                }
                Log.i("reunify_dev", "allEmergencyContact=" + node.getAllemergencycontactors() + "node.getInfo_content()=" + node.getInfo_content());
                missReason.setKidherd_id(node.getKidherd_id());
                // Overrides any level set above, so the summary row is always level 1.
                missReason.setLevel(1);
                // A non-blank info editor is looked up, trimmed, in
                // ChatActivity.selectAssignRoleMap. Reunification type 3 stores it as greeter id
                // and 4 as guardian checker id, while an unknown editor or any other type stores
                // neither. The stored value is untrimmed, so " u7 " is found under "u7" but stored
                // as " u7 ".
                if (!node.getInfo_editor().trim().equals("")) {
                    UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(node.getInfo_editor().trim());
                    if (userEntity != null) {
                        if (userEntity.getReunificationType() == 3) {
                            missReason.setGreeter_id(node.getInfo_editor());
                        } else if (userEntity.getReunificationType() == 4) {
                            missReason.setGuardian_checker_id(node.getInfo_editor());
                        }
                    }

                } else {
                    // With no editor, the node's own checker and greeter ids are copied, each only
                    // when non-blank, so both can end up set.
                    if (node.getGuardian_checker_id() != null && !node.getGuardian_checker_id().trim().equals("")) {
                        missReason.setGuardian_checker_id(node.getGuardian_checker_id());
                    }

                    if (node.getGreeter_id() != null && !node.getGreeter_id().trim().equals("")) {
                        missReason.setGreeter_id(node.getGreeter_id());
                    }
                }

                treeNodes.add(missReason);
                lv_miss_info.setAdapter(new ReunificationInfoDialogAdapter(context, treeNodes, type));
            } else if (type == 3) {
                // Built like the type 2 summary, except that the level is set once after the
                // content choice and the releasing staff id is added.
                TreeNode releaseReason = new TreeNode("");
                Log.i("reunify_dev", "released allEmergencyContact=" + node.getAllemergencycontactors() + "node.getInfo_content()=" + node.getInfo_content());
                List<TreeNode> treeNodes = new ArrayList<>();
                if (node.getInfo_content() != null && !node.getInfo_content().trim().equals("")) {
                    releaseReason.setInfo_content(node.getInfo_content());
                } else {
                    if (!node.getGuardian_checker_id().trim().equals("") || !node.getGreeter_id().trim().equals("")) {
                        releaseReason.setEmergencyContactor(node.getGuardian_name());
                        releaseReason.setEmergencyContactoePhone(node.getGuardian_phone());
                        releaseReason.setGuardian_relationship(node.getGuardian_relationship());
                    }
                }
                releaseReason.setKidherd_id(node.getKidherd_id());
                releaseReason.setLevel(1);
                // Same editor lookup as type 2: role 3 sets the greeter id, role 4 the guardian
                // checker id.
                if (!node.getInfo_editor().trim().equals("")) {
                    UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(node.getInfo_editor().trim());
                    if (userEntity != null) {
                        if (userEntity.getReunificationType() == 3) {
                            releaseReason.setGreeter_id(node.getInfo_editor());
                        } else if (userEntity.getReunificationType() == 4) {
                            releaseReason.setGuardian_checker_id(node.getInfo_editor());
                        }
                    }

                } else {
                    if (node.getGuardian_checker_id() != null && !node.getGuardian_checker_id().trim().equals("")) {
                        releaseReason.setGuardian_checker_id(node.getGuardian_checker_id());
                    }

                    if (node.getGreeter_id() != null && !node.getGreeter_id().trim().equals("")) {
                        releaseReason.setGreeter_id(node.getGreeter_id());
                    }
                }
                // Copied as is, with no blank check, unlike the checker and greeter ids.
                releaseReason.setRelease_staff_id(node.getRelease_staff_id());
                treeNodes.add(releaseReason);
                lv_miss_info.setAdapter(new ReunificationInfoDialogAdapter(context, treeNodes, type));
            }

            // Hiding either button also hides the split line between them, so a single remaining
            // button shows no divider. Hidden buttons still get text and listeners below.
            if (isNegtiveInVisible) {
                negitive_btn.setVisibility(View.GONE);
                split_botton_line.setVisibility(View.GONE);
            }
            if (isPostiveInVisible) {
                positive_btn.setVisibility(View.GONE);
                split_botton_line.setVisibility(View.GONE);
            }

            positive_btn.setText(positiveButtonText);
            positive_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Called with no null check, so a visible positive button needs a listener
                    // from a setPositiveButton overload; the negative button below has the same
                    // need.
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });

            negitive_btn.setText(negativeButtonText);
            negitive_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
