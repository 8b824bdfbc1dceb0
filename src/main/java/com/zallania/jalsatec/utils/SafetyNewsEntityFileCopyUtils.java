package com.zallania.jalsatec.utils;

import com.zallania.support.CopyFileUtil;

import java.io.File;
import java.io.IOException;

public class SafetyNewsEntityFileCopyUtils {
	/**
	 * Copies a news item's downloaded files from srcDir into the group's own news folder
	 * (<sd>/JalsaTec/<account>/<groupId>/download/news/<newsId>), where the group's chat reads them.
	 * A news id that leads outside that folder cancels the copy.
	 */
	public static void safetyNewsFileCopy(String srcDir, String groupId, String newsId) {
		String news_dir = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + groupId + "/download/news/";
		String news_to_dir = news_dir + newsId;
		if (!isWithinDir(news_dir, news_to_dir)) {
			return;
		}
		CopyFileUtil copyFileUtil = new CopyFileUtil();
		copyFileUtil.copyFolder(srcDir, news_to_dir);
	}

	private static boolean isWithinDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
