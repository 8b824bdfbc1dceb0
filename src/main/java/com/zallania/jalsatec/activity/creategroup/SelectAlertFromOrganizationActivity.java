/*
 * Shows the organization's alert types so that alerts can be picked for the group being created.
 * initVarilad first collapses every expanded node in the shared ReadXML.reportDisasterNodes list
 * and removes its descendants. It then deep-copies the list by serialization so the adapter works
 * on its own copy, and fills two selection maps from CreateGroupMainActivity.alertEntities. Both
 * maps use the trimmed, lowercased alert type as the key, and the adapter receives the nodes, both
 * maps and the ListView.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.SelectAlertFromOrganizationAdapter;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAlertFromOrganizationActivity extends BaseActivity {
    ImageView img_back;
    TextView tv_common_title;
    ListView lv_crisis;
    List<TreeNode> nodes;
    SelectAlertFromOrganizationAdapter adapter;
    /**
     * Alert types already on the group; only the keys matter, and every value is an empty string.
     */
    HashMap<String, String> selectMap = new HashMap<>();
    /**
     * Sound type, as a byte, for each alert type already on the group.
     */
    HashMap<String, Byte> selectAudioMap = new HashMap<>();

    private void initHeadView() {
        img_back = findViewById(R.id.img_back);
        tv_common_title = findViewById(R.id.tv_common_title);
        tv_common_title.setText(R.string.SelectAlertFromOrganizationActivity_str1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_from_org);
        Constants.mContext = this;
        initView();
        initVarilad();
        initListener();
    }

    public void initView() {
        initHeadView();
        lv_crisis = findViewById(R.id.lv_crisis);
    }

    /**
     * Trimming and lowercasing make "Fire " and "fire" the same key. A later entry with the same
     * key overwrites the earlier one.
     */
    public void initSelectData() {
        for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
            AlertEntity alertEntity = CreateGroupMainActivity.alertEntities.get(i);
            String id = alertEntity.getAlertType();
            selectMap.put(id.trim().toLowerCase(), "");
        }

        for (int i = 0; i < CreateGroupMainActivity.alertEntities.size(); i++) {
            AlertEntity alertEntity = CreateGroupMainActivity.alertEntities.get(i);
            String id = alertEntity.getAlertType();
            String alertSoundType = alertEntity.getAlertSoundType();
            // Defaults to 1 when the sound type does not parse (Integer.parseInt also throws on
            // null). The cast to byte keeps the low 8 bits, so 300 becomes 44.
            byte type = 1;
            try {
                type = (byte) Integer.parseInt(alertSoundType);
            } catch (Exception e) {

            }
            selectAudioMap.put(id.trim().toLowerCase(), type);
        }
    }

    public void initVarilad() {
        try {
            // The list is flat and in display order. A node's descendants are the nodes after it
            // with a greater level, up to the next node at the same or a lower level. For example,
            // levels [0 expanded, 1, 2, 0] become [0, 0]. Any exception stops the collapse
            // silently.
            for (int i = 0; i < ReadXML.reportDisasterNodes.size(); i++) {
                TreeNode node = ReadXML.reportDisasterNodes.get(i);
                boolean isExpand = node.isExpanded();
                if (isExpand) {
                    node.setExpanded(false);
                    List<TreeNode> removeNodes = new ArrayList<>();
                    for (int k = i + 1; k < ReadXML.reportDisasterNodes.size(); k++) {
                        if (node.getLevel() < ReadXML.reportDisasterNodes.get(k).getLevel()) {
                            ReadXML.reportDisasterNodes.get(k).setExpanded(false);
                            removeNodes.add(ReadXML.reportDisasterNodes.get(k));
                        } else {
                            break;
                        }
                    }
                    ReadXML.reportDisasterNodes.removeAll(removeNodes);
                }
            }
        } catch (Exception e) {
        }

        try {
            // If the copy fails, nodes stays null and is replaced by an empty list, so the adapter
            // never gets null. The copy needs TreeNode and everything it holds to be Serializable.
            nodes = (ArrayList<TreeNode>) cloneObject(ReadXML.reportDisasterNodes);
        } catch (Exception e) {
        }
        if (nodes == null)
            nodes = new ArrayList<>();

        initSelectData();

        adapter = new SelectAlertFromOrganizationAdapter(this, nodes, selectMap, selectAudioMap, lv_crisis);
        lv_crisis.setAdapter(adapter);
    }

    /**
     * Writing the object to a byte array and reading it back gives a deep copy that shares no
     * objects with the input.
     */
    private Object cloneObject(Object obj) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        out.writeObject(obj);
        ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
        ObjectInputStream in = new ObjectInputStream(bin);
        return in.readObject();
    }

    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // If the app-wide active flag has been cleared, this screen closes when it comes back to
        // the front.
        if (!Constants.isActive) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
