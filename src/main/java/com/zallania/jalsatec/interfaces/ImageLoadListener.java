package com.zallania.jalsatec.interfaces;

public interface ImageLoadListener {

	void onLoadFinish();

	void onLoadFail();
}
