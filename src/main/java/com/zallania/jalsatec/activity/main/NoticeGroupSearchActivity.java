/*
 * Lets the user search notice groups by name and opens whatever entry they tap. The typed text is
 * matched, case-insensitively and as a substring, against the shared NoticeGroupsActivity.list.
 * Matches go into one results list that the adapter displays. Editing the text reruns the search,
 * and so does a message with what == 1 sent to the static handler. A global layout listener keeps
 * track of whether the soft keyboard is showing, and onBackPressed uses that to close the
 * keyboard. The handler created in initView must exist before onCreate copies it into ownHandler,
 * so that onDestroy can later release only the handler this instance made.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.adapter.NoticeGroupSearchAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class NoticeGroupSearchActivity extends BaseActivity {
	
	
	EditText et_search_content;
	ListView lv_search_groups;
/**
 * Public and static, so it can be reached without a reference to the activity; it is rebuilt in
 * each initView, and a message with what == 1 reruns the search against the current field text.
 */
public	static Handler handler;
	ImageView img_back_btn;
	TextView tv_title;
	/**
	 * This one list instance is handed to the adapter and is cleared and refilled in place on
	 * every search, never replaced, so the adapter and click lookups by position always read the
	 * current matches.
	 */
	List<GroupEntity> searchRsults= new ArrayList<>();
	NoticeGroupSearchAdapter adapter;
	
	ImageView iv_search;
	/**
	 * Kept in a field so onResume can detach the previous listener before attaching a new one;
	 * without that, each resume would stack another listener on the decor view.
	 */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	@Override
	protected void onResume() {
		Constants.mContext=this;
		
		final View decordView = getWindow().getDecorView();
		if (layoutListener != null) {
			decordView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		// Treats the keyboard as hidden when more than 80% of the decor view height is visible:
		// 1900 of 2000 px gives 0.95, so isHidden is true, while 1200 of 2000 gives 0.6, so
		// isHidden is false.
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// 获取可见区域的高度
				Rect rect = new Rect();
				decordView.getWindowVisibleDisplayFrame(rect);
				int visibleHeight = rect.bottom - rect.top;
				int height = decordView.getHeight();
				double visibleRatio = Double.valueOf(visibleHeight) / height;
				if (visibleRatio > 0.800) {
					// 键盘隐藏
					isHidden = true;
				} else {
					// 键盘显示
					isHidden = false;
				}
				Log.i("devlog", "isHidden=" + isHidden);
			}
		};
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		super.onResume();
		// Checked after super.onResume, so the activity closes as soon as it comes back into view
		// if Constants.isActive has been cleared.
		if (!Constants.isActive) {
			this.finish();
		}
	}
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			Constants.mContext=this;
		
		
		setContentView(R.layout.activity_notice_group_search);
		initView();
		// Must run after initView, which creates the handler; ownHandler then remembers this
		// instance's handler even if another instance later overwrites the static field.
		ownHandler=handler;
		// Builds the adapter up front with an empty query, so later searches normally take the
		// adapter != null branch and only refresh it.
		initVarilad();
		initListener();
	
	}


	public void initView(){
		tv_title=findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.NoticeGroupSearchActivity_str1);
		img_back_btn=findViewById(R.id.back_btn);
		lv_search_groups=findViewById(R.id.lv_search_groups);
		et_search_content=findViewById(R.id.et_search_content);
		iv_search=findViewById(R.id.iv_search);
	
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					// Only what == 1 does anything; any other message falls through to the
					// superclass, and exceptions thrown by the search are swallowed.
					if (msg.what==1) {
						
					
						searchRsults.clear();
						String data = et_search_content.getText().toString().trim();
					// A blank query leaves the results empty instead of matching every group,
					// because indexOf("") would return 0 for every name.
					if(!data.trim().equals("")) {

							for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
								// Both sides are lowercased and trimmed, so the query " Ab "
								// becomes "ab" and matches "Lab Team" through "lab
								// team".indexOf("ab") == 1.
								if (NoticeGroupsActivity.list.get(i).getNoticeGroupName().toLowerCase().trim().indexOf(data.toLowerCase().trim()) >= 0) {
									searchRsults.add(NoticeGroupsActivity.list.get(i));
								}
							}
						}


						if (adapter!=null) {
							// The query is passed to the adapter along with the list refresh so it
							// knows the current match text.
							adapter.updateMatchedInfo(data);
							adapter.notifyDataSetChanged();
						}else {
							// This fallback only runs if the adapter is null; it attaches the same
							// click routing that initVarilad sets up.
							adapter = new NoticeGroupSearchAdapter(NoticeGroupSearchActivity.this, searchRsults, data, new NoticeGroupSearchAdapter.OnClickListener() {

								@Override
								public void onItemClick(int position) {
									GroupEntity entity = searchRsults.get(position);
									if(entity.isChannel()) {
										Intent intent = new Intent(NoticeGroupSearchActivity.this, SafetyChannelActivity.class);
										intent.putExtra("channelId", "" + entity.getGroupId());
										intent.putExtra("name", entity.getNoticeGroupName());
										String channelType = "";
										try {
											for (int j = 0; j < NoticeGroupsActivity.safetyChannelsEntities.size(); j++) {
												if (NoticeGroupsActivity.safetyChannelsEntities.get(j).getChannelId().equals("" + entity.getGroupId())) {
													channelType = NoticeGroupsActivity.safetyChannelsEntities.get(j).getChannelType();
												}
											}
										}catch(Exception e){
										}
										intent.putExtra("channel_type", channelType);
										startActivity(intent);
									} else if((entity.getGroupId()==-1)||(entity.getGroupId()==-2)){
										Intent intent1=new Intent(NoticeGroupSearchActivity.this,ExtendGroupActivity.class);
										intent1.putExtra("group", entity);
										startActivity(intent1);
									}else if ((entity.getGroupId()==-3)) {
										Intent intent=new Intent(NoticeGroupSearchActivity.this, NotificationCenterActivity.class);
										startActivity(intent);
									}
									else{
										Intent intent=new Intent();
										intent.setClass(NoticeGroupSearchActivity.this, ChatActivity.class);
										Bundle mBundle = new Bundle(); 
										
										mBundle.putSerializable("groupEntity", entity);
									    intent.putExtras(mBundle);
										startActivity(intent);
									}
								}
							});
							lv_search_groups.setAdapter(adapter);
						}
						
					}
					
				} catch (Exception e) {
				}

				super.handleMessage(msg);
			}
		};
		
	}
	public void initVarilad(){
		// Routes a tap on result position by type: a channel opens SafetyChannelActivity with its
		// id and name, group ids -1 and -2 open ExtendGroupActivity with the entity, -3 opens
		// NotificationCenterActivity, and every other group opens ChatActivity with the entity
		// serialized in a Bundle.
		adapter = new NoticeGroupSearchAdapter(NoticeGroupSearchActivity.this, searchRsults, "", new NoticeGroupSearchAdapter.OnClickListener() {
			@Override
			public void onItemClick(int position) {
				GroupEntity entity = searchRsults.get(position);
				if(entity.isChannel()) {
					Intent intent = new Intent(NoticeGroupSearchActivity.this, SafetyChannelActivity.class);
					intent.putExtra("channelId", "" + entity.getGroupId());
					intent.putExtra("name", entity.getNoticeGroupName());
					String channelType = "";
					try {
						// Scans every safety channel without stopping, so the last one whose id
						// matches wins; if none match, or the scan throws, channel_type is sent as
						// an empty string.
						for (int i = 0; i < NoticeGroupsActivity.safetyChannelsEntities.size(); i++) {
							if (NoticeGroupsActivity.safetyChannelsEntities.get(i).getChannelId().equals("" + entity.getGroupId())) {
								channelType = NoticeGroupsActivity.safetyChannelsEntities.get(i).getChannelType();
							}
						}
					} catch (Exception e) {
					}
					intent.putExtra("channel_type", channelType);
					startActivity(intent);
				} else if((entity.getGroupId()==-1)||(entity.getGroupId()==-2)){
					Intent intent=new Intent(NoticeGroupSearchActivity.this,ExtendGroupActivity.class);
					intent.putExtra("group", entity);
					startActivity(intent);
				}else if ((entity.getGroupId()==-3)) {
					Intent intent=new Intent(NoticeGroupSearchActivity.this, NotificationCenterActivity.class);
					startActivity(intent);
				}
				else{
					Intent intent=new Intent();
					intent.setClass(NoticeGroupSearchActivity.this, ChatActivity.class);
					Bundle mBundle = new Bundle(); 
					
					mBundle.putSerializable("groupEntity", entity);
				    intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});
		lv_search_groups.setAdapter(adapter);
	}
	public void initListener(){
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			onBackPressed();
			}
		});

		// Runs the same filter as the handler, but on the new text delivered by the watcher rather
		// than on the field's current content.
		et_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					searchRsults.clear();
					String data = s.toString().trim();
					if(!data.trim().equals("")) {

						for (int i = 0; i < NoticeGroupsActivity.list.size(); i++) {
							if (NoticeGroupsActivity.list.get(i).getNoticeGroupName().toLowerCase().trim().indexOf(data.toLowerCase().trim()) >= 0) {
								searchRsults.add(NoticeGroupsActivity.list.get(i));
							}
						}
					}


					if (adapter!=null) {
						adapter.updateMatchedInfo(data);
						adapter.notifyDataSetChanged();
					}else {
						adapter = new NoticeGroupSearchAdapter(NoticeGroupSearchActivity.this, searchRsults, data, new NoticeGroupSearchAdapter.OnClickListener() {

							@Override
							public void onItemClick(int position) {
								GroupEntity entity = searchRsults.get(position);
								if(entity.isChannel()) {
									Intent intent = new Intent(NoticeGroupSearchActivity.this, SafetyChannelActivity.class);
									intent.putExtra("channelId", "" + entity.getGroupId());
									intent.putExtra("name", entity.getNoticeGroupName());
									String channelType = "";
									try {
										for (int j = 0; j < NoticeGroupsActivity.safetyChannelsEntities.size(); j++) {
											if (NoticeGroupsActivity.safetyChannelsEntities.get(j).getChannelId().equals("" + entity.getGroupId())) {
												channelType = NoticeGroupsActivity.safetyChannelsEntities.get(j).getChannelType();
											}
										}
									}catch (Exception e){
									}
									intent.putExtra("channel_type", channelType);
									startActivity(intent);
								} else if((entity.getGroupId()==-1)||(entity.getGroupId()==-2)){
									Intent intent1=new Intent(NoticeGroupSearchActivity.this,ExtendGroupActivity.class);
									intent1.putExtra("group", entity);
									startActivity(intent1);
								}else if ((entity.getGroupId()==-3)) {
									Intent intent=new Intent(NoticeGroupSearchActivity.this, NotificationCenterActivity.class);
									startActivity(intent);
								}
								else{
									Intent intent=new Intent();
									intent.setClass(NoticeGroupSearchActivity.this, ChatActivity.class);
									Bundle mBundle = new Bundle(); 

									mBundle.putSerializable("groupEntity", entity);
									intent.putExtras(mBundle);
									startActivity(intent);
								}
							}
						});
						lv_search_groups.setAdapter(adapter);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		
		
		et_search_content.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				   // Only the key-down half of Enter closes the keyboard, so a single press does
				   // not trigger it twice.
				   if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

					   // 回车时收起软键盘
					   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					   imm.hideSoftInputFromWindow(NoticeGroupSearchActivity.this.getCurrentFocus().getWindowToken(),
					               InputMethodManager.HIDE_NOT_ALWAYS);
					   }
						   // Returning false, even for Enter, leaves the key to the EditText's
						   // normal handling.
						   return false;

					}
			}
			);
			
			
			
		}
	
	
	/**
	 * Starts as true because the keyboard is assumed closed on entry; the layout listener
	 * overwrites it and onBackPressed resets it.
	 */
	boolean isHidden=true;

	private Handler ownHandler;

	@Override
	protected void onDestroy() {
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
		}
		// The static field is cleared only while it still holds this instance's handler, so a
		// newer instance that has replaced it keeps a live handler.
		if (handler == ownHandler) {
			handler = null;
		}
		ownHandler = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		// When the keyboard is judged open, it is toggled closed and the back press still
		// continues to super, so one press both closes the keyboard and leaves the screen.
		if (!isHidden) {
			isHidden=true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onBackPressed();
		
	}
	
	
}
