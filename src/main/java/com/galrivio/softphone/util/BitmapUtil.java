/*
 * Loads an image file scaled down toward screen width. A bounds-only decode reads the size,
 * computeSampleSize turns it into a sample factor, and a second decode produces the bitmap. Any
 * exception yields null.
 */
package com.galrivio.softphone.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	// 获取合适的比例缩放图片
	public static int computeSampleSize(Activity context,BitmapFactory.Options options) {
		
	int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
	//如果宽度大的话根据宽度固定大小缩放
	int a = options.outWidth / screenWidth;
	if(a == 0 ){
		a = 1;
	}
		int be = a; 	

		return be;
	}

	public static Bitmap getBitmap(Activity context, String fileName) {
		Bitmap bitmap = null;
		try {
			File file = new File(fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(fileName, options);
			options.inSampleSize = computeSampleSize(context,options);
			options.inJustDecodeBounds = false;
			options.inDither = true;// optional
			options.inPreferredConfig = null;
			bitmap = BitmapFactory.decodeFile(fileName, options);
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
