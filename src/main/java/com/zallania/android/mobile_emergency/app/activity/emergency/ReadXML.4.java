package com.zallania.android.mobile_emergency.app.activity.emergency;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.EvacutionActivity;
import com.zallania.android.mobile_emergency.app.activity.evacution.ReadMapImage;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.EnvacutionMap;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReadXML {
	public static boolean readMapFinished;
	public static boolean isReadNetWorkMapXmlError = false;
	public static ConcurrentHashMap<String, TreeNode> mapTreeNodes = new ConcurrentHashMap<String, TreeNode>();
	public static boolean isReadLocalMapXmlError = false;
	public static ConcurrentHashMap<String, MyXml> mapUrls = new ConcurrentHashMap<String, MyXml>();
	FileOutputStream mapFileOutputStream;
	int readMapcount = 0;
	
	/**
	 * 从地图xml文件里读取信息并生成对象。
	 */
	public void readMapXml() {
		new Thread(){
			int detectMapsDownloadThreads = 0;
			String mapSchoolName = "";

			@Override
			public void run() {
				isReadNetWorkMapXmlError = false;
				readMapFinished = false;
				readMapcount = JNIMsgProxy.mapUrlList.size();
				List<Integer> needDownloadMaps = new ArrayList<Integer>();
				SharedPreferences xmlPreferences = null;
				if(Constants.mContext!=null){
					xmlPreferences = Constants.mContext.getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
				}

				for(int i=0;i<JNIMsgProxy.mapUrlList.size();i++){
					try{
						String unitId = JNIMsgProxy.mapUrlList.get(i).getUnitId();
						TreeNode treeNode = mapTreeNodes.get(unitId);
						if(treeNode!=null){
							List childNodes = treeNode.getChildNodes();
							for(int k=0;k<childNodes.size();k++){
								TreeNode innerTreeNode = (TreeNode)childNodes.get(k);
								String name = innerTreeNode.getMapName().replace("%20", "_");
								File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
								if(file.exists()){
									file.delete();
								}
							}
						}

						if(EvacutionActivity.handler!=null){
							EvacutionActivity.handler.sendEmptyMessage(6);
						}
					}
					catch(Exception e){

					}
				}
				for(int i=0;i<JNIMsgProxy.mapUrlList.size();i++){
					if(JNIMsgProxy.mapUrlList.get(i).getUrl()!=null && !JNIMsgProxy.mapUrlList.get(i).getUrl().trim().equals("")){
						if(JNIMsgProxy.mapUrlList.get(i).getUrl()!=null && JNIMsgProxy.mapUrlList.get(i).getUrl().trim().equals("null")){
							readMapcount--;
							if(xmlPreferences != null){		
								try {
									SharedPreferences.Editor editor = xmlPreferences.edit();
									editor.putString("map_"+JNIMsgProxy.mapUrlList.get(i).getUnitId().trim(), JNIMsgProxy.mapUrlList.get(i).getVersion());			
									editor.commit();			
								} catch (Exception e) {
									MyLog.write("lujingang", "ReadXml 1255 error="+e.toString());					
								}
							}
							continue;
						}

						InputStream inputStream = openConn(JNIMsgProxy.mapUrlList.get(i).getUrl());
						SharedPreferences finalXmlPreferences = xmlPreferences;
						try{
							if(JNIMsgProxy.mapUrlList.get(i).getUrl()!=null && !JNIMsgProxy.mapUrlList.get(i).getUrl().trim().equals("")){
								String outMapSchoolName = JNIMsgProxy.mapUrlList.get(i).getUrl().trim().substring(0, JNIMsgProxy.mapUrlList.get(i).getUrl().trim().lastIndexOf("/"));
								mapSchoolName = outMapSchoolName.substring(outMapSchoolName.lastIndexOf("/")).replace("%20", " ");
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}

						if(inputStream == null){
							try{
								inputStream = openConn(JNIMsgProxy.mapUrlList.get(i).getUrl());
							}
							catch (Exception e){

							}

							if(inputStream == null){
								isReadNetWorkMapXmlError = true;
								readMapcount--;
								continue;
							}
						}
						boolean isMapFinished =false;
						isMapFinished = readMap(i,inputStream);
						if(!isMapFinished){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							try{
								inputStream = openConn(JNIMsgProxy.mapUrlList.get(i).getUrl());
								isMapFinished = readMap(i,inputStream);
							}
							catch (Exception e){

							}
						}
						if(!isMapFinished){
							readMapcount--;
							isReadNetWorkMapXmlError = true;
							continue;
						}
						else {
							try {
								File xmlFile = new File(Constants.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/organization/" + Constants.account
										+ "/xml/temp" + i + "_map.xml");

								if(xmlFile.length()>0){
									File file2 = new File(Constants.getSDPath()
											+ "/JalsaTec/" + Constants.account
											+ "/organization/" + Constants.account
											+ "/xml/" + "map/"+ JNIMsgProxy.mapUrlList.get(i).getUnitId() + ".xml");

									xmlFile.renameTo(file2);
									needDownloadMaps.add(i);
									if(mapUrls.get("" + JNIMsgProxy.mapUrlList.get(i).getUnitId())!=null){
										mapUrls.get("" + JNIMsgProxy.mapUrlList.get(i).getUnitId()).setReaded(true);
									}
									if(finalXmlPreferences!=null){							
										try {
											SharedPreferences.Editor editor = finalXmlPreferences.edit();
											editor.putString("map_"+JNIMsgProxy.mapUrlList.get(i).getUnitId(), JNIMsgProxy.mapUrlList.get(i).getVersion());			
											editor.commit();	
											MyXml xmlValueDownLoad = mapUrls.get("" + JNIMsgProxy.mapUrlList.get(i).getUnitId());
											if(xmlValueDownLoad!=null){
												xmlValueDownLoad.setReaded(true);
												
												mapUrls.put("" + JNIMsgProxy.mapUrlList.get(i).getUnitId(), xmlValueDownLoad);
											}

										} catch (Exception e) {
										}
									}
									readMapXmlByPull(new FileInputStream(file2),JNIMsgProxy.mapUrlList.get(i).getUnitId());
								}
							} catch (Exception e) {
								e.printStackTrace();
								isReadNetWorkMapXmlError = true;
								continue;
							}
						}
					}
					else {
						readMapcount--;
						String mapFilePath = Constants.getSDPath()+ "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/xml/" + "map/"+ JNIMsgProxy.mapUrlList.get(i).getUnitId() + ".xml";
						File mapFile = new File(mapFilePath);
						if(mapFile.exists()) {
							Log.i("lujingang", "delete1:1271");
							deleteFileSafely(mapFile);
						}
						if(xmlPreferences != null){
							try {
								SharedPreferences.Editor editor = xmlPreferences.edit();
								editor.putString("map_"+JNIMsgProxy.mapUrlList.get(i).getUnitId().trim(), JNIMsgProxy.mapUrlList.get(i).getVersion());
								editor.commit();
							} catch (Exception e) {
								MyLog.write("lujingang", "ReadXml 1235 error=" + e.toString());
							}
						}
					}
				}

				final List<Boolean> isMapinished = new ArrayList<Boolean>();
				detectMapsDownloadThreads = 0;
				for(int i=0;i<needDownloadMaps.size();i++){
					if(Constants.isOffline){
						readMapFinished = true;
						break;
					}
					
					// 最多同时运行3个下载线程。
					while(detectMapsDownloadThreads>=3){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(Constants.isOffline){
							readMapFinished = true;
							break;
						}
					}
					
					detectMapsDownloadThreads++;
					int mapInt = needDownloadMaps.get(i);
					new Thread(){

						@Override
						public void run() {

							List<Boolean> itemMapsIntegers = new ArrayList<Boolean>();
							List<Boolean> isDownloadFailureList = new ArrayList<Boolean>();
							List<Boolean> saveVersion = new ArrayList<Boolean>();
							saveVersion.add(true);
							String uId = "";

							try{

								uId = JNIMsgProxy.mapUrlList.get(mapInt).getUnitId().trim();
								ReadMapImage(uId, itemMapsIntegers, isDownloadFailureList,saveVersion);

							}
							catch (Exception e){

							}

							if(EvacutionActivity.handler!=null){
								EvacutionActivity.handler.sendEmptyMessage(3);	
							}
							isMapinished.add(true);
							MyLog.write("lujingang", "update isMapinished uId=" + uId);
							detectMapsDownloadThreads--;
							super.run();
						}

					}.start();
				}
				MyLog.write("lujingang", "update map 2 size=" + isMapinished.size() + " " + needDownloadMaps.size());
				//等待地图下载完成。
				while(isMapinished.size() < needDownloadMaps.size()){
					Log.i("lujingang","update map 3 size1="+needDownloadMaps.size()+"size2="+isMapinished.size());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				MyLog.write("lujingang", "update map 4");
				//开始处理本地已有的地图，先确保所有地图都有了。
				List<String> anotherNetworkLinks = new ArrayList<String>();
				try{
					Set<String> keys = mapTreeNodes.keySet();
					for(String innerKey:keys){
						TreeNode treeNode = mapTreeNodes.get(innerKey);
						List childNodes = treeNode.getChildNodes();
						if(childNodes!=null && childNodes.size()>0){
							for(int k=0;k<childNodes.size();k++){
								TreeNode innerTreeNode = (TreeNode)childNodes.get(k);
								String name = innerTreeNode.getMapName().replace("%20", "_");
								File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
								if(!file.exists()){
									anotherNetworkLinks.add(innerTreeNode.getMapUrl());
									continue;
								}
							}
						}
						else {
							File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
									+ "/organization/" + Constants.account + "/xml/"
									+ "map/" + treeNode.getSchoolId()+".xml");
							if (file.exists()) {
								readMapXmlByPull(new FileInputStream(file),treeNode.getSchoolId());
								List childNodes1 = treeNode.getChildNodes();
								if(childNodes1!=null && childNodes1.size()>0){
									for(int k=0;k<childNodes1.size();k++){
										TreeNode innerTreeNode = (TreeNode)childNodes1.get(k);
										String name = innerTreeNode.getMapName().replace("%20", "_");
										File file1 = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
										if(!file1.exists()){
											anotherNetworkLinks.add(innerTreeNode.getMapUrl());
											continue;
										}
									}
								}
							}
						}
					}
				}
				catch (Exception e){

				}
				MyLog.write("lujingang","update map 5="+ anotherNetworkLinks.size());
				try {
					for(int i=0;i<anotherNetworkLinks.size();i++){
						String link = anotherNetworkLinks.get(i);
						if(link!=null){
							String name = link.substring(link.lastIndexOf("/") + 1);
							boolean isDownloadedSuccess = false;

							for(int j=0;j<2;j++){
								ReadMapImage readMapImage = new ReadMapImage();
								try{
									if(link.indexOf("https")>=0){
										isDownloadedSuccess = readMapImage.initImageViewHttps(link,name);
									}
									else {
										isDownloadedSuccess = readMapImage.initImageViewHttp(link,name);
									}
								}
								catch (Exception e){

								}
								if(isDownloadedSuccess){
									break;
								}
							}
							if(EvacutionActivity.handler!=null){
								EvacutionActivity.handler.sendEmptyMessage(6);	
							}
						}
					}
				}
				catch (Exception e){

				}


				//对比服务器端地图，有未读取的地图则设置isChanged。
				MyLog.write("lujingang", "update map 6");
				boolean isChanged = false;
				for(Map.Entry<String, MyXml> myEntry:mapUrls.entrySet()){
					if(!myEntry.getValue().isReaded()){
						isChanged = true;
						break;
					}
				}
				
				
				if(!isChanged){
					//再对比存在本地的地图文件。
					try{
						Set<String> keys = mapTreeNodes.keySet();
						for(String innerKey:keys){
							TreeNode treeNode = mapTreeNodes.get(innerKey);
							if(treeNode.isNeedUpdate()){
								isChanged = true;
								break;
							}
							List childNodes = treeNode.getChildNodes();
							for(int k=0;k<childNodes.size();k++){
								TreeNode innerTreeNode = (TreeNode)childNodes.get(k);
								String name = innerTreeNode.getMapName().replace("%20", "_");
								File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account+ "/organization/"+ Constants.account+ "/map/"+name);
								if(!file.exists()){
									isChanged = true;
									break;
								}
							}
						}
					}
					catch (Exception e){

					}
				}
				readMapFinished = true;
				MyLog.write("lujingang", "update map 6 isChanged="+isChanged+EvacutionActivity.isChanged);
				
				if(!isChanged){
					EvacutionActivity.isChanged = false;
				}
				else {
					EvacutionActivity.isChanged = true;
				}
				
				if(BusinessMainActivity.handler!=null){
					BusinessMainActivity.handler.sendEmptyMessage(11);
				}

				if(EvacutionActivity.handler!=null){
					EvacutionActivity.handler.sendEmptyMessageDelayed(2,100);
				}
				super.run();
			}

		}.start();

	}

	/**
	 * 保存获取到的地图文件信息。
	 * @param inputStream XML流对象
	 */
	public boolean readMap(int i,InputStream inputStream) {	

		try {
			File file1 = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account
					+ "/xml");
			if(!file1.exists()){
				file1.mkdirs();
			}

			File file = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account
					+ "/xml/temp" + i + "_map.xml");
			if(file.exists()){
				deleteFileSafely(file);
			}
			mapFileOutputStream = new FileOutputStream(
					Constants.getSDPath()
							+ "/JalsaTec/" + Constants.account
							+ "/organization/" + Constants.account
							+ "/xml/temp" + i + "_map.xml");
			byte[] buffer = new byte[30];
			int len_ = 0;
			while ((len_ = inputStream.read(buffer)) != -1) {
				mapFileOutputStream.write(buffer, 0, len_);
			}
			mapFileOutputStream.flush();
			inputStream.close();
			mapFileOutputStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	} 


	/**
	 * 下载地图xml中列出的地图图片。
	 */
	public void ReadMapImage(String unitId,List<Boolean> isMapinished,List<Boolean> detectMapsThreads,List<Boolean> saveVersion) {
		String schoolName ="";
		{
			List<EnvacutionMap> listMaps = new ArrayList<EnvacutionMap>();
			File file = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account
					+ "/organization/" + Constants.account
					+ "/xml/" + "map/"+ unitId + ".xml");
			if(file.exists()){
				InputStream inputStream;
				try {
					inputStream = new FileInputStream(file);

					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();

					DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
					} catch (ParserConfigurationException e) {
						isReadLocalMapXmlError = true;
						e.printStackTrace();
						return;
					}

					Document document;
					try {
						document = builder.parse(inputStream);
					} catch (SAXException e) {
						e.printStackTrace();
						isReadLocalMapXmlError = true;
						return;
					} catch (IOException e) {
						e.printStackTrace();
						isReadLocalMapXmlError = true;
						return;
					}

					if (document == null) {
						isReadLocalMapXmlError = true;
						return;
					}
					if(document.getDocumentElement() == null){
						isReadLocalMapXmlError = true;
						return;
					}
					/*
					 *
					 *<evacuation>
    					<unit id="Designer">
       						 <map  id="1" name="Map-1" url="..."/> 
   						</unit>
          				<unit id="AAAA">
 						</unit>
    				</evacuation>
					 *
					 */
					NodeList unitNodes = document.getDocumentElement().getElementsByTagName("unit");
					for(int i = 0; i < unitNodes.getLength(); i++){
						Element unitElement = (Element)unitNodes.item(i);
						NodeList mapNodes = unitElement.getElementsByTagName("map");
						schoolName = unitElement.getAttribute("id");
						for(int m = 0; m < mapNodes.getLength(); m++){
							EnvacutionMap map = new EnvacutionMap();	
							map.setSchooleName(schoolName);
							Element mapElement = (Element)mapNodes.item(m);
							String url = mapElement.getAttribute("url");
							String id = mapElement.getAttribute("id").trim();
							String mapName = url.substring(url.lastIndexOf("/") + 1);

							url = url.trim().replace(" ", "%20");
							map.setUrl(url);
							map.setName(id);
							map.setMapName(mapName);

							if(url!=null && !url.trim().equals("")){
								listMaps.add(map);
							}

						}
						List<Integer> itemMapsIntegers = new ArrayList<Integer>();
						for(int n=0;n<listMaps.size();n++){
							// 最多同时运行5个下载线程。
							while(detectMapsThreads.size()>=5){
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							detectMapsThreads.add(true);
							int mapIndex = n;
							new Thread(){

								@Override
								public void run() {

									itemMapsIntegers.add(mapIndex);
									boolean isDownloadedSuccess = false;

									for(int j=0;j<2;j++){
										ReadMapImage readMapImage = new ReadMapImage();
										try{
											String urlMap = listMaps.get(mapIndex).getUrl();

											if(urlMap.indexOf("https")>=0){
												isDownloadedSuccess = readMapImage.initImageViewHttps(urlMap,listMaps.get(mapIndex).getMapName());										
											}
											else {

												isDownloadedSuccess = readMapImage.initImageViewHttp(urlMap,listMaps.get(mapIndex).getMapName());
											}
										}
										catch (Exception e){

										}
										if(readMapFinished){
											if(EvacutionActivity.handler!=null){
												EvacutionActivity.handler.sendEmptyMessage(2);	
											}
										}

										if(isDownloadedSuccess){
											break;
										}
									}

									if(!isDownloadedSuccess){
										saveVersion.set(0,false);
									}
									else {
										saveVersion.set(0,true);
									}


									isMapinished.add(true);
									detectMapsThreads.remove(0);
									super.run();
								}

							}.start();
						}

						// 最多等待120秒，直到所有地图下载结束。
						int detect = 0;
						while(detect<120){
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(isMapinished.size()>=listMaps.size()){
								break;
							}


							detect ++;
						}

						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					isReadLocalMapXmlError = true;
					return;
				}
			}
		}

	}

}
