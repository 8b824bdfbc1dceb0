/*
 * Lists alert sound names, each with a preview icon that plays the matching raw audio resource. A
 * row's position is mapped to an index into the file-name string array resource. The field
 * filename holds the name of the sound currently playing; on every redraw, the row whose file
 * matches it shows the animated icon. Clicking an icon stops that sound if it is the one playing,
 * or else stops any playback and starts the new sound. Finishing or stopping clears filename and
 * calls notifyDataSetChanged, so the icons reset. One MediaPlayer is shared by all rows and is
 * released on every stop.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.support.ViewHolder;

public class AlertSoundAdapter extends BaseAdapter {
	private Context currentContext;
	private LayoutInflater inflater;
	private String[] alertSoundList;
	public int playingPostion = -1;
	int alertSoundType = 0;
	private AnimationDrawable anim = null;
	MediaPlayer mediaPlayer = null;
	/**
	 * Empty when nothing is playing; compared in getView against each row's file name to decide
	 * which row animates.
	 */
	String filename = "";
	/**
	 * Constructor function;
	 */
	public AlertSoundAdapter(Context context, String[] list) {
		this.currentContext = context;
		this.alertSoundList = list;
		playingPostion = -1;
		inflater = LayoutInflater.from(currentContext);
		// Must be loaded here, because getView and startPlayRecord index into it.
		fileNameStrings = currentContext.getResources().getStringArray(R.array.alert_sound_in_app);
	}

	@Override
	public int getCount() {
		if (alertSoundList != null) {
			return alertSoundList.length;
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (alertSoundList != null) {
			return alertSoundList[position];
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		if (alertSoundList != null) {
			return position;
		}

		return 0;
	}

	String[] fileNameStrings;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alert_sound, null);
		}

		TextView tv_alert_sound = ViewHolder.get(convertView, R.id.tv_alert_sound);
		final ImageView iv_alert_try = ViewHolder.get(convertView, R.id.iv_alert_try);
		tv_alert_sound.setText(alertSoundList[position]);

		int fileIndex = 0;
		// Maps row to file index: "no sound" uses 0, rows 3 to 8 map in reverse to 9 down to 4,
		// and any other row uses position+1. For example, row 0 gives 1, row 3 gives 9, and row 8
		// gives 4.
		if (alertSoundList[position].trim().toLowerCase().equals("no sound")) {
			fileIndex = 0;
		} else {
			if(position ==3){
				fileIndex = 9;
			}else if(position == 4){
				fileIndex = 8;
			}else if(position == 5){
				fileIndex = 7;
			}else if(position == 6){
				fileIndex = 6;
			}else if(position == 7){
				fileIndex = 5;
			}else if(position == 8){
				fileIndex = 4;
			}else{
				fileIndex = position + 1;
			}
		}

		String tmpfilename = fileNameStrings[fileIndex];
		// This is how the playing state survives redraws: a recycled row is repainted from
		// filename, not from any per-row flag.
		if (filename != null && tmpfilename != null && tmpfilename.equals(filename)) {
			iv_alert_try.setImageResource(R.mipmap.blue_alert_icon1);
			startPlayAnimation(iv_alert_try);
		} else {
			iv_alert_try.setImageResource(R.mipmap.gray_sound_icon);
		}
		
		// The row at position 9 gets no preview icon and cannot be clicked.
		if(position==9){
			iv_alert_try.setVisibility(View.INVISIBLE);
			iv_alert_try.setClickable(false);
		}else{
			iv_alert_try.setVisibility(View.VISIBLE);
			iv_alert_try.setClickable(true);
			iv_alert_try.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is worked out again at click time, since the listener only
					// captures position.
					int fileIndex = 0;
					if (alertSoundList[position].trim().toLowerCase().equals("no sound")) {
						fileIndex = 0;
					} else {
						if(position ==3){
							fileIndex = 9;
						}else if(position == 4){
							fileIndex = 8;
						}else if(position == 5){
							fileIndex = 7;
						}else if(position == 6){
							fileIndex = 6;
						}else if(position == 7){
							fileIndex = 5;
						}else if(position == 8){
							fileIndex = 4;
						}else{
							fileIndex = position + 1;
						}
					}

					String tmpfilename = fileNameStrings[fileIndex];
					// Clicking the icon of the sound already playing acts as a toggle and stops
					// it.
					if (filename != null && tmpfilename != null && tmpfilename.equals(filename)) {
						stopPlayRecord(iv_alert_try);
					} else {
						// Stopping first releases the shared player and sets it to null, so
						// startPlayRecord creates a fresh one for the new resource.
						stopPlayRecord();
						startPlayRecord(fileIndex, iv_alert_try);
					}
				}
			});
		}
		

		return convertView;
	}

	public void startPlayRecord(int position,final ImageView iv_voice) {
		try {
			// An index outside the array is caught here and leaves filename empty, which then
			// fails the resource lookup below.
			filename = fileNameStrings[position];
		} catch (Exception e) {
			filename = "";
		}

		// getIdentifier returns 0 when no raw resource has that name; playback is then abandoned
		// and filename cleared, so no row animates.
		int resId = currentContext.getResources().getIdentifier(filename, "raw", currentContext.getPackageName());
		if (resId == 0) {
			filename = "";
			return;
		}

		AudioManager audioManager = (AudioManager) currentContext.getSystemService(Context.AUDIO_SERVICE);
		// A player is created only when none exists; because callers stop playback first, it is
		// normally null here.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(currentContext, resId);
		}

		// When the sound ends, filename is cleared and the icon stopped; the redraw in
		// stopPlayRecord returns every row to the gray icon.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("zhujian", "onCompletion");
				filename = "";
				stopPlayRecord(iv_voice);
			}
		});

		mediaPlayer.start();

		startPlayAnimation(iv_voice);
	}

	public void stopPlayRecord(ImageView iv_voice) {
		stopRecordAnimation(iv_voice);

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		filename = "";
		// Redraws the rows so the one that was playing goes back to the gray icon.
		notifyDataSetChanged();
	}

	public void stopPlayRecord() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		filename = "";
		notifyDataSetChanged();
	}

	private void startPlayAnimation(ImageView view) {
		// Only the drawable started last is kept in anim, so stopRecordAnimation can stop just
		// that one.
		view.setImageResource(R.anim.anim_chat_audio);
		anim = (AnimationDrawable)view.getDrawable();
		anim.start();
	}

	private void stopRecordAnimation(ImageView view) {
		view.setImageResource(R.mipmap.blue_alert_icon1);
		if (anim != null) {
			anim.stop();
		}
	}
}
