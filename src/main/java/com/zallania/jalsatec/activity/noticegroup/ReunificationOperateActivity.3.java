package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.textservice.SpellCheckerSession;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.adapter.ReunificationOperateAdapter4;
import com.zallania.jalsatec.dialog.MyGreeterOperateDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyMissTypeDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenu;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuItem;
import com.zallania.jalsatec.widget.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ReunificationOperateActivity extends BaseTabActivity implements View.OnClickListener,
		SpellCheckerSession.SpellCheckerSessionListener {

	public static Handler handler;

	ImageView scan_icon;

	/**
	 * These are the shared source lists per state. Each displayed list below is refilled from
	 * them, with the children of expanded directories inserted.
	 */
	public static List<TreeNode> srcMissNodes = new ArrayList<>();
	public static List<TreeNode> srcReleasedNodes = new ArrayList<>();
	public static List<TreeNode> srcOngoingNodes = new ArrayList<>();
	public static List<TreeNode> srcPendingNodes = new ArrayList<>();
	/**
	 * This is used as a set of node ids, as strings, that have been posted for a change. The key
	 * and the value are always the same id.
	 */
	public static Map<String, String> submittingIds = new HashMap<>();
			
	/**
	 * These are the lists bound to the adapters. They are only ever cleared and refilled in place
	 * so the adapters keep seeing them.
	 */
	List<TreeNode> releasedNodes = new ArrayList<>();
	List<TreeNode> ongoingNodes = new ArrayList<>();
	List<TreeNode> pendingNodes = new ArrayList<>();
	List<TreeNode> missNodes = new ArrayList<>();

	/**
	 * List 1 shows pending nodes, list 2 ongoing, list 3 released and list 4 missing.
	 */
	SwipeMenuListView lv_reunification1;
	SwipeMenuListView lv_reunification2;
	SwipeMenuListView lv_reunification3;
	SwipeMenuListView lv_reunification4;
	
	SwipeMenuCreator creator1, creator2, creator3, creator4;
	ReunificationOperateAdapter4 adapter1, adapter2, adapter3, adapter4;
	TextView tv_close2, tv_close4, tv_close3, tv_close_reunification;
	
	public static List<MessageEntity> revReunificationData = new ArrayList<>();

	/**
	 * This stays 0 until a role type is read. The code handles the values 1 to 5.
	 */
	int reunificationType = 0;
	/**
	 * This is the row to scroll back to after an adapter is first set. It is clamped to the last
	 * row.
	 */
	int selectPostion = 0;
	public List<ImageView> imageList = new ArrayList<>();
	int srcWidth = 0;


	/**
	 * This rebuilds the four swipe lists from the static source lists according to the current
	 * role's reunification type. The first call for a type creates each adapter, menu creator and
	 * click listener, and a non-null creator marks that setup as done. Later calls only refill the
	 * displayed lists and notify the existing adapters. The released list is refilled on every
	 * call, whatever the type.
	 */
	public void initListData(boolean showAni) {
		
		try {
			// If the lookup throws, reunificationType keeps its previous value, which is 0 before
			// the first success.
			reunificationType = ChatActivity.selectAssignRoleMap.get("" + Constants.shortNum).getReunificationType();
		} catch (Exception e) {
		}

		if (reunificationType == 1) {
			scan_icon.setVisibility(View.GONE);
			tv_close_reunification.setVisibility(View.VISIBLE);
			tv_close2.setVisibility(View.VISIBLE);
			tv_close3.setVisibility(View.VISIBLE);
			tv_close4.setVisibility(View.VISIBLE);
		} else if (reunificationType == 4){
			if (Constants.isChromeBook) {
				scan_icon.setVisibility(View.GONE);
			} else {
				scan_icon.setVisibility(View.VISIBLE);
			}
			tv_close_reunification.setVisibility(View.GONE);
			tv_close2.setVisibility(View.GONE);
			tv_close3.setVisibility(View.GONE);
			tv_close4.setVisibility(View.GONE);
		} else {
			scan_icon.setVisibility(View.GONE);
		}

		if (reunificationType == 1 && creator4 == null) {
			Log.i("devlog", "刷新数据 srcMissNodes.size=" + srcMissNodes.size() + "reunificationType=" + reunificationType);
			try {
				// The list is cleared and refilled in place rather than reassigned, because the
				// adapter holds this same list object and would otherwise keep showing stale rows.
				missNodes.clear();
				missNodes.addAll(srcMissNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (missNodes == null) {
				missNodes = new ArrayList<>();
			}
			adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
			lv_reunification4.setAdapter(adapter4);
			creator4 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
					openItem.setTitle(R.string.ReunificationOperateActivity_str8);
					openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					openItem.setWidth(dp2px(90));
					int textSize = 14;
					try {
						// getTextSize returns pixels, so the menu title uses tv_close4's pixel
						// size. The value stays 14 if the view is not available.
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem.setTitleSize(textSize);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);
				}
			};
			lv_reunification4.setMenuCreator(creator4);
			lv_reunification4.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// Every list's open swipe menu is closed first, whichever list raised the
					// click.
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					// The update thread is started only when it is not already running and there
					// is received data to process. Clearing isNeedSleep afterwards asks a running
					// thread to go on without pausing.
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					// While offline no message is posted and no id is recorded. The user only sees
					// the network error dialog.
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}
					
					try {
						Log.i("devlog", "more1");
						// position indexes the displayed list, including inserted child rows, so
						// it matches the tapped row only while missNodes is not rebuilt between
						// display and tap.
						final TreeNode node = missNodes.get(position);
						Log.i("devlog", "more2");
						if (index == 0) {
							Log.i("devlog", "more3");

							MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(ReunificationOperateActivity.this);
							builder.setTitle("" + node.getTitle());
			
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
			
									dialog.dismiss();
									
									// Both branches post message 57 for the node. The dialog's
									// info is sent only when the option is checked and the text is
									// non-empty, otherwise the text sent is "".
									if (MyMissTypeDialog.isChecked && !MyMissTypeDialog.info.equals("")) {
										// The id is recorded in submittingIds before the message
										// is posted, and the adapter is refreshed afterwards, so
										// the row redraws with the id already recorded.
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", MyMissTypeDialog.info);
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									} else {
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", "");
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									}
					
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
					
									dialog.dismiss();
								}
				
							});
							// The dialog opens pre-filled with the node's current missing comment.
							builder.create(node.getMissing_comment()).show();
			
						}
					} catch (Exception e) {
						Log.i("devlog", "more error=" + e.toString());
					}

					return false;
				}
			});
					
			// This clamps the restored position to the last row. Example: 5 rows and selectPostion
			// 7 selects row 4. With an empty list the selection passed is -1.
			if (lv_reunification4.getCount() - 1 > selectPostion) {
				lv_reunification4.setSelection(selectPostion);
			} else {
				lv_reunification4.setSelection(lv_reunification4.getCount() - 1);
			}
		} else if (reunificationType == 2 && creator4 == null) {
			Log.i("devlog", "刷新数据 srcMissNodes.size=" + srcMissNodes.size() + "reunificationType=" + reunificationType);
			try {
				missNodes.clear();
				missNodes.addAll(srcMissNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (missNodes == null) {
				missNodes = new ArrayList<>();
			}
			adapter4 = new ReunificationOperateAdapter4(this, missNodes, -1, true);
			lv_reunification4.setAdapter(adapter4);
			creator4 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// Type 2 gets two buttons. Index 0 posts 51 directly, and index 1 opens the
					// missing-type dialog that posts 57.
					SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());

					openItem.setTitle(R.string.ReunificationOperateActivity_str7);
					openItem.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
					openItem.setWidth(dp2px(90));
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem.setTitleSize(textSize);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);

					SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());

					openItem2.setTitle(R.string.ReunificationOperateActivity_str8);
					openItem2.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					openItem2.setWidth(dp2px(90));
					
					// set item title fontsize
					openItem2.setTitleSize(textSize);
					// set item title font color
					openItem2.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem2);
				}
			};
			lv_reunification4.setMenuCreator(creator4);
			lv_reunification4.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					Log.i("devlog", "onMenuItemClick1 position=" + position);
					
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}
					
					try {
						final TreeNode node = missNodes.get(position);
						switch (index) {
						case 0:
							Log.i("devlog", "sign " + node.getTitle());
							// Unlike the type 1 path, nothing is recorded or posted when
							// ChatActivity.handler is null.
							if (ChatActivity.handler != null) {
								Log.i("devlog", "onMenuItemClick1 position id=" + node.getId());
								submittingIds.put("" + node.getId(), "" + node.getId());
								Message message = new Message();
								message.getData().putSerializable("node", node);
								message.what = 51;
								ChatActivity.handler.sendMessage(message);
								if (adapter4 != null) {
									adapter4.notifyDataSetChanged();
								}
							}
							break;

						case 1:

							MyMissTypeDialog.Builder builder = new MyMissTypeDialog.Builder(ReunificationOperateActivity.this);
							builder.setTitle("" + node.getTitle());
							
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
									
									if (MyMissTypeDialog.isChecked && !MyMissTypeDialog.info.equals("")) {
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", MyMissTypeDialog.info);
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									} else {
										submittingIds.put("" + node.getId(), "" + node.getId());
										Log.i("devlog", "more");
										Message message = new Message();
										message.getData().putSerializable("node", node);
										message.getData().putString("info", "");
										message.what = 57;
										ChatActivity.handler.sendMessage(message);
										if (adapter4 != null) {
											adapter4.notifyDataSetChanged();
										}
									}
					
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
					
									dialog.dismiss();
								}
				
							});
							builder.create(node.getMissing_comment()).show();
							break;
			
						default:
							break;
						}
					} catch (Exception e) {
					}


					return false;
				}
			});
					
			if (lv_reunification4.getCount() - 1 > selectPostion) {
				lv_reunification4.setSelection(selectPostion);
			} else {
				lv_reunification4.setSelection(lv_reunification4.getCount() - 1);
			}
		} else {
			// keep the expanded state of directories across the refresh
			try {
				for (int i = 0; i < missNodes.size(); i++) {
					if (missNodes.get(i).getIsDirectory()) {
						for (int j = 0; j < srcMissNodes.size(); j++) {
							if (missNodes.get(i).getTitle().equals(srcMissNodes.get(j).getTitle()) && srcMissNodes.get(j).getIsDirectory()) {
								srcMissNodes.get(j).setExpanded(missNodes.get(i).isExpanded());
							}
						}
					}
				}
			} catch (Exception e) {
			}
			Log.i("devlog", "cloneObject1");
			try {
				missNodes.clear();
				missNodes.addAll(srcMissNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("devlog", "cloneObject2");
			// insert the children of expanded directories after them
			if (missNodes != null && missNodes.size() > 0) {
				for (int i = 0; i < missNodes.size(); i++) {
					if (missNodes.get(i).getIsDirectory() && missNodes.get(i).isExpanded()) {
						// A following row whose level is not below the directory's counts as a
						// non-child, so the children get inserted. A deeper following row means
						// they are already present. The size is re-read on every pass, so inserted
						// children are also visited, and expanded subdirectories open in turn.
						// Example: [A dir expanded, B] becomes [A, a1, a2, B].
						if (i < missNodes.size() - 1 && missNodes.get(i + 1).getLevel() >= missNodes.get(i).getLevel()) {
							missNodes.addAll(i + 1, missNodes.get(i).getChildNodes());
						} else if (i == missNodes.size() - 1) {
							missNodes.addAll(i + 1, missNodes.get(i).getChildNodes());
						}
					}
				}
			}
			adapter4.notifyDataSetChanged();
		}



		// The pending list is built with a swipe menu only for types 2, 3 and 4. Type 2 passes -4
		// to the adapter, and types 3 and 4 pass the type itself.
		if (reunificationType == 2 || reunificationType == 3 || reunificationType == 4) {
			if (creator1 == null) {
				try {
					pendingNodes.clear();
					pendingNodes.addAll(srcPendingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pendingNodes == null) {
					pendingNodes = new ArrayList<>();
				}
				
				if (reunificationType == 2) {
					adapter1 = new ReunificationOperateAdapter4(this, pendingNodes,
							-4, false);
				} else {
					adapter1 = new ReunificationOperateAdapter4(this, pendingNodes,
							reunificationType, false);
				}
				lv_reunification1.setAdapter(adapter1);
				creator1 = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());

						// Types 3 and 4 use the blue button that opens the greeter dialog. Type 2
						// uses the red button that posts 56 directly.
						if (reunificationType == 3 || reunificationType == 4) {
							openItem.setTitle(R.string.ReunificationOperateActivity_str18);
							openItem.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
						} else {
							openItem.setTitle(R.string.ReunificationOperateActivity_str9);
							openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
						}
							
						if (reunificationType == 3 || reunificationType == 4) {
							openItem.setWidth(dp2px(180));
						} else {
							openItem.setWidth(dp2px(180));
						}
						
						int textSize = 14;
						try {
							textSize = (int) tv_close4.getTextSize();
							Log.i("devlog", "textSize=" + textSize);
						} catch (Exception e) {
						}
						// set item title fontsize
						openItem.setTitleSize(textSize);
						// set item title font color
						openItem.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(openItem);
					}
				};
				lv_reunification1.setMenuCreator(creator1);
				lv_reunification1.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
						
						if (Constants.isOffline) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
							builder.setCommentStr(R.string.network_error);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
							return false;
						}
						
						Log.i("devlog", "onMenuItemClick1 position=" + position);
						TreeNode node = pendingNodes.get(position);
						switch (index) {
						case 0:
							
							if (reunificationType == 3 || reunificationType ==4) {
								String title = node.getTitle();
								MyGreeterOperateDialog.Builder builder = new MyGreeterOperateDialog.Builder(ReunificationOperateActivity.this);
								builder.setTitle(title);
								builder.setContactors(node);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
										Log.i("devlog", "onMenuItemClick1 position id="+(MyGreeterOperateDialog.selectParentNode == null));
										// Nothing is sent unless the dialog left a selected
										// contact node. The static selectParentNode is read after
										// the dialog closes.
										if (ChatActivity.handler != null && MyGreeterOperateDialog.selectParentNode != null) {
											Log.i("devlog", "onMenuItemClick1 position id="+MyGreeterOperateDialog.selectParentNode.getId() + "name=" + MyGreeterOperateDialog.selectParentNode.getEmergencyContactor());
											submittingIds.put(""+node.getId(), ""+node.getId());
											// The chosen contact node takes the pending node's id,
											// so the message carries the pending row's id rather
											// than the contact's own.
											MyGreeterOperateDialog.selectParentNode.setId(node.getId());

											Message message = new Message();
											
											message.getData().putSerializable("node", MyGreeterOperateDialog.selectParentNode);
											
											// A guardian id of "-1" sends 61 whatever the type.
											// Otherwise type 3 sends 53 and type 4 sends 52.
											if (MyGreeterOperateDialog.selectParentNode.getGuardian_id() != null && MyGreeterOperateDialog.selectParentNode.getGuardian_id().equals("-1")) {
												message.what = 61;
											} else if (reunificationType == 3) {
												message.what = 53;
											} else {
												message.what = 52;
											}
											ChatActivity.handler.sendMessage(message);

											if (adapter1 != null) {
												adapter1.notifyDataSetChanged();
											}
										}
									}
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}


								});
								builder.create().show();
							} else {
								Log.i("devlog", "move to miss");
								if (ChatActivity.handler != null) {
									submittingIds.put(""+node.getId(), ""+node.getId());
									Message message = new Message();
									message.getData().putSerializable("node", node);
									message.what = 56;
									ChatActivity.handler.sendMessage(message);
									if (adapter1 != null) {
										adapter1.notifyDataSetChanged();
									}
								}
							}
							
							break;
							
						default:
							break;
						}

						return false;
					}
				});

				if (lv_reunification1.getCount() - 1 > selectPostion) {
					lv_reunification1.setSelection(selectPostion);
				} else {
					lv_reunification1.setSelection(lv_reunification1.getCount() - 1);
				}
			} else {
				// Later calls refresh pending rows the same way as the missing list: keep the
				// expanded flags, refill, then re-insert children.
				try {
					for (int i = 0; i < pendingNodes.size(); i++) {
						if (pendingNodes.get(i).getIsDirectory()) {
							for (int j = 0; j < srcPendingNodes.size(); j++) {
								if (pendingNodes.get(i).getTitle().equals(srcPendingNodes.get(j).getTitle()) && srcPendingNodes.get(j).getIsDirectory()) {
									srcPendingNodes.get(j).setExpanded(pendingNodes.get(i).isExpanded());
								}
							}
						}
					}
				} catch (Exception e) {
				}
				try {
					pendingNodes.clear();
					pendingNodes.addAll(srcPendingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (pendingNodes == null) {
					pendingNodes = new ArrayList<>();
				}
				if (pendingNodes != null && pendingNodes.size() > 0) {
					for (int i = 0; i < pendingNodes.size(); i++) {
						if (pendingNodes.get(i).getIsDirectory() && pendingNodes.get(i).isExpanded()) {
							if (i < pendingNodes.size() - 1 && pendingNodes.get(i + 1).getLevel() >= pendingNodes.get(i).getLevel()) {
								pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
							} else if (i == pendingNodes.size() - 1) {
								pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
							}
						}
					}
				}
				adapter1.notifyDataSetChanged();
			}
		} else {
			try {
				for (int i = 0; i < pendingNodes.size(); i++) {
					if (pendingNodes.get(i).getIsDirectory()) {
						for (int j = 0; j < srcPendingNodes.size(); j++) {
							if (pendingNodes.get(i).getTitle().equals(srcPendingNodes.get(j).getTitle()) && srcPendingNodes.get(j).getIsDirectory()) {
								srcPendingNodes.get(j).setExpanded(pendingNodes.get(i).isExpanded());
							}
						}
					}
				}
			} catch (Exception e) {
			}
			try {
				pendingNodes.clear();
				pendingNodes.addAll(srcPendingNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (pendingNodes == null) {
				pendingNodes = new ArrayList<>();
			}
			if (pendingNodes != null && pendingNodes.size() > 0) {
				for (int i = 0; i < pendingNodes.size(); i++) {
					if (pendingNodes.get(i).getIsDirectory() && pendingNodes.get(i).isExpanded()) {
						if (i < pendingNodes.size() - 1 && pendingNodes.get(i + 1).getLevel() >= pendingNodes.get(i).getLevel()) {
							pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
						} else if (i == pendingNodes.size() - 1) {
							pendingNodes.addAll(i + 1, pendingNodes.get(i).getChildNodes());
						}
					}
				}
			}
			adapter1.notifyDataSetChanged();
		}

		// Type 5 gets an ongoing list with a single blue button at index 0 that posts message 55.
		if (reunificationType == 5 && creator2 == null) {
			try {
				ongoingNodes.clear();
				ongoingNodes.addAll(srcOngoingNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ongoingNodes == null) {
				ongoingNodes = new ArrayList<>();
			}
			if (reunificationType ==3 || reunificationType == 4) {
				adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
						-2, false);
			} else {
				adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
						-1, false);
			}
			lv_reunification2.setAdapter(adapter2);
			creator2 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem3 = new SwipeMenuItem(getApplicationContext());
					openItem3.setTitle(R.string.ReunificationOperateActivity_str17);
					openItem3.setBackground(new ColorDrawable(Color.rgb(3, 155, 229)));
					openItem3.setWidth(dp2px(90));
					
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem3.setTitleSize(textSize);
					// set item title font color
					openItem3.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem3);
				}
			};
			lv_reunification2.setMenuCreator(creator2);
			lv_reunification2.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}
				
					TreeNode node = ongoingNodes.get(position);
					switch (index) {
					case 0:
						Log.i("devlog", "released node=null" + (node == null) + "position=" + position);
						if (ChatActivity.handler != null && node != null) {
							submittingIds.put(""+node.getId(), ""+node.getId());
							Log.i("devlog", "released node.title="+node.getTitle());
							Message message = new Message();
							message.getData().putSerializable("node", node);
							message.what = 55;
							ChatActivity.handler.sendMessage(message);
							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
					}

		
					return false;
				}
			});
		} else {
			// Types 3 and 4 get an ongoing list with a single red button, 180dp wide, that posts
			// message 62.
			if ((reunificationType == 3 || reunificationType == 4) && creator2 == null) {
				try {
					ongoingNodes.clear();
					ongoingNodes.addAll(srcOngoingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ongoingNodes == null) {
					ongoingNodes = new ArrayList<>();
				}
				if (reunificationType ==3 || reunificationType == 4) {
					adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
							-2, false);
				} else {
					adapter2 = new ReunificationOperateAdapter4(this, ongoingNodes,
							-1, false);
				}
				lv_reunification2.setAdapter(adapter2);
				creator2 = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem openItem3 = new SwipeMenuItem(getApplicationContext());
						openItem3.setTitle(R.string.ReunificationOperateActivity_str34);
						
						int textSize = 14;
						try {
							textSize = (int) tv_close4.getTextSize();
							Log.i("devlog", "textSize=" + textSize);
						} catch (Exception e) {
						}
						openItem3.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
						openItem3.setWidth(dp2px(180));
						// set item title fontsize
						openItem3.setTitleSize(textSize);
						// set item title font color
						openItem3.setTitleColor(Color.WHITE);
						// add to menu
						menu.addMenuItem(openItem3);
					}
				};
				lv_reunification2.setMenuCreator(creator2);
				lv_reunification2.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
						if (lv_reunification1 != null) {
							lv_reunification1.close();
						}
						if (lv_reunification2 != null) {
							lv_reunification2.close();
						}
						if (lv_reunification3 != null) {
							lv_reunification3.close();
						}
						if (lv_reunification4 != null) {
							lv_reunification4.close();
						}
						
						if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
							new ReunificationUpdateListThread().start();
						}
						ReunificationUpdateListThread.isNeedSleep = false;
						
						if (Constants.isOffline) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
							builder.setCommentStr(R.string.network_error);
							builder.setTitle(R.string.dialog_title);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							builder.setNegtiveInVisiable(true);
							builder.create().show();
							return false;
						}
					
						TreeNode node = ongoingNodes.get(position);
						if (index == 0 && ChatActivity.handler != null && node != null) {
							submittingIds.put(""+node.getId(), ""+node.getId());
							Log.i("devlog", "released node.title="+node.getTitle());
							Message message = new Message();
							message.getData().putSerializable("node", node);
							message.what = 62;
							ChatActivity.handler.sendMessage(message);
							if (adapter2 != null) {
								adapter2.notifyDataSetChanged();
							}
						}

						return false;
					}
				});
			} else {
				// For other types, or once the creator exists, only the ongoing rows are
				// refreshed.
				try {
					for (int i = 0; i < ongoingNodes.size(); i++) {
						if (ongoingNodes.get(i).getIsDirectory()) {
							for (int j = 0; j < srcOngoingNodes.size(); j++) {
								if (ongoingNodes.get(i).getTitle().equals(srcOngoingNodes.get(j).getTitle()) && srcOngoingNodes.get(j).getIsDirectory()) {
									srcOngoingNodes.get(j).setExpanded(ongoingNodes.get(i).isExpanded());
								}
							}
						}
					}
				} catch (Exception e) {
				}
				try {
					ongoingNodes.clear();
					ongoingNodes.addAll(srcOngoingNodes);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (ongoingNodes == null) {
					ongoingNodes = new ArrayList<>();
				}

				if (ongoingNodes != null && ongoingNodes.size() > 0) {
					for (int i = 0; i < ongoingNodes.size(); i++) {
						if (ongoingNodes.get(i).getIsDirectory() && ongoingNodes.get(i).isExpanded()) {
							if (i < ongoingNodes.size() - 1 && ongoingNodes.get(i + 1).getLevel() >= ongoingNodes.get(i).getLevel()) {
								ongoingNodes.addAll(i + 1, ongoingNodes.get(i).getChildNodes());
							} else if (i == ongoingNodes.size() - 1) {
								ongoingNodes.addAll(i + 1, ongoingNodes.get(i).getChildNodes());
							}
						}
					}
				}
				adapter2.notifyDataSetChanged();
			}
		}

		// The released list gets a swipe button only for type 5. Index 0 posts message 63.
		if (creator3 == null && reunificationType == 5) {
			try {
				releasedNodes.clear();
				releasedNodes.addAll(srcReleasedNodes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (releasedNodes == null) {
				releasedNodes = new ArrayList<>();
			}
			adapter3 = new ReunificationOperateAdapter4(this, releasedNodes,
					-3, false);
			lv_reunification3.setAdapter(adapter3);
			creator3 = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem3 = new SwipeMenuItem(getApplicationContext());
					openItem3.setTitle(R.string.ReunificationOperateActivity_str35);
					
					openItem3.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
					openItem3.setWidth(dp2px(180));
					
					int textSize = 14;
					try {
						textSize = (int) tv_close4.getTextSize();
						Log.i("devlog", "textSize=" + textSize);
					} catch (Exception e) {
					}
					// set item title fontsize
					openItem3.setTitleSize(textSize);
					// set item title font color
					openItem3.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem3);
				}
			};
			lv_reunification3.setMenuCreator(creator3);
			lv_reunification3.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (lv_reunification1 != null) {
						lv_reunification1.close();
					}
					if (lv_reunification2 != null) {
						lv_reunification2.close();
					}
					if (lv_reunification3 != null) {
						lv_reunification3.close();
					}
					if (lv_reunification4 != null) {
						lv_reunification4.close();
					}
					
					if (!ReunificationUpdateListThread.isRunining && revReunificationData.size() > 0) {
						new ReunificationUpdateListThread().start();
					}
					ReunificationUpdateListThread.isNeedSleep = false;
					
					if (Constants.isOffline) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ReunificationOperateActivity.this);
						builder.setCommentStr(R.string.network_error);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return false;
					}

					final TreeNode node = releasedNodes.get(position);
					switch (index) {
					case 0:
						node.getRelease_staff_id().trim().equals(Constants.shortNum);
						if (ChatActivity.handler != null && node != null) {
							submittingIds.put(""+node.getId(), ""+node.getId());
							Log.i("devlog", "released node.title="+node.getTitle());
							Message message = new Message();
							message.getData().putSerializable("node", node);
							message.what = 63;
							ChatActivity.handler.sendMessage(message);
							if (adapter3 != null) {
								adapter3.notifyDataSetChanged();
							}
						}
						break;
					default:
						break;
					}

					return false;
				}
			});		
		}

		// This refresh runs on every call, including directly after the first setup above, so the
		// released list always ends up rebuilt from srcReleasedNodes with expanded children
		// inserted.
		try {
			for (int i = 0; i < releasedNodes.size(); i++) {
				if (releasedNodes.get(i).getIsDirectory()) {
					for (int j = 0; j < srcReleasedNodes.size(); j++) {
						if (releasedNodes.get(i).getTitle().equals(srcReleasedNodes.get(j).getTitle()) && srcReleasedNodes.get(j).getIsDirectory()) {
							srcReleasedNodes.get(j).setExpanded(releasedNodes.get(i).isExpanded());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		try {
			releasedNodes.clear();
			releasedNodes.addAll(srcReleasedNodes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (releasedNodes == null) {
			releasedNodes = new ArrayList<>();
		}

		if (releasedNodes != null && releasedNodes.size() > 0) {
			for (int i = 0; i < releasedNodes.size(); i++) {
				if (releasedNodes.get(i).getIsDirectory() && releasedNodes.get(i).isExpanded()) {
					if (i < releasedNodes.size() - 1 && releasedNodes.get(i + 1).getLevel() >= releasedNodes.get(i).getLevel()) {
						releasedNodes.addAll(i + 1, releasedNodes.get(i).getChildNodes());
					} else if (i == releasedNodes.size() - 1) {
						releasedNodes.addAll(i + 1, releasedNodes.get(i).getChildNodes());
					}
				}
			}
		}
		// adapter3 is created only in the type 5 setup above, so this refresh relies on a type 5
		// call having happened first.
		adapter3.notifyDataSetChanged();
	}
	
	/**
	 * This converts dp to pixels for the current display, dropping the fraction. Example: 90dp at
	 * density 2.0 gives 180px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	
	/**
	 * This inflates one tab item, sets its icon and title, and returns the lay_tab layout. Each
	 * call adds the icon to imageList and overwrites srcWidth, so after several tabs srcWidth
	 * holds the last tab's tv_new width.
	 */
	public View composeLayout(String titleString, int imgId) {
		View vv = LayoutInflater.from(this).inflate(R.layout.main_activity_tab_item, null);

		RelativeLayout layout = (RelativeLayout) vv.findViewById(R.id.lay_tab);
		ImageView img = (ImageView) vv.findViewById(R.id.tab_img);
		TextView tv_new = (TextView) vv.findViewById(R.id.tv_new);
		TextView title = (TextView) vv.findViewById(R.id.tab_tv);

		LinearLayout lay_tab_parent = (LinearLayout) vv.findViewById(R.id.lay_tab_parent);

		// Views under lay_tab_parent are removed before the layout is returned. A view that still
		// has a parent cannot be added to another one.
		lay_tab_parent.removeAllViews();
		img.setImageResource(imgId);
		imageList.add(img);

		srcWidth = tv_new.getLayoutParams().width;
		Log.i("devlog", "srcWidth=" + srcWidth);

		title.setText(titleString);
		return layout;
	}

}
