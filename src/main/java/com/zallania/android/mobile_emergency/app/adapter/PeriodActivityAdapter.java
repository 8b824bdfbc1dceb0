/*
 * Shows roster data as one flat list of tree rows (schools, then staff or grades, then sections)
 * and expands or collapses a row by inserting or removing its children in the shared treeNodes
 * list. Tapping a directory row starts an AsyncTask. The task parses the school's roster XML with
 * ReadRosterByPull when needed, then queries ReadRosterDBData and appends the results to the
 * node's child or grade list, and getView splices them in on the next draw. Tapping a leaf row
 * loads its students from RosterDB and opens StudentsActivity. Static in-flight maps
 * (ReadRosterByPull.readingSchoolIDs and readingGrade) keep duplicate loads from starting, and
 * loading dialogs stay up until results arrive. When rosterPermission is neither 1 nor 2, rows are
 * plain school entries whose taps are forwarded to PeriodActivity.handler.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterDBData;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MySectionDetailsDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the list reference passed to the constructor, so every insertion and removal here changes
 * the caller's list too.
 */
public class PeriodActivityAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Visible rows in display order; a parent's children sit directly after it and have higher
	 * levels, and getView indexes this list by position.
	 */
	private List<TreeNode> treeNodes ;
	/**
	 * In-flight marker shared by all adapters, keyed per section (school, grade, staff and section
	 * id) or per grade (see gradeKey). While a key is present, a second tap on the same section or
	 * grade starts no new student load. The background task removes the key once its query returns.
	 */
	public  static Map<String, String> readingGrade = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Loading dialog shared by the school, grade and section tree loads and by the grade student
	 * load; each new load overwrites the field, and callbacks dismiss whichever dialog it refers
	 * to when they run.
	 */
	LoadingDialog myProgress;
	/**
	 * Dialog for the section student load started in goIntoSection.
	 */
	LoadingDialog readingStudentProgress;
	// Key of the section or grade that the current dialog was opened for.
	String progressKey;
	/**
	 * 0 builds the staff and section tree and opens students per section; any other value builds
	 * the grade tree and opens students per grade.
	 */
	int listType = 0; 
	/**
	 * 1 or 2 selects the expandable tree rows in getView; other values show flat school rows.
	 */
	int rosterPermission;
	/**
	 * 0 sorts staff by first name; any other value sorts by last name.
	 */
	int sortType = 0;
	List<Integer> dismissPostion = new ArrayList<Integer>();
 
	
	/**
	 * Created in the constructor; on message what 1 it dismisses myProgress and refreshes the
	 * list.
	 */
	Handler handler;
	/**
	 * Returns true when no roster day is stored for today but ReadRosterByPull.dayAlainMap offers
	 * days, which tells the click handler to ask PeriodActivity for a day before any expansion.
	 * Any exception returns false.
	 */
	public boolean isNeedShowSelectDataDialog(){	
		try{
		// Preferences are per account, so each account keeps its own chosen day.
		SharedPreferences settings = context.getSharedPreferences("roster"+Constants.account, context.MODE_PRIVATE);
		Date date = new Date();		
		// The pattern puts the year first, then the day of the month, then the month number; the
		// same pattern has to be used wherever this key is written.
		String defaultDate = new SimpleDateFormat("yyyy-dd-MM").format(date);
		String rosterTreeDay = settings.getString(defaultDate+"","");
		String rosterByAlain = ReadRosterByPull.dayAlainMap.get(rosterTreeDay);
		// A stored day that dayAlainMap doesn't know is discarded by clearing the shared
		// rosterTreeDay and the whole preferences file, not just today's key.
		if(rosterByAlain  == null){
			ReadRosterByPull.rosterTreeDay = "";
			settings = context.getSharedPreferences("roster"+Constants.account, context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}
		List<String> rosterTreeDayValuesLs = new ArrayList<String>(); 
		List<String>rosterTreeDayKeysLs = new ArrayList<String>(); 			
		for (String key : ReadRosterByPull.dayAlainMap.keySet()) { 
			rosterTreeDayValuesLs.add(ReadRosterByPull.dayAlainMap.get(key));
			rosterTreeDayKeysLs.add(key);
		}		
		// Empty stored day plus at least one available day means a choice is needed; with no
		// available days there is nothing to choose from, so false is returned.
		if((rosterTreeDay ==null || rosterTreeDay.equals(""))
				&& (rosterTreeDayValuesLs != null && rosterTreeDayValuesLs.size()>0)){			
			return true;
		}else{
			return false;
		}
		}catch (Exception e) {
		}
		return false;
	}
	
	
	
	public  void setSortType(int sortType){
		this.sortType= sortType; 
	}
	
	public int getRosterPermission() {
		return rosterPermission;
	}

	/**
	 * The no-argument Handler binds to the Looper of the calling thread, so the adapter has to be
	 * built on a thread that has one, normally the main thread.
	 */
	public PeriodActivityAdapter(Context c,List<TreeNode> treeNodes ,int listType,int rosterPermission,int sortType) {
		this.context = c;
		this.listType = listType;
		this.rosterPermission = rosterPermission;
		this.treeNodes = treeNodes;
		this.sortType  = sortType;
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {			
				// Only what 1 is acted on; other codes go straight to the base Handler.
				if(msg.what == 1){
					Log.i("lujingang","loading8");
					if(myProgress != null && myProgress.isShowing() ){
						myProgress.dismiss();
					}
					PeriodActivityAdapter.this.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
	}
 

	@Override
	public int getCount() {
		return treeNodes.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the node; callers that need the node must index treeNodes
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}

 
    /**
     * Builds nested views for an expanded item's grade nodes directly inside layout_parent,
     * indenting each row by level times the icon width. It recurses so that expanded grade nodes
     * nest their own children inside their own row. Leaf rows send the grade and school ids to
     * PeriodActivity.handler.
     */
    public  void showGradeChild(TreeNode item , LinearLayout layout_parent){
    	
		
    	float margin_left =  context.getResources().getDimension(R.dimen.item_left_padding);
    	int topMargin = (int)context.getResources().getDimension(R.dimen.item_left_padding);
    	int rightMargin = (int)context.getResources().getDimension(R.dimen.item_right_padding);
    	int bottommMargin = (int)context.getResources().getDimension(R.dimen.item_right_padding);
    	
    	int icon_width = (int)context.getResources().getDimension(R.dimen.check_icon_width);
    	
	// A collapsed item adds nothing, and because this test runs first the recursion stops at every
	// collapsed node.
	if(item.isExpanded()){
	  for(int i=0 ;i<item.getGradeNodes().size();i++){
		  final TreeNode node = item.getGradeNodes().get(i);	
		  View itemLayout = LayoutInflater.from(context).inflate(R.layout.roster_adapter_item_part1, null);
		  LinearLayout ll_parent =  (LinearLayout)itemLayout.findViewById(R.id.roster_adapter_item_parent_lay);
		  LinearLayout ll = (LinearLayout)itemLayout.findViewById(R.id.roster_adapter_item_lay);	  
		  ImageView icon = (ImageView)itemLayout.findViewById(R.id.img_icon);
		  TextView tv_name = (TextView)itemLayout.findViewById(R.id.tv_name);	  
		  // Level-based left padding; for example, level 2 with an icon width of 40 px gives 80
		  // px.
		  ll.setPadding(node.getLevel() * icon_width, topMargin, rightMargin, bottommMargin);
		  // Detaches ll from the inflated wrapper; a view that still has a parent can't be added
		  // to layout_parent and would throw IllegalStateException.
		  ll_parent.removeAllViews();
		  tv_name.setText(item.getGradeNodes().get(i).getTitle());
		  if(item.getGradeNodes().get(i).isExpanded()){
			  icon.setImageResource(R.mipmap.open_icon);
		  }else{
			  icon.setImageResource(R.mipmap.close_icon);
		  }
		  if(item.getGradeNodes().get(i).getIsDirectory()){
			  icon.setVisibility(View.VISIBLE);
		  }else{
			  icon.setVisibility(View.GONE);
		  }
		  ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only non-directory rows are clickable targets; directory rows here have a
				// listener that does nothing.
				if(!node.getIsDirectory()){
					long newtime = System.currentTimeMillis();
						 
					oldTime = System.currentTimeMillis();
					Message msg = new Message();
 					 
					Bundle b = new Bundle();
					b.putString("gradeId", node.getGrade());
					b.putString("schoolId", node.getSchoolId());
					msg.setData(b);
					// what 7 tells PeriodActivity to open the grade given by gradeId and schoolId
					// in the bundle.
					msg.what = 7;
					PeriodActivity.handler.sendMessage(msg);
 					
					
				}
			}		  
		  });
		  
		  layout_parent.addView(ll);	  
		  
		  // ll is passed as the container, so grandchildren are placed inside this row's layout.
		  showGradeChild(node, ll);
	  }
	 
	}
		 
		 
	}
long oldTime;
    /**
     * Fills node's child list with staff for an expanded school and picks one of four cases from
     * the node's version fields and child count. The new rows then appear through getView, because
     * the caller marks the node expanded before calling this.
     */
    public void initTeacherData(final TreeNode node){
    	// The school's roster XML is named after the school id and sits in the account's
    	// xml/roster folder under Constants.getSDPath().
    	final File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization/"+Constants.account+"/xml/roster/" + node.getSchoolId() + ".xml");
		// Case 1: the file matches the node's current version but that version hasn't been read
		// yet, so the file must be parsed again before staff can be queried.
		if(!node.getReadedVersion().equals(node.getVersion())
				&&rosterFile.exists() && node.getVersion().equals(node.getFileVersion())){
			// readingSchoolIDs is static, so this guard also blocks a parse of the same school
			// started by another adapter or by initGradeData.
			if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null && rosterFile.exists()){
	    		ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());

				myProgress = new LoadingDialog(context,R.layout.view_tips_loading2);
				// Cancelling only hides the dialog; the task keeps running and still appends its
				// results in onPostExecute.
				myProgress.setCancelable(true);
				myProgress.setCanceledOnTouchOutside(true);
				myProgress.show();
				
				 new AsyncTask<TreeNode, Void, List<TreeNode>>() {
					@Override
					protected  void onPostExecute(List<TreeNode> treeNodes1) {
						if(treeNodes1 != null && context != null && node != null){
							// Appends rather than replaces, so the node keeps any children it
							// already had.
							node.getChildNodes().addAll(treeNodes1);
							PeriodActivityAdapter.this.notifyDataSetChanged();
						}
						try{
						 if(myProgress != null && myProgress.isShowing() ){
							 myProgress.dismiss();
						  }
						 }catch (Exception e) {	
						}

						if(PeriodActivityAdapter.this.handler != null){
							PeriodActivityAdapter.this.handler.sendEmptyMessageDelayed(2, 1000);
						}
					 
						super.onPostExecute(treeNodes1);
					}				
					@Override
					protected List<TreeNode> doInBackground(TreeNode... params) {
						TreeNode node = params[0];
						try{
						 FileInputStream in = new FileInputStream(rosterFile);

						 ReadRosterByPull readXml = new ReadRosterByPull();					 
						 // The file is parsed first, and only then is the staff list read, inside
						 // the same background call.
						 readXml.readDataByFileAdapter(in,node.isPermission(),node.getSchoolId(),true);
				 		 
						ReadRosterDBData  readDBData = ReadRosterDBData.getInstance();
						// Serializes database reads on the shared ReadRosterDBData instance across
						// all the tasks started by this adapter.
						synchronized (readDBData) {
			 				List<TreeNode> childTeachers = null;
							boolean isPermission = node.isPermission(); 

							Log.i("lujingang","isPermission="+isPermission+"BusinessConstants.rosterPermission=" 
									+BusinessConstants.rosterPermission +"BusinessConstants.teacherId=" +BusinessConstants.teacherId);

							// Chooses between the current teacher's own staff row and all staff.
							// For example, rosterPermission 1 always gives the own row; 2 with a
							// permitted node gives the own row; 2 with an unpermitted node, or 3
							// in any case, gives every staff member.
							if(BusinessConstants.rosterPermission == 1 
									|| (isPermission && BusinessConstants.rosterPermission != 3)){
								  childTeachers =  readDBData.readSchoolOneStaff(node.getSchoolId(),BusinessConstants.teacherId);	
								  if(node != null && node.getSchoolId().equals(node.getSchoolId())){
									  if(sortType == 0)
										  Collections.sort(childTeachers, SortUtils.rosterFirstNameComparator);
									  else
										  Collections.sort(childTeachers, SortUtils.rosterLastNameComparator);
									  return childTeachers;
								  }
								  else
									  return null;
							}else{
							   childTeachers = readDBData.readSchoolStaffs(node.getSchoolId());
								if(node != null && node.getSchoolId().equals(node.getSchoolId())){ 
									if(sortType == 0)
										Collections.sort(childTeachers, SortUtils.rosterFirstNameComparator);
									else
										Collections.sort(childTeachers, SortUtils.rosterLastNameComparator);
									return childTeachers;
								}
								else
									return null;
							}

						}
						}catch (Exception e) {
							// Clearing the marker on failure lets a later tap try the parse again.
							if(node != null ){
								ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
							}
							return null;
						}
					}
				}.execute(node);
			 
			 }else {
				// Another parse of this school is already running, so nothing is started and no
				// dialog is shown.
				if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null){
					if(rosterFile.exists()){
					} 
				}
			}
		}else if(!node.getReadedVersion().equals("") && node.getChildNodes().size() == 0){
	    		myProgress = new LoadingDialog(context, R.layout.view_tips_loading2);
	  			myProgress.setCancelable(true);
	  			myProgress.setCanceledOnTouchOutside(true);
	  			myProgress.show();
				 new AsyncTask<TreeNode, Void, List<TreeNode>>() {
							@Override
							protected  void onPostExecute(List<TreeNode> treeNodes1) {
								if(treeNodes1 != null &&  context != null  && node != null){
									node.getChildNodes().addAll(treeNodes1);
									PeriodActivityAdapter.this.notifyDataSetChanged();
								}
								try{
								 if(myProgress != null && myProgress.isShowing() ){
								  myProgress.dismiss();
								  }
								 }catch (Exception e) {

								}
								if(handler != null){
									handler.sendEmptyMessageDelayed(2, 1000);
								}
								super.onPostExecute(treeNodes1);		
							}
							@Override
							protected List<TreeNode> doInBackground(TreeNode... params) {	
								TreeNode node = params[0];
								ReadRosterDBData  readDBData = ReadRosterDBData.getInstance();
								synchronized (readDBData) {
									  List<TreeNode> childTeachers2 = null;
									  boolean isPermission = node.isPermission(); 
									  Log.i("lujingang","isPermission="+isPermission+"BusinessConstants.rosterPermission=" 
												+BusinessConstants.rosterPermission +"BusinessConstants.teacherId=" +BusinessConstants.teacherId);
									  
									  if(BusinessConstants.rosterPermission == 1 
												|| (isPermission && BusinessConstants.rosterPermission != 3)){
										  childTeachers2 =  readDBData.readSchoolOneStaff(node.getSchoolId(),BusinessConstants.teacherId);
										  if(node != null && node.getSchoolId().equals(node.getSchoolId())){
											  if(sortType == 0)
												  Collections.sort(childTeachers2, SortUtils.rosterFirstNameComparator);
											  else
												  Collections.sort(childTeachers2, SortUtils.rosterLastNameComparator);
											  return childTeachers2;
										  }
										  else
											  return null;
											  
									  }else{
											childTeachers2 = readDBData.readSchoolStaffs(node.getSchoolId());
											if(node != null && node.getSchoolId().equals(node.getSchoolId())){ 
												if(sortType == 0)
													Collections.sort(childTeachers2, SortUtils.rosterFirstNameComparator);
												else
													Collections.sort(childTeachers2, SortUtils.rosterLastNameComparator);
												return childTeachers2;
											}
											else 
												return null;
									  }
								}
							}
						}.execute(node);
		}
		else if(node.getReadedVersion().equals("") && node.getChildNodes().size() == 0){
			if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null     && rosterFile.exists()){
				myProgress = new LoadingDialog(context,R.layout.view_tips_loading2);
 				myProgress.setCancelable(true);
				myProgress.setCanceledOnTouchOutside(true);
				myProgress.show();				
				// Here the dialog is shown before the marker is set, so both happen before the
				// task starts.
				ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());
				 
 				  new AsyncTask<TreeNode, Void, List<TreeNode>>() {
						@Override
						protected  void onPostExecute(List<TreeNode> treeNodes1) {
							if(treeNodes1 != null && context != null &&  node != null   ){
								node.getChildNodes().addAll(treeNodes1); 
								PeriodActivityAdapter.this.notifyDataSetChanged();
							}							
							try{
								 if(myProgress != null && myProgress.isShowing() ){
								  myProgress.dismiss();
								  }
								 }catch (Exception e) {
								}

							if(handler != null){
								handler.sendEmptyMessageDelayed(2, 1000);
							}
							super.onPostExecute(treeNodes1);
						}

						@Override
						protected List<TreeNode> doInBackground(TreeNode... params) {
							
							
							
							TreeNode  node = params[0];
							List<TreeNode> childTeachers =null;  
							try {
								FileInputStream in = new FileInputStream(rosterFile);
								
								 ReadRosterByPull readXml = new ReadRosterByPull (); 
								 readXml.readDataByFileAdapter(in,node.isPermission(),node.getSchoolId(),true);
 								
							     ReadRosterDBData readDBData = ReadRosterDBData.getInstance();
							     synchronized (readDBData) {
 									   boolean isPermission = node.isPermission(); 
									   
									   Log.i("lujingang","isPermission="+isPermission+"BusinessConstants.rosterPermission=" 
												+BusinessConstants.rosterPermission +"BusinessConstants.teacherId=" +BusinessConstants.teacherId);
									   
									   if(BusinessConstants.rosterPermission == 1 
												|| (isPermission && BusinessConstants.rosterPermission != 3)){
										   childTeachers =  readDBData.readSchoolOneStaff(node.getSchoolId(),BusinessConstants.teacherId);
										  
										   // Every nested branch below sorts by sortType and
										   // returns the same list, so the staff query above alone
										   // decides the result.
										   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
											   if(BusinessConstants.rosterPermission == 1 
														|| (isPermission && BusinessConstants.rosterPermission != 3)){
												   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
													   if(sortType == 0)
														   Collections.sort(childTeachers, SortUtils.rosterFirstNameComparator);
													   else
														   Collections.sort(childTeachers, SortUtils.rosterLastNameComparator);
													   return childTeachers;
												   }else{
													   return null;
												   }
											   }else{
												   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
													   if(sortType == 0)
														   Collections.sort(childTeachers, SortUtils.rosterFirstNameComparator);
													   else
														   Collections.sort(childTeachers, SortUtils.rosterLastNameComparator);
													   return childTeachers;
												   }else{
													   return null;
												   }
											   }
										  }
										  else 
											  return null;
												  
									 }else{
										   childTeachers = readDBData.readSchoolStaffs(node.getSchoolId());
										   if(node != null && node.getSchoolId().equals(node.getSchoolId())){ 
											   if(BusinessConstants.rosterPermission == 1 
														|| (isPermission && BusinessConstants.rosterPermission != 3)){
												   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
													   if(sortType == 0)
														   Collections.sort(childTeachers, SortUtils.rosterFirstNameComparator);
													   else
														   Collections.sort(childTeachers, SortUtils.rosterLastNameComparator);
													   return childTeachers;
												   }else{
													   return null;
												   }
											   }else{
												   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
													   if(sortType == 0)
														   Collections.sort(childTeachers, SortUtils.rosterFirstNameComparator);
													   else
														   Collections.sort(childTeachers, SortUtils.rosterLastNameComparator);
													   return childTeachers;
												   }else{
													   return null;
												   }
											   }
										   }
										   else 
											   return null;
									   }
								 }
							} catch (Exception e) {
								if(node != null){
									ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
								}
							 return null;
							}
				
						}
					}.execute(node);

			}else {
				if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null){
					if( rosterFile.exists()){
 					}					
				}
			}
	   }
	   else{
		   // Case 4: children are already loaded, so they are re-sorted in place with the current
		   // sortType and redrawn without any query.
		   if(node.getChildNodes() != null && node.getChildNodes().size() >0){
			   try{
				   if(myProgress != null && myProgress.isShowing() ){
					   myProgress.dismiss();
				   }
				   }catch (Exception e) {
				}
			    if(sortType == 0)
			    	Collections.sort(node.getChildNodes(), SortUtils.rosterFirstNameComparator);
			    else
			    	Collections.sort(node.getChildNodes(), SortUtils.rosterLastNameComparator);
			    
			    notifyDataSetChanged();
 		   }
	   }
		
  	 	

    }
    
    /**
     * Shows a dialog, loads the students of one section in the background together with the
     * school's absence data when that isn't cached yet, and on completion opens StudentsActivity
     * for the section.
     */
    public void goIntoSection(final Context context ,final TreeNode node){
    	// Plain concatenation; for example, school 12, grade 3, staff 7 and section 45 give the
    	// key 123745.
    	final String key = node.getSchoolId() + node.getGrade() + node.getStaffId() + node.getSectionId();
    	readingStudentProgress = new LoadingDialog(context, R.layout.view_tips_loading2);
    	// Records which section the dialog belongs to, so a result for an older tap can recognize
    	// that it is stale.
    	progressKey = key;
     	readingStudentProgress.setCancelable(true);
     	readingStudentProgress.setCanceledOnTouchOutside(true);
     	readingStudentProgress.show();
     	
    	// The key is per section: school, grade, staff and section id.
    	if(readingGrade.get(key) == null){
 			readingGrade.put(key, "");
 		   	new AsyncTask<TreeNode, Void, List<Student>>(){
 			    	@Override
 			    	protected void onPostExecute(
 			    			List<Student> students_tmp) {
 			    		   // Navigation happens only if the dialog is still showing and was opened
 			    		   // for this section. Cancelling it (it is cancelable) drops the result
 			    		   // and stays on this screen.
 			    		   if(readingStudentProgress != null &&  readingStudentProgress.isShowing() && key.equals(progressKey)){
 			    	        	readingStudentProgress.dismiss();

								// The students are handed over through a static field on
								// PeriodActivity, not through the intent.
								PeriodActivity.students = students_tmp;
 			    	 			 Intent intent_period= new Intent();
 			    	 			intent_period.putExtra("period", node.getPeriod());
 			    	 			intent_period.putExtra("staffId", node.getStaffId());
 			    	 		    intent_period.putExtra("roomId", node.getRoomId());
 			    	 			intent_period.putExtra("course", node.getCourse());
 			    	 			
 			    	 			intent_period.putExtra("sectionName", node.getTitle());
 			    	 			intent_period.putExtra("schoolId", node.getSchoolId()+"");
 			    	 			intent_period.putExtra("sectionId", node.getSectionId()+"");
 			    	 		 
 			    	 			// The whole node travels in the intent, so TreeNode has to be
 			    	 			// Serializable or Parcelable for putExtra to accept it.
 			    	 			if(node != null )
 			    	 			  intent_period.putExtra("selectedNode", node);
 			    	 			
 			    	 			// Section lists open with sortType 0; the grade path sets 1
 			    	 			// instead.
 			    	 			PeriodActivity.sortType = 0;
								intent_period.setClass(context, StudentsActivity.class);
								context.startActivity(intent_period);
  			    	 		   
 			    	    	}
 			    		super.onPostExecute(students_tmp);
 			    	}
 			    	@Override
 			    	protected List<Student> doInBackground(TreeNode... params) {
 			    	      
 			    		 TreeNode node = params[0];
 			    		 
 			    		String schoolId = node.getSchoolId();
 			    		String staffId  = node.getStaffId();
 			    		String sectionId = node.getSectionId();
 				    	List<Student> students = null;
 			            RosterDB rosterDB = new RosterDB(context);
 			            // The empty last argument is passed as given to
 			            // readRosterStudentsBySection.
 			            students = rosterDB.readRosterStudentsBySection(Constants.account,schoolId, staffId,sectionId,"");
 		 	            // Absence data is cached per school in ReadXML.allAbsenceStudents; the
 		 	            // file is read only when that cache has no entry for this school.
 		 	            if(ReadXML.allAbsenceStudents.get(schoolId) == null){
 		 	    		     File absencefile = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization/"+Constants.account+"/xml/absence/" + schoolId + ".xml");
 		 	    		     Log.i("lujingang","absencefile.exists="+absencefile.exists());
 		 	    		     if(absencefile.exists()){			
 		 	    		    	try {
 		 	 	    		    FileInputStream in = new FileInputStream (absencefile);
 		 	 	    		    ReadXML readXml = new ReadXML ();
 		 	 	    		    readXml.readLocalAbsenceXml_V3_0(in);
 		 	    		    	} catch (Exception e) {
 		 	    		    		Log.i("lujingang","readLocalAbsenceXml_V3_0 error="+e.getMessage()+e.toString());
 		 	    		    		// An absence file that fails to parse is deleted, so later
 		 	    		    		// taps don't keep retrying the same file.
 		 	    		    		absencefile.delete();
 		 	    		    	}
 		 	    		     }else{
 		 	    		    	 try{
 		 	    		    	  File absencefile_listdir = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization/"+Constants.account+"/xml/absence_list.xml");
 		 	    		    	  boolean isHaveAllsences = false;
 		 	    		    	  // The fallback runs only when the school id, trimmed, appears in
 		 	    		    	  // ReadXML.allAbsenceUnitsListUrls and the account's
 		 	    		    	  // absence_list.xml exists.
 		 	    		    	  if(ReadXML.allAbsenceUnitsListUrls != null){	
 		 	    		    		  for(int i = 0 ;i<ReadXML.allAbsenceUnitsListUrls.size();i++){
 		 	    		    			  if(ReadXML.allAbsenceUnitsListUrls.get(i).trim().equals(schoolId)){
 		 	    		    				  isHaveAllsences = true;
 		 	    		    				  break;
 		 	    		    			  }
 		 	    		    		  }
 		 	    		    	  }
 		 	    		    	  if( absencefile_listdir.exists()&& isHaveAllsences){
 		 	    		    		 try{
 		 	    		    			  FileInputStream in_listdir = new FileInputStream (absencefile_listdir);
 		 	            				  ReadXML readXml_listdir = new ReadXML();
 		 	            				  readXml_listdir.readAbsenceListXml(in_listdir);
 		 	            				  // After the list is read, this background thread waits
 		 	            				  // five seconds before checking again for the school's
 		 	            				  // absence file.
 		 	            				  Thread.sleep(5000);	
 		 	    		    		 }catch (Exception e) {
 		 	    		    		
 		 	    					} 
 		 	    		    		Log.i("lujingang","absencefile.exists="+absencefile.exists());
 		 	    		    	    if(absencefile.exists()){ 
 		 	    		    	   	try{ 
 		 	    		    	  	 FileInputStream in = new FileInputStream (absencefile);
 		 	 	    		         ReadXML readXml = new ReadXML ();
 		 	 	    		         readXml.readLocalAbsenceXml_V3_0(in);
 		 	 	    		          }catch (Exception e) {
 		 	 	    		       		Log.i("lujingang","readLocalAbsenceXml_V3_0 error="+e.getMessage()+e.toString());
 		 	 	    		       		absencefile.delete();
 		 	 	    		      } 
 		 	    		    	 }
 		 	     		            	    		    
 		 	    		    	 }
 		 	    		    	}catch (Exception e) {
 		 	    		    		
 		 	    					} 
 		 	    		     }
 		 	            }
  		            	// The key is released in the background before onPostExecute runs, so a
  		            	// tap in between can start a second load for the same section.
  		            	readingGrade.remove(key);
 			    		return students;
 			    	} 
 		    }.execute(node);
  		} 
     }
    
    
    /**
     * Toggles a level-1 staff row. Collapsing removes the section rows after it, and expanding
     * loads sections once and redraws so that getView inserts them.
     */
    public void initSections(final TreeNode node ,ImageView iv,int position, Context context){
		if(node.isExpanded()){
			node.setExpanded(false);
			// Pre-increment moves the index to the row just after the node.
			int index = ++position;
			// drop the non-directory rows that follow this node
			while(index < treeNodes.size() && !treeNodes.get(index).getIsDirectory()){
				treeNodes.remove(index);
			}

			iv.setImageResource(R.mipmap.close_icon);
			this.notifyDataSetChanged();
		}else{
			node.setExpanded(true);
			iv.setImageResource(R.mipmap.open_icon);
			// Sections are queried only once per node; later expansions reuse the node's children.
			if(node.getLevel() == 1 && node.getChildNodes().size() == 0){
		    		myProgress = new LoadingDialog(context, R.layout.view_tips_loading2);
		  			myProgress.setCancelable(true);
		  			myProgress.setCanceledOnTouchOutside(true);
		  			myProgress.show();
					 new AsyncTask<Void, Void, List<TreeNode>>() {
								@Override
								protected  void onPostExecute(List<TreeNode> sectionDatas) {
									if(sectionDatas != null){
										node.addChilds(sectionDatas);
										
									}
									try{
									 if(myProgress != null && myProgress.isShowing() ){
									  myProgress.dismiss();
									  }
									 PeriodActivityAdapter.this.notifyDataSetChanged();
								
									 }catch (Exception e) {

									}
									super.onPostExecute(sectionDatas);		
								}
								@Override
								protected List<TreeNode> doInBackground(Void... params) {	
									try{
										ReadRosterDBData  readRosterDBData =   ReadRosterDBData.getInstance();
										synchronized (readRosterDBData) {
											// Sections are read by the node's school and staff
											// ids.
											return readRosterDBData.readSections(node.getSchoolId(), node.getStaffId());
										}
									 }catch (Exception e) {
										 return null;
									 }
									
								}
							}.execute();

			}
			// Runs right after the task starts, so children that are already present are inserted
			// by getView at once, and loaded ones on the task's own refresh.
			this.notifyDataSetChanged();
		}
	}
    
    /**
     * Grade-tree counterpart of initTeacherData: it follows the same first three version cases but
     * fills the node's grade list with readSchoolGrades. There is no permission filter and no
     * sorting, and the last case only redraws.
     */
    public void initGradeData(final TreeNode node){
    	final File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization/"+Constants.account+"/xml/roster/" + node.getSchoolId() + ".xml");
		// Same case 1 test as in initTeacherData: the current version hasn't been read but the
		// file matches it, so the file is parsed again.
		if(!node.getReadedVersion().equals(node.getVersion())
				&&rosterFile.exists() && node.getVersion().equals(node.getFileVersion())){
			Log.i("lujingang","loading2");
			if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null && rosterFile.exists()){
	    		Log.i("lujingang","loading3");
	    		ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());

				myProgress = new LoadingDialog(context,R.layout.view_tips_loading2);
				myProgress.setCancelable(true);
				myProgress.setCanceledOnTouchOutside(true);
				myProgress.show();
				
				 new AsyncTask<TreeNode, Void, List<TreeNode>>() {
					@Override
					protected  void onPostExecute(List<TreeNode> treeNodes1) {
						// This null check is on the adapter's row list, not on node.
						if(treeNodes1 != null && context != null && treeNodes != null  ){
							node.getGradeNodes().addAll(treeNodes1);
							PeriodActivityAdapter.this.notifyDataSetChanged();
						}
						try{
						 if(myProgress != null && myProgress.isShowing() ){
							 myProgress.dismiss();
						  }
						 }catch (Exception e) {	
						}
					 
						super.onPostExecute(treeNodes1);
					}				
					@Override
					protected List<TreeNode> doInBackground(TreeNode... params) {
						TreeNode node = params[0];
						try{
							Log.i("lujingang","loading4");
						 FileInputStream in = new FileInputStream(rosterFile);

						 ReadRosterByPull readXml = new ReadRosterByPull();					 
						 readXml.readDataByFileAdapter(in,node.isPermission(),node.getSchoolId(),true);
						ReadRosterDBData  readDBData = ReadRosterDBData.getInstance();
						synchronized (readDBData) {
							   List<TreeNode> gradeNodes = readDBData.readSchoolGrades(node.getSchoolId());
							   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
								  return gradeNodes;
							   }
							   else
							    return null;
						}			
						}catch (Exception e) {
								// Releases the school marker on failure so the next expansion can
								// retry.
								ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
							 return null;
						}
					}
				}.execute(node);
			 
			 }else {
				if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null){
					if(rosterFile.exists()){
					} 
				}
			}
		}else if(!node.getReadedVersion().equals("") && node.getGradeNodes().size() == 0){
	    		myProgress = new LoadingDialog(context, R.layout.view_tips_loading2);
	  			myProgress.setCancelable(true);
	  			myProgress.setCanceledOnTouchOutside(true);
	  			myProgress.show();
				 new AsyncTask<TreeNode, Void, List<TreeNode>>() {
							@Override
							protected  void onPostExecute(List<TreeNode> treeNodes1) {
								if(treeNodes1 != null &&  context != null && treeNodes != null){
									node.getGradeNodes().addAll(treeNodes1);
									PeriodActivityAdapter.this.notifyDataSetChanged();
								}
								try{
								 if(myProgress != null && myProgress.isShowing() ){
								  myProgress.dismiss();
								  }
								 }catch (Exception e) {

								}
								super.onPostExecute(treeNodes1);		
							}
							@Override
							protected List<TreeNode> doInBackground(TreeNode... params) {	
								TreeNode node = params[0];
								ReadRosterDBData  readDBData = ReadRosterDBData.getInstance();
								synchronized (readDBData) {
									   List<TreeNode> gradeNodes = readDBData.readSchoolGrades(node.getSchoolId());
									   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
										  return gradeNodes;
									   }
									   else
										 return null;
								}
							}
						}.execute(node);
		}
		else if(node.getReadedVersion().equals("") && node.getGradeNodes().size() == 0){
			Log.i("lujingang","loading1");
			Log.i("lujingang","loading2");
			if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) == null     && rosterFile.exists()){
				Log.i("lujingang","loading3");
				myProgress = new LoadingDialog(context,R.layout.view_tips_loading2);
 				myProgress.setCancelable(true);
				myProgress.setCanceledOnTouchOutside(true);
				myProgress.show();				
				ReadRosterByPull.readingSchoolIDs.put(node.getSchoolId(), node.getSchoolId());
				 
 				  new AsyncTask<TreeNode, Void, List<TreeNode>>() {
						@Override
						protected  void onPostExecute(List<TreeNode> treeNodes1) {
							if(treeNodes1 != null && context != null && treeNodes != null && node != null   ){
								node.getGradeNodes().addAll(treeNodes1); 
								PeriodActivityAdapter.this.notifyDataSetChanged();
							}							
							try{
								 if(myProgress != null && myProgress.isShowing() ){
								  myProgress.dismiss();
								  }
								 }catch (Exception e) {
								}
							super.onPostExecute(treeNodes1);
						}

						@Override
						protected List<TreeNode> doInBackground(TreeNode... params) {
							TreeNode  node = params[0];
							try {
								Log.i("lujingang","loading4");
								FileInputStream in = new FileInputStream(rosterFile);
								
								 ReadRosterByPull readXml = new ReadRosterByPull (); 
								 readXml.readDataByFileAdapter(in,node.isPermission(),node.getSchoolId(),true);
 								
							     ReadRosterDBData readDBData = ReadRosterDBData.getInstance();
							     synchronized (readDBData) {
									   List<TreeNode> gradeNodes =  readDBData.readSchoolGrades(node.getSchoolId());
									   if(node != null && node.getSchoolId().equals(node.getSchoolId())){
										  return gradeNodes;
									   }
									   else
										   return null;
								}
						} catch (Exception e) {
							ReadRosterByPull.readingSchoolIDs.remove(node.getSchoolId());
						 return null;
						}
						}
					}.execute(node);

			}else {
				if(ReadRosterByPull.readingSchoolIDs.get(node.getSchoolId()) != null){
					if(rosterFile.exists()){
					} 					
				}
			}
	   }
	   else{
		   // Grade nodes are already present; redrawing lets getView insert them under the
		   // expanded row.
		   notifyDataSetChanged();
	   }

    }
     
    /**
     * Draws one row and, for an expanded directory whose children are loaded but not yet placed,
     * splices those children into treeNodes right after it, so expansion takes effect during
     * drawing.
     */
    @Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.roster_school_adapter_item, null);  
		}
		// The position is final, and the click listeners below capture it to find the row's
		// children in treeNodes.
		final TreeNode node = this.treeNodes.get(position);
		TextView tv_name = ViewHolder.get(convertView,  R.id.tv_school);
 		final ImageView iv = ViewHolder.get(convertView,  R.id.iv_dir_icon);
 		View right_arrow_view = ViewHolder.get(convertView,  R.id.right_arrow_view);
		ImageView iv_show_details =  ViewHolder.get(convertView,  R.id.iv_show_details);

		// Hidden by default on reused views; only leaf rows in the section tree turn it back on.
		iv_show_details.setVisibility(View.GONE);

   		if(rosterPermission == 1 || rosterPermission == 2){
   			
   					
   				float part1_margin_left =  context.getResources().getDimension(R.dimen.item_left_padding);
   				int topMargin = (int)context.getResources().getDimension(R.dimen.item_left_padding);
   				int rightMargin = (int)context.getResources().getDimension(R.dimen.item_right_padding);
   				int bottommMargin = (int)context.getResources().getDimension(R.dimen.item_right_padding);
    
   	    		int part1_icon_width = (int)context.getResources().getDimension(R.dimen.check_icon_width);
   	    		
   	    		right_arrow_view.setVisibility(View.GONE);
   	    		tv_name.setText(node.getTitle());
   	    	if(node.getIsDirectory()){
   	    			iv.setVisibility(View.VISIBLE);
 	    				tv_name.setTextColor(context.getResources().getColor(R.color.normal_black_color));
 	    				// A school row turns red when its roster can't be used: its version
 	    				// differs from the file version, or it was never read and the file is
 	    				// missing.
 	    				if(node.getLevel() == 0 && !node.getSchoolId().trim().equals("")){
 	    					File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization/"+Constants.account+"/xml/roster/" + node.getSchoolId() + ".xml");
 	    					if(node.getVersion().equals(node.getFileVersion())&&(!node.getReadedVersion().equals("") || rosterFile.exists())){
 	    						 tv_name.setTextColor(context.getResources().getColor(R.color.normal_black_color));
 	    				 	}else{	
 	    				 		tv_name.setTextColor(context.getResources().getColor(R.color.red));
 	    				 	}
 	    				}
 	    			    				
   	    			if(node.isExpanded()){
   	    				iv.setImageResource(R.mipmap.open_icon);
   	    				if(listType == 0){
   	    					   // Inserts only when the next row is not deeper than this node, or
   	    					   // when this is the last row; once inserted, the next row is a
   	    					   // deeper child, so later redraws don't insert the same children
   	    					   // twice. For example, a school at row 2 before another school at
   	    					   // row 3 gets its children at rows 3 onward.
   	    					   if(node.isExpanded() && node.getChildNodes().size() > 0){
   	    						  
	    						   if(position < treeNodes.size() -1  ){
	    							   if(treeNodes.get(position+1).getLevel() <= node.getLevel()){
	    								   	  treeNodes.addAll(position+1, node.getChildNodes()); 
		   	  	    					      notifyDataSetChanged();
		   	  	   	                	   
	    							   }
	    								 
	    						   }else{
	    						   	    treeNodes.addAll(position+1, node.getChildNodes()); 
   	    						        notifyDataSetChanged();
   	    				                	   
	    						   }

	    					   }
   	    				   
   	    				}else{
   	    					  // The grade tree uses getGradeNodes with the same insert-once rule.
   	    					  if(node.isExpanded() && node.getGradeNodes().size() > 0){
	    							   if(position < treeNodes.size()-1 ){
	    								  if(treeNodes.get(position+1).getLevel() <= node.getLevel()){
	    									   treeNodes.addAll(position+1, node.getGradeNodes()); 
		   	  	    						   notifyDataSetChanged();
		   	  	   	                	  
	    								  }
	    							   }else{
	    								 
	    									   treeNodes.addAll(position+1, node.getGradeNodes()); 
		   	  	    						   notifyDataSetChanged();
		   	  	   	                	  
	    							   }
   	    					  }
    					
   	    				}
   	                }else{
   	                	iv.setImageResource(R.mipmap.close_icon);
   	                }
   	    	}else {

   	    			iv.setVisibility(View.INVISIBLE);
					tv_name.setTextColor(context.getResources().getColor(R.color.describe_info_color));

					right_arrow_view.setVisibility(View.VISIBLE);
					if(listType == 0){
						 iv_show_details.setVisibility(View.VISIBLE);

						 iv_show_details.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								MySectionDetailsDialog.Builder builder = new MySectionDetailsDialog.Builder(context);
								builder.setTitle(R.string.emergency_str357);
								builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								});
								builder.setIsNeedDissmissNegativeBtn(true);
								builder.create(node).show();

							}
						});
   	    			}

   	    	}
   	    	
 	    	 
 	    	
 	    	
 	    	// Indentation: for example, with a 16 px base and a 40 px icon width, level 0 gives
 	    	// 16, a level-2 directory gives 96, and a level-2 leaf gives 56, which lines it up
 	    	// with its parent's icon.
 	    	if(node.getLevel() <=0){
 	    		convertView.setPadding((int)part1_margin_left, 0, rightMargin, 0);
 	    	}else if(node.getIsDirectory()){
 	    		convertView.setPadding((int)part1_margin_left + part1_icon_width * node.getLevel(),0, rightMargin, 0);
 	    	} 
 	    	else{
 	    		if(node.getLevel() >= 1)
 	    	        convertView.setPadding((int)part1_margin_left + part1_icon_width * (node.getLevel() -1 ),0, rightMargin, 0);
 	    		else
 	    			convertView.setPadding((int)part1_margin_left + part1_icon_width * node.getLevel(),0,rightMargin, 0);
 	    	}
 	    	 
 	    	convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
 					if(node.getIsDirectory()){
							if(listType == 0){
								// In the section tree no directory expands until a roster day is
								// chosen; what 32 asks PeriodActivity to show that choice.
								if(isNeedShowSelectDataDialog()){
									if(PeriodActivity.handler != null){
										PeriodActivity.handler.sendEmptyMessage(32);	
									}
									return;
								}
 								// Level-1 rows are staff, whose children are sections loaded by
 								// initSections.
 								if(node.getLevel() == 1){
	                                  initSections(node,iv,position, context);
								}else{
 									   if(node.isExpanded()){ 
	 									   node.setExpanded(false);
	 	        	                	   iv.setImageResource(R.mipmap.close_icon);
	 	        	                	   List<TreeNode>  childs = new ArrayList<TreeNode>();
	 	        	                	   // Collects every following row deeper than the node,
	 	        	                	   // stopping at the first row at the same or a higher
	 	        	                	   // level, so all descendants close together.
	 	        	                	   for(int i = position+1 ;i <PeriodActivityAdapter.this.treeNodes.size() ; i++ ){
	 									     	if(node.getLevel() >= PeriodActivityAdapter.this.treeNodes.get(i).getLevel())
	 									     		break;
	 									     	else
	 									     	{ 
	 									     		// Descendants are marked collapsed so that reopening
	 									     		// the node shows only one level again, since getView
	 									     		// would otherwise re-insert their stored children.
	 									     		PeriodActivityAdapter.this.treeNodes.get(i).setExpanded(false);
	 									     	    childs.add(PeriodActivityAdapter.this.treeNodes.get(i));
	 									     	}
	 	        	                	   }
	 	        	                	   PeriodActivityAdapter.this.treeNodes.removeAll(childs);
	 	        	                	   PeriodActivityAdapter.this.notifyDataSetChanged();
						             }else{
						            	   // Expanded is set before loading because getView
						            	   // inserts children only for expanded nodes.
						            	   node.setExpanded(true);
					                	   iv.setImageResource(R.mipmap.open_icon);
					                	   initTeacherData(node);
						             }
								}
 							}else{
				    		// The grade tree skips the roster-day check and loads grades on first
				    		// expansion.
				    		if(!node.isExpanded()){
				    		    	node.setExpanded(true);
			                	    iv.setImageResource(R.mipmap.open_icon);
	    	                		initGradeData(node);
	    	                		
				    		}else{
				    				node.setExpanded(false);
			        	            iv.setImageResource(R.mipmap.close_icon);
			        	            
			        	            List<TreeNode>  childs = new ArrayList<TreeNode>();
			        	            for(int i = position+1 ;i <PeriodActivityAdapter.this.treeNodes.size() ; i++ ){
							     	if(node.getLevel() >= PeriodActivityAdapter.this.treeNodes.get(i).getLevel())
							     		break;
							     	else
							     	{ 
							     		PeriodActivityAdapter.this.treeNodes.get(i).setExpanded(false);
							     	    childs.add(PeriodActivityAdapter.this.treeNodes.get(i));
							     	}
							     }
			        	            PeriodActivityAdapter.this.treeNodes.removeAll(childs);
			        	            PeriodActivityAdapter.this.notifyDataSetChanged();
								
				    		}
 						}
  					}else {
  						   if(listType == 0){
  							   goIntoSection(context,node);
  						   }else{
  	  	    					   // A per-grade key; the dialog is shown and progressKey updated
  	  	    					   // even if a load for this key is already running.
  	  	    					   final String key = gradeKey(node);
  	  	    					   myProgress = new LoadingDialog(context,R.layout.view_tips_loading2);
  	  	    					   progressKey = key;
	  	    					   myProgress.setCancelable(true);
	  	    					   myProgress.setCanceledOnTouchOutside(true);
	  	    					   myProgress.show();
	 	     					   
	  	    					 // Per-grade guard keyed by the length of schoolId, ":", schoolId
	  	    					 // and grade; the dialog above is shown even if a load for this
	  	    					 // key is already running.
	  	    					 if(readingGrade.get(key) == null){
  	  	 							readingGrade.put(key, "");
  	  	 						   	new AsyncTask<TreeNode, Void, List<Student>>(){
  	  	 			    	        	@Override
  	  	 			    	        	protected void onPostExecute(
  	  	 			    	        			List<Student> students2) {
  	  	 			    	        		// Navigation happens only if the dialog is still
  	  	 			    	        		// showing and belongs to this grade.
  	  	 			    	        		if(myProgress != null &&  myProgress.isShowing() && key.equals(progressKey)){
  	  	 			    	 	        	myProgress.dismiss();

											PeriodActivity.students = students2;
  	  	 			    	           
											 String  grade = node.getGrade();
  	  	    	    	 		    		 Intent intent= new Intent();
  	  	    	    	 		    		 intent.putExtra("gradeId", grade);
  	  	    	    	 		    		 // Grade lists open with sortType 1.
  	  	    	    	 		    		 PeriodActivity.sortType = 1;
											 intent.setClass(PeriodActivityAdapter.this.context, StudentsActivity.class);
  	  	    	    	 		    		 PeriodActivityAdapter.this.context.startActivity(intent);
  	  	 			    	        		}
  	  	 			    	        	super.onPostExecute(students2);
  	  	 			    	        }

  	  	 				    	@Override
  	  	 				    	protected List<Student> doInBackground(TreeNode... params) {
  	  	 				    		TreeNode node_param = params[0];
  	  	 				    		List<Student> students = null;  
  	 					    	    RosterDB rosterDB = new RosterDB(context);
  	  	 				            students = rosterDB.readRosterStudentsByGrade(node_param.getSchoolId(),node_param.getGrade(),Constants.account);														
  	  	  	 				       // The key is released in the background before onPostExecute
  	  	  	 				       // runs.
  	  	  	 				       readingGrade.remove(key);
  	  	  	 				       return students;
  	  	 			    		}
  	  	 						}.execute(node);
  	  	                      } 
  		   					 
  	 						
  						}
  					}
 				 
     			}
     	    });
 		}else{
 			// Non-tree mode: each row is a school with no expand icon, colored with the same red
 			// or black readiness rule as above.
 			iv.setVisibility(View.GONE);
 			tv_name.setText(node.getTitle());
 			File rosterFile = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization/"+Constants.account+"/xml/roster/" + node.getSchoolId() + ".xml");
 			if(node.getVersion().equals(node.getFileVersion())&&(!node.getReadedVersion().equals("") || rosterFile.exists())){
 				tv_name.setTextColor(context.getResources().getColor(R.color.normal_black_color));
 			}else{
 				tv_name.setTextColor(context.getResources().getColor(R.color.red));
 			}
 			convertView.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					if(PeriodActivity.handler != null){
 						Message msg = new Message();
 						msg.what = 33;
 						// putSerializable requires TreeNode to be Serializable; PeriodActivity
 						// receives the node in what 33.
 						msg.getData().putSerializable("node", node);
 						PeriodActivity.handler.sendMessage(msg);
 					}
 				}
 			});
 		}
		
 		return convertView;
 	}

    /**
     * Prefixes the school id's length so different splits can't collide: school 1 with grade 23
     * gives 1:123, while school 12 with grade 3 gives 2:123. String.valueOf turns a null school id
     * into the text null.
     */
    private static String gradeKey(TreeNode node) {
        String schoolId = String.valueOf(node.getSchoolId());
        return schoolId.length() + ":" + schoolId + node.getGrade();
    }

    // Shell sort by title; only collapsed top-level nodes are moved
    public void shellsort(List<TreeNode> gradesTeachers ,int d){ 
    	 
         // Sorts the first d elements; any exception, such as d larger than the list, ends the
         // sort early and leaves the list partly sorted.
         try{
	             // Gaps halve from d/2 down to 1; for example, d of 5 uses gaps 2 and then 1.
	             for(int h=d/2;h>0;h=h/2) 
	              for(int i=0;i<h;i++) 
	               for(int j=i+h;j<d;j=j+h){ 
		               String currentNodeValues  =   gradesTeachers.get(j).getTitle().toLowerCase();
		               String lastNodeValues  =   gradesTeachers.get(j-h).getTitle().toLowerCase();
		               // Comparison is case-insensitive through lowercased titles; equal titles
		               // never move.
		               if(currentNodeValues.compareTo(lastNodeValues)<0){ 
		                   TreeNode c =  gradesTeachers.get(j); 
		                   // An expanded or deeper node is never picked up to move.
		                   if(!c.isExpanded() && c.getLevel() == 0){
			                   int i3 ;
			                   // Shifting stops at the first expanded or deeper node, which stays
			                   // in place as a fixed barrier.
			                   for(i3=j-h;i3>=0 && gradesTeachers.get(i3).getTitle().toLowerCase().compareTo(c.getTitle().toLowerCase())>0 ;i3=i3-h){ 
			                       if(!gradesTeachers.get(i3).isExpanded() && gradesTeachers.get(i3).getLevel() ==0)
			                       gradesTeachers.set(i3+h, gradesTeachers.get(i3)); 
			                       else
			                       break;
			                   } 
			                   // Drops the picked node into the last freed slot; when nothing
			                   // shifted, this writes it back where it was.
			                   gradesTeachers.set(i3+h, c); 
		                   }
		               } 
	               }  
        }catch (Exception e) {	

       }
    }
}
