/*
 * Runs as a background thread over a list of NewsEntity objects. It parses each one's content as
 * JSON and asks CrashApplication to load every image_url in that content's items array. Content
 * shaped like {"items":[{"image_url":...},{"image_url":...}]} yields two AsyncLoadImage calls.
 * Failures are only logged to logcat under the imagelog tag.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.entity.NewsEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyDownLoadImageThread extends Thread {
    List<NewsEntity> mNewsList;

    public AsyDownLoadImageThread(List<NewsEntity> mNewsList) {
        super();
        this.mNewsList = mNewsList;
    }

    @Override
    public void run() {
        super.run();
        try {
            CrashApplication mCrashApplication = CrashApplication.getInstance();

            // A null list throws here and lands in the outer catch, so no image is requested at
            // all.
            for (NewsEntity news : mNewsList) {
                try {
                String result = news.getNewsContent();
                String path = "items";
                JSONArray jsonArray;
                JSONObject json = new JSONObject(result);
                // A missing key or bad JSON throws, skipping only the rest of this news entry.
                jsonArray = json.getJSONArray(path);
                if (jsonArray != null) {
                    JSONObject tempJson = null;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        tempJson = jsonArray.getJSONObject(i);
                        // An element without image_url throws, which also abandons the remaining
                        // images of this entry.
                        String url = tempJson.getString("image_url");
                        mCrashApplication.AsyncLoadImage(url);
                    }
                }
                } catch (Exception e) {
                    Log.i("imagelog", "error when asydownload image");
                }
            }
        } catch (Exception e) {
            Log.i("imagelog", "error when asydownload image");
        }
    }

}
