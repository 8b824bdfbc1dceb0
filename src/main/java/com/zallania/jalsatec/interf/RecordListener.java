package com.zallania.jalsatec.interf;

/**
 * Events of RecordMp4File.
 */
public interface RecordListener {

	void onRecordAudioError();

	void onRecordVideoError();

	void onRecordFinish();
}
