/*
 * Decodes server byte arrays made of fixed-size records into entity lists. Each parser cuts the
 * array into slices of one record size (25, 206, 38, 44, 194, 40, 10 or 24 bytes) and hands each
 * slice to the entity's own decoder. Most parsers then filter or deduplicate the results.
 * `parseConferenceList` with operate 1 also appends to the static `ownConferenceList`, which
 * `isCreatorSelf` scans later; this class never clears that list, so entries pile up across calls.
 */
package com.zallania.android.mobile_emergency.app.utils;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.entity.AccessVedioMeetPeople;
import com.zallania.android.mobile_emergency.app.entity.BroadcastVideo;
import com.zallania.android.mobile_emergency.app.entity.Conference;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.DownOrUpFile;
import com.zallania.android.mobile_emergency.app.entity.MeetingBroadcast;
import com.zallania.android.mobile_emergency.app.entity.Vod;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class PackageUtil {
	public static List<Conference> ownConferenceList = new ArrayList<Conference>();

	/**
	 * Caps the claimed count at the number of whole records the array holds. For example, a
	 * 100-byte array with `num` 5 and `recordSize` 38 gives `min(5, 2) = 2`; a null array or `num
	 * <= 0` gives 0.
	 */
	private static int recordCount(byte[] msg, int num, int recordSize) {
		if (msg == null || num <= 0) {
			return 0;
		}
		return Math.min(num, msg.length / recordSize);
	}
	public static List<BroadcastVideo> parseEpgList(byte[] msg ,boolean authority){
		List<BroadcastVideo> mEpgList = new ArrayList<BroadcastVideo>();
		try{
		MyLog.write("applog", "bst_epg_get_res parseEpgList.len="+msg.length);
		// The count comes from the length alone, so trailing bytes are dropped: 60 bytes give 2
		// records with 10 bytes left over.
		int epgNum = msg.length/25;
		for(int i = 0;i < epgNum;i++){
			byte[] epg = new byte[25];
			System.arraycopy(msg, i*25, epg, 0, 25);
			BroadcastVideo video = BroadcastVideo.bytesToBroadcastVideo(epg);
			 // Only entries whose auth flag equals `authority` are kept; `contains` relies on
			 // `BroadcastVideo.equals` to drop duplicates.
			 if(video.isAuth() == authority){
				 if(!mEpgList.contains(video)){
					 mEpgList.add(video);
				 }
			 }
		}
		
		//进行排序了
		if(mEpgList.size()>1){
			shellsort(mEpgList,mEpgList.size());
		}
		}catch(Exception e){
			
		}
		return mEpgList;
	}
	   /**
	    * Sorts `mList` in place by name, ignoring case, in ascending order. The gap starts at
	    * `num/2` and halves each round; each round runs an insertion sort along the chains i,
	    * i+gap, i+2·gap and so on. With `num` 5, the gaps are 2 then 1, and the final gap of 1 is
	    * a plain insertion sort that leaves the list fully ordered.
	    */
	   public static void shellsort(List<BroadcastVideo> mList,int num)   
	   {   
	      int j,gap;
	      gap = num/2;                       //第一个步长为数据总数除以2   
	      while(gap > 0)
	      {   
	    	  for(int i=0;i<gap;i++)         //［0,gap）为一组保存的是无序元素防止再次发生值覆盖   
	         {   
	    		 for(j=i+gap;j<num;j=j+gap)  
	            {   
	    			BroadcastVideo temp = null;  
	    			if(mList.get(j).getName().toLowerCase().compareTo(mList.get(j-gap).getName().toLowerCase())<0)
	               { 
	            	   int k=j-gap;       
	            	   temp = mList.get(j);  
	                  while(k>=0 && mList.get(k).getName().toLowerCase().compareTo(temp.getName().toLowerCase())>0)   
	                  {   
	                	  // Entries larger than `temp` shift one gap to the right until the slot
	                	  // for `temp` is found.
	                	  mList.set(k+gap, mList.get(k)); 
	                     k=k-gap;   
	                  }   
	                  mList.set(k+gap, temp);   
	               }   
	            }   
	         }   
	         gap=gap/2;                   //求得新的步长
	      }   
	   }     											
	public static List<DownOrUpFile> parseSmsList(byte[] msg,int smsNum){
		List<DownOrUpFile> smsList = new ArrayList<DownOrUpFile>();
		// Records are 206 bytes each; duplicates under `DownOrUpFile.equals` are dropped.
		int count = recordCount(msg, smsNum, 206);
		for(int i = 0;i < count;i++){
			byte[] sms = new byte[206];
			System.arraycopy(msg, i*206, sms, 0, 206);
			DownOrUpFile smsInfo = DownOrUpFile.byteToSms(sms);
			if(!smsList.contains(smsInfo)){
				smsList.add(smsInfo);
			}
		}
		return smsList;
	}

	public static List<Contact> getContactList(int num,byte[] user){
		List<Contact> list = new ArrayList<Contact>();
		if(num > 0){
			int count = recordCount(user, num, 38);
			for(int i=0;i<count;i++){
				byte[] con = new byte[38];
				System.arraycopy(user, i*38, con, 0, 38);
				
				// Each 38-byte record holds an 8-byte short number at offset 0 and a 30-byte name
				// at offset 8.
				byte[] dt = new byte[8];
				byte[] na = new byte[30];
				System.arraycopy(con, 0, dt, 0, 8);
				System.arraycopy(con, 8, na, 0, 30);
				
				Contact tmp = new Contact();
				// The number is kept twice: as decimal text and as the raw 8 bytes, so callers can
				// resend it unchanged.
				String shortNum =  ByteUtil.byteToLong(dt)+"";
				tmp.setContactShortNum(shortNum);
				String contactName = ByteUtil.byteArrayToString(na);
				tmp.setContactName(contactName);
				tmp.setShortNumBytes(dt);
				list.add(tmp);
			}
		}
		return list;
	}

	public static List<Vod> parseVideoPlay(byte[] msg,int vodNum){
		List<Vod> vodList = new ArrayList<Vod>();
		// Records are 44 bytes each, and no deduplication is done here, unlike the file and SMS
		// parsers.
		int count = recordCount(msg, vodNum, 44);
		for(int i = 0;i < count;i++){
			byte[] vod = new byte[44];
			System.arraycopy(msg, i*44, vod, 0, 44);
			Vod videoVod = Vod.byteToVideoPlay(vod);
			vodList.add(videoVod);
		}
		return vodList;
	}

	public static List<DownOrUpFile> parseFiles(byte[] msg,int filesNum){

		List<DownOrUpFile> fileList = new ArrayList<DownOrUpFile>();
		// Records are 194 bytes each, decoded by `byteToFile` rather than `byteToSms`; duplicates
		// are dropped.
		int count = recordCount(msg, filesNum, 194);
		for(int i = 0;i < count;i++){
			byte[] Files = new byte[194];
			System.arraycopy(msg, i*194, Files, 0, 194);
			DownOrUpFile FilesInfo = new DownOrUpFile();
			FilesInfo =	DownOrUpFile.byteToFile(Files);
			if(!fileList.contains(FilesInfo)){
				fileList.add(FilesInfo);
			}
		}
		return fileList;
	}
	

	
	/**
	 * `operate` picks the view. Operate 1 keeps conferences of type 1 that are not in status 3 and
	 * also records them in `ownConferenceList`. Operate 2 keeps types 2 and 3 that are not in
	 * status 3. Operate 3 keeps status 3 of any type. Any other value returns an empty list.
	 */
	public static List<Conference> parseConferenceList(int num, byte[] msg, byte operate) {
		List<Conference> conferenceList = new ArrayList<Conference>();
			int count = recordCount(msg, num, 40);
			for (int i = 0; i < count; i++) {
				byte[] cnf = new byte[40];
				System.arraycopy(msg, i * 40, cnf, 0, 40);
				Conference conference = Conference.bytesToConference(cnf);
				if (operate == 1) { // 我创建的会议
					if (conference.getOperatType() == 1) { // 1创建
						if(conference.getStatus()!=3){
							conferenceList.add(conference);
							PackageUtil.ownConferenceList.add(conference);
						}
					}
				} else if (operate == 2) { // 邀请的会议
					if (conference.getOperatType() == 2 || conference.getOperatType() == 3) {// 2邀请 3关注
						if(conference.getStatus()!=3){
							conferenceList.add(conference);
						}
					}
				} else if (operate == 3) { // 历史会议
					if (conference.getStatus() == 3) {
						conferenceList.add(conference);
					}
				}
			}
		return conferenceList;
	}
	
	
	/**
	 * 判断该会议是否为自己创建的会议
	 * 
	 * @param conferenceId
	 * @return
	 */
	public static boolean isCreatorSelf(long conferenceId) {
		// This is a linear scan of the static list; it re-checks type 1 even though only type-1
		// conferences are ever added to it.
		boolean flag = false;
		for (int i = 0; i < PackageUtil.ownConferenceList.size(); i++) {
			if (PackageUtil.ownConferenceList.get(i).getConferenceId() == conferenceId&&ownConferenceList.get(i).getOperatType()==1) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	public static List<AccessVedioMeetPeople> parseConferenceUserList(int usersNum, byte[] msg) {
		List<AccessVedioMeetPeople> list = new ArrayList<AccessVedioMeetPeople>();
		// Records are 10 bytes each; the entry whose short number equals the logged-in user's
		// `BusinessLoginActivity.shorNum` is left out.
		int count = recordCount(msg, usersNum, 10);
		for (int i = 0; i < count; i++) { 
			byte[] user = new byte[10];
			System.arraycopy(msg, i*10, user, 0, 10);
			AccessVedioMeetPeople users = AccessVedioMeetPeople.bytesToConferenceUser(user);
			if(users.getShortNum() != Long.valueOf(BusinessLoginActivity.shorNum)){
				list.add(users);
			}
		}
		return list;
	}
	public static List<MeetingBroadcast> parseBroadcast(byte[] msg){
		List<MeetingBroadcast> mlist = new ArrayList<MeetingBroadcast>();
		// The count comes from the length alone, and a null `msg` throws because there is no try
		// block here.
		int num = msg.length/24;
		for(int i = 0;i < num; i++){
			byte[] meet = new byte[24];
			System.arraycopy(msg, i*24, meet, 0, 24);
			MeetingBroadcast meetBean = MeetingBroadcast.bytesToBroadcast(meet);
			// An earlier entry with the same name is removed before the new one is appended, so
			// the latest record with a given name wins and moves to the end.
			for(int j=0;j<mlist.size();j++){
				if(mlist.get(j).getName().equals(meetBean.getName())){
					mlist.remove(j);
				}
			}
			mlist.add(meetBean);
		}
		return mlist;
	}
	
}
