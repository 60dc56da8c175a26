/*
 * Downloads a voicemail file in the background, saves it to a given path, measures how long it
 * plays and hands the result to a Handler. doInBackground takes the voicemail id and the target
 * path and posts the id. It writes the body to the file only when the Content-Type header is
 * exactly "mp3", then opens the file in a MediaPlayer to read its duration. The duration in
 * milliseconds, or "-1" on any failure, goes to onPostExecute, which turns it into a Message.
 */
package com.galrivio.softphone.util;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

// 在后台下载语音文件，成功后加载，返回时长
public class DownloadVoiceTask extends AsyncTask<String, String, String> {
	Handler mHandler;
	/**
	 * Set in doInBackground and read in onPostExecute so the message names the voicemail; it stays
	 * 0 if params[0] is not a number.
	 */
	int voicemail_id;

	public DownloadVoiceTask(Handler hl) {
		mHandler = hl;
	}

	@Override
	protected String doInBackground(String... params) {
		// 参数(要下载的语音mp3文件id，要把文件写入的位置)
		String value = "-1";
		try {
			voicemail_id = Integer.parseInt(params[0]);
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"https://appservice.example/AppMobileV2/VoiceMail/GetVoiceMailFile");
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("id", params[0]));
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse httpResponse;
			httpResponse = client.execute(httpPost);
			/*
			 * 比对Content-Type是否为mp3
			 */
			String MyContent = httpResponse.getHeaders("Content-Type")[0]
					.getValue();
			if (!MyContent.equals("mp3")) {
				return "-1";
			} else {
				OutputStream outputStream = new FileOutputStream(params[1]);
				InputStream inputStream = null;
				try {
					inputStream = httpResponse.getEntity().getContent();
					byte[] buffer = new byte[2048];
					int count = 0;
					// Copies the body in 2048-byte chunks until the stream ends; the finally block
					// closes both streams even if reading fails.
					while ((count = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, count);
						outputStream.flush();
					}
				} finally {
					outputStream.close();
					if (inputStream != null) {
						inputStream.close();
					}
				}
				MediaPlayer mp = new MediaPlayer();
				try {
					FileInputStream fileInputStream = new FileInputStream(params[1]);
					try {
						mp.setDataSource(fileInputStream.getFD());
					} finally {
						// Closing the stream here is allowed because setDataSource has already
						// taken the file descriptor.
						fileInputStream.close();
					}
					// 记得需要准备
					mp.prepare();
					value = mp.getDuration() + "";
				} finally {
					// Released in finally so the player is freed even when prepare throws.
					mp.release();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = "-1";
		}
		return value;
	}

	@Override
	protected void onPostExecute(String value) {
		// 处理返回的下载结果
		Message Msg = new Message();
		// what 2 means failure and what 1 means success with the duration in arg1; arg2 carries
		// the id either way. For example, "5230" gives what 1 and arg1 5230, while "-1" or "0"
		// leave what 2.
		Msg.what = 2;
		Msg.arg2 = voicemail_id;
		// 下载文件成功，将值赋于过去
		if (Integer.parseInt(value) > 0) {
			Msg.what = 1;
			Msg.arg1 = Integer.parseInt(value);
			Msg.arg2 = voicemail_id;
		}
		mHandler.handleMessage(Msg);
	}
}
