package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.GreeterOperateDialogAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a greeter pick who picks up a student: one row per emergency contact of the student node
 * plus an "other" row (guardian id "-1") with free text. The choice is left in the static
 * selectParentNode; the rows post message 2 to handler when a usable choice exists and 1 when not,
 * which enables or disables the positive button.
 */
public class MyGreeterOperateDialog extends Dialog {
	public static TreeNode selectParentNode;
	public static Handler handler;

	public MyGreeterOperateDialog(Context context) {
		super(context);
	}

	public MyGreeterOperateDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title = "";
		private TreeNode node;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The student node whose emergency contacts (JSON array of PHONE, NAME, RELATIONSHIP)
		 * are offered.
		 */
		public Builder setContactors(TreeNode node) {
			this.node = node;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyGreeterOperateDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyGreeterOperateDialog dialog = new MyGreeterOperateDialog(
					context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_item_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.tv_title)).setText(title);

			List<TreeNode> treeNodes = new ArrayList<TreeNode>();
			String allEmergencyContact = node == null ? null : node.getAllemergencycontactors();
			if (allEmergencyContact != null && !allEmergencyContact.equals("")) {
				try {
					JSONArray emergencyArray = new JSONArray(allEmergencyContact);
					for (int i = 0; i < emergencyArray.length(); i++) {
						try {
							JSONObject item = emergencyArray.getJSONObject(i);
							TreeNode contactor = new TreeNode("");
							contactor.setLevel(0);
							contactor.setGuardian_id("");
							contactor.setEmergencyContactor(item.getString("NAME"));
							contactor.setEmergencyContactoePhone(item.getString("PHONE"));
							contactor.setGuardian_relationship(item.getString("RELATIONSHIP"));
							treeNodes.add(contactor);
						} catch (JSONException e) {
						}
					}
				} catch (JSONException e) {
				}
			}
			// the free-text row; its text is kept in info_content by the adapter
			TreeNode other = new TreeNode("");
			other.setLevel(0);
			other.setGuardian_id("-1");
			other.setEmergencyContactor("");
			treeNodes.add(other);

			selectParentNode = null;
			ListView lv_list = (ListView) layout.findViewById(R.id.lv_list);
			lv_list.setAdapter(new GreeterOperateDialogAdapter(treeNodes, context, selectParentNode));

			final Button positive_btn = (Button) layout.findViewById(R.id.positive_btn);
			Button negitive_btn = (Button) layout.findViewById(R.id.negitive_btn);
			positive_btn.setText(positiveButtonText);
			positive_btn.setEnabled(false);
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						positive_btn.setEnabled(false);
						break;
					case 2:
						positive_btn.setEnabled(true);
						break;
					default:
						break;
					}
				}
			};
			positive_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						Log.e("MyGreeterOperateDialog", "button listener failed", e);
					}
				}
			});
			negitive_btn.setText(negativeButtonText);
			negitive_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					} catch (Exception e) {
						Log.e("MyGreeterOperateDialog", "button listener failed", e);
					}
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					handler = null;
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
