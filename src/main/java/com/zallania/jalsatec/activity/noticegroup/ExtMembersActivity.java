/*
 * Shows the external members of the current notice group, listing emails when type is 0 and phones
 * otherwise, from an XML file cached under the account's notice folder. On creation it sends a
 * request through MsgHandler and records the request id in reqMap. Replies and status updates
 * reach the static handler as message codes 1 to 5. Code 3 parses a binary reply and either reuses
 * the cached file or starts a DownFileThread, which reports back through DownloadCallBack. Code 4
 * reads the file into the list, and downingXml keeps one URL from downloading twice at once.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.jalsatec.adapter.ExtMemberAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.SortMemberList;
import com.zallania.log.MyLog;
import com.zallania.support.ReadXmlFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.xmlpull.v1.XmlPullParserException;

public class ExtMembersActivity extends BaseActivity {

	TextView tv_title;
	TextView tv_send;
	ListView lv_members;
	ImageView back_btn;
	PopupWindow pop_loading;
	TextView tv_tag;
	
	/**
	 * Display mode: 0 lists members with an email address, and any other value lists members with
	 * a phone number. It is read from the intent in initView and used by message 4 and the
	 * adapter.
	 */
	int type=0;
	
	/**
	 * Static so that other classes and the download callbacks can post to whichever instance is
	 * live. initVarilad sets it, and onDestroy clears it only if it still belongs to that
	 * instance.
	 */
	public static Handler handler;
	
	/**
	 * Remembers the handler this instance created, so that destroying an older instance does not
	 * null out a newer instance's handler.
	 */
	private Handler ownHandler;
	
	/**
	 * Maps the request id returned by MsgHandler, as a string, to the group id string it was sent
	 * for. It is static, so all instances share it.
	 */
	public static Map<String,String > reqMap=new HashMap<String, String>();
	
	LinearLayout lay_main;
	
	/**
	 * True from sending the request until the loading popup is dismissed. onResume and message 2
	 * read it to decide whether to show the popup.
	 */
	boolean isLoading=false;
	
	ExtMemberAdapter adapter;
	
	List<UserEntity> members=new ArrayList<UserEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ext_member);
		
		// Every handler branch that acts on a reply first checks that this context is an
		// ExtMembersActivity.
		Constants.mContext=this;
		
		// initView must run before initVarilad, because the handler uses type, tv_send and
		// lv_members. initListener needs back_btn.
		initView();
		initVarilad();
		initListener();
	}
	
	public void initListener() {
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
	
	public void initView() {
		lv_members=(ListView) findViewById(R.id.lv_members);
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		// Read before initVarilad builds the handler, because message 4 filters and builds the
		// adapter by this value.
		type=getIntent().getIntExtra("type", 0);
		if (type==0) {
			tv_title.setText(R.string.ExtMembersActivity_str1);
		}else {
			tv_title.setText(R.string.ExtMembersActivity_str2);
		}
		
		
		tv_send=(TextView) findViewById(R.id.tv_send);
		// Starts blank and is filled by message 4 with "(matching/total)".
		tv_send.setText("");
		tv_send.setTextColor(this.getResources().getColor(R.color.sms_email_member_title_right_color));
		tv_send.setVisibility(View.VISIBLE);
		

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		
		// Anchor view for the loading popup in showLoading.
		lay_main=(LinearLayout) findViewById(R.id.lay_main);
		
	}
	
	public void initVarilad() {
		// Created in onCreate on the main thread, so every message runs on the UI thread,
		// including those posted from DownFileThread callbacks. Exceptions from dismissing or
		// showing the popup are swallowed in each branch.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what==1) {
					try {
						if (pop_loading!=null && pop_loading.isShowing()) {
							pop_loading.dismiss();
						}
					} catch (Exception e) {
					}
					
				}else if (msg.what==2) {
					// Shows the popup only while still loading, so a popup the user closed by
					// touching outside is not shown again.
					if (isLoading) {
						try {
							showLoading();
						} catch (Exception e) {
						}
					}	
				}else if (msg.what==3) {
					// record count, then entries of seq(1 byte), length(2 bytes) and value
					byte[] data=msg.getData().getByteArray("data");
					
					// The first two bytes, decoded by ByteUtil.bytesToShort, give the record
					// count. When the count is zero or less the reply is ignored.
					byte[] lenB = new byte[2];
					int index = 0;
					System.arraycopy(data, 0, lenB, 0, 2);
					int jiluNum = ByteUtil.bytesToShort(lenB, 0);
					
					if (jiluNum>0) {
						index = 2;
						int len=0;
						String url="";
						long timestamp=0;
						long groupIds=0;
						// Each record is one seq byte, two length bytes and then len value bytes,
						// so index advances by 3 + len. For example, a first record with seq 2 and
						// len 8 reads bytes 2 to 12 and leaves index at 13.
						for (int i = 0; i < jiluNum; i++) {
							byte[] seqB = new byte[1];
							byte[] lenBLeast = new byte[2];
							System.arraycopy(data, index, seqB, 0, 1);
							index += 1;
							
							System.arraycopy(data, index, lenBLeast, 0, 2);
							len=ByteUtil.bytesToShort(lenBLeast, 0);
							
							byte[] lenDst = new byte[len];
							index += 2;
					
							System.arraycopy(data, index, lenDst, 0, len);
							index += len;
							
							Log.i("lujingang", "seq="+seqB[0]+"len=="+len);
							
							// Seq 1 holds a result int, and any value other than 1 returns at once
							// without downloading. Seq 2 is the group id, seq 3 the timestamp and
							// seq 4 the URL text, trimmed. Other seq values are skipped.
							switch (seqB[0]) {
							
							case 1:
								int result= ByteUtil.bytesToInt(lenDst, 0);
								Log.i("lujingang", "result="+result);
								if (result!=1) {
									return;
								}
								break;
							case 2:
								groupIds=ByteUtil.bytesToLong(lenDst, 0);
								break;

							case 3:
								timestamp=ByteUtil.bytesToLong(lenDst, 0);
								break;
							case 4:
								byte[] cs = new byte[lenDst.length];
								System.arraycopy(lenDst, 0, cs, 0, cs.length);
								url = new String(cs).trim();
								break;							
							default:
								break;
							}
						}
						Log.i("lujingang", "url="+url+"timestamp="+timestamp+"groupId="+groupIds);
						
						String path=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupIds+"/ext_members.xml";
						// Each group has its own preferences file holding the timestamp string of
						// its last successful download. The value is "" until the first download
						// succeeds.
						SharedPreferences sharedPreferences = ExtMembersActivity.this.getSharedPreferences("group_ext_members_timestamp_"+groupIds, Context.MODE_PRIVATE);
						String oldTimmStamp =sharedPreferences.getString("timestamp", "");
						File f=new File(path);
		            	// The cached file is reused only when the stored string equals the reply's
		            	// timestamp in decimal and the file exists. For example, stored "42" with
		            	// reply 42 reuses it, while stored "" always downloads.
		            	if (oldTimmStamp.equals(""+timestamp)&&f.exists()) {
		            		// Posts 4 only if this activity is still the current context and the
		            		// reply's group is the one open in ChatActivity.
		            		if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity) && (""+groupIds).equals(""+ChatActivity.groupEntity.getGroupId())) {
								if (ExtMembersActivity.handler != null) {
									ExtMembersActivity.handler.sendEmptyMessage(4);
								}
							}				            		
		            	}else {
		            		// A URL already in downingXml is being fetched, so the reply is
		            		// dropped. DownFileThread removes the entry when it succeeds or fails.
		            		if (downingXml.get(url)!=null ) {
		            			return;
		            		}
		            		
		            		downingXml.put(url, "");
		            		// The timestamp travels through the thread and comes back in
		            		// onDownloadSuccess, so it is stored only after the file has been
		            		// written.
		            		DownFileThread d=new DownFileThread(groupIds, url, "ext_members.xml", new DownloadCallBack() {
								
								@Override
								public void onUpdateProgress() {
									
								}
								
								@Override
								public void onDownloadSuccess(String filePath,String timeStamp,String groupId) {
									Log.i("lujingang", "onDownloadSuccess timestamp="+timeStamp+"groupId="+groupId);
									// Runs on the download thread and repeats the context and
									// group check, because the user may have left meanwhile. The
									// timestamp is committed before message 4 is posted.
									if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity) && groupId.equals(""+ChatActivity.groupEntity.getGroupId())) {
										SharedPreferences sharedPreferences = ExtMembersActivity.this.getSharedPreferences("group_ext_members_timestamp_"+groupId, Context.MODE_PRIVATE);
										Editor editor = sharedPreferences.edit();
										editor.putString("timestamp", timeStamp);
										editor.commit();
										
										if (ExtMembersActivity.handler != null) {
											ExtMembersActivity.handler.sendEmptyMessage(4);
										}
									}
								}
								
								@Override
								public void onDownloadStart() {
									Log.i("lujingang", "onDownloadStart ");
								}
								
								@Override
								public void onDownloadFail(String groupId) {
									Log.i("lujingang", "onDownloadFail groupId="+groupId);
									// On failure the popup is only hidden. The stored timestamp
									// stays unchanged, so the next reply tries the download again.
									if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity) && groupId.equals(""+ChatActivity.groupEntity.getGroupId())) {
										if (ExtMembersActivity.handler != null) {
											ExtMembersActivity.handler.sendEmptyMessage(1);
										}
									}
									
								}
							},""+timestamp);
		            		d.start();
		            	}
					}
					
				}else if (msg.what==4) {
					try {
						if (pop_loading != null && pop_loading.isShowing()) {
							pop_loading.dismiss();
						}
					} catch (Exception e) {
					}
					// Reads the file for ChatActivity's current group, not the group from the
					// reply. The branches that post 4 check that these match.
					String path=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+ChatActivity.groupEntity.getGroupId()+"/ext_members.xml";
					File f=new File(path);
					
					ReadXmlFile xmlFile=new ReadXmlFile();
					try {
						// If parsing throws, members keeps its previous contents, which are
						// initially an empty list.
						members=xmlFile.readExtMemberXmlFile(f);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// Counts members whose email (type 0) or phone is non-blank. For example, 5
					// members with 3 emails shows "(3/5)" in email mode.
					int count=0;
					for (int i = 0; i < members.size(); i++) {
						UserEntity u=members.get(i);
						
						if (type==0) {
							if (u.getEmail()==null || u.getEmail().trim().equals("")) {
								continue;
							}else {
								count++;
							}
						}else {
							if (u.getPhone()==null || u.getPhone().trim().equals("")) {
								continue;
							}else {
								count++;
							}
						}
						
					}
					
					tv_send.setText("("+count+"/"+members.size()+")");
					// Sorting after counting is fine because the count does not depend on order.
					Collections.sort(members, new SortMemberList());
					
					adapter=new ExtMemberAdapter(ExtMembersActivity.this, members, type);
					
					lv_members.setAdapter(adapter);
					
				}else if (msg.what==5) {
					// The concatenation with "" turns a missing groupId into "null", so the
					// comparison does not throw and simply fails to match.
					String groupId=msg.getData().getString("groupId");
					if (Constants.mContext != null && (Constants.mContext instanceof ExtMembersActivity) && (""+groupId).equals(""+ChatActivity.groupEntity.getGroupId())) {
						try {
							if (pop_loading!=null && pop_loading.isShowing()) {
								pop_loading.dismiss();
							}
						} catch (Exception e) {
						}
						
						MyMessageDialog dialog;
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ExtMembersActivity.this);
						builder.setCommentStr(R.string.ExtMembersActivity_str3);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						});

						builder.setNegtiveInVisiable(true);
						dialog = builder.create();
						dialog.show(); 
					}		
				}
				super.handleMessage(msg);
			};
		};
		
		// Captured so that onDestroy can tell whether the static handler is still this instance's.
		ownHandler=handler;
		
		// Set before the request so that onResume's message 2 shows the popup. The request is sent
		// only when Constants.isOffline is false.
		isLoading=true;
		if (!Constants.isOffline) {
			// Sends the group id as bytes. The returned int keys reqMap, so a later reply can be
			// matched to its group.
			int j = MsgHandler.NOTICE_GROUP_EXT_MEMBER_GET__REQ(ByteUtil.longToByte(ChatActivity.groupEntity.getGroupId()));
			reqMap.put(j+"", ChatActivity.groupEntity.getGroupId()+"");
		}
		
	}
	
	
	/**
	 * Builds a new full-screen popup on each call and replaces pop_loading. Callers go through
	 * message 2, which runs only while isLoading is true.
	 */
	private void showLoading() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_show_downloading, null);
		tv_tag = (TextView) view.findViewById(R.id.tv_tag1);
		tv_tag.setText(R.string.ExtMembersActivity_str4);
		pop_loading = new PopupWindow(view,ChatActivity.mScreenWidth,ChatActivity.mScreenHeight);
		
		// Touching outside ends loading and closes the popup, so onResume will not bring it back.
		pop_loading.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_OUTSIDE:
					isLoading=false;
					pop_loading.dismiss();
					return true;
					default:
						break;
					}
					return false;
			}
		});
		
		// Every dismissal, including those from messages 1, 4 and 5, clears isLoading.
		pop_loading.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				isLoading=false;
			}
		});
		

		pop_loading.setWidth(LayoutParams.MATCH_PARENT);
		pop_loading.setHeight(LayoutParams.MATCH_PARENT);
		pop_loading.setTouchable(true);
		pop_loading.setFocusable(true);
		pop_loading.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches and dismissal to work on
		// older platform versions.
		pop_loading.setBackgroundDrawable(new BitmapDrawable());

		// 设置好参数之后再show
		pop_loading.setAnimationStyle(R.style.pop_style);
		pop_loading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	protected void onResume() {
		// Re-shows the popup after returning if loading is unfinished. Going through message 2
		// defers the call until after onResume completes.
		if (isLoading) {
			if (pop_loading==null || (!pop_loading.isShowing())) {
				if (handler!=null) {
					handler.sendEmptyMessage(2);
				}
			}
		}
		Constants.mContext=this;
		super.onResume();
		
		// Leaves the screen when Constants.isActive or Constants.isInGroup is false, after the
		// context and popup handling above.
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
			return;
		}
				
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static handler only if it is still this instance's, and drops pending
		// messages so none reach a destroyed activity.
		if (ownHandler!=null && handler==ownHandler) {
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		super.onDestroy();
	}
	
	/**
	 * Synchronized because the UI thread adds entries and download threads remove them. Keys are
	 * download URLs, and values are unused placeholders.
	 */
	public static Map<String, String> downingXml=Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * Downloads one file for one group on its own thread. It writes to a temp__ file and then
	 * renames it to fileName in the group's notice folder.
	 */
	class DownFileThread extends Thread{
		String downUrl;
		String fileName;
		DownloadCallBack downloadCallBack;
		long groupId=0;
		String timeStamp="";
		public DownFileThread(long groupId,String  downUrl, String fileName, 
				DownloadCallBack downloadCallBack,String timeStamp) {
			super();
			this.downUrl = downUrl;
			this.fileName = fileName;
			this.downloadCallBack = downloadCallBack;
			this.timeStamp=timeStamp;
			this.groupId=groupId;
		}
		
		@Override
		public void run() {
			Integer bufferLength = 0;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Callbacks run on this thread. Any exception, including a missing input stream
				// that makes is.read throw, goes to the catch block.
				downloadCallBack.onDownloadStart();
					HttpConnectEntity entity = openConn(downUrl+"&c=download");
					is = entity.getInputStream();
					Integer temp = entity.getLength();
					File filePath=new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					File file = new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId+"/temp__"+fileName);
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					while ((bufferLength = is.read(buffer)) != -1) {
						fos.write(buffer, 0, bufferLength);
					}
					File fdst = new File(FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId+"/"+fileName);
					// Renaming replaces the readable file only after all bytes have been written,
					// so readers never see a partial ext_members.xml under the final name.
					file.renameTo(fdst);

					fos.flush();
					fos.close();
					is.close();
					String path=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+groupId+"/"+fileName;
					// The guard entry is removed before the callback, so a later reply can start a
					// new download.
					downingXml.remove(downUrl);
					downloadCallBack.onDownloadSuccess(path,timeStamp,groupId+"");
			} catch (Exception e) {
				// Closes whichever streams were opened, removes the guard and reports failure with
				// the group id as a string.
				closeQuietly(fos);
				closeQuietly(is);
				MyLog.write("lujingang", "downFile error="+e.toString()+"url="+downUrl+"&c=download");
				downingXml.remove(downUrl);
				downloadCallBack.onDownloadFail(groupId+"");
				e.printStackTrace();
			}
			super.run();
		}
		
		/**
		 * Probes the path first, picking HttpURLConnection or HttpsURLConnection by scheme. On a
		 * 301 or 302 it resolves Location and recurses with the new path. Otherwise it opens a
		 * second connection and returns its stream and content length. An empty path returns an
		 * entity with nothing set, and errors are only logged.
		 */
		public HttpConnectEntity openConn(String path) {
			int totalLen = 0;
			InputStream in = null;
			HttpConnectEntity entity = new HttpConnectEntity();
			if (path == null || path.trim().equals("")) {
				return entity;
			}
			
			boolean isReDirect=false;
			// Only an https scheme, in any case, selects the HTTPS branch.
			int index=path.trim().toLowerCase().startsWith("https:")?0:-1;
			if (index<0) {
				try {
					HttpURLConnection.setFollowRedirects(true); 
					
					java.net.URL url=new java.net.URL(path);
					java.net.HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);

					int stateCode=conn.getResponseCode();
					if (stateCode==HttpURLConnection.HTTP_MOVED_PERM || stateCode==HttpURLConnection.HTTP_MOVED_TEMP) {
						// A relative Location such as /a.xml is resolved against the current URL's
						// scheme and host.
						String rePath=""+new java.net.URL(url, conn.getHeaderField("Location")).toString();
						path=rePath;
						isReDirect=true;
					}
					conn.disconnect();
				} catch (MalformedURLException e) {
					Log.i("lujingang", "ChatMessageadapter openUrl error1="+e.toString());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error2="+e.toString());
				}
			}else {
				try {
					HttpsURLConnection.setFollowRedirects(true); 
					
					java.net.URL url=new java.net.URL(path);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);

					int stateCode=conn.getResponseCode();
					if (stateCode==HttpURLConnection.HTTP_MOVED_PERM || stateCode==HttpURLConnection.HTTP_MOVED_TEMP) {
						String rePath=""+new java.net.URL(url, conn.getHeaderField("Location")).toString();
						path=rePath;
						isReDirect=true;
					}
					conn.disconnect();
				} catch (MalformedURLException e) {
					Log.i("lujingang", "ChatMessageadapter openUrl error3="+e.toString());
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "ChatMessageadapter openUrl error4="+e.toString());
				}
			}
			Log.i("lujingang", "path="+path+"isReDirect="+isReDirect);
			if (isReDirect) {
				// Each redirect adds one recursion level, and the scheme is checked again on the
				// new path.
				return openConn(path);
			}else {
				int index2=-1;
				try {
					index2=path.trim().toLowerCase().startsWith("https:")?0:-1;
				} catch (Exception e) {
					Log.i("lujingang", "ChatMessageadapter openUrl error5="+e.toString());
				}
				
				if (index2<0) {
					try {
						HttpURLConnection.setFollowRedirects(true); 
						java.net.URL url=new java.net.URL(path);
						java.net.HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						
	                    conn.setConnectTimeout(15000);
	                    conn.setReadTimeout(15000);
						
						// getContentLength gives -1 when the server sends no length, and that
						// value is stored as is.
						totalLen = conn.getContentLength();
						
						conn.setInstanceFollowRedirects(true);
						
						String rePath=""+conn.getURL().toString();
	                    rePath=rePath.trim();
	                    
	                    Log.i("lujingang", "rePath="+rePath);
	                    
	                    Log.i("lujingang", "rePath2="+rePath+"totalLen="+totalLen);
	                    in = conn.getInputStream();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("lujingang", "ChatMessageadapter openUrl error6="+e.toString());
					}
					
				}else {
					try {
						HttpsURLConnection.setFollowRedirects(true); 
						java.net.URL url=new java.net.URL(path);
						HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
	                    conn.setConnectTimeout(15000);
	                    conn.setReadTimeout(15000);
						
						totalLen = conn.getContentLength();
						
						conn.setInstanceFollowRedirects(true);
						
						String rePath=""+conn.getURL().toString();
	                    rePath=rePath.trim();
	                    
	                    Log.i("lujingang", "rePath="+rePath);
	                    
	                    // Installed before getInputStream, which opens the connection.
	                    HttpsURLConnectionTest(conn);
	                    
	                    Log.i("lujingang", "totalLen="+totalLen);
	                    
	                    Log.i("lujingang", "ChatMessageadapter openUrl 1");
	                    in = conn.getInputStream();
	                    Log.i("lujingang", "ChatMessageadapter openUrl 2");
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("lujingang", "ChatMessageadapter openUrl error7="+e.toString());
					}
				}
				

				entity.setInputStream(in);
				entity.setLength(totalLen);
				return entity;
				
			}
			
		}
		
		/**
		 * Sets process-wide HTTPS defaults through static setters: a TLS context whose trust
		 * manager delegates to the platform store, and the strict hostname verifier. Every
		 * HttpsURLConnection created afterwards picks them up. If the context cannot be built,
		 * only the verifier changes.
		 */
		public void HttpsURLConnectionTest(HttpsURLConnection conn) {
			X509TrustManager xtm = new MyX509TrustManager();
			SSLContext context = null;
			try {
				context = SSLContext.getInstance("TLS");
				context.init(null, new X509TrustManager[] { xtm },
						new SecureRandom());
			} catch (GeneralSecurityException e) {

			}
			if (context != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(context
						.getSocketFactory());
			}
			HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		}

		/**
		 * Used only on the failure path, so a close error cannot hide the original exception.
		 */
		private void closeQuietly(java.io.Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}

		// delegates certificate checks to the platform's default trust store
		private class MyX509TrustManager implements X509TrustManager {

			private X509TrustManager defaultTrustManager;

			/**
			 * Takes the first X509TrustManager from the default factory initialised with a null
			 * KeyStore, which selects the system store. If none is found or initialisation throws,
			 * the field stays null.
			 */
			MyX509TrustManager() {
				try {
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					factory.init((KeyStore) null);
					for (TrustManager manager : factory.getTrustManagers()) {
						if (manager instanceof X509TrustManager) {
							defaultTrustManager = (X509TrustManager) manager;
							break;
						}
					}
				} catch (GeneralSecurityException e) {
				}
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				// With no default manager every chain is rejected rather than accepted.
				if (defaultTrustManager == null) {
					throw new CertificateException("No default trust manager");
				}
				defaultTrustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
				if (defaultTrustManager == null) {
					throw new CertificateException("No default trust manager");
				}
				defaultTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				// Returns an empty array when there is no default manager, so callers never
				// receive null.
				if (defaultTrustManager == null) {
					return new X509Certificate[0];
				}
				return defaultTrustManager.getAcceptedIssuers();
			}

		}

	}
	
	/**
	 * DownFileThread calls onDownloadStart first. It then calls onDownloadSuccess after the
	 * rename, or onDownloadFail on any exception. All of these run on the download thread, not the
	 * UI thread.
	 */
	public interface DownloadCallBack {

		void onUpdateProgress();

		void onDownloadSuccess(String filePath,String timeStamp,String groupId);

		void onDownloadStart();

		void onDownloadFail(String groupId);

	}
	
}
