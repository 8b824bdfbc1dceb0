/*
 * Android screen for writing a text notice and sending it to receivers picked from two groups,
 * inner (type 1) and outer (type 2). On creation it asks the native layer for the receiver list
 * and builds a handler that expects three replies: what 1 carries the list as length-prefixed
 * names, what 2 the submit result, and what 3 the local timeout. The send button checks the text
 * and the selection, packs both into one byte buffer, starts a ten-second watchdog thread and then
 * calls the native submit request. The receiver lists and the handler are static, so they are
 * shared beyond a single instance of this screen.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.NoticeReceiverAdapter;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.List;

public class NoticeSendActivity extends BaseActivity  {
	ListView receiverListView;
	EditText contentEditText;
	Button sendNoticeBtn;

	/**
	 * Created in initVarilad and cleared in onDestroy only while it is still the one this instance
	 * made, so a newer instance's handler is not removed by an older one.
	 */
	public static Handler handler;

	public static int selectLen=0;
	/**
	 * Rebuilt on each what 1 reply; receivers holds the same objects, inner ones first and then
	 * outer ones, and backs both the list view and the send button.
	 */
	static List<NoticeReceiver> interReceivers = new ArrayList<NoticeReceiver>();
	static List<NoticeReceiver> outReceivers = new ArrayList<NoticeReceiver>();
	public static List<NoticeReceiver> receivers = new ArrayList<NoticeReceiver>();
	ProgressDialog sendNoticeDialog;
	/**
	 * Filled by the OK buttons of showInter and showOuter; the two int fields below hold the sums
	 * of the decoded name-length fields of those selections.
	 */
	List<NoticeReceiver> interBytes;
	List<NoticeReceiver> outerBytes;
	int interBytesLen;
	int outerBytesLen;
	/**
	 * Set by the what 2 reply and polled by the watchdog thread so that the timeout message is
	 * skipped once a result has arrived.
	 */
	boolean isSubmitRes=false;
	/**
	 * Remembers which static handler this instance installed, so onDestroy can tell whether it
	 * still owns it.
	 */
	private Handler ownHandler;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		if(BackGroundService.handler!=null){
			BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
		}

		Constants.mContext=this;
		super.onResume();
		// If the app is no longer marked active, the screen closes right after resuming.
		if(!Constants.isActive){
			finish();
		}
		if(MsgHandler.mainHandler!=null){
			// Zeroes the background unread count before telling the main handler, which receives
			// what 5.
			Message m=new Message();
			Constants.backgroundUnReadCount=0;
			m.what=5;
			MsgHandler.mainHandler.sendMessage(m);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isStop is false while this screen is in use; onStop sets it to true and onRestart sets
		// it back to false.
		Constants.isStop=false;
		selectLen=0;
		// A fresh list keeps choices from an earlier instance out of the send path until the new
		// reply arrives.
		receivers = new ArrayList<NoticeReceiver>();
		setContentView(R.layout.notice_send_activity);
		// Asks for the receiver list; the reply is expected as a what 1 message on the static
		// handler.
		JniConfig.jniUtil.notice_receiver_list_req();
		Constants.mContext=this;
		JNIMsgProxy.flag="NoticeSendActivity";
		initView();
		initVarilad();
		// Captured after initVarilad has assigned handler, so it refers to this instance's own
		// handler.
		ownHandler=handler;
		initListener();
	}
	@Override
	protected void onDestroy() {
		if(handler!=null&&handler==ownHandler){
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		ownHandler=null;
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		Constants.isStop=true;
		super.onStop();
	}
	public void initView(){
		receiverListView = (ListView) findViewById(R.id.notice_receivers);
		contentEditText = (EditText) findViewById(R.id.notice_content);
		sendNoticeBtn = (Button) findViewById(R.id.send_notice);
	}
	public void initListener(){
		sendNoticeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cleared before each send so the new watchdog does not see the result of an
				// earlier send.
				isSubmitRes=false;
				if(Constants.isOffline){
					Toast.makeText(NoticeSendActivity.this, R.string.network_error,Toast.LENGTH_SHORT).show();
					return;
				}
				// Closes any spinner left over from an earlier send so that only one is on screen.
				if(sendNoticeDialog!=null&&sendNoticeDialog.isShowing()){
					sendNoticeDialog.dismiss();
				}
				sendNoticeDialog = new ProgressDialog(NoticeSendActivity.this);
				sendNoticeDialog.setMessage(getString(R.string.emergency_str59));
				sendNoticeDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				sendNoticeDialog.show();

				byte[] msgBytes;

				int msgLen=0;
				String contents=contentEditText.getText().toString();
				// msgLen counts bytes of the trimmed text in the default charset, not characters;
				// for "  hi  " it is 2, and text of only spaces gives 0.
				if(contents!=null&&!contents.trim().equals("")){
					msgLen= contents.trim().getBytes().length;
				}
				// Text over 200 bytes is refused, and so is empty text; each refusal closes the
				// spinner before showing its message.
				if(msgLen>200){
					if(sendNoticeDialog!=null&&sendNoticeDialog.isShowing()){
						sendNoticeDialog.dismiss();
					}
					Toast.makeText(NoticeSendActivity.this, R.string.emergency_str155,Toast.LENGTH_SHORT).show();
					return;
				}else if(msgLen==0){
					if(sendNoticeDialog!=null&&sendNoticeDialog.isShowing()){
						sendNoticeDialog.dismiss();
					}
					Toast.makeText(NoticeSendActivity.this, R.string.emergency_str156,Toast.LENGTH_SHORT).show();
					return;
				}
				List<byte[]> interReceiveList = new ArrayList<byte[]>();
				List<byte[]>outReceiveList = new ArrayList<byte[]>();
				int interReceiveCnt=0;
				int outReceiveCnt=0;
				// three 4-byte length/count fields: message length, inner count, outer count
				int oriLen=12;
				int interLen=0;
				int outLen=0;
				// Each chosen receiver becomes its original 4-byte length field followed by its
				// name bytes. Type 1 goes to the inner group and any other type to the outer
				// group. An exception drops that receiver, because the add comes after both
				// copies.
				for(int i=0;i<receivers.size();i++){
					if(receivers.get(i).isChoosed()){
						int type=receivers.get(i).getType();
						try{
						if(type==1){
							byte[] lenByte = receivers.get(i).getLenBytes();
							byte[] nameByte = receivers.get(i).getNameBytes();
							byte[] totalByte = new byte[lenByte.length+nameByte.length];
							System.arraycopy(lenByte, 0, totalByte, 0, lenByte.length);
							System.arraycopy(nameByte, 0, totalByte, lenByte.length, nameByte.length);
							interReceiveList.add(totalByte);
							interLen=interLen+totalByte.length;
							interReceiveCnt++;
						}else{
							byte[] lenByte = receivers.get(i).getLenBytes();
							byte[] nameByte = receivers.get(i).getNameBytes();
							byte[] totalByte = new byte[lenByte.length+nameByte.length];
							System.arraycopy(lenByte, 0, totalByte, 0, lenByte.length);
							System.arraycopy(nameByte, 0, totalByte, lenByte.length, nameByte.length);
							outReceiveList.add(totalByte);
							outLen=outLen+totalByte.length;
							outReceiveCnt++;
						}
						}catch(Exception e){
						}
					}
				}
				// Sending needs at least one chosen receiver in either group.
				if(interReceiveCnt==0&&outReceiveCnt==0){
					if(sendNoticeDialog!=null&&sendNoticeDialog.isShowing()){
						sendNoticeDialog.dismiss();
					}
					Toast.makeText(NoticeSendActivity.this, R.string.emergency_str144,Toast.LENGTH_SHORT).show();
					return;
				}
				// Layout: [text length 4][text][inner count 4][inner entries][outer count 4][outer
				// entries]. Example: 5 bytes of text and one inner entry of 7 bytes give 5+12+7=24
				// bytes, with the inner count at 9, the entry at 13 and the outer count at 20.
				msgBytes=new byte[msgLen+oriLen+interLen+outLen];
				System.arraycopy(ByteUtil.int2byte(msgLen), 0,msgBytes, 0, 4);
				// Encodes the same trimmed string again, so its length equals msgLen.
				System.arraycopy(contents.trim().getBytes(), 0,msgBytes, 4, msgLen);
				System.arraycopy(ByteUtil.int2byte(interReceiveCnt), 0,msgBytes, (4+msgLen), 4);
				int interPos=0;
				for(int i=0;i<interReceiveCnt;i++){
					System.arraycopy(interReceiveList.get(i), 0, msgBytes, (8+msgLen+interPos), interReceiveList.get(i).length);
					interPos=interPos+interReceiveList.get(i).length;
				}
				System.arraycopy(ByteUtil.int2byte(outReceiveCnt), 0,msgBytes, (8+msgLen+interPos), 4);
				int outPos=0;
				for(int i=0;i<outReceiveCnt;i++){
					System.arraycopy(outReceiveList.get(i), 0, msgBytes, (12+msgLen+interPos+outPos), outReceiveList.get(i).length);
					outPos=outPos+outReceiveList.get(i).length;
				}
				// report a timeout if no submit result arrives within about 10 seconds
				new Thread() {
					@Override
					public void run() {
						// Checks every 200 ms, 50 times in all, and returns early once a submit
						// result has come in.
						for(int i=0;i<50;i++){
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(isSubmitRes){
								return;
							}
						}
						if(isSubmitRes){
							return;
						}
						// What 3 shows the timeout message and closes the spinner.
						if(NoticeSendActivity.handler!=null)
							NoticeSendActivity.handler.sendEmptyMessage(3);
						super.run();
					}
				}.start();
				// The watchdog is already running when the request goes out, so a reply that never
				// arrives is still reported.
				JniConfig.jniUtil.notice_submit_req(msgBytes.length, msgBytes);
			}
		});
	}
	@Override
	protected void onRestart() {
		Constants.isStop=false;
		Constants.mContext=this;
		super.onRestart();
	}
	public void initVarilad(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// What 1 brings cnt1 inner and cnt2 outer entries in one byte array; each entry is
				// a 4-byte length followed by that many name bytes.
				if (msg.what == 1) {
					interReceivers=new ArrayList<NoticeReceiver>();
					outReceivers=new ArrayList<NoticeReceiver>();
					receivers=new ArrayList<NoticeReceiver>();
					Bundle b = msg.getData();
					int cnt1 = b.getInt("cnt1");
					int cnt2 = b.getInt("cnt2");
					int msgLen = b.getInt("msgLen");
					byte[] msgBytes = b.getByteArray("msg");
					int pos=0;
					// complete turns false on a missing array, on a truncated length field or on a
					// bad length. Parsing then stops, and any entries already read are still
					// shown.
					boolean complete=msgBytes!=null;
					for(int i=0;complete&&i<cnt1;i++){
						if(pos+4>msgBytes.length){
							complete=false;
							break;
						}
						byte[] receiverLen=new byte[4];
						System.arraycopy(msgBytes, pos, receiverLen, 0, 4);
						pos=pos+4;
						int receiverLenInt = ByteUtil.bytesToInt(receiverLen, 0);
						// A negative length, or one longer than the bytes left, stops parsing.
						// Example: in a 10-byte array, an entry of length 6 at position 0 fills
						// bytes 4 to 9 and moves pos to 10.
						if(receiverLenInt<0||receiverLenInt>msgBytes.length-pos){
							complete=false;
							break;
						}
						byte[] receiverNameLen=new byte[receiverLenInt];
						System.arraycopy(msgBytes, pos, receiverNameLen, 0, receiverLenInt);
						pos=pos+receiverLenInt;
						NoticeReceiver rec = new NoticeReceiver();
						// The raw length bytes are kept so that the send path can copy them
						// unchanged into the outgoing buffer.
						rec.setLenBytes(receiverLen);
						rec.setNameBytes(receiverNameLen);
						rec.setType(1);
						// The display name is the name bytes decoded with the default charset and
						// trimmed.
						rec.setName(new String(receiverNameLen).trim());
						interReceivers.add(rec);
						receivers.add(rec);
					}
					for(int i=0;complete&&i<cnt2;i++){
						if(pos+4>msgBytes.length){
							complete=false;
							break;
						}
						byte[] receiverLen=new byte[4];
						System.arraycopy(msgBytes, pos, receiverLen, 0, 4);
						pos=pos+4;
						int receiverLenInt = ByteUtil.bytesToInt(receiverLen, 0);
						if(receiverLenInt<0||receiverLenInt>msgBytes.length-pos){
							complete=false;
							break;
						}
						byte[] receiverNameLen=new byte[receiverLenInt];
						System.arraycopy(msgBytes, pos, receiverNameLen, 0, receiverLenInt);
						pos=pos+receiverLenInt;
						NoticeReceiver rec = new NoticeReceiver();
						rec.setLenBytes(receiverLen);
						rec.setNameBytes(receiverNameLen);
						rec.setType(2);
						rec.setName(new String(receiverNameLen).trim());
						outReceivers.add(rec);
						receivers.add(rec);
					}
					NoticeReceiverAdapter receiverAdapter = new NoticeReceiverAdapter(NoticeSendActivity.this,receivers);
					receiverListView.setAdapter(receiverAdapter);
				}else if(msg.what==2){
					// Marks the result as received before anything else so that the watchdog stays
					// silent.
					isSubmitRes=true;
					if(sendNoticeDialog!=null&&sendNoticeDialog.isShowing()){
						sendNoticeDialog.dismiss();
					}
					byte bm = msg.getData().getByte("result");
					// Result 1 means success: every choice is cleared, the list is rebound and the
					// text box emptied. Any other value shows the failure message. Exceptions
					// during the reset are swallowed.
					if (bm == 1) {
						Toast.makeText(NoticeSendActivity.this, R.string.emergency_str130,Toast.LENGTH_SHORT).show();
						try {
							if(receivers!=null){
								for(int i=0;i<receivers.size();i++){
									NoticeReceiver r = receivers.get(i);
									r.setChoosed(false);
								}
							}
							NoticeReceiverAdapter receiverAdapter2 = new NoticeReceiverAdapter(NoticeSendActivity.this,receivers);
							receiverListView.setAdapter(receiverAdapter2);
							contentEditText.setText("");
						} catch (Exception e) {
						}
					} else {
						Toast.makeText(NoticeSendActivity.this, R.string.emergency_str131,Toast.LENGTH_SHORT).show();
					}
				}else if(msg.what==3){
					Toast.makeText(NoticeSendActivity.this, R.string.emergency_str159,Toast.LENGTH_SHORT).show();
					if(sendNoticeDialog!=null&&sendNoticeDialog.isShowing()){
						sendNoticeDialog.dismiss();
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	/**
	 * Shows a dialog that cannot be cancelled, listing the inner receivers with their current
	 * choices. Each tick changes the shared receiver object directly, so choices last beyond the
	 * dialog. OK rebuilds interBytes and outerBytes from both groups.
	 */
	public void showInter(){
		interBytesLen=0;
		outerBytesLen=0;
		interBytes =new ArrayList<NoticeReceiver>();
		outerBytes=new ArrayList<NoticeReceiver>();
		AlertDialog.Builder builder=new AlertDialog.Builder(NoticeSendActivity.this);
		String[] f = new String[interReceivers.size()];
		boolean[] cked = new boolean[interReceivers.size()];
		for(int i=0;i<interReceivers.size();i++){
			f[i]=new String(interReceivers.get(i).getNameBytes());
			if(interReceivers.get(i).isChoosed()){
				cked[i]=true;
			}else{
				cked[i]=false;
			}
		}
		builder.setMultiChoiceItems(f, cked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {
				interReceivers.get(which).setChoosed(isChecked);
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String interSelectName = "";
				for(int i=0;i<interReceivers.size();i++){
					if(interReceivers.get(i).isChoosed()){
						// Adds the decoded value of each 4-byte length field, so the sum covers
						// name bytes only and leaves out the fields themselves.
						interBytesLen=interBytesLen+ByteUtil.bytesToInt(interReceivers.get(i).getLenBytes(), 0);
						interBytes.add(interReceivers.get(i));
						if(interSelectName.equals("")){
							interSelectName=new String(interReceivers.get(i).getNameBytes());
						}else{
							interSelectName=interSelectName+";"+new String(interReceivers.get(i).getNameBytes());
						}
					}
				}
				for(int i=0;i<outReceivers.size();i++){
					if(outReceivers.get(i).isChoosed()){
						outerBytesLen=outerBytesLen+ByteUtil.bytesToInt(outReceivers.get(i).getLenBytes(), 0);
						outerBytes.add(outReceivers.get(i));
						if(interSelectName.equals("")){
							interSelectName=new String(outReceivers.get(i).getNameBytes());
						}else{
							interSelectName=interSelectName+";"+new String(outReceivers.get(i).getNameBytes());
						}
					}
				}
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * Works like showInter but lists the outer receivers; its OK button recomputes both groups in
	 * the same way.
	 */
	public void showOuter(){
		interBytesLen=0;
		outerBytesLen=0;
		interBytes =new ArrayList<NoticeReceiver>();
		outerBytes=new ArrayList<NoticeReceiver>();
		AlertDialog.Builder builder=new AlertDialog.Builder(NoticeSendActivity.this);
		String[] f = new String[outReceivers.size()];
		boolean[] cked = new boolean[outReceivers.size()];
		for(int i=0;i<outReceivers.size();i++){
			f[i]=new String(outReceivers.get(i).getNameBytes());
			if(outReceivers.get(i).isChoosed()){
				cked[i]=true;
			}else{
				cked[i]=false;
			}
		}
		builder.setMultiChoiceItems(f, cked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {

				outReceivers.get(which).setChoosed(isChecked);
			}
		});


		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String interSelectName="";
				for(int i=0;i<interReceivers.size();i++){
					if(interReceivers.get(i).isChoosed()){
						interBytesLen=interBytesLen+ByteUtil.bytesToInt(interReceivers.get(i).getLenBytes(), 0);
						interBytes.add(interReceivers.get(i));
						if(interSelectName.equals("")){
							interSelectName=new String(interReceivers.get(i).getNameBytes());
						}else{
							interSelectName=interSelectName+";"+new String(interReceivers.get(i).getNameBytes());
						}
					}
				}
				for(int i=0;i<outReceivers.size();i++){
					if(outReceivers.get(i).isChoosed()){
						outerBytes.add(outReceivers.get(i));
						outerBytesLen=outerBytesLen+ByteUtil.bytesToInt(outReceivers.get(i).getLenBytes(), 0);
						if(interSelectName.equals("")){
							interSelectName=new String(outReceivers.get(i).getNameBytes());
						}else{
							interSelectName=interSelectName+";"+new String(outReceivers.get(i).getNameBytes());
						}
					}
				}
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
}
