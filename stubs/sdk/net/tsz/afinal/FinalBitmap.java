/*
 * Stand-in for the afinal class net.tsz.afinal.FinalBitmap, reduced to what the app uses:
 * display() loads the image at the URL on a worker thread (from the disk cache, else downloaded
 * with HttpURLConnection into it), decodes it with BitmapFactory and sets it on the ImageView on the
 * main thread, or the load-fail image when that fails. The disk cache is the "afinalCache" folder in
 * the app's cache dir, as in afinal. It exists because afinal is not served by any repository
 * reachable here.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FinalBitmap {

	private final File cacheDir;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int threadSize = 3;
	private ExecutorService executor;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.cacheDir = new File(context.getCacheDir(), "afinalCache");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * Number of images loaded at the same time; takes effect before the first display().
	 */
	public FinalBitmap configBitmapLoadThreadSize(int size) {
		this.threadSize = size;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		this.loadfailImage = resId;
		return this;
	}

	public void clearDiskCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void display(final ImageView imageView, final String uri) {
		final int failImage = loadfailImage;
		if (executor == null) {
			ThreadPoolExecutor pool = new ThreadPoolExecutor(threadSize, threadSize, 60, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
			pool.allowCoreThreadTimeOut(true);
			executor = pool;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				main.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failImage != 0) {
							imageView.setImageResource(failImage);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String uri) {
		File file = new File(cacheDir, key(uri));
		if (!file.exists()) {
			HttpURLConnection conn = null;
			File part = new File(cacheDir, file.getName() + ".tmp");
			try {
				cacheDir.mkdirs();
				conn = (HttpURLConnection) new URL(uri).openConnection();
				if (conn.getResponseCode() >= 300) {
					return null;
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
				part.renameTo(file);
			} catch (IOException e) {
				part.delete();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	private static String key(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes());
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(uri.hashCode());
		}
	}
}
