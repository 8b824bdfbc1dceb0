/*
 * Shows a QR code for either the group id passed in the launching intent or, when none is passed,
 * the shared short number in Constants, sized to two-thirds of the screen width. onCreate builds
 * the views, wires the back button, then reads the intent and renders the code through
 * createQRImage, which encodes the text with ZXing and paints it into a bitmap. Back navigation
 * opens DetailsActivity when a non-empty group id is present. onResume and onPause update shared
 * flags in Constants and signal the main handler.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.Hashtable;

public class MyQRCodeActivity  extends BaseActivity implements View.OnClickListener{
	TextView tv_title;
	ImageView backImageView;
	ImageView img_qrcode;
	int width=0;
	TextView tv_qrcode_id;
	String groupId="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook)
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_myqr_code);
        initView();
	    initListener();
	    // Must run after initView, because it reads width and img_qrcode, which initView sets.
	    initVarilad();        
    }
    @Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}
    public void initView()	{
    	tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.main_str53);

		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		
		img_qrcode= (ImageView) findViewById(R.id.img_qrcode);
		
		
		// For a 1080-pixel-wide display, the title gets 1080*2/3-10 = 710 pixels and the QR image
		// 720 by 720.
		width=getWindowManager().getDefaultDisplay().getWidth();
		LayoutParams layoutParams=tv_title.getLayoutParams();
		layoutParams.width=width*2/3-10;
		
		
		tv_qrcode_id=(TextView) findViewById(R.id.tv_qrcode_id);
    }
    public void initListener()	{
    	backImageView.setOnClickListener(this);
    }
    public void initVarilad()	{
    	groupId=getIntent().getStringExtra("groupId");
    	// An empty groupId still takes this branch, but createQRImage returns early for it, so no
    	// new image is drawn.
    	if (groupId!=null) {
        	createQRImage(groupId,width*2/3,width*2/3,img_qrcode);
        	tv_title.setText(R.string.MyQRCodeActivity_str1);
        	tv_qrcode_id.setText(""+groupId);
		}else{
			createQRImage(""+Constants.shortNum,width*2/3,width*2/3,img_qrcode);
			tv_qrcode_id.setText(""+Constants.shortNum);
		}
       
    	
    }
    @Override
	public void onBackPressed() {
    	// Only a non-empty group id redirects to DetailsActivity; otherwise the default back
    	// behaviour applies.
    	if (groupId!=null&&!groupId.equals("")) {
    		Intent intent =new Intent(MyQRCodeActivity.this,DetailsActivity.class);
    		startActivity(intent);
    		finish();
		}else{
			super.onBackPressed();
		}
		
	}
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			
		default:
			break;
		}
	    
    }
    @Override
	protected void onResume() {
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		// finish() does not return early, so the handler message below is still sent.
		if (!Constants.isActive)
			finish();
		if (MsgHandler.mainHandler != null) {
			Message message = new Message();
			// Clears the background unread count, then sends what = 5 to the main handler; both
			// run only when that handler exists.
			Constants.backgroundUnReadCount = 0;
			message.what = 5;
			MsgHandler.mainHandler.sendMessage(message);
		}
	}
    public void createQRImage(String url, final int widthPix,final int heightPix,ImageView imageView) {
		try {
			// Empty or null text leaves the ImageView unchanged.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, widthPix,
					heightPix, hst);
			// Row-major buffer with one opaque ARGB value per pixel at index y*widthPix+x; set
			// modules become black and the rest white, e.g. 720x720 gives 518400 entries.
			int[] pixels = new int[widthPix * heightPix];

			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * widthPix + x] = 0xff000000;
					} else {
						pixels[y * widthPix + x] = 0xffffffff;
					}

				}
			}

			Bitmap bitmap = Bitmap.createBitmap(widthPix,
					heightPix, Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, widthPix, 0, 0,
					widthPix, heightPix);
			Log.i("devtag", "setImageBitmap");
			imageView.setImageBitmap(bitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
    
}
