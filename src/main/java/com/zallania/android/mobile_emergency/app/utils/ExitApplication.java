/*
 * Keeps a list of open activities and tears them down in different ways: `close()` finishes every
 * tracked activity except the first, `close(Activity)` untracks and finishes one, and `handler`
 * does a full shutdown when it receives message 0. That shutdown dismisses dialogs, cancels
 * notifications, finishes the activity in `Constants.mContext`, all tracked activities and those
 * in `PeriodActivity.contextList`. `myHandler` is static and stays null until `initMyHandler()`
 * runs; after that, any message posted to it kills the process.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application {

	/**
	 * `addActivity` appends here, so list order is creation order; `close()` depends on that order
	 * because it spares index 0.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;
	
	/**
	 * Any code that posts to this field before `initMyHandler()` has run hits a null reference.
	 */
	public static Handler myHandler;
	/**
	 * Nothing in this class reads this field except its getter.
	 */
	Activity cutActivity;
	
	private ExitApplication() {
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}
	
	public static ExitApplication getInstance() {
		if (null == instance) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public Activity getCutActivity() {
		return cutActivity;
	}

	public void setCutActivity(Activity cutActivity) {
		this.cutActivity = cutActivity;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Null is ignored, and `List.remove(Object)` drops only the first matching entry.
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityList.remove(activity);
		}

	}

	// 遍历除第一个外的所有Activity并finish
	public void close() {
		if(activityList !=null){
			if(activityList.size()>1){
				// Activities are finished but not removed, so they stay in `activityList` until
				// `removeActivity` is called for each.
				for (int i = 1; i < activityList.size(); i++) {
					activityList.get(i).finish();
				}
			}
		}
		
	}

	/**
	 * `activity` must be non-null; `removeActivity` skips null, but the `finish()` call would then
	 * throw.
	 */
	public void close(Activity activity) {
		removeActivity(activity);
		activity.finish();
	}
	
	/**
	 * Only `msg.what == 0` triggers the shutdown; other messages go straight to `super`.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				if(BackGroundService.dialog != null){
					try{
						if(BackGroundService.dialog.isShowing()){
							BackGroundService.dialog.cancel();
						}						
					}catch(Exception e){}
				}
				if(BusinessMainActivity.myProgress != null && BusinessMainActivity.myProgress.isShowing()){
					BusinessMainActivity.myProgress.dismiss();
				}
				if(BusinessLoginActivity.notificationManager != null){
					BusinessLoginActivity.notificationManager.cancelAll();
				}
				// The cast assumes `Constants.mContext` holds an `Activity`; any other `Context`
				// throws outside every try block.
				if(Constants.mContext != null){
					((Activity)Constants.mContext).finish();
				}
				try{
					// Removing through the iterator avoids a `ConcurrentModificationException`;
					// null entries are skipped and left in the list.
					Iterator<Activity> iterator = activityList.iterator();
					while (iterator.hasNext()) {
						Activity activity = iterator.next();
						if (null != activity) {
							activity.finish();
							iterator.remove();
						}
					}
				}catch(Exception e){
					
				}
				// A list with exactly one entry is neither finished nor cleared; only a size of
				// two or more triggers the loop.
				if(PeriodActivity.contextList.size()>1){
					for (int i = 0; i < PeriodActivity.contextList.size(); i++) {
						((Activity)PeriodActivity.contextList.get(i)).finish();
					}
					PeriodActivity.contextList.clear();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	boolean isSipDestroy = false;

	public void initMyHandler(){
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try{
					// The message contents are ignored; receiving any message ends the process.
					android.os.Process.killProcess(android.os.Process.myPid());
				}catch(Exception e){}
				
				super.handleMessage(msg);
			}
		};
	}

}
