/*
 * Test screen that reads the last known GPS fix once when it opens and shows its latitude and
 * longitude. If there is no fix or GPS is off, it shows a message instead. It requests no updates,
 * so the text never changes while the screen is open.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class TestLocationActivity extends Activity{
    private LocationManager locationManager;
    private double latitude;
    private double longitude;
    private TextView tv_test_location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_location);

        initView();
        initVariable();
        initListeners();
    }

    private void initView() {
        tv_test_location = (TextView) findViewById(R.id.tv_location);
    }
    private void initVariable() {
        // 获取地理位置管理器
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Returns only a cached fix, which may be stale or null. Without location permission
            // the platform throws SecurityException here.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();   //获取纬度
                longitude = location.getLongitude(); //获取经度
                Log.i("zhujian", "latitude:" + latitude + ";longitude:" + longitude);
                tv_test_location.setText("latitude:" + latitude + ";longitude:" + longitude);
            } else {
                tv_test_location.setText("location\u03aa\ufffd\ufffd");
            }
        } else {
            // With GPS disabled, the message is shown both in the text view and as a short toast.
            tv_test_location.setText("\ufffd\ufffd\u01f0gps\u03b4\ufffd\ufffd");
            Toast.makeText(TestLocationActivity.this, "\ufffd\ufffd\u01f0gps\u03b4\ufffd\ufffd",Toast.LENGTH_SHORT).show();
        }
    }

    private void initListeners() {
    }
}
