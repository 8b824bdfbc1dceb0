package com.zallania.android.mobile_emergency.app.activity.emergency;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Communication;
import com.zallania.android.mobile_emergency.app.entity.Disaster;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.entity.Option;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.log.MyLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.xmlpull.v1.XmlPullParser;

public class ReadXML {
	public static boolean localEmergency = false;
	public static ConcurrentHashMap<String, MyXml> mapUrls = new ConcurrentHashMap<String, MyXml>();
	/**
	 * 所有灾难的信息总表
	 */
	public static ConcurrentHashMap<String, List<Disaster>> disasterMaps = new ConcurrentHashMap<String, List<Disaster>>();
	public static ConcurrentHashMap<String, List<Disaster>> savedDisasterMaps = new ConcurrentHashMap<String, List<Disaster>>();
	public static ConcurrentHashMap<String, TreeNode> mapTreeNodes = new ConcurrentHashMap<String, TreeNode>();
	public static ArrayList<TreeNode> checklistRoleTreeNodes = new ArrayList<TreeNode>();
	public static int readOtherChecklistState = 0;
	// 读完数据库里面的教学、企业灾难手册
	public  static boolean readDataBaseEmergencyFinished = false;
	public static String checklistUrl;

	// 解析灾难手册时的当前状态
	String action;
	TreeNode actionNode;
	List<CheckItem> checkItems;
	Map<String, List<CheckItem>> checkItemsMap;
	TreeNode checklistDisasterNode;
	Map<String, List<Communication>> communicationMap;
	List<Communication> communications;
	Disaster disaster;
	TreeNode disasterNode;

	public List<TreeNode> initReadLocalEmergency(File emergencyPath, String role) {
		localEmergency = false;
		// Returns null when the file is missing, after first marking the database read as
		// finished. Otherwise it always returns a list, which is empty if parsing failed.
		if (emergencyPath.exists() && emergencyPath != null) {
			List<TreeNode> returnDisasterList = new ArrayList<TreeNode>();
			FileInputStream emergencyFileInputStream;
			try {
				emergencyFileInputStream = new FileInputStream(emergencyPath);
				try {
					returnDisasterList = readEmergencyXmlData(
							emergencyFileInputStream, role);
				} catch (Exception e) {
					MyLog.write("initReadLocalEmergency", "error1="
							+ e.toString());
					// On a first parse failure it waits one second and parses the same stream
					// again. If that also fails, the stored "emergency" + lowercased role entry in
					// the "xml" + account preferences is set to an empty string.
					try {
						Thread.sleep(1000);
						returnDisasterList = readEmergencyXmlData(
								emergencyFileInputStream, role);
					} catch (Exception e2) {
						Log.i("lujingang",
								"readEmergencyLocal error" + e2.getMessage()
										+ e2.toString());
						if (com.zallania.jalsatec.utils.Constants.mContext != null) {
							SharedPreferences sharedPreferences = com.zallania.jalsatec.utils.Constants.mContext
									.getSharedPreferences(
											"xml" + com.zallania.jalsatec.utils.Constants.account,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("emergency" + ("" + role).toLowerCase(), "");
							editor.commit();
						}
					}
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			// Set even when both parse attempts failed, so it only records that a local file was
			// found.
			localEmergency = true;

			// 保存一份得到新的灾难的数据
			try {
				ByteArrayOutputStream bout;
				ObjectOutputStream oos;
				ByteArrayInputStream bis;
				ObjectInputStream ois;
				// Deep-copies disasterMaps by serializing and deserializing it, so
				// savedDisasterMaps does not share lists with the live map. This runs before the
				// database entry is merged in below. Every Disaster and its contents must be
				// Serializable; otherwise the exception is swallowed and savedDisasterMaps keeps
				// its previous value.
				bout = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(bout);
				oos.writeObject(disasterMaps);
				oos.flush();
				oos.close();
				bis = new ByteArrayInputStream(bout.toByteArray());
				ois = new ObjectInputStream(bis);
				Object obj = ois.readObject();
				ois.close();
				savedDisasterMaps = (ConcurrentHashMap<String, List<Disaster>>) obj;
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("lujingang", "initReadLocalEmergency 2");
			if (BackGroundService.handler != null) {
				Log.i("lujingang","initReadLocalEmergency3");

				// isGetDisaster is false only while the database row is read. It is set back to
				// true even when the read throws.
				BackGroundService.isGetDisaster = false;
				byte[] disasterData = null;
				try {
					Log.i("lujingang", "handler8 1" );
					if (com.zallania.jalsatec.utils.Constants.mContext != null) {
						Log.i("lujingang", "handler8 2" );
						Log.i("lujingang", "handler8 2 role=" +  ("" + role).trim().toLowerCase());
						DisasterDataBase disasterDataBase = new DisasterDataBase(
								com.zallania.jalsatec.utils.Constants.mContext);
						Log.i("lujingang", "handler8 3" );

						Log.i("lujingang", "handler8 4" );
						// The row key is the account followed by the trimmed, lowercased role,
						// e.g. account "a1" and role " Teacher " give "a1teacher".
						disasterData = disasterDataBase
								.findDisaster(com.zallania.jalsatec.utils.Constants.account
										+ ("" + role).trim().toLowerCase());
						try {
							if (disasterData != null) {
								Log.i("lujingang", "handler8 5 disasterData.len="+disasterData.length );
							}
						} catch (Exception e) {
						}

					}
				} catch (Exception e) {
					disasterData = null;
				}
				BackGroundService.isGetDisaster = true;
				Object obj = null;
				Log.i("lujingang", "initReadLocalEmergency6" );
				if (disasterData != null) {
					Log.i("lujingang", "initReadLocalEmergency6 data=" + disasterData.length );
					try {
						obj = byteArrayToObject(disasterData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i("lujingang", "initReadLocalEmergency7" );
				if (obj != null) {
					Log.i("lujingang", "initReadLocalEmergency8" );
					Map<String, List<Disaster>> saveDisasterMap = (Map<String, List<Disaster>>) obj;
					// A stored list for this role replaces the list just parsed from the file. If
					// there is no stored list, the parsed one stays.
					if (saveDisasterMap.get(("" + role).trim().toLowerCase()) != null) {
						Log.i("lujingang", "initReadLocalEmergency8-2" );
						disasterMaps.put(("" + role).trim().toLowerCase(), saveDisasterMap.get(("" + role).trim().toLowerCase()));
					}
				}
				if (disasterMaps != null) {
					Log.i("lujingang", "initReadLocalEmergency  disasterMaps.size 2="+ disasterMaps.size() );
				}
			} else {
				Log.i("lujingang", "initReadLocalEmergency4");

				byte[] disasterData = null;
				try {
					if (com.zallania.jalsatec.utils.Constants.mContext != null) {
						Log.i("lujingang", "initReadLocalEmergency5");
						DisasterDataBase disasterDataBase = new DisasterDataBase(
								com.zallania.jalsatec.utils.Constants.mContext);
						disasterData = disasterDataBase
								.findDisaster(com.zallania.jalsatec.utils.Constants.account
										+ ("" + role).trim().toLowerCase());
						try {
							Log.i("lujingang",
									"findDisaster  BackGroundService.disasterData="
											+ (disasterData == null)
											+ "role="
											+ ("" + role).trim().toLowerCase()
											+ "constant.role="
											+ BusinessConstants.role);
						} catch (Exception e) {
						}

					}
				} catch (Exception e) {
					disasterData = null;
				}
				Object obj = null;
				Log.i("lujingang", "initReadLocalEmergency6");
				if (disasterData != null) {
					Log.i("lujingang", "initReadLocalEmergency6 data="
							+ disasterData.length);
					try {
						obj = byteArrayToObject(disasterData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Log.i("lujingang", "initReadLocalEmergency7");
				if (obj != null) {
					Log.i("lujingang", "initReadLocalEmergency8");
					Map<String, List<Disaster>> saveDisasterMap = (Map<String, List<Disaster>>) obj;

					// This branch looks the role up lowercased but not trimmed, the same form
					// readEmergencyXmlData_V3_0 uses as its disasterMaps key.
					if (saveDisasterMap.get(("" + role).toLowerCase()) != null) {
						Log.i("lujingang", "initReadLocalEmergency8-1");
						disasterMaps.put(("" + role).toLowerCase(),
								saveDisasterMap.get(("" + role).toLowerCase()));
					}

				}

				if (disasterMaps != null) {
					Log.i("lujingang", "initReadLocalEmergency  disasterMaps.size 2="+ disasterMaps.size() );
				}
			}
			return returnDisasterList;
		} else {
			// On the success path this flag is left unchanged here; readLocalEmergencyXmlByPull
			// sets it once this method returns.
			readDataBaseEmergencyFinished = true;
		}
		return null;
	}

	public void readLocalEmergencyXmlByPull(final File mLocalEmergencyPath,
			final String role) {
		// Parses on a new thread. readDataBaseEmergencyFinished is false while it runs and true
		// afterwards, even if an exception was swallowed.
		new Thread() {
			@Override
			public void run() {
				readDataBaseEmergencyFinished = false;
				try {
					initReadLocalEmergency(mLocalEmergencyPath, role);
				} catch (Exception e) {
				}
				readDataBaseEmergencyFinished = true;
				super.run();
			}
		}.start();
	}

	/**
	 * 读取检查清单、灾难手册(V3.0版本的LOV)
	 * 
	 * @param emergencyXmlFile 灾难手册的xml文件
	 * @param role 角色
	 * @return 灾难检查清单树形目录
	 * @throws Exception
	 */
	public List<TreeNode> readEmergencyXmlData_V3_0(
			FileInputStream emergencyXmlFile, String role) throws Exception {
		// Builds one tree per role. Each disaster gets a level-1 node holding its actions, plus a
		// level-0 checklist node that collects only the actions with accepted check items.
		List<TreeNode> nodeChilds = new ArrayList<TreeNode>();
		List<Disaster> disasterChilds = new ArrayList<Disaster>();
		ArrayList<TreeNode> returnRoleTreeNodes = new ArrayList<TreeNode>();
		returnRoleTreeNodes.clear();

		// These fields carry state between parser events, so they are cleared before each
		// document. They must not be shared by two parses running at the same time.
		disaster = null;
		checkItemsMap = null;
		communicationMap = null;
		checklistDisasterNode = null;
		disasterNode = null;
		action = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(emergencyXmlFile, "UTF-8");

		int xmlEventType = xmlPullParser.getEventType();

		// 单独给building填值
		List<CheckItem> checkItems1 = new ArrayList<CheckItem>();
		List<CheckItem> checkItems2 = new ArrayList<CheckItem>();
		CheckItem checkItem = new CheckItem();
		// Stays 0 while parsing and becomes 1 only after a complete, exception-free parse.
		readOtherChecklistState = 0;
		int actionId = 0;
		boolean isNeedAddComm = true;
		int checkItemActionId=0;
		int checklistActionCount = 0;
		int disasterId = 0;
		String building = "";
		while (xmlEventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlEventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				Log.i("lujingang", "START_TAG parser.getName()="
								+ xmlPullParser.getName());
				if (xmlPullParser.getName().equals("disaster")) {
					disaster = new Disaster();
					String id = xmlPullParser.getAttributeValue(null, "id");
					String type = xmlPullParser
							.getAttributeValue(null, "type");
					if (type == null) {
						type = "";
					}
					disaster.setId(id);
					disaster.setType(type);
					disasterNode = new TreeNode(type);
					disasterNode.setLevel(1);
					disasterNode.setIsDirectory(true);
					disasterNode.setHasChild(true);
					disasterNode.setDisasterPosition(disasterId);

					checklistDisasterNode = new TreeNode(type);
					checklistDisasterNode.setLevel(0);
					checklistDisasterNode.setIsDirectory(true);
					checklistDisasterNode.setHasChild(true);
					checklistDisasterNode.setDisasterPosition(disasterId);

					checkItemsMap = new ConcurrentHashMap<String, List<CheckItem>>();
					communicationMap = new ConcurrentHashMap<String, List<Communication>>();
					// actionId restarts at 1 for every disaster, so the action keys below are only
					// unique within one disaster's maps.
					actionId = 0;
					checklistActionCount = 0;
				} else if (xmlPullParser.getName().equals("action")) {
					checkItems1 = new ArrayList<CheckItem>();
					checkItems2 = new ArrayList<CheckItem>();
					actionId++;
					action = xmlPullParser.getAttributeValue(null, "type");
					if (action == null) {
						action = "";
					}
					actionNode = new TreeNode(action);
					actionNode.setLevel(2);
					actionNode.setIsDirectory(false);
					actionNode.setHasChild(false);
					actionNode.setFatherName(disasterNode.getTitle());
					actionNode.setDisasterPosition(disasterId);
					actionNode.setPermissionRole(role);
					checkItems = new ArrayList<CheckItem>();
					communications = new ArrayList<Communication>();
					building = "";
					// Check items are rejected until a matching building tag appears inside this
					// action.
					isNeedAddComm = false;
					checkItemActionId = 0;
				} else if (xmlPullParser.getName().equals("building")) {// 添加检查清单的权限
					building = "" + xmlPullParser.getAttributeValue(null,
							"id");
					isNeedAddComm = false;
					try {
						// The building matches if it equals the user's building, ignoring case, or
						// is "all building".
						if (building.trim().toLowerCase().equals(
								("" + BusinessConstants.building)
										.toLowerCase())) {
							isNeedAddComm = true;
						} else if (building.trim().toLowerCase()
								.equals("all building")) {
							isNeedAddComm = true;
						}
					} catch (Exception e) {
					}

					Log.i("lujingang", "building=" + building + "userbuilding=" + BusinessConstants.building + "isNeedAddComm="+ isNeedAddComm);

				} else if (xmlPullParser.getName().equals("checkitem")) {
					Log.i("lujingang", "checkitem isNeedAddComm="+ isNeedAddComm);
					if (isNeedAddComm) {
						checkItemActionId++;
						String question = xmlPullParser
								.getAttributeValue(null, "name");
						String type = xmlPullParser.getAttributeValue(null,
								"type");

						Log.i("lujingang", "checkitem add name=" + question + "type=" + type );

						checkItem = new CheckItem();
						checkItem.setQuestion(question);
						checkItem.setType(type);
					} else {
						// A null item makes the option tags that follow it be dropped.
						checkItem = null;
					}

				} else if (xmlPullParser.getName().equals("option")) {
					String name = xmlPullParser.getAttributeValue(null,
							"name");
					String id = xmlPullParser.getAttributeValue(null, "id");
					Option option = new Option();
					option.setId(id);
					option.setName(name);
					option.setChoosed(false);
					if (checkItem != null) {
						checkItem.getOptions().add(option);
					}
				} else if (xmlPullParser.getName().equals("communication")) {
					String id = "" + xmlPullParser.getAttributeValue(null, "id");
					String name = "" + xmlPullParser.getAttributeValue(null, "name");
					Communication communication = new Communication();
					communication.setId(id);
					communication.setName(name);
					Log.i("lujingang", "communication name=" + name);
					// Communications are collected for every building, but they are stored only if
					// the action ends up with check items.
					communications.add(communication);
				} else if ("disasters".equals(xmlPullParser.getName())) {
					// Kept in a static, so the last "disasters" tag read wins.
					checklistUrl=xmlPullParser.getAttributeValue(null, "url");
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				Log.i("lujingang", "END_TAG parser.getName()=" + xmlPullParser.getName());

				if (xmlPullParser.getName().equals("disaster")) {
					disasterNode.setPermissionRole(role);
					Log.i("lujingang", "disasterNode.title=" + disasterNode.getTitle());
					try {

						// Actions are sorted with SortUtils.nodeComparator only when there are two
						// or more; sort errors are ignored.
						if (disasterNode.getChildNodes() != null&& disasterNode.getChildNodes().size() > 1) {
							Collections.sort(disasterNode.getChildNodes(),SortUtils.nodeComparator);
						}
					} catch (Exception e) {
					}

					returnRoleTreeNodes.add(disasterNode);
					// A disaster whose actions had no accepted check items gets no checklist node.
					if (checklistActionCount != 0) {
						nodeChilds.add(checklistDisasterNode);
					}

					// disasterId is the disaster's index in file order. The Disaster object and
					// both tree nodes share it.
					disaster.setDisasterPosition(disasterId);
					disaster.setQuestionStrings(checkItemsMap);
					disaster.setCommMap(communicationMap);
					disasterChilds.add(disaster);
					disasterId++;
				} else if (xmlPullParser.getName().trim().equals("action")) {
					Log.i("lujingang", "readaction1"+ (checkItems1.size() > 0)+ (checkItems2.size() > 0)+ (communications.size() > 0));
					// Actions with no accepted check items are left out of the disaster node and
					// both maps.
					if (checkItems1.size() > 0 || checkItems2.size() > 0) {
						Log.i("lujingang", "readaction2");
						if (checkItemActionId != 0) {
							actionNode.setActionId(actionId);
							checklistDisasterNode
									.addChild(actionNode);
							checklistActionCount++;
						}
						Log.i("lujingang", "readaction3");
						// Items for the user's own building take precedence: "all building" items
						// are used only when none matched it, and the two lists are never merged.
						if (checkItems1.size() > 0) {
							checkItems.addAll(checkItems1);
						} else if (checkItems2.size() > 0) {
							checkItems.addAll(checkItems2);
						}
						Log.i("lujingang", "action=" + action
								+ "checkItems.size=" + checkItems.size()
								+ "actionId=" + actionId);
						// Key is the trimmed action type plus its position, e.g. the third action
						// "Evacuate" gives "Evacuate3". communicationMap uses the same key.
						checkItemsMap.put(action.trim() + actionId,
								checkItems);

						Log.i("lujingang","add communication action=" + action+ "actionId=" + actionId + "communications.size="+ communications.size() + "key="+ (action.trim()+ actionId));

						communicationMap.put(action.trim()+ actionId,communications);

						disasterNode.addChild(actionNode);
					}
				} else if (xmlPullParser.getName().equals("checkitem")) {
					Log.i("lujingang", "end checkitem building="+ building + (building.trim().toLowerCase().equals("all building")) + (checkItem != null));
					if (checkItem != null) {
						// At this point the building is compared trimmed but
						// BusinessConstants.building is not, so an item can be accepted at the
						// start tag yet fall into neither list here.
						if (building
								.trim()
								.toLowerCase()
								.equals(("" + BusinessConstants.building)
										.toLowerCase())) {
							checkItems1.add(checkItem);
						} else if (building.trim().toLowerCase()
								.equals("all building")) {
							checkItems2.add(checkItem);
						}
					}
				}
				break;
			}
			xmlEventType = xmlPullParser.next();
		}
		Log.i("lujingang", "disasterMaps role=" + role + "tempdDisastersList="+ disasterChilds.size());
		// Replaces any earlier list for this role, so data from the file wins until the database
		// merge in initReadLocalEmergency.
		disasterMaps.put(("" + role).toLowerCase(), disasterChilds);

		Log.i("lujingang", "handler=null mainactivity handler12");
		
		try {
			if (returnRoleTreeNodes.size() > 1) {
				Collections.sort(returnRoleTreeNodes,
						SortUtils.nodeComparator);
			}
		} catch (Exception e) {
		}

		// Only the first role node whose title matches, trimmed and ignoring case, receives the
		// new children.
		for (int i = 0; i < checklistRoleTreeNodes.size(); i++) {
			if (checklistRoleTreeNodes.get(i).getTitle().trim().toLowerCase()
					.equals(("" + role).trim().toLowerCase())) {
				Log.i("lujingang",
						"add roleTreenode mainactivity handler12 list.size="
								+ returnRoleTreeNodes.size());
				checklistRoleTreeNodes.get(i).setChildNodes(
						returnRoleTreeNodes);
				break;
			}
		}

		readOtherChecklistState = 1;

		Log.i("lujingang", "readFinished2");
		return returnRoleTreeNodes;
	}

	public List<TreeNode> readEmergencyXmlData(
			FileInputStream emergencyXmlFile, String role) throws Exception {
		List<TreeNode> returnRoleTreeNodes = readEmergencyXmlData_V3_0(emergencyXmlFile, role);
		return returnRoleTreeNodes;
	}

	public byte[] getDisasterByteData() {
		if (com.zallania.jalsatec.utils.Constants.mContext != null) {
			DisasterDataBase disasterDataBase = new DisasterDataBase(
					com.zallania.jalsatec.utils.Constants.mContext);
			byte[] data = disasterDataBase
					.findDisaster(com.zallania.jalsatec.utils.Constants.account);
			return data;
		}
		return null;
	}

	public byte[] getDisasterByteDataByRole(String role) {
		if (com.zallania.jalsatec.utils.Constants.mContext != null) {
			DisasterDataBase disasterDataBase = new DisasterDataBase(
					com.zallania.jalsatec.utils.Constants.mContext);
			byte[] data = disasterDataBase
					.findDisaster(com.zallania.jalsatec.utils.Constants.account
							+ role);
			return data;
		}
		return null;
	}

	/**
	 * 读取map信息
	 * 
	 * @param mapXmlFile map信息文件
	 * @throws Exception
	 */
	public void readMapData(FileInputStream mapXmlFile) throws Exception {

		TreeNode rootTreeNode = null;
		TreeNode mapTreeNode = null;

		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(mapXmlFile, "UTF-8");

		int xmlEventType = xmlPullParser.getEventType();

		while (xmlEventType != XmlPullParser.END_DOCUMENT) {
			switch (xmlEventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("unit")) {
					String name = xmlPullParser.getAttributeValue(null, "name");
					String id = xmlPullParser.getAttributeValue(null, "id");
					rootTreeNode = new TreeNode(name);
					rootTreeNode.setHasChild(true);
					rootTreeNode.setHasParent(true);
					rootTreeNode.setLevel(0);
					rootTreeNode.setIsDirectory(true);
					rootTreeNode.setSchoolId(id);

					MyXml myXml = mapUrls.get("" + id);
					// A unit needs updating only when mapUrls has an entry for its id that is not
					// yet marked read.
					if (myXml != null && !myXml.isReaded()) {
						rootTreeNode.setNeedUpdate(true);
					} else {
						rootTreeNode.setNeedUpdate(false);
					}
				} else if (xmlPullParser.getName().equals("map")
						&& rootTreeNode != null) {
					String id = xmlPullParser.getAttributeValue(null, "id");
					String url = xmlPullParser.getAttributeValue(null, "url");
					if (id == null) {
						id = "";
					}
					String mapName = "";
					if (url != null) {
						// The map name is the last path segment, e.g. "maps/floor%201.png" gives
						// "floor%201.png". A URL with no slash keeps the whole string.
						mapName = url.substring(url.lastIndexOf("/") + 1);
					} else {
						url = "";
					}
					if (mapName == null) {
						mapName = "";
					}
					mapTreeNode = new TreeNode(id);
					mapTreeNode.setHasChild(false);
					mapTreeNode.setHasParent(true);
					mapTreeNode.setLevel(1);
					mapTreeNode.setIsDirectory(false);
					mapTreeNode.setMapName(mapName);
					mapTreeNode.setFatherName(rootTreeNode.getSchoolId());
					mapTreeNode.setMapUrl(url);

					rootTreeNode.addChild(mapTreeNode);

					if (url != null && !url.trim().equals("")) {
						try {
							// The "%20" replacement happens after setMapName, so the node keeps
							// the encoded name. The local file is checked as "floor_1.png".
							mapName = mapName.replace("%20", "_");
							File fileName = new File(
									com.zallania.jalsatec.utils.Constants
											.getSDPath()
											+ "/JalsaTec/"
											+ com.zallania.jalsatec.utils.Constants.account
											+ "/organization/"
											+ com.zallania.jalsatec.utils.Constants.account
											+ "/map/" + mapName);
							if (!fileName.exists()) {
								// A missing local map file flags the evacuation data as changed.
								EvacutionActivity.isChanged = true;
							}
						} catch (Exception e) {
						}
					}
				}
				break;
			case XmlPullParser.TEXT:
				break;
			case XmlPullParser.END_TAG:
				if (rootTreeNode != null && xmlPullParser.getName().equals("unit")) {
					if (rootTreeNode != null && rootTreeNode.getChildNodes() != null && rootTreeNode.getChildNodes().size() > 1) {
						Collections.sort(rootTreeNode.getChildNodes(),
								SortUtils.nodeComparator);
					}
					// Carries over the expanded state of the previous node for the same school id,
					// so a re-read does not collapse an open unit.
					TreeNode oldTreeNode = mapTreeNodes.get(rootTreeNode
							.getSchoolId());
					if (oldTreeNode != null && oldTreeNode.isExpanded()) {
						rootTreeNode.setExpanded(true);
					}

					// Each unit replaces its whole entry, so maps removed from the file disappear
					// from the tree.
					mapTreeNodes.put(rootTreeNode.getSchoolId(), rootTreeNode);
					if (EvacutionActivity.handler != null) {
						EvacutionActivity.handler.sendEmptyMessage(3);
					}
				}
				break;
			}
			xmlEventType = xmlPullParser.next();
		}
	}

	public void readMapXmlByPull(final FileInputStream fileInputStream,
			final String uintId) {
		new Thread() {
			@Override
			public void run() {
				if (fileInputStream == null) {
					return;
				}
				try {
					Log.i("lujingang", "readMapXmlByPull  unitId=" + uintId);
					readMapData(fileInputStream);
					if (EvacutionActivity.handler != null) {
						EvacutionActivity.handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// On a parse failure, the stored "map_" + uintId preference is emptied and the
					// unit's MyXml is marked unread. Its root node is then flagged for update on
					// the next read.
					try {
						if (com.zallania.jalsatec.utils.Constants.mContext != null) {
							SharedPreferences sharedPreferences = com.zallania.jalsatec.utils.Constants.mContext
									.getSharedPreferences(
											"xml"+ com.zallania.jalsatec.utils.Constants.account,
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("map_" + uintId, "");
							editor.commit();

							MyXml sMyXml = mapUrls.get("" + uintId);
							if (sMyXml != null) {
								sMyXml.setReaded(false);
								mapUrls.put("" + uintId, sMyXml);
							}
						}
					} catch (Exception e2) {
					}
				}
				super.run();
			}
		}.start();
	}

}
