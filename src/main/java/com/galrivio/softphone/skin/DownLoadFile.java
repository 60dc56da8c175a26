/*
 * Fetches per-language ad packages as zip files into an app-specific external folder, unpacks them
 * and deletes folders of ads no longer listed, then picks which ad to play and counts its plays.
 * All state is kept in the SIM preferences under the AdsInfo keys: the ad list as JSON, one play
 * counter per ad as JSON, and the id of the last ad chosen. adsDownLoad starts the downloads and
 * builds the counters. isPlayAds first applies each counter's day, week or month reset and then
 * checks the active ad against its limit, recording its id. getPlayAdsPath returns that ad's jpg
 * and mp4 files and counts a play, and playAnimType and getAds_JumpTo read data for the recorded
 * ad.
 */
package com.galrivio.softphone.skin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrivio.softphone.entity.AdsCount;
import com.galrivio.softphone.entity.AdvertInfos;
import com.galrivio.softphone.entity.ShowAdvertDateList;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.JSONUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class DownLoadFile {

	/**
	 * Root folder for the zips and their unpacked folders; every path here is SDPATH plus a name
	 * that starts with "/". It is computed when the class loads, so MyApplication.baseContext must
	 * already be set by then.
	 */
	private static String SDPATH = MyApplication.baseContext
			.getExternalFilesDir(null).getAbsolutePath()
			+ "/SoftPhone/ads";
	/**
	 * Receives the handler of each download that is started; nothing in this class removes
	 * entries.
	 */
	public static List<HttpHandler<File>> httpHandlers = new ArrayList<HttpHandler<File>>();

	/**
	 * Returns 1 when the unpacked folder (the zip name without ".zip") already exists. Otherwise
	 * it starts an asynchronous download and returns 0, and it also returns 0 on any exception.
	 * Example: ".../ads/ad7_en.zip" is saved as SDPATH + "/ad7_en.zip", and the folder checked is
	 * SDPATH + "/ad7_en".
	 */
	private static int downFile(final String downurl) {
		URL url;
		try {
			url = new URL(downurl);
			// Cutting at the last "/" keeps the slash, so the name can be appended straight to
			// SDPATH.
			final String fileName = url.getFile().substring(
					url.getFile().lastIndexOf("/"), url.getFile().length());
			String file = fileName.replace(".zip", "");
			if (isFileExist(SDPATH + file)) {
				return 1;
			} else {

				// The zip is written inside SDPATH, so the folder has to exist before the download
				// starts.
				File f = new File(SDPATH);
				if (!f.exists()) {
					f.mkdirs();
				}

				FinalHttp fh = new FinalHttp();
				AjaxCallBack<File> callBack = new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						try {
							// Unzip first, then remove folders of ads that are no longer listed,
							// then delete the zip. If unzipping fails, the partial folder is
							// removed so that the next downFile call does not find it and return
							// 1.
							ZipUtils.upZipFile(new File(SDPATH + fileName),
									SDPATH);
							DeleteAdsFile(getAdsPlayList());
							deleteFile(SDPATH + fileName);
						} catch (IOException e) {
							e.printStackTrace();
							DeleteFolder(SDPATH + file);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				};

				HttpHandler<File> httpHandler = fh.download(downurl, SDPATH
						+ fileName, true, callBack);
				httpHandlers.add(httpHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * Keeps each entry under SDPATH whose "/"-prefixed name starts with one of the given prefixes
	 * and deletes all other files and folders. Example: the prefixes ["/ad7_en"] with entries
	 * "ad7_en" and "ad3_en" delete "/ad3_en". The zip "/ad7_en.zip" also matches and is kept here.
	 */
	private static void DeleteAdsFile(List<String> list) {
		List<String> dirlist = new ArrayList<String>();
		File fsd = new File(SDPATH + "/");
		File[] fsdlist = fsd.listFiles();
		for (File f : fsdlist) {
			// Names are given a leading "/" so they compare with the entries from getAdsPlayList,
			// which start with "/".
			if (f.getName().startsWith("/")) {
				dirlist.add(f.getName());
			} else {
				dirlist.add("/" + f.getName());
			}
		}

		List<String> delidlist = new ArrayList<String>();
		for (int j = 0; j < dirlist.size(); j++) {
			for (int z = 0; z < list.size(); z++) {
				if (dirlist.get(j).startsWith(list.get(z))) {
					delidlist.add(dirlist.get(j));
				}
			}
		}

		// A name that matches several prefixes is added more than once, but the extra removals
		// find nothing to remove.
		for (int x = 0; x < delidlist.size(); x++) {
			dirlist.remove(delidlist.get(x));
		}

		for (int y = 0; y < dirlist.size(); y++) {
			DeleteFolder(SDPATH + dirlist.get(y));
		}
	}

	/**
	 * Deletes depth first and stops at the first failed delete, returning false and leaving the
	 * remaining entries. It also returns false when the path is missing or is not a directory.
	 */
	private static boolean deleteDirectory(String dir) {
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag)
					break;
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag)
					break;
			}
		}
		if (!flag)
			return false;
		return dirFile.delete();
	}

	static boolean DeleteFolder(String sPath) {
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return false;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * Returns false for directories and for missing paths, so DeleteFolder sends directories to
	 * deleteDirectory.
	 */
	private static boolean deleteFile(String sPath) {
		// 路径为文件且不为空则进行删除
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * Returns the paths of the jpg and mp4 files of the ad to show; the list can be empty if the
	 * folder has no such files. Returns null when there is no stored ad list, when no ad is
	 * active, when the folder cannot be listed, or when the last-played ad is not found.
	 */
	public static List<String> getPlayAdsPath() {
		String language = Util.getSharedPreferences_sim().getString(
				"changelanguage", "");
		String str = "";
		// The same language-to-suffix mapping appears in adsDownLoad and getAdsPlayList, so that
		// folder names match the downloaded zips. Any value other than "cht" or "ch", including
		// unset, gives "en".
		if (language.equals("cht")) {
			str = "zh_cht";
		} else if (language.equals("ch")) {
			str = "zh_chs";
		} else {
			str = "en";
		}

		// isPlayAds also resets the counters and stores LastPlay_AdsId, so adsDateJudge below
		// finds the same active ad.
		if (isPlayAds()) {
			AdvertInfos ads = adsDateJudge();
			if (ads == null) {
				// no ads
				return null;
			}
			String url = ads.getAdvertInfo().getDownloadUrl();
			// Example: downloadUrl ".../ads/ad7" with "en" gives SDPATH + "/ad7_en/", the folder
			// name that downFile checks for.
			String fileName = url.substring(url.lastIndexOf("/"), url.length());
			List<String> fileList = new ArrayList<String>();
			File fd = new File(SDPATH + fileName + "_" + str + "/");
			final File[] files = fd.listFiles();

			if (files != null) {
				// The play is counted once the folder can be listed, before filtering, so a folder
				// with no media still counts. The suffix test ignores case and does not need a
				// dot.
				adsPlayNumHandle("add");
				for (final File file : files) {
					if (file.getPath().toLowerCase().endsWith("jpg")
							|| file.getPath().toLowerCase().endsWith("mp4")) {
						fileList.add(file.getPath());
					}
				}
				return fileList;
			}
		} else {
			// When the limit is reached or no ad is active, the last recorded ad's files are shown
			// again and no play is counted.
			TypeToken<List<AdvertInfos>> type = new TypeToken<List<AdvertInfos>>() {
			};
			List<AdvertInfos> classlist = null;
			if (Util.getSharedPreferences_sim()
					.getString(AdsInfo.AdsInfo, "").length() == 0)
				return null;
			else
				classlist = JSONUtil.fromJson(Util.getSharedPreferences_sim()
						.getString(AdsInfo.AdsInfo, ""), type);
			String laypid = Util.getSharedPreferences_sim().getString(
					AdsInfo.LastPlay_AdsId, "");
			// Only the ad whose id matches the last-played id is used; the method returns at the
			// first match whose folder can be listed.
			for (int p = 0; p < classlist.size(); p++) {
				if (laypid.equals(classlist.get(p).getAdvertInfo().getId())) {
					List<String> temp = new ArrayList<String>();
					File fd = new File(SDPATH
							+ classlist
									.get(p)
									.getAdvertInfo()
									.getDownloadUrl()
									.substring(
											classlist
													.get(p)
													.getAdvertInfo()
													.getDownloadUrl()
													.lastIndexOf("/"),
											classlist.get(p).getAdvertInfo()
													.getDownloadUrl().length())
							+ "_" + str + "/");
					final File[] f = fd.listFiles();
					if (f != null) {
						for (final File file : f) {
							if (file.getPath().toLowerCase().endsWith("jpg")
									|| file.getPath().toLowerCase()
											.endsWith("mp4")) {
								temp.add(file.getPath());
							}
						}
						return temp;
					}

				}
			}
		}

		return null;
	}

	/**
	 * Rebuilds every counter, setting its play count to 0 once its refresh period has passed since
	 * the last play, and writes the whole list back. Entries whose rule is not week, day or month
	 * keep only their id, last play time and animation type; their count and rule are not copied.
	 */
	private static void CleanAdsPlayNum(List<AdsCount> temp) {
		// Stored times use the format "yyyy/M/d HH:mm:ss". parse(String) reads only the date part
		// and ignores the rest, so the last play becomes midnight of that day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d");

		Date curDate = new Date();
		Calendar cal = Calendar.getInstance();
		List<AdsCount> list_tmp = new ArrayList<AdsCount>();
		// kept across entries: a failed parse reuses the previous values
		Date _laypDate = null;
		String month = null;
		for (int i = 0; i < temp.size(); i++) {
			AdsCount ac = new AdsCount();
			ac.setAds_Id(temp.get(i).getAds_Id());
			ac.setAds_Last_Playtime(temp.get(i).getAds_Last_Playtime());
			ac.setAnim_Type(temp.get(i).getAnim_Type());
			try {
				// An empty time belongs to a counter that has not played yet; using now means it
				// is never reset.
				if (temp.get(i).getAds_Last_Playtime().equals("")) {
					_laypDate = curDate;
				} else {
					_laypDate = formatter.parse(temp.get(i)
							.getAds_Last_Playtime());
				}
				// This is the current month, 1 to 12, taken from now and not from the last play.
				month = String.valueOf(cal.get(Calendar.MONTH) + 1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (temp.get(i).getAds_RefreshRule().equals("week")) {

				// Converts Calendar's Sunday=1 numbering to Monday=1 through Sunday=7, taken from
				// the last play.
				Calendar lastCal = Calendar.getInstance();
				lastCal.setTime(_laypDate);
				int dayOfWeek = lastCal.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek == 1) {
					dayOfWeek = 7;
				} else {
					dayOfWeek = dayOfWeek - 1;
				}
				long daylen = 24 * 60 * 60 * 1000;
				// At most 7 * 86,400,000 = 604,800,000 ms, which fits an int. Example: last play on
				// Wednesday (3) gives last play + 5 days.
				dayOfWeek = (8 - dayOfWeek) * (int) daylen;
				// Midnight of the last play date plus (8 - day) days is midnight of the following
				// Monday. The count is reset once now is later than that.
				Date nextMonday = new Date(_laypDate.getTime() + dayOfWeek);
				if ((curDate.getTime() - nextMonday.getTime()) > 0) {
					ac.setAds_PlayNum(0);
				} else {
					ac.setAds_PlayNum(temp.get(i).getAds_PlayNum());
				}
				ac.setAds_RefreshRule(temp.get(i).getAds_RefreshRule());
			} else if (temp.get(i).getAds_RefreshRule().equals("day")) {
				// Any difference in calendar date resets the count, whether the last play was
				// earlier or later.
				int diffDate = formatter.format(curDate).equals(
						formatter.format(_laypDate)) ? 0 : 1;
				if (diffDate != 0) {
					ac.setAds_PlayNum(0);
				} else {
					ac.setAds_PlayNum(temp.get(i).getAds_PlayNum());
				}
				ac.setAds_RefreshRule(temp.get(i).getAds_RefreshRule());
			} else if (temp.get(i).getAds_RefreshRule().equals("month")) {
				// Date.getYear() counts years from 1900 and getMonth() starts at 0. Adding 1900
				// and 1 lines them up with Calendar's YEAR and MONTH + 1. A different year or
				// month resets the count.
				if (cal.get(Calendar.YEAR) != _laypDate.getYear() + 1900
						|| !month.equals(String.valueOf(_laypDate.getMonth() + 1))) {
					ac.setAds_PlayNum(0);
				} else {
					ac.setAds_PlayNum(temp.get(i).getAds_PlayNum());
				}
				ac.setAds_RefreshRule(temp.get(i).getAds_RefreshRule());
			}
			list_tmp.add(ac);
		}
		Gson gson = new Gson();
		Util.getSharedPreferences_sim().edit()
				.putString(AdsInfo.AdsCount, gson.toJson(list_tmp)).commit();
	}

	public static boolean isPlayAds() {
		TypeToken<List<AdsCount>> type = new TypeToken<List<AdsCount>>() {
		};

		List<AdsCount> adscount = JSONUtil.fromJson(Util
				.getSharedPreferences_sim().getString(AdsInfo.AdsCount, ""),
				type);
		DialerLog.e("adscount", Util.getSharedPreferences_sim().getString(
				AdsInfo.AdsCount, ""));

		AdvertInfos ad = adsDateJudge();

		// With the empty mode, adsPlayNumHandle applies the refresh resets to the stored counters.
		adsPlayNumHandle("");

		// Returns false when no ad is active or the active ad has no counter entry.
		if (ad != null && adscount != null) {

			for (int i = 0; i < adscount.size(); i++) {
				if (ad.getAdvertInfo().getId()
						.equals(adscount.get(i).getAds_Id())) {
					// getCount() is the limit as a string; a non-numeric value throws
					// NumberFormatException to the caller. Example: a limit of "3" with 2 plays
					// returns true and records the id, and with 3 plays returns false.
					if (adscount.get(i).getAds_PlayNum() < Integer.parseInt(ad
							.getCount())) {
						Util.getSharedPreferences_sim()
								.edit()
								.putString(AdsInfo.LastPlay_AdsId,
										adscount.get(i).getAds_Id()).commit();
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The animation type is the AdvertInfo memo copied into the counter by the "init" mode.
	 * Returns "" when no counter matches the last-played id.
	 */
	public static String playAnimType() {
		TypeToken<List<AdsCount>> type = new TypeToken<List<AdsCount>>() {
		};

		List<AdsCount> adscount = JSONUtil.fromJson(Util
				.getSharedPreferences_sim().getString(AdsInfo.AdsCount, ""),
				type);
		String lap = Util.getSharedPreferences_sim().getString(
				AdsInfo.LastPlay_AdsId, "");
		if (adscount != null) {
			for (int i = 0; i < adscount.size(); i++) {
				if (lap.equals(adscount.get(i).getAds_Id())) {
					return adscount.get(i).getAnim_Type();
				}
			}
		}
		return "";
	}

	// first ad with a show period containing the current time
	private static AdvertInfos adsDateJudge() {
		// A period matches only if now is strictly after its begin and strictly before its end.
		// Any exception, such as an unparsable date, ends the search with null.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d HH:mm:ss");

		Date curDate = new Date();
		TypeToken<List<AdvertInfos>> type = new TypeToken<List<AdvertInfos>>() {
		};
		List<AdvertInfos> classlist;
		try {
			classlist = JSONUtil.fromJson(Util.getSharedPreferences_sim()
					.getString(AdsInfo.AdsInfo, ""), type);

			for (int i = 0; i < classlist.size(); i++) {
				for (int j = 0; j < classlist.get(i).getShowAdvertDateList()
						.size(); j++) {
					String beginTime = ((ShowAdvertDateList) classlist.get(i)
							.getShowAdvertDateList().get(j)).getBegin();
					String endTime = ((ShowAdvertDateList) classlist.get(i)
							.getShowAdvertDateList().get(j)).getEnd();
					if ((curDate.getTime() - formatter.parse(beginTime).getTime()) > 0
							&& (formatter.parse(endTime).getTime() - curDate.getTime()) > 0) {
						return classlist.get(i);
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	public static void adsDownLoad() {
		TypeToken<List<AdvertInfos>> type = new TypeToken<List<AdvertInfos>>() {
		};
		List<AdvertInfos> classlist;
		classlist = JSONUtil.fromJson(Util.getSharedPreferences_sim()
				.getString(AdsInfo.AdsInfo, ""), type);
		String language = Util.getSharedPreferences_sim().getString(
				"changelanguage", "");
		String str = "";
		if (language.equals("cht")) {
			str = "zh_cht";
		} else if (language.equals("ch")) {
			str = "zh_chs";
		} else {
			str = "en";
		}
		// Builds each zip URL as downloadUrl + "_" + suffix + ".zip", for example
		// ".../ads/ad7_en.zip". Downloads run asynchronously. The counters are rebuilt once for
		// each ad, and each rebuild works from the whole stored ad list.
		if (classlist != null) {
			for (int i = 0; i < classlist.size(); i++) {
				String url = classlist.get(i).getAdvertInfo().getDownloadUrl()
						+ "_" + str + ".zip";
				downFile(url);
				adsPlayNumHandle("init");
			}
		}
	}

	/**
	 * Returns "/" + last path part + "_" + suffix for each listed ad, for example "/ad7_en" for
	 * ".../ads/ad7". DeleteAdsFile keeps the folders that match these prefixes. An exception
	 * returns the names collected up to that point.
	 */
	private static List<String> getAdsPlayList() {
		TypeToken<List<AdvertInfos>> type = new TypeToken<List<AdvertInfos>>() {
		};
		List<AdvertInfos> adslist = null;
		List<String> dirlist = new ArrayList<String>();
		String language = Util.getSharedPreferences_sim().getString(
				"changelanguage", "");
		String str = "";
		if (language.equals("cht")) {
			str = "zh_cht";
		} else if (language.equals("ch")) {
			str = "zh_chs";
		} else {
			str = "en";
		}
		try {
			adslist = JSONUtil.fromJson(Util.getSharedPreferences_sim()
					.getString(AdsInfo.AdsInfo, ""), type);
			for (int i = 0; i < adslist.size(); i++) {
				URL adsurl = new URL(adslist.get(i).getAdvertInfo()
						.getDownloadUrl()
						+ "_" + str);
				String dirName = adsurl.getFile().substring(
						adsurl.getFile().lastIndexOf("/"),
						adsurl.getFile().length());
				dirlist.add(dirName);
			}
		} catch (Exception e) {
		}
		return dirlist;
	}

	/**
	 * Copies the stored list into a new ArrayList so that the "init" mode can remove from it.
	 * Returns an empty list if reading fails.
	 */
	private static List<AdvertInfos> getAdsPlayClass() {
		TypeToken<List<AdvertInfos>> type = new TypeToken<List<AdvertInfos>>() {
		};
		List<AdvertInfos> adslist = null;
		List<AdvertInfos> dirlist = new ArrayList<AdvertInfos>();
		try {
			adslist = JSONUtil.fromJson(Util.getSharedPreferences_sim()
					.getString(AdsInfo.AdsInfo, ""), type);
			for (int i = 0; i < adslist.size(); i++) {
				dirlist.add(adslist.get(i));
			}
		} catch (Exception e) {
		}
		return dirlist;
	}

	/**
	 * The "init" mode merges counters with the current ad list, "add" counts one play of the
	 * active ad, and any other value applies the refresh resets. Each mode that writes replaces
	 * the whole stored counter list.
	 */
	private static void adsPlayNumHandle(String which) {
		List<AdsCount> list = new ArrayList<AdsCount>();
		TypeToken<List<AdsCount>> type = new TypeToken<List<AdsCount>>() {
		};
		List<AdvertInfos> temp = new ArrayList<AdvertInfos>();
		List<AdsCount> adscount = JSONUtil.fromJson(Util
				.getSharedPreferences_sim().getString(AdsInfo.AdsCount, ""),
				type);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d HH:mm:ss");

		if (which.equals("init")) {

			// Ads that already have a counter keep their count and last play time, but take their
			// refresh rule and animation type from the current ad data. Counters of ads no longer
			// listed are dropped.
			temp = getAdsPlayClass();
			try {
				for (int i = 0; i < temp.size(); i++) {
					if (adscount != null) {
						for (int j = 0; j < adscount.size(); j++) {
							if (temp.get(i).getAdvertInfo().getId()
									.equals(adscount.get(j).getAds_Id())) {
								AdsCount ad = new AdsCount();
								ad.setAds_Id(temp.get(i).getAdvertInfo()
										.getId());
								ad.setAds_Last_Playtime(adscount.get(j)
										.getAds_Last_Playtime());
								ad.setAds_PlayNum(adscount.get(j)
										.getAds_PlayNum());
								ad.setAds_RefreshRule(temp.get(i)
										.getRefreshRules());
								ad.setAnim_Type(temp.get(i).getAdvertInfo()
										.getMemo());
								list.add(ad);
								// Matched ads are removed so that only ads without a counter are
								// left for the loop below. i-- keeps the index on the element that
								// moved into this slot.
								temp.remove(temp.get(i));
								i--;
								break;
							}
						}
					} else {
						AdsCount ad = new AdsCount();
						ad.setAds_Id(temp.get(i).getAdvertInfo().getId());
						ad.setAds_Last_Playtime("");
						ad.setAds_PlayNum(0);
						ad.setAds_RefreshRule(temp.get(i).getRefreshRules());
						ad.setAnim_Type(temp.get(i).getAdvertInfo().getMemo());
						list.add(ad);
					}
				}
			} catch (Exception e) {
			}

			// Ads still left in temp had no stored counter, so they start at 0 with an empty last
			// play time.
			for (int s = 0; s < temp.size(); s++) {
				AdsCount ad = new AdsCount();
				ad.setAds_Id(temp.get(s).getAdvertInfo().getId());
				ad.setAds_Last_Playtime("");
				ad.setAds_PlayNum(0);
				ad.setAds_RefreshRule(temp.get(s).getRefreshRules());
				ad.setAnim_Type(temp.get(s).getAdvertInfo().getMemo());
				list.add(ad);
			}

			Gson gson = new Gson();
			Util.getSharedPreferences_sim().edit()
					.putString(AdsInfo.AdsCount, gson.toJson(list)).commit();
		} else if (which.equals("add")) {
			// Adds one play to the counter of the active ad and stamps the current time; every
			// other counter is copied unchanged.
			if (adscount != null) {
				AdvertInfos info = adsDateJudge();
				for (int i = 0; i < adscount.size(); i++) {

					if (info.getAdvertInfo().getId()
							.equals(adscount.get(i).getAds_Id())) {
						AdsCount ad = new AdsCount();
						ad.setAds_Id(adscount.get(i).getAds_Id());
						ad.setAds_Last_Playtime(formatter.format(new Date()));
						ad.setAds_PlayNum(adscount.get(i).getAds_PlayNum() + 1);
						ad.setAds_RefreshRule(adscount.get(i)
								.getAds_RefreshRule());
						ad.setAnim_Type(adscount.get(i).getAnim_Type());
						list.add(ad);
					} else {
						AdsCount ad = new AdsCount();
						ad.setAds_Id(adscount.get(i).getAds_Id());
						ad.setAds_Last_Playtime(adscount.get(i)
								.getAds_Last_Playtime());
						ad.setAds_PlayNum(adscount.get(i).getAds_PlayNum());
						ad.setAds_RefreshRule(adscount.get(i)
								.getAds_RefreshRule());
						ad.setAnim_Type(adscount.get(i).getAnim_Type());
						list.add(ad);
					}
				}
				Gson gson = new Gson();
				Util.getSharedPreferences_sim().edit()
						.putString(AdsInfo.AdsCount, gson.toJson(list))
						.commit();
			}
		} else {
			if (adscount != null) {
				CleanAdsPlayNum(adscount);
			}
		}
	}

	/**
	 * Returns the show URL of the last-played ad, or "" when there is none or reading fails.
	 */
	public static String getAds_JumpTo() {
		TypeToken<List<AdvertInfos>> type = new TypeToken<List<AdvertInfos>>() {
		};
		List<AdvertInfos> classlist;
		try {
			classlist = JSONUtil.fromJson(Util.getSharedPreferences_sim()
					.getString(AdsInfo.AdsInfo, ""), type);
			String laypid = Util.getSharedPreferences_sim().getString(
					AdsInfo.LastPlay_AdsId, "");
			if (classlist != null) {
				for (int i = 0; i < classlist.size(); i++) {
					if (laypid.equals(classlist.get(i).getAdvertInfo().getId())) {
						return classlist.get(i).getAdvertInfo().getShowUrl();
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return "";
	}

}
