/*
 * Parses per-school roster XML files from the account's storage folder with an Android
 * XmlPullParser and turns their elements into TreeNode records written through RosterDB.
 * updateRosterSchoolDBFileVersion is the entry point. It records the file version and then either
 * runs the full import in readDataByFileAdapter or only the header pass in readRosterDate,
 * depending on BusinessConstants.rosterPermission. Both passes read the roster tag's dayalain JSON
 * into the static dayAlainMap and may reset the per-account "roster" preferences and the static
 * rosterTreeDay. They then signal PeriodActivity.handler, and the full import also signals
 * BusinessMainActivity.handler. Static helpers order TreeNode lists by lowercase title, with
 * numeric ids or period tags moved to the front in numeric order.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.School;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.entity.Teacher;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parse state such as the current staff node lives in instance fields, while the static fields
 * below are shared by every instance and visible to other classes.
 */
public class ReadRosterByPull {
	List<String> gradeList;
	 List<TreeNode> gradeTreeNodeList;
	/**
	 * Day value chosen for today's roster tree; loaded from the "roster"+account preferences under
	 * today's date key when empty, and reset to "" when a roster header has no usable dayalain
	 * keys.
	 */
	public static String rosterTreeDay = "";
	public static List<TreeNode> needRemoveRosters = new ArrayList<TreeNode>();
	
	public static boolean isReadRosterError = false;
	public static boolean isStopReadRoster = false;
	/**
	 * Key-to-title map built from the roster's dayalain JSON; being a TreeMap, its keys iterate in
	 * sorted order, and it is cleared and refilled at every roster start tag.
	 */
	public static  TreeMap<String,String> dayAlainMap = new TreeMap<String,String>();
	public static  boolean readDataBaseRosterFinished = false;
	
	School school = null;
	Teacher teacher = null;
	List<String> periodList = null;
	List<Teacher> teachers = null;
	List<Student> students;
	Student student = null;
	Map<String, List<Student>> periodMap = null;
	String periodId = null;
	
	/**
	 * Staff node being built during readDataByFileAdapter: created at each staff start tag and
	 * added to the staff list at the matching end tag.
	 */
	TreeNode treacherNode = null;
	TreeNode periodNode = null;
	String roomId = "";
	String course = "";
	String staffId = "";
	int studentNum = 0;
	int periodNum = 0;
	RosterDB rosterDB;

	
	/**
	 * Returns null when the file cannot be opened; the FileNotFoundException is only printed.
	 */
	public FileInputStream getInputStream(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}

	/**
	 * Accepts null so it can run in a finally block even when opening the stream failed.
	 */
	private void closeQuietly(FileInputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Static school node lists; before reparsing a school, readDataByFileAdapter empties the child
	 * nodes of the matching entry in the first list and the grade nodes of the matching entry in
	 * the second.
	 */
	public static List<TreeNode> schooltreeNodes1 = new ArrayList<TreeNode>();
	public static List<TreeNode> schooltreeNodes2 = new ArrayList<TreeNode>();

	
	
	/**
	 * School ids whose full import is in progress, used as a set (key equals value) so a second
	 * request for the same school is skipped until the first finishes.
	 */
	public static Map<String,String> readingSchoolIDs = new HashMap<String, String>();
	/**
	 * Stores the new file version for the school first, so the version is written even if the
	 * roster file then fails to open or parse. With permission 1 or 2 the whole roster is
	 * imported; otherwise only the header attributes of the same file are read.
	 */
	public void updateRosterSchoolDBFileVersion(String readSchoolId,
			String fileVersion1, final boolean isPermission1, boolean isNeedShowSelectDateDialog) {
		MyLog.write("jdoe", "readRosterXml4444  readSchoolId="+readSchoolId);
		RosterDB rosterDB = new RosterDB(Constants.mContext);
		rosterDB.updateSchoolFileVersion(readSchoolId, Constants.account, fileVersion1);
		MyLog.write("jdoe", "readRosterXml5555  readSchoolId="+readSchoolId);
		if(BusinessConstants.rosterPermission==1 || BusinessConstants.rosterPermission==2){
			// A school already in readingSchoolIDs is not imported again; readDataByFileAdapter
			// removes the id itself when it completes.
			if(readingSchoolIDs.get(readSchoolId)==null){
				readingSchoolIDs.put(readSchoolId, readSchoolId);
				FileInputStream inputStream = null;
				try {
					// Roster file path: storage root, account folder,
					// organization/account/xml/roster/<schoolId>.xml.
					File rosterFolder = new File(Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account + "/xml" + "/roster/"+readSchoolId+ ".xml");
					
					inputStream = new FileInputStream(rosterFolder);
					readDataByFileAdapter(inputStream, isPermission1,readSchoolId, isNeedShowSelectDateDialog);
				} catch (Exception e) {
					// Removing the id on failure lets a later call retry this school instead of
					// being blocked by the guard above.
					readingSchoolIDs.remove(readSchoolId);
				} finally {
					closeQuietly(inputStream);
				}
			}
		}else{
			try{
				File rosterFolder = new File(Constants.getSDPath() + "/JalsaTec/"
						+ Constants.account + "/organization/"
						+ Constants.account + "/xml" + "/roster/"+readSchoolId+".xml");
			
			FileInputStream inputStream = new FileInputStream(rosterFolder);
				// Any failure here, including a missing file, is swallowed, and the stream is
				// closed only when no exception escapes.
				readRosterDate(inputStream, isNeedShowSelectDateDialog);
				closeQuietly(inputStream);
			}catch(Exception e){
				
			}
			
		}
	}
	/**
	 * Scans the file only as far as the first roster start tag, applies its dayalain and url
	 * attributes, and returns without reading units, staff or students. Every exception is
	 * swallowed, so a missing or malformed file leaves the shared state as it was.
	 */
	public void readRosterDate(FileInputStream inputStream, final boolean isNeedShowSelectDateDialog) {
		 int dayAlainSum = 0;
		
		   try {
			 final   XmlPullParser parser = Xml.newPullParser();
			 
			   parser.setInput(inputStream, "UTF-8");
			 
			   int eventType = parser.getEventType();
             while (eventType != XmlPullParser.END_DOCUMENT) {
                 switch (eventType) {
                     case XmlPullParser.START_DOCUMENT:
                           
                         break;
                         case XmlPullParser.START_TAG:
                        	 // The first roster element triggers the whole header handling and
                        	 // ends the method through the return below.
                        	 if (parser.getName().equals("roster")) {
                        		 Log.i("jdoe", "readData  readRosterBypull2");

                         		// A missing attribute becomes "" here so the empty checks below
                         		// treat absent and empty alike.
                         		String dayalain = parser.getAttributeValue(null, "dayalain");
                         		if(dayalain==null){
                         			dayalain = "";
                         		}
                         		String url = parser.getAttributeValue(null, "url");
                         		if(url==null){
                         			url = "";
                         		}
                         		// Only a non-blank url replaces PeriodActivity.rosterUrl; an
                         		// absent one keeps the previous value.
                         		if(url!=null&&!url.trim().equals("")){
                         			PeriodActivity.rosterUrl = url;
                         		}
                         		try{
                         			// The dayalain text is saved for the account even when empty;
                         			// a database failure does not stop the header handling.
                         			new RosterDB(Constants.mContext).updateDayAlains(dayalain, Constants.account);
                         		}catch(Exception e){
                         			
                         		}
                         		
                        		// An in-memory rosterTreeDay takes priority; the preferences are
                        		// read only while it is still "".
                        		if(rosterTreeDay.equals("")){
                        			if(Constants.mContext!=null){
                    				SharedPreferences settings = Constants.mContext.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE);
                    				Date nowDate = new Date();
                    				// The key uses year, then day, then month, so the same pattern
                    				// must be used wherever today's choice is written.
                    				String nowDay = "" +new SimpleDateFormat("yyyy-dd-MM").format(nowDate);
                    				rosterTreeDay = settings.getString(nowDay, "");
                    			}
                        		}
                    			// Without dayalain data, every saved per-day choice for this
                    			// account is dropped, and message 25 is sent only when the current
                    			// context is a PeriodActivity.
                    			if(dayalain==null||dayalain.equals("")){
                    				try{
                    					SharedPreferences settings = null;
                    					if(Constants.mContext!=null){
                        				settings = Constants.mContext.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE);
                        				SharedPreferences.Editor editor = settings.edit();
                        				editor.clear();
                        				editor.commit();
                    					}
                    				}catch(Exception e){
                    					
                    				}
                    				
                    				if(Constants.mContext!=null){
                            			if(Constants.mContext instanceof PeriodActivity){
                            				if(PeriodActivity.handler!=null){
                            					PeriodActivity.handler.sendEmptyMessage(25);
                            				}
                            			}
                    				}
                    			}
								try{
									// Cleared before parsing so that invalid or empty JSON, which
									// makes the JSONObject constructor throw, leaves the map empty
									// and dayAlainSum at 0.
									dayAlainMap.clear();
									JSONObject jsonObject = new JSONObject(dayalain);
									Iterator keys = jsonObject.keys();
									 while (keys.hasNext()) {
						                    Object nextKey = keys.next();

						                    String value = jsonObject.getString(nextKey.toString());
						                    String title = "" + value;
						                    // Example: {"A":"","B":"Late"} gives A→A and B→Late
						                    // with dayAlainSum 2; a key that is blank after
						                    // trimming is not stored or counted.
						                    if (value==null || value.equals("")) {
						                    	title = nextKey.toString();
						                    } 
						                    
										 if(!nextKey.toString().trim().equals("")){
											 dayAlainMap.put(nextKey.toString(), title);
											 dayAlainSum = dayAlainSum+1;
										 }  
						              };
						           
								}catch(Exception e){
									
								}
								// Message 30 carries isNeedShowSelectDateDialog in its data bundle
								// so the handler can decide whether to show the date dialog.
								if(dayAlainSum>0&&dayAlainMap.size()>0){
									if(PeriodActivity.handler!=null){
										Message msg = new Message();
								        msg.what = 30;
								        msg.getData().putBoolean("isNeedShowSelectDateDialog", isNeedShowSelectDateDialog);
										PeriodActivity.handler.sendMessage(msg);
									}
								}
								// A stored day that no longer has any dayalain keys behind it is
								// dropped from memory and preferences alike.
								if(dayAlainSum==0&&!rosterTreeDay.equals("")){
									rosterTreeDay = "";
									try{
										SharedPreferences settings = null;
										if(Constants.mContext!=null){
										 settings = Constants.mContext.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE);
	                    				SharedPreferences.Editor editor = settings.edit();
	                    				editor.clear();
	                    				editor.commit();
										}
                    				}catch(Exception e){
                    					
                    				}
								}
	                         	// The return ends the scan right after the header; later elements
	                         	// in the file are never visited.
	                         	return;
                         	}
                         	break;
                     case XmlPullParser.TEXT:
                        
                         break;
           
                     case XmlPullParser.END_TAG:
                     
                         break;
                 }
                 if (parser == null)
                     return;
                 try {
                     // An IOException from next() is printed and the loop continues from the
                     // current eventType.
                     eventType = parser.next();
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
     }
     catch (Exception e)
     {
     }
	
	}
	
	
	/**
	 * Full import of one school's roster. It clears that school's cached tree nodes and read data,
	 * then streams the XML. Students are batched into RosterDB in groups of 1000 on worker
	 * threads, while grades, sections and staff are collected in memory and written once the
	 * document ends. After waiting for the worker threads, it stores whether all grade ids were
	 * numeric and sends message 30 to BusinessMainActivity.
	 */
	public void readDataByFileAdapter(FileInputStream inputStream, final boolean isPermission1,final String readSchoolId, boolean isNeedShowSelectDateDialog) {
		MyLog.write("jdoe", "ReadRosterBypull start"+readSchoolId);
		// Marked here as well, so direct callers also block a concurrent import of the same school
		// until the removal near the end.
		readingSchoolIDs.put(readSchoolId, readSchoolId);
		try{
			// Only the first matching school entry is emptied; any failure while searching is
			// ignored so the import still proceeds.
			for(int i=0;i<schooltreeNodes1.size();i++){
				if(schooltreeNodes1.get(i).getSchoolId().equals(readSchoolId)){
					schooltreeNodes1.get(i).getChildNodes().clear();
					break;
				}
			}
			
		}catch(Exception e){
			
		}
		
		try{
			for(int i=0;i<schooltreeNodes2.size();i++){
				if(schooltreeNodes2.get(i).getSchoolId().equals(readSchoolId)){
					schooltreeNodes2.get(i).getGradeNodes().clear();
					break;
				}
			}
			
		}catch(Exception e){
			
		}
		
		// dayAlainSub gathers day ids from every section of the school for the roster node, and
		// staffDays gathers them for the current staff member only.
		HashSet<String> dayAlainSub = new HashSet<String>();
		HashSet<String> staffDays = new HashSet<String>();
		Context context = Constants.mContext;
		RosterDB rosterDB = new RosterDB(context);
		List<TreeNode> btreeNodes1 = new ArrayList<TreeNode>();
		// Insert threads are kept so the method can join them all before reporting completion.
		List<Thread> insertThreads = new ArrayList<Thread>();
		// The school's previously read data is deleted before parsing, so a file that fails part
		// way leaves only what this pass inserted.
		rosterDB.deleteSchoolReadedDate(Constants.account, readSchoolId);
		String timeSp = "";
		// stays true while every grade id parses as an integer
		boolean groupFirst = true;
		try {
			final   XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			 List<String> grades1 = new ArrayList<String>();
			 Map<String, TreeNode> gradeNodesById = new HashMap<String, TreeNode>();
			 // Holds "permissionRosterUnit", the comma list of extra unit ids last granted to the
			 // signed-in teacher.
			 SharedPreferences permissionSettings = Constants.mContext.getSharedPreferences("roster_permission"+Constants.account, Context.MODE_PRIVATE);
			 String rosterUrl = "";
			 List<TreeNode> gradeNodes1 = new ArrayList<TreeNode>();
			 List<TreeNode> sectionGradeStudentNodes = new ArrayList<TreeNode>();
			 List<TreeNode> sectionStudentNodes = new ArrayList<TreeNode>();
			 List<TreeNode> sectionNodes = new ArrayList<TreeNode>();
			 List<TreeNode> staffNodes = new ArrayList<TreeNode>();
			String dayalainSub = "";
			String schoolId = "";
			String staffId = "";
			String period = "";
			String sectionId = "";
			String rosterName = "";
			TreeNode grade = null;
			TreeNode rosterNode = null;
			boolean hasStudent = false;
			boolean hasSectionData = false;
			boolean sectionHasStudent = false;
			boolean hasSection = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					// Same header handling as readRosterDate, plus the timestamp attribute, which
					// becomes the version stamped on the unit and grade nodes.
					if (parser.getName().equals("roster")) {
						Log.i("jdoe", "readData  readRosterBypull2");
						String version = parser.getAttributeValue(null, "timestamp");
						dayalainSub = parser.getAttributeValue(null, "dayalain");
						if(dayalainSub==null){
							dayalainSub = "";
						}
						rosterUrl = parser.getAttributeValue(null, "url");
						if(rosterUrl==null){
							rosterUrl = "";
						}
						if(rosterUrl!=null&&!rosterUrl.trim().equals("")){
							PeriodActivity.rosterUrl = rosterUrl;
						}
						try{
							rosterDB.updateDayAlains(dayalainSub, Constants.account);
						}catch(Exception e){
							
						}
						if(rosterTreeDay.equals("")&&Constants.mContext!=null){
							SharedPreferences settings = Constants.mContext.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE);
							Date nowDate = new Date();
							String nowDay = "" +new SimpleDateFormat("yyyy-dd-MM").format(nowDate);
							rosterTreeDay = settings.getString(nowDay, "");
						}
						if(dayalainSub==null||dayalainSub.equals("")){
							try{
								SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
							}catch(Exception e){
								
							}
							if(Constants.mContext!=null&&Constants.mContext instanceof PeriodActivity&&PeriodActivity.handler!=null){
								PeriodActivity.handler.sendEmptyMessage(25);
							}
						}
						if(version!=null){
							timeSp = version.trim();
						}else{
							timeSp = "";
						}
						int dayAlainSum = 0;
						try{
							dayAlainMap.clear();
							JSONObject jsonObject = new JSONObject(dayalainSub);
							Iterator keys = jsonObject.keys();
							while (keys.hasNext()) {
								Object nextKey = keys.next();
								String value = jsonObject.getString(nextKey.toString());
								String title = "" + value;
								if (value==null || value.equals("")) {
									title = nextKey.toString();
								}
								if(!nextKey.toString().trim().equals("")){
									dayAlainMap.put(nextKey.toString(), title);
									dayAlainSum = dayAlainSum+1;
								}
							}
						}catch(Exception e){
							
						}
						if(dayAlainSum>0&&dayAlainMap.size()>0&&PeriodActivity.handler!=null){
							Message msg = new Message();
							msg.what = 30;
							msg.getData().putBoolean("isNeedShowSelectDateDialog", isNeedShowSelectDateDialog);
							PeriodActivity.handler.sendMessage(msg);
						}
						if(dayAlainSum==0&&!rosterTreeDay.equals("")){
							rosterTreeDay = "";
							try{
								if(Constants.mContext!=null){
									SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences("roster"+Constants.account, Context.MODE_PRIVATE).edit();
									editor.clear();
									editor.commit();
								}
							}catch(Exception e){
								
							}
						}
						
					}else if (parser.getName().equals("unit")) {
						
							 MyLog.write("ReadRosterByPull", "dayalain="+dayalainSub);
							// Concatenating with "" turns a missing attribute into the text "null"
							// rather than null; the same applies to the other ""+ attribute reads
							// below.
							schoolId = ""+parser.getAttributeValue(null, "id");
							 rosterName = ""+parser.getAttributeValue(null, "name");
							
							
							// Level-0 directory node for the school; its days, url, permission
							// flag and data flag are filled in after parsing and saved with
							// updateSchoolNoUrl.
							rosterNode = new TreeNode(rosterName);
							rosterNode.setHasChild(true);
							rosterNode.setDirectory(true);;
							rosterNode.setLevel(0);;
							
							rosterNode.setIsDirectory(true);;
							rosterNode.setHasParent(true);;
							rosterNode.setSchoolId(schoolId);;
							rosterNode.setReadedVersion(timeSp);
							rosterNode.setDayAlains(dayalainSub);
						
					}else if(parser.getName().equals("grade")){
							String gradeId = parser.getAttributeValue(null, "id");
							if(gradeId!=null&&!gradeId.equals("")&&groupFirst){
								try{
									Integer.parseInt(gradeId);
								}catch(Exception e){
									groupFirst = false;
								}
								
							}
							
							// A grade id seen again reuses the node stored in gradeNodesById, so
							// students of repeated grade elements share one node.
							if(!grades1.contains(gradeId)){
								grades1.add(gradeId);
								grade = new TreeNode(gradeId);;
								grade.setHasChild(false);;
								grade.setDirectory(false);;
								grade.setLevel(2);
								grade.setGrade(gradeId);;
								grade.setSchoolId(schoolId);;
								grade.setVersion(timeSp);;
								grade.setSchoolName(rosterName);
								gradeNodesById.put(gradeId, grade);
							}else{
								grade = gradeNodesById.get(gradeId);
							}
							// hasSection marks that following student tags belong to this grade
							// rather than to a section, until the grade end tag clears it.
							hasStudent = false;
							hasSection = true;
						
					}else if(parser.getName().equals("section")){
							// Each section starts a fresh node list; those nodes are kept only if
							// a student appears before the section end tag.
							btreeNodes1 = new ArrayList<TreeNode>();
							sectionId = parser.getAttributeValue(null, "id");
							String subject = ""+parser.getAttributeValue(null, "subject");	
							
							period  = ""+parser.getAttributeValue(null, "period");
							String roomSection = "" + parser.getAttributeValue(null,"room");
							String courseSection = "" + parser.getAttributeValue(null,"coursename");
							String coursenumber = "" + parser.getAttributeValue(null,"coursenumber");
							String term = "" + parser.getAttributeValue(null,"term");
							String startdate = "" + parser.getAttributeValue(null,"startdate");
							String enddate = "" + parser.getAttributeValue(null,"enddate");
							String name = "" + parser.getAttributeValue(null,"name");
							String gradeValue = parser.getAttributeValue(null,"grade");
							
							boolean isAddId = false;
								String[] periodIds = null;
								// Example: period "3(A,B) 4" splits into "3(A,B)" and "4"; the
								// first yields dayId "3", adds days A and B, and titles its node
								// "3 " plus the section name, and the second yields dayId "4" with
								// no days.
								String dayId = period ;
								// several space separated periods give one node each; "p(d1,d2)" also records the day ids
								if(period.trim().indexOf(" ")>0){
										periodIds  = (period.trim()).split(" ");
										if(periodIds!=null&&periodIds.length>0){
											for(int k=0;k<periodIds.length;k++){
												String periodId = periodIds[k];
												if(periodId!=null&&!periodId.trim().equals("")){
													try{
													 if(periodId.indexOf("(")>0){
														 dayId = periodId.substring(0, periodId.indexOf("("));
														 String dayId1 = periodId.substring(periodId.indexOf("(")+1, periodId.lastIndexOf(")"));
														 String dayIds[] = dayId1.split(",");
														 for(int m=0;m<dayIds.length;m++){
															 dayAlainSub.add(dayIds[m]);
															 staffDays.add(dayIds[m]);
														 }
													 }else{
														 dayId = periodId;
													 }
														
														 TreeNode periodNode = new TreeNode(dayId+" "+name); ;
														 periodNode.setHasChild(false); ;
														 periodNode.setLevel(2);
														 periodNode.setSectionName(name);
														 periodNode.setHasParent(true); ;
														 periodNode.setIsDirectory(false);
														 periodNode.setStaffId(staffId); 
														 periodNode.setSchoolId(schoolId); ;
														 periodNode.setRoomId(roomSection);
														 periodNode.setSectionId(sectionId);;
														 periodNode.setCourse(courseSection);
														 periodNode.setPeriodName(name);
														 // The node keeps the full token, such as "3(A,B)",
														 // as its period, while the dayId prefix becomes the
														 // sort tag used by numberShellsort111111.
														 periodNode.setPeriod(periodId);
														 periodNode.setSubject(subject);
														 periodNode.setStartDate(startdate);
														 periodNode.setEndDate(enddate);
														 periodNode.setTerm(term);
														 periodNode.setCoursenumber(coursenumber);
														 periodNode.setGrade(gradeValue);
														 periodNode.setSortPeriodTag(dayId);
														 btreeNodes1.add(periodNode);
													}catch(Exception e){
														
													}
														 // Set even when building a node failed, so the
														 // single-period branch below does not run for a
														 // multi-period attribute.
														 isAddId = true;
												}
											}
										}
								}
								
								if(!isAddId){
									 // Single period: "2(C)" gives dayId "2" and day C, while "5"
									 // stays as is; the node takes the whole attribute as its
									 // period.
									 if(period.indexOf("(")>0){
										 dayId = period.substring(0, period.indexOf("("));
										 String dayId1 = period.substring(period.indexOf("(")+1, period.lastIndexOf(")"));
										 String dayIds[] = dayId1.split(",");
										 for(int m=0;m<dayIds.length;m++){
											 dayAlainSub.add(dayIds[m]);
											 staffDays.add(dayIds[m]);
										 }
											
										
									 }else{
										 dayId = period;
									 }
									 String nodeTitle1 = dayId+" "+name;
									 
									 TreeNode periodNode = new TreeNode(nodeTitle1); ;
									 periodNode.setHasChild(false); ;
									 periodNode.setSectionName(name);
									 periodNode.setLevel(2);
									 periodNode.setHasParent(true); ;
									 periodNode.setIsDirectory(false);
									 periodNode.setStaffId(staffId); 
									 periodNode.setSectionId(sectionId);;
									 periodNode.setSchoolId(schoolId); ;
									 periodNode.setRoomId(roomSection);
									 periodNode.setCourse(courseSection);
									 periodNode.setPeriodName(name);
									 periodNode.setPeriod(period);
									 periodNode.setSubject(subject);
									 periodNode.setStartDate(startdate);
									 periodNode.setEndDate(enddate);
									 periodNode.setTerm(term);
									 periodNode.setCoursenumber(coursenumber);
									 periodNode.setGrade(gradeValue);
									 periodNode.setSortPeriodTag(dayId);
									 btreeNodes1.add(periodNode);
								}
							// Reset so the section end tag can tell whether this section had any
							// students.
							sectionHasStudent = false;
						
					}else if (parser.getName().equals("staff")) {
							// Days are collected per staff member and section nodes per section,
							// so both are restarted at each staff tag.
							btreeNodes1 = new ArrayList<TreeNode>();
							staffDays = new HashSet<String>();
							 staffId = parser.getAttributeValue(null, "id");
							 if(staffId==null){
								 staffId = "";
							 }
							 
							// Comma list of unit ids granted to this staff member, also stored on
							// the staff node.
							String randomUnits = ""+parser.getAttributeValue(null, "unit");
							// Unit permissions are reconciled only for the signed-in teacher's own
							// staff entry, only under permission 1 or 2, and only when the call is
							// not flagged with isPermission1.
							if((BusinessConstants.rosterPermission==1||BusinessConstants.rosterPermission==2 ) && (""+BusinessConstants.teacherId).toLowerCase().equals(staffId.toLowerCase()) && !isPermission1){
								
								 String permissionRosterUnit = permissionSettings.getString("permissionRosterUnit", "");
								 
								 if(!permissionRosterUnit.equals("")){
									 String[] checkUnits  = permissionRosterUnit.split(",");
									 for(int i=0;i<checkUnits.length;i++){
										 String checkedUnit = checkUnits[i];
										 // Example: stored "S2,S3", unit attribute "S1,S2",
										 // current school S1 leads to S3's database data being
										 // deleted, because ",S1,S2," does not contain ",S3,".
										 if(!checkedUnit.equals(schoolId)){
											 if(!(","+randomUnits+",").contains(","+checkedUnit+",")){
												 rosterDB.deleteSchoolDB(Constants.account, checkedUnit);
											 }
											 
										 }
									 }
								 }
								 // When the unit attribute names more than the current school, the
								 // stored list is rebuilt from the other ids, compared
								 // case-insensitively. Example: "S1,S2,S3" in school S1 gives
								 // "S2,S3". When it equals the school id, the stored list is left
								 // unchanged.
								 if(!randomUnits.equals(schoolId)){
									 String[] unitIds = randomUnits.split(",");
									 if(unitIds!=null&&unitIds.length>0){
										 permissionRosterUnit = "";
										 for(int i=0;i<unitIds.length;i++){
											 if(!(""+unitIds[i]).toLowerCase().equals(schoolId.toLowerCase())){
												 if(permissionRosterUnit.equals("")){
													 permissionRosterUnit = ""+unitIds[i];
												 }else{
													 permissionRosterUnit = permissionRosterUnit+","+unitIds[i];
												 }
												 boolean isRealContains = false;
												 // Keeps ReadXML.permissionRosterUnits free of
												 // duplicates while appending newly granted units.
												 for(int l=0;l<ReadXML.permissionRosterUnits.size();l++){
													 if(ReadXML.permissionRosterUnits.get(l).equals(""+unitIds[i])){
														 isRealContains = true;
													 }
												 }
												 if(!isRealContains){
													 ReadXML.permissionRosterUnits.add(""+unitIds[i]);
												 }
												 
											 }
										 }
									 
								 
								 
								 // With the unit list updated, the absence list and emergency list
								 // files are read again through ReadXML; a missing file is only
								 // printed.
								 ReadXML readXML = new ReadXML();
								 try {
									File permissionAbsenceList = new File(
											Constants.getSDPath() + "/JalsaTec/"
													+ Constants.account + "/"
													+ "organization/"
													+ Constants.account + "/xml" + "/absence_list.xml");
									
									FileInputStream inputStream2 = new FileInputStream(permissionAbsenceList);
									readXML.readPermissionAbsenceListXml(inputStream2,ReadXML.permissionRosterUnits);
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								}catch(Exception e){
									e.printStackTrace();
								}
								 try {
										File emgFolder = new File(
												Constants.getSDPath() + "/JalsaTec/"
														+ Constants.account + "/"
														+ "organization/"
														+ Constants.account + "/xml" + "/emg_list.xml");
										
										FileInputStream inputStream2 = new FileInputStream(emgFolder);
										readXML.reReadEmgList(inputStream2);
									} catch (FileNotFoundException e1) {
										e1.printStackTrace();
									}catch(Exception e){
										e.printStackTrace();
									}
								 // The rebuilt list is saved last, so the next import compares
								 // against the units granted here.
								 SharedPreferences.Editor editor = permissionSettings.edit();  
								 editor.putString("permissionRosterUnit", permissionRosterUnit);
								 editor.commit();
									 }
								}
							 }
							
							
							String firstValue = parser.getAttributeValue(null, "firstname");
							firstValue ="" + firstValue;
							String lastValue = "" + parser.getAttributeValue(null, "lastname");
							String valueWords = "";
							    
								// Names are shown as "last,first", for example lastname "Lee" and
								// firstname "Ann" give "Lee,Ann"; a single non-empty part is used
								// alone.
								if(firstValue.equals("") && !lastValue.equals("")){
									valueWords = lastValue;
								}else if(lastValue.equals("") && !firstValue.equals("")){
									valueWords = firstValue;
								}else if(lastValue.equals("") && firstValue.equals("")){
									valueWords = "";
								}else{
									valueWords = lastValue + "," + firstValue;
								}
								
								treacherNode = new TreeNode(valueWords);;
								 treacherNode.setFirstName(firstValue);
								 treacherNode.setLastName(lastValue);
								 treacherNode.setHasChild(true);
								 treacherNode.setHasParent(true);;
								 treacherNode.setLevel(1);
								 treacherNode.setIsDirectory(true);;
								 treacherNode.setId(staffId);
								 
								 treacherNode.setSchoolId(schoolId);
								treacherNode.setPermissionUnits(randomUnits);
								hasSectionData = false;
						
					}else if(parser.getName().equals("student")){
					
						// Students inside a grade become grade-student nodes; all others become
						// section-student nodes tagged with the current period, staff, school and
						// section.
						if(hasSection){
									String firstValue = ""+parser.getAttributeValue(null, "firstname");
									String lastValue = ""+parser.getAttributeValue(null, "lastname");
									String staffName = "";
									if(firstValue.equals("") && !lastValue.equals("")){
										staffName = lastValue;
									}else if(lastValue.equals("") && !firstValue.equals("")){
										staffName = firstValue;
									}else if(lastValue.equals("") && firstValue.equals("")){
										staffName = "";
									}else{
										staffName =lastValue+","+ firstValue;
									}
									TreeNode student = new TreeNode(staffName);;
									student.setSchoolId(schoolId);;
									// Relies on a grade start tag having set grade; a student
									// inside a grade with no current grade node would throw here.
									student.setGrade(grade.getGrade());
									student.setId(parser.getAttributeValue(null, "id"));;
									student.setAllemergencycontactors(parser.getAttributeValue(null, "allemergencycontactors"));;
									student.setFirstName(firstValue);
									student.setLastName(lastValue);;
									sectionGradeStudentNodes.add(student);; 
									
									// Every full batch of 1000 is copied, the list is restarted,
									// and the copy is inserted on its own thread. These threads
									// are joined once parsing ends, before the message at the end.
									if(sectionGradeStudentNodes.size()==1000){
										final List<TreeNode> treeNodes = new ArrayList<TreeNode>();
										treeNodes.addAll(sectionGradeStudentNodes.subList(0, 1000));
										sectionGradeStudentNodes  = new ArrayList<TreeNode>();
										Thread t = new Thread(){
											@Override
											public void run() {
												RosterDB rosterDB = new RosterDB(Constants.mContext);
												rosterDB.insertGradeStudent(treeNodes, Constants.account);
												super.run();
											}
										};
										t.start();
										insertThreads.add(t);
									}
									hasStudent = true;
						}else{
								String id = parser.getAttributeValue(null, "id");
								TreeNode student = new TreeNode("");
								student.setId(id);
								student.setStartDate(parser.getAttributeValue(null, "startdate"));
								student.setEndDate(parser.getAttributeValue(null, "enddate"));
								student.setPeriod(period);
								student.setStaffId(staffId);
								student.setSchoolId(schoolId);
								student.setSectionId(sectionId);
								sectionStudentNodes.add(student);
								
								if(sectionStudentNodes.size()==1000){
									final List<TreeNode> treeNodes = new ArrayList<TreeNode>();
									treeNodes.addAll(sectionStudentNodes.subList(0, 1000));
									sectionStudentNodes  = new ArrayList<TreeNode>();
									Thread t = new Thread(){
										@Override
										public void run() {
											RosterDB rosterDB = new RosterDB(Constants.mContext);
											rosterDB.insertSectionStudents(treeNodes, Constants.account);
											super.run();
										}
									};
									t.start();
									insertThreads.add(t);
								}
								sectionHasStudent = true;
						}
					}
					 break;
				case XmlPullParser.TEXT:

					break;

				case XmlPullParser.END_TAG:
					try{
					// A grade is written only if it had at least one student, and at most once,
					// even when its id appears in several grade elements.
					if(parser.getName().equals("grade")){
						if(hasStudent&&!gradeNodes1.contains(grade)){
							gradeNodes1.add(grade);
						}
						hasSection = false;
					}else if(parser.getName().equals("staff")){
						// The staff member's day ids are joined with commas in HashSet iteration
						// order, so their order is not defined.
						String staffMyDays = "";
						if(staffDays.size()>0){
							List<String> staffDayList = new ArrayList<String>(staffDays);
							for(int i=0;i < staffDayList.size();i++){
								if(staffMyDays.equals("")){
									staffMyDays = staffDayList.get(i);
								}else{
									staffMyDays = staffMyDays+ ","+staffDayList.get(i);
								}
							}
						}
						// A staff node is saved only if at least one of its sections had students;
						// the other sections are dropped at their end tags.
						if(hasSectionData){
							treacherNode.setMyDays(staffMyDays);
							staffNodes.add(treacherNode);
						}
					}else if( parser.getName().equals("section")){
						if(sectionHasStudent){
							sectionNodes.addAll(btreeNodes1);
							hasSectionData = true;
						}
					}
					}catch(Exception e){
						
					}
					break;

				}
				if (parser == null)
					break;// Just in case.
				try {
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Final write of everything collected, including the last partial student batches that
			// never reached 1000, done on the calling thread.
			rosterDB.insertGrade(gradeNodes1, Constants.account);
			rosterDB.insertGradeStudent(sectionGradeStudentNodes, Constants.account);
			rosterDB.insertSection(sectionNodes, Constants.account);
			rosterDB.insertSectionStudents(sectionStudentNodes, Constants.account);
			rosterDB.insertStaff(staffNodes, Constants.account);
			String myDays = "";
			// The roster node's days are all section day ids of the school, comma-joined in set
			// iteration order.
			if(dayAlainSub.size()>0){
				List<String> dayAlains = new ArrayList<String>(dayAlainSub);
				for(int i=0;i < dayAlains.size();i++){
					if(myDays.equals("")){
						myDays = dayAlains.get(i);
					}else{
						myDays = myDays+ ","+dayAlains.get(i);
					}
					
				}
			}
			rosterNode.setMyDays(myDays);
			rosterNode.setPostUrl(rosterUrl);
			rosterNode.setPermission(isPermission1);
			// "1" marks a school with at least one staff member holding student sections, "0" one
			// without.
			if(staffNodes.size()==0){
				rosterNode.setIsHasSchoolData("0");;
			}else{
				rosterNode.setIsHasSchoolData("1");;
			}
			
			rosterDB.updateSchoolNoUrl(rosterNode, Constants.account);
		} catch (XmlPullParserException e1) {
			Log.i("jdoe", "ReadRosterByPull error=" +e1.toString());
			e1.printStackTrace();
			
		}
		// Waiting here makes sure every student batch is in the database before the id is released
		// and completion is signalled.
		for(int i=0;i<insertThreads.size();i++){
			try{
				insertThreads.get(i).join();
			}catch(InterruptedException e){
				// The interrupt flag is restored, and the remaining threads are still joined.
				Thread.currentThread().interrupt();
			}
		}
		readingSchoolIDs.remove(readSchoolId);
		if(Constants.mContext!=null){
			// Records, under the school id, whether every grade id parsed as an integer.
			SharedPreferences sortGradeByNum = Constants.mContext.getSharedPreferences("sortGradeByNum", 0);
			SharedPreferences.Editor edit = sortGradeByNum.edit();
			edit.putBoolean(readSchoolId, groupFirst);
			edit.commit();
		}
		
		if(BusinessMainActivity.handler!=null)
		BusinessMainActivity.handler.sendEmptyMessage(30);
	}
	
	 
	 /**
	  * Rebuilds an object from Java serialization bytes; any stream or class error is thrown to
	  * the caller.
	  */
	 public Object byteArrayToObject(byte[] data) throws Exception  
	    {  
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);  
	        ObjectInputStream ois = new ObjectInputStream(bais);  
	        Object obj  = ois.readObject();  
	        ois.close();  
	        return obj;  
	    } 

		/**
		 * Sorts list[start..end] in place by lowercase title in descending order, because a swap
		 * happens when the left title is smaller. The pivot starts at start and changes sides
		 * after each swap. Example: titles b,a,c swap b and c, then a and b, giving c,b,a with the
		 * pivot settled at index 1. Any exception inside the loop or in the recursion is
		 * swallowed.
		 */
		public static void quickSort(List<TreeNode> list, int start, int end) {  
		    if (start >= end) {
		    	return;
		    }
		    int startIndex = start;  
		    int endIndex = end;  
		    int orientation = 1;  
		    	while (startIndex != endIndex) {  
		    		try{
			    	if(list.get(startIndex).getTitle().toLowerCase().compareTo(list.get(endIndex).getTitle().toLowerCase())<0) {  
			            TreeNode node = list.get(startIndex);
			            list.set(startIndex, list.get(endIndex));
			            list.set(endIndex, node);
			            if(orientation==1) {
			                orientation = 0;     
			            } else {
			                orientation = 1; 
			            }
			        }  
			            
			        // The pointer opposite the pivot moves inward, and once they meet, that index
			        // holds the pivot in its final position.
			        if(orientation!=0) {
			        	endIndex--;
			        } else{
			            startIndex++;  
			        }
		    		}catch(Exception e){
		    			
		    		}
			    } 
		    // Both sides of the settled pivot are sorted recursively; ranges with start >= end
		    // return at once.
		    try{
			    quickSort(list, start, startIndex - 1);
			    quickSort(list, endIndex + 1, end);  
		    }catch(Exception e){
		    	
		    }
		    
		}
		/**
		 * Same partition scheme as quickSort, but it swaps when the left title is greater, so the
		 * range ends in ascending lowercase title order.
		 */
		public static void quickSortTeacher(List<TreeNode> list, int start, int end) {  
		    if (start >= end) {
		    	return;
		    }
		    int startIndex = start;  
		    int endIndex = end;  
		    int orientation = 1;  
		    	while (startIndex != endIndex) {  
		    		try{
			    	if(list.get(startIndex).getTitle().toLowerCase().compareTo(list.get(endIndex).getTitle().toLowerCase())>0) {  
			            TreeNode node = list.get(startIndex);
			            list.set(startIndex, list.get(endIndex));
			            list.set(endIndex, node);
			            if(orientation==1) {
			                orientation = 0;     
			            } else {
			                orientation = 1; 
			            }
			        }  
			            
			        if(orientation!=0) {
			        	endIndex--;
			        } else{
			            startIndex++;  
			        }
		    		}catch(Exception e){
		    			
		    		}
			    } 
		    try{
			    quickSortTeacher(list, start, startIndex - 1);
			    quickSortTeacher(list, endIndex + 1, end);  
		    }catch(Exception e){
		    	
		    }
		   
		}
		
		
		/**
		 * Shell sort of the first a nodes by lowercase title, with the gap halving from a/2 down
		 * to 1 and each pass an insertion sort per stride. Afterwards, nodes whose sort period tag
		 * parses as an integer are moved, in numeric order, before the rest. Example: tags
		 * "10","2","x" end as "2","10","x".
		 */
		public void numberShellsort111111(List<TreeNode> list,int a) {  
			try{
				int k = a/2;  
				  while(k>0)  
				  {  
				   for(int i=0;i<k;i++)  
				   {  
				    for(int j=i+k;j<a;j+=k)  
				    {  
				     String m=list.get(j).getTitle();  
				     if(m.toLowerCase().compareTo(list.get(j-k).getTitle().toLowerCase())<0)  
				     {  
				      TreeNode c = list.get(j);
				   
				      int q=j-k;
				      while(q>=0&&list.get(q).getTitle().toLowerCase().compareTo(c.getTitle().toLowerCase())>0)  
				      {  
				       list.set(q+k, list.get(q));
				      
				       q-=k;  
				      }  
				      list.set(q+k, c);
				    
				     }  
				    }  
				   }  
				   k/=2;  
				  }  
				  for(int i=0;i<list.size();i++){
					   Log.i("jdoe", "treeNodes.title1="+list.get(i).getTitle());
					  }
				  // This scan covers the whole list, not just the first a nodes; stepping i back
				  // after each removal keeps the next node from being skipped.
				  List<TreeNode> integerList = new ArrayList<TreeNode>();
				  for(int i=0;i<list.size();i++){
					  String sortPeriodTag = list.get(i).getSortPeriodTag();
					  int integerId = -1;
						try{
							integerId = Integer.parseInt(sortPeriodTag);
						}catch(Exception e){
							
						}
					  if(integerId!=-1){
					  Log.i("jdoe", "integerId="+integerId);
					  integerList.add(list.get(i));
					  list.remove(i);
					  i = i -1;
					  }
				  }
				  // Numeric nodes are sorted separately and inserted at the front, while
				  // text-tagged nodes keep their title order behind them.
				  if(integerList.size()>=1){
					  numSort(integerList);
					  list.addAll(0, integerList);
				  }
				  
			}catch(Exception e){
				
			}
			  
			  }
		
		/**
		 * Exchange sort in ascending numeric order of sort period tags; a tag that does not parse
		 * ends the sort through the catch with the list partly ordered.
		 */
		public void numSort(List<TreeNode> list) {
			try{
				for (int i=0;i<list.size();i++){      
					for (int j=i+1;j<=list.size()-1;j++){   
					int intDataJ = Integer.parseInt(list.get(i).getSortPeriodTag());
					int intDataK = Integer.parseInt(list.get(j).getSortPeriodTag());
							if(intDataJ>intDataK){   
							TreeNode p=list.get(i);
							list.set(i, list.get(j));
							list.set(j, p);
							
					}  
					}   
					}      
			}catch(Exception e){
				
			}
			
		}
		/**
		 * Same shell sort as numberShellsort111111, but here the numeric front part is chosen and
		 * ordered by the title itself. Example: grades "10","9","K" sort as text to "10","9","K"
		 * and then become "9","10","K".
		 */
		public void numberGradeShellsort(List<TreeNode> list,int a) {  
			try{
				int k = a/2;  
				  while(k>0)  
				  {  
				   for(int i=0;i<k;i++)  
				   {  
				    for(int j=i+k;j<a;j+=k)  
				    {  
				     String m=list.get(j).getTitle();  
				     if(m.toLowerCase().compareTo(list.get(j-k).getTitle().toLowerCase())<0)  
				     {  
				      TreeNode c = list.get(j);
				   
				      int q=j-k;
				      while(q>=0&&list.get(q).getTitle().toLowerCase().compareTo(c.getTitle().toLowerCase())>0)  
				      {  
				       list.set(q+k, list.get(q));
				      
				       q-=k;  
				      }  
				      list.set(q+k, c);
				    
				     }  
				    }  
				   }  
				   k/=2;  
				  }  
				 
				  List<TreeNode> integerList = new ArrayList<TreeNode>();
				  for(int i=0;i<list.size();i++){
					  String gradeId = list.get(i).getTitle();
					  int integerId = -1;
						try{
							integerId = Integer.parseInt(gradeId);
						}catch(Exception e){
							
						}
					  if(integerId!=-1){
					  Log.i("jdoe", "integerId="+integerId);
					  integerList.add(list.get(i));
					  list.remove(i);
					  i = i -1;
					  }
				  }
				  if(integerList.size()>=1){
					  for (int i=0;i<integerList.size();i++){      
							for (int j=i+1;j<=integerList.size()-1;j++){   
							int intDataJ = Integer.parseInt(integerList.get(i).getTitle());
							int intDataK = Integer.parseInt(integerList.get(j).getTitle());
									if(intDataJ>intDataK){   
									TreeNode p=integerList.get(i);
									integerList.set(i, integerList.get(j));
									integerList.set(j, p);
									
							}  
							}   
							}  
					  list.addAll(0, integerList);
				  }
				  
			}catch(Exception e){
				
			}
			  
			  }
	}
