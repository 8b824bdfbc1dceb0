package com.zallania.jalsatec.activity.noticegroup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ReunificationStudentDetailsAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Opened by ReunificationOperateActivity after a guardian's QR code was scanned. It lists the
 * pending students linked to that guardian; the operator picks one (the only one is picked
 * already) and matches it to the guardian with the same command ReunificationOperateActivity
 * sends for a checked guardian: code 52 (53 for role type 3) to ChatActivity.handler, with the
 * student's node, which carries the guardian's id and name.
 */
public class ReunificationStudentDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by ReunificationOperateActivity before it starts this screen.
     */
    public static List<TreeNode> nodes = new ArrayList<TreeNode>();
    /**
     * The guardian; its title is the guardian's name.
     */
    public static TreeNode parentNode;
    /**
     * The chosen student, set by ReunificationStudentDetailsAdapter.
     */
    public static TreeNode selectedNode;

    ImageView back_btn;
    TextView tv_common_title;
    TextView tv_parent_name;
    ListView lv_students;
    TextView tv_release;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reunification_student_details);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        tv_common_title = (TextView) findViewById(R.id.tv_common_title);
        tv_parent_name = (TextView) findViewById(R.id.tv_parent_name);
        lv_students = (ListView) findViewById(R.id.lv_students);
        tv_release = (TextView) findViewById(R.id.tv_release);

        if (nodes == null) {
            nodes = new ArrayList<TreeNode>();
        }
        // With one student the list shows no check boxes, so that student is the choice.
        selectedNode = nodes.size() == 1 ? nodes.get(0) : null;
        tv_common_title.setText(R.string.ReunificationStudentDetailsActivity_str6);
        tv_parent_name.setText(getString(R.string.ReunificationStudentDetailsActivity_str1) + " "
                + (parentNode == null ? "" : parentNode.getTitle()));
        tv_release.setText(R.string.ReunificationStudentDetailsActivity_str8);
        lv_students.setAdapter(new ReunificationStudentDetailsAdapter(nodes, this));

        back_btn.setOnClickListener(this);
        tv_release.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.tv_release) {
            if (selectedNode == null) {
                showMessageDialog(R.string.ReunificationStudentDetailsActivity_str9);
                return;
            }
            if (Constants.isOffline || ChatActivity.handler == null) {
                showMessageDialog(R.string.network_error);
                return;
            }
            int reunificationType = 0;
            UserEntity me = ChatActivity.selectAssignRoleMap.get("" + Constants.shortNum);
            if (me != null) {
                reunificationType = me.getReunificationType();
            }
            ReunificationOperateActivity.submittingIds.put("" + selectedNode.getId(), "" + selectedNode.getId());
            Message message = new Message();
            message.getData().putSerializable("node", selectedNode);
            message.what = reunificationType == 3 ? 53 : 52;
            ChatActivity.handler.sendMessage(message);
            finish();
        }
    }

    private void showMessageDialog(int resId) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
        builder.setCommentStr(resId);
        builder.setTitle(R.string.dialog_title);
        builder.setNegtiveInVisiable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
