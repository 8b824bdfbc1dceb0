/*
 * Builds an editable question-and-answer list in which each row is a vertical layout, built in
 * code, with a question label above a 200-pixel-high text field. Rows are reused through a holder
 * kept in the layout's tag, and bindAnswer refills a row for its new position. A text watcher on
 * each field records what is typed into typedAnswers under the row's current position. Those edits
 * therefore survive the row being reused for another position, and are shown again when the first
 * position returns.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeUserInfoAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Filled with a copy of the caller's items in the constructor, so adding or removing items in
	 * the caller's list later does not change the rows.
	 */
	List<CheckItem> list = new ArrayList<>();
	boolean hasTextChanged;
	/**
	 * Answers typed by the user, keyed by list position; when a row is bound, an entry here is
	 * shown instead of the stored answer.
	 */
	private Map<Integer, String> typedAnswers = new HashMap<>();

	public ChangeUserInfoAdapter(Context mContext, List<CheckItem> list) {
		super();
		this.list.addAll(list);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		if (list == null)
			return 0;
		else
			return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup arg2) {
		if (convertView != null) {
			bindAnswer((HolderView) convertView.getTag(), postion);
			return convertView;
		}
		final HolderView holderView = new HolderView();
		holderView.disasterQuestion = new TextView(mContext);
		holderView.disasterQuestionEdit = new EditText(mContext);
		holderView.disasterQuestion.setId(2);
		holderView.disasterQuestionEdit.setId(3);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(10, 5, 5, 5);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 200);
		holderView.disasterQuestionEdit.setLayoutParams(params);
		holderView.disasterQuestionEdit.setGravity(Gravity.TOP);
		holderView.disasterQuestionEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The position is -1 while bindAnswer fills the row in code, so text set there is
				// never recorded as a typed answer.
				if (holderView.position >= 0)
					typedAnswers.put(holderView.position, s.toString());
			}
		});
		bindAnswer(holderView, postion);

		layout.addView(holderView.disasterQuestion);
		layout.addView(holderView.disasterQuestionEdit);
		layout.setTag(holderView);
		return layout;
	}

	// Unless the row's text was edited, the answer is read by position from
	// DisasterDetailsActivity.checkItems, not from this adapter's list, so the two lists must
	// line up index for index.
	private void bindAnswer(HolderView holderView, int postion) {
		// Detach the row from any position first, because the setText calls below fire the watcher
		// and would otherwise store this text under the row's previous position.
		holderView.position = -1;
		holderView.disasterQuestion.setText(list.get(postion).getQuestion());
		String typed = typedAnswers.get(postion);
		if (typed != null)
			holderView.disasterQuestionEdit.setText(typed);
		else
			holderView.disasterQuestionEdit.setText(DisasterDetailsActivity.checkItems.get(postion).getAnswer());
		holderView.position = postion;
	}

	final class HolderView {
		public TextView disasterQuestion;
		public EditText disasterQuestionEdit;
		int position = -1;
	}
}
