/*
 * Reads the app's data files into entity lists. XML files go through Android's pull parser and
 * become Roster, CheckItem or MyTipOption lists, and a binary guide file becomes Guide objects
 * whose image data is written to files on external storage. All methods are static and the class
 * has no fields, so the only state that outlives a call is what a method writes into its arguments
 * or into static fields of other classes. The richest reader, readDefaultTipFile, fills a
 * caller-supplied map with option sections found inside Selection blocks. It then splices those
 * sections into its flat result after each Choice whose checked items name them, and calls
 * isSectionAddToList to avoid inserting a section twice. Every XML reader catches its own
 * exceptions and returns whatever it built before the failure, while readGuideFile lets them
 * propagate.
 */
package com.zallania.support;

import android.util.Log;
import android.util.Xml;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.CheckItem;
import com.zallania.jalsatec.entity.Guide;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.Property;
import com.zallania.jalsatec.entity.Roster;
import com.zallania.jalsatec.entity.XMLAttributeEntity;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stateless holder of static readers; each method opens and closes its own file stream, so calls
 * are independent apart from the shared selection map, TipTypeActivity.isAnonymous and
 * ChatActivity.tipTitleMap that some of them write.
 */
public class ReadSelfFile {

	/**
	 * Turns every "student" start tag into one Roster whose property list mirrors that tag's
	 * attributes in document order. Other tags, nesting and text are ignored. On a missing file or
	 * malformed XML the exception is only logged, and the rosters read before the failure are
	 * returned, so the result is never null and may be empty.
	 */
	public static List<Roster> readRosterFile(File f) {
		Log.i("devlog", "readRosterFile=" + f.getAbsolutePath());
		List<Roster> rosterList = new ArrayList<>();
		// Try-with-resources closes the file stream on every path, including when parsing throws.
		try (InputStream inputStream = new FileInputStream(f)) {
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			// Each pass handles the current event, then advances with next() at the bottom;
			// END_DOCUMENT ends the loop.
			while (eventType != XmlPullParser.END_DOCUMENT){
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT://文档开始事件,可以进行xml初始化操作
	                break;
	            case XmlPullParser.START_TAG://开始元素事件
	            	Log.i("devlog", "parser1=" + (parser == null));
	                String name = parser.getName();
	                // The match is exact and case-sensitive, so a "Student" tag produces no
	                // roster.
	                if(name.equals("student")){
	                	Log.i("devlog", "parser2=" + (parser == null));
	                	int count=parser.getAttributeCount();
	                	List<Property> properties=new ArrayList<>();
	                	Log.i("devlog","count="+count);
	                	for(int i=0;i<count;i++){
	                		// The "" + prefix always yields a non-null String; a null from the
	                		// parser would become the four-letter text "null".
	                		String attributeName=""+parser.getAttributeName(i);
	                		String attributeValue=""+parser.getAttributeValue(i);
	                		Log.i("devlog", "name="+attributeName+"value="+attributeValue);
	                		Property property=new Property();
	                		// The id is the attribute's position as text: for <student a="x"
	                		// b="y"/> property a gets id "0" and b gets "1".
	                		property.setId(""+i);
	                		property.setName(attributeName);
	                		property.setValue(attributeValue);
	                		properties.add(property);
	                	}
	                	Roster roster=new Roster();
	                	roster.setProperties(properties);
	                	rosterList.add(roster);
	                }
	                break;
	            case XmlPullParser.END_TAG://结束元素事件
	            }
	            // next() must run after every event, handled or not, or the loop would see the
	            // same event forever.
	            eventType = parser.next();
	        }

		} catch (Exception e) {
			// Failure leaves rosterList holding only the students parsed so far.
			Log.i("devlog", "e=" + e.toString()+e.getMessage());
		}
		return rosterList;
	}

	/**
	 * Builds one CheckItem per "disaster" start tag from its type, id, name, value and
	 * maxCharacter attributes. Any exception, including a missing file, is swallowed silently and
	 * the items read so far are returned.
	 */
	public static List<CheckItem> readChecklistFile(File f) {
		List<CheckItem> checkItems = new ArrayList<>();
		try (InputStream inputStream = new FileInputStream(f)) {
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:

	                break;
	            case XmlPullParser.START_TAG://开始元素事件
	                String name = parser.getName();
	                if(name.equals("disaster")){
	                	// A missing attribute comes back as null, which the "" + concatenation
	                	// turns into the text "null". So type is never null and the trim() at the
	                	// checkbox test cannot throw.
	                	String type=""+parser.getAttributeValue(null,"type");
	                	String id=""+parser.getAttributeValue(null,"id");
	                	String hint=""+parser.getAttributeValue(null,"name");
	                	String value=""+parser.getAttributeValue(null,"value");
	                	String maxCharacter=""+parser.getAttributeValue(null,"maxCharacter");

	                	CheckItem item=new CheckItem();
	                	item.setId(id);
	                	item.setType(type);
	                	item.setName(hint);
	                	item.setValue(value);
	                	// maxCharacter="20" sets 20. An absent attribute arrives as "null",
	                	// Integer.parseInt throws, and the catch leaves the item's maxCharacter at
	                	// its default.
	                	try{
		                	item.setMaxCharacter(Integer.parseInt(maxCharacter));
	                	}catch(Exception e){
	                		
	                	}
	                	// The type test ignores case and surrounding spaces, so " CheckBox "
	                	// matches. Only the values "0" and "1" set the choosed flag; any other
	                	// value leaves it at the item's default.
	                	if(type.trim().toLowerCase().equals("checkbox")){
	                		if(value.equals("0")){
	                			item.setChoosed(false);
	                		}else if(value.equals("1")){
	                			item.setChoosed(true);
	                		}
	                	}

	                	checkItems.add(item);
	                }
	                break;
	            case XmlPullParser.END_TAG://结束元素事件

	                break;
	            }
	            eventType = parser.next();
	        }
		} catch (Exception e) {
		}
		
		// Returned even after a swallowed exception, holding the items completed before it.
		return checkItems;

	}
	
	/**
	 * Parses "disaster" tags with the same steps as readChecklistFile, in a separate copy, so a
	 * change to one method does not carry over to the other.
	 */
	public static List<CheckItem> readFormtFile(File f) {
		List<CheckItem> checkItems = new ArrayList<>();
		try (InputStream inputStream = new FileInputStream(f)) {
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:

	                break;
	            case XmlPullParser.START_TAG://开始元素事件
	                String name = parser.getName();
	                if(name.equals("disaster")){

	                	// As in readChecklistFile, absent attributes become the text "null" rather
	                	// than null.
	                	String type=""+parser.getAttributeValue(null,"type");
	                	String id=""+parser.getAttributeValue(null,"id");
	                	String hint=""+parser.getAttributeValue(null,"name");
	                	String value=""+parser.getAttributeValue(null,"value");
	                	String maxCharacter=""+parser.getAttributeValue(null,"maxCharacter");

	                	CheckItem item=new CheckItem();
	                	item.setId(id);
	                	item.setType(type);
	                	item.setName(hint);
	                	item.setValue(value);
	                	try{
		                	// A non-numeric or absent maxCharacter is ignored and the item keeps
		                	// its default.
		                	item.setMaxCharacter(Integer.parseInt(maxCharacter));
	                	}catch(Exception e){
	                		
	                	}
	                	// Case- and space-insensitive type test; only "0" and "1" change the
	                	// choosed flag.
	                	if(type.trim().toLowerCase().equals("checkbox")){
	                		if(value.equals("0")){
	                			item.setChoosed(false);
	                		}else if(value.equals("1")){
	                			item.setChoosed(true);
	                		}
	                	}

	                	checkItems.add(item);
	                }
	                break;
	            case XmlPullParser.END_TAG://结束元素事件

	                break;
	            }
	            eventType = parser.next();
	        }
		} catch (Exception e) {
		}
		
		// The partial list is returned after a failure, never null.
		return checkItems;
	}

	/**
	 * Reads a binary guide file laid out as a 4-byte count, then for each guide a 1-byte type, a
	 * 4-byte size and size bytes of payload. Both ints are decoded with ByteUtil.bytesToInt. Type
	 * 1 payloads are streamed into a jpg file, and any other type is decoded into guide text.
	 * Unlike the XML readers, this method lets exceptions escape: a truncated file surfaces as
	 * EOFException and a bad size as IOException.
	 */
	public static List<Guide> readGuideFile(File f) throws Exception{
		List<Guide> guides = new ArrayList<>();
		// The whole file's length serves as an upper bound for any single payload size.
		long fileLen=f.length();
		try (DataInputStream inputStream = new DataInputStream(new FileInputStream(f))) {
		byte[] countByes=new byte[4];
		inputStream.readFully(countByes);
		// The count is not range-checked here; a zero or negative count runs the loop zero times
		// and returns an empty list.
		int count=ByteUtil.bytesToInt(countByes,0);
		for(int i=0;i<count;i++){
			byte[] guideTypeByte=new byte[1];
			byte[] guideSizeByte=new byte[4];
			inputStream.readFully(guideTypeByte);
			inputStream.readFully(guideSizeByte);
			byte guideType=guideTypeByte[0];
			int guideSize=ByteUtil.bytesToInt(guideSizeByte,0);
			// Rejecting negative sizes and sizes beyond the file length keeps the allocation at
			// the text branch within the file's own size.
			if(guideSize<0||guideSize>fileLen){
				throw new IOException("Invalid guide size: "+guideSize);
			}
			Guide guide=new Guide();
			guide.setGuideType(guideType);
			// Type 1 is written to disk in chunks; every other type byte is read whole into memory
			// as text.
			if(guideType==1){
		    	// The mkdirs result is not checked. If the directory cannot be created, the
		    	// FileOutputStream below throws FileNotFoundException, which propagates to the
		    	// caller.
		    	new File(Constants.getSDPath() + "/iJalsaTec/guide/temp").mkdirs();
				// Files are named by loop index, so guide 0 always writes temp/0.jpg, replacing
				// any file of that name from an earlier call.
				File guideFile=new File(Constants.getSDPath() + "/iJalsaTec/guide/temp/"+i+".jpg");
				FileOutputStream fos=new FileOutputStream(guideFile);
				// The buffer is at most 1000 bytes, and exactly guideSize when smaller, so the
				// first read never consumes bytes belonging to the next guide's header.
				byte[] guideByte=new byte[1000];
				if(guideSize<1000){
					guideByte=new byte[guideSize];
				}

				int guidelen=0;
				int len=guideSize;
				// read() may return fewer bytes than asked, so the loop runs until exactly
				// guideSize bytes are written. Example with guideSize 2500 and full reads: 1000,
				// 1000, then len is 500 and the buffer shrinks to 500 for the last read. With
				// guideSize 0 the loop never runs and an empty file results.
				while(guidelen<guideSize){
					int readlen=inputStream.read(guideByte,0,guideByte.length);
					// A negative count means the file ended inside this payload; the output stream
					// is closed before the EOFException is thrown.
					if(readlen<0){
						fos.close();
						throw new EOFException();
					}
					fos.write(guideByte,0,readlen);
					guidelen=guidelen+readlen;
					len=guideSize-guidelen;
					// Shrinking the buffer to the remaining length stops the final read at the
					// payload boundary. When len reaches 0 the buffer becomes empty, but the loop
					// ends because guidelen equals guideSize.
					if(len<1000){
						guideByte=new byte[len];
					}
				}
				fos.flush();
				fos.close();
				Log.i("devlog","guideFilePath="+guideFile.getAbsolutePath()+"file.len="+guideFile.length()+"len="+guideSize);
				guide.setFilePath(guideFile.getAbsolutePath());
				// The stored length is the size of the written file, which equals guideSize once
				// the loop completes.
				guide.setLen((int)guideFile.length());
			}else{
				// readFully either fills all guideSize bytes or throws EOFException, so a short
				// payload never yields partial text.
				byte[] guideByte=new byte[guideSize];
				inputStream.readFully(guideByte,0,guideByte.length);
				// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
				// Android.
				String guideText=new String(guideByte);
				guide.setGuideText(guideText);
			}
			guides.add(guide);
		}
		// Returning inside the try-with-resources block still closes the input stream.
		return guides;
		}
	}
	
	/**
	 * Reads a tip form into a flat option list without selection sections or extra attributes.
	 * Time, Textbox, Title, Text, Location and Anonymous options are appended as soon as their
	 * start tag is seen. Choice, Result, Attachment and Multimedia act as containers: they are
	 * created at the start tag, gather later child tags, and are appended only at their end tag.
	 * Errors are logged and the partial list is returned.
	 */
	public static List<MyTipOption> readDefaultTipFile2(File f){
		Log.i("devlog","readDefaultTipFile path="+f.getAbsolutePath());

		List<MyTipOption> myTipOptions=new ArrayList<>();
		try (InputStream inputStream = new FileInputStream(f)) {
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			// These hold the most recently opened container and its child list. They are not
			// cleared at end tags, so a later child tag still attaches to the previous container
			// of its kind.
			MyTipOption choiceOption=null;
			MyTipOption attachmentOption=null;
			List<MyTipOption> attachmentFiles=null;
			MyTipOption multimediaOption=null;
			List<MyTipOption> multimediaFiles=null;
			MyTipOption resultOption=null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:

	                break;
	            case XmlPullParser.START_TAG://开始元素事件
	            	Log.i("devlog","parser1="+(parser==null)+"parser.getName()="+parser.getName());
	                // For Time, an absent value or name becomes "" rather than null or "null".
	                if(parser.getName().equals("Time")){
	                	String value=parser.getAttributeValue(null, "value");
	                	if(value==null){
	                		value="";
	                	}
	                	String name=parser.getAttributeValue(null, "name");
	                	if(name==null){
	                		name="";
	                	}
	                	MyTipOption option=new MyTipOption();
	                	option.setTag("Time");
	                	option.setValue(value);
	                	option.setName(name);
	                	
	                	myTipOptions.add(option);
	                	Log.i("devlog","add timeoption="+name);

	                }  else if(parser.getName().equals("Choice")){
	                	String choiceType=parser.getAttributeValue(null, "type");
	                	if(choiceType==null){
	                		choiceType="";
	                	}
	                	String name=parser.getAttributeValue(null, "name");
	                	if(name==null){
	                		name="";
	                	}
	                	String showmode=parser.getAttributeValue(null, "showmode");
	                	if(showmode==null){
	                		showmode="";
	                	}
	                	MyTipOption option=new MyTipOption();
	                	// The Choice is appended only at </Choice>. Any directly appended option
	                	// nested inside it, such as a Textbox, therefore lands in the list before
	                	// it.
	                	choiceOption=option;
	                	option.setTag("Choice");
	                	option.setType(choiceType);
	                	option.setName(name);
	                	option.setShowMode(showmode);

	                } else if(parser.getName().equals("Item")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String choiceType=parser.getAttributeValue(null, "type");
	                	String value=parser.getAttributeValue(null, "value");
	                	String length=parser.getAttributeValue(null, "length");
	                	
	                	option.setTag("Item");
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setType(choiceType);
	                	// The length is trimmed before parsing, so " 12 " gives 12; a non-numeric
	                	// length leaves textLen at its default.
	                	if(length!=null&&!length.equals("")){
		                	try{
			                	option.setTextLen(Integer.parseInt(length.trim()));
		                	}catch(Exception e){
		                		
		                	}
	                	}
	                	// An Item with no Choice opened before it is dropped.
	                	if(choiceOption!=null){
	                		choiceOption.getOptions().add(option);
	                	}
	                } else if(parser.getName().equals("Textbox")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String length=parser.getAttributeValue(null, "length");
	                	
	                	option.setTag("Textbox");
	                	option.setName(name);
	                	option.setValue(value);
	                	if(length!=null&&!length.equals("")){
		                	try{
			                	option.setTextLen(Integer.parseInt(length.trim()));
		                	}catch(Exception e){
		                		
		                	}
	                	}

	                	myTipOptions.add(option);
	                	
	                } else if(parser.getName().equals("Title")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String length=parser.getAttributeValue(null, "length");
	                	String editpro=parser.getAttributeValue(null, "editable");
	                	
	                	// An absent editable or "true" makes the title editable and "false" makes
	                	// it read-only. Any other value, such as "yes", calls neither setter and
	                	// leaves the option's default.
	                	if(editpro==null||editpro.equals("true")){
	                		option.setEditAble(true);
	                	}else if(editpro!=null&&editpro.equals("false")){
		                	option.setEditAble(false);
	                	}
	                	option.setTag("Title");
	                	option.setName(name);
	                	option.setValue(value);
	                	if(length!=null&&!length.equals("")){
		                	try{
			                	option.setTextLen(Integer.parseInt(length.trim()));
		                	}catch(Exception e){
		                		
		                	}
	                	}

	                	myTipOptions.add(option);
	                	
	                } else if(parser.getName().equals("Text")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String type=parser.getAttributeValue(null, "type");
	                	String value=parser.getAttributeValue(null, "value");
	                	// Text name may stay null; only type and value are defaulted to "".
	                	if(value==null){
	                		value="";
	                	}
	                	if(type==null){
	                		type="";
	                	}
	                	if(value==null){
	                		value="";
	                	}
	                	option.setName(name);
	                	option.setType(type);
	                	option.setValue(value);
	                	
	                	option.setTag("Text");
	                	myTipOptions.add(option);
	                	
	                }else if(parser.getName().equals("Attachment")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	option.setName(name);
	                	option.setTag("Attachment");
	                	// A fresh list per Attachment keeps File entries of an earlier Attachment
	                	// from being carried into this one.
	                	attachmentFiles=new ArrayList<MyTipOption>();
	                	
	                	attachmentOption=option;
	                }else if(parser.getName().equals("Result")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	option.setName(name);
	                	option.setTag("Result");
	                	
	                	resultOption=option;
	                }else if(parser.getName().equals("Paragraph")){
	                	MyTipOption option=new MyTipOption();
	                	String value=parser.getAttributeValue(null, "value");
	                	option.setValue(value);
	                	option.setTag("Paragraph");
	                	
	                	if(resultOption!=null){
	                		resultOption.getOptions().add(option);
	                	}
	                }else if(parser.getName().equals("Location")){
	                	MyTipOption option=new MyTipOption();
	                	option.setTag("Location");
	                	String latitudestr=parser.getAttributeValue(null, "latitude");
	                	String longitudestr=parser.getAttributeValue(null, "longitude");
	                	String addressstr=parser.getAttributeValue(null, "address");
	                	String name=parser.getAttributeValue(null, "name");
	                	if(name==null){
	                		name="";
	                	}
	                	// Coordinates stay 0.0 when an attribute is absent (parseDouble(null)
	                	// throws) or unparsable; latitude="abc" yields 0.0.
	                	double longitude=0.0;
	                	double latitude=0.0;
	                	try{
	                		longitude=Double.parseDouble(longitudestr);
	                	}catch(Exception e){
	                		
	                	}
	                	try{
	                		latitude=Double.parseDouble(latitudestr);
	                	}catch(Exception e){
	                		
	                	}
	                	option.setAddress(addressstr);
	                	option.setLatitude(latitude);
	                	option.setLongitude(longitude);
	                	option.setName(name);
	                	myTipOptions.add(option);
	                }else if(parser.getName().equals("File")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	// Integer.parseInt(null) throws NumberFormatException, so a File without
	                	// length keeps the option's default fileLength.
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	
	                	option.setTag("File");
	                	// File tags seen before any Attachment has opened are dropped.
	                	if(attachmentFiles!=null){
	                		attachmentFiles.add(option);
	                	}
	                }else if(parser.getName().equals("Anonymous")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	option.setTag("Anonymous");
	                	option.setName(name);
	                	option.setValue(value);
	                	myTipOptions.add(option);
	                }else if(parser.getName().equals("Multimedia")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	option.setName(name);
	                	option.setTag("Multimedia");
	                	// A fresh list per Multimedia, so Video, Audio and Picture children attach
	                	// only to the most recent Multimedia.
	                	multimediaFiles=new ArrayList<MyTipOption>();
	                	multimediaOption=option;
	                }else if(parser.getName().equals("Video")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("Video");
	                	// Media tags seen before any Multimedia has opened are dropped.
	                	if(multimediaFiles!=null){
	                		multimediaFiles.add(option);
	                	}
	                }else if(parser.getName().equals("Audio")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("Audio");
	                	if(multimediaFiles!=null){
	                		multimediaFiles.add(option);
	                	}
	                }else if(parser.getName().equals("Picture")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("Picture");
	                	if(multimediaFiles!=null){
	                		multimediaFiles.add(option);
	                	}
		            }

	                break;
	            case XmlPullParser.END_TAG://结束元素事件

	                // Containers enter the result here, at their closing tag, which fixes their
	                // position in the list.
	                if(parser.getName().equals("Choice")){
	                	if(choiceOption!=null){
		                	myTipOptions.add(choiceOption);
	                	}
	                } else if(parser.getName().equals("Item")){
	                } else if(parser.getName().equals("Result")){
	                	if(resultOption!=null){
	                		myTipOptions.add(resultOption);
	                	}
	                } else if(parser.getName().equals("Attachment")){
	                	if(attachmentFiles!=null){
	                		// Children are copied in document order only when the Attachment
	                		// closes.
	                		attachmentOption.getOptions().addAll(attachmentFiles);
	                	}
	                	myTipOptions.add(attachmentOption);
	                } else if(parser.getName().equals("Multimedia")){
	                	if(multimediaFiles!=null){
	                		// Multimedia children likewise move into the container at its close.
	                		multimediaOption.getOptions().addAll(multimediaFiles);
	                	}
	                	myTipOptions.add(multimediaOption);
	                }

	                break;
	            }
	            eventType = parser.next();
	        }

		} catch (Exception e) {
			// Containers still open at the point of failure are lost; options already appended are
			// returned.
			Log.i("devlog", "e=" + e.toString()+e.getMessage());
		}
		Log.i("devlog","readDefaultTipFile myTipOptions.size="+myTipOptions.size());
		return myTipOptions;

	}
	
	
	/**
	 * Returns the url attribute of the first Tips start tag, with "" when the attribute is absent.
	 * It also returns "" when the file has no Tips tag or when opening or parsing fails.
	 */
	public static String readTipExploreUrl(File f){
		try {  			
            try (InputStream inputStream = new FileInputStream(f)) {
            XmlPullParser parser = Xml.newPullParser(); 
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while(eventType!=XmlPullParser.END_DOCUMENT){  
                switch(eventType){  
                case XmlPullParser.START_DOCUMENT:  
                      
                    break;  
                case XmlPullParser.START_TAG:  
                    Log.i("devlog","parser1="+(parser==null)+"parser.getName()="+parser.getName());
                    // The return in the branch below ends parsing at the first Tips tag;
                    // try-with-resources still closes the stream.
                    if(parser.getName().equals("Tips")){  
                    	String url=parser.getAttributeValue(null, "url");
                    	if(url==null){
                    		url="";
                    	}
                    	return url;
                    }       
                    break;  
                case XmlPullParser.END_TAG:  
                      
                    break;  
                }  
                eventType=parser.next();  
            }  
            }
              
        } catch (FileNotFoundException e) {  
           
            // Errors are only printed, and control falls through to the final return of "".
            e.printStackTrace();  
        } catch (XmlPullParserException e) {  
          
            e.printStackTrace();  
        }  catch (Exception e) {  

            e.printStackTrace();  
        } 
		return "";
	}
	
	/**
	 * Reads the full tip form. While inside a Selection block, options are collected per
	 * SelectItem and stored in selectfileMap under selection name plus id, then item name, instead
	 * of going into the result. isFromStandby decides whether XML values become current values or
	 * only defaults and hints for Textbox, Title and "other option" Items. Each option also
	 * records its unconsumed attributes as XMLAttributeEntity objects. After parsing, each Choice
	 * in the result is followed by the stored sections of its items whose value is "1". Errors are
	 * logged and the partial list is returned.
	 */
	public static List<MyTipOption> readDefaultTipFile(boolean isFromStandby,File f,Map<String,Map<String,List<MyTipOption>>> selectfileMap){
		Log.i("devlog","readDefaultTipFile path="+f.getAbsolutePath());

		List<MyTipOption> myTipOptions=new ArrayList<>();
		// Placeholders replaced at each Selection and SelectItem start. Options routed while
		// inside a Selection but before any SelectItem go into this initial list.
		Map<String,List<MyTipOption>> selectMap=new HashMap<String,List<MyTipOption>>();
		String selectItemName="";
		String selectionName="";
		String selectionId="";
		List<MyTipOption> selectItems=new ArrayList<MyTipOption>();
		// True from <Selection> to </Selection>; while set, options go to selectItems instead of
		// myTipOptions.
		boolean isSelectAble=false;
		try (InputStream inputStream = new FileInputStream(f)) {
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			MyTipOption choiceOption=null;
			MyTipOption attachmentOption=null;
			List<MyTipOption> attachmentFiles=null;
			MyTipOption multimediaOption=null;
			List<MyTipOption> multimediaFiles=null;
			MyTipOption resultOption=null;
			// True from <Text> to </Text>, during which unrecognised tags become children of
			// textOption.
			boolean isText=false;
			MyTipOption textOption=null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:

	                break;
	            case XmlPullParser.START_TAG://开始元素事件
	            	Log.i("devlog","parser1="+(parser==null)+"parser.getName()="+parser.getName());
	                if(parser.getName().equals("Time")){
	                	String value=parser.getAttributeValue(null, "value");
	                	if(value==null){
	                		value="";
	                	}
	                	String name=parser.getAttributeValue(null, "name");
	                	if(name==null){
	                		name="";
	                	}
	                	MyTipOption option=new MyTipOption();
	                	option.setTag("Time");
	                	option.setValue(value);
	                	// Time keeps its XML value as both the current value and the default,
	                	// whatever isFromStandby is.
	                	option.setDefaultValue(value);
	                	option.setName(name);
	                	// Keeps every attribute except name and value, in order: <Time name="a"
	                	// value="b" format="c"/> yields one entity, format=c.
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int attCount=parser.getAttributeCount();
	            		for(int m=0;m<attCount;m++){
	            			String atName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+atName+"postion="+m);
	            			if(atName.equals("name")||atName.equals("value")){
	            				continue;
	            			}
	            			String atValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(atName);
	            			atributeEntity.setValue(atValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                	if(isSelectAble){
	                		selectItems.add(option);
	                	}else{
	                		myTipOptions.add(option);
	                	}
	                	Log.i("devlog","add timeoption="+name);

	                }else if(parser.getName().equals("Selection")){
	                	// Together these form the selectfileMap key at </Selection>; absent
	                	// attributes become "".
	                	selectionName=parser.getAttributeValue(null, "name");
	                	selectionId=parser.getAttributeValue(null, "id");
	                	if(selectionName==null){
	                		selectionName="";
	                	}
	                	if(selectionId==null){
	                		selectionId="";
	                	}
	                	// A new map per Selection keeps the sections of different Selection blocks
	                	// apart.
	                	selectMap=new HashMap<String,List<MyTipOption>>();
	                	isSelectAble=true;
	                }else if(parser.getName().equals("SelectItem")){
	                	// The "" + means a SelectItem without a name is stored under the key
	                	// "null".
	                	selectItemName=""+parser.getAttributeValue(null, "name");
	                	// A new list per SelectItem starts that item's section empty.
	                	selectItems=new ArrayList<MyTipOption>();
	                }  else if(parser.getName().equals("Choice")){
	                	String choiceType=parser.getAttributeValue(null, "type");
	                	if(choiceType==null){
	                		choiceType="";
	                	}
	                	String name=parser.getAttributeValue(null, "name");
	                	if(name==null){
	                		name="";
	                	}
	                	String id=parser.getAttributeValue(null, "id");
	                	if(id==null){
	                		id="";
	                	}
	                	String showmode=parser.getAttributeValue(null, "showmode");
	                	if(showmode==null){
	                		showmode="";
	                	}
	                	MyTipOption option=new MyTipOption();
	                	choiceOption=option;
	                	option.setTag("Choice");
	                	option.setType(choiceType);
	                	option.setName(name);
	                	// The Choice's name plus this id is the key the post-pass looks up: Choice
	                	// name="Q" id="7" finds the sections of Selection name="Q" id="7" under
	                	// "Q7".
	                	option.setChoiceId(id);
	                	option.setShowMode(showmode);
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			// showmode is read into its own field but is not excluded here, so it
	            			// also appears among the extra attributes.
	            			if(attributeName.equals("name")||attributeName.equals("type")||attributeName.equals("id")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                } else if(parser.getName().equals("Item")){
	                	String itemName=parser.getAttributeValue(null, "name");
	                	String itmType=parser.getAttributeValue(null, "type");
	                	if(itmType==null){
	                		itmType="";
	                	}
	                	String itmValue=parser.getAttributeValue(null, "value");
	                	String itmLength=parser.getAttributeValue(null, "length");
	                	MyTipOption option=new MyTipOption();
	                	
	                	option.setTag("Item");
	                	option.setName(itemName);
	                	
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("value")||attributeName.equals("name")||attributeName.equals("type")
	            					||attributeName.equals("length")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                	// For an "other option" item, non-standby reads put the XML value in
	                	// value, while standby reads store it only as the default and leave value
	                	// unset. Every other item type gets it as both.
	                	if(itmType.equals("other option")){
	                		if(!isFromStandby){
			                	option.setValue(itmValue);
	                		}else{
			                	option.setDefaultValue(itmValue);
	                		}
	                	}else{
		                	option.setValue(itmValue);
		                	option.setDefaultValue(itmValue);
	                	}
	                	
	                	option.setType(itmType);
	                	if(itmLength!=null&&!itmLength.equals("")){
		                	try{
			                	option.setTextLen(Integer.parseInt(itmLength.trim()));
		                	}catch(Exception e){
		                		
		                	}
	                	}
	                	// Items are not routed by isSelectAble themselves; they reach selectItems
	                	// or the result through their enclosing Choice.
	                	if(choiceOption!=null){
	                		choiceOption.getOptions().add(option);
	                	}
	                } else if(parser.getName().equals("Textbox")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String length=parser.getAttributeValue(null, "length");
	                	
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("value")||attributeName.equals("name")||attributeName.equals("length")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	            		
	                	option.setTag("Textbox");
	                	option.setName(name);
	                	// On a standby read the XML value becomes hint and default and value stays
	                	// unset; otherwise it becomes only the current value.
	                	if(!isFromStandby){
		                	option.setValue(value);
	                	}else{
		                	option.setHint_text(value);
		                	option.setDefaultValue(value);
	                	}
	                	if(length!=null&&!length.equals("")){
		                	try{
			                	option.setTextLen(Integer.parseInt(length.trim()));
		                	}catch(Exception e){
		                		
		                	}
	                	}

	                	// Textbox options inside a Selection become part of the current
	                	// SelectItem's section.
	                	if(isSelectAble){
	                		selectItems.add(option);
	                	}else{
	                		myTipOptions.add(option);
	                	}
	                	
	                } else if(parser.getName().equals("Title")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String length=parser.getAttributeValue(null, "length");
	                	String editpro=parser.getAttributeValue(null, "editable");
	                	List<XMLAttributeEntity> titleAttributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("value")||attributeName.equals("name")||attributeName.equals("length")
	            					||attributeName.equals("editable")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			titleAttributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(titleAttributes);
	                	// Only an absent editable or exactly "true" makes the title editable; any
	                	// other value, "yes" included, makes it read-only, unlike
	                	// readDefaultTipFile2.
	                	if(editpro!=null&&!editpro.equals("true")){
		                	option.setEditAble(false);
	                	}else{
	                		option.setEditAble(true);
	                	}
	                	option.setTag("Title");
	                	option.setName(name);
	                	// Standby reads show the XML value as hint and default, leaving the
	                	// current value unset.
	                	if(isFromStandby){
		                	option.setDefaultValue(value);
		                	option.setHint_text(value);
	                	}else{
		                	option.setValue(value);
	                	}
	                	if(length!=null&&!length.equals("")){
		                	try{
			                	option.setTextLen(Integer.parseInt(length.trim()));
		                	}catch(Exception e){
		                		
		                	}
	                	}

	                	if(isSelectAble){
	                		selectItems.add(option);
	                	}else{
	                		myTipOptions.add(option);
	                	}
	                	
	                } else if(parser.getName().equals("Text")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String type=parser.getAttributeValue(null, "type");
	                	String value=parser.getAttributeValue(null, "value");
	                	if(value==null){
	                		value="";
	                	}
	                	if(type==null){
	                		type="";
	                	}
	                	List<XMLAttributeEntity> textAttributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("value")||attributeName.equals("name")||attributeName.equals("type")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			textAttributes.add(atributeEntity);
	            			
	            		}	
	            		
	            		// The Text option is held back and appended only at </Text>, after any
	            		// unrecognised child tags have been attached to it.
	            		textOption=option;
	            		
	            		option.setAttributeEntities(textAttributes);
	                	option.setName(name);
	                	option.setType(type);
	                	option.setValue(value);
	                	option.setTag("Text");
	                	option.setDefaultValue(value);
	                	option.setHint_text(value);
	                	// Cleared at </Text>; until then, unknown tags are captured as this Text's
	                	// children.
	                	isText=true;
	                } else if(parser.getName().equals("Attachment")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	option.setName(name);
	                	option.setTag("Attachment");
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	            		
	                	// A fresh list per Attachment so File tags attach only to the nearest
	                	// Attachment.
	                	attachmentFiles=new ArrayList<MyTipOption>();
	                	
	                	attachmentOption=option;
	                }else if(parser.getName().equals("Result")){
	                	MyTipOption option=new MyTipOption();
	                	String resultName=parser.getAttributeValue(null, "name");
	                	List<XMLAttributeEntity> resultAttributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			resultAttributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(resultAttributes);
	                	option.setName(resultName);
	                	option.setTag("Result");
	                	
	                	// Held until </Result>; Paragraph tags in between are added to it.
	                	resultOption=option;
	                }else if(parser.getName().equals("Paragraph")){
	                	MyTipOption option=new MyTipOption();
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	String value=parser.getAttributeValue(null, "value");
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("value")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                	option.setValue(value);
	                	option.setTag("Paragraph");
	                	// Both branches set the same default, so isFromStandby has no effect on
	                	// Paragraph.
	                	if(!isFromStandby){
		                	option.setDefaultValue(value);
	                	}else{
	                		option.setDefaultValue(value);
	                	}
	                	// A Paragraph before any Result has opened is dropped.
	                	if(resultOption!=null){
	                		resultOption.getOptions().add(option);
	                	}
	                }else if(parser.getName().equals("Location")){
	                	MyTipOption option=new MyTipOption();
	                	option.setTag("Location");
	                	String latitudestr=parser.getAttributeValue(null, "latitude");
	                	String longitudestr=parser.getAttributeValue(null, "longitude");
	                	String addressstr=parser.getAttributeValue(null, "address");
	                	String name=parser.getAttributeValue(null, "name");
	                	if(name==null){
	                		name="";
	                	}
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("latitude")||attributeName.equals("longitude")||attributeName.equals("address")
	            					||attributeName.equals("name")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	            		
	                	// Coordinates fall back to 0.0 when absent or unparsable.
	                	double longitude=0.0;
	                	double latitude=0.0;
	                	try{
	                		longitude=Double.parseDouble(longitudestr);
	                	}catch(Exception e){
	                		
	                	}
	                	try{
	                		latitude=Double.parseDouble(latitudestr);
	                	}catch(Exception e){
	                		
	                	}
	                	option.setAddress(addressstr);
	                	option.setLatitude(latitude);
	                	option.setLongitude(longitude);
	                	option.setName(name);
	                	if(isSelectAble){
	                		selectItems.add(option);
	                	}else{
	                		myTipOptions.add(option);
	                	}
	                }else if(parser.getName().equals("File")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")||attributeName.equals("value")||attributeName.equals("length")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("File");
	                	// As for Paragraph, File gets its value as default regardless of
	                	// isFromStandby.
	                	if(!isFromStandby){
		                	option.setDefaultValue(value);
	                	}else{
	                		option.setDefaultValue(value);
	                	}
	                	// File tags before any Attachment are dropped.
	                	if(attachmentFiles!=null){
	                		attachmentFiles.add(option);
	                	}
	                }else if(parser.getName().equals("Anonymous")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")||attributeName.equals("value")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                	option.setTag("Anonymous");
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setDefaultValue(value);
	                	if(!isSelectAble){
		                	myTipOptions.add(option);
	                	}else{
	                		Log.i("devlog","Anonymous readself value"+value);
	                		selectItems.add(option);
	                	}
	                	// Only when the current context is a TipTypeActivity, this sets its static
	                	// isAnonymous flag: absent, "" or "0" gives true and "1" gives false. Any
	                	// other non-empty value, such as "2", leaves the flag as it was.
	                	if(Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity){
		                	if(value!=null&&!value.equals("")&&!value.equals("0")){
		                		if(value!=null&&value.equals("1")){
		                			TipTypeActivity.isAnonymous=false;
		                		}
		                	}else{
		                		TipTypeActivity.isAnonymous=true;
		                	}
	                	}
	                }else if(parser.getName().equals("Multimedia")){
	                	MyTipOption option=new MyTipOption();
	                	String multimediaName=parser.getAttributeValue(null, "name");
	                	option.setName(multimediaName);
	                	option.setTag("Multimedia");
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		
	                	// The Multimedia option is appended at </Multimedia>, after its Video,
	                	// Audio and Picture children are merged in.
	                	multimediaOption=option;
	                	
	            		option.setAttributeEntities(attributes);
	                	multimediaFiles=new ArrayList<MyTipOption>();
	                }else if(parser.getName().equals("Video")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("Video");
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")||attributeName.equals("value")||attributeName.equals("length")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}	
	            		option.setAttributeEntities(attributes);
	                	// Video tags before any Multimedia are dropped.
	                	if(multimediaFiles!=null){
	                		multimediaFiles.add(option);
	                	}
	                }else if(parser.getName().equals("Audio")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("Audio");
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
	                	int count=parser.getAttributeCount();
	            		for(int m=0;m<count;m++){
	            			String attributeName=parser.getAttributeName(m);
	            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
	            			if(attributeName.equals("name")||attributeName.equals("value")||attributeName.equals("length")){
	            				continue;
	            			}
	            			String attributeValue=parser.getAttributeValue(m);
	            			
	            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
	            			atributeEntity.setName(attributeName);
	            			atributeEntity.setValue(attributeValue);
	            			attributes.add(atributeEntity);
	            			
	            		}
	            		option.setAttributeEntities(attributes);
	                	// Audio tags before any Multimedia are dropped.
	                	if(multimediaFiles!=null){
	                		multimediaFiles.add(option);
	                	}
	                }else if(parser.getName().equals("Picture")){
	                	MyTipOption option=new MyTipOption();
	                	String name=parser.getAttributeValue(null, "name");
	                	String value=parser.getAttributeValue(null, "value");
	                	String fileLenght=parser.getAttributeValue(null, "length");
	                	try{
	                		option.setFileLength(Integer.parseInt(fileLenght));
	                	}catch(Exception e){
	                		
	                	}
	                	option.setName(name);
	                	option.setValue(value);
	                	option.setTag("Picture");
	                	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
                	int count=parser.getAttributeCount();
            		for(int m=0;m<count;m++){
            			String attributeName=parser.getAttributeName(m);
            			Log.i("devlog","attributeName="+attributeName+"postion="+m);
            			if(attributeName.equals("name")||attributeName.equals("value")||attributeName.equals("length")){
            				continue;
            			}
            			String attributeValue=parser.getAttributeValue(m);
            			
            			XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
            			atributeEntity.setName(attributeName);
            			atributeEntity.setValue(attributeValue);
            			attributes.add(atributeEntity);
            			
            		}
            		
                		option.setAttributeEntities(attributes);
	                	// Picture tags before any Multimedia are dropped.
	                	if(multimediaFiles!=null){
	                		multimediaFiles.add(option);
	                	}
		            }else if(isText&&textOption!=null){
		            	// unknown tags inside a Text element become child options of that Text
		            	String otherTag=parser.getName();
		            	// Recognised tag names are caught by the earlier branches, so only
		            	// unlisted names reach here. They keep every attribute, with none
		            	// excluded, and their tag name becomes the child's tag.
		            	MyTipOption textOther=new MyTipOption();
		            	textOther.setTag(otherTag);
		            	List<XMLAttributeEntity> attributes=new ArrayList<XMLAttributeEntity>();
		            	
		            	int count=parser.getAttributeCount();
		            	for(int m=0;m<count;m++){
		            		String attributeName=parser.getAttributeName(m);
		            		Log.i("devlog","attributeName="+attributeName+"postion="+m);
		            		String attributeValue=parser.getAttributeValue(m);
		            		
		            		XMLAttributeEntity atributeEntity=new XMLAttributeEntity();
		            		atributeEntity.setName(attributeName);
		            		atributeEntity.setValue(attributeValue);
		            		attributes.add(atributeEntity);
		            		
		            	}	
		            	
		            	textOther.setAttributeEntities(attributes);
		            	
		            	textOption.getOptions().add(textOther);
		            }

	                break;
	            case XmlPullParser.END_TAG://结束元素事件

	                // End tags complete containers and close Selection and SelectItem scopes.
	                if(parser.getName().equals("Selection")){
	                	// A later Selection with the same name plus id replaces the earlier map
	                	// under that key.
	                	selectfileMap.put(selectionName+selectionId, selectMap);
	                	isSelectAble=false;
	                }else if(parser.getName().equals("SelectItem")){
	                	// A repeated SelectItem name within one Selection replaces the earlier
	                	// section.
	                	selectMap.put(""+selectItemName, selectItems);
	                }else if(parser.getName().equals("Choice")){
	                	if(choiceOption!=null){
		                	// Whether a closed Choice goes to the current section or the result
		                	// depends on being inside a Selection at its end tag.
		                	if(isSelectAble){
		                		selectItems.add(choiceOption);
		                	}else{
		                		myTipOptions.add(choiceOption);
		                	}
	                	}
	                } else if(parser.getName().equals("Result")){
	                	if(resultOption!=null){
	                		if(isSelectAble){
		                		selectItems.add(resultOption);
	                		}else{	                		
		                		myTipOptions.add(resultOption);
		                	}
	                	}
	                } else if(parser.getName().equals("Attachment")){
	                	if(attachmentFiles!=null){
	                		// Attachment children join the container only now, in document order.
	                		attachmentOption.getOptions().addAll(attachmentFiles);
	                	}
	                	if(isSelectAble){
	                		selectItems.add(attachmentOption);
	                	}else{
		                	myTipOptions.add(attachmentOption);
	                	}
	                } else if(parser.getName().equals("Multimedia")){
	                	if(multimediaFiles!=null){
	                		multimediaOption.getOptions().addAll(multimediaFiles);
	                	}
	                	if(isSelectAble){
	                		selectItems.add(multimediaOption);
	                	}else{
		                	myTipOptions.add(multimediaOption);
	                	}
	                } else if(parser.getName().equals("Text")){
	                	// Appending the Text here places it after options that were appended while
	                	// it was open.
	                	if(textOption!=null){
		                	if(isSelectAble){
		                		selectItems.add(textOption);
		                	}else{
		                		myTipOptions.add(textOption);
		                	}
	                	}
	                	// Unknown tags after this point are no longer treated as Text children.
	                	isText=false;
	                }

	                break;
	            }
	            eventType = parser.next();
	        }

		} catch (Exception e) {
			// Options routed before the failure stay in myTipOptions and selectfileMap; the splice
			// step still runs on them.
			Log.i("devlog", "e=" + e.toString()+e.getMessage());
		}
		// insert the sections of checked choice items right after their choice
		if(selectfileMap!=null){
			try{
				// The bound is re-read each pass, so inserted sections are scanned too. A Choice
				// inside an inserted section can pull in its own sections, giving nested
				// expansion.
				for(int i = 0; i < myTipOptions.size(); i++) {
					MyTipOption item=myTipOptions.get(i);
					if(item.getTag().equals("Choice")){
						List<MyTipOption> items=item.getOptions();
						for(int k=0;k<items.size();k++) {
							MyTipOption childItem=items.get(k);
							// Only the exact value "1" counts as checked. A null value throws, and
							// the inner catch skips that item.
							if(childItem.getValue().equals("1")){
								try{
									// If no Selection is stored under the Choice's name plus id,
									// get returns null and the chained get throws; the catch skips
									// the item.
									List<MyTipOption> childTips=selectfileMap.get(item.getName()+item.getChoiceId()).get(childItem.getName());
									// Skips the section when every option in it, or in the first
									// stored subsection it leads to, is already in the list. A
									// section spliced in for an earlier Choice is therefore not
									// inserted again.
									boolean isaAddALL=isSectionAddToList(selectfileMap,myTipOptions,childTips,new ArrayList<String>());
									if(isaAddALL){
										continue;
									}
									if(childTips!=null){
										if(childTips!=null){
											try{
												// Each checked item's section goes directly after
												// the Choice, so with items A and B both checked,
												// B's section ends up before A's. When the Choice is
												// last, the section is appended.
												if(i<myTipOptions.size()-1){
													myTipOptions.addAll(i+1, childTips);
												}else{
													myTipOptions.addAll(childTips);
												}
			    							} catch(Exception e) {
											} 
										}
									}
								}catch(Exception e){
								}
							}
						}
					}
				}
			}catch(Exception e){
			}
		}

		// Size after sections have been spliced in.
		Log.i("devlog","myTipOptions.size="+myTipOptions.size());
		return myTipOptions;

	}
	
	/**
	 * Reports whether a section is already present in items, comparing with containsAll and so
	 * with MyTipOption's equals. A null section gives false, and an empty one gives true.
	 * Otherwise it finds the first Choice child in the section that has a stored Selection and an
	 * item with a stored subsection, and answers for that subsection, recursing as deep as nesting
	 * goes.
	 */
	public static boolean isSectionAddToList(Map<String,Map<String,List<MyTipOption>>> selectfileMap,List<MyTipOption> items,List<MyTipOption> childTips,List<String> iscusted) {
		boolean rev=false;
		if(childTips==null){
			return rev;
		}
		// The section's whole option list must already be present; a partial match does not count.
		rev=items.containsAll(childTips);
		Log.i("devlog","removeChild isrev0="+rev);
		if(rev){
			return rev;
		}else{
			for(int k = 0; k < childTips.size(); k++) {
				MyTipOption tip=childTips.get(k);
				if(tip.getTag().equals("Choice")){
					List<MyTipOption> itemTips=tip.getOptions();
					if(itemTips==null){
						continue;
					}
					for(int j = 0; j < itemTips.size(); j++) {
						MyTipOption itemTip=itemTips.get(j);
						if(itemTip==null){
							continue;
						}
						try{
							// Choices with no stored Selection, and items with no stored
							// subsection, are passed over.
							if(selectfileMap.get(tip.getName()+tip.getChoiceId())!=null){
								List<MyTipOption> subTips=selectfileMap.get(tip.getName()+tip.getChoiceId()).get(itemTip.getName());
								if(subTips==null){
									continue;
								}
								rev=items.containsAll(subTips);
								if(rev){
									return rev;
								}
								Log.i("devlog","removeChild isrev="+rev);
								// The first subsection found decides the result; later items and
								// choices in the section are not examined.
								return isSectionAddToList(selectfileMap,items,subTips,iscusted);
							}
						}catch(Exception e){
						}
					}
				}
			}
		}
		// Reached only when no stored subsection was found; rev then holds the false from the
		// containsAll test above.
		return rev;
	}
	
	/**
	 * Stores the value of the file's first Title tag in ChatActivity.tipTitleMap under tipId as
	 * text. Nothing is stored when tipId is 0, when the value is empty or absent, when the file
	 * has no Title, or when reading fails.
	 */
	public static void readDefaultTipFileTitle(File f,int tipId){
		Log.i("devlog","readDefaultTipFileTitle path="+f.getAbsolutePath()+"tipId="+tipId);

		try (InputStream inputStream = new FileInputStream(f)) {
			XmlPullParser parser = Xml.newPullParser(); 
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:

	                break;
	            case XmlPullParser.START_TAG://开始元素事件
	            	Log.i("devlog","parser1="+(parser==null)+"parser.getName()="+parser.getName());
	                if(parser.getName().equals("Title")){
	                	String value=parser.getAttributeValue(null, "value");
	                	Log.i("devlog","readDefaultTipFileTitle value="+value+"tipId="+tipId);
	                	// The map is updated only for a non-zero tipId and a non-empty value;
	                	// tipId 5 with value "Leak" stores "5" -> "Leak".
	                	if(tipId!=0&&(value!=null&&!value.equals(""))){
	                		ChatActivity.tipTitleMap.put(""+tipId, value);
	                	}
	                	// Parsing stops at the first Title even when nothing was stored, so later
	                	// Title tags are never consulted.
	                	return;
	                } 

	                break;
	            case XmlPullParser.END_TAG://结束元素事件

	            }
	            eventType = parser.next();
	        }

		} catch (Exception e) {
			// Failures are logged and the map is left unchanged.
			Log.i("devlog", "e=" + e.toString()+e.getMessage());
		}
	}
	
}
