/*
 * Applies a chosen skin to Android views and text colors, and falls back to the app's packaged
 * drawables and colors when no skin is chosen or a skin image cannot be decoded. skinFileHandler
 * finds skin archives in a folder, unpacks each into its own directory under skinCacheDir, and
 * records those directories in skinFils. choosedSkinPath then decides which branch each background
 * setter and createColorSelector takes. File names are appended straight onto it, and colors come
 * from a color.txt JSON file in the same directory. clearCache recycles bitmap backgrounds once
 * views no longer need them.
 */
package com.galrivio.softphone.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.galrivio.softphone.ui.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UIControl {

	/**
	 * Paths of unpacked skin directories, each ending with a separator; cleared and rebuilt on
	 * every skinFileHandler call.
	 */
	public static List<String> skinFils = new ArrayList<String>();
	/**
	 * Null means packaged resources are used; otherwise this is a directory prefix joined directly
	 * to image names and to "color.txt", so it needs a trailing separator.
	 */
	public static String choosedSkinPath = null;

	public static final String SDCARDROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Root under which each skin gets its own folder; it defaults to the external storage root.
	 */
	public static String skinCacheDir = SDCARDROOT;

	/**
	 * 清除皮肤包路径的缓存
	 */
	public static void clearData() {
		// After this, every setter and createColorSelector take the packaged-resource branch.
		choosedSkinPath = null;
	}

	public static void skinFileHandler(String skinPath) {
		skinFils.clear();
		String name;

		List<String> skins = FileUtil.getAllSkinZipFiles(skinPath);
		if (skins.size() > 0) {
			for (String path : skins) {
				File file = new File(path);
				// The folder name is the text before the first dot, so "blue.v2.zip" gives "blue";
				// archives sharing that prefix share one folder.
				name = file.getName().split("\\.")[0];
				File cachePath = new File(skinCacheDir, name.trim());
				// Added before extraction, so the catch can remove the exact same string.
				skinFils.add(cachePath.getAbsolutePath() + File.separator);
				try {
					// An existing folder counts as already unpacked and is not extracted again,
					// even if the archive has changed.
					if (!cachePath.exists()) {
						cachePath.mkdirs();
						ZipUtils.upZipFile(file, cachePath.getAbsolutePath());

					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failed unzip drops the entry and the partial folder, so a later call tries
					// the extraction again.
					skinFils.remove(cachePath.getAbsolutePath() + File.separator);
					DownLoadFile.DeleteFolder(cachePath.getAbsolutePath());
				}

			}

		}
	}

	/**
	 * 
	 * @param view
	 * @param viewNML
	 *            普通图片
	 * @param viewPRS
	 *            按下图片
	 */
	public static void setViewBackGroundRes(View view, String viewBackGround,
			String viewNML, String viewPRS) {
		// With no skin, viewBackGround is resolved as a packaged drawable by name.
		if (choosedSkinPath == null) {
			setViewBackGroundRes(view, viewBackGround);
		} else {
			// A name ending in "xml" stands for a packaged selector; within a skin, that selector
			// is rebuilt from the separate normal and pressed images.
			if (!viewBackGround.endsWith("xml")) {
				String viewBgPath = choosedSkinPath + viewBackGround;
				Bitmap bmp = BitmapFactory.decodeFile(viewBgPath);
				if (bmp != null) {
					view.setBackgroundDrawable(new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmp));
				} else {
					// The skin lacks or cannot decode the image, so the packaged drawable with the
					// same base name is used.
					setViewBackGroundRes(view, viewBackGround);
				}
			} else {
				String viewBgNMLPath = choosedSkinPath + viewNML;
				String viewBgPRSPath = choosedSkinPath + viewPRS;
				Bitmap bmpNML = BitmapFactory.decodeFile(viewBgNMLPath);
				Bitmap bmpPRS = BitmapFactory.decodeFile(viewBgPRSPath);
				if (bmpNML != null && bmpPRS != null) {
					BitmapDrawable bgNML = new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmpNML);
					BitmapDrawable bgPRS = new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmpPRS);
					// StateListDrawable uses the first state set that matches. Focused and pressed
					// show the pressed image, and the empty set, which matches any state, must
					// come last as the default.
					StateListDrawable bd = new StateListDrawable();
					bd.addState(new int[] { android.R.attr.state_focused },
							bgPRS);
					bd.addState(new int[] { android.R.attr.state_pressed },
							bgPRS);
					bd.addState(new int[] {}, bgNML);
					view.setBackgroundDrawable(bd);
				} else {
					setViewBackGroundRes(view, viewBackGround);
				}
			}
		}
	}

	/**
	 * 
	 * @param view
	 * @param viewNMLSYS
	 *            系统默认图片
	 * @param viewNML
	 *            普通图片
	 * @param viewSEL
	 *            选择图片
	 */
	public static void setViewBackGroundResSelected(View view,
			String viewNMLSYS, String viewNML, String viewSEL) {

		if (choosedSkinPath == null) {
			Bitmap bmp;
			// The extension is stripped, so "tab_home.png" looks up drawable "tab_home";
			// getIdentifier returns 0 when nothing matches.
			int id = MyApplication.baseContext.getResources().getIdentifier(
					viewNMLSYS.split("\\.")[0], "drawable",
					MyApplication.baseContext.getPackageName());
			// An ImageView gets the image as its content; any other view gets it as its
			// background.
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(id);
			} else {

				bmp = null;
				try {
					bmp = BitmapFactory.decodeResource(
							MyApplication.baseContext.getResources(), id);
				} catch (OutOfMemoryError e) {

				}
				if (bmp != null) {
					view.setBackgroundDrawable(new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmp));
				} else {
					view.setBackgroundDrawable(MyApplication.baseContext
							.getResources().getDrawable(id));
				}

			}
		} else {
			// Mirrors setViewBackGroundRes: a non-xml name is one skin image, and an xml name is
			// rebuilt from the normal and selected skin images.
			if (!viewNMLSYS.endsWith("xml")) {
				String viewBgPath = choosedSkinPath + viewNMLSYS;
				Bitmap bmp = BitmapFactory.decodeFile(viewBgPath);
				if (bmp != null) {
					view.setBackgroundDrawable(new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmp));
				} else {
					setViewBackGroundRes(view, viewNMLSYS);
				}
			} else {
				String viewBgNMLPath = choosedSkinPath + viewNML;
				String viewBgSELPath = choosedSkinPath + viewSEL;
				Bitmap bmpNML = BitmapFactory.decodeFile(viewBgNMLPath);
				Bitmap bmpSEL = BitmapFactory.decodeFile(viewBgSELPath);
				if (bmpNML != null && bmpSEL != null) {
					BitmapDrawable bgNML = new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmpNML);
					BitmapDrawable bgSEL = new BitmapDrawable(
							MyApplication.baseContext.getResources(), bmpSEL);
					// Selected views show the selected image; every other state falls through to
					// the empty set and shows the normal image.
					StateListDrawable bd = new StateListDrawable();
					bd.addState(new int[] { android.R.attr.state_selected },
							bgSEL);
					bd.addState(new int[] { android.R.attr.state_selected },
							bgSEL);
					bd.addState(new int[] {}, bgNML);
					view.setBackgroundDrawable(bd);
				} else {
					setViewBackGroundRes(view, viewNMLSYS);
				}
			}
		}
	}

	/**
	 * Decodes the packaged drawable to a bitmap. If decoding yields null, as it does for XML
	 * drawables, or runs out of memory, it uses getDrawable, which can also inflate XML drawables.
	 */
	private static void setViewBackGroundRes(View view, String viewBackGround) {
		Bitmap bmp;
		int id = MyApplication.baseContext.getResources().getIdentifier(
				viewBackGround.split("\\.")[0], "drawable",
				MyApplication.baseContext.getPackageName());
		bmp = null;
		try {
			bmp = BitmapFactory.decodeResource(
					MyApplication.baseContext.getResources(), id);
		} catch (OutOfMemoryError e) {

		}
		if (bmp != null) {
			view.setBackgroundDrawable(new BitmapDrawable(
					MyApplication.baseContext.getResources(), bmp));
		} else {
			view.setBackgroundDrawable(MyApplication.baseContext.getResources()
					.getDrawable(id));
		}

	}

	/**
	 * 创建选择器颜色
	 * 
	 * @param context
	 *            context
	 * @param normalTag
	 *            ：正常时颜色
	 * @param focusedTag
	 *            ：选择时颜色
	 * @return
	 */
	public static ColorStateList createColorSelector(Context context,
			String normalTag, String focusedTag) {

		int normalColor, focusedColor; // These are the colors themselves
		ColorStateList colorStaOUT = null;

		// CREATE the color selector..
		int[] colorStateA = new int[1]; // This variable is necessary, because
										// ColorStateList only accepts int[][]
		int[][] colorState = new int[2][]; // This is the ColorStageList that
											// will be used in the selector
		Resources res = context.getResources();
		if (choosedSkinPath == null) {

			// A tag starting with "common" is already a color name. Any other tag names a string
			// resource whose value is the color name, so "title" resolves to string "title", then
			// to that string's value as a color resource.
			if (normalTag != null && !normalTag.equals("")
					&& !normalTag.startsWith("common")) {
				int resId = context.getResources().getIdentifier(normalTag,
						"string", context.getPackageName());
				normalTag = context.getResources().getString(resId);
			}
			if (focusedTag != null && !focusedTag.equals("")
					&& !focusedTag.startsWith("common")) {
				int resId = context.getResources().getIdentifier(focusedTag,
						"string", context.getPackageName());
				focusedTag = context.getResources().getString(resId);
			}

			int normalId = context.getResources().getIdentifier(normalTag,
					"color", context.getPackageName());

			int focusedId = 0;
			if (focusedTag != null) {
				focusedId = context.getResources().getIdentifier(focusedTag,
						"color", context.getPackageName());
			}

			normalColor = res.getColor(normalId);

			// With no focused color the selected state gets 0, which is fully transparent.
			if (focusedId != 0) {

				focusedColor = res.getColor(focusedId);
			} else {

				focusedColor = 0;
			}

			// ----------SELECTED CONDITION -------------- //
			colorStateA[0] = android.R.attr.state_selected; // create a new
															// single variable
															// for the array
			colorState[0] = colorStateA;
			// ----------ENABLED CONDITION -------------- //
			colorStateA = new int[1];
			colorStateA[0] = android.R.attr.state_enabled;
			colorState[1] = colorStateA;

			// Order matters: a view that is both selected and enabled matches the selected set
			// first and gets the focused color; an enabled, unselected view gets the normal color.
			int[] colorFinal = new int[2];
			colorFinal[0] = focusedColor;
			colorFinal[1] = normalColor;
			colorStaOUT = new ColorStateList(colorState, colorFinal);

		} else {

			// The skin branch reads the whole of color.txt as one JSON text, with lines joined
			// without separators.
			StringBuffer path = new StringBuffer();

			BufferedReader is = null;
			try {
				InputStream in = new FileInputStream(choosedSkinPath
						+ "color.txt");
				is = new BufferedReader(new InputStreamReader(
						in));
				String str = new String();
				while (true) {
					if ((str = is.readLine()) == null) {
						break;
					}
					path.append(str);
				}

			} catch (Exception e) {
				// If the file is missing or unreadable, path stays empty, so the JSON parse below
				// throws and both colors end up 0.
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			JSONObject map = null;
			normalColor = 0;
			try {
				map = new JSONObject(path.toString());
				String focusedTagStr;
				// This is the same two-step lookup as the packaged branch, done through the JSON
				// map: a non-"common" tag maps to a key, and that key maps to a string that
				// Color.parseColor accepts, such as "#FF3366".
				if (normalTag != null && !normalTag.equals("")
						&& !normalTag.startsWith("common")) {
					normalTag = map.getString(normalTag);
				}
				normalColor = Color.parseColor(map.getString(normalTag));

				if (focusedTag != null && !focusedTag.equals("")
						&& !focusedTag.startsWith("common")) {
					focusedTag = map.getString(focusedTag);
				}

				if (focusedTag != null) {
					focusedTagStr = map.getString(focusedTag);
					focusedColor = Color.parseColor(focusedTagStr);
				} else {

					focusedColor = 0;
				}
			} catch (Exception e) {
				// A missing key or a bad color string leaves focusedColor at 0, and normalColor
				// also stays 0 when the failure comes before it is set.
				e.printStackTrace();
				focusedColor = 0;
			}

			// ----------SELECTED CONDITION -------------- //
			colorStateA[0] = android.R.attr.state_selected; // create a new
															// single variable
															// for the array
			colorState[0] = colorStateA;
			// ----------ENABLED CONDITION -------------- //
			colorStateA = new int[1];
			colorStateA[0] = android.R.attr.state_enabled;
			colorState[1] = colorStateA;

			int[] colorFinal = new int[2];
			colorFinal[0] = focusedColor;
			colorFinal[1] = normalColor;
			colorStaOUT = new ColorStateList(colorState, colorFinal);
		}
		return colorStaOUT;
	}

	/**
	 * Only BitmapDrawable backgrounds are recycled; the StateListDrawable backgrounds built by the
	 * setters are left as they are.
	 */
	public static void clearCache(View... views) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				Drawable drawable = views[i].getBackground();
				if (drawable != null && drawable instanceof BitmapDrawable) {
					BitmapDrawable bDrawable = (BitmapDrawable) drawable;
					// The background is detached before recycling so the view never draws a
					// recycled bitmap; callers must not reuse these drawables afterwards.
					views[i].setBackgroundResource(0);
					bDrawable.setCallback(null);
					bDrawable.getBitmap().recycle();
				}
			}

		}
	}

}
