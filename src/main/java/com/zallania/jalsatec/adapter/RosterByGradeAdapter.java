/*
 * Lists grade TreeNodes. Tapping a row shows a loading dialog and, unless a read for that grade is
 * already running, loads the grade's students from RosterDB on a background AsyncTask. On
 * completion the result is stored in the static PeriodActivity.students, PeriodActivity.sortType
 * is set to 1, and StudentsActivity is opened with the grade as "gradeId". The static readingGrade
 * map, shared by all instances, records reads in progress by key. myProgress and progressKey hold
 * only the most recent dialog, and a finished read navigates only if that dialog is still showing
 * for its own key.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterByGradeAdapter extends BaseAdapter {
    Context mContext;

    List<TreeNode> nodes;
    /**
     * Replaced on every tap, so completion checks only the latest dialog. An earlier read whose
     * dialog was superseded drops its result.
     */
    LoadingDialog myProgress;
    // Key of the grade that the current dialog was opened for.
    String progressKey;
    //判断是否在读取学校判断id
    public static Map<String,String> readingGrade=new HashMap<>();

    public RosterByGradeAdapter(Context Mcontext,List<TreeNode> treeNodes) {
        this.mContext = Mcontext;
        this.nodes=treeNodes;
    }

    @Override
    public int getCount() {
        return nodes.size();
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

        // Rows are inflated only when none is recycled. The title is set on every bind because a
        // recycled row may show another grade.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.by_grade_adapter_item, null);
        }

        final TreeNode node=nodes.get(position);

        ((TextView) ViewHolder.get(convertView, R.id.tv_grade)).setText(node.getTitle());

        // Set anew on each bind so the listener captures the node now at this position, not the
        // one the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String key = gradeKey(node);
                myProgress = new LoadingDialog(mContext, R.layout.view_tips_loading2);
                progressKey = key;
                // The user can cancel with back or by touching outside. Cancelling does not stop
                // the task, but onPostExecute then sees the dialog not showing and skips
                // navigation.
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();

                // The key is the length of schoolId, ":", schoolId and grade, for example "S1"
                // and "5" give "2:S15". While a key is present a read is running, so another tap
                // shows a dialog but starts no second task.
                if(readingGrade.get(key)==null){
                    // Only the key's presence matters. The empty value is never read.
                    readingGrade.put(key,"");
                    new AsyncTask<TreeNode,Void,List<Student>>(){

                        @Override
                        protected List<Student> doInBackground(TreeNode... treeNodes) {
                            // Runs off the main thread. The students are selected by the node's
                            // school id, its grade and the global Constants.account.
                            TreeNode node1=treeNodes[0];
                            //获取对应年级的用户名单
                            RosterDB rosterDB = new RosterDB(mContext);
                            List<Student> students_userId = rosterDB.readRosterStudentsByGrade(node1.getSchoolId(), node1.getGrade(), Constants.account);

                            return students_userId;
                        }

                        // Runs on the main thread. The key is removed before the dialog check, so
                        // a later tap can start a fresh read even when this result is discarded.
                        @Override
                        protected void onPostExecute(List<Student> list) {
                            //为了点击之后再次点击有反应添加
                            readingGrade.remove(key);
                            // Navigates only if the dialog is still showing and was opened for
                            // this grade, so a cancelled dialog drops the result.
                            if(myProgress!=null&&myProgress.isShowing()&&key.equals(progressKey)){
                                myProgress.dismiss();
                                // The student list reaches StudentsActivity through this static
                                // field, not through the intent.
                                PeriodActivity.students = list;
                                // Despite the local's name, the "gradeId" extra carries the node's
                                // grade.
                                String schoolIdStr = node.getGrade();
                                Intent intent = new Intent();
                                intent.putExtra("gradeId", schoolIdStr);
                                PeriodActivity.sortType =1;
                                intent.setClass(mContext, StudentsActivity.class);
                                mContext.startActivity(intent);
                            }
                            super.onPostExecute(list);
                        }
                    }.execute(node);
                }
            }
        });


        return convertView;
    }

    /**
     * Prefixing the school id's length keeps different splits of the same characters apart. For
     * example, ("S", "15") gives "1:S15", while ("S1", "5") gives "2:S15".
     */
    private static String gradeKey(TreeNode node) {
        String schoolId = String.valueOf(node.getSchoolId());
        return schoolId.length() + ":" + schoolId + node.getGrade();
    }
}
