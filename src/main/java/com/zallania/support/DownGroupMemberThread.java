/*
 * Works through a shared queue of group-member download requests, with one background task at a
 * time. start() launches a worker on the shared LoginActivity executor unless one is already
 * running. The worker takes the first Bundle, reads the stored member file, downloads a new copy
 * with HttpDownload and reads it again. It then hands the ids that appeared to each JNIMsgProxy
 * accept listener or, when there are no listeners and a context is set, deletes them through
 * ApplyDao. The head is removed and the loop repeats until the queue is empty.
 */
package com.zallania.support;

import android.os.Bundle;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.db.ApplyDao;
import com.zallania.jalsatec.interfaces.ServiceAcceptListener;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownGroupMemberThread {
	public static List<Bundle> listBundles = Collections.synchronizedList(new ArrayList<Bundle>());
	/**
	 * Checked and set under the class lock in start() and cleared under the same lock by the
	 * worker when the queue is empty. A bundle added before start() is called is therefore taken
	 * either by the running worker or by a new one.
	 */
	public static volatile boolean isRunining = false;
	public void start(){
		boolean shouldStart;
		synchronized (DownGroupMemberThread.class) {
			shouldStart = !isRunining;
			isRunining = true;
		}
		if(shouldStart){

			LoginActivity.cachedExecutorService.execute(new Runnable() {
				@Override
				public void run() {

					while(true){
						synchronized (DownGroupMemberThread.class) {
							if(listBundles.size()==0){
								isRunining = false;
								break;
							}
						}
						try{
							String url = listBundles.get(0).getString("url");
							String fileName = listBundles.get(0).getString("fileName");
							String dstPath = listBundles.get(0).getString("dstPath");
							String memberTimestamp = listBundles.get(0).getString("memberTimestamp");
							long groupId = listBundles.get(0).getLong("groupId");
							Log.i("lujingang", "DownGroupMemberThread 1 groupId="+groupId);
							File file = new File(dstPath+"/"+fileName);
							Map<Long, String> map1 = null;
							ReadXmlFile xmlFile = new ReadXmlFile();
							// A file missing before the download leaves map1 null, which makes
							// every id in the new file count as new.
							if(file.exists()){
								map1 = xmlFile.readDataForCompare(file);
							}					
							HttpDownload httpDownload = new HttpDownload(url, fileName, dstPath, memberTimestamp,""+groupId);
							httpDownload.down(1);
							Log.i("lujingang", "DownGroupMemberThread 2");
							file = new File(dstPath+"/"+fileName);
							Map<Long, String> map2 = null;
							if(file.exists()){
								map2 = xmlFile.readDataForCompare(file);
							}

							if(map2!=null){			
								Map<Long, String> tempBeforeMap = new HashMap<Long, String>();
								Map<Long, String> tempAfterMap = new HashMap<Long, String>();


								if(map1!=null){
									tempBeforeMap.putAll(map1);
								}
								tempAfterMap.putAll(map2);




								if(map1!=null){
									// Example: old ids {1, 2} and new ids {2, 3} leave [3] as the
									// accepted list.
									tempAfterMap.keySet().removeAll(tempBeforeMap.keySet());

								}
								Log.i("zhujian", "tempAfterMap size:" + tempAfterMap.size());
								List<Long> accepted = new ArrayList<Long>(tempAfterMap.keySet());
								if(JNIMsgProxy.ACCEPT_LISTENERS.size()>0){
									for(ServiceAcceptListener serviceAcceptListener : JNIMsgProxy.ACCEPT_LISTENERS){
										
										if (accepted.size() > 0) {
											serviceAcceptListener.onFreshAccepted(accepted, groupId);
										}

									}
								}else{
									if(Constants.mContext!=null){
										new ApplyDao(Constants.mContext).deleteList(new ArrayList<Long>(tempAfterMap.keySet()), groupId);
									}	
								}								

								Map<Long, String> replyTempAfterMap = new HashMap<Long, String>();

								if(map1!=null){
									for(Long id : map2.keySet()){
										String state2 = map2.get(id);
										String state1 = map1.get(id);
										if((state1 == null)){
											replyTempAfterMap.put(id, state2);
										}else{
											if(!(state1.equals(state2))){
												replyTempAfterMap.put(id, state2);
											}
										}
									}
								}else{
									replyTempAfterMap.putAll(map2);
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Runs even when processing threw, so one failing bundle cannot stall the
						// queue.
						listBundles.remove(0);
					}
				}
			});
			
		}
	}
}
