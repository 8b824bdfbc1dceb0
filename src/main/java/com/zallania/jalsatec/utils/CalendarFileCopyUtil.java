/*
 * Copies one calendar event's download folder from one account's directory to another's under the
 * same Constants.account root, taking the folder name from the event_id field of a JSON message.
 * Both paths must resolve inside their calendar directories, as checked by isWithinDir, or nothing
 * is copied.
 */
package com.zallania.jalsatec.utils;

import com.zallania.support.CopyFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class CalendarFileCopyUtil {
	public static void CalendarFileCopy(String message,String account,String Newaccount){
		JSONObject object = null;
		try {
			object= new JSONObject(message);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String event_id="";
		try{
			// Unparseable JSON leaves object null, and the exception that follows, like a missing
			// key, leaves event_id empty.
			if(object.get("event_id")!=null){
				event_id = object.get("event_id").toString();
			}
		}catch(Exception e){
			event_id="";
		}
		String calendar_dir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + account + "/download/calendar/";
		String calendar_to_dir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + Newaccount + "/download/calendar/";
		String calendar_event_file = calendar_dir + event_id;
		String calendar_event_to_file = calendar_to_dir + event_id;
		// An event_id whose .. segments resolve outside the directory, or an empty one that
		// resolves to the directory itself, stops the copy.
		if(!isWithinDir(calendar_dir, calendar_event_file) || !isWithinDir(calendar_to_dir, calendar_event_to_file)){
			return;
		}
		CopyFileUtil copyFileUtil=new CopyFileUtil();
		copyFileUtil.copyFolder(calendar_event_file,calendar_event_to_file);
	}

	private static boolean isWithinDir(String baseDir, String path){
		try{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator keeps a sibling such as calendar2 from matching calendar.
			return target.startsWith(base + File.separator);
		}catch(IOException e){
			return false;
		}
	}
}
