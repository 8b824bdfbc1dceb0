/*
 * Renders a flat list of TreeNode entries as an indented tree. The list holds the currently
 * visible nodes in display order, and each node's level sets its left indent. Expanding a
 * directory inserts its children right after it, and collapsing removes the run of deeper entries
 * that follows it. getView builds a new row on every call, expands some level-0 nodes while
 * rendering, and handles taps in a touch listener that either toggles a directory or opens
 * NMISChecklistDetailsActivity for a leaf. When JNIMsgProxy.flag equals "DisastersActivity",
 * children are sorted by title before they are inserted.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.noticegroup.NMISChecklistDetailsActivity;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.List;

public class NIMSChecklistAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView icon;
		TextView text;
	}

	/**
	 * Changed in place by expansion and collapse, so the caller's list changes as well.
	 */
	private List<TreeNode> treeNodes;
	private Context context;
	public NIMSChecklistAdapter(Context context, List<TreeNode> treeNodes) {
		super();
		this.context = context;
		this.treeNodes = treeNodes;
	}

	@Override
	public int getCount() {
		return treeNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
	/**
	 * 希尔排序（按标题忽略大小写升序）
	 */
	public void shellsort(List<TreeNode> A, int n) {
		TreeNode key = null;
		// The gap halves on each pass, so for n = 5 the gaps are 2 and then 1; the final pass with
		// gap 1 is a plain insertion sort.
		for (int gap = n / 2; gap > 0; gap = gap / 2) {
			for (int i = 0; i < gap; i++) {
				for (int j = i + gap; j < n; j += gap) {
					String key1 = A.get(j).getTitle().toLowerCase();
					String key2 = A.get(j - gap).getTitle().toLowerCase();
					if (key1.compareTo(key2) < 0) {
						key = A.get(j);
						int k;
						// Moves larger entries of this gap chain one gap to the right until key's
						// place is found; k ends up one gap before that place.
						for (k = j - gap; k >= 0 && A.get(k).getTitle().toLowerCase().compareTo(key.getTitle().toLowerCase()) > 0; k -= gap) {
							A.set(k + gap, A.get(k));
						}
						A.set(k + gap, key);
					}
				}
			}
		}
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// convertView is never reused: each call builds a fresh row and its own holder.
			ViewHolder holder = new ViewHolder();
			LinearLayout root = new LinearLayout(this.context);
			root.setOrientation(LinearLayout.HORIZONTAL);
			root.setGravity(Gravity.CENTER_VERTICAL);
			holder.text = new TextView(this.context);
			holder.icon = new ImageView(this.context);
			holder.text.setTextColor(Color.BLACK);
			holder.text.setTextAppearance(context, R.style.content_normal_text);

			LinearLayout.LayoutParams layoutCell = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.icon.setLayoutParams(layoutCell);
			final TreeNode node = treeNodes.get(position);

			// The indent grows by 50 pixels per level; for example, level 2 gives a left padding
			// of 100.
			root.setPadding(node.getLevel() * 50, 5, 5, 5);

			holder.text.setPadding(10, 12, 5, 12);
			holder.text.setText(node.getTitle());

			try {
				// A level-0 node that is marked expanded and has children gets them inserted only
				// when the next entry is also level 0 or there is no next entry. Once deeper
				// children follow the node, this test fails, so later renders don't insert them a
				// second time.
				if (node.isRoleNode() && node.isExpanded()) {
					if (node.getChildNodes().size() > 0) {
						if (node.getLevel() == 0) {
							if (position < treeNodes.size() - 1
									&& treeNodes.get(position + 1).getLevel() == 0) {
								if(JNIMsgProxy.flag.equals("DisastersActivity")){
									try {
										if(node.getChildNodes() != null && node.getChildNodes().size() > 1){
											shellsort(node.getChildNodes(), node.getChildNodes().size());
										}
									} catch (Exception e) {
									}
								}
								Log.i("tree_debug", "add roleTreenode1");
								// Children are inserted from last to first at position + 1, so
								// they end up in their own order directly after the node, each one
								// marked collapsed.
								for(int i=node.getChildNodes().size()-1;i>=0;i--){
									Log.i("tree_debug", "add roleTreenode2");
									TreeNode n = node.getChildNodes().get(i);
									n.setExpanded(false);
									treeNodes.add(position + 1, n);
								}
							} else if (position == treeNodes.size() - 1) {
								Log.i("tree_debug", "add roleTreenode4");
								if(JNIMsgProxy.flag.equals("DisastersActivity")){
									try {
										if(node.getChildNodes() != null && node.getChildNodes().size() > 1){
											shellsort(node.getChildNodes(), node.getChildNodes().size());
										}
									} catch (Exception e) {
									}
								}
								for(int i=node.getChildNodes().size()-1;i>=0;i--){
									Log.i("tree_debug", "add roleTreenode5");
									TreeNode n = node.getChildNodes().get(i);
									n.setExpanded(false);
									treeNodes
											.add(position + 1, n);
								}
							}
							notifyDataSetChanged();
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			root.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View view, MotionEvent event) {
					Log.i("tree_debug", "add roleTreenode5");
					int action = event.getAction();
					// MOVE is consumed, so dragging across a row does nothing, and the action runs
					// on UP. Returning true consumes every event, so the empty click listener
					// below never runs.
					if (action == MotionEvent.ACTION_MOVE)
						return true;
					if (action == MotionEvent.ACTION_DOWN) {
						;
					} else if (action == MotionEvent.ACTION_UP) {
						if (node.getIsDirectory()) {
							if (node.isExpanded()) {
								node.setExpanded(false);
								List<TreeNode> temp = new ArrayList<TreeNode>();
								// Collapse gathers the contiguous run of following entries whose
								// level is greater and stops at the first entry at the same or a
								// shallower level. Nested nodes are marked collapsed so they open
								// closed next time.
								for (int i = position + 1; i < treeNodes.size(); i++) {
									if (node.getLevel() < treeNodes.get(i).getLevel()) {
										treeNodes.get(i).setExpanded(false);
										temp.add(treeNodes.get(i));
									} else {
										break;
									}
								}
								treeNodes.removeAll(temp);
								notifyDataSetChanged();
							} else {
								node.setExpanded(true);
								if(JNIMsgProxy.flag.equals("DisastersActivity")){
									try {
										if(node.getChildNodes() != null && node.getChildNodes().size() > 1){
											shellsort(node.getChildNodes(), node.getChildNodes().size());
										}
									} catch (Exception e) {
									}
								}
								for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
									TreeNode n = node.getChildNodes().get(i);
									n.setExpanded(false);
									treeNodes.add(position + 1, n);
								}
								notifyDataSetChanged();
							}
						} else {
							try{
								Intent intent = new Intent();
								// The detail screen reads its input from these static fields, so
								// they are set before startActivity.
								NMISChecklistDetailsActivity.checkItems = node.getCheckItems();
								NMISChecklistDetailsActivity.action = node.getTitle();
								NMISChecklistDetailsActivity.disasterType = node.getFatherName();
								NMISChecklistDetailsActivity.myRole = node.getPermissionRole();
								intent.setClass(context, NMISChecklistDetailsActivity.class);
								context.startActivity(intent);
							}catch (Exception e) {
							}
							
						}
					}
					return true;
				}

			});

			root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
			// Directories show an arrow that depends on their expanded state. Leaves keep an
			// INVISIBLE icon that still takes up space, so their text lines up with directory
			// rows.
			if (node.getIsDirectory() && !node.isExpanded()) {
				holder.icon.setBackgroundResource(R.drawable.up_arraw);
				holder.icon.setEnabled(false);
			} else if (node.getIsDirectory() && node.isExpanded()) {
				holder.icon.setBackgroundResource(R.drawable.down_arraw);
				holder.icon.setEnabled(false);
			} else if (node.getIsDirectory() == false) {
				holder.icon.setVisibility(ImageView.INVISIBLE);
			}

			root.addView(holder.icon);
			root.addView(holder.text);
			return root;
		} catch (Exception ex) {
			return null;
		}
	}
	
}
