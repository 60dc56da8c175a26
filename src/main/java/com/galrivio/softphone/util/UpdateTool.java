/*
 * Checks a server for a newer app version, then downloads and installs the package. updateApp
 * posts a config request through MyHttp. updateMessage takes that response text, parses RESULT as
 * a float and compares it with Util.getAppVersion. When the server version is newer, a dialog
 * offers to ignore the update (this sets interceptFlag) or to download it on Config.pool.
 * downLoadFile streams the package into files/update/Mercury.apk and reports progress and
 * completion to the handler with message codes 291 and 290. installApk opens that same path
 * through a FileProvider.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class UpdateTool {
    private Context context;
    private Handler handler;
    /**
     * Last whole percentage sent to the handler. A message goes out only when the computed value
     * differs from it.
     */
    private int progress = 0;
    /**
     * Checked after each chunk is written; once it is true the read loop stops. The ignore button
     * sets it.
     */
    private boolean interceptFlag = false;


    public UpdateTool(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }




    private void initVersion() {
        if (Config.getString(context, "PrefixVersion").equals("")) {
            Config.putString(context, "PrefixVersion", "20121120");
        }
        if (Config.getString(context, "RuleVersion").equals("")) {
            Config.putString(context, "RuleVersion", "20121120");
        }
    }



    public void updateApp(MyHttp myHttp, int what) {
        HashMap<String, Object> params = new HashMap<>();
        // The key tells the config endpoint which value to return in RESULT.
        params.put("key", "MercuryVersion_android");

        MyHttpRequestParams myHttpRequestParams = new MyHttpRequestParams("https://appservice.softphone.example/AppMobileV2/NoLogin/GetAppConfig", "POST", params, null, what, false, true);

        myHttp.startRequest(myHttpRequestParams);
    }

    public void updateMessage(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // Example: RESULT "2.5" against an app version of 2.4 shows the dialog. Malformed JSON
            // or a non-numeric RESULT lands in the empty catch, so neither the dialog nor the
            // toast appears.
            float version = Float.parseFloat(obj.getString("RESULT"));
            if (version > Util.getAppVersion()) {
                final BBDialog.Builder builder = new BBDialog.Builder(context);
                builder.setMessage(R.string.update_app_message);
                builder.setTitle(R.string.update_version);
                builder.setNegativeButton(R.string.dialog_ingore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        interceptFlag = true;
                    }
                });
                builder.setPositiveButton(R.string.dialog_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final String url = "https://files-test.softphone.example/Appmobile/App/softphone/android/Mecury.apk";
                        // The download runs on the pool rather than the UI thread, because Android
                        // refuses network I/O on the main thread.
                        Config.pool.execute(new Thread() {
                            @Override
                            public void run() {
                                downLoadFile(url);
                            }
                        });
                    }
                });
                builder.create().show();
            } else {
                CustomToast.makeText(context, R.string.no_update, 0, 0).show();
            }
        } catch (Exception e) {

        }
    }

    protected File downLoadFile(String url) {
        // The app's own folder: no other app can replace the package before it is installed.
        File dir = new File(context.getFilesDir(), "update");
        if (!dir.exists()) {
            // mkdir creates only the last level, which works because getFilesDir already exists.
            dir.mkdir();
        }
        final File file = new File(dir, "Mercury.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            InputStream is = conn.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buf = new byte[256];
            conn.connect();
            float temp = 0;
            // Example: with len 1000, after the first 256-byte chunk temp is 256 and v is 25.
            float len = conn.getContentLength();
            int i = 0;
            if (conn.getResponseCode() >= 400) {
                CustomToast.makeText(context, R.string.timeout, 0, 0).show();
                return file;
            } else {
                // The loop ends when read returns -1 (or 0), and then message 290 is sent. It also
                // ends when interceptFlag breaks it after a write, and in that case 290 is not
                // sent.
                while (is != null) {
                    i = is.read(buf);
                    if (i <= 0) {
                        // 下载完成
                        handler.sendEmptyMessage(290);
                        break;
                    }
                    temp += i;
                    int v = (int) (temp / len * 100);
                    if (v != progress) {
                        progress = v;
                        Message msg = new Message();
                        // 下载进度
                        msg.what = 291;
                        msg.obj = v;
                        handler.sendMessage(msg);
                    }
                    fileOutputStream.write(buf, 0, (int) i);
                    // The flag is tested after the write, so the chunk just read is already in the
                    // file when the loop stops.
                    if (interceptFlag) break;
                }
            }

            conn.disconnect();
            fileOutputStream.close();
            is.close();
            // Every path returns the same File object, whether the download finished, stopped
            // early or failed, so the return value does not show success.
            return file;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public void installApk() {
        // The path matches downLoadFile's update directory and file name; both places must change
        // together.
        File file = new File(context.getFilesDir(), "update/Mercury.apk");
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for the app, and that provider's paths
        // must cover the update folder under files; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.galrivio.softphone.update", file);
        //设置intent的数据和类型
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
