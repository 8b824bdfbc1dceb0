/*
 * Holds one static Mp4Creater, and init replaces it with a new instance.
 */
package com.zallania.support;

public class Mp4CreateConfig {

	public static Mp4Creater mp4Creater = new Mp4Creater();

	public static void init(){
		mp4Creater = new Mp4Creater();
	}
}
