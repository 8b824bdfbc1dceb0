/*
 * Renders a user's entry badge from a JSON string passed as the intent extra "qr_code_info_json".
 * onCreate stores that string, and initView parses its "data" object into the name, ID,
 * organization, building and update-time labels. It then draws a QR code of the user ID, colored
 * by the numeric "color" status. The shared field color is written during parsing and read
 * afterwards by createQRImage and by the status-label block, so parsing must come before drawing.
 * If parsing throws, the QR code encodes Constants.shortNum instead.
 */
package com.zallania.jalsatec.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示进入徽标的界面
 * 
 */
public class EntryBadgeActivity extends BaseActivity {

	ImageView back_btn;
	TextView tv_title;
	
	ImageView iv_user_icon;
	TextView tv_organization_name;
	TextView tv_school_name;
	TextView tv_user_id;
	TextView tv_user_name;
	ImageView img_qrcode;
	TextView tv_update_time;
	
	TextView tv_entry_info;

	/**
	 * Raw badge JSON from the launching intent; it must be assigned before initView parses it.
	 */
	String qr_code_info_json = "";
	/**
	 * Status code 0 to 4 that selects both the QR dark-module color and the status label; it stays
	 * 0 if parsing fails before "color" is read.
	 */
	int color = 0;
	
	@Override
    protected void onResume() {
        // Registers this screen as the shared context, then closes it when Constants.isActive is
        // false.
        Constants.mContext = EntryBadgeActivity.this;
        super.onResume();
        if(!Constants.isActive){
            Log.i("lujingang", "isFirstStartMain MeActivity onResume2");
        	finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while the badge is shown, only when Constants.isChromeBook is
        // set.
        if (Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Constants.mContext = EntryBadgeActivity.this;

        setContentView(R.layout.activity_entry_badge);

        Bundle bundle = getIntent().getExtras();

        // Read before initView, because initView parses qr_code_info_json straight away.
        qr_code_info_json = bundle.getString("qr_code_info_json");

        initView();
        // initListener must follow initView, which assigns back_btn.
        initListener();

        super.onCreate(savedInstanceState);
    }


    /**
     * 根據字符串生成二維碼
     * @param ip
     * @param width
     * @param height
     * @param img_qrcode
     */
    public void createQRImage(String ip, int width, int height, ImageView img_qrcode) {

        try {
            // A null or empty text draws nothing and leaves the ImageView as it was.
            if (ip == null || "".equals(ip) || ip.length() < 1) {
                return;
            }

            // 設置QR码参数
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            // UTF-8 lets non-ASCII text encode, and a margin of 1 keeps a one-module quiet zone
            // around the symbol.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.MARGIN, "1");  // 外边距

            // 生成QR图像
            QRCodeWriter qrWriter = new QRCodeWriter();
            // The writer scales the symbol to fill width by height, so each matrix cell maps to
            // one output pixel; for example, 540 by 540 gives 291,600 cells.
            BitMatrix martix = qrWriter.encode(ip, BarcodeFormat.QR_CODE,
                    width, height, hst);

            // 按状态颜色填充像素
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (martix.get(x, y)) {
                        if (color == 0){        //Uncertified
                            pixels[y * width + x] = 0xff8c8c8c;
                        }
                        else if (color == 1){   //Entry
                            pixels[y * width + x] = 0xff52c41a;
                        }
                        else if (color == 2){   //Quarantined
                            pixels[y * width + x] = 0xFFFAAD14;
                        }
                        else if (color == 3){   //Risk
                            pixels[y * width + x] = 0xfff5222d;
                        }
                        else if (color == 4){   //RemoteStudy
                            pixels[y * width + x] = 0xFF1890FF;
                        }
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            //生成二維碼圖片
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // The stride equals width because rows are packed without padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            Log.i("lujingang", "setImageBitmap");
            img_qrcode.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // An encoding failure is only logged, and the ImageView keeps its previous image.
            e.printStackTrace();
        }
    }

    /**
     * Binds views, fills labels from qr_code_info_json, draws the QR code and sets the status
     * label; qr_code_info_json must already be assigned.
     */
    public void initView() {
        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        tv_organization_name = (TextView) findViewById(R.id.tv_organization_name);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_entry_info = (TextView) findViewById(R.id.tv_entry_info);

        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText("");
        back_btn = (ImageView) findViewById(R.id.back_btn);

        // The current time is shown as a placeholder and is replaced by the JSON updateTime once
        // parsing gets that far. The pattern gives month/day/year with a 12-hour clock and an
        // AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date curDate =  new Date(System.currentTimeMillis());
        tv_update_time.setText(getString(R.string.entry_badge_str9) + " " + formatter.format(curDate));

        // Screen width in pixels; the QR code is a square of half this, so 1080 becomes 540 by
        // 540.
        int w = getWindowManager().getDefaultDisplay().getWidth();

        try {
            // Each getX call throws JSONException on a missing key or wrong type, which jumps to
            // the fallback and leaves the remaining labels unset.
            JSONObject jsonObject = new JSONObject(qr_code_info_json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // color is read before the other fields, so a later missing field still leaves the
            // parsed status for the label block below.
            color = dataObject.getInt("color");
            String buildingName = dataObject.getString("buildingName");
            String userName = dataObject.getString("userName");
            long userId = dataObject.getLong("userId");
            long updateTime = dataObject.getLong("updateTime");
            String organizationName = dataObject.getString("organizationName");

            tv_user_name.setText(userName);
            tv_user_id.setText(getString(R.string.entry_badge_str11) + " " + userId);
            tv_organization_name.setText(organizationName);
            tv_school_name.setText(buildingName);

            SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            // updateTime is treated as epoch milliseconds.
            Date date =  new Date(updateTime);
            tv_update_time.setText(getString(R.string.entry_badge_str9) + " " + formatter2.format(date));

            String tvId = "" + userId;
            createQRImage(tvId, w * 1 / 2, w * 1 / 2, img_qrcode);

            // Zero marks an unknown update time, so the label is hidden instead of showing the
            // epoch start.
            if (updateTime == 0){
                tv_update_time.setVisibility(View.GONE);
            }

            // The listed demo accounts get a bundled avatar; any other account keeps whatever
            // image the layout sets.
            if (Constants.account.equals("demouser01@s106")){
                iv_user_icon.setImageResource(R.drawable.elaine);
            }
            else if (Constants.account.equals("demouser02@s106")){
                iv_user_icon.setImageResource(R.drawable.harry);
            }
            else if (Constants.account.equals("demouser03@s106")){
                iv_user_icon.setImageResource(R.drawable.jack);
            }
            else if (Constants.account.equals("demouser04@s106")){
                iv_user_icon.setImageResource(R.drawable.jeff);
            }
            else if (Constants.account.equals("demouser05@s106")){
                iv_user_icon.setImageResource(R.drawable.kate);
            }
            else if (Constants.account.equals("demouser06@s106")){
                iv_user_icon.setImageResource(R.drawable.kristen);
            }
            else if (Constants.account.equals("demouser07@s106")){
                iv_user_icon.setImageResource(R.drawable.liza);
            }
            else if (Constants.account.equals("demouser08@s106")){
                iv_user_icon.setImageResource(R.drawable.maria);
            }
            else if (Constants.account.equals("demouser09@s106")){
                iv_user_icon.setImageResource(R.drawable.mary);
            }
            else if (Constants.account.equals("demouser10@s106")){
                iv_user_icon.setImageResource(R.drawable.rose);
            }
        } catch (JSONException e) {
            // The fallback QR encodes Constants.shortNum. color keeps any value parsed before the
            // exception, or 0 if none was.
            String tvId = "" + Constants.shortNum;
            createQRImage(tvId, w * 1 / 2, w * 1 / 2, img_qrcode);
            e.printStackTrace();
        }


        // Runs after the try/catch, so the status text is set even when parsing failed; a color
        // outside 0 to 4 leaves tv_entry_info untouched.
        if (color == 0){        //Uncertified
            tv_entry_info.setText(R.string.entry_badge_str8);
            tv_entry_info.setTextColor(getResources().getColor(R.color.uncertified_color));
        }
        else if (color == 1){   //Entry
            tv_entry_info.setText(R.string.entry_badge_str4);
            tv_entry_info.setTextColor(getResources().getColor(R.color.entry_color));
        }
        else if (color == 2){   //Quarantined
            tv_entry_info.setText(R.string.entry_badge_str6);
            tv_entry_info.setTextColor(getResources().getColor(R.color.quarantine_color));
        }
        else if (color == 3){   //Risk
            tv_entry_info.setText(R.string.entry_badge_str7);
            tv_entry_info.setTextColor(getResources().getColor(R.color.risk_color));
        }
        else if (color == 4){   //RemoteStudy
            tv_entry_info.setText(R.string.entry_badge_str5);
            tv_entry_info.setTextColor(getResources().getColor(R.color.remote_color));
        }
    }

    public void initListener() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
