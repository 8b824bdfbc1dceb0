/*
 * Shows an entry badge from JSON passed in the launching intent. It fills the name, organization,
 * unit and report time, shows up to five colored category labels, draws a QR code of qrCodeId in
 * the category color, plays a sound chosen by soundType, and shows a cached user photo while
 * asking the server for a fresh one. The photo callback moves the download into the cache and
 * posts message 1 to the handler, which reloads the icon through updateIcon on the main thread.
 * Key events other than back go to the scan key manager, and a non-empty scan value is returned to
 * the caller with result code 1.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.SafetyiPassCategory;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.widget.qr.ScanKeyManager;
import com.zallania.log.MyLog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowEntryBadgeActivity extends BaseActivity {

    TextView tv_organization_name, tv_school_name, tv_user_name, tv_update_time, tv_entry_info, tv_title, tv_entry_badge_tag;
    TextView tv_user_id;
    ImageView img_qrcode;
    ImageView back_btn, iv_user_icon;


    /**
     * Raw badge JSON read from the intent in onCreate; it stays empty until then and is parsed
     * once, in showEntryBadgeView.
     */
    String qr_code_info_json = "";
    /**
     * Opaque ARGB color parsed from data.categoryColor; it colors both the QR modules and the
     * entry info text, and stays 0 if parsing fails.
     */
    int categoryColor = 0;
    /**
     * 1 selects the green scan sound; any other value selects the yellow/red one.
     */
    int soundType = 1;
    String userName = "";
    String userNum = "";
    String unitName = "";
    String organizationName = "";
    /**
     * Milliseconds since the epoch; 0 hides the update-time line.
     */
    long reportTime = 0;
    long workSpaceId = 0;
    /**
     * Drives both the badge label and the photo endpoint: 1 uses the staff request and the str12
     * tag, anything else uses the student request and the str1 tag. It is also part of the cached
     * photo's file name.
     */
    int accountType = 1;
    String categoryName = "";

    TextView tv_catagory_name1,tv_catagory_name2,tv_catagory_name3,tv_catagory_name4,tv_catagory_name5;
    View catagory_names_view,catagory_name_split_view1,catagory_name_split_view2,catagory_name_split_view3,catagory_name_split_view4;

    /**
     * Cleared and refilled on each successful parse; only its first five entries reach the screen.
     */
    List<SafetyiPassCategory> safetyiPassCategories = new ArrayList<>();
    /**
     * Created in initView on the main thread; the photo callback posts message 1 here so that view
     * updates run on that thread.
     */
    Handler handler;

    HttpAPIUtils httpAPIUtils;

    /**
     * Holds the scan sound from showEntryBadgeView until back or destroy releases it and sets it
     * to null.
     */
    MediaPlayer scanEntryMediaPlayer;

    ScanKeyManager scanKeyManager;
    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        if (Constants.isActive) {

        } else {
            Log.i("lujingang", "isFirstStartMain MeActivity onResume2");
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On this device class the screen stays on while the badge is shown.
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Constants.mContext = this;
        // The layout must be set before initView, because initView and showEntryBadgeView look up
        // views by id.
        setContentView(R.layout.activity_my_entry_badge);

        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                Log.i("lujingang", "ScanValue=" + value);
                // A null or empty scan is ignored and the badge stays open.
                if (value == null || value.equals("")) {

                } else {
                    Intent i = new Intent();
                    //Set the delivered data
                    Bundle b = new Bundle();
                    b.putString("scanResult", value);
                    i.putExtras(b);
                    // Returns the scanned text to the caller under "scanResult" with result code
                    // 1, then closes.
                    setResult(1, i);
                    finish();
                }
            }
        });

        httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
            @Override
            public void getStudentPhotoInfo_res(String downloadFileName) {
                String ePhotoFile = "";
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    String urlstr = accountType + "_" + userNum;
                    messageDigest.update(urlstr.getBytes());
                    byte[] bytes = messageDigest.digest();
                    // Signum 1 treats the digest as positive. toString(16) drops leading zero
                    // digits, so a digest starting with 0x0a... gives a name shorter than 32
                    // characters; the name is only ever compared with itself.
                    BigInteger bigInteger = new BigInteger(1, bytes);
                    String md5Str = bigInteger.toString(16);
                    ePhotoFile = md5Str;
                } catch (Exception exception) {
                    // If MD5 is not available, the plain "type_number" string is used as the file
                    // name instead.
                    ePhotoFile = accountType + "_" + userNum;
                }
                File tempFile = new File(downloadFileName);
                Log.i("lujingang", "updateIcon getStudentPhotoInfo_res=" + downloadFileName + " tempFile=" + tempFile.exists() + " userNum=" + userNum);
                // The leading dot makes the cached file hidden in the cache folder.
                File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + ePhotoFile);

                // An empty download name means no photo, so any older cached photo is removed
                // before the icon is refreshed.
                if (downloadFileName.equals("")) {
                    file.delete();
                }
                if (tempFile.exists()) {
                    // Moves the downloaded temp file over the cache path, so updateIcon reads the
                    // new image.
                    tempFile.renameTo(file);
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    // The icon is refreshed even when no file arrived, so a deleted cache entry
                    // clears the shown icon.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
                if (downloadFileName.equals("")) {
                    file.delete();
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
                super.getStudentPhotoInfo_res(downloadFileName);
            }
        });
        // Must run before initView, because initView passes this string straight to
        // showEntryBadgeView.
        qr_code_info_json = getIntent().getExtras().getString("qr_code_info_json");

        initView();
        initListener();
        // super.onCreate runs last, after the views are filled and the sound has started.
        super.onCreate(savedInstanceState);
    }

    /**
     * @param str           二维码生成文字
     * @param widthAndHeith 二维码生成图片宽高
     * @param iv_show       显示二维码图片ImageView
     */
    public void createQRImage(final String str, final int widthAndHeith, final int widthAndHeith2, final ImageView iv_show, final int color) {

        // Renders str as a QR bitmap of widthAndHeith by widthAndHeith2 pixels and puts it in
        // iv_show. Dark modules take the given color and light ones opaque white.
        try {
            // Null or empty text leaves the image view unchanged.
            if (str == null || "".equals(str) || str.length() < 1) {
                return;
            }
            Hashtable hst = new Hashtable();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 设置二维码边的空度,非负数
            hst.put(EncodeHintType.MARGIN, "1");
            // 生成二维码
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, widthAndHeith, widthAndHeith2, hst);
            // One int per pixel in row-major order: for a 432-pixel width, pixel (x=3, y=2) sits
            // at 2*432+3 = 867.
            int[] pixels = new int[widthAndHeith * widthAndHeith2];
            for (int y = 0; y < widthAndHeith2; y++) {
                for (int x = 0; x < widthAndHeith; x++) {
                    if (bitMatrix.get(x, y)) {
                        Log.i("lujingang", "tempColor=" + ("-7566196" + "color=" + color));
                        pixels[y * widthAndHeith + x] = color;
                    } else {
                        pixels[y * widthAndHeith + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthAndHeith, widthAndHeith2, Bitmap.Config.ARGB_8888);
            // Stride equals the width because the array holds full rows with no padding.
            bitmap.setPixels(pixels, 0, widthAndHeith, 0, 0, widthAndHeith, widthAndHeith2);
            Log.i("lujingang", "setImageBitmap");
            iv_show.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // An encoding failure is only printed; the image view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Context context, float dpValue) {
        // Scales by screen density and rounds to nearest: 60dp at density 2.0 gives 120.5, so 120
        // px; at 1.5 it gives 90.5, so 90 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reloads the user icon from the hashed cache file. Called through the handler after each
     * photo download.
     */
    public void updateIcon(){
        String ePhotoFile = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String urlstr = accountType + "_" + userNum;
            messageDigest.update(urlstr.getBytes());
            byte[] bytes = messageDigest.digest();
            BigInteger bigInteger = new BigInteger(1, bytes);
            String md5Str = bigInteger.toString(16);
            ePhotoFile = md5Str;
        } catch (Exception exception) {
            ePhotoFile = accountType + "_" + userNum;
        }
        File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + ePhotoFile);
        Log.i("lujingang", "updateIcon userNum=" + userNum + "file=" + file.exists() + "path=" + file.getAbsolutePath());
        if (file.exists()) {
            // Decodes a thumbnail bounded to 60dp by 60dp rather than the full image.
            Bitmap bitmap = new GetFileImageView().getImageThumbnail(file.getAbsolutePath(), dip2px(this, 60), dip2px(this, 60));
            if (bitmap != null) {
                Log.i("lujingang", "updateIcon bitmap!=null" + "path=" + file.getAbsolutePath());
                iv_user_icon.setImageBitmap(bitmap);
                iv_user_icon.setVisibility(View.VISIBLE);
            } else {
                Log.i("lujingang", "updateIcon bitmap=null" + "path=" + file.getAbsolutePath());
                iv_user_icon.setImageBitmap(null);
                iv_user_icon.setVisibility(View.INVISIBLE);
                // A file that cannot be decoded is deleted, so later loads don't try it again and
                // the next download replaces it.
                file.delete();
            }
        } else {
            iv_user_icon.setImageBitmap(null);
            iv_user_icon.setVisibility(View.INVISIBLE);
        }

    }

    public void initView() {
        // A no-argument Handler binds to the looper of the creating thread, here the main thread,
        // so updateIcon can touch views. It has to exist before showEntryBadgeView starts the
        // photo request.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Log.i("lujingang", "updateIcon what==4");
                    updateIcon();
                }
                super.handleMessage(msg);
            }
        };
        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        tv_organization_name = (TextView) findViewById(R.id.tv_organization_name);
        tv_school_name = (TextView) findViewById(R.id.tv_school_name);
        tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
        // Default tag; showEntryBadgeView replaces it once the account type is known.
        tv_entry_badge_tag.setText(R.string.entry_badge_str12);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_user_id.setVisibility(View.GONE);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_entry_info = (TextView) findViewById(R.id.tv_entry_info);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText("");

        back_btn = (ImageView) findViewById(R.id.back_btn);
        // Parses the badge JSON and fills the views built above; initListener runs only after it
        // returns.
        showEntryBadgeView(qr_code_info_json);
    }


    public void initListener() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the sound player is released before closing.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Any error while stopping the player is printed and ignored, so back navigation still
        // happens.
        try {
            if (scanEntryMediaPlayer != null) {
                scanEntryMediaPlayer.stop();
                scanEntryMediaPlayer.release();
                // Set to null so onDestroy doesn't stop or release the same player a second time.
                scanEntryMediaPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            if (scanEntryMediaPlayer != null) {
                scanEntryMediaPlayer.stop();
                scanEntryMediaPlayer.release();
                scanEntryMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Parses the badge JSON, fills the views, builds the category labels, starts loading the photo
     * and plays the scan sound. Any failure while parsing stops the rest of the parse, but the
     * category, photo and sound steps after the catch still run on the current field values.
     */
    public void showEntryBadgeView(String json) {
        catagory_names_view = findViewById(R.id.catagory_names_view);
        tv_catagory_name1=findViewById(R.id.tv_catagory_name1) ;
        tv_catagory_name2=findViewById(R.id.tv_catagory_name2) ;
        tv_catagory_name3=findViewById(R.id.tv_catagory_name3) ;
        tv_catagory_name4=findViewById(R.id.tv_catagory_name4) ;
        tv_catagory_name5=findViewById(R.id.tv_catagory_name5) ;

        catagory_name_split_view1 = findViewById(R.id.catagory_name_split_view1);
        catagory_name_split_view2 = findViewById(R.id.catagory_name_split_view2);
        catagory_name_split_view3 = findViewById(R.id.catagory_name_split_view3);
        catagory_name_split_view4 = findViewById(R.id.catagory_name_split_view4);

        SimpleDateFormat updateTimeSdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        Date date = new Date(System.currentTimeMillis());
        // Shows the current time first; a successful parse replaces it with reportTime.
        tv_update_time.setText(getString(R.string.entry_badge_str9) + " " + updateTimeSdf.format(date));

        int width = getWindowManager().getDefaultDisplay().getWidth();//获取屏幕分辨率宽度
        try {
            JSONObject jsonObject = new JSONObject(json);

            int resultCode = jsonObject.getInt("resultCode");
            // This result code shows the error dialog with a single OK button and leaves every
            // field at its default.
            if (resultCode == 22250) {
                MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ShowEntryBadgeActivity.this);
                builder.setCommentStr(R.string.qrcode_error);
                builder.setTitle(R.string.dialog_title);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegtiveInVisiable(true);
                builder.create().show();
            } else if (resultCode == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                categoryName = data.getString("categoryName");
                String tempColor = data.getString("categoryColor");
                String qrCodeId = data.getString("qrCodeId");
                // Takes the text between the first "(" and the first ")": "rgb(255, 128, 0)"
                // becomes "255, 128, 0", which splits and trims to 255, 128 and 0, giving
                // 0xFFFF8000. Fewer than three parts or a missing bracket throws and ends the
                // parse.
                String colorItems = tempColor.substring(tempColor.indexOf("(") + 1, tempColor.indexOf(")"));
                String[] colorItemList = colorItems.split(",");
                int colorr = Integer.parseInt(colorItemList[0].trim());
                int colorg = Integer.parseInt(colorItemList[1].trim());
                int colorb = Integer.parseInt(colorItemList[2].trim());
                categoryColor = Color.argb(255, colorr, colorg, colorb);
                soundType = data.getInt("soundType");
                unitName = data.getString("unitName");
                workSpaceId = data.getLong("workSpaceId");
                organizationName = data.getString("organizationName");
                reportTime = data.getLong("reportTime");
                userName = data.getString("userName");
                userNum = data.getString("userNum");
                accountType = data.getInt("userType");

                // Cleared before the loop, so an error partway through leaves only the categories
                // read so far.
                safetyiPassCategories.clear();

                JSONArray categories = data.getJSONArray("categoryList");
                for(int i=0;i<categories.length();i++){
                    JSONObject categoryObj = categories.getJSONObject(i);

                    String categoryName = categoryObj.getString("categoryName");
                    String categoryColor1 = categoryObj.getString("categoryColor");
                    String colorItems1 = categoryColor1.substring(categoryColor1.indexOf("(") + 1, categoryColor1.indexOf(")"));
                    String[] colorItemList1 = colorItems1.split(",");
                    int colorr11 = Integer.parseInt(colorItemList1[0].trim());
                    int colorg11 = Integer.parseInt(colorItemList1[1].trim());
                    int colorb11 = Integer.parseInt(colorItemList1[2].trim());
                    // Color.rgb always sets alpha to 255, the same as the argb call used for the
                    // main color.
                    int categoryColor111 = Color.rgb(colorr11, colorg11, colorb11);

                    SafetyiPassCategory safetyiPassCategory = new SafetyiPassCategory();
                    safetyiPassCategory.setName(categoryName);
                    safetyiPassCategory.setColor(categoryColor111);
                    safetyiPassCategories.add(safetyiPassCategory);
                }


                tv_user_name.setText(userName);
                tv_user_id.setText(getString(R.string.entry_badge_str11) + " " + userNum);
                tv_organization_name.setText(organizationName);
                tv_school_name.setText(unitName);
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                Date update_date = new Date(reportTime);
                tv_update_time.setText(getString(R.string.entry_badge_str9) + " " + sdf.format(update_date));
                boolean isPad = isPad(ShowEntryBadgeActivity.this);
                // The QR code takes two fifths of the screen width on phones (1080 px gives 432)
                // and one quarter on large screens (1280 px gives 320).
                int hight = 2 * width / 5;
                if (isPad) {
                    hight = 1 * width / 4;
                }
                // The QR code encodes only qrCodeId, drawn in the main category color.
                createQRImage("" + qrCodeId, hight, hight, img_qrcode, categoryColor);
                if (reportTime == 0) {
                    tv_update_time.setVisibility(View.GONE);
                } else {
                    tv_update_time.setVisibility(View.VISIBLE);
                }

                // The user id line shows only for account types other than 1 and only when userNum
                // is not empty.
                if(accountType != 1) {
                    tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
                    tv_entry_badge_tag.setText(R.string.entry_badge_str1);
                    if (userNum == null || userNum.equals("")) {
                        tv_user_id.setVisibility(View.GONE);
                    } else {
                        tv_user_id.setVisibility(View.VISIBLE);
                    }

                }else {
                    tv_entry_badge_tag = (TextView) findViewById(R.id.tv_entry_badge_tag);
                    tv_entry_badge_tag.setText(R.string.entry_badge_str12);
                    tv_user_id.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            MyLog.write("lujingang", "showEntryBadgeView error=" + ex.toString());
            ex.printStackTrace();
        }

        // Indexes past 4 are skipped, because the layout holds five label views.
        for(int i=0;i<safetyiPassCategories.size();i++){
            SafetyiPassCategory safetyiPassCategory = safetyiPassCategories.get(i);
            if (i == 0) {
                tv_catagory_name1.setText(safetyiPassCategory.getName());
                tv_catagory_name1.setTextColor(safetyiPassCategory.getColor());
            } else if (i == 1) {
                tv_catagory_name2.setText(safetyiPassCategory.getName());
                tv_catagory_name2.setTextColor(safetyiPassCategory.getColor());
            } else if (i == 2) {
                tv_catagory_name3.setText(safetyiPassCategory.getName());
                tv_catagory_name3.setTextColor(safetyiPassCategory.getColor());
            } else if (i == 3) {
                tv_catagory_name4.setText(safetyiPassCategory.getName());
                tv_catagory_name4.setTextColor(safetyiPassCategory.getColor());
            } else if (i == 4) {
                tv_catagory_name5.setText(safetyiPassCategory.getName());
                tv_catagory_name5.setTextColor(safetyiPassCategory.getColor());
            }
        }
        // With n labels from 1 to 5, the first n are shown together with the n-1 separators
        // between them: three labels show names 1 to 3 and separators 1 and 2. Sizes above 5 match
        // no branch and keep the layout's visibility.
        if(safetyiPassCategories.size()==0){
            catagory_names_view.setVisibility(View.GONE);
        }else if(safetyiPassCategories.size()==1){
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.GONE);
            tv_catagory_name3.setVisibility(View.GONE);
            tv_catagory_name4.setVisibility(View.GONE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.GONE);
            catagory_name_split_view2.setVisibility(View.GONE);
            catagory_name_split_view3.setVisibility(View.GONE);
            catagory_name_split_view4.setVisibility(View.GONE);
        }else if(safetyiPassCategories.size()==2){
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.GONE);
            tv_catagory_name4.setVisibility(View.GONE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.GONE);
            catagory_name_split_view3.setVisibility(View.GONE);
            catagory_name_split_view4.setVisibility(View.GONE);
        }else if(safetyiPassCategories.size()==3){
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.VISIBLE);
            tv_catagory_name4.setVisibility(View.GONE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.VISIBLE);
            catagory_name_split_view3.setVisibility(View.GONE);
            catagory_name_split_view4.setVisibility(View.GONE);
        }else if(safetyiPassCategories.size()==4){
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.VISIBLE);
            tv_catagory_name4.setVisibility(View.VISIBLE);
            tv_catagory_name5.setVisibility(View.GONE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.VISIBLE);
            catagory_name_split_view3.setVisibility(View.VISIBLE);
            catagory_name_split_view4.setVisibility(View.GONE);
        }else if(safetyiPassCategories.size()==5){
            tv_catagory_name1.setVisibility(View.VISIBLE);
            tv_catagory_name2.setVisibility(View.VISIBLE);
            tv_catagory_name3.setVisibility(View.VISIBLE);
            tv_catagory_name4.setVisibility(View.VISIBLE);
            tv_catagory_name5.setVisibility(View.VISIBLE);

            catagory_name_split_view1.setVisibility(View.VISIBLE);
            catagory_name_split_view2.setVisibility(View.VISIBLE);
            catagory_name_split_view3.setVisibility(View.VISIBLE);
            catagory_name_split_view4.setVisibility(View.VISIBLE);
        }


        // Same cache-name rule as the download callback and updateIcon, so that a downloaded photo
        // lands where this code looks.
        String ePhotoFile = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String urlstr = accountType + "_" + userNum;
            messageDigest.update(urlstr.getBytes());
            byte[] bytes = messageDigest.digest();
            BigInteger bigInteger = new BigInteger(1, bytes);
            String md5Str = bigInteger.toString(16);
            ePhotoFile = md5Str;
        } catch (Exception exception) {
            ePhotoFile = accountType + "_" + userNum;
        }
        // Hidden first so a previous user's icon never shows while the cache is checked.
        iv_user_icon.setImageBitmap(null);
        iv_user_icon.setVisibility(View.INVISIBLE);
        File file = new File(FileUtils.getSDPath() + "/JalsaTec/cache/." + ePhotoFile);
        if (file.exists()) {
            Bitmap bitmap = new GetFileImageView().getImageThumbnail(file.getAbsolutePath(), dip2px(ShowEntryBadgeActivity.this, 60), dip2px(ShowEntryBadgeActivity.this, 60));
            if (bitmap == null) {
                iv_user_icon.setImageBitmap(null);
                iv_user_icon.setVisibility(View.INVISIBLE);
                // An unreadable cached file is deleted so the download that follows replaces it.
                file.delete();
            } else {
                iv_user_icon.setImageBitmap(bitmap);
                iv_user_icon.setVisibility(View.VISIBLE);
            }

            // A new photo is requested even when a cached one is shown; the reply arrives in
            // getStudentPhotoInfo_res, which refreshes the icon.
            if (accountType != 1) {
                httpAPIUtils.getSafetyiPassStudentPhotoInfo(0, Constants.shortNum, "", userNum, workSpaceId);
            } else {
                httpAPIUtils.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
            }

        } else {
            iv_user_icon.setImageBitmap(null);
            iv_user_icon.setVisibility(View.INVISIBLE);
            if (accountType != 1) {
                httpAPIUtils.getSafetyiPassStudentPhotoInfo(0, Constants.shortNum, "", userNum, workSpaceId);
            } else {
                httpAPIUtils.getStaffPhotoInfo(Constants.shortNum, userNum, workSpaceId);
            }
        }

        // Set after the catch, so a failed parse shows the default empty name in color 0.
        tv_entry_info.setText(categoryName);
        tv_entry_info.setTextColor(categoryColor);
        int soundId = 0;
        if (soundType == 1) {
            soundId = R.raw.scan_badge_green;
        } else {
            soundId = R.raw.scan_badge_yellow_red;
        }
        // If MediaPlayer.create returns null, start throws; the catch logs it and the badge stays
        // up without sound.
        if (soundId != 0) {
            try {
                scanEntryMediaPlayer = MediaPlayer.create(ShowEntryBadgeActivity.this, soundId);
                scanEntryMediaPlayer.start();
            } catch (Exception ex) {
                MyLog.write("PanicSoundService", "MediaPlayer error=" + ex.toString());
            }
        }

    }

    /**
     * True when the screen-size bits of screenLayout are LARGE or XLARGE. It decides how large the
     * QR code is.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // All keys except back go to the scan key manager and are consumed, so they never reach
        // the views. Back goes to normal handling, which ends in onBackPressed.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {

            scanKeyManager.analysisKeyEvent(event);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
