/*
 * Stand-in for the afinal class net.tsz.afinal.FinalHttp, reduced to the file download the app
 * uses: download() fetches the URL with HttpURLConnection on a worker thread (three at a time, as
 * in afinal) into the target file, resuming a partial file with a Range request when asked, and
 * reports progress, success and failure to the AjaxCallBack on the main thread. It exists because
 * afinal is not served by any repository reachable here.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/** Least time between two onLoading calls, in ms. */
	private static final long RATE = 1000;

	public HttpHandler<File> download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				fetch(url, new File(target), isResume, handler, callBack, main);
			}
		});
		return handler;
	}

	private static void fetch(String url, final File file, boolean isResume, HttpHandler<File> handler,
			final AjaxCallBack<File> callBack, Handler main) {
		HttpURLConnection conn = null;
		try {
			long start = isResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				failure(main, callBack, new IOException(status + " " + conn.getResponseMessage()), status,
						conn.getResponseMessage());
				return;
			}
			// A server that ignores the range sends the whole file again (200).
			boolean append = start > 0 && status == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? start : 0;
			long length = conn.getContentLength();
			long count = length < 0 ? -1 : current + length;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, append);
			try {
				byte[] buffer = new byte[8192];
				long reported = SystemClock.uptimeMillis();
				int n;
				while (!handler.isStop() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					if (SystemClock.uptimeMillis() - reported >= RATE) {
						reported = SystemClock.uptimeMillis();
						loading(main, callBack, count, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (handler.isStop()) {
				failure(main, callBack, new IOException("download stopped"), 0, "download stopped");
				return;
			}
			loading(main, callBack, count, current);
			main.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(file);
				}
			});
		} catch (IOException e) {
			failure(main, callBack, e, 0, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void loading(Handler main, final AjaxCallBack<File> callBack, final long count,
			final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(count, current);
			}
		});
	}

	private static void failure(Handler main, final AjaxCallBack<File> callBack, final Throwable t,
			final int errorNo, final String strMsg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
