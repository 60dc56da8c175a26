package com.galrivio.softphone.skin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File look-ups of the skin package.
 */
public class FileUtil {

	/**
	 * Absolute paths of the skin packages (.zip files) directly in skinPath; empty when the
	 * folder is missing or holds none.
	 */
	public static List<String> getAllSkinZipFiles(String skinPath) {
		List<String> skins = new ArrayList<String>();
		File[] files = new File(skinPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".zip")) {
					skins.add(file.getAbsolutePath());
				}
			}
		}
		return skins;
	}
}
