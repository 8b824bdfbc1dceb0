/*
 * Drives the composing of one file from static fields shared with its sub-screens:
 * FileNameActivity and FileTypeActivity set fileName and fileType, and the edit row opens the
 * editor that fileType selects. onResume copies the static name and type into the labels, so edits
 * made on those screens appear on return. Saving checks that a name is present and that the list
 * for the chosen type is not empty; otherwise it shows a one-button dialog and stays open. It then
 * writes checklists, rosters and reports through CreateXml and guides through saveGuide. Back and
 * a finished save both clear all static state before closing.
 */
package com.zallania.jalsatec.activity.createfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.createChecklist.ChecklistEditActivity;
import com.zallania.jalsatec.activity.createfile.createGuide.GuideEditActivity;
import com.zallania.jalsatec.activity.createfile.createRoster.CreateRosterMainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.CheckItem;
import com.zallania.jalsatec.entity.Guide;
import com.zallania.jalsatec.entity.Roster;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.CreateXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CreateFileMainActivity extends BaseActivity implements View.OnClickListener
{
	RelativeLayout lay_filename,lay_filetype,lay_fileedit;
	LinearLayout lay_title;
	TextView tv_title,tv_save,tv_filename,tv_filentype,tv_submit;
	ImageView back_btn;
	/**
	 * Static, so the name, type and lists stay shared with the sub-screens and across instances
	 * until clearData empties them.
	 */
	public static String fileName = "";
	public static String fileType = "";
	public static List<CheckItem> checkItems = new ArrayList<CheckItem>();
	public static List<Roster> rosters = new ArrayList<Roster>();
	public static List<Guide> guides = new ArrayList<Guide>();
	/**
	 * Set by saveGuide and read right after it, to keep the screen open with its data when writing
	 * the guide file fails.
	 */
	private boolean guideSaveFailed = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_file_main);
		initView();
		initListener();
	}
	
	@Override
	public void onBackPressed() 
	{
		clearData();
		finish();
	}
	
	@Override
	protected void onResume()
	{
		Constants.mContext = this;
		// Set before super.onResume so the labels reflect whatever the name and type screens
		// stored while this one was hidden.
		tv_filename.setText(fileName);
		tv_filentype.setText(fileType);
		super.onResume();

		// finish only schedules closing; the message below is still posted.
		if (!Constants.isActive) {
			finish();
		}

		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}

	}
	/**
	 * Runs before every exit, on back and after a save, so the next file starts with no name, no
	 * type and empty checklist, roster and guide lists.
	 */
	@SuppressWarnings("deprecation")
	public void clearData()
	{
		checkItems.clear();
		rosters.clear();
		guides.clear();
		fileName = "";
		fileType = "";
	}
	
	@SuppressWarnings("deprecation")
	public void initView()
	{
		lay_fileedit = (RelativeLayout) findViewById(R.id.lay_fileedit);
		lay_filename = (RelativeLayout) findViewById(R.id.lay_filename);
		lay_filetype = (RelativeLayout) findViewById(R.id.lay_filetype);

		tv_filentype = (TextView) findViewById(R.id.tv_filetype);
		tv_filename = (TextView) findViewById(R.id.tv_filename);
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str94);
		back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		// tv_submit and tv_save look up the same tv_send view, so the later text notice_str105 is
		// the one shown, and clicks on it arrive as the R.id.tv_send case.
		tv_submit = (TextView) lay_title.findViewById(R.id.tv_send);
		tv_submit.setText(R.string.notice_str98);
		tv_submit.setVisibility(View.VISIBLE);
		tv_save = (TextView) lay_title.findViewById(R.id.tv_send);
		tv_save.setText(R.string.notice_str105);
		tv_save.setVisibility(View.VISIBLE);
	}
	
	public void initListener()
	{
		back_btn.setOnClickListener(this);
		lay_filename.setOnClickListener(this);
		lay_filetype.setOnClickListener(this);
		lay_fileedit.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.lay_filename:
			startActivity(new Intent(this,FileNameActivity.class));
			break;
		case R.id.lay_filetype:
			startActivity(new Intent(this,FileTypeActivity.class));
			break;
		case R.id.lay_fileedit:
			// Matching is exact and case-sensitive; Report reuses the checklist editor, while Map
			// and any other value, such as an empty type, open nothing.
			if(fileType.equals("Checklist"))
			{
				startActivity(new Intent(this,ChecklistEditActivity.class));
			}else if(fileType.equals("Roster")){
				startActivity(new Intent(this,CreateRosterMainActivity.class));
			}else if(fileType.equals("Guide"))
			{
				startActivity(new Intent(this,GuideEditActivity.class));
			}else if(fileType.equals("Report"))
			{
				startActivity(new Intent(this,ChecklistEditActivity.class));
			}else if(fileType.equals("Map"))
			{
			}

			break;
		case R.id.tv_send:
			// Each branch refuses to save with a blank name or an empty content list and returns,
			// leaving all state intact so the user can correct it.
			CreateXml createXml = new CreateXml();
			if(fileType.equals("Roster"))
			{
				// trim makes a name of only spaces, such as "   ", count as blank.
				if(fileName == null || fileName.trim().equals(""))
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str75);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}else if(rosters.size() == 0)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str77);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				// Rosters are saved by CreateXml under the chosen name.
				createXml.saveRosterXml(rosters, fileName);
			}else if(fileType.equals("Checklist")){
				if(fileName == null || fileName.trim().equals(""))
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str75);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}else if(checkItems.size() == 0)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str76);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				createXml.saveChecklistXml(checkItems, fileName);
			}else if(fileType.equals("Guide"))
			{
				if(fileName == null || fileName.trim().equals(""))
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str75);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}else if(guides.size() == 0)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str80);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				// saveGuide reports failure only through guideSaveFailed, so this check must
				// follow the call directly.
				saveGuide(guides, fileName);
				if (guideSaveFailed) {
					return;
				}
			}else if(fileType.equals("Report"))
			{
				if(fileName == null || fileName.trim().equals(""))
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str75);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}else if(checkItems.size() == 0)
				{
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
					builder.setCommentStr(R.string.main_str76);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return;
				}
				// Reports reuse checkItems and are written with saveFormXml rather than
				// saveChecklistXml.
				createXml.saveFormXml(checkItems, fileName);
			}
			// Also reached when fileType is none of the four saved types, for example empty or
			// Map: nothing is written, yet all data is cleared and the screen closes.
			clearData();
			finish();
			break;
		}
	}
	/**
	 * Writes the guides as a binary file: a 4-byte count, then for each guide a 1-byte type, a
	 * 4-byte length from getLen and the payload. Type 0 stores getLen bytes of the text; any other
	 * type copies the whole file at getFilePath, whatever getLen says. Two guides, the text "Exit"
	 * of length 4 and then a 100-byte image, give 4 + (1+4+4) + (1+4+100) = 118 bytes.
	 */
	public void saveGuide(List<Guide> listGuide,String fileName)
	{
		// mkdirs also creates any missing parent folders of the guide directory.
		File dirGuide = new File(Constants.getSDPath()
				+ "/iJalsaTec/favorites/guide");
		if (!dirGuide.exists()) {
			dirGuide.mkdirs();
		}

		// The name becomes fileName plus ".dat"; an existing file of that name is truncated and
		// overwritten.
		File file = new File(Constants.getSDPath() + "/iJalsaTec/favorites/guide/"+fileName+".dat");
		// Reset on each attempt so a failure from an earlier save does not block this one.
		guideSaveFailed = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(ByteUtil.int2byte(listGuide.size()), 0, 4);
				for (int i = 0; i < listGuide.size(); i++) {
					byte[] guideType = new byte[1];
					// The cast keeps only the low 8 bits of the type.
					guideType[0] = (byte) (listGuide.get(i).getGuideType());
					byte[] guidelen = ByteUtil.int2byte(listGuide.get(i)
							.getLen());
					Log.i("jsmith", "guidelen=" + listGuide.get(i).getLen()
							+ "len=" + ByteUtil.bytesToInt(guidelen, 0));
					fos.write(guideType, 0, 1);
					fos.write(guidelen, 0, 4);
					if (listGuide.get(i).getGuideType() == 0) {
						// getBytes uses the platform default charset; if getLen exceeds the
						// encoded length, the write throws and the save counts as failed.
						fos.write(listGuide.get(i).getGuideText().getBytes(), 0,
								listGuide.get(i).getLen());
					} else {
						File guideFile = new File(listGuide.get(i)
								.getFilePath());
						// A missing file throws here and fails the whole save.
						FileInputStream fis = new FileInputStream(guideFile);
						try {
							// Copies in chunks of up to 1024 bytes; the inner finally closes the
							// input even when a write fails.
							byte[] buff = new byte[1024];
							int lent = 0;
							while ((lent = fis.read(buff)) != -1) {
								fos.write(buff, 0, lent);
							}
						} finally {
							fis.close();
						}
					}
				}
			// The finally block closes the stream again, which covers the failure path; a second
			// close of a FileOutputStream has no effect.
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Any exception marks the save failed; the partly written .dat file is left on disk.
			guideSaveFailed = true;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	

}
