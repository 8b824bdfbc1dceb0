package com.zallania.support;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

public class MyThread extends Thread {
	byte[] buffer,data;
	AudioRecord audioRecord;
	public static ByteBuffer byteBuffer;

	/**
	 * Each new instance replaces the static byteBuffer, which every instance shares, with a fresh
	 * 10000-byte buffer.
	 */
	public MyThread(AudioRecord audioRecord, byte[] buffer, byte[] data) {
		this.buffer = buffer;
		this.data = data;
		this.audioRecord = audioRecord;
		//分配10000字节
		this.byteBuffer = ByteBuffer.allocate(10000);
	}

	/**
	 * Each pass reads up to recordSize bytes into buffer and appends the bytes actually read, until
	 * BusinessConfig.isInVideoCall becomes false.
	 */
	public void run(){
		while(BusinessConfig.isInVideoCall){
			int read = audioRecord.read(buffer, 0, BusinessConfig.recordSize);
			//写入buffer
			if (read > 0) {
				byteBuffer.put(buffer, 0, read);
			}
		}
		super.run();
	}

}
