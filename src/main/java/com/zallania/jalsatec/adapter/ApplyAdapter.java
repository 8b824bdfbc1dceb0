/*
 * Binds one list that mixes two kinds of rows: join requests, shown with accept and cancel
 * controls, and safety channel entries, shown with an icon, a title, a description and a subscribe
 * label. Each row's kind is decided by whether its item casts to JoinApplyEntity. getView tries
 * the join-request layout first and falls through to the channel layout when that cast throws.
 * Channel icons are read from a cached file on external storage or fetched by
 * DownChannelImageThread. The static loadingUrlMap stops the same URL from being fetched twice,
 * and message 1 on the adapter's handler triggers a refresh once a fetch finishes. Accept and
 * cancel go to the ServiceApplyListener, subscribe and unsubscribe go as messages 10 and 11 to
 * NotificationCenterActivity.handler, and channel clicks post a statistics JSON to
 * Constants.statistic_url.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.NotificationCenterActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.JoinApplyEntity;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.interfaces.ServiceApplyListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.log.MyLog;
import com.zallania.support.DownChannelImageThread;
import com.zallania.support.StatisticHttpReq;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApplyAdapter extends BaseAdapter {
	private Context currentContext;
	/**
	 * The caller's list is stored by reference, not copied, so add, addAll, delete and deleteList
	 * change the caller's list too. Items are either JoinApplyEntity or SafetyChannelsEntity.
	 */
	private List<Object> mJoinApplyEntities;
	private LayoutInflater inflater;
	private ServiceApplyListener listener;
	Map<String, Bitmap> iconMap = new HashMap<String, Bitmap>();
	/**
	 * Holds the URLs whose download is in progress; the value is always an empty string and only
	 * the presence of the key matters. It is static, so all adapter instances share it. The
	 * synchronized wrapper lets it be touched from more than one thread.
	 */
	public static Map<String, String> loadingUrlMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Refreshes the list when it receives what == 1, which is sent after an icon download
	 * succeeds.
	 */
	Handler handler;

	public ApplyAdapter(Context c, List<Object> mJoinApplyEntities) {
		currentContext = c;
		this.mJoinApplyEntities = mJoinApplyEntities;
		inflater = LayoutInflater.from(currentContext);
		// The no-argument Handler binds to the looper of the thread that runs this constructor.
		// The adapter must therefore be built on a looper thread, normally the UI thread, and
		// refresh messages from download callbacks are handled there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// An exception from the refresh is swallowed so that a late message cannot
						// crash the handler.
						notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are shown.
		if (mJoinApplyEntities != null) {
			return mJoinApplyEntities.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mJoinApplyEntities != null) {
			return mJoinApplyEntities.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if (mJoinApplyEntities != null) {
			// Ids are just positions, so they change whenever items are added or removed.
			return position;
		} else {
			return 0;
		}
	}

	/**
	 * Returns 0 when the cast to JoinApplyEntity succeeds and 1 when it throws, which happens for
	 * channel items or an out-of-range position. For a list [join request, channel] the types are
	 * 0 and 1. The ListView then hands getView a recycled view only of the same type, which
	 * getView depends on because it inflates only when the view is null.
	 */
	@Override
	public int getItemViewType(int position) {
		try {
			JoinApplyEntity entity = (JoinApplyEntity) mJoinApplyEntities.get(position);
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// This must equal the number of distinct values returned by getItemViewType.
		return 2;
	}

	public void setListener(ServiceApplyListener listener) {
		// The listener may stay null; accept and cancel clicks then do nothing while online.
		this.listener = listener;
	}

	/**
	 * Builds a join-request row when the item casts to JoinApplyEntity. Otherwise the
	 * ClassCastException is swallowed and the second block builds a channel row. Any other
	 * exception in either block is also swallowed, and the view is returned bound only as far as
	 * it got.
	 */
	public View getView(final int position, View __rowneView, ViewGroup parent) {
		try {
			final JoinApplyEntity joinApplyEntity = (JoinApplyEntity) mJoinApplyEntities.get(position);
			if (__rowneView == null) {
				__rowneView = inflater.inflate(R.layout.item_apply, null);
			}
			LinearLayout top_lay = ViewHolder.get(__rowneView, R.id.top_lay);
			TextView tv_apply_info = ViewHolder.get(__rowneView, R.id.tv_apply_info);
			Button btn_accept = ViewHolder.get(__rowneView, R.id.btn_accept);
			ImageView iv_cancel = ViewHolder.get(__rowneView, R.id.iv_cancel_appply);
			TextView tv_state = ViewHolder.get(__rowneView, R.id.tv_state_info);
			TextView tv_apply_sender = ViewHolder.get(__rowneView, R.id.tv_apply_sender);
			// The MainActivity.groups map is keyed by the group id as a string. A miss means this
			// user's copy of the group is unknown, which is handled below.
			GroupEntity groupEntity = MainActivity.groups.get("" + joinApplyEntity.getGroupId());
			tv_apply_sender.setVisibility(View.VISIBLE);
			tv_apply_sender.setText(joinApplyEntity.getUserName());

			String groupName;
			if (groupEntity != null) {
				groupName = groupEntity.getNoticeGroupName();
			} else {
				// Without a group record, the raw numeric group id is shown in place of the group
				// name.
				groupName = joinApplyEntity.getGroupId() + "";
			}

			// The grey-coloured label text is followed by the group name, inside one Html-built
			// string.
			tv_apply_info.setText(Html.fromHtml("<font color='#B1B1B1'>" + currentContext.getString(R.string.notice_str187) + "</font>" + " " + groupName));
			joinApplyEntity.getState();
			// For an unknown group, the actions are hidden and a red state message is shown. The
			// method returns early so that no click handlers are attached.
			if (groupEntity == null) {
				btn_accept.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
				tv_state.setVisibility(View.VISIBLE);
				tv_state.setTextColor(Color.RED);
				tv_state.setText(R.string.notice_str206);
				return __rowneView;
			}
			byte role = groupEntity.getGroupRoleType();
			Log.i("jdoe", "applyadapter role=" + role + "name=" + groupEntity.getNoticeGroupName());
			// only roles 1 and 2 may handle join requests
			if (!(role == 2 || role == 1)) {
				btn_accept.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
				tv_state.setVisibility(View.VISIBLE);
				tv_state.setTextColor(Color.RED);
				tv_state.setText(R.string.notice_str206);
				iv_cancel.setVisibility(View.GONE);
				return __rowneView;
			}
			Log.i("jdoe", "applyadapter2");
			// Only items flagged FLAG_JOIN_APPLY get actionable buttons. Every other flag shows
			// only tv_state.
			if (joinApplyEntity.getApplyFlag() == Constants.FLAG_JOIN_APPLY) {
				btn_accept.setVisibility(View.VISIBLE);
				iv_cancel.setVisibility(View.VISIBLE);
				tv_state.setVisibility(View.GONE);
				// The listeners are reattached on every bind, so a recycled row always acts on the
				// entity captured for its current position.
				btn_accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When offline, a one-button error dialog is shown and the listener is not
						// called.
						if (Constants.isOffline) {
							MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(currentContext);
							customBuilder.setCommentStr(R.string.network_error);
							customBuilder.setTitle(R.string.dialog_title);
							customBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							customBuilder.setNegtiveInVisiable(true);
							customBuilder.create().show();
						} else {
							if (listener != null) {
								listener.onAccept(joinApplyEntity);
							}
						}
					}
				});

				// Cancel mirrors accept, including the offline dialog, but calls onCancel.
				iv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.isOffline) {
							MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(currentContext);
							customBuilder.setCommentStr(R.string.network_error);
							customBuilder.setTitle(R.string.dialog_title);
							customBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							customBuilder.setNegtiveInVisiable(true);
							customBuilder.create().show();
						} else {
							if (listener != null) {
								listener.onCancel(joinApplyEntity);
							}
						}
					}
				});
			} else {
				btn_accept.setVisibility(View.GONE);
				iv_cancel.setVisibility(View.GONE);
				tv_state.setVisibility(View.VISIBLE);
			}
			return __rowneView;
		} catch (Exception e) {
		}
		// Channel row. It is reached when the item was not a JoinApplyEntity.
		try {
			if (__rowneView == null) {
				// Inflation happens only for a null view. A recycled view is already a channel row
				// because getItemViewType keeps the two types apart.
				__rowneView = inflater.inflate(R.layout.safety_channel_item, null);
			}
			TextView title = ViewHolder.get(__rowneView, R.id.tv_suject);
			ImageView icon = ViewHolder.get(__rowneView, R.id.iv_logo);
			TextView desc = ViewHolder.get(__rowneView, R.id.tv_describe);
			final ImageView goin = ViewHolder.get(__rowneView, R.id.iv_goin_channel);
			final TextView join = ViewHolder.get(__rowneView, R.id.tv_join);
			ImageView vidicon = ViewHolder.get(__rowneView, R.id.iv_video_icon);
			vidicon.setVisibility(View.GONE);
			LinearLayout top_view = ViewHolder.get(__rowneView, R.id.top_view);
			top_view.setVisibility(View.GONE);
			// Set to true when the channel is already in the subscribed list
			// NoticeGroupsActivity.safetyChannelsEntities.
			boolean mark = false;
			// top_view starts hidden and becomes visible only when position > 0 and the next item
			// exists and is a JoinApplyEntity. Example: at position 1 of a list of three items, it
			// is shown only if item 2 is a join request. If item 2 is a channel, the cast throws
			// and it stays hidden.
			if (position > 0) {
				int mp = position + 1;
				try {
					if (mp <= mJoinApplyEntities.size() - 1) {
						JoinApplyEntity tempEntity = (JoinApplyEntity) mJoinApplyEntities.get(mp);
						top_view.setVisibility(View.VISIBLE);
					}
				} catch (Exception mpe) {

				}
			}
			final SafetyChannelsEntity safetyChannelsEntity = (SafetyChannelsEntity) mJoinApplyEntities.get(position);
			// A non-empty video URL takes precedence: it shows the video badge and opens the video
			// screen. Otherwise a non-empty image preview URL opens the cached image file.
			// Otherwise the icon is made unclickable.
			if (!safetyChannelsEntity.getVideo_url().equals("")) {
				vidicon.setVisibility(View.VISIBLE);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPoPVideo(currentContext, safetyChannelsEntity.getVideo_url());
						try {
							// The statistics URL is loaded once from the per-account preferences
							// and then kept in the static Constants field for later clicks.
							if (Constants.statistic_url.equals("")) {
								SharedPreferences mySharedPreferences = currentContext.getSharedPreferences(Constants.account + "", Activity.MODE_PRIVATE);
								Constants.statistic_url = mySharedPreferences.getString("statistic_url", "");
							}
							// Payload for a statistics event: msg_type is fixed at "3" and
							// group_id at "0", and id is the channel id. A failing put leaves out
							// only the remaining keys.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("user_id", Constants.shortNum + "");
								jsonObject.put("msg_type", "3");
								jsonObject.put("id", safetyChannelsEntity.getChannelId() + "");
								jsonObject.put("group_id", "0");
								jsonObject.put("online_token", Constants.online_token);
							} catch (Exception e) {
							}
							String dataString = jsonObject.toString();
							Log.i("jdoe", "Constants.invitation_url=" + Constants.invitation_url);
							// getBytes() uses the platform default charset.
							byte[] data = dataString.getBytes();
							StatisticHttpReq httpReq1 = new StatisticHttpReq();
							StatisticHttpReq.ReqListener reqListener1 = new StatisticHttpReq.ReqListener() {
								@Override
								public void onLoadFinish(final String result) {
									MyLog.write("statisticHttpReq", "result=" + result);
								}

								@Override
								public void onLoadFail() {
								}
							};
							// The result is only logged, and a failure is ignored, so statistics
							// never affect the UI.
							httpReq1.initPostHttp(Constants.statistic_url, data, reqListener1);
						} catch (Exception e) {
						}

					}
				});
			} else if (!safetyChannelsEntity.getImage_preview_url().equals("")) {
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String name = "";
							try {
								name = safetyChannelsEntity.getImage_preview_url().substring(safetyChannelsEntity.getImage_preview_url().lastIndexOf("/"));
								name += ".data";
							} catch (Exception e) {
							}
							String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/Channel/download/" + safetyChannelsEntity.getChannelId() + "/top_" + name;
							Intent d = new OpenFile().open(path);
							d.putExtra("isNeedAnim", true);
							if (d != null) {
								// The cast requires currentContext to be an Activity; if it is
								// not, the exception is swallowed after the activity has already
								// started.
								currentContext.startActivity(d);
								((Activity) currentContext).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
							}
						} catch (Exception e) {
						}
						try {
							if (Constants.statistic_url.equals("")) {
								SharedPreferences mySharedPreferences = currentContext.getSharedPreferences(Constants.account + "", Activity.MODE_PRIVATE);
								Constants.statistic_url = mySharedPreferences.getString("statistic_url", "");
							}
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("user_id", Constants.shortNum + "");
								jsonObject.put("msg_type", "3");
								jsonObject.put("id", safetyChannelsEntity.getChannelId() + "");
								jsonObject.put("group_id", "0");
								jsonObject.put("online_token", Constants.online_token);
							} catch (Exception e) {
							}
							String dataString = jsonObject.toString();
							Log.i("jdoe", "Constants.invitation_url=" + Constants.invitation_url);
							byte[] data = dataString.getBytes();
							StatisticHttpReq httpReq1 = new StatisticHttpReq();
							StatisticHttpReq.ReqListener reqListener1 = new StatisticHttpReq.ReqListener() {
								@Override
								public void onLoadFinish(final String result) {
									MyLog.write("statisticHttpReq", "result=" + result);
								}

								@Override
								public void onLoadFail() {
								}
							};
							httpReq1.initPostHttp(Constants.statistic_url, data, reqListener1);
						} catch (Exception e) {
						}
					}
				});
			} else {
				icon.setOnClickListener(null);
			}
			// The subscribe label shows only when the channel allows subscription with "1". The
			// already-subscribed check below can still hide it.
			if (safetyChannelsEntity.is_enable_subscribe().equals("1")) {
				join.setVisibility(View.VISIBLE);
			} else {
				join.setVisibility(View.GONE);
			}
			try {
				for (int i = 0; i < NoticeGroupsActivity.safetyChannelsEntities.size(); i++) {
					// The channel id is compared as a string against each subscribed channel; the
					// loop stops at the first match.
					if (("" + NoticeGroupsActivity.safetyChannelsEntities.get(i).getChannelId()).equals(safetyChannelsEntity.getChannelId())) {
						mark = true;
						break;
					}
				}
			} catch (Exception e) {
			}
			if (mark) {
				// A subscribed channel gets the str3 text and is hidden regardless of
				// is_enable_subscribe.
				join.setText(R.string.apply_adapter_item_str3);
				join.setVisibility(View.GONE);
			} else {
				join.setText(R.string.apply_adapter_item_str2);
			}

			// Both previews target the same ImageView, and the video preview is loaded second.
			// When both are cached, the video preview image is the one that ends up shown.
			try {
				if (safetyChannelsEntity.getImage_preview_url() != null) {
					loadImage(safetyChannelsEntity, icon, safetyChannelsEntity.getImage_preview_url());
				}
			} catch (Exception e) {
			}
			try {
				if (safetyChannelsEntity.getVideo_preview_image() != null) {
					loadImage(safetyChannelsEntity, icon, safetyChannelsEntity.getVideo_preview_image());
				}
			} catch (Exception e) {
			}

			title.setText(safetyChannelsEntity.getSubject());
			desc.setText(safetyChannelsEntity.getScript());
			// The label's current text decides the action. If it equals apply_adapter_item_str2,
			// message 10 (subscribe) is sent; otherwise message 11 (unsubscribe) is sent. Both
			// carry the channel id under "channelID", and nothing happens when that handler is
			// null.
			join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Constants.isOffline) {
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(currentContext);
						customBuilder.setCommentStr(R.string.network_error);
						customBuilder.setTitle(R.string.dialog_title);
						customBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.create().show();
					} else {
						if (join.getText().toString().equals(currentContext.getResources().getString(R.string.apply_adapter_item_str2))) {
							if (NotificationCenterActivity.handler != null) {// subscribe safety channel
								Message msg = new Message();
								msg.what = 10;
								msg.getData().putString("channelID", safetyChannelsEntity.getChannelId());
								NotificationCenterActivity.handler.sendMessage(msg);
							}
						} else {
							if (NotificationCenterActivity.handler != null) {// unsubscribe safety channel
								Message msg = new Message();
								msg.what = 11;
								msg.getData().putString("channelID", safetyChannelsEntity.getChannelId());
								NotificationCenterActivity.handler.sendMessage(msg);
							}
						}

					}

				}
			});
			// Title and description both open MyWebView with type 11. The user's short number is
			// appended directly to the content URL. Both then post the same statistics event as
			// the icon.
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(currentContext, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", safetyChannelsEntity.getContent_url() + Constants.shortNum);
					intent.putExtra("title", safetyChannelsEntity.getChannelName());
					currentContext.startActivity(intent);
					try {
						if (Constants.statistic_url.equals("")) {
							SharedPreferences mySharedPreferences = currentContext.getSharedPreferences(Constants.account + "", Activity.MODE_PRIVATE);
							Constants.statistic_url = mySharedPreferences.getString("statistic_url", "");
						}
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("user_id", Constants.shortNum + "");
							jsonObject.put("msg_type", "3");
							jsonObject.put("id", safetyChannelsEntity.getChannelId() + "");
							jsonObject.put("group_id", "0");
							jsonObject.put("online_token", Constants.online_token);
						} catch (Exception e) {
						}
						String dataString = jsonObject.toString();
						Log.i("jdoe", "Constants.invitation_url=" + Constants.invitation_url);
						byte[] data = dataString.getBytes();
						StatisticHttpReq httpReq1 = new StatisticHttpReq();
						StatisticHttpReq.ReqListener reqListener1 = new StatisticHttpReq.ReqListener() {
							@Override
							public void onLoadFinish(final String result) {
								MyLog.write("statisticHttpReq", "result=" + result);
							}

							@Override
							public void onLoadFail() {
							}
						};
						httpReq1.initPostHttp(Constants.statistic_url, data, reqListener1);
					} catch (Exception e) {
					}
				}
			});
			desc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(currentContext, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", safetyChannelsEntity.getContent_url() + Constants.shortNum);
					intent.putExtra("title", safetyChannelsEntity.getChannelName());
					currentContext.startActivity(intent);
					try {
						if (Constants.statistic_url.equals("")) {
							SharedPreferences mySharedPreferences = currentContext.getSharedPreferences(Constants.account + "", Activity.MODE_PRIVATE);
							Constants.statistic_url = mySharedPreferences.getString("statistic_url", "");
						}
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("user_id", Constants.shortNum + "");
							jsonObject.put("msg_type", "3");
							jsonObject.put("id", safetyChannelsEntity.getChannelId() + "");
							jsonObject.put("group_id", "0");
							jsonObject.put("online_token", Constants.online_token);
						} catch (Exception e) {
						}
						String dataString = jsonObject.toString();
						Log.i("jdoe", "Constants.invitation_url=" + Constants.invitation_url);
						byte[] data = dataString.getBytes();
						StatisticHttpReq httpReq1 = new StatisticHttpReq();
						StatisticHttpReq.ReqListener reqListener1 = new StatisticHttpReq.ReqListener() {
							@Override
							public void onLoadFinish(final String result) {
								MyLog.write("statisticHttpReq", "result=" + result);
							}

							@Override
							public void onLoadFail() {
							}
						};
						httpReq1.initPostHttp(Constants.statistic_url, data, reqListener1);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
		return __rowneView;
	}

	/**
	 * Sets the bitmap at once from the cached file if it exists, decoding on the calling thread.
	 * Otherwise it starts one background download for the URL. A successful download sends message
	 * 1, the refresh rebinds the row, and this method then finds the file. An empty URL with no
	 * cache file does nothing.
	 */
	public void loadImage(final SafetyChannelsEntity entity, final ImageView logoIcon, final String logoUrl) {
		if (iconMap == null) {
			iconMap = new HashMap<String, Bitmap>();
		}
		String name = "";
		try {
			name = logoUrl.substring(logoUrl.lastIndexOf("/"));
			name += ".data";
		} catch (Exception e) {
		}
		// This must match the path computed for the image preview click so that the downloaded
		// file can be opened there.
		String path = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/Channel/download/" + entity.getChannelId() + "/top_" + name;
		File file = new File(path);
		if (file.exists()) {
			Bitmap iconBitmap = BitmapFactory.decodeFile(path);
			// A file that fails to decode leaves the ImageView as it was.
			if (iconBitmap != null) {
				logoIcon.setImageBitmap(iconBitmap);
			}
		} else {
			if (!logoUrl.equals("")) {
				// A URL already being fetched is skipped, so repeated binds during scrolling start
				// only one thread per URL.
				if (loadingUrlMap.get("" + logoUrl) != null) {
					return;
				}
				// The key is recorded before the thread starts so that a bind arriving while the
				// download runs sees it.
				loadingUrlMap.put("" + logoUrl, "");
				DownChannelImageThread thread = new DownChannelImageThread(path, entity, logoUrl, new DownChannelImageThread.DownloadCallBack() {
					@Override
					public void onDownloadStart(SafetyChannelsEntity tempEntity) {
					}

					@Override
					public void onDownloadSuccess(SafetyChannelsEntity tempEntity, String path) {
						// Removing the key on both success and failure lets a later bind retry
						// after a failed download.
						loadingUrlMap.remove(logoUrl);
						if (handler != null) {
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onDownloadFail(SafetyChannelsEntity tempEntity) {
						loadingUrlMap.remove(logoUrl);
					}

					@Override
					public void onUpdateProgress(SafetyChannelsEntity tempEntity, int progress) {
					}
				});
				thread.start();
			}
		}

	}

	public void add(JoinApplyEntity joinApplyEntity) {
		// The item is appended at the end and the list refreshes at once. This must run on the UI
		// thread.
		mJoinApplyEntities.add(joinApplyEntity);
		notifyDataSetChanged();
	}

	/**
	 * Replaces the whole content. Passing the adapter's own list empties it, because clear runs
	 * before addAll.
	 */
	public void addAll(List<Object> joinApplyEntityList) {
		mJoinApplyEntities.clear();
		mJoinApplyEntities.addAll(joinApplyEntityList);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first join request whose group id and user id both match. Channel items fail the
	 * cast and are skipped. The loop breaks right after the removal, so the index shift it causes
	 * never matters.
	 */
	public void delete(JoinApplyEntity joinApplyEntity) {
		try {
			for (int i = 0; i < mJoinApplyEntities.size(); i++) {
				try {
					JoinApplyEntity entity = (JoinApplyEntity) mJoinApplyEntities.get(i);
					if (joinApplyEntity.getGroupId() == entity.getGroupId() && joinApplyEntity.getUserId() == entity.getUserId()) {
						mJoinApplyEntities.remove(entity);
						break;
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		notifyDataSetChanged();
	}

	/**
	 * For each user id, removes the first matching request in the given group. The break right
	 * after remove leaves the for-each before its iterator can throw
	 * ConcurrentModificationException. A null userIdList is caught, and the list still refreshes.
	 */
	public void deleteList(List<Long> userIdList, long groupId) {
		try {
			for (Long userId : userIdList) {
				for (Object object : mJoinApplyEntities) {
					try {
						JoinApplyEntity entity = (JoinApplyEntity) object;
						if (groupId == entity.getGroupId() && userId.longValue() == entity.getUserId()) {
							mJoinApplyEntities.remove(object);
							break;
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	public void showPOpVideo(Context context, String url, View view) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View popupView = inflater.inflate(R.layout.pop_video_view, null);
		Activity activity = (Activity) context;
		final int screenWidth = activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		final int screenHeight = activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// An outside touch dismisses the popup and is consumed by returning true. Other
				// touches are passed on.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					try {
						popupWindow.dismiss();
					} catch (Exception e) {
					}
					return true;
				}
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		VideoView videoView = (VideoView) popupView.findViewById(R.id.video_view);

		// 创建MediaController对象
		MediaController mediaController = new MediaController(context);
		videoView.setMediaController(mediaController);
		// 调用VideoView的setVideoPath()方法来设置视频的路径
		videoView.setVideoPath(url);
		// 开始播放视频
		videoView.start();

		// showAtLocation needs the anchor view only for its window token.
		popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * Used by the channel icon click: it opens MyVideoViewActivity with the URL under "videoPath".
	 * The context must be an Activity for the transition call.
	 */
	public void showPoPVideo(Context context, String url) {
		Intent intent = new Intent(context, MyVideoViewActivity.class);
		intent.putExtra("videoPath", url);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
	}

}
