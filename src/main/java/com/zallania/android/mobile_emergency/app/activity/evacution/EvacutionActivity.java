/*
 * Shows a sorted, expandable list of evacuation map nodes taken from ReadXML.mapTreeNodes and lets
 * the user refresh the map data. onCreate finds the views, builds the list and installs a static
 * Handler that other code posts to: message 1 opens a map, 2 ends an update, 3 and 5 rebuild the
 * list, 4 rechecks staleness and 6 redraws the adapter. Data counts as stale when a MyXml entry in
 * ReadXML.mapUrls is unread, a tree node needs an update, or a child's map file is missing from
 * the account's map directory. The update button queues unread entries, starts ReadXML.readMapXml
 * and starts a polling thread that posts message 2 when the read finishes.
 */
package com.zallania.android.mobile_emergency.app.activity.evacution;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.adapter.MapTreeAdapter;
import com.zallania.android.mobile_emergency.app.entity.MapXml;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvacutionActivity  extends BaseActivity {
	ImageView iv_back;
	TextView tv_title;
	ImageView updateBtn;
	ListView mapListView;
	RelativeLayout updateLay;
	ProgressBar loadingProgressBar;
	TextView updateTextView;
	/**
	 * When false, because of a back press or a map being opened, onStop leaves Constants.isStop
	 * untouched.
	 */
	boolean isNeedStop = true;
	MapTreeAdapter mapTreeAdapter;
	/**
	 * Static, so it outlives this instance: true while a map read is running, which makes initView
	 * show the spinner again when the activity is recreated.
	 */
	public static boolean isUpdateNow = false;
	public static boolean isSomeFileNoExits = false;
	/**
	 * Static entry point for other classes; set in initVarilad and cleared in onDestroy only while
	 * it still belongs to this instance.
	 */
	public static Handler handler = null;
	/**
	 * Static staleness flag: initView resets it and sets it, and message 2 can only clear it,
	 * because the handler branches use local variables of the same name.
	 */
	public static boolean isChanged = false;
	/**
	 * The same list object is given to MapTreeAdapter, so it is refilled in place rather than
	 * replaced.
	 */
	List<TreeNode> mapNodes = new ArrayList<TreeNode>();
	/**
	 * Remembers the handler this instance created, so onDestroy does not clear a static handler
	 * that a newer instance has installed.
	 */
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initVarilad because mapListView is only found at the end of
		// initView, and initListener needs iv_back and updateBtn.
		setContentView(R.layout.evaution_activity);
		Constants.mContext = EvacutionActivity.this; 
		
		Constants.isStop = false;
		isNeedStop = true;
		initMaps();
		initView();
		initVarilad();
		initListener();
		JNIMsgProxy.flag="EvacutionActivity";
		super.onCreate(savedInstanceState);
		
	}

	public void initMaps() {
	}
	
	/**
	 * Rebuilds mapNodes from the values of ReadXML.mapTreeNodes, sorted by
	 * SortUtils.nodeComparator, and keeps expansion: for example, if a directory node with
	 * schoolId 7 was expanded, every new node with schoolId 7 is marked expanded. Nodes are never
	 * collapsed here. An exception before the clear leaves the old list in place.
	 */
	public void initListData(){
		try{
			List<TreeNode> tempList=new ArrayList<TreeNode>();
			Map<String,String> expandMap=new HashMap<String,String>();
			try {
				for (int i = 0; i < mapNodes.size(); i++) {
					TreeNode node = mapNodes.get(i);
					if (node.getIsDirectory() && node.isExpanded()) {
						// Only the presence of the key matters; the value is an empty string.
						expandMap.put(node.getSchoolId() + "", "");
					}
				}
			}catch (Exception cre){
				
			}
			for (String key : ReadXML.mapTreeNodes.keySet()) {
				TreeNode node=ReadXML.mapTreeNodes.get(key);
				String expandValue=expandMap.get(node.getSchoolId() + "");
				if(expandValue != null) {
					node.setExpanded(true);
				}
				tempList.add(node);
			}
			Collections.sort(tempList,SortUtils.nodeComparator);
			// Cleared and refilled, not reassigned, so that the adapter holding this list sees the
			// new contents.
			mapNodes.clear();
			mapNodes.addAll(tempList);
		}catch(Exception e){
			
		}
	}

	public void initVarilad() {
		initListData();
		if(mapTreeAdapter == null) {
			mapTreeAdapter = new MapTreeAdapter(EvacutionActivity.this, mapNodes);
			mapListView.setAdapter(mapTreeAdapter);
		}else{
			mapTreeAdapter.notifyDataSetChanged();
		}
		// Created on the main thread in onCreate, so messages from background threads are handled
		// on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					Bundle bundle = msg.getData();
					String url = bundle.getString("mapName");
					try {
						// The local file name replaces "%20" with "_", for example "floor%201.png"
						// becomes "floor_1.png", while MapActivity still gets the unchanged url.
						String mapName = url.replace("%20", "_");
						File mapFile = new File(Constants.getSDPath() + "/"
								+ "JalsaTec" + "/" + Constants.account + "/" + "organization/" +Constants.account + "/map/" 
								+ mapName);
						// A missing or empty map file shows a toast and opens nothing; if building
						// the path throws, the map is opened anyway.
						if (!mapFile.exists() || mapFile.length() <= 0) {
							Toast.makeText(EvacutionActivity.this,
									R.string.emergency_str433,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
					}
					String id = bundle.getString("id");
					Intent intent = new Intent();
					intent.setClass(EvacutionActivity.this, MapActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("id", id);
					// Opening a map is not a real stop, so onStop must not set Constants.isStop.
					isNeedStop = false;
					startActivity(intent);
					
				}else if (msg.what == 2) {
					// Posted by the polling thread in loadIcon once ReadXML.readMapFinished is
					// true; it ends update mode and recomputes staleness to decide whether the
					// update banner stays visible.
					isUpdateNow = false;
					if(loadingProgressBar != null) {
						loadingProgressBar.setVisibility(View.GONE);
					}
					if(updateLay != null) {
						updateLay.setVisibility(View.GONE);
					}
					if(loadingProgressBar != null) {
						loadingProgressBar.setVisibility(View.GONE);
					}
					if (updateTextView != null) {
						updateTextView.setText(R.string.emergency_str281);
					}
					if (updateBtn != null) {
						updateBtn.setVisibility(View.VISIBLE);
					}
					// Local variable that shadows the static field, so the static flag is only
					// ever cleared in this branch (below), never set.
					boolean isChanged = false;
					for (Map.Entry<String, MyXml> entry : ReadXML.mapUrls.entrySet()) {
						MyXml myXml = entry.getValue();
						if (!myXml.isReaded()) {
							isChanged = true;
							break;
						}
					}
					if (!isChanged) {
						try {
							for (String key : ReadXML.mapTreeNodes.keySet()) {
								TreeNode node=ReadXML.mapTreeNodes.get(key);
								if(node.isNeedUpdate()) {
									isChanged = true;
									break;
								}
								List<TreeNode> childNodeList = node.getChildNodes();
								// The break below only leaves this child loop; the outer loop
								// continues, but the result is already true.
								for (int s = 0; s < childNodeList.size(); s++) {
									TreeNode tempNode = childNodeList.get(s);
									String mapName = tempNode.getMapName().replace("%20", "_");
									File mapFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+
												Constants.account+"/map/"+mapName);
									if(!mapFile.exists()) {
										isChanged = true;
										break;
									}
								}
							}
							
						} catch (Exception e) {
						}
					}
					if(!isChanged) {
						EvacutionActivity.isChanged = false;
						if(updateLay != null) {
							updateLay.setVisibility(View.GONE);
						}
					}else {
						if(updateLay != null) {
							updateLay.setVisibility(View.VISIBLE);
						}
					}
					if(mapTreeAdapter != null) {
						mapTreeAdapter.notifyDataSetChanged();
					}
					// Tells BusinessMainActivity, through message 11, that the map update is done.
					if(BusinessMainActivity.handler != null){
					    BusinessMainActivity.handler.sendEmptyMessage(11);
					 }
					
				}else if(msg.what == 3) {
					try {
						initListData();
						if(mapTreeAdapter == null) {
							mapTreeAdapter = new MapTreeAdapter(EvacutionActivity.this, mapNodes);
							mapListView.setAdapter(mapTreeAdapter);
						}else{
							mapTreeAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
				}else if(msg.what == 4) {
					if(updateLay != null){
						Log.i("lujingang", "Eva hander1=4");
						// Skipped while an update is running, so that the banner showing progress
						// is not hidden.
						if (!isUpdateNow) {
							boolean isChanged = false;
							for (Map.Entry<String, MyXml> entry : ReadXML.mapUrls.entrySet()) {
								MyXml myXml = entry.getValue();
								if (!myXml.isReaded()) {
									isChanged = true;
									break;
								}
							}
							if (!isChanged) {
								try {
									for (String key : ReadXML.mapTreeNodes.keySet()) {
										TreeNode node=ReadXML.mapTreeNodes.get(key);
										if(node.isNeedUpdate()) {
											isChanged = true;
											break;
										}
										List<TreeNode> childNodeList = node.getChildNodes();
										for (int s = 0; s < childNodeList.size(); s++) {
											TreeNode tempNode = childNodeList.get(s);
											String mapName = tempNode.getMapName().replace("%20", "_");
											File mapFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+
													Constants.account+"/map/"+mapName);
											if(!mapFile.exists()) {
												isChanged = true;
												break;
											}
										}
									}
								} catch (Exception e) {
								}
							}
							Log.i("lujingang", "Eva hander2=4 isChanged="+isChanged);
							if (isChanged) {
								updateLay.setVisibility(View.VISIBLE);
							} else {
								updateLay.setVisibility(View.GONE);
							}
						}
					
					}
				}else if (msg.what == 5) {
                    try {
                        initListData();
                        if(mapTreeAdapter == null) {
                            mapTreeAdapter = new MapTreeAdapter(EvacutionActivity.this, mapNodes);
                            mapListView.setAdapter(mapTreeAdapter);
                        }else{
                            mapTreeAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
				} else if (msg.what == 6) {
                    if (Constants.mContext != null) {
                    	// Redraws only when this activity is the current context recorded in
                    	// Constants.
                    	if (Constants.mContext instanceof EvacutionActivity) {
                            if(mapTreeAdapter != null){
                                mapTreeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                
                }
				super.handleMessage(msg);
			}
		};
		ownHandler = handler;
	}

	public void initView() {
		this.tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.evacuation_str3);
		this.iv_back = (ImageView) findViewById(R.id.back_btn);
		this.updateLay = (RelativeLayout) findViewById(R.id.update_emergency_lay);
		this.loadingProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		this.updateBtn = (ImageView)findViewById(R.id.update_btn);
		this.updateTextView = (TextView)findViewById(R.id.update_textview);
		// An update started by an earlier instance is still running, so the spinner and the
		// in-progress text are restored; loadIcon starts no thread here because isUpdateNow is
		// true.
		if(isUpdateNow) {
			loadIcon();
			updateBtn.setVisibility(View.GONE);
			updateTextView.setText(R.string.emergency_str282);
		}
		EvacutionActivity.isChanged = false;
		for (Map.Entry<String, MyXml> entry : ReadXML.mapUrls.entrySet()) {
			MyXml myXml = entry.getValue();
			if (!myXml.isReaded()) {
				// No local variable here, so this writes the static field.
				isChanged = true;
				break;
			}
		}
		if (!isChanged) {
			try {
				for (String key : ReadXML.mapTreeNodes.keySet()) {
					TreeNode node=ReadXML.mapTreeNodes.get(key);
					if(node.isNeedUpdate()) {
						isChanged = true;
						break;
					}
					List<TreeNode> childNodeList = node.getChildNodes();
					for (int s = 0; s < childNodeList.size(); s++) {
						TreeNode tempNode = childNodeList.get(s);
						String mapName = tempNode.getMapName().replace("%20", "_");
						File mapFile = new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+
								Constants.account+"/map/"+mapName);
						if(!mapFile.exists()) {
							isChanged = true;
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		Log.i("lujingang", "isChanged="+isChanged);
		// The banner appears when the data is stale or an update is running.
		if (isChanged || isUpdateNow) {
			updateLay.setVisibility(View.VISIBLE);
		} else {
			updateLay.setVisibility(View.GONE);
		}
		// Found last; initVarilad depends on this assignment.
		this.mapListView = (ListView)findViewById(R.id.map_listview);
	}

	public void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline mode shows a network error and starts no update.
				if (Constants.isOffline) {
					Toast.makeText(EvacutionActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				Log.i("lujingang", "ReadXML.mapUrls.size="+ReadXML.mapUrls.size());
				Log.i("lujingang", "ReadXML.exitsMapUrls.size="+ReadXML.exitsMapUrls.size());
				// A new list on each press, holding the unit id, version and url of every unread
				// map entry, for readMapXml to fetch.
				JNIMsgProxy.mapUrlList = new ArrayList<MapXml>();
				for (Map.Entry<String, MyXml> entry : ReadXML.mapUrls.entrySet()) {
					MyXml myXml = entry.getValue();
					if(!myXml.isReaded()) {
						MapXml mapXml = new MapXml();
						mapXml.setUnitId(myXml.getSchoolId());
						mapXml.setVersion(myXml.getVersion());
						mapXml.setUrl(myXml.getUrl());
						JNIMsgProxy.mapUrlList.add(mapXml);
					}
				}
				// Reset before polling starts so that the thread waits for this read rather than
				// an earlier one.
				ReadXML.readMapFinished = false;
				// Called before isUpdateNow is set to true because loadIcon only starts the
				// polling thread while it is false.
				loadIcon();
				isUpdateNow = true;
				updateBtn.setVisibility(View.GONE);
				updateTextView.setText(R.string.emergency_str282);
				new ReadXML().readMapXml();
				
			}
		});
		
	}
	
	/**
	 * Shows the spinner and, unless an update is already running, starts a thread that checks
	 * ReadXML.readMapFinished every 1000 ms and then posts message 2.
	 */
	public void loadIcon() {
		if(loadingProgressBar != null) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		if (!isUpdateNow) {
			// Poll until the map XML has been read, then refresh the UI
			new Thread() {
				public void run() {
					while (!ReadXML.readMapFinished) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (handler != null) {
						handler.sendEmptyMessage(2);
					} else {
						// With no activity left to handle message 2, the thread clears update mode
						// itself so the next instance does not show a spinner forever.
						isUpdateNow = false;
					}
					super.run();
				}
			}.start();
		}
	}

	@Override
	public void onBackPressed() {
        // Leaving with back should not mark the app as stopped in onStop.
        isNeedStop = false;
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onRestart() {
		JNIMsgProxy.flag="EvacutionActivity";
		isNeedStop = true;
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Constants.mContext  = EvacutionActivity.this;
		// Makes sure the account's storage directories exist before maps are read or written.
		makDir();
		Constants.isStop = false;
		isNeedStop = true;
		if(BackGroundService.handler != null) {
			// Asks the background service, one second from now, to handle message 16.
			BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
		}
		if(mapTreeAdapter != null) {
			mapTreeAdapter.notifyDataSetChanged();
		}
		JNIMsgProxy.flag="EvacutionActivity";
		super.onResume();
		// Closes at once when Constants.isActive is false, after the resume steps above have
		// already run.
		if(!Constants.isActive){
			finish();
		}
		
		if (MsgHandler.mainHandler != null) {
	           Message msg = new Message();
	           // The background unread count is reset to zero before the main handler is told with
	           // message 5.
	           Constants.backgroundUnReadCount=0;
	           msg.what = 5;
	           MsgHandler.mainHandler.sendMessage(msg);
	        }
		
	}

	 /**
	  * Builds paths under the SD path and JalsaTec, mostly nested under organization/ and then the
	  * account, and creates each one that is missing with mkdirs; any exception is swallowed and
	  * the remaining directories are skipped.
	  */
	 public void makDir(){
			try {
				Log.i("lujingang","makDir1");
				File logdir = new File(Constants.getSDPath() + "/JalsaTec/log/");
				Log.i("lujingang","makDir2");
				File rosterDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/roster");
				// 创建地图文件夹
				File mapDir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/");
				// 创建地图协议文件
				File mapXMLdir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/map");
				//创建本地录音存储目录
				File recorddir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/record/");
				//创建本地录音下载存储目录
				File downloaddir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/notice/download/");
				//创建本地未收件学生名单读取文件
		        File absencedir  = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/absence/");
				//创建角色id的图片存放文件夹
				File sponsorImagedir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/sponsor_image/");		
				//创建人员组的协议存放目录
				File groupdir    = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/xml/group_members/");

				if(!absencedir.exists()){
					absencedir.mkdirs();
				}
				if(!sponsorImagedir.exists()){
					sponsorImagedir.mkdirs();
				}
				if(!groupdir.exists()){
					groupdir.mkdirs();
				}
				if (!logdir.exists()) {
					logdir.mkdirs();
				}
				if (!rosterDir.exists()) {
					rosterDir.mkdirs();
				}
				if (!mapDir.exists()) {
					mapDir.mkdirs();
				}
				if (!mapXMLdir.exists()) {
					mapXMLdir.mkdirs();
				}
				if(!recorddir.exists()){
					recorddir.mkdirs();
				}
				if(!downloaddir.exists()){
					downloaddir.mkdirs();
				}
				
			} catch (Exception e) {
			}
		}
	 
	 @Override
	protected void onStop() {
		 // isStop is set only when the activity goes to the background for another reason than
		 // back or opening a map.
		 if(isNeedStop) {
			 Constants.isStop = true;	 
		 }
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		if (ownHandler != null) {
			// Drops pending messages so that none reaches the views of a destroyed activity.
			ownHandler.removeCallbacksAndMessages(null);
			// Only cleared while it is still this instance's handler, since a newer instance may
			// already have installed its own.
			if (handler == ownHandler) {
				handler = null;
			}
		}
		super.onDestroy();
	}

}
