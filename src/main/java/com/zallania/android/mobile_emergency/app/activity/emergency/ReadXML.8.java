package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.db.RosterDB;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the account's organization XML files and starts background threads that fetch the absence
 * list and each unit's absence XML. Paths are built under the SD path, JalsaTec, the account and
 * organization.
 */
public class ReadXML {
	
	private FileOutputStream fo = null;
	int xmlSize ;
	public void reReadEmgList(FileInputStream emgInputStream) throws Exception {
		Log.i("lujingang", "reReadEmgList" );
		boolean isRoster = false;
		Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Activity.MODE_PRIVATE);
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(emgInputStream, "UTF-8");
		int eventType = parser.getEventType();

		
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if(eventType ==XmlPullParser.START_TAG) {

				if (parser.getName().equals("district")) {
				}else if (parser.getName().equals("checklist")) {
				}
				else if(parser.getName().equals("role")){
				}
				else if (parser.getName().equals(
						"roster")) {
					// Unit tags count as roster units only between <roster> and </roster>; the
					// END_TAG branch clears this flag.
					isRoster = true;
				} 
				else if (parser.getName().equals("unit")) {
					String timestap = parser.getAttributeValue(null,
							"timestamp");
					String url = parser.getAttributeValue(null, "url");
					String id = parser.getAttributeValue(null, "id");
					String name = parser.getAttributeValue(null, "name");
					// Missing attributes become empty strings, so the version and id comparisons
					// below never see null.
					timestap = timestap != null ? timestap.trim() : "";
					url = url != null ? url.trim() : "";
					id = id != null ? id.trim() : "";
					name = name != null ? name.trim() : "";


					if (isRoster) {
						
						MyLog.write("lujingang", "reReadEmgList permissionRosterUnits=" + permissionRosterUnits+ " "
								+ permissionRosterUnits.contains(id)+"schoolId="+id);
						
						 // Units not granted in permissionRosterUnits are ignored entirely. Their
						 // database rows are not touched.
						 if(permissionRosterUnits.contains(id)){
							RosterDB rosterDB = new RosterDB(Constants.mContext);
							String myVer = rosterDB.getMySchoolFileVersion(id, Constants.account);
							File myFile = new File(Constants.getSDPath()+"/JalsaTec/"+ Constants.account+ "/organization/"+ Constants.account+ "/xml/roster/"+ id+".xml");
							boolean isExistSChool = rosterDB.isExitSchool(id, Constants.account);
							if(myFile.exists()){
								// A local file whose recorded version matches the timestamp is
								// current, so only the permission flag is refreshed, and only for
								// a school already in the database.
								if(myVer!=null&&myVer.equals(timestap)){
									if(isExistSChool){
										TreeNode groupM = new TreeNode(name);
										groupM.setPermission(true);
										groupM.setSchoolId(id);
										rosterDB.updateSchoolPermission(groupM, Constants.account);
									}
								}else if(!isExistSChool){
									isRosterNeedUpdate = true;
									
									TreeNode groupM = new TreeNode(name);
									groupM.setSchoolId(id);
									groupM.setHasChild(true);
									groupM.setDirectory(true);
									groupM.setLevel(0);
									groupM.setRosterUrl(url);
									groupM.setIsDirectory(true);
									groupM.setVersion(timestap);
									groupM.setPermission(true);
									rosterDB.insertSchool(groupM, Constants.account);
								}else{
									isRosterNeedUpdate = true;
									
									TreeNode groupM = new TreeNode(name);
									groupM.setSchoolId(id);
									groupM.setHasChild(true);
									groupM.setDirectory(true);
									groupM.setLevel(0);
									groupM.setRosterUrl(url);
									groupM.setIsDirectory(true);
									groupM.setVersion(timestap);
									groupM.setPermission(true);
									// "no need update" goes into the day fields when updating an
									// existing school whose file version is out of date.
									groupM.setDayAlains("no need update");
									groupM.setMyDays("no need update");
									rosterDB.updateSchool(groupM, Constants.account);
								}
								 
							}else {
								
								if(!myFile.exists()){
									// Without a local file, the decision rests on the version last
									// read instead of the file version. An unchanged read version
									// means only the permission flag is refreshed.
									String readedVersion = rosterDB.getMySchoolReadedVersion(id, Constants.account);
									if(!readedVersion.equals(timestap)&&isExistSChool){
										isRosterNeedUpdate = true;
										
										TreeNode groupM = new TreeNode(name);
										groupM.setSchoolId(id);
										groupM.setHasChild(true);
										groupM.setDirectory(true);
										groupM.setLevel(0);
										groupM.setRosterUrl(url);
										groupM.setIsDirectory(true);
										groupM.setVersion(timestap);
										groupM.setPermission(true);
										groupM.setMyDays("no need update");    
										groupM.setFileVersion("");
										groupM.setDayAlains("no need update");
										rosterDB.updateSchool(groupM, Constants.account);
										
									}else if(!readedVersion.equals(timestap)&&!isExistSChool){
										isRosterNeedUpdate = true;
										
										TreeNode groupM = new TreeNode(name);
										groupM.setSchoolId(id);
										groupM.setHasChild(true);
										groupM.setDirectory(true);
										groupM.setLevel(0);
										groupM.setRosterUrl(url);
										groupM.setIsDirectory(true);
										groupM.setVersion(timestap);
										groupM.setPermission(true);
										groupM.setFileVersion("");
										rosterDB.insertSchool(groupM, Constants.account);
									}else{
										if(isExistSChool){
											TreeNode groupM = new TreeNode(name);
											groupM.setPermission(true);
											groupM.setSchoolId(id);
											rosterDB.updateSchoolPermission(groupM, Constants.account);
									}
										
									}
								}
							}

						}
					}
					
				
				} 
				
				else if (parser.getName().equals("maps")) {
				} else if (parser.getName()
						.equals("contacts")) {
				} else if (parser.getName()
						.equals("disaster")) {
				} else if (parser.getName().equals("action")) {
				} else if (parser.getName().equals("workspace")) {
				} else if (parser.getName().equals("sponsor")) {
				}
			} else if(eventType ==XmlPullParser.END_TAG) {

				if (parser.getName().equals(
						"roster")) {
					isRoster = false;
				} else if (parser.getName().equals("maps")) {

				} else if (parser.getName().equals("disaster")) {

				}else if  (parser.getName().equals("checklist")) {
				}else if (parser.getName().equals(
						"contacts")) {

				}
			}
			if(parser == null){
				break;
			}
			eventType = parser.next();
		}
		// Message 30 is sent before readRosterXml runs, and only if the handler exists.
		if(BusinessMainActivity.handler != null){
			BusinessMainActivity.handler.sendEmptyMessage(30);
		}
		readRosterXml();

	}

	public void downAbsenceListXml(final int currentTime, final String version,
								   final String url) {
		new Thread() {
			public void run() {
				// An empty or missing url means the account has no absence list. Every file under
				// xml/absence is then removed, with the paths collected before any deletion.
				if(url == null||url.trim().equals("")){
					// no list url: clear the downloaded absence files
					try {
						File dirS = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence");

						if(dirS.exists()){
							File[] files = dirS.listFiles();
							List<String> names = new ArrayList<String>();
							// Paths are gathered first and deleted in a second loop, so the
							// deletes do not run while the directory array is being walked.
							for (int i = 0; i < files.length; i++) {
								names.add(files[i].getAbsolutePath());
							}
							for (int i = 0; i < names.size(); i++) {
								deleteFileSafely(new File(names.get(i)));
							}
						}
					} catch (Exception e) {
					}
				}else{

				
				byte[] buf = new byte[1000];
				
				InputStream inputStream = openConn(url);

				if(inputStream == null){
					return;
				}

				try {
					fo = new FileOutputStream(new File(
							Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account
									+ File.separator+"organization"+File.separator + Constants.account
									+ File.separator+"xml"+File.separator+"absence_list1.xml"));
					while (true) {
						int numread = inputStream.read(buf);
						if (numread == -1) {
							break;
						}
						fo.write(buf, 0, numread);
					}
				} catch (Exception e) {
					try{
						fo.close();
					}catch (Exception ee){
						ee.printStackTrace();
					}
					// Same retry rule as downAbsenceXml: three attempts at most, two seconds
					// apart, each on a new thread.
					if (currentTime == 1
							|| currentTime == 2) {
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						downAbsenceListXml(currentTime + 1,
								version, url);
					} else {
						e.printStackTrace();

					}

					return;
				}

				try {
					fo.flush();
					inputStream.close();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				File emg = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence_list1.xml");
				if(emg.length() > 0 ||emg.length() == xmlSize){
					emg.renameTo(new File(Constants.getSDPath() +File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence_list.xml"));


					try {

						FileInputStream fin;
						fin = new FileInputStream(new File(Constants.getSDPath()
								+File.separator+"JalsaTec"+File.separator+ Constants.account + File.separator+"organization"+File.separator + Constants.account
								+ File.separator+"xml"+File.separator+ "absence_list.xml"));

						readAbsenceListXml(fin);

						SharedPreferences sharedPref;

						if (Constants.mContext != null) {
							sharedPref = Constants.mContext.getSharedPreferences("xml"
									+ Constants.account, Activity.MODE_PRIVATE);

							SharedPreferences.Editor ed = sharedPref.edit();
							ed.putString("absence_list", version);
							ed.commit();
						}

					} catch (Exception e) {
						try {
							SharedPreferences sharedPref;
							sharedPref = Constants.mContext
									.getSharedPreferences(
											"xml" + Constants.account,
											Activity.MODE_PRIVATE);
							SharedPreferences.Editor ed = sharedPref.edit();
							// If parsing the list fails, the stored list version is set to "0"
							// instead of the fetched one, so it is no longer recorded as current.
							ed.putString("absence_list", "0");
							ed.commit();
							Thread.sleep(2000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (currentTime == 1
								|| currentTime == 2) {
							try {
								sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							downAbsenceListXml(currentTime + 1,
									version, url);
							return;
						} else {
							e.printStackTrace();
						}


					}
				}
				super.run();
			}
		}}.start();

	}
	

	/**
	 * These lists and maps are static, so they are shared by every ReadXML instance and every
	 * download thread. permissionRosterUnits filters roster units and, when it is non-empty,
	 * absence units too.
	 */
	public static List<String> permissionRosterUnits = new ArrayList<>();
	public static boolean isRosterNeedUpdate = false;
	public static ConcurrentHashMap<String, Map<String, Student>> allAbsenceStudents = new ConcurrentHashMap<String, Map<String, Student>>();
	public static List<MyXml> absenceListUrls = new ArrayList<MyXml>();
	public static List<String> allAbsenceUnitsListUrls = new ArrayList<String>();
	public void readAbsenceListXml(FileInputStream absenceInputStream) throws Exception {
		Log.i("lujingang", "readAbsenceListXml1");
		XmlPullParser parser;
		List<String> schooIds = new ArrayList<String>();
		SharedPreferences sharedPref = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Activity.MODE_PRIVATE);

		parser = Xml.newPullParser();
		parser.setInput(absenceInputStream, "UTF-8");
		int eventType = parser.getEventType();
		absenceListUrls.clear();
		allAbsenceUnitsListUrls.clear();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("unit")) {
						String timestap = parser.getAttributeValue(null, "timestamp");
						String schoolId = parser.getAttributeValue(null, "id");
						String schoolName = parser.getAttributeValue(null, "name");
						String url = parser.getAttributeValue(null, "url");
						schoolId = schoolId != null ? schoolId : "";
						// Every unit id is recorded here before the permission filters run.
						allAbsenceUnitsListUrls.add(schoolId);
						// Permission 3 with management type 1 limits processing to units in
						// MyManagenmentUnits. Any other permission limits it to the current
						// unitId.
						if(BusinessConstants.rosterPermission == 3
								&&JNIMsgProxy.ManagenmentType == 1){
							if(JNIMsgProxy.MyManagenmentUnits.get(schoolId)==null){
								// This break leaves the switch, not the while loop. The rest of
								// this tag is skipped and parsing continues with the next event,
								// so the unit is simply not processed.
								break;
							}
						}

						if(BusinessConstants.rosterPermission != 3){
							Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId);
							if(!schoolId.equals(JNIMsgProxy.unitId)){
								break;
							}else{
								Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId+"addddd");
							}
						}
						File myFile = new File(Constants.getSDPath() + "/JalsaTec/"
								+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+schoolId+".xml");
						String myVer = sharedPref.getString("absence_" + schoolId, "");

						schooIds.add(schoolId);

						// Cached students for every unit that passes the filter are dropped,
						// whether or not a new download follows.
						allAbsenceStudents.remove(schoolId);
						Log.i("lujingang", "readAbsenceListXml2 schoolId="+schoolId);
						int returnIndex=0;
						boolean isExist = false;
						MyXml xml = null;
						for (int i = 0; i < absenceListUrls.size(); i++) {
							xml = absenceListUrls.get(i);
							// absenceListUrls was cleared at the start, so a match here only comes
							// from a unit id repeated earlier in the same document. The later
							// entry replaces the earlier one.
							if (xml.getSchoolId().equals(schoolId)) {
								isExist = true;
								returnIndex = i;
								break;
							}
						}
						Log.i("lujingang", "readAbsenceListXml3 schoolId="+schoolId);
						// A unit is downloaded again when its stored version differs from the list
						// timestamp or its file is missing. If the timestamp attribute is absent,
						// it is null here and never equals the stored string.
						if(!myVer.equals(timestap)||!myFile.exists()){
							xml = new MyXml();
							xml.setSchoolId(schoolId);
							xml.setUrl(url);
							xml.setSchoolName(schoolName);
							xml.setVersion(timestap);
							xml.setReaded(false);
							if(isExist){
								absenceListUrls.set(returnIndex, xml);
							}else{
								absenceListUrls.add(xml);
							}
							Log.i("lujingang", "readAbsenceListXml4 schoolId="+schoolId);
							downAbsenceXml(1, timestap, schoolId, url);
						}

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
			}
			if(parser == null){
				break;
			}
			eventType = parser.next();
		}
		// Only with permission 3, files in absence/ for units not kept in this pass are deleted
		// along with their cached students. Names without ".xml" after the first character are
		// deleted as well.
		if(BusinessConstants.rosterPermission == 3){
			// remove absence files of units that are no longer listed
			File abDir = new File(Constants.getSDPath() + "/JalsaTec/"
					+ Constants.account + "/organization/" + Constants.account + "/xml/absence");
			if(abDir.exists()){
				File[] files = abDir.listFiles();
				List<String> names=new ArrayList<String>();
				for (int i=0; i<files.length; i++) {
					names.add(files[i].getName());
				}
				for(int i=0;i<names.size();i++){
					try {
						if(names.get(i).indexOf(".xml")>0){
							String schoolId = names.get(i).substring(0,names.get(i).indexOf(".xml"));
							if(!schooIds.contains(schoolId)){
								deleteFileSafely(new File(Constants.getSDPath() + "/JalsaTec/"
										+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+names.get(i)));
								allAbsenceStudents.remove(""+schoolId);
							}
						}else{
							deleteFileSafely(new File(Constants.getSDPath() + "/JalsaTec/"
									+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+names.get(i)));
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}
	
	public void readPermissionAbsenceListXml(FileInputStream absenceInputStream, List<String> show_units) throws Exception {
		Log.i("lujingang", "readAbsenceListXml1" );
		XmlPullParser parser;
		String timestap = "";
		String schoolId = "";
		String schoolName = "";
		String url = "";
		List<String> schooIds = new ArrayList<String>();
		SharedPreferences sharedPref = Constants.mContext.getSharedPreferences(
				"xml" + Constants.account, Activity.MODE_PRIVATE);

		parser = Xml.newPullParser();
		parser.setInput(absenceInputStream, "UTF-8");
		int eventType = parser.getEventType();
		// Keeps only entries for the current unitId, unlike readAbsenceListXml, which clears the
		// list. The decrement re-checks the slot that the removal shifted down.
		for (int i = 0; i < absenceListUrls.size(); i++) {
			if(!absenceListUrls.get(i).getSchoolId().equals(""+JNIMsgProxy.unitId)){
			absenceListUrls.remove(i);
			i--;
			}
		}
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("unit")) {
						timestap = parser.getAttributeValue(null, "timestamp");
						schoolId = parser.getAttributeValue(null, "id");
						schoolName = parser.getAttributeValue(null, "name");
						url = parser.getAttributeValue(null, "url");


							if(BusinessConstants.rosterPermission != 3){
								if(permissionRosterUnits.size() > 0){
									if(!permissionRosterUnits.contains(""+schoolId)){
										// This break only exits the switch; the loop moves on to
										// the next tag with this unit skipped.
										break;
									}
								}else{
									Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId);
									// This tests the current unitId, not the unit on this tag.
									// With no roster permissions, every unit in the document
									// passes or every unit is skipped.
									if(!show_units.contains("" + JNIMsgProxy.unitId)){
										break;
									}else{
										Log.i("lujingang", "schoolId="+schoolId+"JNIUtil.unitId="+ JNIMsgProxy.unitId+"addddd");
									}


								}
							}

						File myFile = new File(Constants.getSDPath() + "/JalsaTec/"
								+ Constants.account + "/organization/" + Constants.account + "/xml/absence/"+schoolId+".xml");
						String myVer = sharedPref.getString("absence_" + schoolId, "");

						schooIds.add(schoolId);

						Log.i("lujingang", "readAbsenceListXml2 schoolId="+schoolId);
						int returnIndex=0;
						boolean isExist = false;
						MyXml xml = null;
						for (int i = 0; i < absenceListUrls.size(); i++) {
							xml = absenceListUrls.get(i);
							if (xml.getSchoolId().equals(schoolId)) {
								isExist = true;
								returnIndex = i;
								break;
							}
						}
						Log.i("lujingang", "readAbsenceListXml3 schoolId="+schoolId);
						if(!myVer.equals(timestap)||!myFile.exists()){
							xml = new MyXml();
							xml.setSchoolId(schoolId);
							xml.setUrl(url);
							xml.setSchoolName(schoolName);
							xml.setVersion(timestap);
							xml.setReaded(false);
							if(isExist){
								absenceListUrls.set(returnIndex, xml);
							}else{
								absenceListUrls.add(xml);
							}
							Log.i("lujingang", "readAbsenceListXml4 schoolId="+schoolId);
							downAbsenceXml(1, timestap, schoolId, url);
						}


					}

					break;
				case XmlPullParser.END_TAG:
					break;

				default:
					break;
			}

			if(parser == null){
				break;
			}
			eventType = parser.next();
		}

		
	}
	
	public void downAbsenceXml(final int currentTime, final String version,
							   final String schoolId, final String url) {
		new Thread() {
			public void run() {
				File xmlDir = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account
						+ File.separator+"organization"+File.separator + Constants.account
						+ File.separator+"xml");
				// The unit id comes from the list XML, so both the staging name and the final name
				// are resolved before any connection is opened; an id that would land outside xml/
				// or xml/absence/ ends the thread without downloading.
				if(!isInsideDir(xmlDir, new File(xmlDir, "absence_" + schoolId + ".xml"))
						|| !isInsideDir(new File(xmlDir, "absence"), new File(new File(xmlDir, "absence"), schoolId + ".xml"))){
					return;
				}

				byte[] buf = new byte[1000];

				InputStream inputStream = openConn(url);

				if(inputStream == null){
					return;
				}

				try {
					fo = new FileOutputStream(new File(
							Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account
									+ File.separator+"organization"+File.separator + Constants.account
									+ File.separator+"xml"+File.separator+"absence_" + schoolId + ".xml"));
					while (true) {
						int numread = inputStream.read(buf);
						if (numread == -1) {
							break;
						}
						fo.write(buf, 0, numread);
					}
				} catch (Exception e) {
					try{
						fo.close();
					}catch (Exception ee){
						ee.printStackTrace();
					}
					// Attempts 1 and 2 retry on a new thread after 2 s, and this thread returns.
					// That makes three attempts in all; the third failure is only logged.
					if (currentTime == 1
							|| currentTime == 2) {
						try {
							sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						downAbsenceXml(currentTime + 1,
								version, schoolId, url);
					} else {
						e.printStackTrace();

					}

					return;
				}

				try {
					fo.flush();
					inputStream.close();
					fo.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}


				// The download lands at absence_<id>.xml and is then renamed into
				// absence/<id>.xml. The "absence_<id>" version key is written only after the
				// rename, so a later list pass sees a matching version only once the file has been
				// moved.
				File emg = new File(Constants.getSDPath()+File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence_"
						+ schoolId + ".xml");
				if(emg.length() > 0 ||emg.length() == xmlSize){
					emg.renameTo(new File(Constants.getSDPath() +File.separator+"JalsaTec"+File.separator+ Constants.account+File.separator+ "organization/"+File.separator+ Constants.account+File.separator+ "xml/absence/"
							+ schoolId + ".xml"));

					try {

						SharedPreferences sharedPref;

						if (Constants.mContext != null) {
							sharedPref = Constants.mContext
									.getSharedPreferences(
											"xml" + Constants.account,
											Activity.MODE_PRIVATE);

							SharedPreferences.Editor ed = sharedPref.edit();
							ed.putString("absence_" + schoolId, version);
							ed.commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				super.run();
			}

		}.start();
	}

	/**
	 * Returns true only for a strict descendant of base. Appending the separator stops a sibling
	 * such as "xml2" from matching "xml", and base itself does not count. Both paths are
	 * canonicalised first, so ".." segments and links are resolved. If resolution fails, the
	 * answer is false.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

}
