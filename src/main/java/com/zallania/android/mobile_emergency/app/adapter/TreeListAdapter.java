/*
 * Renders a tree of TreeNode rows as one flat list. Branches expand and collapse by inserting or
 * removing rows in the caller's treeNodes list, edited in place. Besides drawing and indenting
 * each row, getView repairs the list: an expanded node whose children are missing gets them
 * inserted, and a collapsed node still followed by deeper rows loses them. A touch listener on
 * each row toggles directories or loads a role's children from a local permission XML on a
 * background task. For leaves, the listener passes the node's data to the handler of the activity
 * chosen by type. The code relies on a node's descendants being the consecutive rows after it that
 * have a greater level.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.SchoolContactActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Visible rows in display order. This is the same list object the caller passed, so insertions
	 * and removals here also change the caller's list.
	 */
	private List<TreeNode> treeNodes;
	/**
	 * Chooses what a leaf tap does: 1 posts a disaster action to DisastersActivity and also turns
	 * rows that need an update red, 2 posts a contact member to EmergencyContactsActivity, and 3
	 * posts the node to SchoolContactActivity.
	 */
	int type = 0;
	boolean isShowAlertCrisis;

	/**
	 * Loading dialog shown while a role's permission XML is parsed; onPostExecute dismisses it.
	 */
	LoadingDialog myProgress;

	public TreeListAdapter(Context context, List<TreeNode> treeNode, int type, boolean isShowAlertCrisis) {
		this.context = context;
		this.treeNodes = treeNode;
		this.type = type;
		this.isShowAlertCrisis = isShowAlertCrisis;

	}

	@Override
	public int getCount() {
		return treeNodes.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the node, so callers must index treeNodes to get the
		// node.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Sorts the list in place with Collections.sort. Inside EmergencyContactsActivity the
	 * comparator follows ReadContactXmlByPull.internalNameSortType (0 gives
	 * SortUtils.nodeComparator, anything else the last-name comparator); everywhere else
	 * nodeComparator is used.
	 */
	public void shellsort(List<TreeNode> a, int unsortHigh) {
		if (context != null && context instanceof EmergencyContactsActivity) {

			if (ReadContactXmlByPull.internalNameSortType == 0) {
				Collections.sort(a, SortUtils.nodeComparator);
			} else {
				Collections.sort(a, nodeLastNameComparator);
			}
		} else
			Collections.sort(a, SortUtils.nodeComparator);

	}

	// Contacts use "last name + first name", directories and unnamed nodes use the title
	Comparator<TreeNode> nodeLastNameComparator = new Comparator<TreeNode>() {
		@Override
		public int compare(TreeNode o1, TreeNode o2) {

			String tempStr1 = "";
			if (!o1.getIsDirectory() && !(o1.getLastName() + o1.getFirstName()).equals("")) {
				tempStr1 = o1.getLastName() + o1.getFirstName();
			} else {
				tempStr1 = o1.getTitle();
			}

			String tempStr2 = "";
			if (!o2.getIsDirectory() && !(o2.getLastName() + o2.getFirstName()).equals("")) {
				tempStr2 = o2.getLastName() + o2.getFirstName();
			} else {
				tempStr2 = o2.getTitle();
			}

			// Both keys pass through CharacterParser.getSelling and are then trimmed and
			// lowercased, so letter case and surrounding spaces do not affect the order.
			String sKey1 = CharacterParser.getSelling(tempStr1).trim().toLowerCase();
			String sKey2 = CharacterParser.getSelling(tempStr2).trim().toLowerCase();
			int nIsLess = sKey1.compareTo(sKey2);
			// The sign of compareTo is reduced to 1, -1 or 0, e.g. a difference of 7 returns 1 and
			// -3 returns -1.
			if (nIsLess != 0) {
				if (nIsLess > 0) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// A recycled view keeps the visibility, colour, icon and padding its previous row set,
			// which is why every branch below sets them all again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.report_organization_alert_adapter_item,
						null);
			}

			ImageView iv_dir_icon = (ImageView) ViewHolder.get(convertView, R.id.iv_dir_icon);
			LinearLayout lay1_report_parent = (LinearLayout) ViewHolder.get(convertView, R.id.lay1_report_parent);
			RelativeLayout lay_child = (RelativeLayout) ViewHolder.get(convertView, R.id.lay_child);
			LinearLayout lay1_report = (LinearLayout) ViewHolder.get(convertView, R.id.lay1_report);
			TextView tv_disaster = (TextView) ViewHolder.get(convertView, R.id.tv_disaster);
			TextView tv_action = (TextView) ViewHolder.get(convertView, R.id.tv_action);

			final TreeNode node = treeNodes.get(position);
			// Directories show their title on the tv_disaster line with an open or closed icon;
			// leaves hide that line and show their title in lay_child instead.
			if (node.getIsDirectory()) {
				tv_disaster.setText(node.getTitle());
				tv_disaster.setTextColor(context.getResources().getColor(R.color.normal_black_color));
				lay_child.setVisibility(View.GONE);
				iv_dir_icon.setVisibility(View.VISIBLE);
				lay1_report.setVisibility(View.VISIBLE);
				if (node.isExpanded()) {
					iv_dir_icon.setImageResource(R.mipmap.open_icon);
				} else {
					iv_dir_icon.setImageResource(R.mipmap.close_icon);
				}

				// Red text marks nodes flagged as needing an update, and only when type is 1.
				if (type == 1 && node.isNeedUpdate()) {
					tv_disaster.setTextColor(0xffFF0000);
				}
			} else {
				lay_child.setVisibility(View.VISIBLE);
				lay1_report.setVisibility(View.GONE);
				iv_dir_icon.setVisibility(View.GONE);
				tv_action.setText(node.getTitle());
				tv_action.setTextColor(context.getResources().getColor(R.color.describe_info_color));
				if (type == 1 && node.isNeedUpdate()) {
					tv_action.setTextColor(0xffFF0000);
				}
			}

			// true unless some node in the list is not on level 2
			boolean allLevelTwo = true;
			// The whole list is scanned on every getView call. If reading any node throws, the
			// list is treated as all level 2.
			try {
				for (int i = 0; i < treeNodes.size(); i++) {
					TreeNode tempNode = treeNodes.get(i);
					if ((tempNode).getLevel() != 2) {
						allLevelTwo = false;
						break;
					}
				}
			} catch (Exception e) {
				allLevelTwo = true;
			}

			int leftPading = (int) context.getResources().getDimension(R.dimen.item_left_padding);
			int rightPading = (int) context.getResources().getDimension(R.dimen.item_right_padding);
			float pading = context.getResources().getDimension(R.dimen.item_left_padding);
			float right = context.getResources().getDimension(R.dimen.item_right_padding);
			int width = (int) context.getResources().getDimension(R.dimen.check_icon_width);
			// When every row is on level 2, all rows get the same base padding with no indentation
			// by depth.
			if (allLevelTwo) {
				lay1_report_parent.setPadding(leftPading, 0, rightPading, 0);
			} else {
				// Otherwise padding grows by one check-icon width per level, and a leaf is
				// indented one width less than a directory on the same level. With
				// item_left_padding 10px and check_icon_width 20px, a level-2 directory starts at
				// 10+20*2=50px and a level-2 leaf at 10+20*1=30px. A negative level pulls the row
				// left by one icon width.
				if (node.getLevel() < 0)
					lay1_report_parent.setPadding(-width, 0, rightPading, 0);
				else if (node.getLevel() == 0) {
					lay1_report_parent.setPadding(leftPading, 0, rightPading, 0);
				} else {
					if (node.getIsDirectory())
						lay1_report_parent.setPadding(leftPading + width * (node.getLevel()), 0, rightPading, 0);
					else if (node.getLevel() >= 1)
						lay1_report_parent.setPadding(leftPading + width * (node.getLevel() - 1), 0, rightPading, 0);
					else
						lay1_report_parent.setPadding(leftPading + width * (node.getLevel()), 0, rightPading, 0);
				}
			}

			// An expanded node whose children are not shown yet gets them inserted below it
			try {
				// This is how children loaded by the background task in the touch listener appear:
				// onPostExecute sets them and refreshes, and the redraw of this row inserts them.
				if (node.isExpanded() && node.getChildNodes().size() > 0) {
					// Children count as missing when the next row is not deeper than this node, or
					// when this node is the last row.
					if (position < treeNodes.size() - 1 && node.getLevel() >= treeNodes.get(position + 1).getLevel()
							|| position == treeNodes.size() - 1) {

						Log.i("TreeListAdapter", "add roleTreenode1");
						// Only inside SchoolContactActivity are the children sorted first, by
						// first or last name according to its static sortType.
						if (context instanceof SchoolContactActivity) {
							if (SchoolContactActivity.sortType == 0) {
								Collections.sort(node.getChildNodes(),
										SortUtils.contactFirstNameComparator);
							} else {
								Collections.sort(node.getChildNodes(), SortUtils.contactLastNameComparator);
							}
						}
						// Inserting at position + 1 from the last child back to the first keeps
						// the children in list order right below the node: children A, B, C go in
						// as C, then B, then A, and end up as A, B, C.
						for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
							Log.i("TreeListAdapter", "add roleTreenode2");
							TreeNode roleTreenode = node.getChildNodes().get(i);
							treeNodes.add(position + 1, roleTreenode);
						}
					} else if (position == treeNodes.size() - 1) {

						Log.i("TreeListAdapter", "add roleTreenode4");
						if (context instanceof SchoolContactActivity) {
							if (SchoolContactActivity.sortType == 0) {
								Collections.sort(node.getChildNodes(),
										SortUtils.contactFirstNameComparator);
							} else {
								Collections.sort(node.getChildNodes(), SortUtils.contactLastNameComparator);
							}
						}
						for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
							Log.i("TreeListAdapter", "add roleTreenode5");
							TreeNode roleTreenode = node.getChildNodes().get(i);
							treeNodes.add(position + 1, roleTreenode);
						}
					}
					// Refreshes the list so the rows now following position are drawn by their own
					// getView calls.
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("TreeListAdapter", "node.isExpanded()=" + node.isExpanded() + "size=" + node.getChildNodes().size()
					+ "node.getLevel()=" + node.getLevel());
			Log.i("TreeListAdapter", "node.getHasChild()=" + node.getHasChild() + "title=" + node.getTitle() + "postion="
					+ position + "node=" + node.getChildNodes().size());
			// Removes the deeper rows still following a collapsed node. The scan stops at the
			// first row whose level is not greater, which is the next sibling or a row higher up
			// the tree.
			if (!node.isExpanded()) {
				boolean isChanged = false;
				for (int i = position + 1; i < treeNodes.size(); i++) {
					if (node.getLevel() < treeNodes.get(i).getLevel()) {
						treeNodes.remove(i);
						// Stepping back after remove keeps i on the row that slid into the removed
						// slot.
						i--;
						isChanged = true;
					} else {
						break;
					}
				}

				Log.i("TreeListAdapter",
						"remove node isChanged=" + isChanged + "title=" + node.getTitle() + "postion=" + position);
				// Refreshes only when rows were removed, so a collapsed leaf or a branch with
				// nothing to remove causes no redraw.
				if (isChanged) {
					node.setExpanded(false);
					this.notifyDataSetChanged();// 刷新视图
				}
			}

			// Set again on every getView call, capturing this row's node and position and
			// replacing the listener left by the row the view showed before. It returns true for
			// every event, so the row consumes all touches.
			lay1_report_parent.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.i("TreeListAdapter", "add roleTreenode5");
					// A collapsed role node with no children loads its children on finger-up
					// instead of toggling like a directory.
					if (node.isRoleNode() && !node.getHasChild() && !node.isExpanded()) {
						Log.i("TreeListAdapter", "add roleTreenode6");
						if (event.getAction() == MotionEvent.ACTION_UP) {

							// The node is marked expanded before loading, so a second tap skips
							// this branch and getView inserts the children once they are set.
							node.setExpanded(true);
							String roleStr = node.getTitle();
							Log.i("TreeListAdapter", "read disaster role=" + node.getTitle());

							// The role is looked up by lowercased title. With no entry the touch
							// is consumed and nothing is loaded, but the node stays marked
							// expanded.
							MyXml myXml = ReadXML.newEmergencyMyXml.get((roleStr + "").toLowerCase());
							Log.i("TreeListAdapter", "myXml==null " + (myXml == null) + "items[arg1]=" + node.getTitle());
							if (myXml == null) {
								return true;
							}
							String url = (myXml.getUrl() + "").trim();
							// The file name is the URL text after the last slash, e.g.
							// ".../permission/teacher.xml" gives "teacher.xml". With no slash,
							// lastIndexOf is -1 and the whole URL is used.
							String name = url.substring(url.lastIndexOf("/") + 1);

							// The XML is read from the account's permission folder on external
							// storage; nothing is downloaded here.
							File xmlFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account
									+ "/organization/" + Constants.account + "/xml/permission/" + name);

							Log.i("TreeListAdapter", "file.exists=" + xmlFile.exists() + "url=" + url + "name=" + name);
							if (xmlFile.exists()) {
								myProgress = new LoadingDialog(context, R.layout.view_tips_loading2);
								myProgress.setCancelable(true);
								myProgress.setCanceledOnTouchOutside(true);
								myProgress.show();

								// Load the role's emergency list from the local permission xml
								new AsyncTask<Void, Void, ArrayList<TreeNode>>() {
									@Override
									protected void onPostExecute(ArrayList<TreeNode> result) {
										// A null result leaves the children unchanged. Either way
										// the dialog is dismissed and the list refreshed, which
										// lets getView insert any new children.
										if (result != null) {
											Log.i("TreeListAdapter", "onPostExecute result=" + result.size());
											node.setChildNodes(result);
										}

										try {
											if (myProgress != null && myProgress.isShowing())
												myProgress.dismiss();
											notifyDataSetChanged();
										} catch (Exception e) {
										}

										super.onPostExecute(result);
									}

									@Override
									protected ArrayList<TreeNode> doInBackground(Void... arg0) {
										ArrayList<TreeNode> list = new ArrayList<TreeNode>();
										ReadXML permissionList = new ReadXML();

										try {
											// The static readOtherChecklistState is reset to 0
											// before each parse. A parse failure is logged and
											// yields an empty list, which becomes the role's child
											// list.
											ReadXML.readOtherChecklistState = 0;
											list.addAll(permissionList.initReadLocalEmergency(xmlFile, node.getTitle()));
										} catch (Exception e) {
											Log.i("TreeListAdapter", "initReadLocalEmergency e=" + e.toString() + e.getMessage());
											e.printStackTrace();
										}

										return list;
									}
								}.execute();
							} else {

								// Without the file the node stays expanded with no children, and
								// only the icon changes to open.
								iv_dir_icon.setImageResource(R.mipmap.open_icon);
							}

							return true;
						}
					}
					// Move events are consumed so dragging over a row does nothing. Down events
					// are ignored, and all actions happen on up.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {

					}

					else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Directories toggle on up. Collapsing removes the consecutive deeper rows
						// and collapses each of them, so reopening shows only the direct children.
						if (node.getIsDirectory()) {
							if (node.isExpanded()) {
								node.setExpanded(false);

								List<TreeNode> tn = new ArrayList<TreeNode>();

								for (int i = position + 1; i < treeNodes.size()
										&& node.getLevel() < treeNodes.get(i).getLevel(); i++) {
									treeNodes.get(i).setExpanded(false);
									tn.add(treeNodes.get(i));

								}

								treeNodes.removeAll(tn);
								notifyDataSetChanged();// 刷新视图

							} else {
								// Expanding inserts the direct children right after this row, each
								// collapsed, in the same reverse order as in getView. The type 1
								// branch differs only in ignoring errors while inserting.
								node.setExpanded(true);
								if (type == 1) {
									if (context instanceof SchoolContactActivity) {
										if (SchoolContactActivity.sortType == 0) {
											Collections.sort(node.getChildNodes(),
													SortUtils.contactFirstNameComparator);
										} else {
											Collections.sort(node.getChildNodes(),
													SortUtils.contactLastNameComparator);
										}
									}
									try {
										for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
											TreeNode roleTreenode = node.getChildNodes().get(i);
											roleTreenode.setExpanded(false);
											treeNodes.add(position + 1, roleTreenode);
										}
									} catch (Exception e) {
									}
								} else {
									if (context instanceof SchoolContactActivity) {
										if (SchoolContactActivity.sortType == 0) {
											Collections.sort(node.getChildNodes(),
													SortUtils.contactFirstNameComparator);
										} else {
											Collections.sort(node.getChildNodes(),
													SortUtils.contactLastNameComparator);
										}
									}
									for (int i = node.getChildNodes().size() - 1; i >= 0; i--) {
										TreeNode roleTreenode = node.getChildNodes().get(i);
										roleTreenode.setExpanded(false);
										treeNodes.add(position + 1, roleTreenode);
									}
								}

								notifyDataSetChanged();
							}
						} else if (EmergencyContactsActivity.handler != null && type == 2) {
							Member member = ReadContactXmlByPull.allMembers.get(node.getUserAccount().trim());

							Bundle b = new Bundle();
							b.putSerializable("member", member);
							Message msg = new Message();
							msg.what = 2;
							msg.setData(b);
							EmergencyContactsActivity.handler.sendMessage(msg);
						} else if (type == 1) {
							// For type 1, the selected role and its disaster list go into static
							// fields before the message is built; the list is empty when
							// disasterMaps has no entry for the lowercased role.
							DisastersActivity.selectRole = node.getPermissionRole();
							ReadXML.disastersList1 = ReadXML.disasterMaps.get((node.getPermissionRole() + "").toLowerCase());
							if (ReadXML.disastersList1 == null)
								ReadXML.disastersList1 = new ArrayList<>();

							Log.i("TreeListAdapter", "disastersList1.size=" + ReadXML.disastersList1.size() + "role="
									+ node.getPermissionRole() + "ReadXML.disasterMaps=" + ReadXML.disasterMaps.size());
							Log.i("TreeListAdapter", "DisastersActivity.selectRole=" + DisastersActivity.selectRole);
							try {
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putInt("position", node.getDisasterPosition());
								b.putString("action", node.getTitle());
								Log.i("TreeListAdapter", "actionId=" + node.getActionId());
								b.putInt("actionId", node.getActionId());

								Log.i("TreeListAdapter", "node.getFatherName()=" + node.getFatherName());
								b.putString("disasterType", node.getFatherName());

								msg.what = 1;
								Log.i("TreeListAdapter", "setData1");
								msg.setData(b);
								Log.i("TreeListAdapter", "setData2" + (DisastersActivity.handler == null));
								// Message 1 is sent only while Constants.mContext is a
								// DisastersActivity and its handler exists; otherwise the tap only
								// updates the static fields above.
								if (DisastersActivity.handler != null && Constants.mContext != null && Constants.mContext instanceof DisastersActivity) {
									DisastersActivity.handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Log.i("TreeListAdapter", "error=" + e.toString());
							}
						} else if (type == 3) {
							// For type 3, the whole node is passed as message 1 to
							// SchoolContactActivity when its handler exists.
							if (SchoolContactActivity.handler != null) {
								Message msg = new Message();
								msg.what = 1;
								Bundle b = new Bundle();
								b.putSerializable("node", node);
								msg.setData(b);
								SchoolContactActivity.handler.sendMessage(msg);
							}
						}

					}
					return true;
				}
			});

			// Directories also get the open or closed icon as the background, and the icon view is
			// disabled.
			if (node.getIsDirectory()) {
				if (!node.isExpanded()) {
					iv_dir_icon.setBackgroundResource(R.mipmap.close_icon);
					iv_dir_icon.setEnabled(false);
				} else if (node.isExpanded()) {
					iv_dir_icon.setBackgroundResource(R.mipmap.open_icon);
					iv_dir_icon.setEnabled(false);
				}

			} else {

			}

			return convertView;
		} catch (Exception ex) {
			return new LinearLayout(context);
		}
	}

}
