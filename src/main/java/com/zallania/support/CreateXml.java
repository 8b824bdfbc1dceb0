/*
 * Builds small XML documents with the W3C DOM API from lists of app entities (checklist and form
 * items, roster properties, group or circle members, alerts, tip options, students) and writes
 * each one as a file under the directory returned by Constants.getSDPath(). Every public method
 * runs the same three phases: it creates a fresh Document with a named root element, appends one
 * child element per input entry, then serializes the root through an indenting Transformer into
 * memory and writes those bytes to a fixed subfolder, creating the folder first. The doc and
 * eleRoot fields carry the document under construction from the first phase to the other two, so
 * each call replaces whatever the previous call left there. Errors in building or writing are
 * caught and printed rather than thrown, so callers get no signal that a file was not written.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.entity.CheckItem;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.Property;
import com.zallania.jalsatec.entity.Roster;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.entity.XMLAttributeEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CreateXml {
	/**
	 * Root element of the document currently being built. Each save method assigns it at the
	 * start, and its loops append children to it, so it only ever refers to the most recent call's
	 * root.
	 */
	Element eleRoot;
	/**
	 * Document under construction, replaced at the start of every method. Two calls running at
	 * once on one instance would overwrite each other's document halfway through, so calls on a
	 * shared instance must not overlap.
	 */
	Document doc;
	public CreateXml(){
		
	}
	
	/**
	 * Writes each CheckItem as a "disaster" element under a "disasters" root, numbering the ids
	 * itself rather than taking them from the items. The result goes to
	 * favorites/checklist/<fun>.xml under the SD path.
	 */
	public void saveChecklistXml(List<CheckItem> checkItems,String fun) 
    {
        // Sequential id source for the loop. It is pre-incremented, so the first element gets id
        // 1, not 0.
        int iCounter = 0;  
  
        // Creates the empty document and its root. Any exception here is swallowed, and doc then
        // keeps its earlier value, which is null on a fresh instance, so the createElement calls
        // below would throw NullPointerException out of this method.
        try  
               {  
               DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
               DocumentBuilder builder = factory.newDocumentBuilder();  
               
               doc = builder.newDocument();  
               doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

               eleRoot = doc.createElement("disasters");  
               doc.appendChild(eleRoot);
               }catch (Exception e) {} 
        
        
        // Runs in list order. An empty list still produces a file that holds only the empty root
        // element.
        for (int i=0;i<checkItems.size();i++)  
        {  
        	CheckItem checkItem=checkItems.get(i);
            Element nodeStudent = doc.createElement("disaster");  

            nodeStudent.setAttribute("type",checkItem.getType());  
            nodeStudent.setAttribute("name",checkItem.getName());  

            // Pre-increment inside the concatenation gives ids "1", "2", "3" for three items,
            // whatever order or ids the items themselves carry.
            nodeStudent.setAttribute("id",++iCounter+"");
            nodeStudent.setAttribute("value",checkItem.getValue());  
      

      
            if(null != eleRoot)  
                {  
                eleRoot.appendChild(nodeStudent);  
                }  
        }  
  
        // Serializes the finished tree to a string and writes it to disk. Only the checked
        // transform and IO exceptions listed below are caught here.
        try  
               {  
               Properties props = new Properties();                     
               props.setProperty(OutputKeys.INDENT , "yes");  
               props.setProperty(OutputKeys.MEDIA_TYPE , "xml");  
               props.setProperty(OutputKeys.VERSION , "1.0");  
               props.setProperty(OutputKeys.ENCODING , "utf-8");  
               props.setProperty(OutputKeys.METHOD , "xml");  
               // With the declaration omitted, the file starts directly with the root element and
               // has no leading <?xml ...?> line. INDENT puts each child element on its own line.
               props.setProperty(OutputKeys.OMIT_XML_DECLARATION , "yes");  
        
                 

               TransformerFactory tf = TransformerFactory.newInstance();  
               Transformer former = tf.newTransformer();  
               former.setOutputProperties(props);  
               // Only the root element is serialized, so anything attached to the document outside
               // the root does not appear in the output.
               DOMSource source = new DOMSource(doc.getDocumentElement());  
               ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
               StreamResult result = new StreamResult(outputStream);  

               former.transform( source, result );                 
               // The transformer wrote UTF-8 bytes, and toString decodes them with the platform
               // default charset. On Android that default is UTF-8, so the text survives the round
               // trip.
               String xmlStr=outputStream.toString();
               // mkdirs creates any missing parent folders too. Its return value is ignored, and
               // if it fails, the FileOutputStream below throws FileNotFoundException, which is
               // caught further down.
               File path=new File(Constants.getSDPath()+"/iJalsaTec/favorites/checklist");
               
			if (!path.exists()) {			
				path.mkdirs();	
			}
               // Opening the stream truncates an existing file of the same name, so saving again
               // under the same fun replaces the earlier list completely.
               FileOutputStream out = new FileOutputStream(Constants.getSDPath()+"/iJalsaTec/favorites/checklist/"+fun+".xml");  
               try {
               // getBytes encodes with the platform default charset again, which reverses the
               // decode done by toString.
               out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);  
               out.flush();  
               } finally {
               out.close();  
               }
               }  
        catch (TransformerConfigurationException e)  
               {  
               // Each catch only prints the stack trace and lets the method return normally, so a
               // caller cannot tell a written file from a failed one.
               e.printStackTrace();  
               }  
        catch (TransformerFactoryConfigurationError e)  
               {  
               e.printStackTrace();  
               }  
        catch (TransformerException e)  
               {  
               e.printStackTrace();  
               }  
        catch (FileNotFoundException e)  
               {  
               e.printStackTrace();  
               }
        catch (IOException e)  
               {  
               e.printStackTrace();  
               }  
        
    }
	
	/**
	 * Same layout and element names as saveChecklistXml, but each element keeps the item's own id.
	 * The output goes to favorites/form/<fun>.xml instead of the checklist folder.
	 */
	public void saveFormXml(List<CheckItem> formItems,String fun) 
    {
        try  
               {  
               DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
               DocumentBuilder builder = factory.newDocumentBuilder();  
               
               doc = builder.newDocument();  
               doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

               eleRoot = doc.createElement("disasters");  
               doc.appendChild(eleRoot);
               }catch (Exception e) {} 
        
        
        for (int i=0;i<formItems.size();i++)  
        {  
        	CheckItem checkItem=formItems.get(i);
            Element nodeStudent = doc.createElement("disaster");  

            nodeStudent.setAttribute("type",checkItem.getType());  
            nodeStudent.setAttribute("name",checkItem.getName());  

            // The id is copied unchanged from the item, so duplicate or missing ids pass straight
            // into the file. This differs from the generated 1, 2, 3… numbering used for
            // checklists.
            nodeStudent.setAttribute("id",checkItem.getId());
            nodeStudent.setAttribute("value",checkItem.getValue());  
      

      
            if(null != eleRoot)  
                {  
                eleRoot.appendChild(nodeStudent);  
                }  
        }  
  
        try  
               {  
               Properties props = new Properties();                     
               props.setProperty(OutputKeys.INDENT , "yes");  
               props.setProperty(OutputKeys.MEDIA_TYPE , "xml");  
               props.setProperty(OutputKeys.VERSION , "1.0");  
               props.setProperty(OutputKeys.ENCODING , "utf-8");  
               props.setProperty(OutputKeys.METHOD , "xml");  
               props.setProperty(OutputKeys.OMIT_XML_DECLARATION , "yes");  
        
                 

               TransformerFactory tf = TransformerFactory.newInstance();  
               Transformer former = tf.newTransformer();  
               former.setOutputProperties(props);  
               DOMSource source = new DOMSource(doc.getDocumentElement());  
               ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
               StreamResult result = new StreamResult(outputStream);  

               former.transform( source, result );                 
               String xmlStr=outputStream.toString();
               File path=new File(Constants.getSDPath()+"/iJalsaTec/favorites/form");
               
			if (!path.exists()) {			
				path.mkdirs();	
			}
               FileOutputStream out = new FileOutputStream(Constants.getSDPath()+"/iJalsaTec/favorites/form/"+fun+".xml");  
               try {
               out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);  
               out.flush();  
               } finally {
               out.close();  
               }
               }  
        catch (TransformerConfigurationException e)  
               {  
               e.printStackTrace();  
               }  
        catch (TransformerFactoryConfigurationError e)  
               {  
               e.printStackTrace();  
               }  
        catch (TransformerException e)  
               {  
               e.printStackTrace();  
               }  
        catch (FileNotFoundException e)  
               {  
               e.printStackTrace();  
               }
        catch (IOException e)  
               {  
               e.printStackTrace();  
               }  
        
    }
	

	/**
	 * Writes each Roster as a "student" element under a "Roster" root, turning every Property into
	 * an attribute of that element. The output goes to favorites/roster/<fun>.xml.
	 */
	public void saveRosterXml(List<Roster> rosters,String fun) 
    {
        try  
               {  
               DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
               DocumentBuilder builder = factory.newDocumentBuilder();  
               
               doc = builder.newDocument();  
               doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

               eleRoot = doc.createElement("Roster");  
               doc.appendChild(eleRoot);
               }catch (Exception e) {} 
        
        
        for (int i=0;i<rosters.size();i++)  
        {  
        	Roster roster=rosters.get(i);
            Element nodeStudent = doc.createElement("student");  

            List<Property> properties=roster.getProperties();
            // Property names become attribute names as they are. If two properties share a name,
            // setAttribute replaces the value, so the later property in the list wins.
            for(int j=0;j<properties.size();j++){
            	nodeStudent.setAttribute(properties.get(j).getName(),properties.get(j).getValue());  
            }
            // Set after the property loop, so every student is written with state "0" even if one
            // of its properties is itself named "state".
            nodeStudent.setAttribute("state","0");
            if(null != eleRoot)  
                {  
                eleRoot.appendChild(nodeStudent);  
                }  
        }  
  
        try  
               {  
               Properties props = new Properties();                     
               props.setProperty(OutputKeys.INDENT , "yes");  
               props.setProperty(OutputKeys.MEDIA_TYPE , "xml");  
               props.setProperty(OutputKeys.VERSION , "1.0");  
               props.setProperty(OutputKeys.ENCODING , "utf-8");  
               props.setProperty(OutputKeys.METHOD , "xml");  
               props.setProperty(OutputKeys.OMIT_XML_DECLARATION , "yes");  
        
                 

               TransformerFactory tf = TransformerFactory.newInstance();  
               Transformer former = tf.newTransformer();  
               former.setOutputProperties(props);  
               DOMSource source = new DOMSource(doc.getDocumentElement());  
               ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
               StreamResult result = new StreamResult(outputStream);  

               former.transform( source, result );                 
               String xmlStr=outputStream.toString();
               File path=new File(Constants.getSDPath()+"/iJalsaTec/favorites/roster");
               
			if (!path.exists()) {			
				path.mkdirs();	
			}
               FileOutputStream out = new FileOutputStream(Constants.getSDPath()+"/iJalsaTec/favorites/roster/"+fun+".xml");  
               try {
               out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);  
               out.flush();  
               } finally {
               out.close();  
               }
               }  
        catch (TransformerConfigurationException e)  
               {  
               e.printStackTrace();  
               }  
        catch (TransformerFactoryConfigurationError e)  
               {  
               e.printStackTrace();  
               }  
        catch (TransformerException e)  
               {  
               e.printStackTrace();  
               }  
        catch (FileNotFoundException e)  
               {  
               e.printStackTrace();  
               }
        catch (IOException e)  
               {  
               e.printStackTrace();  
               }  
        
    }
	
	/**
	 * Writes a member list as a "g" root holding one "us" element of "u" entries (id and t). It
	 * makes sure the entry whose id equals Constants.shortNum is present with role type type. The
	 * file goes to createCircle/temp/<circleId>.xml.
	 */
	public void saveCircleXml(List<UserEntity> members,String circleName,String circleId,byte type) 
	{

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			doc = builder.newDocument();
			doc.createProcessingInstruction("xml",
					"version=\"1.0\" encoding=\"UTF-8\"");

			eleRoot = doc.createElement("g");
			// The root carries the circle name in "n" and an "id" attribute that is always written
			// as an empty string.
			eleRoot.setAttribute("n", circleName);
			eleRoot.setAttribute("id", "");
			doc.appendChild(eleRoot);
		} catch (Exception e) {
		}
		
		// Records whether any member already has the id Constants.shortNum. If none does, an extra
		// entry is appended after the loop.
		boolean isEixt=false;
		// The "us" container is filled completely first and only attached to the root once the
		// loop and the fallback entry are done.
		Element eleUs = doc.createElement("us");
		for (int i = 0; i < members.size(); i++) {
			UserEntity member = members.get(i);
			
			// The loop does not break here, so every member with this id gets the new role. The
			// role is set on the caller's UserEntity objects, so the change is still visible in
			// their list after this method returns.
			if (member.getUserId()==Constants.shortNum) {
				member.setRoleType(type);
				isEixt=true;
			}
			
			Element eleU = doc.createElement("u");			
			eleU.setAttribute("id", member.getUserId()+"");
			// The role type is cast to int before concatenation, so t holds its decimal number.
			eleU.setAttribute("t", (int)member.getRoleType()+"");
			Log.i("lujingang", "t="+(int)member.getRoleType());
			if (null != eleUs) {
				eleUs.appendChild(eleU);
			}
		}
		// Example: members with ids 5 and 7, shortNum 9 and type 2 yield three "u" entries, the
		// last being id="9" t="2". If member 7 were 9 instead, there would be two entries, with
		// that one's t changed to 2.
		if (!isEixt) {
			Element eleU = doc.createElement("u");			
			eleU.setAttribute("id", Constants.shortNum+"");
			eleU.setAttribute("t", (int)type+"");				
			
			if (null != eleUs) {
				eleUs.appendChild(eleU);
			}
		}
		eleRoot.appendChild(eleUs);

		try {
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "utf-8");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer former = tf.newTransformer();
			former.setOutputProperties(props);
			DOMSource source = new DOMSource(doc.getDocumentElement());
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(outputStream);

			former.transform(source, result);
			String xmlStr = outputStream.toString();
			File path = new File(Constants.getSDPath()
					+ "/iJalsaTec/createCircle/temp");

			if (!path.exists()) {
				path.mkdirs();
			}
			// The file name is circleId, while the root's own id attribute stays empty. Saving
			// again with the same circleId overwrites the earlier file.
			FileOutputStream out = new FileOutputStream(Constants.getSDPath()
					+ "/iJalsaTec/createCircle/temp/" + circleId+".xml");
			try {
				out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
				out.flush();
			} finally {
				out.close();
			}
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Like saveCircleXml, but it also writes nicknames in "n" and settles the Constants.shortNum
	 * entry before the document is built. The output goes to createGroup/temp/<groupId>.xml.
	 */
	public void saveGroupMembersXml(List<UserEntity> members,String groupName,String groupId,byte type) 
	{
		
		boolean isExit=false;
		// Compares ids through their string forms and stops at the first match. Only the first
		// member with that id gets the new role, and with it the nickname override.
		for (int i = 0; i < members.size(); i++) {
			if (("" + members.get(i).getUserId()).equals(""+Constants.shortNum)) {
				members.get(i).setRoleType(type);
				// When Constants.isInGroup is set and ChatActivity.myAlasString is non-null, that
				// string replaces the matched member's nickname. The change is made on the
				// caller's object, before it is written below.
				if (Constants.isInGroup&&ChatActivity.myAlasString!=null) {
					members.get(i).setNickName(ChatActivity.myAlasString);
				}
				isExit=true;
				break;
			}
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			doc = builder.newDocument();
			doc.createProcessingInstruction("xml",
					"version=\"1.0\" encoding=\"UTF-8\"");

			eleRoot = doc.createElement("g");
			eleRoot.setAttribute("n", groupName);
			eleRoot.setAttribute("id", "");
			doc.appendChild(eleRoot);
		} catch (Exception e) {
		}
		
		// Writes members in list order. The matched member keeps its position instead of being
		// moved to the end.
		Element eleUs = doc.createElement("us");
		for (int i = 0; i < members.size(); i++) {
			
			UserEntity member = members.get(i);
			Element eleU = doc.createElement("u");			
			eleU.setAttribute("id", member.getUserId()+"");
			Log.i("lujingang", ("RoleType t="+(int)member.getRoleType())+("id="+member.getUserId()));
			eleU.setAttribute("t", member.getRoleType()+"");			
			// The "n" attribute is left off entirely for a null nickname, so readers must treat a
			// missing n and an empty name as different cases.
			if (member.getNickName()!=null) {
				eleU.setAttribute("n", ""+member.getNickName());
			}				
			
			if (null != eleUs) {
				eleUs.appendChild(eleU);
			}
		}
		Log.i("saveGroupMembersXml", "isExit"+isExit);
		// No member had the id, so a new entry is built from Constants.shortNum and type and
		// appended last. It gets an "n" attribute only under the same isInGroup and myAlasString
		// condition as above.
		if (!isExit) {
			// Only the id and role of this entity reach the XML. The user name set from
			// Constants.account does not appear among the attributes written below.
			UserEntity member=new UserEntity();
			member.setUserId(Constants.shortNum);
			member.setRoleType(type);
			member.setUserName(Constants.account+"");
			
			Element eleU = doc.createElement("u");			
			eleU.setAttribute("id", member.getUserId()+"");
			eleU.setAttribute("t", member.getRoleType()+"");
			Log.i("saveGroupMembersXml", "Constants.isInGroup:"+Constants.isInGroup+"; ChatActivity.myAlasString:"+ChatActivity.myAlasString);
			MyLog.write("saveGroupMembersXml", "Constants.isInGroup:"+Constants.isInGroup+"; ChatActivity.myAlasString:"+ChatActivity.myAlasString);
			if (Constants.isInGroup&&ChatActivity.myAlasString!=null) {
				eleU.setAttribute("n", ChatActivity.myAlasString);
			}
			if (null != eleUs) {
				eleUs.appendChild(eleU);
			}
		}
		eleRoot.appendChild(eleUs);

		try {
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "utf-8");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer former = tf.newTransformer();
			former.setOutputProperties(props);
			DOMSource source = new DOMSource(doc.getDocumentElement());
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(outputStream);

			former.transform(source, result);
			String xmlStr = outputStream.toString();
			File path = new File(Constants.getSDPath()
					+ "/iJalsaTec/createGroup/temp");

			if (!path.exists()) {
				path.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(Constants.getSDPath()
					+ "/iJalsaTec/createGroup/temp/" + groupId+".xml");
			try {
				out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
				out.flush();
			} finally {
				out.close();
			}
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes each AlertEntity as an "alert" element, with its alert type and sound type, under an
	 * "Alerts" root. The file goes to createGroup/temp/<option>.xml.
	 */
	public void createAlertXml(List<AlertEntity> alertEntities,String option) {
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  			
			doc = builder.newDocument();  
			doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

			eleRoot = doc.createElement("Alerts");  
			doc.appendChild(eleRoot);
		} catch (Exception e) {}
		
		for (int i = 0; i < alertEntities.size(); i++) {
			AlertEntity alertEntity=alertEntities.get(i);
			Element eleAlert = doc.createElement("alert");
			// Concatenating with "" turns numbers into their decimal text and a null object into
			// the text "null".
			eleAlert.setAttribute("alert_type", ""+alertEntity.getAlertType());
			eleAlert.setAttribute("alert_audio", ""+alertEntity.getAlertSoundType());
			
			// This loop appends straight to eleRoot without the null check the other list methods
			// have.
			eleRoot.appendChild(eleAlert);
		}
		
		 try {
			 
				Properties props = new Properties();
				props.setProperty(OutputKeys.INDENT, "yes");
				props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
				props.setProperty(OutputKeys.VERSION, "1.0");
				props.setProperty(OutputKeys.ENCODING, "utf-8");
				props.setProperty(OutputKeys.METHOD, "xml");
				props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer former = tf.newTransformer();
				former.setOutputProperties(props);
				DOMSource source = new DOMSource(doc.getDocumentElement());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(outputStream);

				former.transform(source, result);
				String xmlStr = outputStream.toString();
				// Same folder as saveGroupMembersXml. An option string equal to a groupId names
				// the same file, and whichever method runs last determines its contents.
				File path = new File(Constants.getSDPath()
						+ "/iJalsaTec/createGroup/temp");

				if (!path.exists()) {
					path.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(Constants.getSDPath()
						+ "/iJalsaTec/createGroup/temp/" + option+".xml");
				try {
					out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
					out.flush();
				} finally {
					out.close();
				}
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	
	/**
	 * Writes one TipEntity as a single "tip" element under a "Tips" root, copying every entry of
	 * its property map into an attribute. The file goes to favorites/<name>.xml.
	 */
	public void testCreateTipXml(TipEntity tipEntity,String name) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  			
			doc = builder.newDocument();  
			doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

			eleRoot = doc.createElement("Tips");  
			doc.appendChild(eleRoot);
		} catch (Exception e) {}
		
			Element tipNode = doc.createElement("tip");  
			// "type" is set first, so a property key named "type" in the loop below replaces it.
			tipNode.setAttribute("type", ""+tipEntity.getTipsName());  
			// Attributes are added in the map's own iteration order. Since setAttribute replaces
			// same-named attributes, the order affects only how a later entry overrides an earlier
			// one.
			Set<String> keys=tipEntity.getTipProperties().keySet();
			for(String key:keys){
				String va=tipEntity.getTipProperties().get(key);
				Log.i("lujingang","key="+key+"va="+va);
				// Appending "" turns a null key or value into the text "null" rather than
				// throwing, so a null map value becomes the attribute value "null".
				tipNode.setAttribute(key+"",va+"");
			}
			eleRoot.appendChild(tipNode);
		
		 try {
			 
				Properties props = new Properties();
				props.setProperty(OutputKeys.INDENT, "yes");
				props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
				props.setProperty(OutputKeys.VERSION, "1.0");
				props.setProperty(OutputKeys.ENCODING, "utf-8");
				props.setProperty(OutputKeys.METHOD, "xml");
				props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer former = tf.newTransformer();
				former.setOutputProperties(props);
				DOMSource source = new DOMSource(doc.getDocumentElement());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(outputStream);

				former.transform(source, result);
				String xmlStr = outputStream.toString();
				File path = new File(Constants.getSDPath()
						+ "/iJalsaTec/favorites");

				if (!path.exists()) {
					path.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(Constants.getSDPath()
						+ "/iJalsaTec/favorites/"+name+".xml");
				try {
					out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
					out.flush();
				} finally {
					out.close();
				}
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Converts a list of MyTipOption into child elements of a "Tip" root, choosing the element
	 * shape by each option's tag. Extra XMLAttributeEntity pairs are copied onto the elements. The
	 * output goes to <account>/<fol>/sendTip/<optionId> under the SD path.
	 */
	public void createTipXml(List<MyTipOption> tipOptions,String optionId,String fol) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  			
			doc = builder.newDocument();  
			doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

			eleRoot = doc.createElement("Tip");  
			doc.appendChild(eleRoot);
		} catch (Exception e) {}
		Log.i("lujingang", "createTipXml tipOptions.size="+tipOptions.size());
		// One catch covers the whole loop. Any runtime exception, such as a null tag or a null
		// option list, stops processing at that option, and the elements appended so far are still
		// serialized and written below.
		try {
			for (int i = 0; i < tipOptions.size(); i++) {
				MyTipOption option = tipOptions.get(i);
				// Tags are matched exactly and case-sensitively against the fixed names in this
				// chain. An option whose tag matches none of them is skipped without output.
				if (option.getTag().equals("Time")) {
					Element eleTime = doc.createElement("Time");
					eleTime.setAttribute("value", option.getValue());
					eleTime.setAttribute("name", option.getName());
					// Entity attributes are applied after the fixed ones, so an entity named
					// "value" or "name" replaces the fixed attribute on this element. The same
					// order holds in every branch.
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleTime.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}
						
					}
					
					eleRoot.appendChild(eleTime);
				} else if (option.getTag().equals("Choice")) {
					Element eleChoice = doc.createElement("Choice");
					eleChoice.setAttribute("type", option.getType());
					eleChoice.setAttribute("name", option.getName());
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleChoice.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}						
					}
					
					// Unlike the Text branch, there is no null check on this list. A null list
					// throws here and ends the loop through the outer catch.
					List<MyTipOption> options = option.getOptions();
					if (options.size() > 0) {
						for (int k = 0; k < options.size(); k++) {
							MyTipOption myTipOption = options.get(k);
							Element eleItem = doc.createElement("Item");
							eleItem.setAttribute("name", myTipOption.getName());
							eleItem.setAttribute("value",
									myTipOption.getValue());	
							// Only items of type "other option" also get a "length" attribute,
							// taken from their text length. Every other item carries name, value
							// and type alone.
							if (myTipOption.getType().equals("other option")) {
								eleItem.setAttribute("type",
										myTipOption.getType());
								eleItem.setAttribute("length",
										myTipOption.getTextLen()+"");
							} else {
								eleItem.setAttribute("type",
										myTipOption.getType());	
							}
							List<XMLAttributeEntity> xmlAttributeEntities1=myTipOption.getAttributeEntities();
							if (xmlAttributeEntities1!=null&&xmlAttributeEntities1.size()>0) {
								for (int j = 0; j < xmlAttributeEntities1.size(); j++) {
									XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities1.get(j);
									eleItem.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
								}
								
							}
								 
							eleChoice.appendChild(eleItem);
						}
					}
					eleRoot.appendChild(eleChoice);
				} else if (option.getTag().equals("Textbox")) {
					Element eleTextbox = doc.createElement("Textbox");
					eleTextbox.setAttribute("name", option.getName());
					eleTextbox.setAttribute("value", option.getValue());
					// The text length is written through string concatenation, so a numeric length
					// appears as its decimal text.
					eleTextbox.setAttribute("length", option.getTextLen()+"");	
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleTextbox.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}
						
					}		
					eleRoot.appendChild(eleTextbox);
				} else if (option.getTag().equals("Title")) {
					Element eleTitle = doc.createElement("Title");
					eleTitle.setAttribute("name", option.getName());
					// A value that is null or empty after trimming falls back to the default value.
					// For example, "  " writes getDefaultValue(), while " a " is written untrimmed.
					if (option.getValue() == null || option.getValue().trim().equals("")) {
						eleTitle.setAttribute("value", option.getDefaultValue());
					}else {
						eleTitle.setAttribute("value", option.getValue());
					}				
					eleTitle.setAttribute("length", option.getTextLen()+"");	
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleTitle.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}
						
					}	
					
					eleRoot.appendChild(eleTitle);
				} else if (option.getTag().equals("Text")) {
					Element eleText = doc.createElement("Text");
					eleText.setAttribute("name", option.getName());
					eleText.setAttribute("type", option.getType());
					eleText.setAttribute("value", option.getValue());
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleText.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}
						
					}	
					
					List<MyTipOption> options = option.getOptions();
					if (options!=null&&options.size() > 0) {
						for (int k = 0; k < options.size(); k++) {
							MyTipOption myTipOption = options.get(k);
							// Each child element is named after the sub-option's own tag, not a
							// fixed name, and carries only its entity attributes.
							Element textOpt = doc.createElement(myTipOption.getTag());
							List<XMLAttributeEntity> xmlAttributeEntities1=myTipOption.getAttributeEntities();
							if (xmlAttributeEntities1!=null&&xmlAttributeEntities1.size()>0) {
								for (int j = 0; j < xmlAttributeEntities1.size(); j++) {
									XMLAttributeEntity xmlAttributeEntity1=xmlAttributeEntities1.get(j);
									textOpt.setAttribute(xmlAttributeEntity1.getName(), xmlAttributeEntity1.getValue());
								}
								
							}									
																
							eleText.appendChild(textOpt);
						}
					}
					eleRoot.appendChild(eleText);
				} else if (option.getTag().equals("Result")) {
					Element eleResult = doc.createElement("Result");
					eleResult.setAttribute("name", option.getName());
					
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleResult.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}						
					}		
					
					List<MyTipOption> options = option.getOptions();
					// Each sub-option becomes a "Paragraph" child that holds only its value. This
					// list is also read without a null check.
					if (options.size() > 0) {
						for (int k = 0; k < options.size(); k++) {
							MyTipOption myTipOption = options.get(k);

							Element textOpt = doc.createElement("Paragraph");
							textOpt.setAttribute("value",
									myTipOption.getValue());
							eleResult.appendChild(textOpt);
						}
					}
					
					eleRoot.appendChild(eleResult);
				} else if (option.getTag().equals("Location")) {
					Element eleLct = doc.createElement("Location");
					// Coordinates and address are written only when at least one coordinate is
					// non-zero, so a location of exactly 0,0 counts as unset. For example,
					// longitude 0 with latitude 12.5 is still written.
					if (option.getLongitude()!=0||option.getLatitude()!=0) {
						eleLct.setAttribute("longitude", option.getLongitude()+"");
						eleLct.setAttribute("latitude", option.getLatitude()+"");
						// Appending "" writes a null address as the text "null".
						eleLct.setAttribute("address", option.getAddress()+"");
					}
					eleLct.setAttribute("name", option.getName()+"");	
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleLct.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}						
					}		
					eleRoot.appendChild(eleLct);
				}else if (option.getTag().equals("Attachment")) {
					Element eleAtt = doc.createElement("Attachment");
					eleAtt.setAttribute("name", option.getName());
					List<MyTipOption> options = option.getOptions();
					// Each attached file becomes a "File" child with its value, name and file
					// length. The list is read without a null check.
					if (options.size() > 0) {
						for (int k = 0; k < options.size(); k++) {
							MyTipOption myTipOption = options.get(k);

							Element textOpt = doc.createElement("File");
							textOpt.setAttribute("value",myTipOption.getValue());
							textOpt.setAttribute("name",myTipOption.getName());
							textOpt.setAttribute("length", myTipOption.getFileLength()+"");							
							eleAtt.appendChild(textOpt);
						}
					}
					
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleAtt.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}						
					}
					
					
					eleRoot.appendChild(eleAtt);
				}else if (option.getTag().equals("Multimedia")) {
					Element eleMul = doc.createElement("Multimedia");
					eleMul.setAttribute("name", option.getName());
					List<MyTipOption> options = option.getOptions();
					if (options.size() > 0) {
						for (int k = 0; k < options.size(); k++) {
							MyTipOption myTipOption = options.get(k);
							// Children are named after each sub-option's tag and carry value, name
							// and file length, like the Attachment files but without a fixed
							// element name.
							Element textOpt = doc.createElement(myTipOption.getTag());	
							textOpt.setAttribute("value",myTipOption.getValue());
							textOpt.setAttribute("name",myTipOption.getName());	
							textOpt.setAttribute("length", myTipOption.getFileLength()+"");	
							eleMul.appendChild(textOpt);
						}
					}		
					List<XMLAttributeEntity> xmlAttributeEntities=option.getAttributeEntities();
					if (xmlAttributeEntities!=null&&xmlAttributeEntities.size()>0) {
						for (int j = 0; j < xmlAttributeEntities.size(); j++) {
							XMLAttributeEntity xmlAttributeEntity=xmlAttributeEntities.get(j);
							eleMul.setAttribute(xmlAttributeEntity.getName(), xmlAttributeEntity.getValue());
						}						
					}		
					
					eleRoot.appendChild(eleMul);
				}
			}
		} catch (Exception e) {
		}
		
			 try {
			 
				Properties props = new Properties();
				props.setProperty(OutputKeys.INDENT, "yes");
				props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
				props.setProperty(OutputKeys.VERSION, "1.0");
				props.setProperty(OutputKeys.ENCODING, "utf-8");
				props.setProperty(OutputKeys.METHOD, "xml");
				props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer former = tf.newTransformer();
				former.setOutputProperties(props);
				DOMSource source = new DOMSource(doc.getDocumentElement());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(outputStream);

				former.transform(source, result);
				String xmlStr = outputStream.toString();
				// This folder path is built from Constants.account and fol, and it differs from
				// the favorites and temp folders used by the other methods.
				File path = new File(Constants.getSDPath()
						+ "/JalsaTec/"+Constants.account+"/"+fol+"/sendTip");

				if (!path.exists()) {
					path.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(Constants.getSDPath()
						+ "/JalsaTec/"+Constants.account+"/"+fol+"/sendTip/"+optionId);
				try {
					out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
					out.flush();
				} finally {
					out.close();
				}
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Writes each TreeNode as a "student" element under a "students" root, in
	 * notice/<noticId>/<studentName>.xml inside the account folder, and returns that file path.
	 */
	public String saveReunificationStudentsXml(List<TreeNode> students,String studentName,String noticId) {
		// The path is built before anything is written and returned at the end in every case, so a
		// caller receives it even when building or writing the file failed.
		String path=Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/notice/"+noticId+"/"+studentName+".xml";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  			
			doc = builder.newDocument();  
			doc.createProcessingInstruction("xml", "version=\"1.0\" encoding=\"UTF-8\"");  

			eleRoot = doc.createElement("students");  
			doc.appendChild(eleRoot);
		} catch (Exception e) {}
		for (int i=0;i<students.size();i++)  
        {  
        	TreeNode treeNode=students.get(i);
            Element nodeStudent = doc.createElement("student");  

            nodeStudent.setAttribute("name",treeNode.getTitle());  
            nodeStudent.setAttribute("id",treeNode.getId());
            // The node's grade is written through concatenation, so a numeric grade becomes
            // decimal text. The other three attributes are passed as the node returns them.
            nodeStudent.setAttribute("allemergencycontactors",treeNode.getAllemergencycontactors());
            nodeStudent.setAttribute("grade",treeNode.getGrade()+"");
            
            if(null != eleRoot)  
                {  
                eleRoot.appendChild(nodeStudent);  
                }  
        }  
		
	 try {
		 
			Properties props = new Properties();
			props.setProperty(OutputKeys.INDENT, "yes");
			props.setProperty(OutputKeys.MEDIA_TYPE, "xml");
			props.setProperty(OutputKeys.VERSION, "1.0");
			props.setProperty(OutputKeys.ENCODING, "utf-8");
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer former = tf.newTransformer();
			former.setOutputProperties(props);
			DOMSource source = new DOMSource(doc.getDocumentElement());
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(outputStream);

			former.transform(source, result);
			String xmlStr = outputStream.toString();
			// This folder is the parent of path, so creating it here makes sure the notice folder
			// exists before the file is opened.
			File pathFile = new File(Constants.getSDPath()
					+ "/JalsaTec/" + Constants.account+"/notice/"+noticId);

			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
				out.flush();
			} finally {
				out.close();
			}
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The returned path is the full file name including ".xml". It says nothing about whether
		// the write succeeded.
		return path;
	}
	
}
