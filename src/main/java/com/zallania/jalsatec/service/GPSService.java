/*
 * Keeps a process-wide position current by combining three sources: the platform GPS provider, the
 * platform network provider and a Google Play services fused location client. The result is
 * published in the static latitude, longitude, gpsServiceLocation and getGpsTime fields for other
 * code to read. onStart registers every listener and starts a background thread that posts a
 * message to a Handler every 5 seconds. The handler either checks the latest GPS fix against the
 * satellite count from the status listener (message 1) or, when GPS updates could not be
 * requested, polls the criteria-selected provider (message 2). Fused fixes take precedence,
 * published coordinates pass through WGSToGCJ.transform and six-decimal rounding, and stale or
 * stopped tracking resets them to 0,0.
 */
package com.zallania.jalsatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.MeActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GPSEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.DistCnvter;
import com.zallania.support.WGSToGCJ;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GPSService extends Service {

    /**
     * Set on each onStart; the network listener and the message 2 path ignore every fix for the
     * first 60 s after this time.
     */
    long GPSServiceStartTime;
    /**
     * Reset on each start; the first GPS poll that sees satellites in use only sets this and
     * returns, so at least one more 5 s cycle passes before a GPS fix can be published.
     */
    boolean hasGetFirstState = false;

    /**
     * Fix time of the last GPS last-known location seen by the poll; 0 means none seen yet, and
     * the first poll only records it.
     */
    long lastLocationTime = 0;

    /**
     * Set true in onStart and false in onDestroy; the background loop checks it every 50 ms and
     * exits once it turns false.
     */
    public static boolean isGPSServiceRunning = false;
    /**
     * Threshold in milliseconds for isBetterLocation: a fix more than 30 s newer always wins and
     * one more than 30 s older always loses. It is not the poll period, which is 5 s.
     */
    private static final int CHECK_INTERVAL = 30 * 1000;
    private Handler handler;

    /**
     * Published coordinates after WGSToGCJ.transform and rounding to six decimals; every reset
     * path writes 0 to both, so 0,0 stands for no current position.
     */
    public static double longitude = 0, latitude = 0;
    /**
     * time is the fix time of the last accepted GPS fix, and a new GPS fix must be more than 1000
     * ms later. getGpsTime is the wall-clock time any source last refreshed the position, and the
     * 3-minute staleness clear is measured from it.
     */
    public static long time = 0, getGpsTime = 0;
    /**
     * Number of satellites flagged usedInFix in the latest satellite status event; the poll picks
     * its accuracy limit from it, and disabling the GPS provider zeroes it.
     */
    public static int countInUse = 0;

    LocationManager locationManager;
    /**
     * Written by the GPS listener when a fix is better, by the poll from getLastKnownLocation, by
     * the message 2 path and by the fused callback, so it holds whichever source wrote last.
     */
    Location currentLocation;  //当前的经纬度
    GpsStatus.Listener listener;
    GPSLocationListener gpsLocationListener;
    LocationListener netLocationListener;

    Criteria criteria;
    /**
     * Provider returned by getBestProvider for the criteria on each message 2 poll; also written
     * to the network listener's log lines.
     */
    String bestPrivoder = "";
    /**
     * Last published Location object, holding raw coordinates rather than the transformed latitude
     * and longitude; null after a clear.
     */
    public static Location gpsServiceLocation = null;
    GPSEntity gpsEntity = null;

    /**
     * Makes onConnected request fused updates only once per client, even if the client reconnects
     * and the callback fires again.
     */
    boolean isAddRequestLocationUpdates = false;
    GoogleApiClient mGoogleApiClient = null;//谷歌的定位apiclient
    /**
     * Time of the first network fix, which is skipped along with any later fix carrying the same
     * time; reset to 0 when the network provider goes out of service, becomes unavailable or is
     * disabled, so the next fix is skipped again.
     */
    long firstPointNetworkLocationTime = 0;
    /**
     * Same skip-the-first-fix rule as the network field, applied to the criteria-selected provider
     * in the message 2 path.
     */
    long firstPointBestProviderLocationTime = 0;
    long avaliableNetworkLocationTime = 0;
    /**
     * True once GPS updates were requested without an exception; the poll loop sends message 1
     * when it is true and message 2 otherwise, and the GPS status listener is only added when it
     * is true.
     */
    boolean isSupportGPS = false;
    /**
     * Wall-clock time of the last fused fix; the network listener and message 2 skip work for 10 s
     * after it, and message 1 skips for 2 minutes.
     */
    long googleLocationGetTime = 0;
    /**
     * Set true on the first non-null GPS fix and back to false on GPS status changes or when the
     * GPS provider is disabled.
     */
    private boolean isRemove = false;
    /**
     * Last network fix published while GPS was unavailable; it is the baseline isBetterLocation
     * compares against in both the network listener and the message 2 path.
     */
    Location netWorkLocation;
    /**
     * Set true only when the poll accepts a GPS fix or the GPS provider reports AVAILABLE; the
     * network listener only publishes while it is false.
     */
    boolean isGPSAvaliable = false;
    /**
     * Builds the ongoing notification and calls startForeground. Tapping the notification reopens
     * the activity held in Constants.mContext, except that three main screens are redirected to
     * MainActivity. Called only on API 26 and later, where NotificationChannel exists.
     */
    public void startForgroundService() {
        Intent intent = new Intent(Constants.mContext, Constants.mContext.getClass());
        // These three activities are sent to MainActivity with isStartMain set instead of being
        // reopened themselves.
        if(Constants.mContext instanceof MeActivity
                || Constants.mContext instanceof NoticeGroupsActivity
                || Constants.mContext instanceof BusinessMainActivity ){
            intent = new Intent(Constants.mContext, MainActivity.class);
            intent.putExtra("isStartMain", true);
        }
        intent.putExtra("flag", 1);
        String NeedShowStr = this.getResources().getString(R.string.login_str2);
        CharSequence title = NeedShowStr;
        CharSequence notice = NeedShowStr;
        long when = System.currentTimeMillis();
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target activity
        // forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT makes this intent's extras replace those of any earlier pending
        // intent with request code 0, so the target matches the current screen.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = "channel_forground2";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, "JalsaTec",
                NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the channels with ids channel_1 and channel_forground; any exception is ignored
        // so the new channel is still created.
        try {
            manager.deleteNotificationChannel("channel_1");
            manager.deleteNotificationChannel("channel_forground");
        }catch (Exception e){
        }
        // On API 26 and later sound is governed by the channel, so clearing it here silences the
        // notification; the builder's setSound(null) alone would not.
        notificationChannel.setShowBadge(false);
        notificationChannel.setSound(null, null);
        manager.createNotificationChannel(notificationChannel);
        Intent leftActivity = new Intent(Constants.mContext, MainActivity.class);
        leftActivity.putExtra("isNeedShowLeft", true);
        // 生成通知
        Notification notification = new Notification();
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId);

        // Picks the small icon by API level, with one drawable for 21 and later and another below
        // that.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar_aphla);
        } else {
            builder.setSmallIcon(R.drawable.emergency_logo_notice_bar);
        }

        builder.setContentTitle(this.getResources().getString(com.baoyz.swipemenulistview.R.string.app_name));
        builder.setContentText(notice);
        builder.setTicker(title);
        builder.setWhen(when);
        builder.setContentIntent(contentIntent);
        builder.setSound(null);
        builder.setVibrate(null);
        notification = builder.build();
        // FLAG_NO_CLEAR stops the user from swiping the notification away, and
        // FLAG_FOREGROUND_SERVICE marks it as the service's ongoing notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Id 2 is non-zero as startForeground requires; a service launched with
        // startForegroundService must reach this call soon after starting or the system stops it.
        startForeground(2, notification);
    }

    /**
     * All setup happens here on each start request: listeners (the earlier ones removed), the poll
     * handler, the background loop (started once per instance) and the fused client.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.i("gpsdebug", "gpsservice onstart1");
        // The starter sets the isStartForegroundService extra when it launched the service with
        // startForegroundService; a null intent, as on a system restart, counts as false.
        boolean isStartForegroundService = false;
        if(intent != null)
            isStartForegroundService = intent.getBooleanExtra("isStartForegroundService",false);
        if(Build.VERSION.SDK_INT >= 26 && isStartForegroundService){
            startForgroundService();
        }

        boolean isGpsOpen = false;
        // isGPSEnable can throw when the settings read fails; the result here only feeds the log
        // line below.
        try {
            isGpsOpen = isGPSEnable(this);
        }catch (Exception e){
        }
        MyLog.write("GPSService","onStart isGPSEnable=" + isGpsOpen);
        // Sets the shared Constants.panicSendTimeTask to 5000 each time the service starts.
        Constants.panicSendTimeTask = 5*1000;
        // Per-start state is reset here, and the start time recorded below opens the 60 s window
        // in which network and best-provider fixes are ignored.
        hasGetFirstState = false;
        isGPSServiceRunning = true;
        lastLocationTime = 0;
        GPSServiceStartTime = System.currentTimeMillis();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        gpsEntity = null;
        // The criteria is only read by the message 2 path, through getBestProvider.
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// 设置为最大精度
        criteria.setAltitudeRequired(true); // 要求海拔信息
        criteria.setBearingRequired(true); // 要求方位信息
        criteria.setBearingAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setCostAllowed(true); // 是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_HIGH); // 对电量的要求

        // Must run before initLocationListener: removeListeners finds the old GPS listener through
        // the gpsLocationListener field, so replacing the field first would leave the old listener
        // registered and double every callback after a repeated onStart.
        removeListeners();

        initLocationListener();

        try {
            // Asks for GPS fixes every 2000 ms or 1 m of movement. If this throws, for example
            // without permission or without a GPS provider, isSupportGPS stays false and the loop
            // sends message 2 instead of message 1.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 1, gpsLocationListener);
            isSupportGPS = true;
        }catch (Exception e){
            MyLog.write("gpsdebug", "requestLocationUpdates1 error=" + e.toString());
        }
        // Counts the satellites used in the current fix so that message 1 can choose its accuracy
        // limit.
        listener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        Log.i("gpsdebug", "第一次定位");
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                        Log.i("gpsdebug", "卫星状态改变");
                        //获取卫星颗数的默认最大值
                        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                        int maxSatellites = gpsStatus.getMaxSatellites();
                        //创建一个迭代器保存所有卫星
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                                .iterator();
                        int count = 0;
                        // The loop ends when the iterator runs out or when count passes
                        // maxSatellites; satellites not used in the fix are logged but not
                        // counted.
                        while (iters.hasNext() && count <= maxSatellites) {
                            GpsSatellite gpsSatellite = iters.next();
                            Log.i("gpsdebug", "" + gpsSatellite.getAzimuth());
                            Log.i("gpsdebug", "" + gpsSatellite.getElevation());
                            Log.i("gpsdebug", "" + gpsSatellite.getPrn());
                            Log.i("gpsdebug", "" + gpsSatellite.getSnr());
                            Log.i("gpsdebug", "" + gpsSatellite.hasAlmanac());
                            Log.i("gpsdebug", "" + gpsSatellite.hasEphemeris());
                            Log.i("gpsdebug", "卫星状态：" + gpsSatellite.usedInFix());
                            Log.i("gpsdebug", "" + gpsSatellite.hasAlmanac());
                            if (gpsSatellite.usedInFix()) {
                                count++;
                            }
                        }
                        // The single count read by the poll; an event with no satellites in use
                        // writes 0 here, which makes the next poll mark GPS unavailable.
                        countInUse = count;
                        Log.i("gpsdebug", "搜索到：" + count + "颗卫星");

                        break;
                    case GpsStatus.GPS_EVENT_STARTED:

                        Log.i("gpsdebug", "定位启动");
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        Log.i("gpsdebug", "定位结束");
                        break;
                }
            }
        };
        try {
            // The status listener is added only when GPS updates were requested successfully, so
            // it never runs on a device where the GPS request failed.
            if (locationManager != null && listener != null && isSupportGPS){
                locationManager.addGpsStatusListener(listener);
            }
        }catch (Exception e){}
        // Network fixes are only published when GPS is unavailable, after a 60 s warm-up, and when
        // no fused fix has arrived within the last 10 s.
        netLocationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.i("netdebug", "netLocationListener onStatusChanged");
                switch (status) {
                    case LocationProvider.AVAILABLE:

                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                        // Zeroing this makes the next network fix count as a new first fix, which
                        // is then skipped.
                        firstPointNetworkLocationTime = 0;
                        MyLog.write("gpsdebug","netLocationListener OUT_OF_SERVICE 服务区外时");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        firstPointNetworkLocationTime = 0;
                        MyLog.write("gpsdebug","netLocationListener TEMPORARILY_UNAVAILABLE 暂停服务时");
                        break;
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                MyLog.write("gpsdebug","netLocationListener onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                MyLog.write("gpsdebug","netLocationListener onProviderDisabled");
                firstPointNetworkLocationTime = 0;
            }

            @Override
            public void onLocationChanged(Location location) {
                Log.i("gpsdebug","netLocationListener onLocationChanged isGPSAvaliable=" + isGPSAvaliable);
                try {
                    // A fused fix in the last 10 s takes precedence; an exception in this check is
                    // only logged and the network fix is still processed.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && Math.abs(System.currentTimeMillis() - googleLocationGetTime) < 10 * 1000) {
                        return;
                    }
                }catch (Exception e){
                    Log.i("gpsdebug", "gpsservice error=" + e.toString());
                }
                if((Math.abs(System.currentTimeMillis() - GPSServiceStartTime)) < 60 * 1000){
                    return;
                }
                // Together with the next branch, the first non-null fix is recorded and skipped
                // whatever its age, and a later fix with the same time is skipped too.
                if(location != null && firstPointNetworkLocationTime == 0 && Math.abs(System.currentTimeMillis() - location.getTime()) < 60*1000){
                    firstPointNetworkLocationTime = location.getTime();
                    return;
                }
                if (firstPointNetworkLocationTime == 0 && location != null) {
                    firstPointNetworkLocationTime = location.getTime();
                    return;
                }
                if(location != null
                        && location.getTime() == firstPointNetworkLocationTime){
                    return;
                }
                // Without GPS support a network fix must also beat currentLocation, which the
                // fused callback and message 2 also write.
                if(!isSupportGPS && !isBetterLocation(location,currentLocation)){
                    return;
                }
                // getGpsTime is refreshed for any non-null fix that gets this far, even if the fix
                // is not published below, and this postpones the poll's 3-minute clear.
                if(location != null) {
                    getGpsTime = System.currentTimeMillis();
                }
                if(!isGPSAvaliable) {
                    // The fix must beat the last published network fix and claim accuracy under
                    // 100 m. For example, accuracy 120 is rejected even when the fix is newer.
                    if (isBetterLocation(location, netWorkLocation) && location != null && location.getAccuracy() < 100) {
                        avaliableNetworkLocationTime = location.getTime();
                        netWorkLocation = location;
                        gpsServiceLocation = netWorkLocation;
                        getGpsTime = System.currentTimeMillis();
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The transform returns a list with the latitude at index 0 and the
                        // longitude at index 1.
                        List<Double> list = WGSToGCJ.transform(netWorkLocation.getLatitude(), netWorkLocation.getLongitude());
                        double lat1 = list.get(0);
                        double lon1 = list.get(1);
                        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
                        // DecimalFormat follows the default locale, so a comma-decimal locale
                        // gives "31,230400" for 31.2304. Replacing the comma yields "31.230400",
                        // which Double.valueOf can parse.
                        double latitudeX = Double.valueOf(decimalFormat.format(lat1).toString().replace(",", "."));
                        double longitudeX = Double.valueOf(decimalFormat.format(lon1).toString().replace(",", "."));
                        double distance = 0;
                        try {
                            // Distance from the previously published position, computed before
                            // latitude and longitude are overwritten; it is used only in the log,
                            // and after a reset it is measured from 0,0.
                            distance = DistCnvter.getDistance(longitude, latitude, longitudeX, latitudeX);
                        }catch (Exception e){
                        }
                        try{
                            MyLog.write("gpsdebug","netLocationListener GPSservice2-2 " + "latitude=" + netWorkLocation.getLatitude() +
                                    "longitude=" + netWorkLocation.getLongitude() + "lastTime=" + simpleDateFormat1.format(netWorkLocation.getTime())
                                    + "accuracy=" + netWorkLocation.getAccuracy() + "firstPointNetworkLocationTime=" + firstPointNetworkLocationTime
                                    + "bestPrivoder=" + bestPrivoder +"distance=" + distance+ "speed=" + netWorkLocation.getSpeed());
                        }catch (Exception e){}
                        latitude = latitudeX;
                        longitude = longitudeX;
                    }  else if(location != null){
                        try {
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            MyLog.write("gpsdebug", "NotUpdate netLocationListener GPSservice2-2 " + "latitude=" + netWorkLocation.getLatitude() +
                                    "longitude=" + netWorkLocation.getLongitude() + "lastTime=" + simpleDateFormat1.format(netWorkLocation.getTime())
                                    + "accuracy=" + netWorkLocation.getAccuracy() + "firstPointNetworkLocationTime=" + firstPointNetworkLocationTime
                                    + "bestPrivoder=" + bestPrivoder + "speed=" + netWorkLocation.getSpeed());
                        }catch (Exception e){}
                    }
                }
            }
        };
        try {
            // Network fixes are requested every 5000 ms with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, netLocationListener);
        }catch (Exception e){
            MyLog.write("gpsdebug", "requestLocationUpdates2 error=" + e.toString());
        }
        // A non-null handler means an earlier onStart on this instance already started the loop.
        // The loop reads the handler field each cycle, so the new handler assigned below takes
        // over without a second thread.
        final boolean isPollLoopRunning = handler != null;
        // Created during onStart, which runs on the main thread, so handleMessage, and with it all
        // poll work, runs on the main thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.i("gpsdebug", "GPSService Handler1");
                // Message 1 checks the GPS fix; it is sent only when GPS updates were requested
                // successfully.
                if (msg.what == 1) {
                    try {
                        // While fused fixes have arrived within 2 minutes, the whole GPS check is
                        // skipped so that the poll never overwrites a fused position.
                        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && Math.abs(System.currentTimeMillis() - googleLocationGetTime) < 2 * 60 * 1000) {
                            MyLog.write("GPSService", "googleMap location");
                            return;
                        }
                    }catch (Exception e){
                        Log.i("gpsdebug", "gpsservice error=" + e.toString());
                    }
                    try {
                        // Reads the provider's last known GPS fix instead of relying on the
                        // listener's value, and overwrites currentLocation with it, which may be
                        // null.
                        currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        boolean isGpsEnable = isGPSEnable(GPSService.this);
                        // With no fix the accuracy defaults to 100, but a null fix is rejected
                        // further down in any case.
                        float f = 100;
                        if(currentLocation != null){
                            f = currentLocation.getAccuracy();
                            // The first poll only records the fix time. A poll whose fix time has
                            // not changed marks GPS unavailable, applies the 3-minute staleness
                            // check and returns.
                            if(lastLocationTime == 0){
                                lastLocationTime = currentLocation.getTime();
                                MyLog.write("GPSService","lastLocationTime=" + lastLocationTime);
                                return;
                            } else if(currentLocation.getTime() == lastLocationTime){
                                MyLog.write("GPSService","lastLocationTime=" + lastLocationTime);
                                isGPSAvaliable = false;
                                // 3 * 60 * 1000 = 180000 ms; if no source has refreshed getGpsTime
                                // for that long, the published position is cleared to 0,0 and
                                // null.
                                if((System.currentTimeMillis()-getGpsTime)>3*60*1000)
                                {
                                    gpsServiceLocation = null;
                                    longitude =0;
                                    latitude = 0;
                                }
                                return;
                            } else {
                                lastLocationTime = currentLocation.getTime();
                            }
                        } else {
                            MyLog.write("GPSService","currentLocation=" + "null");
                        }
                        // On the first poll after a start, seeing satellites in use only sets the
                        // flag; seeing none marks GPS unavailable and applies the staleness clear.
                        if (!hasGetFirstState && countInUse > 0) {
                            hasGetFirstState = true;
                            return;
                        } else if (!hasGetFirstState && countInUse == 0) {
                            isGPSAvaliable = false;
                            locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if((System.currentTimeMillis()-getGpsTime)>3*60*1000)
                            {
                                gpsServiceLocation = null;
                                longitude =0;
                                latitude = 0;
                            }
                            return;
                        } else if (countInUse == 0) {
                            isGPSAvaliable = false;
                            if((System.currentTimeMillis()-getGpsTime)>3*60*1000)
                            {
                                gpsServiceLocation = null;
                                longitude =0;
                                latitude = 0;
                            }
                            return;
                        } else {
                            // Fewer satellites demand tighter accuracy. For example, 6 satellites
                            // with accuracy 50 m passes the 80 m limit, while 3 satellites with
                            // accuracy 20 m fails the 15 m limit.
                            boolean isAccuracyEnable = false;
                            //如果搜索到1- 4颗卫星，定位精度应该在15米内
                            if (countInUse > 0 && countInUse <= 4 && f <= 15) {
                                isAccuracyEnable = true;
                            //如果搜索到5-8颗卫星，定位精度应该在80米内
                            } else if (countInUse > 4 && countInUse <= 8 && f <= 80) {
                                isAccuracyEnable = true;
                            //如果搜索到9颗卫星以上，定位精度应该在120米内
                            } else if(countInUse > 8 && f < 120){
                                isAccuracyEnable = true;
                            }
                            //GPS定位成功
                            if (currentLocation != null && isGpsEnable
                                    && !Constants.isOffline && (currentLocation.getTime() - time) > 1000  && isAccuracyEnable) {
                                // Setting this true stops the network listener from publishing
                                // until a later poll or status change sets it false again.
                                isGPSAvaliable = true;
                                gpsServiceLocation = currentLocation;

                                getGpsTime = System.currentTimeMillis();
                                time = currentLocation.getTime();
                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                List<Double> list = WGSToGCJ.transform(currentLocation.getLatitude(), currentLocation.getLongitude());
                                double lat1 = list.get(0);
                                double lon1 = list.get(1);
                                DecimalFormat decimalFormat = new DecimalFormat("0.000000");
                                double latitudeX = Double.valueOf(decimalFormat.format(lat1).toString().replace(",", "."));
                                double longitudeX = Double.valueOf(decimalFormat.format(lon1).toString().replace(",", "."));
                                double distance = 0;
                                try {
                                    // As in the network path, distance only feeds the log; an
                                    // exception leaves it at 0.
                                    distance = DistCnvter.getDistance(longitude, latitude, longitudeX, latitudeX);
                                }catch (Exception e){}
                                latitude = latitudeX;
                                longitude = longitudeX;

                                MyLog.write("gpsdebug","GPSservice2-2 " + "latitude=" + currentLocation.getLatitude() +
                                        "longitude=" + currentLocation.getLongitude() + "lastTime=" + simpleDateFormat1.format(currentLocation.getTime())
                                        + "countInUse=" + countInUse + "accuracy=" + f +  "speeed=" + currentLocation.getSpeed() +"distance=" + distance );
                            } else {
                                // A rejected fix marks GPS unavailable; the position is kept until
                                // 3 minutes have passed without any source refreshing it.
                                isGPSAvaliable = false;
                                MyLog.write("gpsdebug", "GPSservice2-3 " + "latitude=" + latitude +
                                        "longitude=" + longitude + "countInUse=" + countInUse + "accuracy=" + f);
                                if((System.currentTimeMillis()-getGpsTime)>3*60*1000)
                                {
                                    gpsServiceLocation = null;
                                    longitude =0;
                                    latitude = 0;
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Any exception in the GPS path is logged and ends only this poll; the
                        // loop posts the next message 5 s later.
                        MyLog.write("gpsdebug", "GPSservice2-3  error=" + e.toString());
                    }
                }else if(msg.what == 2){
                    try {
                        if(mGoogleApiClient != null && mGoogleApiClient.isConnected() && Math.abs(System.currentTimeMillis()-googleLocationGetTime)<10*1000) {
                            return;
                        }
                    }catch (Exception e){
                        Log.i("gpsdebug", "gpsservice error=" + e.toString());
                    }
                    try {
                        if((Math.abs(System.currentTimeMillis() - GPSServiceStartTime)) < 60 * 1000){
                            return;
                        }
                        if(locationManager != null){
                            // With enabledOnly set to false, disabled providers are also
                            // considered.
                            bestPrivoder = locationManager.getBestProvider(criteria, false);
                            Log.i("gpsdebug", "bestPrivoder=" + bestPrivoder);
                            // The gps and network providers are excluded here, so only some other
                            // provider name returned for the criteria is polled.
                            if(bestPrivoder != null && !bestPrivoder.equals("gps") && !bestPrivoder.equals("network")){
                                Location location = locationManager.getLastKnownLocation(bestPrivoder);
                                if(location != null){
                                    // The first fix from this provider is recorded and skipped,
                                    // and any later fix with the same time is skipped as well.
                                    if(firstPointBestProviderLocationTime == 0 && location != null) {
                                        firstPointBestProviderLocationTime = location.getTime();
                                        return;
                                    }
                                    if(location != null && location.getTime() == firstPointBestProviderLocationTime) {
                                        return;
                                    }
                                    // The fix must beat both the last network fix and
                                    // currentLocation before it replaces the published position.
                                    if(isBetterLocation(location,netWorkLocation)
                                            && isBetterLocation(location,currentLocation)) {
                                        currentLocation = location;
                                        gpsServiceLocation = currentLocation;
                                        getGpsTime = System.currentTimeMillis();
                                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        List<Double> list = WGSToGCJ.transform(currentLocation.getLatitude(), currentLocation.getLongitude());
                                        double lat1 = list.get(0);
                                        double lon1 = list.get(1);
                                        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
                                        double latitudeX = Double.valueOf(decimalFormat.format(lat1).toString().replace(",", "."));
                                        double longitudeX = Double.valueOf(decimalFormat.format(lon1).toString().replace(",", "."));
                                        latitude = latitudeX;
                                        longitude = longitudeX;
                                        MyLog.write("gpsdebug","GPSservice2-2- " + "latitude=" + currentLocation.getLatitude() +
                                                "longitude=" + currentLocation.getLongitude() + "lastTime=" + simpleDateFormat1.format(currentLocation.getTime())
                                                + "accuracy=" + currentLocation.getAccuracy()+ "firstPointBestProviderLocationTime=" + firstPointBestProviderLocationTime
                                                + "bestPrivoder=" + bestPrivoder);
                                    }
                                }
                            }
                        }
                    }catch (Exception e){}
                }
                Log.i("gpsdebug", "GPSService Handler4");
                // Messages other than 1 and 2 fall through to the base handler after the two log
                // lines.
                super.handleMessage(msg);
            }
        };
        // Background poll loop. It waits 1 s, then posts a message every 5 s (100 × 50 ms). The
        // running flag is checked every 50 ms, so after onDestroy the loop exits within about 50
        // ms and clears the shared position. It is started once per service instance.
        if (!isPollLoopRunning)
        LoginActivity.cachedExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message type is chosen anew each cycle from isSupportGPS; if the handler is
                // null the loop breaks and the position is cleared below.
                while (isGPSServiceRunning) {
                    if(handler != null && isSupportGPS) {
                        handler.sendEmptyMessage(1);
                    } else if(handler != null && !isSupportGPS) {
                        handler.sendEmptyMessage(2);
                    } else {
                        break;
                    }
                    //每5秒轮询一次
                    for (int i = 0; i < 100; i++) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!isGPSServiceRunning) {
                            longitude =0;
                            latitude = 0;
                            gpsServiceLocation = null;
                            MyLog.write("GPSService","aaa GPSServiceRunning=" + isGPSServiceRunning);
                            return;
                        }
                    }
                }
                // Reached when the loop condition fails or the handler was null, and it clears the
                // shared position just as the in-wait exit does.
                longitude =0;
                latitude = 0;
                gpsServiceLocation = null;
                MyLog.write("GPSService","bbb GPSServiceRunning=" + isGPSServiceRunning);
            }
        });
        // An exception while creating or connecting the fused client is ignored, so the platform
        // listeners keep working without it.
        try {
            createGoogleApiClient();
            connect();
        }catch (Exception e){}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*初始化gps服务*/
    public void initLocationListener() {
        gpsLocationListener = new GPSLocationListener();
    }

    @Override
    public void onDestroy() {
        latitude = 0;
        longitude = 0;
        gpsServiceLocation = null;
        currentLocation = null;
        stopForeground(true);
        MyLog.write("GPSService", "onDestroy");
        isGPSServiceRunning = false;
        Log.i("gpsdebug", "gpsservice onDestroy");
        removeListeners();
        try {
            if (mGoogleApiClient != null){
                mGoogleApiClient.disconnect();
            }
        }catch (Exception e){
            MyLog.write("mGoogleApiClient disconnect", "error="+e.toString());
        }
        super.onDestroy();
    }

    /**
     * Reads the LOCATION_PROVIDERS_ALLOWED secure setting, a comma-separated list of provider
     * names, and checks for the substring gps. For example, "network,gps" gives true, while a null
     * setting gives false.
     */
    public static boolean isGPSEnable(Context context) {
        String str = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        Log.i("GPS", String.valueOf(str));
        if (str != null) {
            return str.contains("gps");
        } else {
            return false;
        }
    }



    /**
     * Only keeps currentLocation up to date when a fix is better; publishing is left to the poll,
     * which reads getLastKnownLocation itself. Provider on and off events also notify
     * ChatActivity.
     */
    private class GPSLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // isBetterLocation returns true when currentLocation is null, so the first fix after a
            // start or a reset is always taken.
            if(isBetterLocation(location,currentLocation)) {
                currentLocation = location;
            }
            if(location != null && !isRemove){
                isRemove = true;
            } else {
                Log.i("gpsdebug", "gpsLocationListener gps");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Turning GPS off marks it unavailable, asks ChatActivity's handler to refresh with
            // message 89 when that activity is current, zeroes the published coordinates and
            // resets the satellite count.
            MyLog.write("gpsdebug", "GPS OFF");
            isGPSAvaliable = false;
            gpsEntity = null;
            try {
                isRemove = false;
            }catch (Exception e){
            }
            if(Constants.mContext != null && Constants.mContext instanceof ChatActivity &&  ChatActivity.handler!=null)
            {
                ChatActivity.handler.sendEmptyMessage(89);
            }
            try {
                latitude = 0;
                longitude = 0;
                // The Location objects are changed in place, so any holder of the same reference
                // sees 0,0; gpsServiceLocation and currentLocation can be the same object.
                if (currentLocation != null) {
                    currentLocation.setLatitude(0);
                    currentLocation.setLongitude(0);
                }
                if(gpsServiceLocation != null){
                    gpsServiceLocation.setLatitude(0);
                    gpsServiceLocation.setLongitude(0);
                }
            }catch (Exception e){
            }

            // With the count at 0, the next poll marks GPS unavailable.
            countInUse = 0;
        }

        @Override
        public void onProviderEnabled(String provider) {
            MyLog.write("gpsdebug", "GPS ON");
            if(Constants.mContext != null && Constants.mContext instanceof ChatActivity && ChatActivity.handler!=null)
            {
                ChatActivity.handler.sendEmptyMessage(89);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("gpsdebug","gpsLocationListener onStatusChanged");
            switch (status) {
                case LocationProvider.AVAILABLE://当前GPS使用可见状态
                    isGPSAvaliable = true;
                    isRemove = false;
                    MyLog.write("gpsdebug", "GPS avaliable");
                    try {
                        isRemove = false;
                    }catch (Exception e){
                    }
                    break;
                case LocationProvider.OUT_OF_SERVICE://GPS服务停止使用
                    isGPSAvaliable = false;
                    isRemove = false;
                    MyLog.write("gpsdebug","GPS out of service");
                    gpsEntity = null;
                    try {
                        isRemove = false;
                    }catch (Exception e){
                    }
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE://当前GPS停用可见状态
                    MyLog.write("gpsdebug", "GPS service puse");
                    isGPSAvaliable = false;
                    gpsEntity = null;
                    try {
                        isRemove = false;
                    }catch (Exception e){
                    }
                    break;
            }
        }
    }

    /**
     * The client is built only once per service instance and reused on later starts; when
     * connected, it asks for high-accuracy fused updates a single time.
     */
    public void createGoogleApiClient(){
        if(mGoogleApiClient == null) {
            isAddRequestLocationUpdates = false;
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {
                                @Override
                                public void onConnectionSuspended(int cause) {
                                    MyLog.write("GoogleApiClient", "onConnectionSuspended");
                                }

                                @Override
                                public void onConnected(Bundle connectionHint) {
                                    MyLog.write("GoogleApiClient", "onConnected");
                                    if (!isAddRequestLocationUpdates) {
                                        try {
                                            LocationRequest mLocationRequest = new LocationRequest();
                                            // With 4500 ms between fixes, consecutive fused fixes
                                            // keep the 10 s deferral window in the network and
                                            // message 2 paths open.
                                            mLocationRequest.setInterval(4500);
                                            mLocationRequest.setFastestInterval(4500);
                                            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new com.google.android.gms.location.LocationListener() {
                                                @Override
                                                public void onLocationChanged(Location location) {
                                                    MyLog.write("GoogleApiClient", "onLocationChanged getAccuracy=" + location.getAccuracy());
                                                    // Fused fixes with accuracy under 200 m overwrite
                                                    // the position without any isBetterLocation
                                                    // comparison.
                                                    if (location != null && location.getAccuracy() < 200) {
                                                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        MyLog.write("GoogleApiClient", "latitude=" + location.getLatitude() +
                                                                "lontitude=" + location.getLongitude() + "getAccuracy=" + location.getAccuracy() +
                                                                "time=" + simpleDateFormat1.format(location.getTime()) + "GPSService.latitude=" + latitude +
                                                                "GPSService.longitude=" + longitude);
                                                        getGpsTime = System.currentTimeMillis();
                                                        // Starts the windows in which the GPS poll defers
                                                        // for 2 minutes and the network and message 2 paths
                                                        // defer for 10 s.
                                                        googleLocationGetTime = System.currentTimeMillis();
                                                        List<Double> list = WGSToGCJ.transform(location.getLatitude(), location.getLongitude());
                                                        double lat1 = list.get(0);
                                                        double lon1 = list.get(1);
                                                        DecimalFormat decimalFormat = new DecimalFormat("0.000000");
                                                        double updateLatitude = Double.valueOf(decimalFormat.format(lat1).toString().replace(",", "."));
                                                        double updateLongitude = Double.valueOf(decimalFormat.format(lon1).toString().replace(",", "."));
                                                        latitude = updateLatitude;
                                                        longitude = updateLongitude;
                                                        // The fused fix also becomes currentLocation, so the
                                                        // next platform fix is compared against it.
                                                        currentLocation = location;
                                                        gpsServiceLocation = currentLocation;
                                                    }
                                                }
                                            });
                                            isAddRequestLocationUpdates = true;
                                        } catch (Exception e) {
                                            MyLog.write("GoogleApiClient","onConnected error=" + e.toString());
                                        }
                                    }
                                }
                            }
                    )
                    .addOnConnectionFailedListener(
                            new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {
                                    MyLog.write("GoogleApiClient", "onConnectionFailed");

                                }
                            }
                    )
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Does nothing when the client was never created.
     */
    public void connect(){
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * 判断当前 provider 得到的location是否比上一个旧的位置更好
     *
     * @param newLocation
     *            当前检测到的最新位置
     * @param currentBestLocation
     *            最匹配的位置信息
     * @return 如果最新的位置更好就返回true，否则返回false
     */
    protected boolean isBetterLocation(Location newLocation,
                                       Location currentBestLocation) {
        // With no earlier fix the new one always wins. Both arguments are read as non-null past
        // this point.
        if (currentBestLocation == null) {
            // 如果当前的位置为空，那就替换之
            return true;
        }

        // 检查该位置是否新点
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // For example, a fix 40000 ms newer wins regardless of accuracy, and one 40000 ms older
        // always loses.
        boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
        boolean isNewer = timeDelta > 0;

        // 如果该点比当前最新的点新30秒以上，则判定新的点为最佳位置
        if (isSignificantlyNewer) {
            return true;
        }
        // 如果该点比当前点旧30秒以上，则不采用
        else if (isSignificantlyOlder) {
            return false;
        }

        // 检查位置精度，得到两个点的精度差(精度为离实际位置的距离,数值越小越精准)
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // 精度的变化来自相同的提供者
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                currentBestLocation.getProvider());

        // 最终决定是否为最佳位置
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个provider是否同一个
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as equal, while one null provider matches nothing.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private String LastSmart(long time){
        // Formats the millisecond time as year-month-day, a comma, then hours:minutes:seconds,
        // with a trailing space.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Formatter formatter = new Formatter(Locale.CHINA);
        return formatter.format("%1$tY-%1$tm-%1$td,%1$tT ", calendar).toString();
    }

    /** Removes the location and GPS status listeners this service registered. */
    private void removeListeners() {
        // The null checks let this run before the listeners exist, as on the first start.
        // Exceptions are logged so that onStart and onDestroy carry on.
        try {
            if(locationManager != null)
            {
                if (gpsLocationListener != null)
                    locationManager.removeUpdates(gpsLocationListener);
                if (listener != null)
                    locationManager.removeGpsStatusListener(listener);

                if (netLocationListener != null)
                    locationManager.removeUpdates(netLocationListener);
            }
        }catch (Exception e){
            MyLog.write("gpsdebug", "GPSService remove listner error=" + e.toString());
        }
    }
}
