/*
 * Reads and writes key-value pairs in a `SystemConfig.cfg` properties file through one shared
 * static `Properties` object. Every call loads the file into that same object, so keys from
 * earlier loads or writes stay visible even if the file lacks them. `GetValue` opens the file by a
 * fixed absolute path, while `GetorUpdate` uses the context's private files directory.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SharedPre{
	public static Properties properties = new Properties();

	private SharedPre() {

	}


	// 读取配置
	public static String GetValue(String keyName) {
		try {
			FileInputStream localFileInputStream = new FileInputStream(new File(
					"/data/data/com.zallania/files/SystemConfig.cfg"));
			// A failed load is only printed, and the lookup then runs on whatever `properties`
			// already holds.
			properties.load(localFileInputStream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (properties == null) {
			return null;
		} else {
			return properties.getProperty(keyName);
		}
	}
	
	// 读取或写入配置文件中的值，mode为"r"读、"w"写
		public static String GetorUpdate(String keyName, String keyValue,
				String mode, Context context) {
			FileInputStream localFileInputStream = null;
			try {
				localFileInputStream = context.openFileInput("SystemConfig.cfg");
				properties.load(localFileInputStream);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (properties == null) {
				return null;
			}
			String stringValue = "";
			// With mode "w", the whole shared `Properties` is written back, and "ok" is returned
			// even when the write throws. A null `mode` throws here.
			if (mode.equals("w")) {
				properties.setProperty(keyName, keyValue); // 将值赋给Key
				FileOutputStream os = null;
				try {
					os = context.openFileOutput("SystemConfig.cfg",Context.MODE_PRIVATE);
					properties.store(os, "");
				} catch (Exception ex) {
					ex.getStackTrace();
				}
				return "ok";
			}
			if (mode.equals("r")) { // 读
				// With mode "r", a missing key gives null; any mode other than "r" or "w" returns
				// the empty string.
				stringValue = properties.getProperty(keyName);
			}
			return stringValue;
		}
	
	
}
