/*
 * Binds a list of safety news entries to rows, inflating one row layout per entry and filling in
 * its title, author, date, sponsor logo and top image. Images are read from per-account cache
 * files on external storage. A missing file starts a background download, and a successful
 * download sends message 1 to the adapter's handler, whose notifyDataSetChanged rebinds the rows
 * so the next getView finds the file. Tapping media opens a web page, an image viewer or a video
 * screen depending on the news type, and also posts a view statistic; share and subscribe requests
 * go to SafetyChannelActivity's static handler. Each row has a menu bubble that the more icon
 * opens and any touch outside it closes, and a long press shows a popup whose only action deletes
 * the entry.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.SafetyNewsDao;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.main.SafetyChannelActivity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.Sponsor;
import com.zallania.jalsatec.utils.BitmapUtils;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;
import com.zallania.log.MyLog;
import com.zallania.support.DownNewsImageThread;
import com.zallania.support.StatisticHttpReq;
import com.zallania.support.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Several paths cast mContext to Activity (sponsor sizing, getBitMap, the popups and the video
 * launch), so the context passed in must be an Activity.
 */
public class ChannelNewsAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Width in pixels of the top image box: the display width minus four times the left padding
	 * dimension. topImageViewHeigth is half of it, which gives a 2:1 box.
	 */
	float topImageViewWidth=0;
	int topImageViewHeigth=0;
	List<SafetyNewsEntity> safetyNewsEntities;
    Handler handler;
    /**
     * True while a row's menu bubble is open. The touch listeners read it to decide whether a
     * touch should close the menu, and notifyDataSetChanged resets it. One flag serves all rows.
     */
    public boolean isShowMenu=false;
    /**
     * Bubble of the popup built by showCreateMenu or popUpMyOverflow; getView declares its own
     * local bubble with the same name, which hides this field there.
     */
    BubbleLayout bubbleLay;
	public ChannelNewsAdapter(Context mContext, List<SafetyNewsEntity> safetyNewsEntities) {
		super();
		this.mContext = mContext;
		this.safetyNewsEntities = safetyNewsEntities;
		
		WindowManager wm = (WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		 
		// With a 1080 px display and a 20 px padding dimension, the width is 1080 - 20*4 = 1000
		// and the height set on the next line is 500.
		topImageViewWidth=display.getWidth()-mContext.getResources().getDimension(R.dimen.calendar_message_padding_left)*4;
		
		topImageViewHeigth=(int)(topImageViewWidth/2);
		// The handler is bound to the looper of the thread that constructs the adapter. Download
		// callbacks send message 1 here so that the list refresh runs on that thread, whatever
		// thread the callback itself arrives on.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only code 1 triggers a refresh; any other code just gets the default handling.
				if (msg.what == 1) {
					notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
			
		};
	}
	
	
	
	
	@Override
	public int getCount() {
			return safetyNewsEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return safetyNewsEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id shifts when the delete action removes
		// an earlier entry.
		return position;
	}
	Map<String,Bitmap>iconMap=new HashMap<String,Bitmap>();
	int maxTopImageWidth=0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given, so everything set below must be reset or
		// overwritten for each position.
		View view = convertView;
		if(view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.safety_center_item, null);
		}
		
		final SafetyNewsEntity newsEntity = safetyNewsEntities.get(position);
		Log.i("jdoe", "adapter newsid="+newsEntity.getNews_id()+"channelid="+newsEntity.getChannel_id());
		GridView gridview =  ViewHolder.get(view, R.id.gridview_sponsor_icon);
		LinearLayout sponsorsLay=ViewHolder.get(view, R.id.sponsors_lay);
		
		LinearLayout linear_calendar =  ViewHolder.get(view, R.id.linear_calendar);
		TextView tvSubject=ViewHolder.get(view, R.id.tv_calendar_title);
		ImageView topImage=ViewHolder.get(view, R.id.iv_calendar_top_image);
		TextView tvReadMore=ViewHolder.get(view, R.id.tv_calendar_read_more);
		TextView tvCreator=ViewHolder.get(view, R.id.tv_author_name);
		TextView tvOrgName=ViewHolder.get(view, R.id.tv_author_describe);
		CircleImageView authorImage= ViewHolder.get(view, R.id.iv_calendar_author_icon);
		authorImage.setImageResource(R.mipmap.calendar_default_author_icon);
		authorImage.setBorderColor(mContext.getResources().getColor(R.color.group_icon_circle_border_color));
	    float groupIconCircleBorderWidth = mContext.getResources().getDimension(R.dimen.split_line_width);
	    authorImage.setBorderWidth((int) groupIconCircleBorderWidth);
	    authorImage.setType(0);
		ImageView videoView= ViewHolder.get(view, R.id.iv_video_icon);
		
		ImageView ivMore= ViewHolder.get(view, R.id.iv_calendar_more);
		LinearLayout shareLay=ViewHolder.get(view, R.id.lay_share);
		TextView tvTime=ViewHolder.get(view, R.id.tv_time);
		RelativeLayout media_content=ViewHolder.get(view, R.id.media_content);
		LinearLayout notification_content=ViewHolder.get(view, R.id.notification_content);
		TextView tvPushSubject=ViewHolder.get(view, R.id.tv_notification_subject);
		TextView tvPushContent=ViewHolder.get(view, R.id.tv_notification_info);
		ImageView iv_sponsor=ViewHolder.get(view, R.id.iv_sponsor);
		final LinearLayout menuAuthor=ViewHolder.get(view, R.id.lay_author);
		final LinearLayout menuSubscribe=ViewHolder.get(view, R.id.lay_subscribe);
		final LinearLayout menuCopy=ViewHolder.get(view, R.id.lay_copy);
		final BubbleLayout bubbleLay=ViewHolder.get(view, R.id.bubbleLay);
		
		 try {
	        	
	        	// Fixes the top image box at the 2:1 height from the constructor before any bitmap
	        	// arrives, so rows keep their size while images load. A failure here is swallowed.
	        	ViewGroup.LayoutParams linearParams = topImage.getLayoutParams();
	        	linearParams.height = topImageViewHeigth;
	        	topImage.setLayoutParams(linearParams);
	        	
	        } catch (Exception e) {
			}
		      
		//view  getvirew中定义的子view//  newsEntity:点击的实体//  position:position
		initLongClick(topImage,sponsorsLay, newsEntity,position);
		// Every one of these views gets the same long-press handler anchored at topImage. A long
		// press anywhere in the row therefore opens the delete popup centred over the top image,
		// not over the view that was pressed.
		initLongClick(topImage,linear_calendar, newsEntity,position);
		initLongClick(topImage,tvSubject, newsEntity,position);
		initLongClick(topImage,topImage, newsEntity,position);
		initLongClick(topImage,tvReadMore, newsEntity,position);
		initLongClick(topImage,tvCreator, newsEntity,position);
		initLongClick(topImage,tvOrgName, newsEntity,position);
		initLongClick(topImage,authorImage, newsEntity,position);
		initLongClick(topImage,videoView, newsEntity,position);
		initLongClick(topImage,ivMore, newsEntity,position);
		initLongClick(topImage,shareLay, newsEntity,position);
		initLongClick(topImage,media_content, newsEntity,position);
		initLongClick(topImage,notification_content, newsEntity,position);
		initLongClick(topImage,tvPushSubject, newsEntity,position);
		initLongClick(topImage,tvPushContent, newsEntity,position);
		initLongClick(topImage,iv_sponsor, newsEntity,position);
		
		// The menu items inside the bubble get the long press too, so a long press on them behaves
		// like one on the rest of the row.
		initLongClick(topImage,menuAuthor, newsEntity,position);
		initLongClick(topImage,menuSubscribe, newsEntity,position);
		initLongClick(topImage,menuCopy, newsEntity,position);
		initLongClick(topImage,bubbleLay, newsEntity,position);
		

		// The bubble is styled and then hidden on every bind, so a row never comes back from
		// recycling or a refresh with its menu still open.
		bubbleLay.setBubbleColor(Color.WHITE);
		bubbleLay.setArrowDirection(ArrowDirection.TOP);
		bubbleLay.setCornersRadius(20);
		bubbleLay.setStrokeColor(mContext.getResources().getColor(R.color.gray));
		bubbleLay.setStrokeWidth(2);
		// Places the arrow at the menu width minus half the more-icon width, for example 300 -
		// 48/2 = 276 px, so it points at the centre of the more icon.
		bubbleLay.setArrowPosition(mContext.getResources().getDimension(R.dimen.safety_news_menu_width)-mContext.getResources().getDimension(R.dimen.calendar_more_cion_width)/2);
		
		
		bubbleLay.setVisibility(View.GONE);
		
		
		
		// Opens the author's page in MyWebView with type 11, the same web screen the read-more and
		// sponsor links use, then closes the bubble.
		menuAuthor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyWebView.class);
				intent.putExtra("type", 11);
				intent.putExtra("url", newsEntity.getCp_creator_url());
				intent.putExtra("title",mContext.getString(R.string.webview_title_str1));
				mContext.startActivity(intent);
				bubbleLay.setVisibility(View.GONE);
			}
		});
		
		// Subscribe is offered only when the entry has a non-blank group id. It hands the whole
		// entity to SafetyChannelActivity as message 3, and nothing is sent while that activity's
		// static handler is null.
		if(!newsEntity.getGroup_id().trim().equals("")){
			menuSubscribe.setVisibility(View.VISIBLE);
			menuSubscribe.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SafetyChannelActivity.handler!=null){
						Message message=new Message();
						message.what=3;
						message.getData().putSerializable("safetyNewsEntity", newsEntity);
						SafetyChannelActivity.handler.sendMessage(message);
					}
				}
			});
		}else{
			menuSubscribe.setVisibility(View.GONE);
		}
		// Copies the media URL that matches the news type: 1 copies the text URL, 2 the image URL
		// and 3 the video URL. Any other type copies an empty string. Clipboard errors are
		// swallowed, and the bubble closes either way.
		menuCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String copyContent="";
				if(newsEntity.getNews_type().equals("1")){
					copyContent=newsEntity.getMedia_text_url();
				}else if(newsEntity.getNews_type().equals("2")){
					copyContent=newsEntity.getMedia_image_url();
				}else if(newsEntity.getNews_type().equals("3")){
					copyContent=newsEntity.getMedia_video_url();
				}
				try {
					// ClipData and the android.content clipboard exist from Honeycomb (API 11) on.
					// Older releases use the android.text clipboard, which takes plain text. Both
					// are fetched through Constants.mContext, not the adapter's context.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cmb = (ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						
						ClipData clipData = ClipData.newPlainText("simple text", copyContent);
						cmb.setPrimaryClip(clipData);
					} 
					else {
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						
						cmb.setText(newsEntity.getMedia_text_url());
					}
				} catch (Exception e) {
				}
				bubbleLay.setVisibility(View.GONE);
			}
		});
		
		// Clears the text, images and visibility left over from the entry this recycled row showed
		// before. The branches below turn on only what this entry needs.
		tvPushSubject.setText("");
		tvPushContent.setText("");
		tvPushContent.setMaxLines(3);
		List<String> images=new ArrayList<String>();
		tvSubject.setText("");
		tvCreator.setText("");
		tvOrgName.setText("");
		tvOrgName.setVisibility(View.GONE);
		tvReadMore.setVisibility(View.GONE);
		topImage.setImageResource(0);
		topImage.setVisibility(View.GONE);
		authorImage.setImageResource(R.mipmap.calendar_default_author_icon);
		notification_content.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		// Only the first sponsor is displayed, and the sponsor area is hidden when the entry has
		// none.
		if(newsEntity.getSponsors().size()==0){
			sponsorsLay.setVisibility(View.GONE);
		}else{
			sponsorsLay.setVisibility(View.VISIBLE);
			final Sponsor sponsor=newsEntity.getSponsors().get(0);
			String logoName="";
			try {
				// The cache name is the last URL segment plus .data, so .../img/logo.png gives
				// logo.png.data. A null URL throws here, which leaves the name empty.
				logoName=sponsor.getLogoUrl().substring(sponsor.getLogoUrl().lastIndexOf("/")+1)+".data";
			} catch (Exception e) {
			}
			// Sponsor logo cache path:
			// <sd>/JalsaTec/<account>/News/download/<newsId>/<sponsorName>_<logoName>.
			String logoPath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/News/download/"+sponsor.getNewsId()+"/"+sponsor.getName()+"_"+logoName;
			iv_sponsor.setImageResource(0);
			File logoFile=new File(logoPath);
			// Without a cached logo the area stays hidden for now, but loadImage below still
			// starts the download. Once the download succeeds, the handler refreshes the list, and
			// the next bind finds the file and shows the area.
			if(!logoFile.exists()){
				sponsorsLay.setVisibility(View.GONE);
			}

			 // Sets the logo height to a sixth of the display width, for example 1080 / 6 = 180
			 // px. The local variable hides the field of the same name.
			 ViewGroup.LayoutParams linearParams = iv_sponsor.getLayoutParams();
			 int topImageViewWidth=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth()/6;
	        	linearParams.height = topImageViewWidth;
	        	iv_sponsor.setLayoutParams(linearParams);
			
			// isRounded is the only flag set here, so a cached logo goes through
			// BitmapUtils.GetRoundedCornerBitmap before it is displayed.
			loadImage(false,false, true, false,newsEntity,iv_sponsor, sponsor.getLogoUrl(),logoPath);
			
			// Tapping the logo opens the sponsor's details URL in the web screen, with the sponsor
			// name as the title.
			iv_sponsor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", sponsor.getDetailsUrl());
					intent.putExtra("title", sponsor.getName());
					mContext.startActivity(intent);
				}
			});
			
			SponsorAdapter sponsorAdapter=new SponsorAdapter(mContext, newsEntity.getSponsors());
		
		}
		// Formats the push timestamp as the row's date; if parsing fails, the text is left as it
		// was.
		initTime(tvTime, newsEntity.getPush_timestamp());
		
		tvCreator.setText(newsEntity.getCp_creator());
		tvSubject.setText(newsEntity.getSubject());
		
		// The top image is cached under the channel and news ids, as
		// <channel>/<news>/top_image_photo.jpg.data. The type 2 click handler rebuilds this same
		// path to open the picture.
		try {
			if(newsEntity.getMedia_image_url()!=null){
				
				topImage.setVisibility(View.VISIBLE);
				String iconName="";
				try {
					iconName=newsEntity.getMedia_image_url().substring(newsEntity.getMedia_image_url().lastIndexOf("/")+1)+".data";
				} catch (Exception e) {
				}
				
				String localPath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/News/download/"+newsEntity.getChannel_id()+"/"
						+newsEntity.getNews_id()+"/top_image_"+iconName;
				loadImage(true,false,false, false,newsEntity,topImage, newsEntity.getMedia_image_url(),localPath);
			}
		} catch (Exception e) {
		}
		
		// The organisation line is shown only for a non-empty name, and getCp_org_name is expected
		// to return a non-null value.
		if(!newsEntity.getCp_org_name().equals("")){
			tvOrgName.setVisibility(View.VISIBLE);
			tvOrgName.setText(newsEntity.getCp_org_name());
		}
			
		// Author icons are cached per news id without the channel directory and are shown as
		// decoded, without rounding. Until the file exists, the default icon set above stays in
		// place.
		try {
			if(newsEntity.getCp_creator_image_url()!=null){
				
				String iconName="";
				try {
					iconName=newsEntity.getCp_creator_image_url().substring(newsEntity.getCp_creator_image_url().lastIndexOf("/")+1)+".data";
				} catch (Exception e) {
				}
				
				String localPath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/News/download/"+newsEntity.getNews_id()+"/"
					+"author_"+iconName;
				
				loadImage(false,false, false, true,newsEntity,authorImage, newsEntity.getCp_creator_image_url(),localPath);

			}
		} catch (Exception e) {
		}
		
		// The preview image is loaded after the top image into the same view. When both files are
		// cached, the preview wins because it is set last; when only the top image is cached, it
		// stays until the preview's download triggers a refresh.
		try {
			if(newsEntity.getPreview_image_url()!=null){
				topImage.setVisibility(View.VISIBLE);
				String iconName="";
				try {
					iconName=newsEntity.getPreview_image_url().substring(newsEntity.getPreview_image_url().lastIndexOf("/")+1)+".data";
				} catch (Exception e) {
				}

				String localPath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/News/download/"+newsEntity.getChannel_id()+"/"
						+newsEntity.getNews_id()+"/preview_image_"+iconName;
				loadImage(true,true,false, false,newsEntity,topImage, newsEntity.getPreview_image_url(),localPath);
			}
		} catch (Exception e) {
		}
		
		
		// Type 1 is a text article: the image does nothing when tapped, and only the read-more
		// link acts.
		if(newsEntity.getNews_type().equals("1")){
			topImage.setOnClickListener(null);
			
			// Opens the article URL in the web screen with the subject as the title, then reports
			// the view.
			tvReadMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				
						Intent intent = new Intent();
						intent.setClass(mContext, MyWebView.class);
						intent.putExtra("type", 11);
						intent.putExtra("url", newsEntity.getMedia_text_url());
						intent.putExtra("title", newsEntity.getSubject());

						mContext.startActivity(intent);
						
						try {
							// The statistics URL is read from the account's shared preferences
							// only while the cached constant is empty, and it stays empty if
							// nothing was saved there.
							if (Constants.statistic_url.equals("")) {
								Constants.statistic_url = mContext.getSharedPreferences(""+Constants.account, 0).getString("statistic_url", "");
							}
							// Payload: user_id from Constants.shortNum, msg_type "1", the news id,
							// group_id "0" and the online token. The same payload is sent by the
							// type 2 and type 3 handlers.
							JSONObject jsonobj = new JSONObject();
							try {
								jsonobj.put("user_id", Constants.shortNum + "");
								jsonobj.put("msg_type", "1");
								jsonobj.put("id", newsEntity.getNews_id() + "");
								jsonobj.put("group_id", "0");
								jsonobj.put("online_token", Constants.online_token);
							} catch (Exception e) {
							}
							String dataString = jsonobj.toString();
							Log.i("jdoe", "Constants.invitation_url="+Constants.invitation_url);
							byte[] byteData = dataString.getBytes();
							StatisticHttpReq httpReq = new StatisticHttpReq();
							// The response is only logged and a failure is ignored, so the
							// statistic never changes what the user sees.
							httpReq.initPostHttp(Constants.statistic_url, byteData, new com.zallania.support.StatisticHttpReq.ReqListener() {
								
								@Override
								public void onLoadFinish(String recvData) {
									MyLog.write("statisticHttpReq", "result="+recvData);
								}
								
								@Override
								public void onLoadFail() {
									
								}
							});
							
						} catch (Exception e) {
						}
					}
				});
			tvReadMore.setVisibility(View.VISIBLE);
		}else if(newsEntity.getNews_type().equals("2")){
			// Type 2 is an image entry: tapping the top image opens the cached file through
			// OpenFile with the isNeedAnim extra and a scale/alpha transition, then reports the
			// view. Errors while opening are swallowed, so the report still runs.
			topImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String iconName="";
						try {
							iconName=newsEntity.getMedia_image_url().substring(newsEntity.getMedia_image_url().lastIndexOf("/")+1)+".data";
						} catch (Exception e) {
						}

						// This path must match the top image path built in getView, or the viewer
						// is pointed at a file that was never downloaded.
						String localPath=FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/News/download/"+newsEntity.getChannel_id()+"/"
								+newsEntity.getNews_id()+"/top_image_"+iconName;
						
						OpenFile openFile = new OpenFile();
						Intent intent = openFile.open(localPath);
						intent.putExtra("isNeedAnim", true);
						if (intent != null) {
							mContext.startActivity(intent);
							((Activity)mContext).overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
						}
					} catch (Exception e) {
					}
					
					try {
						if (Constants.statistic_url.equals("")) {
							Constants.statistic_url = mContext.getSharedPreferences(""+Constants.account, 0).getString("statistic_url", "");
						}
						JSONObject jsonobj = new JSONObject();
						try {
							jsonobj.put("user_id", Constants.shortNum + "");
							jsonobj.put("msg_type", "1");
							jsonobj.put("id", newsEntity.getNews_id() + "");
							jsonobj.put("group_id", "0");
							jsonobj.put("online_token", Constants.online_token);
						} catch (Exception e) {
						}
						String dataString = jsonobj.toString();
						Log.i("jdoe", "Constants.invitation_url="+Constants.invitation_url);
						byte[] byteData = dataString.getBytes();
						StatisticHttpReq httpReq = new StatisticHttpReq();
						httpReq.initPostHttp(Constants.statistic_url, byteData, new com.zallania.support.StatisticHttpReq.ReqListener() {
							
							@Override
							public void onLoadFinish(String recvData) {
								MyLog.write("statisticHttpReq", "result="+recvData);
							}
							
							@Override
							public void onLoadFail() {
								
							}
						});
						
					} catch (Exception e) {
					}
				}
			});
			
			
			tvReadMore.setVisibility(View.GONE);
		}else if(newsEntity.getNews_type().equals("3")){
			// Type 3 is a video entry: both the play icon and the top image open the video URL in
			// MyVideoViewActivity and report the view with the same payload.
			videoView.setVisibility(View.VISIBLE);
			videoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPoPVideo(mContext,
							newsEntity.getMedia_video_url());
					try {
						if (Constants.statistic_url.equals("")) {
							Constants.statistic_url = mContext.getSharedPreferences(""+Constants.account, 0).getString("statistic_url", "");
						}
						JSONObject jsonobj = new JSONObject();
						try {
							jsonobj.put("user_id", Constants.shortNum + "");
							jsonobj.put("msg_type", "1");
							jsonobj.put("group_id", "0");
							jsonobj.put("online_token", Constants.online_token);
							jsonobj.put("id", newsEntity.getNews_id() + "");
						} catch (Exception e) {
						}
						String dataString = jsonobj.toString();
						Log.i("jdoe", "Constants.invitation_url="+Constants.invitation_url);
						byte[] byteData = dataString.getBytes();
						StatisticHttpReq httpReq = new StatisticHttpReq();
						httpReq.initPostHttp(Constants.statistic_url, byteData, new com.zallania.support.StatisticHttpReq.ReqListener() {
							
							@Override
							public void onLoadFinish(String recvData) {
								MyLog.write("statisticHttpReq", "result="+recvData);
							}
							
							@Override
							public void onLoadFail() {
								
							}
						});
						
					} catch (Exception e) {
					}
				}
			});
			
			topImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPoPVideo(mContext,
							newsEntity.getMedia_video_url());
					try {
						if (Constants.statistic_url.equals("")) {
							Constants.statistic_url = mContext.getSharedPreferences(""+Constants.account, 0).getString("statistic_url", "");
						}
						JSONObject jsonobj = new JSONObject();
						try {
							jsonobj.put("user_id", Constants.shortNum + "");
							jsonobj.put("msg_type", "1");
							jsonobj.put("group_id", "0");
							jsonobj.put("online_token", Constants.online_token);
							jsonobj.put("id", newsEntity.getNews_id() + "");
						} catch (Exception e) {
						}
						String dataString = jsonobj.toString();
						Log.i("jdoe", "Constants.invitation_url="+Constants.invitation_url);
						byte[] byteData = dataString.getBytes();
						StatisticHttpReq httpReq = new StatisticHttpReq();
						httpReq.initPostHttp(Constants.statistic_url, byteData, new com.zallania.support.StatisticHttpReq.ReqListener() {
							
							@Override
							public void onLoadFinish(String recvData) {
								MyLog.write("statisticHttpReq", "result="+recvData);
							}
							
							@Override
							public void onLoadFail() {
								
							}
						});
						
					} catch (Exception e) {
					}
				
				}
			});
			tvReadMore.setVisibility(View.GONE);
		}
		
		// Share hands the entity to SafetyChannelActivity as message 2. Nothing happens while that
		// handler is null.
		shareLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SafetyChannelActivity.handler!=null){
					Message message=new Message();
					message.what=2;
					message.getData().putSerializable("safetyNewsEntity", newsEntity);
					SafetyChannelActivity.handler.sendMessage(message);
				}
			}
		});
		
		
		// A final copy so the anonymous listeners below can capture this row's bubble.
		final BubbleLayout menuBubble=bubbleLay;
		// Shows only this row's bubble and sets the shared flag; the next refresh hides every
		// bubble again.
		ivMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				menuBubble.setVisibility(View.VISIBLE);
				isShowMenu=true;
			}
		});
		
		// a touch outside the open menu bubble closes it
		shareLay.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	// Hit-tests the touch against the bubble in screen coordinates. While the menu is
            	// open, a touch outside it clears the flag and refreshes, and the refresh rebinds
            	// the row and hides the bubble.
            	boolean isInViewTouch= isInChangeImageZone(menuBubble, (int)event.getRawX(), (int)event.getRawY());
            	if(isShowMenu){
		            if(!isInViewTouch){
		            	isShowMenu=false;
		            	notifyDataSetChanged();
		            }
            	}
                  // Returning false leaves the event unconsumed, so the view's own click and
                  // long-press handling still runs.
                  return false;
            }
		});
		
		// The sponsor logo and the top image get the same check. A clickable child takes the touch
		// before the row's own listener would see it.
		iv_sponsor.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	boolean isInViewTouch= isInChangeImageZone(menuBubble, (int)event.getRawX(), (int)event.getRawY());
            	if(isShowMenu){
		            if(!isInViewTouch){
		            	isShowMenu=false;
		            	notifyDataSetChanged();
		            }
            	}
                  return false;
            }
		});
		topImage.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	boolean isInViewTouch= isInChangeImageZone(menuBubble, (int)event.getRawX(), (int)event.getRawY());
            	if(isShowMenu){
		            if(!isInViewTouch){
		            	isShowMenu=false;
		            	notifyDataSetChanged();
		            }
            	}
                  return false;
            }
		});
		// Row-level catch for touches on areas that no child handles; it logs the hit-test result
		// each time.
		view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
            	
            	
            	boolean isInViewTouch= isInChangeImageZone(menuBubble, (int)event.getRawX(), (int)event.getRawY());
            	
            	Log.i("jdoe", "isInViewTouch="+isInViewTouch);
            	if(isShowMenu){
		            if(!isInViewTouch){
		            	isShowMenu=false;
		            	notifyDataSetChanged();
		            }
            	}
                  return false;
            }
		});
		
		
		
		return view;
	}
	/**
	 * Null views are skipped. When startView is non-null, the popup is anchored to it rather than
	 * to the pressed view. Returning false reports the long press as not consumed.
	 */
	public void initLongClick(final View startView,View view,final SafetyNewsEntity newsEntity,final int position){
		if(view!=null){
		
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(startView!=null){
						showLongPop(startView,newsEntity,position);
					}else{
						showLongPop(v, newsEntity,position);
					}
					return false;
				}
			});
		}
	}
	private View view_create_menu;
	private PopupWindow popupWindow;
	/**
	 * One Rect is reused for every hit test, so touch handling does not allocate a new one per
	 * event.
	 */
	private Rect mChangeViewBackgroundRect = null;
	/**
	 * getDrawingRect gives the size, the screen position replaces left and top, and the same
	 * offset is added to right and bottom. A 300x200 view at screen (100,400) becomes
	 * (100,400,400,600), so a touch at (250,500) is inside and one at (50,500) is not.
	 */
	private boolean isInChangeImageZone(View iv, int x, int y) {
		if (mChangeViewBackgroundRect == null) {
			mChangeViewBackgroundRect = new Rect();
		}

		iv.getDrawingRect(mChangeViewBackgroundRect);
		int[] iv_viewposition = new int[2];
		iv.getLocationOnScreen(iv_viewposition);
		mChangeViewBackgroundRect.left = iv_viewposition[0];
		mChangeViewBackgroundRect.top = iv_viewposition[1];
		mChangeViewBackgroundRect.right += iv_viewposition[0];
		mChangeViewBackgroundRect.bottom += iv_viewposition[1];

		if (mChangeViewBackgroundRect.contains(x, y)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Builds a fresh popup on each long press, trims it to the delete action and shows it centred
	 * over the anchor view.
	 */
	public void showLongPop(View view,final SafetyNewsEntity newsEntity,final int position){
		View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_message_operate_items, null);
		
		// measure(0, 0) measures with an unspecified size, so getMeasuredWidth below returns the
		// content's natural width before the popup is shown.
		popView.measure(0, 0);
		final PopupWindow pop_message_operate_items = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout lay_copy = (LinearLayout) popView.findViewById(R.id.lay_copy);
		LinearLayout lay_delete = (LinearLayout) popView.findViewById(R.id.lay_delete);
		LinearLayout lay_forward = (LinearLayout) popView.findViewById(R.id.lay_forward);
		LinearLayout lay_more = (LinearLayout) popView.findViewById(R.id.lay_more);
		
		BubbleLayout bubbleLay = (BubbleLayout) popView.findViewById(R.id.bubbleLay);
		
		bubbleLay.setBubbleColor(mContext.getResources().getColor(R.color.black));
		bubbleLay.setCornersRadius(30);
		
		
		bubbleLay.setStrokeColor(mContext.getResources().getColor(R.color.black));
		
		View delete_split_view = popView.findViewById(R.id.delete_split_view);
		// Copy, forward, more and the split line are hidden, which leaves delete as the only
		// action.
		lay_copy.setVisibility(View.GONE);
		delete_split_view.setVisibility(View.GONE);
		lay_forward.setVisibility(View.GONE);
		lay_more.setVisibility(View.GONE);
		lay_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					pop_message_operate_items.dismiss();
					
				} catch (Exception e) {
				}
				try {
					// Marks the entry as deleted in the database first, so it stays gone after the
					// list is reloaded from there.
					SafetyNewsDao safetyNewsDao=new SafetyNewsDao(mContext);
					safetyNewsDao.changeToDeleteStateById(newsEntity.getNews_id());

					// Tries the bound position first. If the list has changed since this row was
					// bound and that slot now holds another entry, it searches by news id and
					// removes the first match.
					if(safetyNewsEntities.get(position).getNews_id().equals(newsEntity.getNews_id())){
						safetyNewsEntities.remove(position);
						notifyDataSetChanged();
						
					}else{
						for(int a=0;a<safetyNewsEntities.size();a++){
							if(safetyNewsEntities.get(a).getNews_id().equals(newsEntity.getNews_id())){
								safetyNewsEntities.remove(a);
								notifyDataSetChanged();
								break;
							}
						}
						
					}
					
					try {
						
						// Updates the matching channel in NoticeGroupsActivity.channelsGroups.
						// With entries left, the last entry's push timestamp becomes the channel's
						// last message time; with none left, the time is 0.
						if(safetyNewsEntities.size()>0){
							for(int a=0;a<NoticeGroupsActivity.channelsGroups.size();a++){
								if((NoticeGroupsActivity.channelsGroups.get(a).getGroupId()+"").equals(newsEntity.getChannel_id())){
									// Uses the last element of the list; a timestamp that cannot
									// be parsed as a long leaves 0.
									String push_timestamp=safetyNewsEntities.get(safetyNewsEntities.size()-1).getPush_timestamp();
									long t=0;
									try{
										t=Long.parseLong(push_timestamp);
									}catch(Exception e){
										
									}
									NoticeGroupsActivity.channelsGroups.get(a).setLastMessageTime(t);
									break;
								}
							}
						}else{
							for(int a=0;a<NoticeGroupsActivity.channelsGroups.size();a++){
								if((NoticeGroupsActivity.channelsGroups.get(a).getGroupId()+"").equals(newsEntity.getChannel_id())){
									long t=0;
									NoticeGroupsActivity.channelsGroups.get(a).setLastMessageTime(t);
									break;
								}
							}
						}
						
						
					} catch (Exception e) {
					}
					
					
					// Records the deletion in the account's safetynews preferences under the key
					// <channel>_<news> with value 1. Any failure in this whole block is swallowed
					// after the popup has closed.
					SharedPreferences spf= mContext.getSharedPreferences(Constants.account+"_"+"safetynews", 0);
					SharedPreferences.Editor edit=spf.edit();
					edit.putInt(newsEntity.getChannel_id()+"_"+newsEntity.getNews_id(), 1);
					edit.commit();
				} catch (Exception e) {
				}
			}
		});
		
		// Outside touches, focus and a background drawable together let the popup receive
		// ACTION_OUTSIDE, which the interceptor below turns into a dismissal.
		pop_message_operate_items.setOutsideTouchable(true);
		pop_message_operate_items.setFocusable(true);
		
		pop_message_operate_items.setBackgroundDrawable(new BitmapDrawable());
		pop_message_operate_items.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

	            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	            	try {
	            		pop_message_operate_items.dismiss();
	            		
					} catch (Exception e) {
					}
                    return true;
	            }
	            return false;
	        }
		});
		
		// Picks the arrow direction from isAboveAnchor: bottom when the popup is above its anchor,
		// top otherwise.
		boolean isAbove=pop_message_operate_items.isAboveAnchor();
		if(isAbove){
			bubbleLay.setArrowDirection(ArrowDirection.BOTTOM);
			
		}else{
			bubbleLay.setArrowDirection(ArrowDirection.TOP);
		}
		
		// Centres the popup horizontally and lifts it to the anchor's middle. With a 1000x500
		// anchor and a 200 px popup, the offsets are 500 - 100 = 400 and -250.
		int bubblePosition=pop_message_operate_items.getContentView().getMeasuredWidth()/2;
		
		pop_message_operate_items.showAsDropDown(view,view.getWidth()/2-bubblePosition,-view.getHeight()/2);

	}

	/**
	 * Shows the author, subscribe and copy menu as a popup anchored to the given view. It also
	 * clears CreateGroupMainActivity's nimsJsonInfo and reunificationSchoolName statics first.
	 */
	private void showCreateMenu(View view,SafetyNewsEntity safetyNewsEntity) {

			
			CreateGroupMainActivity.nimsJsonInfo="";
			CreateGroupMainActivity.reunificationSchoolName="";

			view_create_menu = LayoutInflater.from(mContext).inflate(R.layout.safety_news_pop_menu, null);

			bubbleLay= (BubbleLayout) view_create_menu.findViewById(R.id.bubbleLay);
			bubbleLay.setBubbleColor(Color.WHITE);
			bubbleLay.setArrowDirection(ArrowDirection.TOP);
			bubbleLay.setCornersRadius(20);
			bubbleLay.setStrokeColor(mContext.getResources().getColor(R.color.gray));
			bubbleLay.setStrokeWidth(2);

			// These sizes are read before the view is measured and are only logged.
			int w = view_create_menu.getMeasuredWidth();
			int h = view_create_menu.getMeasuredHeight();
			Log.i("jdoe", "w="+view_create_menu.getWidth()+"h="+view_create_menu.getHeight()+"w2="+w+"h2="+h);
			popupWindow = new PopupWindow(view_create_menu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			final LinearLayout menuAuthor=(LinearLayout) view_create_menu.findViewById(R.id.lay_author);
			final LinearLayout menuSubscribe=(LinearLayout) view_create_menu.findViewById(R.id.lay_subscribe);
			final LinearLayout menuCopy=(LinearLayout) view_create_menu.findViewById(R.id.lay_copy);

			
			menuAuthor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", safetyNewsEntity.getCp_creator_url());
					intent.putExtra("title",mContext.getString(R.string.webview_title_str1));
					mContext.startActivity(intent);
					popupWindow.dismiss();
				}
			});
			
			if(!safetyNewsEntity.getGroup_id().trim().equals("")){
				menuSubscribe.setVisibility(View.VISIBLE);
				menuSubscribe.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup is dismissed before message 3 goes to SafetyChannelActivity,
						// the same subscribe message getView's bubble sends.
						popupWindow.dismiss();
						if(SafetyChannelActivity.handler!=null){
							Message message=new Message();
							message.what=3;
							message.getData().putSerializable("safetyNewsEntity", safetyNewsEntity);
							SafetyChannelActivity.handler.sendMessage(message);
						}
					}
				});
			}else{
				menuSubscribe.setVisibility(View.GONE);
			}
			
			
			menuCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String copyContent="";
					if(safetyNewsEntity.getNews_type().equals("1")){
						copyContent=safetyNewsEntity.getMedia_text_url();
					}else if(safetyNewsEntity.getNews_type().equals("2")){
						copyContent=safetyNewsEntity.getMedia_image_url();
					}else if(safetyNewsEntity.getNews_type().equals("3")){
						copyContent=safetyNewsEntity.getMedia_video_url();
					}
					
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cmb = (ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							
							ClipData clipData = ClipData.newPlainText("simple text", copyContent);
							cmb.setPrimaryClip(clipData);
						} 
						else {
							android.text.ClipboardManager cmb = (android.text.ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							
							cmb.setText(safetyNewsEntity.getMedia_text_url());
						}
					} catch (Exception e) {
					}
					
					popupWindow.dismiss();
				}
			});

			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

		            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		            	popupWindow.dismiss();
		            	return true;
		            }
		            return false;
		        }
			});

			
			// The arrow sits at a fixed 410 px from the bubble's edge, regardless of screen
			// density.
			bubbleLay.setArrowPosition(410);
			
			Window window = ((Activity)mContext).getWindow();
			Display display = window.getWindowManager().getDefaultDisplay();
			
			int width = display.getWidth();
			
			// The full display width is passed as the horizontal offset, with no vertical offset.
			popupWindow.showAsDropDown(view,width,0);

	}
	
	/**
	 * Multiplies by the screen density and adds 0.5 so the cast rounds. For example, 5 dp at
	 * density 3 gives 15.5, which is cast to 15.
	 */
	public static int dip2px(Context context, float dipValue) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Divides by the density with the same rounding, so 100 px at density 3 gives 33.83, which is
	 * cast to 33.
	 */
	public static int px2dip(Context context, float pxValue) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Inflates the same menu layout and shows it at the top right of the window, 5 dp from the
	 * right edge and 50 px from the top, with the dialog animation.
	 */
	public void popUpMyOverflow(View anchor,SafetyNewsEntity safetyNewsEntity) {
	        Activity mActivity=(Activity) mContext;
	        Rect visibleFrame = new Rect();
	        View decorView = mActivity.getWindow().getDecorView();
	        decorView.getWindowVisibleDisplayFrame(visibleFrame);
	        int verticalMargin =dip2px(mContext, 5);
			view_create_menu =mActivity .getLayoutInflater().inflate(R.layout.safety_news_pop_menu, null);
			final LinearLayout menuAuthor=(LinearLayout) view_create_menu.findViewById(R.id.lay_author);
			final LinearLayout menuSubscribe=(LinearLayout) view_create_menu.findViewById(R.id.lay_subscribe);
			final LinearLayout menuCopy=(LinearLayout) view_create_menu.findViewById(R.id.lay_copy);
			
			bubbleLay= (BubbleLayout) view_create_menu.findViewById(R.id.bubbleLay);
			bubbleLay.setBubbleColor(Color.WHITE);
			bubbleLay.setArrowDirection(ArrowDirection.TOP);
			bubbleLay.setCornersRadius(20);
			bubbleLay.setStrokeColor(mContext.getResources().getColor(R.color.gray));
			bubbleLay.setStrokeWidth(2);
			
			bubbleLay.setArrowPosition(mContext.getResources().getDimension(R.dimen.pop_bottom_view_split_view_height));
			
			menuAuthor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listeners read popupWindow only when they are clicked, which is after it
					// is assigned below.
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.setClass(mContext, MyWebView.class);
					intent.putExtra("type", 11);
					intent.putExtra("url", safetyNewsEntity.getCp_creator_url());
					// Unlike getView's author item, the title here is the organisation name.
					intent.putExtra("title", safetyNewsEntity.getCp_org_name());
					mContext.startActivity(intent);
				}
			});
			
			if(!safetyNewsEntity.getGroup_id().trim().equals("")){
				menuSubscribe.setVisibility(View.VISIBLE);
				// Here subscribe only closes the popup, without notifying any handler.
				menuSubscribe.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}else{
				menuSubscribe.setVisibility(View.GONE);
			}
			
			
			menuCopy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String copyContent="";
					if(safetyNewsEntity.getNews_type().equals("1")){
						copyContent=safetyNewsEntity.getMedia_text_url();
					}else if(safetyNewsEntity.getNews_type().equals("2")){
						copyContent=safetyNewsEntity.getMedia_image_url();
					}else if(safetyNewsEntity.getNews_type().equals("3")){
						copyContent=safetyNewsEntity.getMedia_video_url();
					}
					
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager cmb = (ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							
							ClipData clipData = ClipData.newPlainText("simple text", copyContent);
							cmb.setPrimaryClip(clipData);
						} 
						else {
							android.text.ClipboardManager cmb = (android.text.ClipboardManager) Constants.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
							
							cmb.setText(safetyNewsEntity.getMedia_text_url());
						}
					} catch (Exception e) {
					}
					popupWindow.dismiss();
				}
			});
			
	        // The fourth argument makes the popup focusable, so it takes key and touch input while
	        // it is open.
	        popupWindow = new PopupWindow(view_create_menu,
	        		ViewGroup.LayoutParams.WRAP_CONTENT,
	        		ViewGroup.LayoutParams.WRAP_CONTENT, 
	        		true   ); 
	        	
	        popupWindow.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	        popupWindow.showAtLocation(anchor, Gravity.TOP|Gravity.RIGHT, verticalMargin, 50);
	        
	}
	/**
	 * Treats the timestamp as milliseconds since the epoch and formats it as MM/dd/yyyy in the
	 * device's zone, so "0" gives 01/01/1970 in UTC. A null or non-numeric value is swallowed, and
	 * the view keeps its old text.
	 */
	public void initTime(TextView tv, String timestamp) {
		try {
			Log.i("jdoe", "time="+timestamp);
			Date date = new Date(Long.parseLong(timestamp));
			
			String time = new SimpleDateFormat("MM/dd/yyyy").format(date);

			tv.setText(time);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rounds the initial sample size up to a power of two up to 8, and past 8 up to a multiple of
	 * 8. So 3 becomes 4, 8 stays 8, 9 becomes 16 and 17 becomes 24.
	 */
	public static int computeSampleSize(int realwidth,int realheight,int minSideLength,int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(realwidth,realheight,minSideLength,maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
		
	}

	/**
	 * Here -1 means no limit. lowerBound is the smallest factor that brings the pixel count under
	 * maxNumOfPixels, and upperBound is the largest factor that keeps both sides at least
	 * minSideLength. With 4000x3000 and 2073600 pixels, the lower bound is ceil(sqrt(5.79)) = 3;
	 * with minSideLength 3240, the upper bound is min(1, 0) = 0, which is below 3, so 3 is
	 * returned.
	 */
	private static int computeInitialSampleSize(int realwidth,int realheight, int minSideLength, int maxNumOfPixels) {
		int lowerBound;
		double w = realwidth;
		double h = realheight;
		if (maxNumOfPixels == -1) {
			lowerBound = 1;
		} else {
			lowerBound = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}
		int upperBound;
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			upperBound = (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));
		}
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if(maxNumOfPixels!=-1||minSideLength!=-1){
			if (minSideLength == -1) {
				return lowerBound;
			} else {
				return upperBound;
			}
		}
		return 1;
		
	}
	/**
	 * Decodes a cached file with a sample size chosen from how much larger it is than the
	 * activity's content area. Returns null when the file cannot be decoded.
	 */
	public Bitmap getBitMap(String localPath){
		Rect outRect=new Rect(); 
		((Activity)mContext).getWindow().findViewById(android.R.id.content).getDrawingRect(outRect); 
			
        
		// These are the size of the content view; they are read each time, so they follow
		// rotation.
		int width = outRect.width();
		int height = outRect.height();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		try {
			options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
	            BitmapFactory.decodeFile(localPath, options);

	            int realwidth = options.outWidth;
	            int realheight = options.outHeight;
	            
	            
	            float scaleWidth= (float)realwidth/width;
	            float scaleHeiht=(float)realheight/height;
	            
	            float maxScale=Math.max(scaleWidth, scaleHeiht);
	            int minSideLength = 0;
                
                minSideLength=Math.min(width*3,height*3);
	            int sampleSize=  computeSampleSize(realwidth,realheight, minSideLength, 
		        		 width*height );
	            int a=1;
	            // An image smaller than the content area in both directions, or at most 5 times
	            // larger, is decoded at full size. Past 5 times, the factor is 2 up to 6, 3 up to
	            // 8 and 4 up to 10, with computeSampleSize beyond that. A 6000x4000 image on a
	            // 1080x1920 area has a max scale of 5.56, so it decodes at 3000x2000.
	            if(scaleWidth<1&&scaleHeiht<1){
	            	Log.i("jdoe", "minSideLength1="+minSideLength+"maxScal="+maxScale);
	            }else{
	            	if(maxScale>5){
		            	if(maxScale<=6){
		            		a=2;
		            	}else if(maxScale<=8){
		            		a=3;
		            	}else if(maxScale<=10){
		            		a=4;
		            	}else{
		            		a=sampleSize;
		            	}
		            	
		            	minSideLength=Math.min(width*3,height*3);
		            	Log.i("jdoe", "minSideLength2="+minSideLength+"maxScal="+maxScale);
	            	}else{
	            		minSideLength=Math.min((int)(width*maxScale),(int)(height*maxScale));
		            	Log.i("jdoe", "minSideLength3="+minSideLength+"maxScal="+maxScale);
	            	}
	            }
	          
	            options.inSampleSize = a;
	            options.inJustDecodeBounds = false; 
	            Log.i("jdoe", "options.inSampleSize="+a+"realwidth="+realwidth+"realheight="+realheight);
	        } catch (Exception e) {
	        	// If anything fails while sizing, the file is decoded at one ninth of its width
	        	// and height.
	        	options.inSampleSize = 9;
	            options.inJustDecodeBounds = false; 
		}
		return BitmapFactory.decodeFile(localPath, options);
	}
	/**
	 * Holds the URLs with a download in progress. It is static, so all adapter instances share it,
	 * and the same URL is not fetched twice at once. Entries are removed on success or failure.
	 */
	public  static Map<String,String> loadingUrlMap=new ConcurrentHashMap<String,String>();
	/**
	 * A cached file is shown at once. Otherwise the download is started and the image is shown
	 * after the refresh it triggers. The flags choose the display: an author image is shown as
	 * decoded, a rounded one gets rounded corners, and a top image also gets its box height set.
	 */
	public void loadImage(final boolean isTopImage,final boolean isPreviewImage, final boolean isRounded,final boolean isAuthorImage, 
			final SafetyNewsEntity safetyNewsEntity,
			final ImageView iv_item_channel_icon, final String logoUrl,final String filePath){
		
		if(iconMap==null){
			iconMap=new HashMap<String,Bitmap>();
		}
		
		
		File file=new File(filePath);
		if(file.exists()){
			
			// The cached file is decoded synchronously on the calling thread, which in getView is
			// the list's UI thread.
			Bitmap btm=getBitMap(filePath);
			if(isTopImage){

				// Resets the box to the 2:1 height only when the decode succeeded.
				if(btm!=null){
					ViewGroup.LayoutParams linearParams = iv_item_channel_icon.getLayoutParams();
		        	linearParams.height = topImageViewHeigth;
		        	iv_item_channel_icon.setLayoutParams(linearParams);
				}
		        
			}
			if(isAuthorImage){
				
				 iv_item_channel_icon.setImageBitmap(btm);
			}else if(isRounded){
				iv_item_channel_icon.setImageBitmap(BitmapUtils.GetRoundedCornerBitmap(btm));
			}else{
				 iv_item_channel_icon.setImageBitmap(btm);
			}
		}else{
			
			if(logoUrl!=null&&!logoUrl.equals("")){
				// The "" + prefix makes the key a string form of the URL; a URL already in the map
				// is skipped until its download ends.
				if(loadingUrlMap.get(""+logoUrl)==null){
					loadingUrlMap.put(""+logoUrl, "");
					DownNewsImageThread downNewsImageThread=new DownNewsImageThread(
							filePath
							,safetyNewsEntity,logoUrl
							, new DownNewsImageThread.DownloadCallBack() {
								
								@Override
								public void onUpdateProgress(SafetyNewsEntity safetyNewsEntity,
										int progress) {
									
								}
								
								@Override
								public void onDownloadSuccess(SafetyNewsEntity safetyNewsEntity,String filePath) {
									// An empty or undecodable file ends without a refresh. A good
									// file sends message 1, so the next bind shows it from the
									// cache; the decoded bitmap here is only used for that check.
									loadingUrlMap.remove(""+logoUrl);
									if(new File(filePath).length()==0){
										Log.i("jdoe", "onDownloadSuccess return1");
										return;
									}
									Bitmap bitmap=getBitMap(filePath);
									if(bitmap==null){
										Log.i("jdoe", "onDownloadSuccess return2");
										return;
									}
									if(handler!=null){
										handler.sendEmptyMessage(1);
									}
								}
								
								@Override
								public void onDownloadStart(SafetyNewsEntity safetyNewsEntity) {
								}
								
								@Override
								public void onDownloadFail(
										SafetyNewsEntity safetyNewsEntity) {
									// Clearing the entry lets a later bind start the download
									// again.
									loadingUrlMap.remove(""+logoUrl);
								}
							});
					downNewsImageThread.start();
				}
			}
			
		}
		
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every refresh clears the menu flag, and getView hides each bubble, so any data change
		// closes an open menu.
		isShowMenu=false;
		super.notifyDataSetChanged();
	}
	/**
	 * Opens the video URL in MyVideoViewActivity under the videoPath extra. The context must be an
	 * Activity for the scale/alpha transition.
	 */
	public void showPoPVideo(Context context, String url) {
		Intent intent = new Intent(context, MyVideoViewActivity.class);
		intent.putExtra("videoPath", url);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.my_scale_action,
				R.anim.my_alpha_action);

	}
}
