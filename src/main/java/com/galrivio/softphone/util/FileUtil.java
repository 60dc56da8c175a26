/*
 * Copies the app's private database and shared-preference files into a folder under the app's
 * external files directory. Both copy methods ask getSDcardDir for the target folder, which
 * creates it on first use. Each source file is read whole into one buffer sized by available()
 * before it is written out. Errors are printed, not thrown.
 */
package com.galrivio.softphone.util;

import android.annotation.SuppressLint;

import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.utils.DialerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * 数据库路径.internalDB不支持外部程序访问,没有root权限不能访问进行导出
	 */
	public static final String DB_PATH = "/data/data/com.galrivio.softphone/databases/com.galrivio.softphone.db";
	/**
	 * 共享文件路径
	 */
	public static final String SHARE_PATH = "/data/data/com.galrivio.softphone/shared_prefs/";
	@SuppressLint("SdCardPath")
	public static final String CACHE_PATH = "/data/data/com.galrivio.softphone";
	

	/**
	 * 导出数据库
	 * */
	public static void copyDatabase() {
		File originalFile = new File(DB_PATH);
		// The copy keeps a fixed file name, so each export overwrites the previous one.
		File copiedFile = new File(getSDcardDir(), "com.galrivio.softphone.db");
		try {
			FileInputStream inStream = new FileInputStream(originalFile);
			byte[] buffer = new byte[inStream.available()];
			FileOutputStream outStream = new FileOutputStream(copiedFile);
			inStream.read(buffer);
			outStream.write(buffer);
			inStream.close();
			outStream.close();
			DialerLog.d("devtag", "数据库导出完成");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return SD卡文件夹
	 */
	public static File getSDcardDir() {
		File sdDir;
		// The folder is a subfolder of getExternalFilesDir(null); mkdir creates only this last
		// level.
		sdDir = new File(MyApplication.baseContext.getExternalFilesDir(null)
				+ "/com.galrivio.softphone/");
		if (!sdDir.exists()) {
			sdDir.mkdir();
		}
		return sdDir;
	}

	/**
	 * 导出共享文件
	 */
	public static void copySharePrefs() {
		File dir = new File(SHARE_PATH);
		File[] sharePrefs = dir.listFiles();
		// Each file is copied under its own name; an error on one file is printed and the loop
		// moves on to the next.
		for (int i = 0; i < sharePrefs.length; i++) {
			try {
				FileInputStream inStream = new FileInputStream(sharePrefs[i]);
				byte[] buffer = new byte[inStream.available()];
				FileOutputStream outStream = new FileOutputStream(new File(
						getSDcardDir(), sharePrefs[i].getName()));
				inStream.read(buffer);
				outStream.write(buffer);
				inStream.close();
				outStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Logged after the loop whether or not every copy succeeded.
		DialerLog.d("devtag", "share_prefs 导出完成");
	}
}
