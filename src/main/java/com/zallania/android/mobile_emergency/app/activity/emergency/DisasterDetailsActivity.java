/*
 * Shows one checklist of a disaster plan in two tabs, lets the user answer its items and posts the
 * answers as JSON to a checklist URL. onCreate picks the Disaster from ReadXML.disastersList1 by
 * the "position" extra, and it picks the item list from that Disaster's question map under the
 * action name plus actionId. initView then builds the list adapters and the message handler, and
 * initListener wires the back buttons, the tabs and the submit button. Edits arrive through the
 * adapter's change listener and through numbered messages posted to the static handler; these
 * update the shared static checkItems list and the Disaster. hasDataToSubmit decides whether the
 * submit button is enabled, and onBackPressed serializes the whole disaster map into the local
 * database before finishing.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.DisastrDetailsAdapter;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Communication;
import com.zallania.android.mobile_emergency.app.entity.Disaster;
import com.zallania.android.mobile_emergency.app.entity.Option;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyEditDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the spell checker listener so that onResume can pass this activity to
 * newSpellCheckerSession; both suggestion callbacks are empty, so any results are dropped.
 */
@SuppressLint("NewApi")
public class DisasterDetailsActivity extends BaseTabActivity implements SpellCheckerSession.SpellCheckerSessionListener{
	/**
	 * initView sets this to ownHandler, and onDestroy resets it to null only while it still refers
	 * to this instance's handler. Because it is public and static, code outside this instance can
	 * post the numbered messages handled there.
	 */
	public static Handler handler;
	LoadingDialog myProgress;
	/**
	 * Tab icons in the order composeLayout was called: index 0 belongs to tab "one" and index 1 to
	 * tab "two". onTabChanged swaps their drawables by these indexes.
	 */
	public List<ImageView> imageList = new ArrayList<ImageView>();
	ListView disasterListView;
	ListView communicationListView;
	/**
	 * Index of this disaster in ReadXML.disastersList1, read from the "position" extra with a
	 * default of 0. The message handler writes a replaced Disaster back at this index.
	 */
	int position;

	JSONObject jsonObjectData; 
	DisastrDetailsAdapter disastrDetailsAdapter;

	CommunicationAdapter communicationAdapter;
	/**
	 * Either 0 or 1, matching the tab specs "one" and "two"; it picks which tab label is coloured
	 * blue.
	 */
	int mCurSelectTabIndex;
	TextView question1;
	EditText question1_ediText;
	TextView question2;
	EditText question2_ediText;
	TextView question3;
	EditText question3_ediText;
	TextView question4;
	EditText question4_ediText;
	TextView question5;
	EditText question5_ediText;
	TextView title_textview;
	ImageView iv_back_btn;
	ImageView iv_back_btn2;
	TextView tv_title2;
	TextView submitdisasterButton;
	/**
	 * Together with actionString, forms the key into the disaster's question and communication
	 * maps. For example, action "Lockdown" with id 3 gives the key "Lockdown3".
	 */
	int actionId;
	Disaster disaster;
	List<Communication> communications;
	/**
	 * Static, so a later instance overwrites it; onCreate reads it from the "action" extra and
	 * initView shows it as the title.
	 */
	private static String actionString = "";
	/**
	 * Lower-cased role with every space removed, so " Site Lead" becomes "sitelead".
	 */
	private static String roleString = "";
	/**
	 * Set to false when a request is sent and to true when the result message (what 1) arrives, so
	 * message 6 reports failure only when no result came in.
	 */
	boolean isSubmitRes = false;
	/**
	 * Set during submit when any item carries a choice, an answer or a comment; while it stays
	 * false, no request is sent.
	 */
	boolean isChoosed = false;
	/**
	 * Holds the dialog opened by message 7; while it is showing, a late result message skips its
	 * result dialogs.
	 */
	MyMessageDialog timeoutDialog;
	/**
	 * Shared static list of the current checklist's items. The adapter, hasDataToSubmit, the
	 * submit builder and the message handlers all read it, and several places replace it with a
	 * new list.
	 */
	public static List<CheckItem> checkItems;
	/**
	 * True when the visible window is more than 80% of the decor view's height; the layout
	 * listener added in onResume keeps it updated.
	 */
	public static boolean isHidden = true;
	private SpellCheckerSession mScs;
	TabHost tabHost;
	/**
	 * Kept so that onPause can detach the same listener that onResume attached.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	private Handler ownHandler;


	@SuppressLint("NewApi")
	@Override
	protected void onPause(){
		// isStop is set to true here and in onStop, and to false in onCreate and onRestart.
		Constants.isStop = true;

		// onResume creates a new session and a new listener each time, so both are released here;
		// without the removal, listeners would pile up across pause and resume.
		if (mScs != null) {
			mScs.close();
		}

		if (layoutListener != null) {
			getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			layoutListener = null;
		}

		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume(){
		final TextServicesManager tsm = (TextServicesManager) getSystemService(
				Context.TEXT_SERVICES_MANAGER_SERVICE);
		// Passing null for both the bundle and the locale, with the last flag true, asks for the
		// user's spell checker language settings; results go to the empty callbacks at the end of
		// this class.
		mScs = tsm.newSpellCheckerSession(null, null, this,
				true);

		// Constants.mContext points at this activity while it is resumed; the result handler
		// checks it before showing its dialogs.
		Constants.mContext = this;
		if(BackGroundService.handler!=null){
			// Posts message 16 to the background service after one second; nothing is sent if that
			// handler is not set.
			BackGroundService.handler.sendEmptyMessageDelayed(16,  1000);
		}

		// track whether the soft keyboard is hidden
		final View decordView = getWindow().getDecorView();
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				decordView.getWindowVisibleDisplayFrame(r);
				int visibleDecorHeight = r.bottom - r.top ;
				int decorHeight = decordView.getHeight();
				// Ratio test on the decor view: at a height of 2000 px, a visible frame of 1900 px
				// gives 0.95 and marks the keyboard hidden, while 1200 px gives 0.6 and marks it
				// shown.
				if(visibleDecorHeight/(double)decorHeight>0.8){
					isHidden = true;
				}else{
					isHidden = false;
				}

				Log.i("lujingang", "isHidden="+isHidden);
			}


		};
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		super.onResume();
		// Finishes right after resuming when the app is flagged inactive; the rest of this method
		// still runs.
		if(!Constants.isActive)
			finish();
		if(MsgHandler.mainHandler!=null){
			Message msg = new Message();
			// The unread count is reset before message 5 tells the main handler.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}


	@Override                     
	public void onBackPressed() {
		// Saves the in-memory disaster map on a worker thread while the activity finishes at once,
		// so the write may complete after the screen is gone; the thread uses this activity as the
		// database context.
		new Thread(){

			@Override
			public void run() {
				DisasterDataBase disasterDataBase = new DisasterDataBase(DisasterDetailsActivity.this);
				ConcurrentHashMap<String, List<Disaster>> tmpMap= ReadXML.disasterMaps;
				// Nothing is stored if the map was never loaded.
				if(tmpMap==null){
					return;
				}

				byte[] bytes = null;
				try {
					//convert map to byte array  
					try {
						// Java serialization turns the whole map into one byte array, which
						// becomes the database row's value. If serialization fails, bytes stays
						// null and nothing is written.
						ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
						ObjectOutputStream oos = new ObjectOutputStream(bos); 
						oos.writeObject(tmpMap);
						oos.close();
						bytes = bos.toByteArray();
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					} 

					long result;
					if(bytes!=null){
						// The role comparison is trimmed and case-insensitive, and a null role
						// becomes the text "null" through concatenation. The row key is the
						// account plus the lower-cased, trimmed role: for example, account "u1"
						// with role " Staff " gives "u1staff".
						if((""+DisastersActivity.selectRole).trim().toLowerCase().equals((""+BusinessConstants.role).trim().toLowerCase())){
							Log.i("lujingang", "DataBase selectRole="+DisastersActivity.selectRole);
							// Works as an upsert: an existing row for the key is updated,
							// otherwise a new row is inserted.
							if(disasterDataBase.findDisaster(Constants.account+(""+BusinessConstants.role).trim().toLowerCase())!=null){
								result = disasterDataBase.updateDisaster(
										bytes, 
										Constants.account+(""+BusinessConstants.role).trim().toLowerCase()
										);
								Log.i("lujingang", "DataBase updateDisaster selectRole="+DisastersActivity.selectRole+"result="+result);

							}else{
								result = disasterDataBase.insertData(Constants.account+(""+BusinessConstants.role).trim().toLowerCase(),bytes);	
								Log.i("lujingang", "DataBase insertData selectRole="+DisastersActivity.selectRole+"result="+result);

							}
						}else{
							// When the selected role differs from the user's role, the row is
							// keyed by the selected role instead, with the same update-or-insert
							// rule.
							byte[] hasBytes = disasterDataBase.findDisaster(Constants.account+(""+DisastersActivity.selectRole).trim().toLowerCase());
							Log.i("lujingang", "DisastersActivity.selectRole="+DisastersActivity.selectRole);
							if(	hasBytes != null){
								long upResult = disasterDataBase.updateDisaster(
										bytes, 
										Constants.account+(""+DisastersActivity.selectRole).trim().toLowerCase()
										);
								Log.i("lujingang", "updateDisaster.result="+upResult);
							}else{
								long insertResult = disasterDataBase.insertData(Constants.account+(""+DisastersActivity.selectRole).trim().toLowerCase(),bytes);
								Log.i("lujingang", "insertData.result="+insertResult);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				super.run();
			}

		}.start();


		// finish is called before super.onBackPressed and does not wait for the saving thread.
		finish();
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disaster_details_activity);
		Constants.mContext = this;
		Constants.isStop = false;

		isHidden = true;
		JNIMsgProxy.flag = "DisasterDetailsActivity";

		tabHost = getTabHost();
		// Adds the checklist tab and the communications tab; composeLayout appends each tab's icon
		// to imageList in this order.
		tabHost.addTab(tabHost
				.newTabSpec("one")
				.setIndicator(composeLayout(getString(R.string.evacuation_str1), R.drawable.disaster_tab1_sel))
				.setContent(R.id.disaster_lay1));
		tabHost.addTab(tabHost
				.newTabSpec("two")
				.setIndicator(composeLayout(getString(R.string.evacuation_str2), R.drawable.disaster_tab2_nosel))
				.setContent(R.id.disaster_lay2));
		tabHost.setCurrentTab(0);

		// Reads the Disaster at the "position" extra, defaulting to index 0.
		disaster = ReadXML.disastersList1.get(getIntent().getIntExtra("position", 0));

		checkItems = new ArrayList<CheckItem>();//这里初始化是为了下面第一次缓存数据时不报空指，后面会赋值
		try{
			// In emergency mode the role is always reloaded from the per-account preferences file
			// under "roleGroup"; otherwise it is loaded only when unset or blank. Any exception
			// here leaves the role as it was.
			if(BusinessMainActivity.isEmergency){
				BusinessConstants.role = getSharedPreferences("business_user_info"+Constants.account, 0).getString("roleGroup", "");
			}else{
				if(BusinessConstants.role==null||BusinessConstants.role.trim().equals("")){
					BusinessConstants.role = getSharedPreferences("business_user_info"+Constants.account, 0).getString("roleGroup", "");
				}
			}
		}catch(Exception e){
		}
		actionString = getIntent().getStringExtra("action");

		actionId = getIntent().getIntExtra("actionId", 0);
		roleString = BusinessConstants.role.toLowerCase().replace(" ", "");

		try {
			// Looks up the item list under the trimmed action plus actionId. If the lookup throws,
			// the empty list set above stays; a missing key gives null, which the adapter setup in
			// initView replaces with an empty list.
			checkItems = disaster.getQuestionStrings().get(actionString.trim()+actionId);
		} catch(Exception e) {
		}
		position = getIntent().getIntExtra("position", 0);
		// initView must run first, because initListener attaches listeners to the views that
		// initView looks up.
		initView();
		initListener();

		BackGroundService.tabId = 0;
		mCurSelectTabIndex = 0;
		// Starts on tab 0 and colours its label blue (argb 255, 5, 153, 233) and the other labels
		// grey (176, 176, 176). A missing label throws, and that label is skipped.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
			if(i==mCurSelectTabIndex){
				try{
					TextView tv = (TextView)tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
					Log.i("lujingang", "tv==null"+(tv==null));
					tv.setTextColor(Color.argb(255, 5, 153, 233));
				}catch(Exception e){
				}

			}else{
				try {
					TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
					tv.setTextColor(Color.argb(255, 176, 176, 176));
				}catch(Exception e){
				}
			}

		}

		try{
			// Stops any running report timer, such as the one the submit button starts.
			MsgManager.stopTimerTaskMsg(MsgUtil.disaster_report_timer);
		}catch(Exception e){
		}
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void initView() {
		title_textview = (TextView) findViewById(R.id.tv_common_title);
		tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
		tv_title2.setText(R.string.evacuation_str2);
		submitdisasterButton = (TextView) findViewById(R.id.tv_send);
		submitdisasterButton.setVisibility(View.VISIBLE);
		submitdisasterButton.setText(R.string.Submit);
		// Submit starts disabled and grey until hasDataToSubmit finds some input.
		submitdisasterButton.setEnabled(false);
		submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
		iv_back_btn = (ImageView) findViewById(R.id.back_btn);
		iv_back_btn2 = (ImageView) findViewById(R.id.back_btn2);
		title_textview.setText(actionString);
		communicationListView = (ListView) findViewById(R.id.communications_listview);
		disasterListView = (ListView) findViewById(R.id.listview_disaster);
		// This handler posts a message to itself, so the adapters are built on a later pass of the
		// main looper, after onCreate has returned and initListener has run.
		new Handler(){

			@SuppressLint("NewApi")
			public void handleMessage(android.os.Message msg) {
				// A missing key leaves checkItems null; replacing it with an empty list keeps the
				// adapter and hasDataToSubmit from failing.
				if (checkItems == null) {
					checkItems = new ArrayList<CheckItem>();
				}

				// The adapter reports each edit through changeInfo, which re-runs hasDataToSubmit
				// and toggles the button between enabled blue and disabled grey.
				disastrDetailsAdapter = new DisastrDetailsAdapter(DisasterDetailsActivity.this, checkItems,new DisastrDetailsAdapter.DataChangedListener() {
					public void changeInfo() {
						if(hasDataToSubmit()){
							submitdisasterButton.setEnabled(true);
							submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
						}else{
							submitdisasterButton.setEnabled(false);
							submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
						}
					}
				});
				disasterListView.setAdapter(disastrDetailsAdapter);

				try{
					Log.i("lujingang", "1 actionString="+actionString+"key="+(""+actionString).trim()+actionId);
					// Communications come from the comm map under the same action-plus-id key,
					// trimmed like the question lookup in onCreate.
					communications=disaster.getCommMap().get((""+actionString).trim()+actionId);
					Log.i("lujingang", "2");
				}catch(Exception e){
				}

				// check whether any item choosed
				if(hasDataToSubmit()){
					submitdisasterButton.setEnabled(true);
					submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
				}else{
					submitdisasterButton.setEnabled(false);
					submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
				}
				// Falls back to an empty list, so the communications tab shows no rows instead of
				// failing.
				if (communications == null) {
					Log.i("lujingang", "1 communications=null"+(disaster.getCommMap().get("sa31")==null)+(disaster.getCommMap().get("sa21")==null)	);
					communications = new ArrayList<Communication>();
				}

				Log.i("lujingang", "1 communications=size="+communications.size());
				communicationAdapter = new CommunicationAdapter(
						DisasterDetailsActivity.this, communications);
				communicationListView.setAdapter(communicationAdapter);


				super.handleMessage(msg);
			}

		}.sendEmptyMessage(1);

		// Handles the numbered messages: 1 is the submit result, 3 opens the comment editor, 4
		// saves the items into the disaster, 5 replaces the disaster, 6 reports failure if no
		// result came, and 7 shows the emergency_str167 dialog. Code 2 and any other code only
		// reach super.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					// Marks the result as received first, so a later message 6 does not show a
					// second failure dialog.
					isSubmitRes = true;
					if(myProgress!=null&&myProgress.isShowing()){
						myProgress.dismiss();
					}

					try{
						MsgManager.stopTimerTaskMsg(MsgUtil.disaster_report_timer);
					}catch(Exception e){
					}

					try{
						// While the message 7 dialog is open, the result is dropped after the
						// progress dialog closes: there is no result dialog and no reset.
						if(timeoutDialog!=null&&timeoutDialog.isShowing()){
							return;
						}
					}catch(Exception e){
					}
					// arg1 carries the status. Only 200 counts as success; any other value shows
					// the emergency_str432 dialog.
					if (msg.arg1 == 200) {
						// The success dialog appears only while this activity is the current
						// context, and confirming it finishes the activity.
						if (Constants.mContext != null && Constants.mContext instanceof DisasterDetailsActivity) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setCommentStr(R.string.emergency_str431);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							builder.create().show();
						}

						BusinessConstants.role.toLowerCase().trim().replace(" ", "");
						checkItems = new ArrayList<CheckItem>();
						Map<String, List<Disaster>> disasterMaps = new HashMap<String, List<Disaster>>();
						// Writing ReadXML.savedDisasterMaps out and reading it back gives a deep
						// copy, so the reset below changes the copy and not the saved maps. On
						// failure, disasterMaps stays empty and the lookup below finds nothing.
						try{
							//convert map to byte array  
							byte[] bytes = null;
							ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
							ObjectOutputStream oos = new ObjectOutputStream(bos); 
							oos.writeObject(ReadXML.savedDisasterMaps);
							oos.close();
							bytes = bos.toByteArray();

							//convert byte array to Object  
							ByteArrayInputStream bis = new ByteArrayInputStream(bytes); 
							ObjectInputStream ois = new ObjectInputStream(bis); 
							disasterMaps = (Map<String, List<Disaster>>)ois.readObject();
							ois.close();
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							// Takes the selected role's list, lower-cased but not trimmed, and the
							// Disaster at this screen's position. If that role has no list, the
							// current disaster is kept.
							List<Disaster> disasters = disasterMaps.get((""+DisastersActivity.selectRole).toLowerCase());
							if(disasters!=null){
								disaster = disasters.get(position);
							}
							Log.i("lujingang", "(position)="+position);
							ReadXML.disastersList1.set(position, disaster);
							checkItems = new ArrayList<CheckItem>();
							// Unlike onCreate, the key here is not trimmed. If the key is missing,
							// addAll throws; the catch swallows it and the old adapter stays in
							// place.
							checkItems.addAll(disaster.getQuestionStrings().get(actionString+actionId));
							if(checkItems!=null&&checkItems.size()>0){
								// Every item is cleared: answer, comment and date are emptied, the
								// choice is set to 0 and each option is unchosen, so the checklist
								// starts blank after a successful submit.
								for(int j=0;j<checkItems.size();j++){
									checkItems.get(j).setAnswer("");
									checkItems.get(j).setComment("");
									checkItems.get(j).setDateString("");
									checkItems.get(j).setIsChoosed(0);
									List<Option> options = checkItems.get(j).getOptions();
									if(options!=null&&options.size()>0){
										for(int k=0;k<options.size();k++){
											options.get(k).setChoosed(false);
										}

									}
								}
							}

							// A fresh adapter is needed because checkItems now refers to a new
							// list.
							disastrDetailsAdapter=new DisastrDetailsAdapter(DisasterDetailsActivity.this,checkItems,new DisastrDetailsAdapter.DataChangedListener() {
								public void changeInfo() {
									if(hasDataToSubmit()){
										submitdisasterButton.setEnabled(true);
										submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
									}else{
										submitdisasterButton.setEnabled(false);
										submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
									}
								}
							});
							disasterListView.setAdapter(disastrDetailsAdapter);
							// After the reset every input test fails, so the button turns grey.
							if(hasDataToSubmit()){
								submitdisasterButton.setEnabled(true);
								submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
							}else{
								submitdisasterButton.setEnabled(false);
								submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
							}
						}catch(Exception e){
						}
					} else {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
						builder.setCommentStr(R.string.emergency_str432);
						builder.setNegtiveInVisiable(true);
						builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				} else if(msg.what != 2) {
					if (msg.what == 3) {
						// arg1 is the index in checkItems of the row whose comment is edited; an
						// index out of range throws.
						final int postion = msg.arg1;
						Log.i("lujingang", "postion="+postion);
						CheckItem item = checkItems.get(postion);
						
						MyEditDialog.Builder builder = new MyEditDialog.Builder(DisasterDetailsActivity.this);
						builder.setTitle(R.string.emergency_str53);
						
						builder.clearHint(true); //设置默认不可见
						builder.setHint(getString(R.string.comment_dialog_str1));

						builder.setCommentInfo(checkItems.get(postion).getComment());
						builder.setPositiveButton(R.string.ok,
								new android.content.DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										// The old comment decides the timestamp. If the new
										// comment is exactly empty and isNeedShowDate finds no
										// reason for a date, the date is cleared. If the old and
										// new comments are both blank, the date is left alone. Any
										// other change stamps the current time as yyyy/MM/dd
										// HH:mm:ss.
										String earComment = checkItems.get(postion).getComment().trim();
										checkItems.get(postion).setComment(MyEditDialog.info);
										if(MyEditDialog.info.equals("")&&!isNeedShowDate(checkItems.get(postion))){
											checkItems.get(postion).setDateString("");//如果没有答案且没有comment就把日期清了。
										}else if(earComment.equals("")&&MyEditDialog.info.trim().equals("")){
											//没变不管
										}else{
											Date date = new Date();
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
											checkItems.get(postion).setDateString(sdf.format(date));
										}

										if (handler != null) {
											// Message 4 writes the edited list back into the
											// disaster.
											handler.sendEmptyMessage(4);
										}
										disastrDetailsAdapter.notifyDataSetChanged();

										// update the submit button state
										if(MyEditDialog.info!=null&&!MyEditDialog.info.trim().equals("")){
											submitdisasterButton.setEnabled(true);
											submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
										}else{
											if(hasDataToSubmit()){
												submitdisasterButton.setEnabled(true);
												submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
											}else{
												submitdisasterButton.setEnabled(false);
												submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
											}
										}

									}
								});
						builder.setNegativeButton(R.string.cancel,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else if (msg.what == 4) {
						try{
							disaster.getQuestionStrings().get(actionString+actionId).remove(roleString);
							// Stores checkItems under the untrimmed action key and puts the
							// disaster into ReadXML.disastersList at this position. Any exception
							// skips the rest and is ignored.
							disaster.getQuestionStrings().put(actionString+actionId, checkItems);
							ReadXML.disastersList.set(position, disaster);
						}catch(Exception e){
						}


					} else if(msg.what == 5){

						try{
							// Replaces the disaster with the Serializable stored under "disaster"
							// in the message bundle, writes it into ReadXML.disastersList1, and
							// rebuilds the list and adapter from it.
							disaster = (Disaster)msg.getData().getSerializable("disaster");
							ReadXML.disastersList1.set(position, disaster);
							checkItems = new ArrayList<CheckItem>();
							checkItems.addAll(disaster.getQuestionStrings().get(actionString+actionId));

							disastrDetailsAdapter=new DisastrDetailsAdapter(DisasterDetailsActivity.this,checkItems,new DisastrDetailsAdapter.DataChangedListener() {
								public void changeInfo() {
									if(hasDataToSubmit()){
										submitdisasterButton.setEnabled(true);
										submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
									}else{
										submitdisasterButton.setEnabled(false);
										submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
									}
								}
							});
							disasterListView.setAdapter(disastrDetailsAdapter);
							if(hasDataToSubmit()){
								submitdisasterButton.setEnabled(true);
								submitdisasterButton.setTextColor(getResources().getColor(R.color.blue_text_color));
							}else{
								submitdisasterButton.setEnabled(false);
								submitdisasterButton.setTextColor(getResources().getColor(R.color.gray));
							}
						}catch(Exception e){
						}
					} else if(msg.what == 6){
						// Reports failure only while no result has arrived for the current submit;
						// pressing submit resets isSubmitRes.
						if(!isSubmitRes){
							try{
								if(myProgress!=null&&myProgress.isShowing()){
									myProgress.dismiss();
								}

								MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
								builder.setCommentStr(R.string.emergency_str432);
								builder.setNegtiveInVisiable(true);
								builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}catch(Exception e){
							}
						}
					} else if(msg.what == 7){

						if(myProgress!=null&&myProgress.isShowing()){
							myProgress.dismiss();
						}

						if (Constants.mContext != null && Constants.mContext instanceof DisasterDetailsActivity) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
							builder.setCommentStr(R.string.emergency_str167);
							builder.setNegtiveInVisiable(true);
							builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});

							// Kept in timeoutDialog so that a result arriving while it is open is
							// ignored.
							timeoutDialog = builder.create();
							timeoutDialog.show();
						}


					}
				}
				super.handleMessage(msg);
			}

		};

	}
	/**
	 * 
	 * @Description 事件设置
	 * 
	 */
	public void initListener() {
		// Both back buttons go through onBackPressed, so the disaster map is saved before
		// finishing.
		iv_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		iv_back_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				// Resets both icons to unselected, then sets the chosen tab's selected icon and
				// index; BackGroundService.tabId mirrors the index.
				imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.disaster_tab1_nosel));
				imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.disaster_tab2_nosel));
				if(arg0.equalsIgnoreCase("one")){

					BackGroundService.tabId = 0;
					mCurSelectTabIndex = 0;
					imageList.get(0).setImageDrawable(getResources().getDrawable(R.drawable.disaster_tab1_sel));
				}else if(arg0.equalsIgnoreCase("two")){
					BackGroundService.tabId = 1;
					mCurSelectTabIndex = 1;
					imageList.get(1).setImageDrawable(getResources().getDrawable(R.drawable.disaster_tab2_sel));
				}
				for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
					if(i==mCurSelectTabIndex){
						try{
							TextView tv = (TextView)tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
							Log.i("lujingang", "tv==null"+(tv==null));
							tv.setTextColor(Color.argb(255, 5, 153, 233));
						}catch(Exception e){
						}
					}else{
						try {
							TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
							tv.setTextColor(Color.argb(255, 176, 176, 176));
						}catch(Exception e){
						}
					}

				}
			}
		});
		submitdisasterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When offline, shows the network_error dialog and sends nothing.
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
					builder.setCommentStr(R.string.network_error);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}

				// Clears both flags for this attempt.
				isSubmitRes = false;
				isChoosed = false;
				/* MD5(userName) for Password */
				String method = "checkCrisis";
				String userName = "webentry";
				String password = "";

				try {
					// The password is the MD5 digest of the user name, written as lowercase hex by
					// BigInteger without zero padding, so it has fewer than 32 digits when the
					// digest starts with zero bits.
					MessageDigest messageDigest = MessageDigest.getInstance("MD5");
					messageDigest.update(userName.getBytes());
					byte[] b = messageDigest.digest();
					BigInteger bigInteger = new BigInteger(1, b);
					password = bigInteger.toString(16);
				} catch (Exception e) {
				}

		 		// The query carries method, username, password and workspace; the answers go in
		 		// the POST body instead.
		 		String checklistUrl = ReadXML.checklistUrl+"?method="+method+"&username="+userName+"&password="+password+"&workspace="+ReadXML.workSpace;

		 		final HttpPost httpPost = new HttpPost();
		 		// With no configured checklist URL, shows emergency_str25 and stops.
		 		if (ReadXML.checklistUrl == null || ReadXML.checklistUrl.trim().equals("")) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
					builder.setCommentStr(R.string.emergency_str25);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
		 			return;
		 		}


		 		try {

		 			getSharedPreferences("xml" + Constants.account, 0);

		 			String schoolName = JNIMsgProxy.schoolName;

		 			String unitId = JNIMsgProxy.unitId;

		 			JSONObject jsonObjectAll = new JSONObject();

		 			java.util.Date date = new java.util.Date();	
		 			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 			String dateString = sdf.format(date);

		 			JSONObject jsonObjectDisaster = new JSONObject();

		 			// With no item list, nothing is sent and no dialog is shown.
		 			if (checkItems == null) {
		 				return;
		 			}

		 			JSONArray stepsArray = new JSONArray();
		 			// Builds one step per item, with Index counting from 1. An item whose type is
		 			// none of checkbox, header, textbox, dropdown or multi-dropdown is left out of
		 			// Steps but still uses up an index number.
		 			for (int i = 0; i < checkItems.size(); i++) {
		 				JSONObject jsonObject = new JSONObject();
		 				jsonObject.put("Index", i+1);
		 				jsonObject.put("Type", ""+checkItems.get(i).getType());
		 				jsonObject.put("Title", ""+checkItems.get(i).getQuestion());

		 				// A checkbox counts as input when it is chosen (value 1) or its trimmed
		 				// comment is non-blank. Value is the raw choice number, and a null date or
		 				// comment is sent as an empty string.
		 				if (checkItems.get(i).getType().equals("checkbox")) {
		 					if (checkItems.get(i).getIsChoosed()==1) {
		 						isChoosed = true;
		 					}

		 					if (checkItems.get(i).getDateString() == null) {
								jsonObject.put("Timestamp", "");
							} else {
								jsonObject.put("Timestamp", checkItems.get(i).getDateString().trim()); 
							}

		 					if (checkItems.get(i).getComment() == null) { 
		 						jsonObject.put("Comment", "");
		 					} else {
		 						String tmpCommen = checkItems.get(i).getComment().trim();
								if (tmpCommen != null && !tmpCommen.trim().equals("")) {
									isChoosed = true;
								}	
								jsonObject.put("Comment", tmpCommen);
		 					}	

							jsonObject.put("Value", checkItems.get(i).getIsChoosed());
							stepsArray.put(jsonObject);
		 				} else  if (checkItems.get(i).getType().equals("header") || checkItems.get(i).getType().equals("textbox")) {
		 					String questionStr = checkItems.get(i).getQuestion();
							String answerStr = checkItems.get(i).getAnswer();
							String tmpComment = checkItems.get(i).getComment();

							// Complete Check
							if (answerStr != null && !answerStr.trim().equals("")) {
								isChoosed = true;
							}

							if (tmpComment != null && !tmpComment.trim().equals("")) {
								isChoosed = true;
							}

							jsonObject.put("Timestamp", checkItems.get(i).getDateString());
							jsonObject.put("Comment", tmpComment);
							jsonObject.put("Value", answerStr);
							stepsArray.put(jsonObject);
		 				}else if (checkItems.get(i).getType().equals("dropdown")) {
		 					
		 					String questionStr = checkItems.get(i).getQuestion();
							String answerStr = checkItems.get(i).getAnswer();
							String tmpComment = checkItems.get(i).getComment(); 

							// Complete Check
							if (answerStr != null && !answerStr.trim().equals("")) {
								isChoosed = true;
							} 

							if (tmpComment != null && !tmpComment.trim().equals("")) {
								isChoosed = true;
							}

							jsonObject.put("Timestamp", checkItems.get(i).getDateString());
							jsonObject.put("Comment", tmpComment);
							
							List<Option> options = checkItems.get(i).getOptions();
							JSONArray dropdownDatasJsonArray = new JSONArray();
							String ansers = "";
							
							// Value joins the chosen option names with commas, and Items lists
							// every name. For example, options A, B and C with A and C chosen give
							// Value "A,C" and Items ["A","B","C"].
							for (int j = 0; j < options.size(); j++) {
								if (options.get(j).isChoosed()) {
									if (ansers.equals("")) {
										ansers = options.get(j).getName();
									} else {
										ansers += "," + options.get(j).getName();
									}
									
									isChoosed = true;
								} 
								dropdownDatasJsonArray.put(options.get(j).getName());
							}
							jsonObject.put("Value", ansers);
							jsonObject.put("Items", dropdownDatasJsonArray);

							stepsArray.put(jsonObject);
		 				} else if (checkItems.get(i).getType().equals("multi-dropdown")) {
		 					String questionStr = checkItems.get(i).getQuestion();
							String answerStr = checkItems.get(i).getAnswer();
							String tmpComment = checkItems.get(i).getComment(); 

							if (answerStr != null && !answerStr.trim().equals("")) {
								isChoosed = true;
							} 

							if (tmpComment != null && !tmpComment.trim().equals("")) {
								isChoosed = true;
							}

							jsonObject.put("Timestamp", checkItems.get(i).getDateString());
							jsonObject.put("Comment", tmpComment);

							List<Option> options = checkItems.get(i).getOptions();
							
							JSONArray dropdownDatasJsonArray = new JSONArray();
							
							JSONArray checkArray = new JSONArray();
							
							String ansers = "";
							for (int j = 0; j < options.size(); j++) {
								if (options.get(j).isChoosed()) {
									if (ansers.equals("")) {
										ansers = options.get(j).getName();
									} else {
										ansers += "," + options.get(j).getName();
									}
									checkArray.put(options.get(j).getName());
									isChoosed = true;
								}
								
								dropdownDatasJsonArray.put(options.get(j).getName());
							}
							
							// Unlike dropdown, Value here is a JSON array of the chosen names,
							// ["A","C"] in the same example; the joined text is not sent.
							jsonObject.put("Value", checkArray);
							jsonObject.put("Items", dropdownDatasJsonArray);

							stepsArray.put(jsonObject);
						}
		 			}


		 			// The resulting body is {"Data": {"Disaster": {"Steps", "Type", "Action",
		 			// "Building"}, "Account", "Role", "Date", "Unit"}}, with Date formatted as
		 			// yyyy-MM-dd HH:mm:ss.
		 			jsonObjectDisaster.put("Steps", stepsArray);
					jsonObjectDisaster.put("Type", disaster.getType());
					jsonObjectDisaster.put("Action", actionString);
					jsonObjectDisaster.put("Building", ""+BackGroundService.user.getBuildingGroup());


		 			jsonObjectAll.put("Disaster", jsonObjectDisaster);
		 			jsonObjectAll.put("Account", Constants.account);
		 			jsonObjectAll.put("Role", BusinessConstants.role);
		 			jsonObjectAll.put("Date", dateString);
		 			jsonObjectAll.put("Unit", unitId);


		 			jsonObjectData = new JSONObject();
		 			jsonObjectData.put("Data", jsonObjectAll);

		 			Log.i("lujingang", "submitted unitId="+unitId);
		 		} catch (JSONException e) {
		 			e.printStackTrace();
		 		}

		 		// Sends only when some item had input; otherwise message 7 shows the
		 		// emergency_str167 dialog.
		 		if(isChoosed){
		 			initProgressDialog();
		 			Log.i("lujingang", "checklist="+jsonObjectData.toString());
		 			// The JSON is URL-encoded into the form field checklist, and the URL's scheme
		 			// picks the HTTPS or HTTP post.
		 			String postValue = URLEncoder.encode(jsonObjectData.toString());
		 			if(checklistUrl.trim().toLowerCase().startsWith("https:")){
						httpPost.initPostHttps(checklistUrl, ("checklist="+postValue).getBytes());
					}else{
						httpPost.initPostHttp(checklistUrl, ("checklist="+postValue).getBytes());
					}

					try{
						// Stopping before starting restarts the report timer for this request.
						MsgManager.stopTimerTaskMsg(MsgUtil.disaster_report_timer);
						MsgManager.startTimerTaskMsg(MsgUtil.disaster_report_timer);
					}catch(Exception e){
					}

				} else {
					if (handler != null) {
						handler.sendEmptyMessage(7);
					}
				}
			}
		});
		disasterListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v,int position, long id) {
				// Moves focus into the selected row's view; when nothing is selected, the list
				// takes focus before its children.
				v.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				disasterListView.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);
			}
		});

	}

	@Override
	protected void onRestart(){
		Constants.mContext = this;
		Constants.isStop = false;
		// Reloads checkItems from the disaster under the untrimmed action key; adapters built
		// earlier keep the list they were given.
		checkItems = disaster.getQuestionStrings().get(actionString+actionId);

		JNIMsgProxy.flag = "DisasterDetailsActivity";

		super.onRestart();
	}

	@Override
	public void onStop(){
		Constants.isStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		// Drops pending messages and clears the static handler only if it still points to this
		// instance's handler, so a handler set by a newer instance survives.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
			if (handler == ownHandler) {
				handler = null;
			}
		}
		super.onDestroy();
	}

	public void initProgressDialog(){
        // Closes a progress dialog still showing from an earlier submit before opening a new one;
        // the user can cancel it with back or by touching outside it.
        if(myProgress!=null&&myProgress.isShowing()){
        	myProgress.dismiss();
        }
		
		myProgress = new LoadingDialog(
				this, R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		myProgress.show();
	}

	/**
	 * 自定义tabview设计
	 * 
	 * @param lableString
	 * @param idInt
	 * @return
	 */
	public View composeLayout(String lableString, int idInt) {
		View view;
		ImageView imageView;
		TextView textView, tv_new;
		LinearLayout lay_tab_parent;
		RelativeLayout lay_tab;
		// Returns lay_tab as the tab indicator, with the given label and icon. The icon is
		// appended to imageList, so the call order fixes its index.
		view = LayoutInflater.from(this).inflate(R.layout.report_emergency_tab_item, null);
		lay_tab_parent = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
		lay_tab = (RelativeLayout) view.findViewById(R.id.lay_tab);
		imageView = (ImageView) view.findViewById(R.id.tab_img);
		tv_new = (TextView)view.findViewById(R.id.tv_new);
		textView = (TextView) view.findViewById(R.id.tab_tv);
		lay_tab_parent.removeAllViews(); // 去掉tab上方的未读提示
		imageView.setImageResource(idInt);
		imageList.add(imageView);
		textView.setText(lableString);
		return lay_tab;
	}

	/**
	 * 移动tab上面的选中块
	 * 
	 * @param mCurSelectTabIndex
	 */
	public void moveTopSelect(int mCurSelectTabIndex) {
		TranslateAnimation translate;
		View tabTopSelect;

		tabTopSelect = findViewById(R.id.tab_top_select);
		// Animates the indicator from the centre of the current tab to the centre of the new one.
		// For example, with two 200 px tabs at left 0 and 200, a 40 px indicator at left 0 moves
		// from 80 to 280 (200 + 100 − 20). The new index is stored only after the animation
		// starts.
		translate = new TranslateAnimation(
				getTabWidget().getChildAt(
						this.mCurSelectTabIndex).getLeft()
						+ getTabWidget().getChildAt(this.mCurSelectTabIndex)
						.getWidth()
						/ 2 - tabTopSelect.getWidth() / 2,
						getTabWidget().getChildAt(mCurSelectTabIndex).getLeft()
						+ getTabWidget().getChildAt(mCurSelectTabIndex).getWidth()
						/ 2 - tabTopSelect.getWidth() / 2
						- tabTopSelect.getLeft(), 0, 0);
		translate.setDuration(200);
		translate.setFillAfter(true);
		tabTopSelect.bringToFront();
		tabTopSelect.startAnimation(translate);
		this.mCurSelectTabIndex = mCurSelectTabIndex;
	}
	// whether any item has data to submit
	public boolean hasDataToSubmit(){
		JSONObject jsonObjectData;
		boolean isSubMitDataEnable = false;
		try {
			jsonObjectData = new JSONObject();

			java.util.Date date = new java.util.Date();	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateString = sdf.format(date);

			jsonObjectData = new JSONObject();
			if (checkItems == null) {
				return isSubMitDataEnable;
			}

			JSONArray stepsArray = new JSONArray();
			for (int i = 0; i < checkItems.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Index", i+1);
				jsonObject.put("Type", ""+checkItems.get(i).getType());
				jsonObject.put("Title", ""+checkItems.get(i).getQuestion());
				// For example, items [an unchosen checkbox with comment "", a textbox with answer
				// "5"] return true at the textbox; if the answer is also "", the loop ends and
				// false is returned.
				if (checkItems.get(i).getType().equals("checkbox")) {
					if (checkItems.get(i).getIsChoosed() == 1) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}
					
					if (checkItems.get(i).getDateString() == null) {
						jsonObject.put("Timestamp", "");
					} else {
						jsonObject.put("Timestamp", checkItems.get(i).getDateString().trim());
					}

					if (checkItems.get(i).getComment() == null) {
						jsonObject.put("Comment", "");
					} else {
						String tmpCommen = checkItems.get(i).getComment().trim();
						if (tmpCommen != null && !tmpCommen.trim().equals("")) {
							isSubMitDataEnable = true;
							return isSubMitDataEnable;
						}
						jsonObject.put("Comment", tmpCommen);
					}
					jsonObject.put("Value", checkItems.get(i).getIsChoosed());
					stepsArray.put(jsonObject);
				}else if (checkItems.get(i).getType().equals("header") || checkItems.get(i).getType().equals("textbox")) {
					String questionStr = checkItems.get(i).getQuestion();
					String answerStr = checkItems.get(i).getAnswer();
					String tmpComment = checkItems.get(i).getComment();
				
					// Complete Check
					if (answerStr != null && !answerStr.trim().equals("")) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}

					if (tmpComment != null && !tmpComment.trim().equals("")) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}

					jsonObject.put("Timestamp", checkItems.get(i).getDateString());
					jsonObject.put("Comment", tmpComment);
					jsonObject.put("Value", answerStr);
					stepsArray.put(jsonObject);
				}else if (checkItems.get(i).getType().equals("dropdown")) {
					String questionStr = checkItems.get(i).getQuestion();
					String answerStr = checkItems.get(i).getAnswer();
					String tmpComment = checkItems.get(i).getComment();
					// Complete Check
					if (answerStr != null && !answerStr.trim().equals("")) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}

					if (tmpComment != null && !tmpComment.trim().equals("")) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}

					jsonObject.put("Timestamp", checkItems.get(i).getDateString());
					jsonObject.put("Comment", tmpComment);

					List<Option> options = checkItems.get(i).getOptions();
					JSONArray dropdownDatasJsonArray = new JSONArray();

					String ansers = "";
					for (int j = 0; j < options.size(); j++) {
						if (options.get(j).isChoosed()) {
							if (ansers.equals("")) {
								ansers = options.get(j).getName();
							} else {
								ansers += "," + options.get(j).getName();
							}
							isSubMitDataEnable = true;
							return isSubMitDataEnable;
						}
						dropdownDatasJsonArray.put(options.get(j).getName());	
					}
					jsonObject.put("Value", "");
					jsonObject.put("Items", dropdownDatasJsonArray);

					stepsArray.put(jsonObject);
				} else if (checkItems.get(i).getType().equals("multi-dropdown")) {
					String questionStr = checkItems.get(i).getQuestion();
					String answerStr = checkItems.get(i).getAnswer();
					String tmpComment = checkItems.get(i).getComment(); 

					if (answerStr != null && !answerStr.trim().equals("")) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}

					if (tmpComment != null && !tmpComment.trim().equals("")) {
						isSubMitDataEnable = true;
						return isSubMitDataEnable;
					}

					jsonObject.put("Timestamp", checkItems.get(i).getDateString());
					jsonObject.put("Comment", tmpComment);

					List<Option> options = checkItems.get(i).getOptions();

					JSONArray dropdownDatasJsonArray = new JSONArray();

					JSONArray checkArray = new JSONArray();

					String ansers = "";
					for (int j = 0; j < options.size(); j++) {
						if (options.get(j).isChoosed()) {
							if (ansers.equals("")) {
								ansers = options.get(j).getName();
							} else {
								ansers += "," + options.get(j).getName();
							}
							checkArray.put(options.get(j).getName());
							isSubMitDataEnable = true;
							return isSubMitDataEnable;
						}

						dropdownDatasJsonArray.put(options.get(j).getName());
					}

					jsonObject.put("Value", checkArray);
					jsonObject.put("Items", dropdownDatasJsonArray);

					stepsArray.put(jsonObject);
				}
			}

		} catch (Exception e) {
		}
		return isSubMitDataEnable;
	}
	
	/**
	 * An item's own state justifies a timestamp only if it is a chosen checkbox, a text box with a
	 * non-blank answer, or a dropdown or multi-dropdown with a chosen option. Other types never
	 * do, and a null options list counts as nothing chosen.
	 */
	public boolean isNeedShowDate(CheckItem checkItem){
		boolean isNeed = false;
		if (checkItem.getType().equals("checkbox")) {
			if (checkItem.getIsChoosed()==1) {
				isNeed = true;
			}else{
				//没选中选项，暂时日期显示空
			}
		} else  if (checkItem.getType().equals("header") ){
			// headers never show a date
		}else if(checkItem.getType().equals("textbox")){
			if(checkItem.getAnswer()!=null&&!checkItem.getAnswer().trim().equals("")){
				isNeed = true;
			}
		}else if(checkItem.getType().equals("multi-dropdown")){
			List<Option> optionLists = checkItem.getOptions();
			if (optionLists!=null) {
				for (int i = 0; i < optionLists.size(); i++) {
					if (optionLists.get(i).isChoosed()) {
						isNeed = true;
						break;
					}
				}
			}
		} else if(checkItem.getType().equals("dropdown")){
			List<Option> optionLists = checkItem.getOptions();
			if (optionLists!=null) {
				for (int i = 0; i < optionLists.size(); i++) {
					if (optionLists.get(i).isChoosed()) {
						isNeed = true;
						break;
					}
				}
			}
		} 
		return isNeed;
	}

	// Spell Check
	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] paramArrayOfSentenceSuggestionsInfo) {

	}

	/**
	 * Word suggestions from the session opened in onResume are ignored here, as are the sentence
	 * suggestions above.
	 */
	@Override
	public void onGetSuggestions(SuggestionsInfo[] paramArrayOfSuggestionsInfo) {

	}

}
