/*
 * Copies the bundled timezone database from raw resources into the app's database directory when
 * no readable copy exists or its SQLite user version is below 3. check opens the existing file
 * read-only to read that version, then copyDataBase overwrites the file in 8 KB chunks. A failed
 * copy is raised as an Error.
 */
package com.galrivio.softphone.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrivio.softphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class sqliteFileToAPK {

	public static String dbName = "timezone.db";

	/**
	 * Computed when the class loads from MyApplication.baseContext, so that context must be set
	 * before this class is first used.
	 */
	private static String DATABASE_PATH =  MyApplication.baseContext.getDatabasePath(dbName).getParent() + "/";

	public static void saveSqliteFile(Context context) {
		check(context,dbName,3);
	}

	public static void check(Context context, String dbFileName,
			int databaseVersion) {
		// null means the file could not be opened. For example, a stored version of 2 against 3
		// causes a copy, while 3 or higher leaves the file alone.
		Integer fileVersion = checkDataBaseFile(dbFileName);
		if (fileVersion != null) {
			if (fileVersion < databaseVersion) {
				try {
					copyDataBase(context, dbFileName);
				} catch (Exception e) {
					throw new Error("Error copying database");
				}
			}
		} else {
			try {
				copyDataBase(context, dbFileName);
			} catch (Exception e) {
				throw new Error("Error copying database");
			}
		}
	}

	public static Integer checkDataBaseFile(String dbFileName) {
		SQLiteDatabase db = null;
		try {
			String databasePath = DATABASE_PATH + dbFileName;
			db = SQLiteDatabase.openDatabase(databasePath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			/* database doesn't exist yet. */
			return null;
		}

		if (null == db) {
			return null;
		}
		Integer result = db.getVersion();
		db.close();

		return result;
	}

	public static void copyDataBase(Context context, String dbFileName)
			throws IOException {
		// 目标文件
		String outFileName = DATABASE_PATH + dbFileName;

		File temp = new File(DATABASE_PATH);
		if (!temp.exists())
			temp.mkdir();

		// 文件
		InputStream myInput = null;
		FileOutputStream myOutput = null;

		try {
			myOutput = new FileOutputStream(outFileName);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		// Only the timezone database has a source resource. For any other name the method returns
		// early.
		if (dbFileName.equals(dbName)) {
			myInput = context.getResources().openRawResource(R.raw.timezone);
		}

		if (null == myInput)
			return;

		byte[] buffer = new byte[8192];
		int length;
		try {
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				myOutput.flush();
			}
		} catch (IOException e) {
			throw e;
		}

		// Close the streams
		try {
			myInput.close();
			myOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
