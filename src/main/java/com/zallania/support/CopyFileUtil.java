package com.zallania.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFileUtil {
	/**
	 * Overwrites the target. Does nothing if the source is missing, and any I/O error is only
	 * printed.
	 */
	public void  copyFile  (String oldPath$Name, String newPath$Name){
		try {
			File oldFile = new File (oldPath$Name);
			if (oldFile.exists()){
				int byteread = 0 ;
				try (InputStream inStream = new FileInputStream (oldPath$Name);
						FileOutputStream fs = new FileOutputStream (newPath$Name)) {
				byte[] buffer = new   byte[1444 ];
				int bytesum = 0 ;
				while ((byteread = inStream.read(buffer)) != -1){
					bytesum += byteread;
					System.out.println(bytesum);
					fs.write(buffer, 0 , byteread);
				}
				inStream.close();
				fs.close();
				}
			}
		}  catch  (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Each nested call catches its own errors, so a failing subfolder does not stop its siblings.
	 */
	public void  copyFolder (String oldPath, String newPath){
		try {
			(new File (newPath)).mkdirs();
			File oldFolder = new File (oldPath);
			// If oldPath is not a readable folder, list() returns null and the call ends after
			// creating newPath.
			String[] file = oldFolder.list();
			File temp = null;
			for (int i = 0; i < file. length; i++){
				if (oldPath.endsWith(File.separator)){
					temp = new File (oldPath +file[i]);
				}
				else {
					temp = new File (oldPath + File.separator + file[i]);
				}
				if (temp.isFile()){
					try (FileInputStream input = new FileInputStream (temp);
							FileOutputStream output = new FileOutputStream (newPath + "/" +
							(temp.getName()).toString())) {
					byte[] buffer = new byte [1024 * 5 ];
					int len;
					while ((len = input.read(buffer)) != -1){
						output.write(buffer, 0 , len);
					}
					output. flush();
					output. close();
					input. close();
					}  catch  (Exception e){
						e.printStackTrace();
					}
				}
				if (temp.isDirectory()){
					copyFolder(oldPath+ "/" +file[i], newPath+ "/" +file[i]);
				}
			}
		}  catch  (Exception e){
			e.printStackTrace();
		}
	}
}
