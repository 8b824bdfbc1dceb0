/*
 * At process start, makes sure an iJalsaTec folder exists under the path FileUtils.getSDPath
 * returns, creating any missing parent folders.
 */
package com.zallania;

import android.app.Application;
import android.util.Log;

import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;

public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initFile();
    }

    private void initFile() {

        String path = FileUtils.getSDPath();
        File dirFirstFolder = new File(path,"/iJalsaTec");
        // mkdirs returns false on failure, and that result is only logged, so startup continues
        // without the folder.
        if(!dirFirstFolder.exists()){ //如果该文件夹不存在，则进行创建
            Log.i("AppInit", "" + dirFirstFolder.mkdirs());//创建文件夹
        }

    }
}
