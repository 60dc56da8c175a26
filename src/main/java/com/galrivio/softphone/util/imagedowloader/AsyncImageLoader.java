package com.galrivio.softphone.util.imagedowloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.utils.DialerLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the UI thread and hands the decoded Bitmap to the callback on the UI
 * thread. The Bitmap is null when the download or the decoding fails.
 */
public class AsyncImageLoader {

	private static final String TAG = "AsyncImageLoader";

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not needed: images go to the callback, not to a cache.
	 */
	public AsyncImageLoader(Context context) {
	}

	public void downloadImage(final String url, final ImageCallback callback) {
		Config.pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImage(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		});
	}

	private Bitmap loadImage(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			DialerLog.e(TAG, "download failed " + url + " : " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
