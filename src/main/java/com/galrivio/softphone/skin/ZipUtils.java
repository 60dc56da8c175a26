package com.galrivio.softphone.skin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks skin and ad packages.
 */
public class ZipUtils {

	/**
	 * Extracts every entry of zipFile under folderPath, keeping the folders of the archive and
	 * overwriting files of the same name.
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		String desDirPath = desDir.getCanonicalPath();
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File desFile = new File(desDir, entry.getName());
				String desFilePath = desFile.getCanonicalPath();
				if (!desFilePath.equals(desDirPath) && !desFilePath.startsWith(desDirPath + File.separator)) {
					throw new ZipException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					desFile.mkdirs();
					continue;
				}
				File parent = desFile.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zf.getInputStream(entry);
				try {
					OutputStream out = new BufferedOutputStream(new FileOutputStream(desFile));
					try {
						byte[] buffer = new byte[8192];
						int length;
						while ((length = in.read(buffer)) > 0) {
							out.write(buffer, 0, length);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}
}
