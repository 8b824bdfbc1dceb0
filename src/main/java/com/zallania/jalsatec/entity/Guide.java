/*
 * Holds one guide item made of a file path, a text, a type code and a length, with the strings
 * starting empty and the numbers at 0. Nothing here checks that the type code matches which of
 * filePath or guideText is filled.
 */
package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class Guide implements Serializable{
	 private String filePath = "";
	 private String guideText = "";
	 private int guideType = 0;//0 text,1image,2video,3audio
	 private int len = 0;
	 
	 public int getLen() {
		return len;
	}
	public void setLen(int len) {
		 this.len = len;
	}
	public int getGuideType() {
			return guideType;
		}
		public void setGuideType(int guideType) {
			this.guideType = guideType;
		}
	 
	 public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public String getGuideText() {
			return guideText;
		}
		public void setGuideText(String guideText) {
			this.guideText = guideText;
		}
}
