/*
 * Shows one notice group, normal or special, picked by the integer "id" in the launch intent's
 * "bundle" extra, and lets the user view its members, clear its local history, delete it or edit
 * it. Visibility of the delete and edit controls comes from comparing the group's decoded creator
 * number with the logged-in short number, and for special groups also from the user's edit right
 * in the member XML. Normal groups get their member list from packed 8-byte short numbers. Special
 * groups get theirs from a per-group XML file, downloaded when missing. Background threads and JNI
 * replies report back through the static handler, so initView must run before initVarilad, and
 * initListener needs the views that initView finds. Other activities read state through the static
 * fields.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.OrganizationSpecialNoticeListDB;
import com.zallania.android.mobile_emergency.app.entity.GroupDetails;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeGroupListDataBase;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.BusinessConfig;
import com.zallania.support.BusinessNoticeGroupDeleteInfoThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GrroupDetailsActivity extends BaseActivity {
	/**
	 * Receives message codes 1 to 8 from worker threads, from this class and from code elsewhere;
	 * it is nulled whenever the screen closes, and every sender here checks for null so late
	 * results are dropped.
	 */
	public static Handler handler;
	 /**
	  * Members shown by OrganizationGroupMemberListActivity, which is told to redraw with message
	  * 1 after this list is refilled in initVarilad or on messages 2 and 3.
	  */
	 static List<Member> members = new ArrayList<Member>();
	 /**
	  * Set from the "isSpecialNotice" intent extra in initView; it chooses between the special and
	  * normal group maps, databases and JNI requests throughout.
	  */
	 public static boolean isSpecial=false;
	 /**
	  * Sequence number returned by the JNI delete request; reset to 0 in onCreate and mapped to
	  * the group id in MsgHandler.organizationDeleteGroupID so the reply can be matched.
	  */
	 public static long deleteGroupSeq = 0;
	/**
	 * Members parsed from the special group's XML; empty means not loaded yet, which makes the
	 * edit button load the file first.
	 */
	public static List<Member>allMembers =new ArrayList<Member>();
	ImageView iv_back;
	TextView tv_title,tv_title_right;
	Button deleteGroupBtn;
	LinearLayout linelay_memberlist;
	RelativeLayout lay_clear_history;
	
	/**
	 * Timestamps for the 3000 ms guards on messages 2 (oldTime) and 4 (oldTime3), so a repeated
	 * reply cannot open the editor twice.
	 */
	long oldTime=0,oldTime3=0;
	NoticeReceiver noticeReceiver;
	ProgressDialog progressDialog;
	ProgressDialog myProgress;
	ProgressDialog deleteProgress;
	/**
	 * Set by the XML thread from the current user's "editauth" value and read when message 3
	 * arrives.
	 */
	boolean isEditable=false;
	
	/**
	 * True while a details request sent from the edit button is pending, so the next message 2
	 * opens the editor instead of refreshing the member list.
	 */
	boolean isStartEditActivity=false;
	int groupId = 0;
	/**
	 * Creator short number decoded from the receiver's creator bytes in initView; zero when the
	 * group is not in either map.
	 */
	long createrShortNum = 0; 
	/**
	 * Timestamp for the 2000 ms guard on the edit button.
	 */
	long oldTime2=0;
	/**
	 * Keeps a second history clear from starting while one runs on the executor.
	 */
	boolean isDeleting = false;
	@Override
	protected void onResume() {
		// Makes this activity the shared context used by the dialogs, toasts and databases
		// elsewhere.
		Constants.mContext = this;
		if (BackGroundService.handler != null) {
			// Posts message 16 to the background service one second later.
			BackGroundService.handler.sendEmptyMessageDelayed(16,1000);
		}
		super.onResume();
		// The group id is turned into a string key, e.g. 12 becomes "12"; an entry in this map
		// closes the screen at once.
		if (BusinessNoticeGroupDeleteInfoThread.deleteGroupIds.get(""+groupId)!=null) {
			allMembers=new ArrayList<Member>();
			finish();
		}
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message ms = new Message();
			// The unread count is zeroed before message 5 goes to the main handler.
			Constants.backgroundUnReadCount = 0;
			ms.what = 5;
			MsgHandler.mainHandler.sendMessage(ms);
		}
	}

	@Override
	public void onBackPressed() {
		Intent startAct = new Intent();
		NoticeReceiver notice = null;
		if (isSpecial) {
			// The map is chosen by the static isSpecial flag, so it must still hold this screen's
			// value.
			notice = BackGroundService.specialGroupList.get(""+groupId);
		} else {
			notice = BackGroundService.normalGroupList.get(""+groupId);
		}
		
		 if (notice==null) {
			 notice = new NoticeReceiver();
		 }else{
			 startAct.putExtra("groupId", ""+groupId);
			 startAct.putExtra("noticeReceiver", notice);
			 startAct.putExtra("isSpecialNotice", notice.isSpecial());
			 // Name bytes are decoded with the platform default charset; if this fails the "name"
			 // extra is left out and the screen still starts.
			 try {
				 startAct.putExtra("name", new String(notice.getNameBytes()));
			} catch (Exception e) {
			} 
			 startAct.setClass(this, InternalNoticeSendActivity.class);
			 startActivity(startAct);
		 }
		allMembers = new ArrayList<Member>();
		finish();
	    // Once null, results still arriving from worker threads are ignored.
	    handler = null;
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.organization_group_detalis_activity);
		// Both shared lists are replaced so data from an earlier instance of this screen is not
		// shown.
		allMembers = new ArrayList<Member>();
		members = new ArrayList<Member>();
		
		Constants.mContext = this;
		// Starts with no pending delete sequence.
		deleteGroupSeq = 0;
		// initView must come first: it sets groupId, isSpecial and noticeReceiver, which
		// initVarilad reads.
		initView();
		initVarilad();
		initListener();
		// Selections shared with CreateNoticeGroupActivity are emptied so the editor starts only
		// from what this screen loads.
		CreateNoticeGroupActivity.selectedShortNumsList.clear();
		CreateNoticeGroupActivity.selectedManagenmentList.clear();
		// When group creation is not supported, delete and edit stay hidden whatever initView
		// decided; message 3 checks the same flag.
		if (!BusinessConfig.isSupportNoticeCreate) {
			deleteGroupBtn.setVisibility(View.GONE);
			tv_title_right.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		// Tells the rest of the app this screen is no longer visible; onRestart clears it again.
		Constants.isStop = true;
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Constants.mContext = this;
		Constants.isStop = false;
		super.onRestart();
	}

	/**
	 * Finds the views, reads the group id and special flag, finds the group's NoticeReceiver and
	 * decides which controls show.
	 */
	public void initView() {
		iv_back = (ImageView) findViewById(R.id.back_btn);
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		tv_title_right=(TextView) findViewById(R.id.tv_send);
		tv_title_right.setVisibility(View.GONE);
		tv_title.setText(R.string.emergency_str204);
		tv_title_right.setText(R.string.emergency_str234);
		linelay_memberlist=(LinearLayout) findViewById(R.id.linelay_memberlist);
		lay_clear_history=(RelativeLayout) findViewById(R.id.lay_clear_history);
		// The launch intent must carry a Bundle extra named "bundle" with an int "id".
		groupId = this.getIntent().getBundleExtra("bundle").getInt("id");
		isSpecial = this.getIntent().getBooleanExtra("isSpecialNotice", false);
		Log.i("devtag", "groupId="+ groupId);

		 if (isSpecial) {
			 noticeReceiver=BackGroundService.specialGroupList.get(""+groupId);
		} else {
			 noticeReceiver=BackGroundService.normalGroupList.get(""+groupId);
		}
		 
		 // An empty receiver stands in for a group missing from the map, so later getters have an
		 // object to work on.
		 if (noticeReceiver==null) {
			noticeReceiver =  new NoticeReceiver();
		}
		 Log.i("devtag","isSpecial="+isSpecial);
		deleteGroupBtn=(Button) findViewById(R.id.delete_group_btn);
		createrShortNum = ByteUtil.byteToLong(noticeReceiver.getCreater());
		// Only the creator keeps the delete button at this point.
		if (createrShortNum!=BusinessLoginActivity.shorNum) {
			deleteGroupBtn.setVisibility(View.GONE);
		} 

		if (isSpecial){
			// Special groups show their member list only when InternalNoticeSendActivity.groupType
			// is 1; otherwise the list and delete button are both hidden.
			if (InternalNoticeSendActivity.groupType ==1) {
				linelay_memberlist.setVisibility(View.VISIBLE);
			} else {
				linelay_memberlist.setVisibility(View.GONE);
				deleteGroupBtn.setVisibility(View.GONE);
			}
		}else{
			// Normal groups show delete and edit only to the creator.
			if(BusinessLoginActivity.shorNum==createrShortNum){
				deleteGroupBtn.setVisibility(View.VISIBLE);
				tv_title_right.setVisibility(View.VISIBLE);
			}else{
				deleteGroupBtn.setVisibility(View.GONE);
				tv_title_right.setVisibility(View.GONE);	
			}
		}
	}
	
	public void clearData(){
		 // Removes this group's stored notices, keyed by the group id string and the special flag.
		 NoticeDataBase  db = new NoticeDataBase(this);
		 db.deleteGroupNoticeByGroup(""+groupId, isSpecial);
	}
	
	/**
	 * Deletes every file under the path, recursing into subdirectories; directories themselves are
	 * left in place. A path that is neither a file nor a directory, such as one that does not
	 * exist, and an empty or unlistable directory do nothing.
	 */
	private void deleteFileDirSafely ( File file ) {
        if ( file.isFile() ) {
        	deleteFileSafely ( file );
            return;
        }

        if( file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if(childFiles == null || childFiles.length==0) {
                return;
            }
            for(int i=0; i < childFiles.length; i++) {
            	deleteFileDirSafely(childFiles[i]);
            }
        }
    }
	
	// Renames the file to a unique temporary name before deleting it
	public static boolean deleteFileSafely(File file) {
	    if (file != null) {
	        // The temporary name is the current time in milliseconds in the same parent directory,
	        // e.g. a file in dir d becomes d/<millis>. The renameTo result is not checked; if the
	        // rename fails, the temporary file is missing and false is returned. A null file gives
	        // false.
	        String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
	        File tmp = new File ( tmpPath );
	        file.renameTo(tmp);
	        return tmp.delete();
	    }
	    return false;
	}
	
	
	public void initListener() {
		// Back arrow behaves exactly like the back key.
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		linelay_memberlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(GrroupDetailsActivity.this, OrganizationGroupMemberListActivity.class);
				// The member list screen gets the group id as an int extra.
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
		});
		
		// After confirmation, clears the group's stored notices and its download and record
		// folders on the shared executor; message 6 then hides the spinner and leaves through
		// onBackPressed.
		lay_clear_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View arg0) {
				final MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(
						GrroupDetailsActivity.this);
				myBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// deleteProgress is built in initVarilad, so it exists once onCreate has
						// run.
						if (deleteProgress!=null&&!deleteProgress.isShowing()) {
							deleteProgress.show();
						}
						// The flag is set before the task is queued, so a second OK press while
						// work runs only shows the spinner again.
						if(!isDeleting){
						isDeleting=true;
						
						LoginActivity.cachedExecutorService.execute(new Runnable() {
							
							@Override
							public void run() {
								try {
									clearData();
									
									// For example,
									// <sd>/JalsaTec/<account>/organization/<account>/notice/download/<notice
									// id>. Note that this uses the notice id, not groupId.
									File delFile1 = new File(Constants.getSDPath()
											+ "/JalsaTec/"
											+ Constants.account + "/organization"
											+ "/"+Constants.account+"/notice/download/"
											+ noticeReceiver.getId()  );
									File delFile2 = new File(Constants.getSDPath()
											+ "/JalsaTec/"
											+ Constants.account + "/organization"
											+ "/"+Constants.account+"/notice/record/"
											+ noticeReceiver.getId()  );
									deleteFileDirSafely(delFile1);
									deleteFileDirSafely(delFile2);
									// The handler is null if the user has already left; the file
									// work is still done.
									if (handler!=null) {
										handler.sendEmptyMessage(6);
									}
								} catch (Exception e) {
									
								}
								// Reset after the try block, so it is cleared even when cleanup
								// throws.
								isDeleting=false;
							}
						});
						}
						
					}
				});
				myBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				myBuilder.setCommentStr(GrroupDetailsActivity.this
						.getString(R.string.notice_str125));
				myBuilder.setTitle(R.string.dialog_title);
				final MyMessageDialog dialog = myBuilder.create();
				// The dialog can only be closed with its buttons.
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		deleteGroupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Offline, only an OK-only error dialog is shown and nothing is sent.
				if (Constants.isOffline) {
					final MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(
							GrroupDetailsActivity.this);
					myBuilder.setCommentStr(R.string.network_error);
					myBuilder.setTitle(R.string.dialog_title);
					myBuilder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					myBuilder.setNegtiveInVisiable(true);
					MyMessageDialog dialog = myBuilder.create();
					dialog.show();
				} else {
					final MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(GrroupDetailsActivity.this);
					myBuilder.setTitle(getString(R.string.emergency_str209));
					myBuilder.setCommentStr(GrroupDetailsActivity.this
							.getString(R.string.emergency_str208));
					myBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The spinner stays until message 1 brings the delete result.
							progressDialog=new ProgressDialog(GrroupDetailsActivity.this);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setMessage(getString(R.string.emergency_str224));
							progressDialog.show();
							if (isSpecial) {
								// Special and normal groups use different JNI requests; both store
								// sequence to group id so the reply can be tied to this group.
								deleteGroupSeq = JniConfig.jniUtil.special_notice_group_delete_req(groupId);
								MsgHandler.organizationDeleteGroupID.put(""+deleteGroupSeq, ""+groupId);
							} else {
								deleteGroupSeq = JniConfig.jniUtil.internal_notice_group_delete_req(groupId);
								MsgHandler.organizationDeleteGroupID.put(""+deleteGroupSeq, ""+groupId);
							}
						}
					});
					myBuilder.setNegativeButton(R.string.cancle,new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					MyMessageDialog dialog = myBuilder.create();
					dialog.show();
				}
			}
		});
		
		
		// Opens CreateNoticeGroupActivity to edit the group. Normal groups use cached or requested
		// details; special groups use the member XML.
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Constants.isOffline) {
					final MyMessageDialog.Builder myBuilder = new MyMessageDialog.Builder(
							GrroupDetailsActivity.this);
					myBuilder.setCommentStr(R.string.network_error);
					myBuilder.setTitle(R.string.dialog_title);
					myBuilder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					myBuilder.setNegtiveInVisiable(true);
					MyMessageDialog dialog = myBuilder.create();
					dialog.show();
				} else {
					// Presses within 2000 ms of the last accepted one are ignored.
					if (System.currentTimeMillis() - oldTime2 > 2000) {
						oldTime2 = System.currentTimeMillis();
					} else {
						return;
					}
					// Cleared so the member chooser builds its tree again.
					ChooseNoticeMembersActivity.treeNodes=null;
					
					if (!isSpecial) {
						BlobDataBase blobDataBase = new BlobDataBase(Constants.mContext);
						// Cached details for the group; null means they must be requested, and
						// message 2 will open the editor.
						GroupDetails details  = blobDataBase.findGroupDetailsBlob(""+groupId);
						if (details==null) {
							progressDialog=new ProgressDialog(GrroupDetailsActivity.this);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setMessage(getString(R.string.emergency_str224));
							progressDialog.show();
							isStartEditActivity=true;
							// The reply comes back as message 2, which checks isStartEditActivity.
							JniConfig.jniUtil.internal_notice_group_details_req(groupId);
						} else{
							Log.i("devtag","isStartEditActivity");
							isStartEditActivity=false;
							Intent intent = new Intent();
							intent.setClass(GrroupDetailsActivity.this, CreateNoticeGroupActivity.class);
							intent.putExtra("isEdit", true);
							intent.putExtra("type", 1);
							Bundle bundle = new Bundle();
							bundle.putInt("id", groupId);
							// Count and packed 8-byte short numbers are passed as they were
							// cached.
							bundle.putInt("listCnt", details.getCount());
							bundle.putByteArray("list", details.getData());
							// The receiver is read again from the map; the "name" extra is set
							// only if the group is still there.
							noticeReceiver=BackGroundService.normalGroupList.get(""+groupId);
							if( noticeReceiver!=null){
								intent.putExtra("name",noticeReceiver.getName());
							}
							bundle.putInt("id", groupId);
							intent.putExtra("bundle", bundle); 
							startActivity(intent);
							finish();	
						}
						
					}else {
						// Special group: load the XML first if no members are held yet; otherwise
						// rebuild the selections from the loaded members.
						if (allMembers==null||allMembers.size()<=0) {
							// For groupId 7 this is
							// <sd>/JalsaTec/<account>/organization/<account>/xml/group_members/7.xml.
							final File xmlFile = new File(Constants.getSDPath()
									+ "/JalsaTec/" + Constants.account + "/organization"
									+ "/"+Constants.account+"/xml/group_members"+"/"+groupId+".xml");
							Thread thread = new Thread() {

								@Override
								public void run() {
									ReadXML readXML = new ReadXML();
									Log.i("devtag", "file.exists="+xmlFile.exists());
									allMembers = new ArrayList<Member>();
									if (!xmlFile.exists()) {
										try {
											// The parse expects the download to have written the
											// XML at xmlFile; any failure is only printed, leaving
											// allMembers empty.
											readXML.downNoticeXml(noticeReceiver.getUrl(), 1, groupId,
													(int)noticeReceiver.getTime());// 下载xml
											FileInputStream fis = new FileInputStream(xmlFile);
											readXML.readLocalNoticeXml(fis, allMembers);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else { // 文件存在读取文件
										try {
											readXML.readLocalNoticeXml(new FileInputStream(xmlFile),
													allMembers);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									if (handler!=null) {
										// Message 5 shows the loading spinner while the selections
										// are built.
										handler.sendEmptyMessage(5);
									}
									CreateNoticeGroupActivity.selectedShortNumsList.clear();
									CreateNoticeGroupActivity.selectedManagenmentList.clear();
									CreateNoticeGroupActivity.selectedMapNodes.clear();
									CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
									if (allMembers!=null) {
										for (int i = 0; i < allMembers.size(); i++) {
											
											// Non-admins go to the member selections and admins to
											// the manager selections. The contains check skips a
											// short number already added, and each new one is also
											// recorded in the matching old-ID map and given a
											// TreeNode keyed by the short number.
											if (!allMembers.get(i).isAdmin()) {
												if (!CreateNoticeGroupActivity.selectedShortNumsList.contains(allMembers.get(i).getUserShortNum())) {
													String shortt = allMembers.get(i).getUserShortNum();
													CreateNoticeGroupActivity.oldSpecialGroupMenberIDs.put(shortt+"", "");
													CreateNoticeGroupActivity.selectedShortNumsList.add(shortt);
													TreeNode node = new TreeNode(allMembers.get(i).getName());
													node.setUserShortNum(shortt);
													node.setUserName(allMembers.get(i).getName());
													CreateNoticeGroupActivity.selectedMapNodes.put(shortt+"", node);
												}
											}else{
												if (!CreateNoticeGroupActivity.selectedManagenmentList.contains(allMembers.get(i).getUserShortNum())) {
													String manager =allMembers.get(i).getUserShortNum();
												
													CreateNoticeGroupActivity.oldSpecialGroupManagerIDs.put(manager+"", "");
													CreateNoticeGroupActivity.selectedManagenmentList.add(manager);
													TreeNode node = new TreeNode(allMembers.get(i).getName());
													node.setUserShortNum(manager);
													node.setUserName(allMembers.get(i).getName());
													CreateNoticeGroupActivity.selectedManagerMapNodes.put(manager+"", node);
												}
											}
										}
									}
									

									Message msg = new Message();
									// Message 4 opens the editor once the selections are ready.
									msg.what = 4;
									msg.setData(new Bundle());
									if (handler!=null) {
										handler.sendMessage(msg);
									}
									
									super.run();
								}

							};
							thread.start();
						}
						else{
							Thread thread = new Thread() {
								public void run() {
									if (handler!=null) {
										// Shows the spinner; message 4 below closes this screen.
										handler.sendEmptyMessage(5);
									}
									if (allMembers!=null) {
										// All six shared collections are emptied before they are
										// rebuilt from allMembers.
										CreateNoticeGroupActivity.selectedShortNumsList.clear();
										CreateNoticeGroupActivity.selectedMapNodes.clear();
										CreateNoticeGroupActivity.selectedManagenmentList.clear();
										CreateNoticeGroupActivity.selectedManagerMapNodes.clear();
										CreateNoticeGroupActivity.oldSpecialGroupManagerIDs.clear();
										CreateNoticeGroupActivity.oldSpecialGroupMenberIDs.clear();
								
										for (int i = 0; i < allMembers.size(); i++) {
											
											if (!allMembers.get(i).isAdmin()) {
												if (!CreateNoticeGroupActivity.selectedShortNumsList.contains(allMembers.get(i).getUserShortNum())) {
													String shortt = allMembers.get(i).getUserShortNum();
													CreateNoticeGroupActivity.oldSpecialGroupMenberIDs.put(shortt+"", "");
													CreateNoticeGroupActivity.selectedShortNumsList.add(shortt);
													TreeNode node = new TreeNode(allMembers.get(i).getName());
													node.setUserShortNum(shortt);
													node.setUserName(allMembers.get(i).getName());
													CreateNoticeGroupActivity.selectedMapNodes.put(shortt+"", node);
												}
											}else{
												if (!CreateNoticeGroupActivity.selectedManagenmentList.contains(allMembers.get(i).getUserShortNum())) {
													String manager =allMembers.get(i).getUserShortNum();
													CreateNoticeGroupActivity.oldSpecialGroupManagerIDs.put(manager+"", "");
													CreateNoticeGroupActivity.selectedManagenmentList.add(manager);
													TreeNode node = new TreeNode(allMembers.get(i).getName());
													node.setUserShortNum(manager);
													node.setUserName(allMembers.get(i).getName());
													CreateNoticeGroupActivity.selectedManagerMapNodes.put(manager+"", node);
												}
											}
										}
									}
									Message msg = new Message();
									msg.what = 4;
									msg.setData(new Bundle());
									if (handler!=null) {
										handler.sendMessage(msg);
									}
									super.run();
								}
								
							};
							thread.start();
							
						}
					}
			}
			
			}
		});
	}


	/**
	 * Orders members by name without regard to case, e.g. "Alice" comes before "bob" because
	 * "alice" < "bob". A raw Comparator, so a non-Member argument throws ClassCastException and a
	 * null name throws NullPointerException.
	 */
	class AphaComparator implements Comparator {
		@Override
		public int compare(Object paramT1, Object paramT2) {
			Member node1 = (Member) paramT1;
			Member node2 = (Member) paramT2;
			return node1.getName().toLowerCase().compareTo(node2.getName().toLowerCase());
		}

	}
	
	/**
	 * Builds both progress dialogs and the message handler, then fills members: from the launch
	 * bundle for normal groups, or from the XML on a thread for special groups with groupType 1.
	 */
	public void initVarilad(){
		deleteProgress=new ProgressDialog(this);
		deleteProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		deleteProgress.setIndeterminate(true);
		deleteProgress.setCancelable(false);
		deleteProgress.setMessage(getString(R.string.emergency_str411));
		// Message codes: 1 delete result, 2 group details, 3 XML loaded, 4 open editor, 5 show
		// spinner, 6 history cleared, 7 and 8 shown below.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1) {
					if (progressDialog!=null&&progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A result byte of 0x01 means the server deleted the group; any other value
					// shows the failure toast and keeps the screen open.
					if (msg.getData().getByte("result")  == (byte)0x01) {//success
						
						// Local cleanup runs off the UI thread: notices, cached details blob, the
						// group-list table, the in-memory map entry and the download and record
						// folders.
						LoginActivity.cachedExecutorService.execute(new Runnable() {
							
							@Override
							public void run() {
								try {
									NoticeDataBase  db = new NoticeDataBase(Constants.mContext);
									db.deleteGroupNoticeByGroup(""+groupId, isSpecial); 
									BlobDataBase blobDataBase = new BlobDataBase(Constants.mContext);
									blobDataBase.deleteOne(groupId+"");
									NoticeGroupListDataBase groupListDataBase;
									if (isSpecial) {
										// The list table row and map entry are removed only if the
										// group is still in the map.
										if (BackGroundService.specialGroupList.get(""+groupId)!=null) {
											try {
												OrganizationSpecialNoticeListDB organizationSpecialNoticeListDB = new OrganizationSpecialNoticeListDB(Constants.mContext);
												organizationSpecialNoticeListDB.deleteOne(groupId+"");
											} catch (Exception e) {
											}
											BackGroundService.specialGroupList.remove(""+groupId);
										}
									} else {
										if (BackGroundService.normalGroupList.get(""+groupId)!=null) {
											try {
												groupListDataBase = new NoticeGroupListDataBase(Constants.mContext);
													groupListDataBase.deleteOne(groupId+"");
											} catch (Exception e) {
											}				
											
											BackGroundService.normalGroupList.remove(""+groupId);
										}
									}
									
									
									File delFile1 = new File(Constants.getSDPath()
											+ "/JalsaTec/"
											+ Constants.account + "/organization"
											+ "/"+Constants.account+"/notice/download/"
											+ noticeReceiver.getId()  );
									File delFile2 = new File(Constants.getSDPath()
											+ "/JalsaTec/"
											+ Constants.account + "/organization"
											+ "/"+Constants.account+"/notice/record/"
											+ noticeReceiver.getId()  );
									deleteFileDirSafely(delFile1);
									deleteFileDirSafely(delFile2);
								} catch (Exception e) {
									
								}
							}
						});
						
						// The flag comes from the message data, not the field, and restarts the
						// internal group edit timer only for normal groups.
						if (!msg.getData().getBoolean("isSpecial")) {
							MsgManager.stopTimerTaskMsg(MsgUtil.internal_group_edit_info_timer);
							MsgManager.startTimerTaskMsg(MsgUtil.internal_group_edit_info_timer);
						}
						Toast.makeText(GrroupDetailsActivity.this, R.string.emergency_str210, Toast.LENGTH_SHORT).show();
						finish();
			    		// Nulled after finish so later replies for this screen are dropped.
			    		handler = null;
					}else {
						Toast.makeText(GrroupDetailsActivity.this, R.string.emergency_str211, Toast.LENGTH_SHORT).show();
					}
					
				}else if (msg.what==2) {
					if (progressDialog!=null&&progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A pending edit opens the editor with the reply bundle, plus this group's id
					// and name.
					if(isStartEditActivity){
						
						// A second details reply within 3000 ms is ignored.
						if (System.currentTimeMillis() - oldTime > 3000) {
							oldTime = System.currentTimeMillis();
						} else {
							return;
						}
						Log.i("devtag","isStartEditActivity");
						isStartEditActivity=false;
						Intent intent = new Intent();
						intent.setClass(GrroupDetailsActivity.this, CreateNoticeGroupActivity.class);
						intent.putExtra("isEdit", true);
						intent.putExtra("type", 1);
						Bundle bundle = msg.getData();
						if (isSpecial) {
							NoticeReceiver notice = BackGroundService.specialGroupList.get(""+groupId);
							if (notice!=null) {
								intent.putExtra("name", notice.getName());
							}
						} else {
							NoticeReceiver notice = BackGroundService.normalGroupList.get(""+groupId);
							if (notice!=null) {
								intent.putExtra("name", notice.getName());
							}
						}
						
							bundle.putInt("id", groupId);
							intent.putExtra("bundle", bundle); 
							startActivity(intent);
							finish();	
					}
					else if (!isSpecial) {
						Bundle bundle = msg.getData();
						int listCnt = bundle.getInt("listCnt");
						byte list[] = bundle.getByteArray("list");
						// Replies for another group id are ignored.
						if (bundle.getInt("id")==groupId) {
							members = new ArrayList<Member>();
							CreateNoticeGroupActivity.selectedShortNumsList.clear();
							// each member short number is stored as 8 bytes
							for (int i = 0; i < listCnt; i++) {
								Member member = new Member();
								byte data[] = new byte[8];

								// Member i sits at bytes i*8 to i*8+7, e.g. i=2 copies bytes 16 to
								// 23. The list must hold at least listCnt*8 bytes, or arraycopy
								// throws.
								System.arraycopy(list, i * 8, data, 0, 8);
								long shortNum = ByteUtil.byteToLong(data);
								if (!CreateNoticeGroupActivity.selectedShortNumsList.contains(shortNum+"")) {
									CreateNoticeGroupActivity.selectedShortNumsList.add(shortNum+"");
								}
								member.setUserShortNum(shortNum + "");
								// Creator flag compares with
								// InternalNoticeActiviy.createrShortNum, not this screen's
								// createrShortNum.
								if (shortNum==InternalNoticeActiviy.createrShortNum) {
									member.setCreater(true);
								}
								// A name comes from the contact map; otherwise 0 becomes
								// "Administrator" and any other number shows as its digits, e.g.
								// 1005 becomes "1005".
								String name = ReadContactXmlByPull.allMembersMap.get(shortNum + "");
								if (name!=null) {
									
								
									member.setName(name);
								}else{
									if (shortNum==0l) {
										member.setName("Administrator");
									}else {
										member.setName(shortNum+"");
									}
								}
								members.add(member);
							}
							if (!isSpecial) {
								AphaComparator group = new AphaComparator();
								Collections.sort(members, group);
							}
							if (OrganizationGroupMemberListActivity.handler!=null) {
								OrganizationGroupMemberListActivity.handler.sendEmptyMessage(1);
							}
						}
					}
				}else if (msg.what==3) {

					// Controls show only if the XML gave the current user edit rights and creation
					// is supported.
					if (isEditable&&BusinessConfig.isSupportNoticeCreate) {
						deleteGroupBtn.setVisibility(View.VISIBLE);
						tv_title_right.setVisibility(View.VISIBLE);	
					}else{
						deleteGroupBtn.setVisibility(View.GONE);
						tv_title_right.setVisibility(View.GONE);
					}

					if (myProgress!=null&&myProgress.isShowing()) {
						myProgress.dismiss();
					}
					// members takes a copy of allMembers' entries so the member list screen shows
					// the XML result.
					members.clear();
					members.addAll(allMembers);
					if (OrganizationGroupMemberListActivity.handler!=null) {
						OrganizationGroupMemberListActivity.handler.sendEmptyMessage(1);
					}
				
				}else if (msg.what==4) {
					
					if (myProgress!=null&&myProgress.isShowing()) {
						myProgress.dismiss();
					}
					// Opens the editor at most once per 3000 ms.
					if (System.currentTimeMillis() - oldTime3 > 3000) {
						oldTime3= System.currentTimeMillis();
					} else {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(GrroupDetailsActivity.this, CreateNoticeGroupActivity.class);
					intent.putExtra("isEdit", true);
					Bundle bundle = new Bundle();
					if (isSpecial) {
						NoticeReceiver notice = BackGroundService.specialGroupList.get(""+groupId);
						if (notice!=null) {
							intent.putExtra("name", notice.getName());
						}
					} else {
						NoticeReceiver notice = BackGroundService.normalGroupList.get(""+groupId);
						if (notice!=null) {
							intent.putExtra("name", notice.getName());
						}
					}
					
					bundle.putInt("id", groupId);
					
					if (isSpecial) {
						String shortname = "";
							// The alias bytes are decoded with the default charset and trimmed;
							// with no alias an empty string is sent.
							if (noticeReceiver!=null&&noticeReceiver.getAliaName()!=null) {
								shortname= new String(noticeReceiver.getAliaName()).trim();
							
							}else {
								shortname = "";
							}
						
						
						intent.putExtra("aliaName", shortname);
						// Special groups open the editor with type 2; normal groups launched here
						// carry no type.
						intent.putExtra("type", 2);
					}
					intent.putExtra("bundle", bundle); 
					Log.i("devtag", "clear data");
					startActivity(intent);
					finish();
				
				}else if (msg.what==5) {
					// Shows the spinner only if it is not already visible.
					if (myProgress!=null) {
						if (!myProgress.isShowing()) {
							myProgress.show();
						}
					}
				}else if (msg.what==6) {
					
					if (deleteProgress!=null&&deleteProgress.isShowing()) {
						deleteProgress.dismiss();
					}
					// Finishing the history clear leaves the screen the same way as the back key.
					onBackPressed();
				}else if (msg.what==7) {
					Toast.makeText(Constants.mContext, R.string.emergency_str254, Toast.LENGTH_SHORT).show();
					// Members are dropped and the handler nulled so this closed screen gets no
					// more updates.
					allMembers = new ArrayList<Member>();
					finish();
				    handler = null;
				}else if (msg.what==8) {
					try {
						// The timeout toast appears only if a load was still showing the spinner.
						if (myProgress!=null&&myProgress.isShowing()) {
							myProgress.dismiss();
							Toast.makeText(Constants.mContext, R.string.timeout_info, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
				
				}
				super.handleMessage(msg);
			}
		};
		
		
		
		myProgress=new ProgressDialog(this);
		myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgress.setIndeterminate(true);
		myProgress.setCancelable(false);
		myProgress.setMessage(getString(R.string.emergency_str41));
		if (!isSpecial) {
			// Uses the same packed layout as message 2, but leaves the editor selections
			// untouched.
			Bundle bundle = this.getIntent().getBundleExtra("bundle");
			
			int listCnt = bundle.getInt("listCnt");
			byte list[] = bundle.getByteArray("list");
			members.clear();
			for (int i = 0; i < listCnt; i++) {
				Member member = new Member();
				byte data[] = new byte[8];
				System.arraycopy(list, i * 8, data, 0, 8);
				long shortNum = ByteUtil.byteToLong(data);
				member.setUserShortNum(shortNum + "");
				String name = ReadContactXmlByPull.allMembersMap.get(shortNum + "");
				if (name!=null) {
					member.setName(name);
				}else{
					if (shortNum==0l) {
						member.setName("Administrator");
					}else {
						member.setName(shortNum+"");
					}
				}
				if (shortNum==InternalNoticeActiviy.createrShortNum) {
					member.setCreater(true);
				}
				members.add(member);
			}
			if (!isSpecial) {
				AphaComparator group = new AphaComparator();
				Collections.sort(members, group);
			}
			if (OrganizationGroupMemberListActivity.handler!=null) {
				OrganizationGroupMemberListActivity.handler.sendEmptyMessage(1);
			}
		}else{
		
			
			// Special members are loaded only for groupType 1, matching the member list visibility
			// set in initView.
			if (InternalNoticeSendActivity.groupType ==1) {
				myProgress.show();
				Thread thread = new Thread() {

					@Override
					public void run() {
						File dir = new File(Constants.getSDPath() + "/JalsaTec/"+ Constants.account + "/organization"
								+ "/" + Constants.account + "/xml/group_members");
						// The folder is created so the download has somewhere to write.
						if (!dir.exists()) {
							dir.mkdirs();
						}
						File xmlFile = new File(Constants.getSDPath()
								+ "/JalsaTec/" + Constants.account + "/organization"
								+ "/"+Constants.account+"/xml/group_members"+"/"+groupId+".xml");
						ReadXML readXML = new ReadXML();
						// A fresh list is assigned before parsing; after a failed load it is
						// empty, isEditable stays false, and message 3 hides the controls.
						allMembers = new ArrayList<Member>();
						if (!xmlFile.exists()) {
							try {
								readXML.downNoticeXml(noticeReceiver.getUrl(), 1,
										groupId, (int)noticeReceiver.getTime());//下载xml
								readXML.readLocalNoticeXml(new FileInputStream(xmlFile), allMembers);
							} catch (Exception e) {
								MyLog.write("downNoticeMembersXml GroupDetailsActi", "error="+e.toString());
								e.printStackTrace();
							}
						} else { // 文件存在读取文件
							try {
								readXML.readLocalNoticeXml(new FileInputStream(xmlFile),
										allMembers);
							} catch (Exception e) {
								MyLog.write("downNoticeMembersXml GroupDetailsActi", "error="+e.toString());
								e.printStackTrace();
							}
						}
						MyLog.write("devtag","readmember3");
						if (allMembers.size()>0) {
							Log.i("devtag", "InternalNoticeSendActivity.allMembers.size()");
							
							for (int i = 0; i < allMembers.size(); i++) {
								Member member =allMembers.get(i);
								// Short numbers are compared as text; the first match decides,
								// with "0" meaning no edit right and any other value granting it.
								if (member.getUserShortNum().equals(""+BusinessLoginActivity.shorNum)) {
									Log.i("devtag","readmember4 member.getEditauth()="+member.getEditauth());
									if (member.getEditauth().equals("0")) {
										isEditable=false;
									}else {
										isEditable=true;
									}
									break;
								}
							}
						} 

						if (handler!=null) {
							// Message 3 hides the spinner, sets control visibility and copies the
							// members.
							handler.sendEmptyMessage(3);
						}
						Log.i("devtag","readmember4 isEditable="+isEditable);
						super.run();
					}

				};
				thread.start();
				Log.i("devtag","readmember5");
			}
		}
		
			
	}
		
		
}
