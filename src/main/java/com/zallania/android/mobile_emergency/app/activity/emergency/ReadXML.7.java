package com.zallania.android.mobile_emergency.app.activity.emergency;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.setting.MySettingsActivity;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds static state read from the emergency list XML, shared by several screens.
 */
public class ReadXML {

	public static String workSpace;

	public static ArrayList<TreeNode> checklistRoleTreeNodes = new ArrayList<TreeNode>();

	public static ConcurrentHashMap<String, TreeNode> mapTreeNodes = new ConcurrentHashMap<String, TreeNode>();

	public static List<TreeNode> reportDisasterNodes = new ArrayList();

	public static ConcurrentHashMap<String, MyXml> mapUrls = new ConcurrentHashMap<String, MyXml>();

	public static ConcurrentHashMap<String, MyXml> exitsMapUrls = new ConcurrentHashMap<String, MyXml>();

	public static ConcurrentHashMap<String, MyXml> newEmergencyMyXml = new ConcurrentHashMap<String, MyXml>();

	public static MyXml newEmergencyContactXml = new MyXml();

	public static String emg_list_version = "";

	public static boolean isEmergencyContactChanged = false;

	public static ConcurrentHashMap<String, List<MyXml>> permissionCheckList = new ConcurrentHashMap<String, List<MyXml>>();

	public static boolean isNeedShowExternal = true;

	public static String allOtherRoleTimestamp = "";

	public static boolean isRosterNeedUpdate = false;

	public static boolean isReadingEmglist = false;

	/**
	 * Parses the local emergency list XML and rebuilds the shared checklist, map, roster and
	 * contact state. It then deletes local files that are no longer listed and notifies the open
	 * screens.
	 */
	public void readLocalEmgListXml(FileInputStream inputStream)
			throws XmlPullParserException, Exception {
		// The flag is raised before any waiting. It is lowered both on normal completion and in
		// the outer catch.
		isReadingEmglist = true;
		try {
			if (Constants.mContext != null) {
				// This is a one-shot request. It is cleared first, so school versions are wiped
				// only once.
				if (MySettingsActivity.isclearRosterVersiondata) {
					MySettingsActivity.isclearRosterVersiondata = false;
					new RosterDB(Constants.mContext)
							.clearSchoolVersion(Constants.account);
				}

				SharedPreferences preferences = Constants.mContext
						.getSharedPreferences("admin_scope"
								+ Constants.account, 0);
				JNIMsgProxy.ManagenmentType = preferences.getInt("range",0);
				// Cleared before refilling so units from an earlier read or account do not remain.
				// "a,b" adds the keys a and b, each mapped to itself.
				JNIMsgProxy.MyManagenmentUnits.clear();
				String manageunits = preferences.getString("manageUnits", "");
				MyLog.write("readLocalEmgListXml","manageunits="+manageunits+"JNIUtil.ManagenmentType="+JNIMsgProxy.ManagenmentType);
				if(!manageunits.equals("")){
					String[] mangeunis = manageunits.split(",");
					for(int k=0;k<mangeunis.length;k++){
						JNIMsgProxy.MyManagenmentUnits.put(mangeunis[k], mangeunis[k]);
					}
				}
			}

			List<TreeNode> readDirectorys = new ArrayList<>();
			// Outside emergency mode this blocks the calling thread for up to 8 s waiting for the
			// profile response and up to 5 s for the scope response. Once a response is seen it
			// waits one more second. The worst case is about 13 s before parsing starts.
			if (!BusinessMainActivity.isEmergency) {
				for (int zhen = 0; zhen < 8; zhen++) {
					if (JNIMsgProxy.is_profile_ext_res) {
						Thread.sleep(1000);
						break;
					}
					Thread.sleep(1000);
				}
				for (int zhen = 0; zhen < 5; zhen++) {
					if (JNIMsgProxy.isScopeRes) {
						Thread.sleep(1000);
						break;
					}
					Thread.sleep(1000);
				}
			}
			if (JNIMsgProxy.flag.equals("DisasterDetailsActivity")) {
				JNIMsgProxy.flag = "";
				Thread.sleep(500);
				JNIMsgProxy.flag = "DisasterDetailsActivity";
			}
			// This wait ends only when other code changes JNIMsgProxy.flag. The 500 ms blank above
			// gives that code a moment in which the flag is not set, and the loop then holds
			// parsing until it is changed again.
			while (JNIMsgProxy.flag.equals("DisasterDetailsActivity")) {
				Thread.sleep(200);
			}
			// Per-read state is reset before parsing. newEmergencyMyXml is replaced rather than
			// cleared, so code still holding the old map keeps the old entries.
			isNeedShowExternal = true;
			JNIMsgProxy.mapUrlList = new ArrayList<>();
			newEmergencyMyXml = new ConcurrentHashMap<String, MyXml>();
			// This store keeps the versions last read: "permission_<role>", "map_<schoolId>",
			// "emergency_contact", "sponsor_xml" and "unitId".
			SharedPreferences preferen = Constants.mContext
					.getSharedPreferences("xml" + Constants.account, 0);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			List<String> allRosterfiles = new ArrayList<String>();
			List<String> allMapfiles = new ArrayList<String>();
			List<String> roleNames = new ArrayList<String>();
			JNIMsgProxy.unitId = preferen.getString("unitId", "");
			List<TreeNode> disasterNodes = new ArrayList<TreeNode>();
			int disasterPosition = 0;
			TreeNode node = null;
			if (exitsMapUrls != null) {
				exitsMapUrls.clear();
			}
			permissionCheckList.clear();
			allOtherRoleTimestamp = "";
			// These flags record which section the parser is in. A "unit" tag is a roster unit
			// while inside <roster> and a map unit while inside <maps>. The flags are reset by the
			// matching end tags.
			boolean tagContacts = false, tagRoster = false, tagMaps = false;
			MyLog.write("lujingang", "readLocalEmgListXml");
			isRosterNeedUpdate = false;
			ConcurrentHashMap<String, TreeNode> stringTreeNodeHashMap = new ConcurrentHashMap<>();
			String allOtherRoleUrl = "";
			String emergency_contact_version = "";
			String emergency_contact_url = "";
			// permission list of the current user's role
			String[] permissionItems = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						Log.i("lujingang", "parser="+parser.getName());
						// mapUrls is replaced only here, so map entries parsed before a district
						// tag go into the map from the previous read.
						if (parser.getName().equals("district")) {
							emg_list_version = parser.getAttributeValue(null,
									"timestamp");
							mapUrls = new ConcurrentHashMap<String, MyXml>();
						}else if(parser.getName().equals("checklist")){

						}else if (parser.getName().equals("role")) {
							// A "role" tag means two different things. Inside <contacts> only its
							// id is kept, lowercased, for the check at the end of contacts.
							// Anywhere else it is a checklist entry with url, timestamp and
							// permission. A missing id is recorded as "null".
							if (tagContacts) {
								try {
								String role = parser
										.getAttributeValue(null, "id");
								roleNames.add(("" + role).toLowerCase());
								} catch (Exception e) {Log.i("lujingang","readlocalEmgList.xml\trolr error="+e.toString()+e.getMessage());}
							} else {
								try {
								String timestamp = parser.getAttributeValue(
										null, "timestamp");
								String url = parser.getAttributeValue(null,
										"url");
								String role = parser.getAttributeValue(null, "id");
								// A missing permission attribute becomes the text "null", which
								// splits into one item, "null".
								String permission = parser.getAttributeValue(
										null, "permission")
										+ "";
								// For "All Other Roles" the timestamp and url are saved before
								// trimming, so they may still be null here.
								if (role != null
										&& role.trim().toLowerCase()
												.equals("All Other Roles".trim().toLowerCase())) {
									allOtherRoleTimestamp = timestamp;
									allOtherRoleUrl = url;
								}
								if (timestamp == null) {
									timestamp = "";
								} else {
									timestamp = timestamp.trim();
								}
								if (url == null) {
									url = "";
								} else {
									url = url.trim();
								}
								if (role == null) {
									role = "";
								} else {
									role = role.trim();
								}

								Log.i("lujingang", "role="+role+"url="+url+"permission="+permission);
								MyXml myXml = new MyXml();
								myXml.setUrl(url);
								myXml.setVersion(timestamp);
								myXml.setRole(role);
								// The key is the trimmed, lowercased role id, so ids that differ
								// only in case or spacing replace each other.
								newEmergencyMyXml.put(
										role.trim().toLowerCase(), myXml);
								// Only the entry for the current user's role sets permissionItems.
								// If that role appears twice, the last one wins.
								if (("" + BusinessConstants.role).trim()
										.toLowerCase()
										.equals(role.trim().toLowerCase())) {
									permissionItems = permission.split(",");
								}
								// The per-role change check only runs after the personal-info
								// response has arrived or while in emergency mode.
								if (BackGroundService.is_personal_info_get_res
										|| BusinessMainActivity.isEmergency) {
									if (BusinessConstants.role != null
											&& BusinessConstants.role.toLowerCase()
													.equals(role.toLowerCase())) {
										Log.i("lujingang","isEmergencyChanged0timestamp="+timestamp);
										String oldEmergencyVersion = "";
										try {
											Log.i("lujingang","isEmergencyChanged 1 role="+role);
											oldEmergencyVersion = preferen.getString("permission_"+ role.toLowerCase(),"");
											Log.i("lujingang","isEmergencyChanged 2 role="+role+"oldEmergencyVersion="+oldEmergencyVersion);
										} catch (Exception e) {Log.i("lujingang","isEmergencyChanged 3 e="+e.toString()+e.getMessage());}
										// The local file name is the last path segment of the url;
										// "a/b/c.xml" gives "c.xml". A url with no slash is used
										// whole, since lastIndexOf returns -1.
										String xmlname = url.substring(url.lastIndexOf("/")+1);
										File file = new File(Constants
												.getSDPath()
												+ "/JalsaTec/"
												+ Constants.account
												+ "/organization/"
												+ Constants.account
												+ "/xml/permission/" + xmlname);
										if (!oldEmergencyVersion.equals(timestamp) || !file.exists()) {
											Log.i("lujingang","isEmergencyChanged=true oldEmergencyVersion="+oldEmergencyVersion+"newver="+timestamp
													+"file.exists()="+file.exists()+"path="+file.getAbsolutePath());
											MyLog.write("ReadXml", "JNIUtil.isEmergencyChanged=true 3287");
											JNIMsgProxy.isEmergencyChanged = true;
										}

									}
								}
								} catch (Exception e) {Log.i("lujingang","readlocalEmgList.xml\trolr error="+e.toString()+e.getMessage());}
							}
						}else if (parser.getName().equals("roster")) {
							Log.i("lujingang","parser.tag=roster");
							tagRoster = true;
						}else if (parser.getName().equals("unit")) {
							String timestamp = parser.getAttributeValue(null,"timestamp");
							String url = parser.getAttributeValue(null, "url");
							String schoolId = parser.getAttributeValue(null,"id");
							String schoolName = parser.getAttributeValue(null,"name");
							if (timestamp == null) {
								timestamp = "";
							} else {
								timestamp = timestamp.trim();
							}
							if (url == null) {
								url = "";
							} else {
								url = url.trim();
							}
							if (schoolId == null) {
								schoolId = "";
							} else {
								schoolId = schoolId.trim();
							}
							if (schoolName == null) {
								schoolName = "";
							} else {
								schoolName = schoolName.trim();
							}
							MyXml xmlinfo = new MyXml();
							xmlinfo.setSchoolId(schoolId);
							xmlinfo.setSchoolName(schoolName);
							xmlinfo.setUrl(url);
							xmlinfo.setVersion(timestamp);
							if (tagRoster) {
								Log.i("lujingang", "allRosterfiles.add schoolId="+schoolId+"isEmergency="+ BusinessMainActivity.isEmergency+
										"url="+url);
								MyLog.write("ReadXml ReadLocalEmglist3417",
										"schoolName="+schoolName+"schoolId="+schoolId+"JNIUtil.unitId="+JNIMsgProxy.unitId
												+"BusinessConstants.rosterPermission="+BusinessConstants.rosterPermission
												+"schoolId="+schoolId
												+"userId="+BusinessLoginActivity.shorNum
												+"ispermissiont="+(JNIMsgProxy.MyManagenmentUnits.get(schoolId)==null)
												+"JNIUtil.ManagenmentType="+JNIMsgProxy.ManagenmentType+"isemergency="+
												BusinessMainActivity.isEmergency);
								boolean isContinue = false;
								// With rosterPermission 3 and ManagenmentType 1, units outside the
								// managed set are removed from the roster DB and skipped. With any
								// other permission, a unit other than the user's own must appear
								// in the stored permissionRosterUnit text, or it is removed and
								// skipped.
								if(BusinessConstants.rosterPermission == 3) {
									if(JNIMsgProxy.ManagenmentType == 1) {
										if(JNIMsgProxy.MyManagenmentUnits.get(schoolId) == null) {
											MyLog.write("ReadXml ReadLocalEmglist3238", "schoolId="+schoolId);
											new RosterDB(Constants.mContext).deleteSchoolDB(Constants.account, schoolId);
											isContinue = true;
										}
									}
								}else if(!schoolId.equals(JNIMsgProxy.unitId)) {
									SharedPreferences preferences = Constants.mContext.getSharedPreferences("roster_permission" + Constants.account,0);
									String permissionschoolids = preferences.getString("permissionRosterUnit","");
									MyLog.write("ReadXml ReadLocalEmglist3258", "permissionRosterUnit="+permissionschoolids);
									// contains is a substring test on the whole comma-separated
									// text, not a comparison against each item.
									if(!permissionschoolids.contains(schoolId)) {
										new RosterDB(Constants.mContext).deleteSchoolDB(Constants.account, schoolId);
										isContinue = true;
									}
								}

								// A unit reached with rosterPermission 0 clears every school in
								// the roster DB. This repeats for each such unit.
								if (!isContinue && BusinessConstants.rosterPermission != 0) {
									allRosterfiles.add(schoolId + "");
									RosterDB rosterDB = new RosterDB(Constants.mContext);
									String oldRosterFileVersion = rosterDB.getMySchoolFileVersion(schoolId,Constants.account);
									String newRosterPath = Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/organization/"
											+ Constants.account + "/xml/roster/" + schoolId + ".xml";
									File rosterFile = new File(newRosterPath);
									boolean isExitSchoolRosterDB = rosterDB.isExitSchool(schoolId,Constants.account);
									MyLog.write("ReadLocalEmgList", "rosterFile.exists()=" + rosterFile.exists() + "oldRosterFileVersion=" +
											oldRosterFileVersion + "version=" + timestamp + "isExitSchoolRosterDB=" + isExitSchoolRosterDB);
									// The version is compared against one of two sources. If the
									// roster file exists, the DB file version is used and may be
									// null. Otherwise the last read version is used. A changed
									// version updates an existing school or inserts a new one; an
									// unchanged version only refreshes the permission flag.
									if (rosterFile.exists()) {
										if ((oldRosterFileVersion == null || !oldRosterFileVersion.equals(timestamp)) && isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);

											// Permission is granted only when rosterPermission is
											// not 3, the unit is not the user's own, and it is
											// listed in permissionRosterUnit.
											if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											newRoster.setMyDays("no need update");
											newRoster.setDayAlains("no need update");
											rosterDB.updateSchool(newRoster,Constants.account);
										}else if ((oldRosterFileVersion == null || !oldRosterFileVersion.equals(timestamp)) && !isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);
											if (((BusinessConstants.rosterPermission != 3)&& (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											rosterDB.insertSchool(newRoster, Constants.account);
										}else {
											if (isExitSchoolRosterDB) {
												TreeNode newRoster = new TreeNode(schoolName);
												newRoster.setPermission(false);
												if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId)))
														&& Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
																.getString("permissionRosterUnit", "").contains(schoolId)) {
													newRoster.setPermission(true);
												}
												newRoster.setSchoolId(schoolId);
												rosterDB.updateSchoolPermission(newRoster,Constants.account);
											}
										}
									} else {
										String oldRosterReadedVersion = rosterDB.getMySchoolReadedVersion(schoolId,Constants.account);
										Log.i("lujingang", "readLocalEmgList oldRosterReadedVersion=" + oldRosterReadedVersion);
										if (!oldRosterReadedVersion.equals(timestamp) && isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);

											if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											newRoster.setMyDays("no need update");
											newRoster.setDayAlains("no need update");
											rosterDB.updateSchool(newRoster,Constants.account);
										}else if (!oldRosterReadedVersion.equals(timestamp) && !isExitSchoolRosterDB) {
											isRosterNeedUpdate = true;
											TreeNode newRoster = new TreeNode(schoolName);
											newRoster.setSchoolId(schoolId);
											newRoster.setHasChild(true);
											newRoster.setDirectory(true);
											newRoster.setLevel(0);
											newRoster.setRosterUrl(url);
											newRoster.setIsDirectory(true);
											newRoster.setVersion(timestamp);
											newRoster.setPermission(false);
											if (((BusinessConstants.rosterPermission != 3)&& (!schoolId.equals(JNIMsgProxy.unitId))) &&
													Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
															.getString("permissionRosterUnit", "").contains(schoolId)) {
												newRoster.setPermission(true);
											}
											rosterDB.insertSchool(newRoster,Constants.account);
										} else {
											if (isExitSchoolRosterDB) {
												TreeNode newRoster = new TreeNode(schoolName);
												newRoster.setPermission(false);
												if (((BusinessConstants.rosterPermission != 3) && (!schoolId.equals(JNIMsgProxy.unitId)))
														&& Constants.mContext.getSharedPreferences("roster_permission" + Constants.account, 0)
																.getString("permissionRosterUnit", "").contains(schoolId)) {
													newRoster.setPermission(true);
												}
												newRoster.setSchoolId(schoolId);
												rosterDB.updateSchoolPermission(newRoster,Constants.account);
											}
										}
									}
								} else if (!isContinue) {
									new RosterDB(Constants.mContext).deleteAllSchoolDB(Constants.account);
								}
							}else if (tagMaps) {
								// In emergency mode every map unit is skipped. mapAccess 1
								// together with ManagenmentType 1 keeps only managed units.
								// mapAccess 0 keeps only the user's own unit. Any other mapAccess
								// keeps all units.
								boolean isContinue = BusinessMainActivity.isEmergency;
								// 只保留自己有管理权限的地图
								if (BusinessConstants.mapAccess == 1) {
									if (JNIMsgProxy.ManagenmentType == 1) {
										if (JNIMsgProxy.MyManagenmentUnits.get(schoolId) == null) {
											isContinue = true;
										}
									}
								}else if (BusinessConstants.mapAccess == 0) {
									if(!schoolId.equals(JNIMsgProxy.unitId)) {
										isContinue = true;
									}
								}

								if (!isContinue) {
									allMapfiles.add(schoolId);
									String oldMapVersion = "";
									try {
										oldMapVersion = preferen.getString("map_"+schoolId, "");
									} catch (Exception e1) {}
									//判断地图是否需要更新
									Log.i("lujingang", "schoolId="+schoolId+"oldMapVersion="+oldMapVersion+"newMapVersion="+timestamp);
									TreeNode schoolMapNode = new TreeNode(schoolName);
									schoolMapNode.setSchoolId(schoolId);
									schoolMapNode.setHasChild(true);
									schoolMapNode.setDirectory(true);
									schoolMapNode.setLevel(0);
									schoolMapNode.setIsDirectory(true);
									schoolMapNode.setVersion(timestamp);

									String mapPath = Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/organization/"
											+ Constants.account + "/xml/map/" + schoolId + ".xml";
									File mapFile = new File(mapPath);

									TreeNode oldTreeNode = mapTreeNodes.get(schoolId);
									// A map needs an update when its stored version differs or the
									// file is missing. Either way it goes into mapUrls; up-to-date
									// maps also go into exitsMapUrls marked as read.
									if (!(oldMapVersion.equals(timestamp)) || !mapFile.exists()) {
										//需要更新
										Log.i("lujingang", "mapadd="+url);
										mapUrls.put(schoolId + "", xmlinfo);
										schoolMapNode.setNeedUpdate(true);
										EvacutionActivity.isChanged = true;
										if(oldTreeNode != null){
											oldTreeNode.setNeedUpdate(true);
											oldTreeNode.setVersion(timestamp);
										}
									}else {
										if (oldMapVersion.equals(timestamp) && mapFile.exists()) {
											exitsMapUrls.put(schoolId + "", xmlinfo);
											xmlinfo.setReaded(true);
											mapUrls.put(schoolId + "", xmlinfo);
										}else {
											EvacutionActivity.isChanged = true;
											xmlinfo.setReaded(false);
											mapUrls.put(schoolId + "", xmlinfo);
										}
									}
									// Only school ids without an existing node get a new node.
									// Existing nodes were updated in place above.
									if(oldTreeNode == null){
										stringTreeNodeHashMap.put(schoolId, schoolMapNode);
									}
								}
							}
						}else if (parser.getName().equals("maps")) {
							tagMaps = true;
						}else if (parser.getName().equals("contacts")) {
							String timestamp = parser.getAttributeValue(null,
									"timestamp");
							String url = parser.getAttributeValue(null, "url");
							if (timestamp == null) {
								timestamp = "";
							} else {
								timestamp = timestamp.trim();
							}
							if (url == null) {
								url = "";
							} else {
								url = url.trim();
							}
							emergency_contact_version = timestamp;
							emergency_contact_url = url;
							tagContacts = true;
						}else if (parser.getName().equals("disaster")) {
							String type = parser.getAttributeValue(null, "type");
							if (type == null) {
								type = "";
							} else {
								type = type.trim();
							}
							node = new TreeNode(type);
							node.setLevel(0);
							node.setIsDirectory(true);
							node.setHasChild(true);
							node.setDisasterPosition(disasterPosition);
						}else if (parser.getName().equals("action")) {
							String action = parser.getAttributeValue(null,"type");
							TreeNode actionNode = new TreeNode(action);
							actionNode.setLevel(1);
							actionNode.setIsDirectory(false);
							actionNode.setHasChild(false);
							// An action assumes an open disaster before it. node is the most
							// recent disaster, and the action type may be null.
							actionNode.setFatherName(node.getTitle());
							actionNode.setDisasterPosition(disasterPosition);
							node.addChild(actionNode);
						}else if (parser.getName().equals("workspace")) {
							String str = parser.getAttributeValue(null, "id");
							Log.i("lujingang", "str="+str);
							if (str != null) {
								workSpace = str;
							}
						}else if (parser.getName().equals("sponsor")) {
							String url = parser.getAttributeValue(null, "url");
							String timestamp = parser.getAttributeValue(null, "timestamp");
							String oldTimeStamp = preferen.getString("sponsor_xml", "");
							String SDCARDPath = Constants.getSDPath() + "/JalsaTec/"
									+ Constants.account + "/organization/"
									+ Constants.account + "/xml/sponsor.xml";
							File sponsorFile = new File(SDCARDPath);
							// The sponsor XML is downloaded when the file is missing or the
							// timestamp differs; a null timestamp always differs. Otherwise the
							// local copy is read on a separate thread so parsing does not wait for
							// it.
							if (!sponsorFile.exists() || !oldTimeStamp.equals(timestamp)) {
								downAdXml(url, timestamp, 1);
							}else {
								new Thread(){
									@Override
									public void run() {
										try {
											FileInputStream hs = new FileInputStream(
													new File(Constants.getSDPath()
															+ "/JalsaTec/"
															+ Constants.account
															+ "/organization/"
															+ Constants.account
															+ "/xml/sponsor.xml"));
											readLocalAdXml(hs);
										} catch (Exception e) {}
										super.run();
									}
								}.start();
							}

						}
					break;
					case XmlPullParser.END_TAG: // 结束元素事件
						if (parser.getName().equals("roster")) {
							tagRoster = false;
						} else if (parser.getName().equals("maps")) {
							tagMaps = false;
						} else if (parser.getName().equals("disaster")) {
							// The position is incremented at the end tag, so all actions inside a
							// disaster share its position. Children are sorted only when there are
							// two or more.
							disasterPosition++;
							if(node.getChildNodes() != null){
								int size = node.getChildNodes().size();
								if(size > 1){
									try {
										Collections.sort(node.getChildNodes(), SortUtils.nodeComparator);
									} catch (Exception e) {}
								}
							}
							disasterNodes.add(node);
						} else if (parser.getName().equals("checklist")) {
							Log.i("lujingang","newEmergencyMyXml.size="+newEmergencyMyXml.size());
							// The fallback check reads the key "emergencyall other roles"
							// (lowercased), not the "permission_" key used for named roles.
							if (newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase()) == null
										&& newEmergencyMyXml.get("All Other Roles".toLowerCase()) != null) {
								String oldEmergencyVersion = "";
								try {
									oldEmergencyVersion = preferen.getString("emergencyAll Other Roles".toLowerCase(),"");
								} catch (Exception e) {}
								String xmlname = allOtherRoleUrl.substring(allOtherRoleUrl.lastIndexOf("/") + 1);
								File file = new File(Constants.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/permission/" + xmlname);
								Log.i("lujingang", "All Other Roles oldEmergencyVersion=" + oldEmergencyVersion
										+ "allOtherRoleTimestamp=" + allOtherRoleTimestamp + "file.exists()=" + file.exists());
								if (!oldEmergencyVersion.equals(allOtherRoleTimestamp) || !file.exists()) {
									MyLog.write("ReadXml","JNIUtil.isEmergencyChanged=true 3676");
									JNIMsgProxy.isEmergencyChanged = true;
								}
							}
							// Without a permission list, the result is just the own role's entry,
							// or "All Other Roles" if the own role has none. With a list, the
							// listed roles come in order and the own or fallback entry is inserted
							// at index 0, so an own role that is also listed appears twice.
							if (permissionItems == null || permissionItems.length <= 0) {
								List<MyXml> urls = new ArrayList<MyXml>();
								MyXml ownMyXml = newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase());
								if (ownMyXml == null) {
									ownMyXml = newEmergencyMyXml.get("All Other Roles".toLowerCase());
								}
								if (ownMyXml != null) {
									urls.add(0, ownMyXml);
								}
								Log.i("lujingang", "permissionCheckList.put Constants.role="
										+ BusinessConstants.role + "urls.size=" + urls.size());
								permissionCheckList.put(("" + BusinessConstants.role).trim().toLowerCase(), urls);
							} else {
								Log.i("lujingang", "permissionItems.len=" + permissionItems.length);
								List<MyXml> urls = new ArrayList<MyXml>();
								try {
									for (int a = 0; a < permissionItems.length; a++) {
										Log.i("lujingang", "permissionItems[a]=" + permissionItems[a]);
										MyXml myXml = newEmergencyMyXml.get(("" + permissionItems[a]).toLowerCase());
										if (myXml != null) {
											String oldVersion = "";
											try {
												oldVersion = preferen.getString(("permission_" + myXml.getRole()).toLowerCase(), "");
											} catch (Exception e) {}
											String url = ("" + myXml.getUrl()).trim();
											String xmlname = url.substring(url.lastIndexOf("/") + 1);
											File file = new File(Constants.getSDPath()
													+ "/JalsaTec/" + Constants.account
													+ "/organization/" + Constants.account
													+ "/xml/permission/" + xmlname);
											// Any listed role with a different stored version or a
											// missing file marks the checklist as changed.
											if (!oldVersion.equals(myXml.getVersion()) || !file.exists()) {
												JNIMsgProxy.isEmergencyChanged = true;
											}
											urls.add(myXml);
										}
									}
									MyXml ownMyXml = newEmergencyMyXml.get(("" + BusinessConstants.role).toLowerCase());
									Log.i("lujingang", "ownMyXml==null" + (ownMyXml == null)
											+ "Constants.role=" + BusinessConstants.role);
									if (ownMyXml == null) {
										ownMyXml = newEmergencyMyXml.get("All Other Roles".toLowerCase());
									}
									if (ownMyXml != null) {
										urls.add(0, ownMyXml);
									}
								} catch (Exception e) {
									Log.i("lujingang", "error1=" + e.getMessage() + e.toString());
								}
								Log.i("lujingang", "permissionItems urls.len=" + urls.size()
										+ "  Constants.role+=" + BusinessConstants.role);
								permissionCheckList.put(("" + BusinessConstants.role).trim().toLowerCase(), urls);
							}
						} else if (parser.getName().equals("contacts")) {
							tagContacts = false;
							try {
								String oldEmergencyContactVersion = "";
								try {
									oldEmergencyContactVersion = preferen.getString("emergency_contact","");
								} catch (Exception e) {}

								String newEmergencyContactPath = Constants
										.getSDPath() + "/JalsaTec/"
										+ Constants.account + "/organization/"
										+ Constants.account
										+ "/xml/emergency_contact.xml";
								File file = new File(newEmergencyContactPath);
								newEmergencyContactXml.setUrl(emergency_contact_url);
								newEmergencyContactXml.setVersion(emergency_contact_version);
								Log.i("lujingang", "file.length()1="+file.length());
								// A file that exists but is empty counts as changed, the same as a
								// missing file or a new version.
								if (!oldEmergencyContactVersion.equals(emergency_contact_version)
										|| !file.exists() || (file.exists() && file.length() <= 0)) {
									Log.i("lujingang", "file.length()2="+file.length());
									isEmergencyContactChanged = true;
								}
								// If neither the user's role nor "All Other Roles" is listed under
								// contacts, the contact file is deleted and external contacts are
								// hidden. A null role throws here and is caught below.
								if (roleNames.contains(BusinessConstants.role.toLowerCase()) || roleNames.contains("All Other Roles".toLowerCase())) {

								} else {
									isEmergencyContactChanged = false;
									isNeedShowExternal = false;
									String path = Constants.getSDPath() + "/JalsaTec/"
											+ Constants.account + "/organization/"
											+ Constants.account + "/xml/emergency_contact.xml";
									Log.i("lujingang", "delete1:3958");
									deleteFileSafely(new File(path));
								}
							} catch (Exception e) {
								try {
									Log.i("lujingang","contact tag error="+e.getMessage()+e.toString());
								} catch (Exception e2) {}
							}
						}
					break;
				}
				if (parser != null) {
					eventType = parser.next();
				}
			}
			MyLog.write("lujingang", "readLocalEmgListXml2");
			if (disasterNodes.size() > 1) {
				try {
					Collections.sort(disasterNodes, SortUtils.nodeComparator);
				} catch (Exception e) {}
			}
			// If the report screen is up, the disaster list is sent to it as message 20. Otherwise
			// it is kept in reportDisasterNodes for later.
			if (ReportEmergencyActivity.handler != null) {
				Message message = new Message();
				message.getData().putSerializable(
						"tempreportDisasterNodes",
						(Serializable) disasterNodes);
				message.what = 20;
				ReportEmergencyActivity.handler.sendMessage(message);
			} else {
				if (null == reportDisasterNodes) {
					reportDisasterNodes = new ArrayList();
				} else {
					reportDisasterNodes.clear();
				}
				reportDisasterNodes.addAll(disasterNodes);
			}

			// 读取roster_permission
			SharedPreferences preferences = Constants.mContext
					.getSharedPreferences("roster_permission"
							+ Constants.account, 0);
			// Splitting an empty string gives one empty item, so "" is added to the keep lists.
			String permissionRosterUnit = preferences.getString("permissionRosterUnit", "");
			String permissionRosterUnits[] = permissionRosterUnit.split(",");
			List<String> temrosterschools = new ArrayList<String>();
			if (permissionRosterUnit != null && permissionRosterUnits != null) {
				for (int a = 0; a < permissionRosterUnits.length; a++) {
					Log.i("lujingang", "allRosterfiles.add schoolId2="+permissionRosterUnits[a]);
					allRosterfiles.add(permissionRosterUnits[a]+"");
					temrosterschools.add(permissionRosterUnits[a]+"");
				}
			}
			// 删除已经不在权限中的unit的缓存
			RosterDB rosterDb = new RosterDB(Constants.mContext);
			// Schools in the roster DB that are neither in the roster section nor listed in
			// permissionRosterUnit are deleted.
			for (String key : rosterDb.getSchoolIds(Constants.account).keySet()) {
				if (!allRosterfiles.contains(key)) {
					MyLog.write("lujingang", "deleteSchoolDB key="+key);
					rosterDb.deleteSchoolDB(Constants.account, key);
				}
			}
			// 删除没有权限的unit中的absence文件夹中不需要的文件
			if (BusinessConstants.rosterPermission != 3) {
				if (temrosterschools.size() > 0 && !BusinessMainActivity.isEmergency) {
					temrosterschools.add(JNIMsgProxy.unitId);
					String absencePath = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/absence";
					File f = new File(absencePath);
					File[] childfiles;
					if (f.exists()) {
						childfiles = f.listFiles();
						List<String> childfilespaths = new ArrayList<String>();
						for (int ss = 0; ss < childfiles.length; ss++) {
							childfilespaths.add(childfiles[ss].getName());
						}
						for (int a = 0; a < childfilespaths.size(); a++) {
							try {
								if (childfilespaths.get(a).indexOf(".xml") > 0) {
									String key = childfilespaths.get(a).substring(0, childfilespaths.get(a).indexOf(".xml"));
									if (!temrosterschools.contains(key)) {
										String oldPath = Constants.getSDPath()
												+ "/JalsaTec/"
												+ Constants.account
												+ "/organization/"
												+ Constants.account
												+ "/xml/absence/"
												+ childfilespaths.get(a);
										File rosterfiles = new File(oldPath);
										deleteFileSafely(rosterfiles);
									}
								} else {
									String oldPath = Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/"
											+ Constants.account
											+ "/xml/absence/" + childfilespaths.get(a);
									File rosterfiles = new File(oldPath);
									deleteFileSafely(rosterfiles);
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}

			Log.i("lujingang", "deletefile1");
			// 删除无用的roster文件
			String rosterPath = Constants.getSDPath() + "/JalsaTec/"
					+ Constants.account + "/organization/"
					+ Constants.account
					+ "/xml/roster";
			File f = new File(rosterPath);
			File[] childfiles;
			if (f.exists()) {
				// Roster files whose id is not kept, and any non-".xml" entries, are deleted
				// outside emergency mode.
				if (!BusinessMainActivity.isEmergency) {
					childfiles = f.listFiles();
					List<String> childfilespaths = new ArrayList<String>();
					for (int s = 0; s < childfiles.length; s++) {
						childfilespaths.add(childfiles[s].getName());
					}
					for (int a = 0; a < childfilespaths.size(); a++) {
						try {
							if (childfilespaths.get(a).indexOf(".xml") > 0) {
								String oldPath = childfilespaths.get(a)
										.substring(
												0,
												childfilespaths.get(a).indexOf(
														".xml"));
								if (!allRosterfiles.contains(oldPath)) {
									String newRosterPath = Constants
											.getSDPath()
											+ "/JalsaTec/"
											+ Constants.account
											+ "/organization/"
											+ Constants.account
											+ "/xml/roster/"
											+ childfilespaths.get(a);
									File rosterFile = new File(newRosterPath);
									deleteFileSafely(rosterFile);
									Log.i("lujingang",
											"delete roster rosterPermission="
													+ BusinessConstants.rosterPermission
													+ "oldPath="
													+ oldPath
													+ "allRosterfiles.size="
													+ allRosterfiles.size());
									if(allRosterfiles.size() > 0){
										Log.i("lujingang",
												"delete roster allRosterfiles="
														+ allRosterfiles
																.get(0));
									}

								}
							} else {
								String newRosterPath = Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/"
										+ Constants.account
										+ "/xml/roster/"
										+ childfilespaths.get(a);
								File rosterFile = new File(newRosterPath);
								deleteFileSafely(rosterFile);
							}
						} catch (Exception e) {}
					}
				}
			}

			// Message 28 is sent only when the current context is the period or students screen.
			if (Constants.mContext != null
					&& (Constants.mContext instanceof PeriodActivity || Constants.mContext instanceof StudentsActivity)) {
				if (PeriodActivity.handler != null) {
					PeriodActivity.handler.sendEmptyMessage(28);
				}
			}

			Log.i("lujingang", "deletefile2");
			// File names for the role's checklist entries. Every other file in the permission
			// folder is deleted below.
			List<MyXml> ownMyXmls = permissionCheckList.get(("" + BusinessConstants.role).toLowerCase());
			List<String> permissionPath = new ArrayList<String>();
			if(ownMyXmls != null){
				for (int a = 0; a < ownMyXmls.size(); a++) {
					String url = ("" + ownMyXmls.get(a).getUrl()).trim();
					String xmlname = url.substring(url.lastIndexOf("/") + 1);
					String SDCARDPath = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/permission/" + xmlname;
					File permissionFile = new File(SDCARDPath);
					permissionPath.add(permissionFile.getName());
				}
			}
			Log.i("lujingang", "deletefile3");
			// 删除无用的checklistPermission文件
			try {
				String checklistPermission = Constants
						.getSDPath()
						+ "/JalsaTec/"
						+ Constants.account
						+ "/organization/"
						+ Constants.account
						+ "/xml/permission";
				File childPermissionfile = new File(checklistPermission);
				if (childPermissionfile.exists()) {
					File[] allFiles = childPermissionfile.listFiles();
					List<String> allPermissionFiles = new ArrayList<String>();
					for (int h = 0; h < allFiles.length; h++) {
						allPermissionFiles.add(allFiles[h].getName());
					}
					for (int j = 0; j < allPermissionFiles.size(); j++) {
						try {
							if (!permissionPath.contains(allPermissionFiles.get(j))) {
								String path = Constants.getSDPath()
										+ "/JalsaTec/"
										+ Constants.account
										+ "/organization/"
										+ Constants.account
										+ "/xml/permission/" + allPermissionFiles.get(j);
								deleteFileSafely(new File(path));
								Log.i("lujingang", "delete checklist");
							}
						} catch (Exception e) {}
					}
				}
			} catch (Exception e2) {Log.i("lujingang", "多余的checklistPermission文件删除 error="+e2.getMessage()+e2.toString());}
			mapTreeNodes.clear();
			// mapTreeNodes is emptied and refilled with the nodes gathered during parsing, then
			// trimmed further by the map-file cleanup below.
			mapTreeNodes.putAll(stringTreeNodeHashMap);
			Log.i("lujingang", "deletefile4");
			// 删除无用的map文件
			String mapPath = Constants.getSDPath() + "/JalsaTec/"
					+ Constants.account + "/organization/"
					+ Constants.account + "/xml/map";
			File f3 = new File(mapPath);
			MyLog.write("readLocalEmgList","delete map BusinessLoginActivity.isEmergency="+BusinessMainActivity.isEmergency+
					"BusinessConstants.mapAccess="+BusinessConstants.mapAccess);
			// Map cleanup is skipped in emergency mode. In that mode every map unit is skipped
			// during parsing, so allMapfiles stays empty and this loop would otherwise delete
			// every map file.
			if (!BusinessMainActivity.isEmergency) {
				if (f3.exists()) {
					File[] historyMapFiles = f3.listFiles();
					MyLog.write("readLocalEmgList", "delete map historyMapFiles.len="+historyMapFiles.length);
					List<String> filePaths = new ArrayList<String>();
					for (int k = 0; k < historyMapFiles.length; k++) {
						filePaths.add(historyMapFiles[k].getName());
					}
					for (int m = 0; m < filePaths.size(); m++) {
						try {
							if (filePaths.get(m).indexOf(".xml") > 0) {
								if (!allMapfiles.contains(filePaths.get(m).substring(0,filePaths.get(m).indexOf(".xml")))) {
									String path = Constants.getSDPath()	+ "/JalsaTec/"
											+ Constants.account	+ "/organization/"
											+ Constants.account + "/xml/map/"
											+ filePaths.get(m);
									File mapfile = new File(path);
									String filename = mapfile.getName();
									Log.i("lujingang", "delete mapnodes2 name="+ filename);
									// The file "15.xml" maps to node key "15". The evacuation
									// screen gets message 3 once per deleted file.
									filename = filename.substring(0,filename.lastIndexOf("."));
									mapTreeNodes.remove(filename);
									if(EvacutionActivity.handler != null) {
										EvacutionActivity.handler.sendEmptyMessage(3);
									}
									deleteFileSafely(mapfile);
								}
							} else {
								String path = Constants.getSDPath()	+ "/JalsaTec/"
										+ Constants.account	+ "/organization/"
										+ Constants.account	+ "/xml/map/"
										+ filePaths.get(m);
								deleteFileSafely(new File(path));
							}
						} catch (Exception e) {}
					}
				}
			}

			List<MyXml> myXmls = permissionCheckList.get(("" + BusinessConstants.role).toLowerCase());

			ArrayList<TreeNode> myTreeRoleNodes = new ArrayList<TreeNode>();
			List<TreeNode> updateRoles = new ArrayList<>();
			// 添加到每个角色
			if (myXmls != null) {
				Log.i("lujingang", "deletefile7 myXmls.size="+myXmls.size());
				String[] roleNodes = new String[myXmls.size()];
				for (int a = 0; a < myXmls.size(); a++) {
					String oldVersion = "";
					try {
						oldVersion = preferen.getString(("permission_"
								+ myXmls.get(a).getRole()).toLowerCase(), "");
					} catch (Exception e1) {}
					TreeNode childNode = new TreeNode(""+ myXmls.get(a).getRole());
					childNode.setLevel(0);
					childNode.setExpanded(false);
					childNode.setRoleNode(true);
					childNode.setDirectory(true);
					if(oldVersion.equals(""+ myXmls.get(a).getVersion())){
						childNode.setNeedUpdate(false);
					}else{
						childNode.setNeedUpdate(true);
					}
					childNode.setPermissionRole(myXmls.get(a).getRole());
					Log.i("lujingang", "deletefile7 myXmls.title="+childNode.getTitle());
					String url = myXmls.get(a).getUrl();
					String xmlname = url.substring(url.lastIndexOf("/") + 1);
					String SDCARDPath2 = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/permission/" + xmlname;
					File file = new File(SDCARDPath2);
					// isChanged is true when the stored version equals the new one. A role is
					// listed for update when the versions differ or its file is missing.
					boolean isChanged = oldVersion.equals(""+ myXmls.get(a).getVersion());
					if (!isChanged || !file.exists()) {
						//需要更新
						if(childNode.isNeedUpdate()){
							updateRoles.add(childNode);
						}
						myTreeRoleNodes.add(childNode);
					}else{
						// An up-to-date role is shown only if it was already in the earlier list,
						// or if there was no earlier list at all.
						if(checklistRoleTreeNodes.size() > 0){
							boolean isExit = false;
							for (int c = 0; c < checklistRoleTreeNodes.size(); c++) {
								if(checklistRoleTreeNodes.get(c).getTitle().equals(childNode.getTitle())){
									isExit = true;
								}
							}
							if(isExit){
								myTreeRoleNodes.add(childNode);
							}
						}else{
							myTreeRoleNodes.add(childNode);
						}

					}
				}
			}
			// The list is sorted first, then "All Other Roles" is moved to the end, then the
			// user's own role is moved to the front. Because the own-role move runs last, it wins.
			// For example [Admin, All Other Roles, Me] becomes [Admin, Me, All Other Roles] and
			// then [Me, Admin, All Other Roles]. None of this runs for a single node.
			if (myTreeRoleNodes.size() > 1) {
				Collections.sort(myTreeRoleNodes, SortUtils.nodeComparator);
				for (int i = 0; i < myTreeRoleNodes.size(); i++) {
					TreeNode treeNode = myTreeRoleNodes.get(i);
					String treeNodeTitle = treeNode.getTitle();
					if (treeNodeTitle.trim().toLowerCase()
							.equals("all other roles")) {
						if (i != myTreeRoleNodes.size() - 1) {
							myTreeRoleNodes.remove(i);
							myTreeRoleNodes.add(treeNode);
						}
						break;
					}
				}
				String myRole = BusinessConstants.role + "";
				for (int i = 0; i < myTreeRoleNodes.size(); i++) {
					TreeNode treeNode = myTreeRoleNodes.get(i);
					String treeNodeTitle = treeNode.getTitle();
					if (treeNodeTitle.trim().toLowerCase()
							.equals(myRole.trim().toLowerCase())) {
						if (i != 0) {
							myTreeRoleNodes.remove(i);
							myTreeRoleNodes.add(0, treeNode);
						}
						break;
					}
				}
			}
			if(checklistRoleTreeNodes.size() == 0) {
				checklistRoleTreeNodes.clear();
				checklistRoleTreeNodes.addAll(myTreeRoleNodes);
				if (DisastersActivity.handler != null) {
					DisastersActivity.handler.sendEmptyMessage(3);
				}
			}else {
				// Nodes rebuilt in this pass take dataChanged, child nodes and expanded state from
				// the earlier node with the same title. Without this, checklists already loaded
				// and the user's expansion would be lost on every re-read.
				for (int i = 0; i < myTreeRoleNodes.size(); i++) {
					for (int b = 0; b < checklistRoleTreeNodes.size(); b++) {
						if(checklistRoleTreeNodes.get(b).getTitle().equals(myTreeRoleNodes.get(i).getTitle())){
							myTreeRoleNodes.get(i).setDataChanged(checklistRoleTreeNodes.get(b).isDataChanged());
							myTreeRoleNodes.get(i).setChildNodes(checklistRoleTreeNodes.get(b).getChildNodes());
							myTreeRoleNodes.get(i).setExpanded(checklistRoleTreeNodes.get(b).isExpanded());
							break;
						}
					}
				}
				checklistRoleTreeNodes.clear();
				checklistRoleTreeNodes.addAll(myTreeRoleNodes);
				if(DisastersActivity.handler != null){
					DisastersActivity.handler.sendEmptyMessage(3);
				}
			}
			Log.i("lujingang", "deletefile7");
			if (BusinessMainActivity.handler != null) {
				BusinessMainActivity.handler.sendEmptyMessage(11);
			}

			ReadXML readerXml = new ReadXML();
			if (DisastersActivity.handler != null) {
				DisastersActivity.handler.sendEmptyMessage(3);
			}
			readerXml.readMapXmlByPull();
			try {
				File file = new File(Constants.getSDPath()
						+ "/JalsaTec/"+ Constants.account + "/organization/"
						+ Constants.account
						+ "/xml/emergency_contact.xml");
				if (file.exists()) {
					readerXml.readLocalEmergencyContactXml(new FileInputStream(
							file));
				}
			} catch (FileNotFoundException e) {e.printStackTrace();
			} catch (Exception e) { e.printStackTrace();}

			// Each permission file present on disk is read, with the role as its title.
			if (myXmls != null) {
				for (int a = 0; a < myXmls.size(); a++) {
					String oldVersion = "";
					try {
						oldVersion = preferen.getString(("permission_"
								+ myXmls.get(a).getRole()).toLowerCase(), "");
					} catch (Exception e1) { }
					String emergencyTitle = myXmls.get(a).getRole();
					String url = ("" + myXmls.get(a).getUrl()).trim();
					String xmlname = url.substring(url.lastIndexOf("/") + 1);
					String SDCARDPath2 = Constants.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/organization/"
							+ Constants.account
							+ "/xml/permission/" + xmlname;
					File file = new File(SDCARDPath2);
					if (file.exists()) {
						initReadLocalEmergency(file, emergencyTitle);
					}
				}

			}
			try {
				if (PeriodActivity.handler != null) {
					PeriodActivity.handler.sendEmptyMessage(24);
				}
				if (DisastersActivity.handler != null) {
					DisastersActivity.handler.sendEmptyMessage(6);
				}
				if (MainActivity.handler != null) {
					MainActivity.handler.sendEmptyMessage(27);
				}
			} catch (Exception e) {}
			isReadingEmglist = false;

		} catch (Exception e) {
			isReadingEmglist = false;
		}
	}
}
