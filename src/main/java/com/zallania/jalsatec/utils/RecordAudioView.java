package com.zallania.jalsatec.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.RippleBackground;
import com.zallania.support.RecordMp4File;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Drives the audio-recording panel at the bottom of a screen. Tapping the microphone icon starts
 * recording into the group's recordAudio folder (with the ripple running and the elapsed time
 * shown) and tapping it again stops; recording also stops at 60 seconds. The select button hands
 * the file to the listener and closes the panel, delete discards it, cancel discards it and
 * closes the panel.
 */
public class RecordAudioView {
	private static final int MAX_SECONDS = 60;

	/** Gets the finished recording's absolute path. */
	public interface RecordAudioListener {
		void recordFinished(String path);
	}

	private final ImageView iv_cancel, iv_icon, iv_select, iv_delete;
	private final FrameLayout bottom_frame_lay;
	private final View audio_record_lay;
	private final LinearLayout lay_record_audio;
	private final RippleBackground record_anim;
	private final TextView tv_time;
	private final Context context;
	private final String groupId;
	private final RecordAudioListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private RecordMp4File recorder;
	private String recordPath;
	private long startTime;
	private boolean recording = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			tv_time.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
			if (seconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public RecordAudioView(ImageView iv_cancel, ImageView iv_icon, String groupId,
			FrameLayout bottom_frame_lay, Context context, View audio_record_lay,
			LinearLayout lay_record_audio, ImageView iv_select, ImageView iv_delete,
			RippleBackground record_anim, TextView tv_time, RecordAudioListener listener) {
		this.iv_cancel = iv_cancel;
		this.iv_icon = iv_icon;
		this.groupId = groupId;
		this.bottom_frame_lay = bottom_frame_lay;
		this.context = context;
		this.audio_record_lay = audio_record_lay;
		this.lay_record_audio = lay_record_audio;
		this.iv_select = iv_select;
		this.iv_delete = iv_delete;
		this.record_anim = record_anim;
		this.tv_time = tv_time;
		this.listener = listener;
	}

	/** Opens the panel, ready to record. */
	public void showAudioRecord() {
		bottom_frame_lay.setVisibility(View.VISIBLE);
		audio_record_lay.setVisibility(View.VISIBLE);
		lay_record_audio.setVisibility(View.VISIBLE);
		iv_select.setVisibility(View.GONE);
		iv_delete.setVisibility(View.GONE);
		tv_time.setText("");
		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecord();
				} else {
					startRecord();
				}
			}
		});
		iv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = recordPath;
				recordPath = null;
				close();
				if (path != null && new File(path).exists()) {
					listener.recordFinished(path);
				}
			}
		});
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discard();
				iv_select.setVisibility(View.GONE);
				iv_delete.setVisibility(View.GONE);
				tv_time.setText("");
			}
		});
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecord();
				}
				discard();
				close();
			}
		});
	}

	private void startRecord() {
		discard();
		File dir = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"
				+ groupId + "/recordAudio");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String timestamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		recordPath = dir.getAbsolutePath() + "/" + timestamp + ".mp4";
		recorder = new RecordMp4File(recordPath, null);
		recorder.startMediaRecorderAudio();
		if (!RecordMp4File.isRuning) {
			// the microphone could not be started
			recorder.stopMediaRecorderAudio();
			recorder = null;
			discard();
			return;
		}
		recording = true;
		startTime = System.currentTimeMillis();
		iv_select.setVisibility(View.GONE);
		iv_delete.setVisibility(View.GONE);
		record_anim.startRippleAnimation();
		keepScreenOn(true);
		handler.post(tick);
	}

	private void stopRecord() {
		recording = false;
		handler.removeCallbacks(tick);
		if (recorder != null) {
			recorder.stopMediaRecorderAudio();
			recorder = null;
		}
		record_anim.stopRippleAnimation();
		keepScreenOn(false);
		if (recordPath != null && new File(recordPath).exists()) {
			iv_select.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.VISIBLE);
		}
	}

	private void discard() {
		if (recordPath != null) {
			new File(recordPath).delete();
			recordPath = null;
		}
	}

	private void close() {
		lay_record_audio.setVisibility(View.GONE);
		audio_record_lay.setVisibility(View.GONE);
		bottom_frame_lay.setVisibility(View.GONE);
		tv_time.setText("");
		record_anim.stopRippleAnimation();
	}

	private void keepScreenOn(boolean on) {
		if (context instanceof Activity) {
			if (on) {
				((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}
}
