package com.zallania.jalsatec.interfaces;

/**
 * Callbacks of HttpAPIUtils requests. A class with empty methods rather than an interface, so a
 * caller overrides only the results it waits for (and may call super).
 */
public class HttpDataResListener {

	public void getStudentPhotoInfo_res(String path) {
	}

	public void getStudentGuardianMedialInfo_res(String json) {
	}

	public void getQRCode_info_res(long id, String json) {
	}

	public void getQRCode_info_res(String json) {
	}

	public void getOMASInfo_res(String json) {
	}

	public void check_account_res(String json) {
	}

	public void getScanQrCodeResult_res(String json) {
	}

	public void getJalsatecConfigUrl_res(String json) {
	}

	public void requestFailed(long id) {
	}

	public void requestFailed(long id, int requestType) {
	}
}
