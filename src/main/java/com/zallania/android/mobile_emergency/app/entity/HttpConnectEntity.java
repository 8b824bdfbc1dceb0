package com.zallania.android.mobile_emergency.app.entity;

import java.io.InputStream;
import java.io.OutputStream;

public class HttpConnectEntity {

	private String fileMD5;
	private InputStream inputStream;
	private int length;
	private OutputStream outputStream;

	public String getFileMD5() {
		return fileMD5;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}
}
