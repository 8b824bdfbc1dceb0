package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Static, so in-flight notices outlive this activity. Keyed by the sequence number from the
	 * native send call, as a string; a repeated number replaces the earlier entry.
	 */
	public static Map<String,InternalNotice> sendingNotice=new HashMap<String,InternalNotice>();
	ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
	PullToRefreshListView historyNoticeListView;
	/**
	 * Static and shared by every instance. resendTextNotice parses it with Integer.parseInt, so a
	 * non-numeric value aborts a special resend.
	 */
	public static String groupId="";
	public static List<Member> allMembers = new ArrayList<Member>();
	InternalNotice sendInternalNotice;
	
	boolean isReplay=false;
	long revShortNum=0;
	List<InternalNotice> myInternalNotices;
	boolean isSpecialNotice;
	long minNoticeSenderTime;
	int count =0;
	public static int groupType=0;
	NoticeReceiver noticeReceiver;
   @Override
public void onGetSuggestions(final SuggestionsInfo[] results) {
		
	}
   String talkStr;
   
   EditText et_chat_content;
   TextView tv_hint_chatinfo;
   @Override
public void onGetSentenceSuggestions(
		final SentenceSuggestionsInfo[] results) {
		
	}
   /**
    * Length limits count bytes of the trimmed text in the platform default charset, not
    * characters. Type 4 is the only type that needs text.
    */
   public void initFaliedNotice(int MmType,String url,String info){

 	  Log.i("lujingang", "info="+info);
 	  
 	 int infoLen=0;
 	 if(info!=null&&!info.trim().equals("")){
 		infoLen=info.trim().getBytes().length; 
 	 }
 	 // Over 200 bytes is refused, so a 67-character text of 3-byte characters is still refused.
 	 if(infoLen>200){
 		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str155, Toast.LENGTH_SHORT);
 		   toast.show();   
 		   return;	     						 
 	   }
 	   if(infoLen==0&&MmType==4){
 		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str156, Toast.LENGTH_SHORT);
 		   toast.show();   
 		   return;
 	   }
 	 try {
 		// Receiver block is a 4-byte name length followed by the name bytes, so a 5-byte name
 		// gives a 9-byte block.
 		byte[] receiverBytes = noticeReceiver.getNameBytes();
 		
 		 byte[] tempBytes = ByteUtil.int2byte((int)receiverBytes.length);
			byte[] receiverNameBytes = new byte[tempBytes.length + receiverBytes.length];
			System.arraycopy(tempBytes, 0, receiverNameBytes, 0, tempBytes.length);
			System.arraycopy(receiverBytes, 0, receiverNameBytes, tempBytes.length, receiverBytes.length);
 		 
  	    int len = 4+infoLen+4+receiverNameBytes.length+4;
 	    byte[] notice_data = new byte[len];
 	    byte[] infoLenBytes= ByteUtil.int2byte(infoLen);
        System.arraycopy(infoLenBytes, 0, notice_data, 0, 4);
        System.arraycopy(info.trim().getBytes(), 0, notice_data, 4, infoLen);
        
        byte[] txtLenBytes= ByteUtil.int2byte(1);
        System.arraycopy(txtLenBytes, 0, notice_data, 4+infoLen, 4);
        
        System.arraycopy(receiverNameBytes, 0, notice_data, 4+infoLen+4, receiverNameBytes.length);
        byte[] encodetypeBytes=ByteUtil.int2byte(0);
        System.arraycopy(encodetypeBytes, 0, notice_data, 4+infoLen+4+receiverNameBytes.length, encodetypeBytes.length);
        
        JNIMsgProxy.flag="InternalNoticeActiviy";
        
        //2.生成文件（图片）通知，并显示在界面
        sendInternalNotice=new InternalNotice();
        sendInternalNotice.setSaftyNotice(false);
        sendInternalNotice.setSpecial(isSpecialNotice);
        try{
        	sendInternalNotice.setGroupId(Integer.parseInt(groupId));
        }catch(Exception e){}
        NoticeDataBase dataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
        // Adding 0.0001 to the largest stored id places the new notice after every stored one. Ids
        // are compared with == later, so they must not be rounded.
        double mmId=dataBase.getMaxmmId();
        mmId+=0.0001;
        Log.i("lujingang", "randomId="+mmId);
        if(myInternalNotices.size()>0){
        	sendInternalNotice.setMmId(mmId);
           }else{
  		   sendInternalNotice.setMmId(mmId);
          }
        sendInternalNotice.setsNumSender(""+BusinessLoginActivity.shorNum);
        sendInternalNotice.setCaption(info);
        // Time is stored in seconds, not milliseconds.
        sendInternalNotice.setTime(System.currentTimeMillis()/1000);
        sendInternalNotice.setMmType(MmType);
        // The int cast keeps only the low 32 bits of the millisecond clock, so this value is only
        // a local tag.
        String local_url=(int) System.currentTimeMillis()+info;
        sendInternalNotice.setUrl(local_url);
        if(MmType!=4){
     	   sendInternalNotice.setFileName(url);
        }
        sendInternalNotice.setMineSend(true);
        sendInternalNotice.setSendType(1);
    	Log.i("lujingang", "isSpecialNotice="+isSpecialNotice);
        
        if(isSpecialNotice){
        	List<byte[]> tempList = new ArrayList<byte[]>();
			List<byte[]> revNumsBytes=new ArrayList<byte[]>();
        	Log.i("lujingang", "groupType="+groupType);
           if(groupType==1){
        	   List<Long> revs=new ArrayList<Long>();
				String revNames="";
				for(int i=0;i<allMembers.size();i++){
					if(allMembers.get(i).isChoosed()){
						String name="";
						try{
					    name=allMembers.get(i).getName();
						}catch(Exception e){};
						Log.i("lujingang", "choosed");
						
						long choosedShortNum=0;
						try{
							// A number that fails to parse is sent as 0.
							choosedShortNum=	Long.parseLong(allMembers.get(i).getUserShortNum());
						}catch(Exception e){};
						// The sender's own number is left out of the display names but still added
						// to the receiver lists below.
						if(!(choosedShortNum+"").equals(BusinessLoginActivity.shorNum)){
						if(revNames.equals("")){
						    revNames+=name;
						}else{
							revNames+=","+name;
						}
					   }
					   
					    revs.add(choosedShortNum);
						byte[] shortNum_choosed_byte = ByteUtil.longToByte(choosedShortNum);
						revNumsBytes.add(shortNum_choosed_byte);
						tempList.add(shortNum_choosed_byte);
					}
				}
				sendInternalNotice.setRevStr(revNames);
				// Falls back to a single preset receiver only when nobody was chosen. revShortNum
				// is cleared afterwards, so the fallback applies to one send only.
				if((revs.size()==0)&&revShortNum!=0){
					try{
					 for(int i=0;i<allMembers.size();i++){
	                      if(allMembers.get(i).getUserShortNum().equals(""+revShortNum)){
	                    	  try{
	                    	  revNames=allMembers.get(i).getName();
	                    	  }catch(Exception e){}
	                    	  break;
	                      }
					 }
					 sendInternalNotice.setRevStr(revNames);
					}catch(Exception e){}
					byte[] revShortNumByte = ByteUtil.longToByte(revShortNum);
					revs.add(revShortNum);
					tempList.add(revShortNumByte);
					revNumsBytes.add(revShortNumByte);
					revShortNum=0;
					// A reply also adds -1 to revs and to the stored bytes, but not to tempList.
					if(isReplay){
						isReplay=false;
						revs.add(-1l);
						byte[] revShortNum_allByte = ByteUtil.longToByte(-1l); 
						revNumsBytes.add(revShortNum_allByte);
					}
				}
				Log.i("lujingang", "groupType revs.szie="+revs.size());
				sendInternalNotice.setRevs(revs);
			   
		   // Eight bytes per receiver in list order. resendTextNotice decodes this data back into
		   // revs.
		   byte[] revsNumsDatas=new byte[revNumsBytes.size()*8];
			 for(int i=0;i<revNumsBytes.size();i++){
				 System.arraycopy(revNumsBytes.get(i), 0, revsNumsDatas, i*8, 8);
			 }
			 sendInternalNotice.setRevNumsData(revsNumsDatas);
			   
		   }
           
       }
     	myInternalNotices.add(sendInternalNotice);
			dataBase.insertNotice(sendInternalNotice,isSpecialNotice);
			sendInternalNotice=null;
       if(receiveInternalNoticeAdapter!=null){
     	  receiveInternalNoticeAdapter.notifyDataSetChanged();
       }
       if(historyNoticeListView!=null){
	       // Selecting the item count scrolls the list to its newest entry.
	       historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
	   }
 	 } catch (Exception e) {
			Log.i("lujingang", "sendBtn e="+e.getMessage()+e.toString());
 	 }
 	 try{
 		// A positive count means members were picked, so their choice flags are cleared for the
 		// next notice.
 		if(count>0){
 	      count=0;
 	      talkStr="";
 	      for(int i=0;i<allMembers.size();i++){
 	    	  allMembers.get(i).setChoosed(false);
 	    	  
 	      }

  		  et_chat_content.setText("");
       }else{
			et_chat_content.setText("");
       }
 		// The hint shows only for a special type-1 group whose receiver has an empty member name.
 		if(isSpecialNotice&&groupType==1&&noticeReceiver!=null&&noticeReceiver.getMemberName().equals("")){
 			tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
 		}else{
 			tv_hint_chatinfo.setText("");
 		}
      }catch(Exception e){}
   }
   /**
    * Resends always use the trimmed caption and must carry text; an empty caption is refused with
    * a toast.
    */
   public void resendTextNotice(InternalNotice tempMyInternalNotice){
	   	  String content=tempMyInternalNotice.getCaption();
	   	  if(content==null){
	   		  content="";
	   	  }else{
	   	   content=content.trim();
	   	  }
	   	  Log.i("lujingang", "contentString="+content);
	   	  int infoLen=0;
	   	 if(content!=null&&!content.trim().equals("")){
	   		 infoLen=content.trim().getBytes().length; 
	   	 }
	   	 if(infoLen>200){
	   		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str155, Toast.LENGTH_SHORT);
	   		   toast.show();   
	   		   return;	     						 
	   	   }
	   	   if(infoLen==0){
	   		  Toast toast=Toast.makeText(InternalNoticeSendActivity.this, R.string.emergency_str156, Toast.LENGTH_SHORT);
	   		   toast.show();   
	   		   return;
	   	   }
	   	 try {
	   		byte[] receiverBytes = noticeReceiver.getNameBytes();
	   		
	   		 byte[] tempBytes = ByteUtil.int2byte((int)receiverBytes.length);
				byte[] receiverNameBytes = new byte[tempBytes.length + receiverBytes.length];
				System.arraycopy(tempBytes, 0, receiverNameBytes, 0, tempBytes.length);
				System.arraycopy(receiverBytes, 0, receiverNameBytes, tempBytes.length, receiverBytes.length);
	   		 
	    	    // Layout is a 4-byte text length, the text, a 4-byte 1, the receiver block, then a
	    	    // 4-byte encoding type 0. For example, 2 text bytes and a 5-byte name give
	    	    // 4+2+4+9+4 = 23 bytes.
	    	    int len = 4+infoLen+4+receiverNameBytes.length+4;
	   	    byte[] notice_data = new byte[len];
	   	    byte[] infoLenBytes= ByteUtil.int2byte(infoLen);
	        System.arraycopy(infoLenBytes, 0, notice_data, 0, 4);
	        System.arraycopy(content.trim().getBytes(), 0, notice_data, 4, infoLen);
	        
	        byte[] txtLenBytes= ByteUtil.int2byte(1);
	        System.arraycopy(txtLenBytes, 0, notice_data, 4+infoLen, 4);
	        System.arraycopy(receiverNameBytes, 0, notice_data, 4+infoLen+4, receiverNameBytes.length);
	        byte[] encodetypeBytes=ByteUtil.int2byte(0);
	        System.arraycopy(encodetypeBytes, 0, notice_data, 4+infoLen+4+receiverNameBytes.length, encodetypeBytes.length);
	        
	        JNIMsgProxy.flag="InternalNoticeActiviy";
	        
	        //2.生成文件（图片）通知，并显示在界面
	        tempMyInternalNotice.setsNumSender(""+BusinessLoginActivity.shorNum);
	        tempMyInternalNotice.setCaption(content);
	        tempMyInternalNotice.setTime(System.currentTimeMillis()/1000);
	        tempMyInternalNotice.setMmType(4);
	        tempMyInternalNotice.setMineSend(true);
	        MyLog.write("lujingang", "resendTextNotice isSpecialNotice="+tempMyInternalNotice.isSpecial());
	        if(tempMyInternalNotice.isSpecial()){
	        	List<byte[]> tempList = new ArrayList<byte[]>();

				// A special notice is resent only while its group is in the background service's
				// list, keyed by group id as a string. Otherwise it returns without sending or
				// updating anything.
				NoticeReceiver groupNoticeReceiver = BackGroundService.specialGroupList.get(""+tempMyInternalNotice.getGroupId());
				if(groupNoticeReceiver==null){
					return;
				}
	           Log.i("lujingang", "groupType="+groupType);

	           // Only role 1 sends a receiver list; other roles send the notice with zero
	           // receivers.
	           if(groupNoticeReceiver!=null&&groupNoticeReceiver.getGroupRole()==1){
	        		byte[] revNumsByteSource = tempMyInternalNotice.getRevNumsData();
	        		if(tempMyInternalNotice.isSpecial()&&revNumsByteSource!=null){
	        			// rebuild the receiver list from the stored 8-byte short numbers
	        			int revNumsLen = revNumsByteSource.length/8;
	        			List<Long> revsNums = new ArrayList<Long>();
	        			for(int i=0;i<revNumsLen;i++){
	        				byte[] revNumByte = new byte[8];
	        				System.arraycopy(revNumsByteSource, i*8, revNumByte, 0, 8);
	        				long revNum = ByteUtil.byteToLong(revNumByte);
	        				revsNums.add(revNum);
	        			}
	    				tempMyInternalNotice.setRevs(revsNums);
	        		}
					List<Long> revs=tempMyInternalNotice.getRevs();
					if(revs==null){
						revs = new ArrayList<Long>();
					}
					List<byte[]> revNumsBytes=new ArrayList<byte[]>();
					for(int i=0;i<revs.size();i++){
						long     choosedShortNum = revs.get(i);
						byte[] shortNum_choosed_byte = ByteUtil.longToByte(choosedShortNum);
						revNumsBytes.add(shortNum_choosed_byte);
						tempList.add(shortNum_choosed_byte);
					}
					  Log.i("lujingang", "groupType revs.szie="+revs.size());
					byte[] revNumsBytes_array=new byte[revNumsBytes.size()*8];
					 for(int i=0;i<revNumsBytes.size();i++){
						 System.arraycopy(revNumsBytes.get(i), 0, revNumsBytes_array, i*8, 8);
					 }
					 
	           }


	        	// This local shadows the count field.
	        	int count=tempList.size();
	        	// revType 0 means no receiver list and 1 means one follows.
	        	int revType=0;
	        	if(tempList.size()==0){
	        		revType=0;
	        	}else{
	        		revType=1;
	        	}

				byte[] revs_array=new byte[count*8];
				 for(int i=0;i<tempList.size();i++){
					 System.arraycopy(tempList.get(i), 0, revs_array, i*8, 4);
				 }
				byte[] realRevsnums = ByteUtil.int2byte(tempList.size());
				byte[] revTypeBytes = new byte[1];
				revTypeBytes[0]=(byte)revType;
				// Layout is a 4-byte group id, a 4-byte text length, the text, 1 byte group type,
				// 1 byte revType, a 4-byte receiver count, then 8 bytes per receiver. For example,
				// 2 text bytes and 3 receivers give 4+4+2+1+1+4+24 = 40 bytes.
				byte[] cmd = new byte[4+4+infoLen+1+1+4+count*8];
				byte[] groupTypeBytes=new byte[1];
	         	groupTypeBytes[0]=(byte)(groupType);
				Log.i("lujingang", "contentLenBytes="+ByteUtil.bytesToInt(infoLenBytes, 0)+ "groupId="+groupId+ "revType="+revType+"grouptype="+groupType);
				// A non-numeric groupId throws here. The outer catch then logs it, and nothing is
				// sent or saved.
				System.arraycopy(ByteUtil.int2byte(Integer.parseInt(groupId)), 0, cmd, 0, 4);
				System.arraycopy(infoLenBytes, 0, cmd, 4, 4);
				System.arraycopy(content.trim().getBytes(), 0, cmd, 8, infoLen);
				System.arraycopy(groupTypeBytes, 0, cmd, 8+infoLen, groupTypeBytes.length);
				System.arraycopy(revTypeBytes, 0, cmd, 8+infoLen+1, 1);
				System.arraycopy(realRevsnums, 0, cmd, 8+infoLen+1+1, 4);
				System.arraycopy(revs_array, 0, cmd, 8+infoLen+1+1+4, revs_array.length);
				Log.i("lujingang", "special_text_notice_send_req sendData.length="+cmd.length);
	    		int seq=0;
		
	 		     seq = JniConfig.jniUtil.special_text_notice_send_req(cmd.length, cmd);
	        	

	 		     
				tempMyInternalNotice.setSeq(seq);
				sendingNotice.put(seq+"", tempMyInternalNotice);
	       }else{
			    int seq = JniConfig.jniUtil.notice_submit_req(notice_data.length, notice_data);
			    tempMyInternalNotice.setSeq(seq);
				sendingNotice.put(seq+"", tempMyInternalNotice);
	       }
	        // Type 2 marks a resent notice, where a first send uses 1. The database row is
	        // updated, not inserted again.
	        tempMyInternalNotice.setSendType(2);
	        NoticeDataBase dataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
				dataBase.updateNotice(tempMyInternalNotice,tempMyInternalNotice.isSpecial());
				try{
					// Removes the newest list entry with the same mmId, then appends the notice so
					// it moves to the end of the list.
					for(int i=myInternalNotices.size()-1;i>=0;i--){
						if(myInternalNotices.get(i).getMmId()==tempMyInternalNotice.getMmId()){
							myInternalNotices.remove(i);
							break;
						}
					}
				}catch(Exception e)
			{
				
			}

					myInternalNotices.add(tempMyInternalNotice);
					receiveInternalNoticeAdapter.notifyDataSetChanged();
					 historyNoticeListView.setSelection(receiveInternalNoticeAdapter.getCount());
				
				
			
	    	} catch (Exception e) {
	 		Log.i("lujingang", "sendBtn e="+e.getMessage()+e.toString());
	 	 }
   }
   /**
    * Reloads notices newer than minNoticeSenderTime. The list is cleared and refilled in place
    * rather than replaced, so any other holder of this list sees the new rows.
    */
   public void refreshListData(){
	   try{
		   Log.i("lujingang", "minNoticeSenderTime="+minNoticeSenderTime);
		 List<InternalNotice> tempList=  new NoticeDataBase(Constants.mContext).getNoticeByMinTime(groupId,minNoticeSenderTime+"",isSpecialNotice);
		 myInternalNotices.clear();
		 myInternalNotices.addAll(tempList);
		 if(receiveInternalNoticeAdapter!=null){
    		 receiveInternalNoticeAdapter.notifyDataSetChanged();
	        }
	   }catch(Exception e){}
   }
   public void isUrl(){
	   
	    
	   
   }
   /**
    * Returns the empty flag for a zero-length file and the big flag above 8 MiB.
    */
   private byte checkFileSize(String path){
		byte result = Constants.FLAG_CHECK_FILESIZE_NOEXITS;
		File file = new File(path);
		if(file.exists()){
			 if(file.length()==0){
				 return Constants.FLAG_CHECK_FILESIZE_EMPTY;
			 }
			 
			 // The limit is 8*1024*1024 = 8,388,608 bytes, so a file of exactly that size passes.
			 if(file.length()>8*1024*1024){
				 return Constants.FLAG_CHECK_FILESIZE_BIG;
			 }else{
			     double file_size_temp=file.length();  
			     file_size_temp/=1024;  
			     if(file_size_temp>1024){  
			         file_size_temp/=1024;  
			         BigDecimal   b   =new BigDecimal(file_size_temp);  
			           
			         file_size_temp=b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();    
			     }else if(file_size_temp>0.00001){  
			         BigDecimal   b   =new BigDecimal(file_size_temp);  
			           
			         file_size_temp=b.setScale(2,   BigDecimal.ROUND_HALF_UP).doubleValue();    
			     }  
				 return  Constants.FLAG_CHECK_FILESIZE_FIX;
			 }
		}
		return 0;
	}

}
