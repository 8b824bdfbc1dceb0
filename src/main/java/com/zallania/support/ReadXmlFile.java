/*
 * Turns several XML files from app storage into entity lists, maps and display trees using
 * Android's XmlPullParser. Each reader walks the pull events forward once, acts on start and end
 * tags by element name, and reads attributes, swapping in defaults where an attribute is missing.
 * Nine readers catch their own exceptions and return what was collected up to the failure; the
 * other four pass parser errors to the caller. The methods share static state: tipUrlMap, which
 * readOpenTipFile fills; the isReadingReunificationStatueFile guard; and static collections on
 * ChatActivity and ReunificationOperateActivity, where readBasicGroupMemberXmlFile writes member
 * data that readReunificationStatueFile later reads. The two sorting helpers order tree nodes by
 * title, and numberGradeShellsort also moves numeric titles to the front.
 */
package com.zallania.support;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.entity.MySubscribService;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipFileEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadXmlFile {
	/**
	 * Maps a tip group id, as text, to a map from tip id to tip url. readOpenTipFile adds entries
	 * and overwrites duplicates, and this class never clears the map, so it grows across calls. It
	 * is a plain static HashMap with no locking.
	 */
	public static Map<String, Map<String, String>> tipUrlMap = new HashMap<String, Map<String,String>>();
	
	/**
	 * Collects one MySubscribService per group element. A missing name becomes "" and a missing or
	 * blank id becomes "0". A missing or unreadable file, or a parse error, ends the read, and the
	 * groups gathered so far are returned, which may be none.
	 */
	public List<MySubscribService> readSubscribeFileList(File subscribefile) {
		List<MySubscribService> subscribList =  new ArrayList<MySubscribService>();
		InputStream inputStream = null;
    	try {
    		inputStream =  new FileInputStream(subscribefile);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

			int eventType;
			eventType  = parser.getEventType();
			// Each parser.next() moves one event forward. A malformed document throws out of this
			// loop into the catch below, so the list keeps every group read before the error.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("group")) {
						String name = parser.getAttributeValue(null, "name");
						if(name == null){
							name = "";
						}
						String id  = parser.getAttributeValue(null, "id");
						// The id is trimmed only for this test, so an id of "   " becomes "0",
						// while " 12" is kept as it is and then fails Long.parseLong.
						if(id == null || id.trim().equals("")){
							id = "0";
						}
						long subscribeid = 0;
						// The entity is added only after the parse succeeds. An id such as "12a"
						// makes Long.parseLong throw, and that group is dropped without stopping
						// the loop.
						try {
							MySubscribService mySubscribService = new MySubscribService();
			    			mySubscribService.setGroupName(name);
			    			subscribeid = Long.parseLong(id);
			    			mySubscribService.setGroupId(subscribeid);
			    			subscribList.add(mySubscribService);
						} catch (Exception e) {
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		} finally {
			// closeQuietly runs on every path. inputStream is still null when the FileInputStream
			// constructor itself failed.
			FileUtils.closeQuietly(inputStream);
		}
		return subscribList;
    }
	
	/**
	 * Builds one UserEntity per u element from the attributes p (phone), n (name), c (country
	 * code) and e (email). The stream is opened before the try, so a missing file throws
	 * FileNotFoundException with nothing to close. A parse error reaches the caller only after
	 * finally has closed the stream.
	 */
	public static List<UserEntity> readExtMemberXmlFile(File file) throws XmlPullParserException, Exception {
		Log.i("XmlTrace", "readExtMemberXmlFile=" + file.getAbsolutePath());
		List<UserEntity> userEntities = new ArrayList<UserEntity>();
		InputStream inputStream =  new FileInputStream(file);
		try {
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

		int eventType;
		eventType  = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if(parser.getName().equals("u")) {
					String phonenum  = parser.getAttributeValue(null, "p");
					if(phonenum == null) {
						phonenum = "";
					}
					String username = parser.getAttributeValue(null, "n");
					if(username == null) {
						username = "";
					}
					String countrycode = parser.getAttributeValue(null, "c");
					if(countrycode == null) {
						countrycode = "";
					}
					// A non-empty country code is put in parentheses and placed before the phone
					// number, so c="1" and p="5550100" give the phone "(1)5550100". Without c, the
					// phone is the bare number.
					if(!countrycode.equals("")){
						countrycode = "(" + countrycode + ")";
					}	
					String email = parser.getAttributeValue(null, "e");
					if(email == null) {
						email = "";
					}			
					UserEntity userEntity = new UserEntity();
					userEntity.setUserName(username);
					userEntity.setPhone(countrycode + phonenum);
					userEntity.setEmail(email);
					userEntities.add(userEntity);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		return userEntities;
	}
	
	/**
	 * Reads Tip elements and filters them by tip_tpl_type according to type. Type 0 keeps a
	 * missing, empty or "0" template type, type 1 keeps only "1", and -1 keeps everything. Any
	 * other type value returns an empty list. Read errors end the loop and return what has matched
	 * so far.
	 */
	public List<TipFileEntity> readTipFileList(File tipFile,int type) {
		List<TipFileEntity> tipFileList =  new ArrayList<TipFileEntity>();
		InputStream inputStream = null;
    	try {
    		inputStream =  new FileInputStream(tipFile);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

			int eventType;
			eventType  = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("Tip")) {
						TipFileEntity tipFileEntity = new TipFileEntity();
						String name  = parser.getAttributeValue(null, "name");
						if(name == null){
							name = "";
						}
						String timestamp  = parser.getAttributeValue(null, "timestamp");
						if(timestamp == null){
							timestamp = "";
						}
						String url  = parser.getAttributeValue(null, "url");
						if(url == null){
							url = "";
						}
						String tip_tpl_type = "";
						// The template type is read in its own try, so a failure here leaves ""
						// and the Tip then counts as type 0.
						try {
							tip_tpl_type = parser.getAttributeValue(null, "tip_tpl_type");
							if(tip_tpl_type == null){
								tip_tpl_type = "";
							}
						} catch (Exception e) {
						}
						
						tipFileEntity.setFileName(name);
						tipFileEntity.setUrl(url);
						tipFileEntity.setTimeStamp(timestamp);
						// The entity is filled before filtering, so tips of other types are built
						// and then discarded.
						if(type == 0) {  //tip 类型 
							if(tip_tpl_type.equals("") || tip_tpl_type.equals("0")) {   
								tipFileList.add(tipFileEntity);
							}				
						} else if(type == 1) {  //code 二维码类型
							if(tip_tpl_type.equals("1")) {
								tipFileList.add(tipFileEntity);
							}
						} else if(type == -1) {  //全部类型
							tipFileList.add(tipFileEntity);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
    	Log.i("XmlTrace", "readTipFileList size=" + tipFileList.size());
		return tipFileList;
	}

    /**
     * Builds a timeline of TipDetailsEntity entries in document order. Each handle or forward
     * start tag adds an entry at once. A submit entry is created at its start tag but added at its
     * end tag, so that its info can list the receivers that appear in between. Any unparsable
     * number in a time, fw_code, reporter_id or receiver id throws to the outer catch, which ends
     * the read and returns the entries gathered so far.
     */
    public List<TipDetailsEntity> readTipProcessInfo(File file) {
    	List<TipDetailsEntity> tipDetailsEntityList =  new ArrayList<TipDetailsEntity>();
		InputStream inputStream = null;
		try {
			inputStream =  new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式
		 	TipDetailsEntity tipDetailsEntitySubmit  = null;
		 	// This flag is true between a forward start tag and its end tag. It sends each
		 	// receiver to the forward list instead of the current submit list.
		 	boolean isForwardTag  = false;
		 	List<UserEntity> submitUserEntitys = null;
		 	List<UserEntity> receiverUserEntitys = null;

			int eventType;
			eventType  = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("tip")) {
						String type = parser.getAttributeValue(null, "type");
						if(type == null){
							type = "";
						}
						String id = parser.getAttributeValue(null, "id");
						if(id == null){
							id = "0";
						}
						String state = parser.getAttributeValue(null, "state");
						if(state == null){
							state = "0";
						}
					} else if(parser.getName().equals("handle")) {  //已处理
						String user = parser.getAttributeValue(null, "user");
						// Both a missing user and an empty user become "0", so the sender id parse
						// below sees a number in those cases.
						if(user == null || user.equals("")){
							user = "0";
						}
						String name = parser.getAttributeValue(null, "name");
						if(name == null){
							name = "";
						}
						String time = parser.getAttributeValue(null, "time");
						if(time == null){
							time = "0";
						}
						
						String comments = parser.getAttributeValue(null, "comments");
						if(comments == null){
							comments = "";
						}
						
						String stateStr = parser.getAttributeValue(null, "state");
						if(stateStr == null){
							stateStr = "0";
						}
						// Times are Unix seconds and are formatted by LastSmart. A non-numeric
						// time throws NumberFormatException here and ends the whole read through
						// the outer catch.
						String times = LastSmart(Long.parseLong(time));
						String commentsStr = Constants.mContext.getString(R.string.TipDeatilsActivity_str3) + " " + comments; 
						// A blank comment gives an empty comment string, rather than the label
						// alone.
						if(comments == null || comments.trim().equals("")){
							commentsStr = "";
						}
    					
    					TipDetailsEntity tipDetails = new TipDetailsEntity();
    					tipDetails.setTime(times);
    					tipDetails.setComment(commentsStr);
    					tipDetails.setProcessUserName(name);
    					// Only this sender id parse is guarded. A non-numeric user leaves the
    					// sender id unset, and the handle entry is still added.
    					try {
    						tipDetails.setSenderId(Long.parseLong(user));
    					} catch (Exception e) {
    					}
    					tipDetails.setState(stateStr);
    					tipDetailsEntityList.add(tipDetails);
					} else if(parser.getName().equals("forward")) {  //转发
						isForwardTag = true;
						receiverUserEntitys = new ArrayList<UserEntity>();
						String user = parser.getAttributeValue(null, "user");
						if(user == null){
							user = "0";
						}
						String name = parser.getAttributeValue(null, "name");
						if(name == null){
							name = "";
						}
						String time = parser.getAttributeValue(null, "time");
						if(time == null){
							time = "0";
						}
						
						String fw_to_group_id = parser.getAttributeValue(null, "fw_to_group_id");
						String fw_to_group_name = parser.getAttributeValue(null, "fw_to_group_name");
						if(fw_to_group_name == null){
							fw_to_group_name = "";
						}
						String comments = parser.getAttributeValue(null, "comments");
						if(comments == null){
							comments = "";
						}
						String fw_code = parser.getAttributeValue(null, "fw_code");
						if(fw_code == null){
							fw_code = "0";
						}
						
    					// fw_code picks the info label. A value of 10 or 11 selects one of two
    					// other labels, followed by a space and the group name. Any other number
    					// keeps the default label, joined to the group name with no space. A
    					// non-numeric fw_code ends the read.
    					int typeInt = Integer.parseInt(fw_code);
    					String commentsStr = Constants.mContext.getString(R.string.TipDeatilsActivity_str3) + " " + comments;
    					String times = LastSmart(Long.parseLong(time));
    					String info = Constants.mContext.getString(R.string.TipDeatilsActivity_str4) + fw_to_group_name;
    					if(typeInt == 10){
    						info = Constants.mContext.getString(R.string.TipTypeActivity_str15) + " " + fw_to_group_name;
    					} else if(typeInt == 11){
    						info = Constants.mContext.getString(R.string.TipTypeActivity_str16) + " " + fw_to_group_name;
    					}
	    					
    					TipDetailsEntity tipDetails = new TipDetailsEntity();
    					tipDetails.setTime(times);
    					tipDetails.setInfo(info);
    					tipDetails.setComment(commentsStr);
    					tipDetails.setProcessUserName(name);
    					// Unlike the handle branch, this parse is unguarded, so a non-numeric user
    					// on a forward ends the whole read.
    					tipDetails.setSenderId(Long.parseLong(user));
    					tipDetailsEntityList.add(tipDetails);
					} else if(parser.getName().equals("submit")) {
						// A fresh receiver list is started for each submit. The submit entity
						// waits in tipDetailsEntitySubmit until the matching end tag.
						submitUserEntitys = new ArrayList<UserEntity>();
						String reporter_id = parser.getAttributeValue(null, "reporter_id");
						if(reporter_id == null){
							reporter_id = "0";
						}
						String reporter_name = parser.getAttributeValue(null, "reporter_name");
						if(reporter_name == null){
							reporter_name = "";
						}
						String report_time = parser.getAttributeValue(null, "report_time");
						if(report_time == null){
							report_time = "0";
						}
						String times = LastSmart(Long.parseLong(report_time));
						String timeStr = times;
						tipDetailsEntitySubmit = new TipDetailsEntity();
						tipDetailsEntitySubmit.setTime(timeStr);
						tipDetailsEntitySubmit.setProcessUserName(reporter_name);
						tipDetailsEntitySubmit.setSenderId(Long.parseLong(reporter_id));
					} else if(parser.getName().equals("receiver")) {
						String userId = parser.getAttributeValue(null, "id"); 
						String userName = parser.getAttributeValue(null, "name");
						if(userName == null){
							userName = "";
						}
						if(userId == null){
							userId = "0";
						}
						UserEntity receiverUserEntity = new UserEntity();
						receiverUserEntity.setUserName(userName);
						// Receiver ids must be whole numbers that fit in an int. Otherwise the
						// read stops here.
						receiverUserEntity.setUserId(Integer.parseInt(userId));
						// A receiver is expected after a forward or submit start tag. Outside a
						// forward, it joins the list made by the most recent submit.
						if(isForwardTag) {
							receiverUserEntitys.add(receiverUserEntity);
						} else {
							submitUserEntitys.add(receiverUserEntity);
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals("forward")) {
						isForwardTag = false;
					} else if(parser.getName().equals("submit")) {
				    	// The receiver names are joined with commas, so receivers "A" and "B" give
				    	// "A,B". A submit with no receivers gets the label followed by a space and
				    	// nothing else.
				    	String userNames = "";
				    	for(int i=0; i<submitUserEntitys.size(); i++){
				    		if(i==0) {
				    			userNames = submitUserEntitys.get(i).getUserName();
				    		} else{
				    			userNames += "," + submitUserEntitys.get(i).getUserName();
				    		}
				    	}
				    	tipDetailsEntitySubmit.setInfo(Constants.mContext.getString(R.string.TipDeatilsActivity_str2) + " " + userNames);
				    	tipDetailsEntityList.add(tipDetailsEntitySubmit);
				    }
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
    	} catch (Exception e) {
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
    	return tipDetailsEntityList;
    }
    
    /**
     * Multiplies the seconds by 1000 to get milliseconds, then formats them in the default time
     * zone as month/day/year and a 24-hour time, with a trailing space. For example, 86400 gives
     * "01/02/1970 00:00:00 " when the zone is UTC. Every field is numeric, so the locale does not
     * change the digits.
     */
    private String LastSmart(long time1) {
    	Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time1*1000L);
        Formatter fmt = new Formatter(Locale.CHINA);
        fmt.format("%1$tm/%1$td/%1$tY %1$tT ", cal);
        String time = fmt.toString();
        return time;
    }
	
	/**
	 * Reads tips in group context. A tips element sets the group id and a tip_info element sets
	 * the type name, and both carry over to every later tip until they change. A tip start tag
	 * creates the entity and a new receiver list, receiver elements fill that list, and the tip
	 * end tag attaches the list and adds the entity. Each tip url is also recorded in the static
	 * tipUrlMap.
	 */
	public List<TipEntity> readOpenTipFile(File tipFile) {
		List<TipEntity> tipFileList =  new ArrayList<TipEntity>();
		InputStream inputStream = null;
    	try {
    		inputStream =  new FileInputStream(tipFile);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式
			int eventType;
			eventType  = parser.getEventType();
			// A missing or non-numeric group_id leaves 0, or the previous group's id when an
			// earlier tips element had one.
			long tipGroupId  = 0;
			String tipsName = "";
			TipEntity tipEntity = null;
			List<UserEntity> userEntityRevs = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("tips")) {
						String tgidStr = parser.getAttributeValue(null, "group_id");
						if(tgidStr == null){
							tgidStr = "0";
						}
						try {
							tipGroupId = Long.parseLong(tgidStr);
						} catch (Exception e) {
						}
					}
					if(parser.getName().equals("tip_info")) {
						tipsName = parser.getAttributeValue(null, "type");
						if(tipsName == null) {
							tipsName = "";
						}
					}
					if(parser.getName().equals("tip")) {
						String id = parser.getAttributeValue(null, "id");
						if(id == null){
							id = "0";
						}
						String state  = parser.getAttributeValue(null, "state");
						if(state == null){
							state = "0";
						}
						String reporter_id = parser.getAttributeValue(null, "reporter_id");
						if(reporter_id == null){
							reporter_id = "0";
						}
						String reporter_name = parser.getAttributeValue(null, "reporter_name");
						if(reporter_name == null){
							reporter_name = "";
						}
						String report_time = parser.getAttributeValue(null, "report_time");
						if(report_time == null){
							report_time = "0";
						}
						String url = parser.getAttributeValue(null, "url");
						if(url == null){
							url = "";
						}
						String del  = parser.getAttributeValue(null, "del");
						if(del == null){
							del = "0";
						}
						String title = parser.getAttributeValue(null, "title");
						if(title == null){
							title = "";
						}
						// The setters run in order, so a parse failure part way through leaves the
						// entity partly filled. For example, state="x" leaves the id and sender
						// set but no url or title, and the entity is still added at the tip end
						// tag.
						try {
							tipEntity = new TipEntity();
							userEntityRevs = new ArrayList<UserEntity>();
							tipEntity.setTipsName(tipsName);
							tipEntity.setTipId(Long.parseLong(id));
							tipEntity.setSenderId(Integer.parseInt(reporter_id));
							tipEntity.setState(Integer.parseInt(state));
							tipEntity.setUrl(url);
							// del is narrowed to a byte, so only values from -128 to 127 stay
							// intact. For example, 300 becomes 44.
							tipEntity.setDeleteRole((byte) Integer.parseInt(del));
							tipEntity.setSenderTime(Long.parseLong(report_time));
							tipEntity.setSenderName(reporter_name);
							tipEntity.setGroupId(tipGroupId);
							tipEntity.setTitle(title);
						} catch (Exception e) {
						}
						try {
							// The outer key is the group id as text, for example 5 becomes "5".
							// The inner map is created on first use, and a repeated tip id
							// overwrites the earlier url.
							if(tipUrlMap.get("" + tipGroupId) == null) {
								tipUrlMap.put("" + tipGroupId, new HashMap<String, String>());
							}
							tipUrlMap.get("" + tipGroupId).put(id , url);
						} catch (Exception e) {
						}
	    			} else if(parser.getName().equals("receiver")) {
						String ruserId = parser.getAttributeValue(null, "id");
						String rname = parser.getAttributeValue(null, "name");
						if(rname == null) {
							rname = "";
						}
						if(ruserId == null){
							ruserId = "0";
						}
						UserEntity userEntityRev = new UserEntity();
						userEntityRev.setUserName(rname);
						userEntityRev.setUserId(Integer.parseInt(ruserId));
						// Receivers are expected inside a tip. They are added to the list created
						// by the most recent tip start tag.
						userEntityRevs.add(userEntityRev);
	    			}
					break;
				case XmlPullParser.END_TAG:
					// The entity is added only at the end tag, so a tip cut off by a parse error
					// is lost, while its url has already gone into tipUrlMap.
					if(parser.getName().equals("tip")) {
						tipEntity.setUserEntityRevs(userEntityRevs);
						tipFileList.add(tipEntity);
	    			}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		return tipFileList;
	}
	
	/**
	 * Returns checklist entries for one role. Every role element inside a checklist element is
	 * indexed by its lower-cased id. The role whose trimmed id matches role, ignoring case, is
	 * added first, and its permission attribute is split on commas. After the parse, each listed
	 * id found in the index is added too. For example, role "Admin" with permission
	 * "teacher,staff" returns the admin, teacher and staff entries, in that order.
	 */
	public List<MyXml> readChecklistUrl(File involeFile, String role, boolean chackxml) {
		List<MyXml> myXmls =  new ArrayList<MyXml>();
		Map<String, MyXml> myXmlsTmp = new HashMap<String, MyXml>();
		InputStream inputStream = null;
    	try {
    		inputStream =  new FileInputStream(involeFile);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

			int eventType;
			boolean iscontainChecklistTag = false;
			eventType  = parser.getEventType();
			String[] permissionChecklist = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// chackxml does not change inside the loop, so false returns the empty list on the
				// first pass, before any element is read.
				if(!chackxml) {
					return myXmls;
				}
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("checklist")) {
						iscontainChecklistTag = true;
					} else if(parser.getName().equals("role") && iscontainChecklistTag) {
						// Concatenating with "" turns a missing attribute into the text "null". A
						// role with no permission attribute therefore gives "null", which is then
						// looked up as a role id.
						String timestampUrl  = "" + parser.getAttributeValue(null, "timestamp");
						String urlUrl = "" + parser.getAttributeValue(null, "url");
						String checklistRole = "" + parser.getAttributeValue(null, "id");
						String permissionUrl = "" + parser.getAttributeValue(null, "permission");
						Log.i("XmlTrace", "checklistRole=" + checklistRole + "role=" + role);
						String timestampTrim = "";
						if(timestampUrl != null) {
							timestampTrim = timestampUrl.trim();
						} 
						String urlTrim = "";
						if(urlUrl != null) {
							urlTrim = urlUrl.trim();
						} 
						String checklistRoleTrim = "";
						if(checklistRole != null) {
							checklistRoleTrim = checklistRole.trim();
						}
						MyXml myxml = new MyXml();
						myxml.setUrl(urlTrim);
						myxml.setVersion(timestampTrim);
						myxml.setRole(checklistRoleTrim);
						// Roles that share an id, ignoring case, overwrite one another in the
						// index, and the last one wins.
						myXmlsTmp.put(checklistRoleTrim.toLowerCase(), myxml);
						Log.i("XmlTrace", "permission2222=" + role.trim().toLowerCase().equals(checklistRoleTrim.toLowerCase()));
						if(role.trim().toLowerCase().equals(checklistRoleTrim.toLowerCase())) {
							MyXml myxml1 = new MyXml();
							myxml1.setUrl(urlTrim);
							myxml1.setVersion(timestampTrim);
							myxml1.setRole(checklistRoleTrim);
							
							// When several roles match, each one is added, but only the last
							// match's permission list is used after the loop.
							permissionChecklist = permissionUrl.split(",");
							Log.i("XmlTrace", "permission111111111=" + permissionUrl);
							myXmls.add(myxml1);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals("checklist")) {
						iscontainChecklistTag = false;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			
			if(permissionChecklist != null && permissionChecklist.length > 0) {
				Log.i("XmlTrace", ".len=" + permissionChecklist.length);
				for(int i = 0; i< permissionChecklist.length; i ++) {
					// Permission entries are lower-cased but not trimmed, so "teacher, staff"
					// looks up " staff" and finds no entry. An id that appears twice is added
					// twice.
					MyXml myxml1 = myXmlsTmp.get(permissionChecklist[i].toLowerCase());
					Log.i("XmlTrace", "permissionChecklist.len=" + permissionChecklist.length + 
							"myxml1.role=" + (myxml1 != null ? myxml1.getRole() : null)
							+ "permissionChecklist[i]=" + permissionChecklist[i]);
					if(myxml1 != null) {
						myXmls.add(myxml1);
					}
				}
			}
			
		} catch (Exception e) {
			Log.i("XmlTrace", "e=" + e.toString() + e.getMessage());
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		return myXmls;
	}
	
	
	/**
	 * Builds a Panic for each panic_user element and keys it by its panic_id text. A missing or
	 * empty panic_id, uid or send_time becomes "0". A later element with the same key replaces the
	 * earlier one, so every panic_user without an id shares the key "0". Entries with non-numeric
	 * values are skipped.
	 */
	public ConcurrentHashMap<String, Panic> readPanicFile(File panicFile) {
		ConcurrentHashMap<String, Panic> panicseHashMap = new ConcurrentHashMap<String, Panic>();
		InputStream inputStream = null;
		try {
    		inputStream =  new FileInputStream(panicFile);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

			int eventType;
			eventType  = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("panic")) {
						String gid = ""  + parser.getAttributeValue(null, "gid");
					} else if(parser.getName().equals("panic_user")) {
						String panic_id = parser.getAttributeValue(null, "panic_id");
						String  uid= parser.getAttributeValue(null, "uid");
						String  uname= parser.getAttributeValue(null, "uname");
						String  send_time= parser.getAttributeValue(null, "send_time");
						if(panic_id == null || panic_id.equals("")){
							panic_id = "0"; 
						}
						if(uid == null || uid.equals("")){
							uid = "0"; 
						}
						if(send_time == null || send_time.equals("")){
							send_time = "0"; 
						}
						
						try {
							Panic panic = new Panic();
							panic.setPanicId(Long.parseLong(panic_id));
							panic.setUserId(Integer.parseInt(uid));
							panic.setTime(Long.parseLong(send_time));
							panic.setUserName(uname);
							// The key is the string after defaulting, not the parsed number, so
							// "007" and "7" are stored as separate entries.
							panicseHashMap.put("" + panic_id, panic);
						} catch (Exception e) {
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.i("XmlTrace", "e=" + e.toString() + e.getMessage());
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		return panicseHashMap;
	}
	
	
	/**
	 * Static re-entry guard for readReunificationStatueFile. It is true while that method runs,
	 * and a call made meanwhile returns at once without reading anything.
	 */
	public static boolean isReadingReunificationStatueFile = false;
	/**读取班级学生*/
	public static HashMap<String, TreeNode> readReunificationStudentFile(FileInputStream inputStream) throws XmlPullParserException {
		// Maps each student id to a level-2 TreeNode built from a student element. The caller
		// supplies the stream and must close it. Attributes other than grade may be null on the
		// node.
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式
		int eventType = parser.getEventType();
		HashMap<String, TreeNode> treeNodes = new HashMap<String, TreeNode>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			// While a DetailsActivity is the current context and its isReadReunificationData flag
			// is false, the read stops and returns the students gathered so far.
			if(Constants.mContext != null && Constants.mContext instanceof DetailsActivity && !DetailsActivity.isReadReunificationData) {
				return treeNodes;
			}
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("student")) {
					String username = parser.getAttributeValue(null, "name");
					String studentId = parser.getAttributeValue(null, "id");
					String emergencyContactor = parser.getAttributeValue(null, "emergencycontactor");
					String emergencyContactoePhone = parser.getAttributeValue(null, "emergencyphone");
					String allemergencycontactors = parser.getAttributeValue(null, "allemergencycontactors");
					String grade = parser.getAttributeValue(null, "grade");
					if(grade == null) {
						grade = "";
					}
					TreeNode treeNode = new TreeNode(username);  //student
					treeNode.setId(studentId);
					treeNode.setGrade(grade);
					treeNode.setEmergencyContactor(emergencyContactor);
					treeNode.setEmergencyContactoePhone(emergencyContactoePhone);
					treeNode.setAllemergencycontactors(allemergencycontactors);
					treeNode.setLevel(2);
					// A student with no id is stored under the key "null". Duplicate ids keep the
					// last student.
					treeNodes.put("" + studentId, treeNode);
				}
				break;
			default:
				break;
			}
			if (parser != null) {
				try {
					// An IOException from next() is printed and eventType keeps its previous
					// value, so the loop handles that event again before trying to advance once
					// more.
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return treeNodes;
	}
	
	/**读取学生返校状态*/
	public static void readReunificationStatueFile(FileInputStream inputStream) throws XmlPullParserException {
		// Sorts students into four trees grouped by grade (state 1 missing, 2 pending, 3 ongoing,
		// 4 released) and publishes them into ReunificationOperateActivity's src lists only after
		// the whole document has been read. The static guard makes a concurrent call return at
		// once. Both the normal path and the exception path reset the guard at the end.
		if(isReadingReunificationStatueFile) {
			return;
		}
		isReadingReunificationStatueFile = true;
		List<TreeNode> missStudentTreeNodes = new ArrayList<TreeNode>();  //未返校数组
		List<TreeNode> releasedStudentTreeNodes = new ArrayList<TreeNode>();  //已释放数组
		List<TreeNode> ongoingStudentTreeNodes = new ArrayList<TreeNode>();  //进行中数组
		List<TreeNode> pendingStudentTreeNodes = new ArrayList<TreeNode>();  //待处理数组
		try {
			// ReunificationOperateActivity.isReadingReuificationXMLStatue works as a cancel
			// signal. Clearing it makes a read already in the loop below stop at its next check.
			// After 300 ms this call sets it again to claim the work. Any other code that clears
			// it later cancels this read the same way, and nothing is published.
			if(ReunificationOperateActivity.isReadingReuificationXMLStatue) {  //如果在获取分层 请稍后再操作
				ReunificationOperateActivity.isReadingReuificationXMLStatue = false;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ReunificationOperateActivity.isReadingReuificationXMLStatue = true;
			}
			
			// The reunification type comes from the current user's entry in
			// ChatActivity.selectAssignRoleMap, or 0 if there is none. With types 3 and 4, pending
			// students are grouped by grade. With any other type, they are grouped by kidherd_id
			// under nodes named after that member.
			UserEntity userEntity = ChatActivity.selectAssignRoleMap.get("" + Constants.shortNum);
			int reunificationType = 0;
			if(userEntity != null) {
				reunificationType = userEntity.getReunificationType();
			}
			
			missStudentTreeNodes.clear();        //未返校数组
			releasedStudentTreeNodes.clear();    //已释放数组
			ongoingStudentTreeNodes.clear();     //进行中数组
			pendingStudentTreeNodes.clear();     //待处理数组
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			
			// These lists record the grades and kidherd ids already seen, so that each gets only
			// one group node per tree. Each map below goes from a group key to a map from student
			// id to node.
			List<String> pendinggradeNodes = new ArrayList<String>();
			List<String> pendingteacherNodes = new ArrayList<String>();
			Map<String, Map<String, TreeNode>> pendingstudentss = new HashMap<String, Map<String, TreeNode>>();				
			Map<String, Map<String, TreeNode>> ongoingstudentss = new HashMap<String, Map<String, TreeNode>>();				
			Map<String, Map<String, TreeNode>> releasedstudentss = new HashMap<String, Map<String, TreeNode>>();				
			Map<String, Map<String, TreeNode>> missstudentss = new HashMap<String, Map<String, TreeNode>>();		
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(!ReunificationOperateActivity.isReadingReuificationXMLStatue) {
					isReadingReunificationStatueFile = false;
					return;
				}
				
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("student")) {
						String studentName = parser.getAttributeValue(null, "name");
						String grade = parser.getAttributeValue(null, "grade");
						String studentId = parser.getAttributeValue(null, "student_id");
						String state = parser.getAttributeValue(null, "state");
						String kidherd_id = parser.getAttributeValue(null, "kidherd_id");
						String kidherd_join_time = parser.getAttributeValue(null, "kidherd_join_time");
						String release_staff_id = parser.getAttributeValue(null, "release_staff_id");
						String greeter_id = parser.getAttributeValue(null, "guardian_greeter_id");
						String release_time = parser.getAttributeValue(null, "release_time");
						String guardian_id = parser.getAttributeValue(null, "guardian_id");
						String guardian_name = parser.getAttributeValue(null, "guardian_name");
						String guardian_state = parser.getAttributeValue(null, "guardian_state");
						String guardian_verified_time = parser.getAttributeValue(null, "guardian_verified_time");
						String guardian_checker_id = parser.getAttributeValue(null, "guardian_checker_id");
						String missing_operator_id = parser.getAttributeValue(null, "missing_operator_id");
						String missing_time = parser.getAttributeValue(null, "missing_time");
						String missing_comment = parser.getAttributeValue(null, "missing_comment");
						String emergencyContactor = parser.getAttributeValue(null, "emergency_contactor");
						String emergencyContactoePhone = parser.getAttributeValue(null, "emergency_phone");
						String alltmergencycontactors = parser.getAttributeValue(null, "all_emergency_contactors");
						String guardianPhone 		= parser.getAttributeValue(null, "guardian_phone");
						String info_content 		= parser.getAttributeValue(null, "info_content");
						String info_edit_time 		= parser.getAttributeValue(null, "info_edit_time");
						String info_editor 		= parser.getAttributeValue(null, "info_editor");
						if(info_content == null) {
							info_content = "";
						}
						if(info_edit_time == null) {
							info_edit_time = "";
						}
						if(grade == null) {
							grade = "";
						}
						if(greeter_id == null) {
							greeter_id = "";
						}
						
						if(alltmergencycontactors == null) {
							alltmergencycontactors = "";
						}
						
						TreeNode treeNode = new TreeNode(studentName);  //student
						treeNode.setInfo_content(info_content);
						treeNode.setInfo_edit_time(info_edit_time);
						treeNode.setId(studentId);
						treeNode.setGrade(grade);
						treeNode.setLevel(2);
						treeNode.setEmergencyContactor(emergencyContactor);
						treeNode.setEmergencyContactoePhone(emergencyContactoePhone);
						treeNode.setAllemergencycontactors(alltmergencycontactors);
						treeNode.setGreeter_id(greeter_id);
						treeNode.setState(state);
						treeNode.setKidherd_id(kidherd_id);
						treeNode.setKidherd_join_time(kidherd_join_time);
						treeNode.setRelease_staff_id(release_staff_id);
						treeNode.setRelease_time(release_time);
						treeNode.setGuardian_id(guardian_id);
						treeNode.setGuardian_name(guardian_name);
						treeNode.setGuardian_state(guardian_state);
						treeNode.setGuardian_verified_time(guardian_verified_time);
						treeNode.setGuardian_checker_id(guardian_checker_id);
						treeNode.setMissing_operator_id(missing_operator_id);
						treeNode.setMissing_time(missing_time);
						treeNode.setMissing_comment(missing_comment);
						treeNode.setGuardian_phone(guardianPhone);
						treeNode.setInfo_editor(info_editor);
						
						// Every student needs a state attribute. Without one, equals throws into
						// the outer catch, and the read ends without publishing. A state outside 1
						// to 4 stores no node, but its grade still gets root nodes below.
						if(state.equals("1")) {
							Map<String, TreeNode> students = missstudentss.get(grade);
							if(students == null) {
								missstudentss.put(grade, new HashMap<String, TreeNode>());
								students = missstudentss.get(grade);
							}
							students.put("" + treeNode.getId(), treeNode);
						} else if(state.equals("2")) {
							Log.i("XmlTrace", "read1 state=2 name=" +treeNode.getTitle() + "grade=" +grade);
							Map<String, TreeNode> students = null;
							if(reunificationType == 4 || reunificationType == 3) {
								Log.i("XmlTrace", "read2 state=2 name=" +treeNode.getTitle() + "grade=" +grade);
								students = pendingstudentss.get(grade);
								if(students == null) {
									pendingstudentss.put(grade, new HashMap<String, TreeNode>());
									students = pendingstudentss.get(grade);
								}
							} else {
								// In per-kidherd mode, a pending student with no kidherd_id fails
								// at the trim below and ends the read through the outer catch.
								students = pendingstudentss.get(kidherd_id);
								if(students == null) {
									pendingstudentss.put(kidherd_id, new HashMap<String, TreeNode>());
									students = pendingstudentss.get(kidherd_id);
								}
							}
							students.put("" + treeNode.getId(), treeNode);
							// The group node's title is the member's name from
							// ChatActivity.allGroupMembersUserEntity, which
							// readBasicGroupMemberXmlFile fills. An unknown id gives an empty
							// title. The node keeps kidherd_id so that its students can be found
							// later, because its title is not the key.
							if(reunificationType != 4 && reunificationType != 3  && !pendingteacherNodes.contains(kidherd_id)) {
								UserEntity userEntityTmp = ChatActivity.allGroupMembersUserEntity.get(treeNode.getKidherd_id().trim());
								String name = "";
								if(userEntityTmp != null) {
									name = userEntityTmp.getUserName();
								}
								pendingteacherNodes.add(kidherd_id);
								TreeNode studentTreeNodeGradeNode = new TreeNode(name);
								studentTreeNodeGradeNode.setKidherd_id(kidherd_id);   //node增加kidherd_id
								studentTreeNodeGradeNode.setDirectory(true);
								studentTreeNodeGradeNode.setLevel(1);
								studentTreeNodeGradeNode.setGrade(grade);
								pendingStudentTreeNodes.add(studentTreeNodeGradeNode);
							}
						} else if(state.equals("3")) {
							Map<String, TreeNode> students = ongoingstudentss.get(grade);
							if(students == null) {
								ongoingstudentss.put(grade, new HashMap<String, TreeNode>());
								students = ongoingstudentss.get(grade);
							}
							students.put("" + treeNode.getId(), treeNode);
						} else if(state.equals("4")) {
							Map<String, TreeNode> students = releasedstudentss.get(grade);
							if(students == null) {
								releasedstudentss.put(grade, new HashMap<String, TreeNode>());
								students = releasedstudentss.get(grade);
							}
							students.put("" + treeNode.getId(), treeNode);
						}
						// Every grade seen, whatever the student's state, gets a root in the
						// missing, released and ongoing trees. In types 3 and 4, it also gets one
						// in the pending tree. A grade with only released students therefore still
						// shows an empty root in the missing tree.
						if(!pendinggradeNodes.contains(grade)) {
							pendinggradeNodes.add(grade);    	//添加班级，并生成树节点
							//未到校班级根节点
							TreeNode studentTreeNodeGradeNode = new TreeNode(grade);
							studentTreeNodeGradeNode.setDirectory(true);
							studentTreeNodeGradeNode.setLevel(1);
							studentTreeNodeGradeNode.setGrade(grade);
							missStudentTreeNodes.add(studentTreeNodeGradeNode);
							//已释放班级根节点
							TreeNode releasedTreeNodeGradeNode = new TreeNode(grade);
							releasedTreeNodeGradeNode.setDirectory(true);
							releasedTreeNodeGradeNode.setLevel(1);
							releasedTreeNodeGradeNode.setGrade(grade);
							releasedStudentTreeNodes.add(releasedTreeNodeGradeNode);
							//进行中班级根节点
							TreeNode ongoingTreeNodeGradeNode = new TreeNode(grade);
							ongoingTreeNodeGradeNode.setDirectory(true);
							ongoingTreeNodeGradeNode.setLevel(1);
							ongoingTreeNodeGradeNode.setGrade(grade);
							ongoingStudentTreeNodes.add(ongoingTreeNodeGradeNode);
							//待处理班级根节点
							if(reunificationType == 4 || reunificationType == 3) {
								TreeNode pendingTreeNodeGradeNode = new TreeNode(grade);
								pendingTreeNodeGradeNode.setDirectory(true);
								pendingTreeNodeGradeNode.setLevel(1);
								pendingTreeNodeGradeNode.setGrade(grade);
								pendingStudentTreeNodes.add(pendingTreeNodeGradeNode);
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Children are attached only when the students element closes. A document
					// without that end tag publishes grade roots with no children.
					if (parser.getName().equals("students")) {
						//解析完list数组后，开始构建已缺失的返校树
						//将缺失的学生添加到相应的班级根节点下面
						   Map<String, TreeNode> missstudents;
						   for(int i=0; i<missStudentTreeNodes.size(); i++){
							   TreeNode studentTreeNodeGradeNode = missStudentTreeNodes.get(i);
							   // Grade roots are titled with the grade, so the title is the lookup
							   // key. Map key order is unspecified, which is why the sort below
							   // fixes the order of students.
							   missstudents = missstudentss.get(studentTreeNodeGradeNode.getTitle());
							   List<TreeNode> studentss = new ArrayList<TreeNode>();
							   if(missstudents != null) {
								   for(String key : missstudents.keySet()) {
									   TreeNode studentTreeNode = missstudents.get(key);
									   studentss.add(studentTreeNode);
								   }
							   }						
							   if(studentss.size() > 1) {
								   shellSortStudentNodes(studentss, studentss.size());
							   }					
							   studentTreeNodeGradeNode.setChildNodes((ArrayList<TreeNode>) studentss);
							   studentTreeNodeGradeNode.setHasChild(true);
						   }
						   
						   if(missStudentTreeNodes.size() > 1) {
								// Roots are ordered with numeric grade titles first, by value, and
								// then the rest by title.
								numberGradeShellsort(missStudentTreeNodes, missStudentTreeNodes.size() - 1);
							}
						   
						   //将待处理的学生添加到相应的班级根节点下面
						   Map<String, TreeNode> pendingstudents; //未处理
						   for(int i=0; i<pendingStudentTreeNodes.size(); i++){
							   TreeNode studentTreeNodeGradeNode = pendingStudentTreeNodes.get(i);
							   String key = studentTreeNodeGradeNode.getTitle();
							   // Per-kidherd roots carry a member name as their title, so they are
							   // looked up by kidherd id instead.
							   if(reunificationType != 4 && reunificationType != 3) {
								   key = studentTreeNodeGradeNode.getKidherd_id();   //kidherd是teacherId
							   }
							   pendingstudents = pendingstudentss.get(key);
							   List<TreeNode> studentss = new ArrayList<TreeNode>();
							   if(pendingstudents != null) {
								   for(String key1 : pendingstudents.keySet()) {
									   TreeNode studentTreeNode = pendingstudents.get(key1);
									   studentss.add(studentTreeNode);
								   }
							   }
							   if(studentss.size() > 1) {
								   shellSortStudentNodes(studentss, studentss.size());
							   }
							   studentTreeNodeGradeNode.setChildNodes((ArrayList<TreeNode>) studentss);
							   studentTreeNodeGradeNode.setHasChild(true);
						   }
						   if(pendingStudentTreeNodes.size() > 1) {
								numberGradeShellsort(pendingStudentTreeNodes, pendingStudentTreeNodes.size() - 1);
							}
						   
						   //将正在进行返校的学生添加到相应的班级根节点下面
						   Map<String, TreeNode> ongoingstudents;
						   for(int i=0; i<ongoingStudentTreeNodes.size(); i++){
							   TreeNode studentTreeNodeGradeNode = ongoingStudentTreeNodes.get(i);
							   ongoingstudents = ongoingstudentss.get(studentTreeNodeGradeNode.getTitle());
							   List<TreeNode> studentss = new ArrayList<TreeNode>();
							   if(ongoingstudents != null) {
								   for(String key : ongoingstudents.keySet()) {
									   TreeNode studentTreeNode = ongoingstudents.get(key);
									   studentss.add(studentTreeNode);
								   }
							   }
							   if(studentss.size() > 1) {
								   shellSortStudentNodes(studentss, studentss.size());
							   }
							   studentTreeNodeGradeNode.setChildNodes((ArrayList<TreeNode>) studentss);
							   studentTreeNodeGradeNode.setHasChild(true);
						   }
						   if(ongoingStudentTreeNodes.size() > 1) {
								numberGradeShellsort(ongoingStudentTreeNodes, ongoingStudentTreeNodes.size() - 1);
							}
						   
						   //将已释放学生添加到相应的班级根节点下面
						   Map<String, TreeNode> releasedstudents;
						   for(int i=0; i<releasedStudentTreeNodes.size(); i++){
							   TreeNode studentTreeNodeGradeNode = releasedStudentTreeNodes.get(i);
							   releasedstudents = releasedstudentss.get(studentTreeNodeGradeNode.getTitle());
							   List<TreeNode> studentss = new ArrayList<TreeNode>();
							   if(releasedstudents != null) {
								   for(String key : releasedstudents.keySet()) {
									   TreeNode studentTreeNode = releasedstudents.get(key);
									   studentss.add(studentTreeNode);
								   }
							   }
							   if(studentss.size() > 1) {
								   shellSortStudentNodes(studentss, studentss.size());
							   }
							   studentTreeNodeGradeNode.setChildNodes((ArrayList<TreeNode>) studentss);
							   studentTreeNodeGradeNode.setHasChild(true);
						   }
						   if(releasedStudentTreeNodes.size() > 1) {
								numberGradeShellsort(releasedStudentTreeNodes, releasedStudentTreeNodes.size() - 1);
							}
					}
					break;
				default:
					break;
				}
				if (parser != null) {
					try {
						eventType = parser.next();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			// The shared lists are replaced only after a complete parse. An early return or an
			// exception keeps the previous contents.
			ReunificationOperateActivity.srcMissNodes.clear();
			ReunificationOperateActivity.srcReleasedNodes.clear();
			ReunificationOperateActivity.srcOngoingNodes.clear();
			ReunificationOperateActivity.srcPendingNodes.clear();
			
			
			ReunificationOperateActivity.srcMissNodes.addAll(missStudentTreeNodes);
			ReunificationOperateActivity.srcReleasedNodes.addAll(releasedStudentTreeNodes);
			ReunificationOperateActivity.srcOngoingNodes.addAll(ongoingStudentTreeNodes);
			ReunificationOperateActivity.srcPendingNodes.addAll(pendingStudentTreeNodes);	
			
			// Clearing the signal after publishing shows that no read is running, so the next
			// caller skips its 300 ms wait.
			ReunificationOperateActivity.isReadingReuificationXMLStatue = false;
		} catch (Exception e) {
		}
		// The guard is also reset after a swallowed exception, so a failed read does not block
		// later calls.
		isReadingReunificationStatueFile = false;
	}

	
	/**读取用户名单*/
	public static TreeNode readReunificationRoster(FileInputStream inputStream, boolean readName) throws XmlPullParserException {
		// Builds a school roster tree. A unit element becomes the level-0 root, each grade element
		// becomes a level-1 node, and each student inside a grade becomes a level-2 child. At the
		// unit end tag, the roster timestamp is formatted onto the root, students and grades are
		// sorted, and every collected grade is attached. The caller owns the stream.
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式
		int eventType = parser.getEventType();
		TreeNode treeNode0 = null;
		List<TreeNode> treeNodes = new ArrayList<TreeNode>();
		String timestamp = "";
		String grade = "";
		TreeNode treeNode3 = null;
		List<TreeNode> stduentList = null;
		boolean paserStudent = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(readName) {
					return treeNode0;
				}
				if (parser.getName().equals("grade")) {
					// A grade without an id gets a null title and grade, and its students store
					// the grade text "null".
					grade = parser.getAttributeValue(null, "id");
					stduentList = new ArrayList<TreeNode>();
					treeNode3 = new TreeNode(grade);
					treeNode3.setHasChild(true);
					treeNode3.setDirectory(true);
					treeNode3.setLevel(1);
					// The school name is copied only when the unit element came before this grade.
					if(treeNode0 != null) {
						treeNode3.setRosterSchoolName(treeNode0.getTitle());
					}
					treeNode3.setGrade(grade);
					paserStudent = true;
				} else if (parser.getName().equals("roster")) {
					timestamp = parser.getAttributeValue(null, "timestamp");
					if (timestamp == null) {
						timestamp = "";
					} else {
						timestamp = timestamp.trim();
					}
				} else if (parser.getName().equals("unit")) {
					// Missing attributes become the text "null" here.
					String schoolId = "" + parser.getAttributeValue(null, "id");
					String schoolName = "" + parser.getAttributeValue(null, "name");
					treeNode0 = new TreeNode(schoolName);
					treeNode0.setHasChild(true);
					treeNode0.setDirectory(true);
					treeNode0.setLevel(0);
					treeNode0.setIsDirectory(true);
					treeNode0.setHasParent(true);
					treeNode0.setSchoolId(schoolId);
				} else if (parser.getName().equals("staff")) {
				} else if (parser.getName().equals("section")) {			
				} else if (parser.getName().equals("student")) {
					// Students that appear outside any grade element are ignored.
					if (paserStudent) {
						String ID = parser.getAttributeValue(null, "id");
						String firstname = "" + parser.getAttributeValue(null, "firstname");
						String lastname = "" + parser.getAttributeValue(null, "lastname");
						String nickname = "";
						// The display name is "last,first": lastname "Lee" and firstname "Ann"
						// give "Lee,Ann", and only one non-empty name gives that name alone. A
						// missing attribute is the text "null" and counts as a name, so lastname
						// "Lee" with no firstname gives "Lee,null".
						if(firstname.equals("") && !lastname.equals("")) {
							nickname = lastname;
						} else if(lastname.equals("") && !firstname.equals("")) {
							nickname = firstname;
						} else if(lastname.equals("") && firstname.equals("")) {
							nickname = "";
						} else {
							nickname = lastname + "," + firstname;
						}
						
						String allemergencycontactors = parser.getAttributeValue(null, "allemergencycontactors");						
						TreeNode treeNode01 = new TreeNode(nickname);   //student
						treeNode01.setGrade("" + grade);
						treeNode01.setId(ID);
						treeNode01.setLevel(2);
						if(allemergencycontactors != null && !allemergencycontactors.equals("")) {
							treeNode01.setAllemergencycontactors(allemergencycontactors);
						}
						stduentList.add(treeNode01);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Exceptions while handling an end tag are swallowed, and parsing goes on. An
				// example is a unit end tag with no unit start tag, where the root is still null.
				try {
					Log.i("XmlTrace", "END_TAG parser.getName()=" + parser.getName());
					if (parser.getName().equals("grade")) {
						paserStudent = false;
						// A grade with no students keeps no child list, but it is still added to
						// the grades.
						if(stduentList.size() > 0 && treeNode3 != null) {
							treeNode3.setChildNodes((ArrayList<TreeNode>) stduentList);
						}
						treeNodes.add(treeNode3);
					} else if (parser.getName().equals("unit")) {
						try {
							// The roster timestamp must be 14 digits in the order year, month,
							// day, hour, minute, second. It is shown as year/month/day. An empty
							// or unparsable timestamp leaves the root's time unset, and the rest
							// still runs.
							SimpleDateFormat sdfinput = new SimpleDateFormat("yyyyMMddHHmmss");
							Date date = sdfinput.parse(timestamp);
							SimpleDateFormat sdfName = new SimpleDateFormat("yyyy/MM/dd");
							treeNode0.setTime(sdfName.format(date));
						} catch (Exception e) {
						}
						for(int i=0; i<treeNodes.size(); i++) {
							TreeNode tempTreeNode = treeNodes.get(i);
							if(tempTreeNode.getChildNodes() != null && tempTreeNode.getChildNodes().size() > 1) {
								shellSortStudentNodes(tempTreeNode.getChildNodes(), tempTreeNode.getChildNodes().size());
							}
						}
						if(treeNodes.size() > 1) {
							 numberGradeShellsort(treeNodes, treeNodes.size() - 1);
						}
						treeNode0.addChilds(treeNodes);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			if (parser != null) {
				try {
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
		return treeNode0;
	}	
	
	
	private static final Comparator<TreeNode> comparatorSortByTitle = new Comparator<TreeNode>() {
		//按照成员名称名称排序
	    @Override
	    @SuppressLint("DefaultLocale")
		public int compare(TreeNode user1, TreeNode user2) {
	    	// Titles are compared after trimming and lower-casing, and a null title compares as
	    	// "null". Comparison is by characters, so "10" sorts before "9". The result is clamped
	    	// to -1, 0 or 1.
	    	String str1 = ("" + user1.getTitle()).trim().toLowerCase();
	    	String str2 = ("" + user2.getTitle()).trim().toLowerCase();
	        int flag = str1.compareTo(str2);
	        return flag == 0 ? 0 : (flag > 0 ? 1 : -1);
	    }
	};
	
	
	//按照自定义排序
	public static void shellSortStudentNodes(List<TreeNode> staffList, int n) {	//排序
		 // Sorts the whole list in place with comparatorSortByTitle.
		 Collections.sort(staffList,comparatorSortByTitle);
	}	
	
	//将数字名称按数值排序后放在最前面
	public static void numberGradeShellsort(List<TreeNode> staffList, int n) {	//排序
		// Sorts by title, moves every title that parses as an int into a separate list, orders
		// that list by value, and puts it back at the front. For example, "b", "10", "A", "9"
		// becomes "9", "10", "A", "b". A title of "-1" is treated as text, because -1 marks a
		// failed parse. Any exception leaves the list in whatever state it had reached.
		try {
			Collections.sort(staffList,comparatorSortByTitle);
			List<TreeNode> dig = new ArrayList<TreeNode>();
			int integerId = -1;
			for(int i = 0; i < staffList.size(); i++) {
				String id = staffList.get(i).getTitle();
				try {
					integerId = Integer.parseInt(id);
				} catch (Exception e) {
					integerId = -1;
				}
				if(integerId != -1) {
					Log.i("XmlTrace", "integerId=" + integerId);
					dig.add(staffList.get(i));
					// Removing an element shifts the later ones left, so i is stepped back to
					// check the element that moved into this index.
					staffList.remove(i);
					--i;
				}
			}
			
			if( dig.size() >= 1) {
				for(int i = 0 ; i < dig.size(); i++){   
		            int k = i; 
		            // Each later element with a smaller value swaps into position i, so after the
		            // inner loop position i holds the smallest remaining number. For example, 10,
		            // 9, 2 becomes 2, 10, 9, and then 2, 9, 10.
		            for(int j = i + 1; j <= dig.size()-1; j++){
		            	if(Integer.parseInt(dig.get(k).getTitle()) > Integer.parseInt(dig.get(j).getTitle())){  
		                	TreeNode tempTreeNode = dig.get(k);
		                	dig.set(k, dig.get(j));
		                	dig.set(j, tempTreeNode);
		                }
		            }
		        }				
				staffList.addAll(0, dig);
			}
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Builds one UserEntity per u element from id, n and t. An empty name falls back to the id,
	 * and a missing name becomes the text "null". The role type is parsed before the id is set, so
	 * a t outside the byte range, such as "300", or a missing t leaves both unset, though the
	 * entity is still added. Errors end the read and return the members read so far.
	 */
	public static List<UserEntity> readCircleGroupMemberXmlFile(File file){
		Log.i("XmlTrace", "readRosterFile=" + file.getAbsolutePath());
		List<UserEntity> userEntities = new ArrayList<UserEntity>();
		InputStream inputStream = null;
		try {
    		inputStream =  new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

			int eventType;
				eventType = parser.getEventType ();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT :
							break;
						case XmlPullParser.START_TAG:
							if(parser.getName().equals("u")) {
								String userID = "" + parser.getAttributeValue(null, "id");
								String usrname = "" + parser.getAttributeValue(null, "n");
								String t = "" + parser.getAttributeValue(null, "t");
								
								if(usrname.equals("")) {
									usrname = userID;
								}
								UserEntity userEntity = new UserEntity();
								userEntity.setUserName(usrname);
								userEntity.setNickName(usrname);
								try {
									long userId = Long.parseLong(userID);
									userEntity.setRoleType(Byte.parseByte(t));
									userEntity.setUserId(userId);
								} catch (Exception e) {
								}
								userEntities.add(userEntity);
							}
							break;
						case XmlPullParser.END_TAG:								
							break;
					}
					eventType = parser.next();
				}

		} catch (Exception e) {
			Log.i("XmlTrace", "e=" + e.toString() + e.getMessage());
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		Log.i("XmlTrace", "parser3 userEntities.size=" + userEntities.size());
		return userEntities;
	}
	
	/**
	 * Like readCircleGroupMemberXmlFile, but it also fills membersNames with raw id text mapped to
	 * name. It clears and refills ChatActivity.allGroupMembersUserEntity, including only members
	 * whose id and t both parse, and it adds roles 1, 2 and 3 to ChatActivity.managermembersIds,
	 * which is not cleared here. A file or parse error reaches the caller and leaves the static
	 * map partly filled.
	 */
	public static List<UserEntity> readBasicGroupMemberXmlFile(File file, Map<String, String> membersNames) throws XmlPullParserException, Exception {
		Log.i("XmlTrace", "readRosterFile=" + file.getAbsolutePath());
		ChatActivity.allGroupMembersUserEntity.clear();
		List<UserEntity> userEntities = new ArrayList<UserEntity>();
		InputStream inputStream =  new FileInputStream(file);
		try {
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

		int eventType;
			eventType = parser.getEventType ();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG:
						if(parser.getName().equals("u")) {
							String userID = "" + parser.getAttributeValue(null, "id");
							String usrname = "" + parser.getAttributeValue(null, "n");
							String t = "" + parser.getAttributeValue(null, "t");
							if(usrname.equals("")) {
								usrname = userID;
							}
							
							// membersNames takes every u element, including those with non-numeric
							// ids, and a repeated id keeps the last name.
							membersNames.put(userID, usrname);
							UserEntity userEntity = new UserEntity();
							userEntity.setUserName(usrname);
							userEntity.setNickName(usrname);
							try {
								long userId = Long.parseLong(userID);
								userEntity.setRoleType(Byte.parseByte(t));
								userEntity.setUserId(userId);
								if(t.equals("1") || t.equals("2") || t.equals("3")) {
									ChatActivity.managermembersIds.put("" + userId, "" + userId);
								}
								ChatActivity.allGroupMembersUserEntity.put("" + userId, userEntity);
							} catch (Exception e) {
							}
							userEntities.add(userEntity);
						}
						break;
					case XmlPullParser.END_TAG:								
						break;
				}
				eventType = parser.next();
			}
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		Log.i("XmlTrace", "parser3 userEntities.size=" + userEntities.size());
		return userEntities;
	}
	
	/**
	 * Maps each numeric member id to its name, using the same fallback from an empty name to the
	 * id. Non-numeric ids are skipped, a repeated id keeps the last name, and a read error returns
	 * the entries gathered so far.
	 */
	public static Map<Long,String> readDataForCompare(File file){
		Log.i("CompareTrace", "readRosterFile=" + file.getAbsolutePath());
		Map<Long,String> map = new HashMap<Long, String>();
		InputStream inputStream = null;
		try {
    		inputStream =  new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(inputStream, "UTF-8");      //设置输入流 并指明编码方式

			int eventType;
				eventType = parser.getEventType ();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT :
							break;
						case XmlPullParser.START_TAG:
							if(parser.getName().equals("u")) {
								String userID = "" + parser.getAttributeValue(null, "id");
								String usrname = "" + parser.getAttributeValue(null, "n");
								if(usrname.equals("")) {
									usrname = userID;
								}
								try {
									long userId = Long.parseLong(userID);
									map.put(userId, usrname);
								} catch (Exception e) {
								}
							}
							break;
						case XmlPullParser.END_TAG:								
							break;
					}
					eventType = parser.next();
				}

		} catch (Exception e) {
			Log.i("CompareTrace", "e=" + e.toString() + e.getMessage());
		} finally {
			FileUtils.closeQuietly(inputStream);
		}
		return map;
	}


}
