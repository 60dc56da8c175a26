/*
 * Shows device and account details plus a SIP log, and lets the user clear the stored log or send
 * it as a multipart mail attachment. onCreate runs the storage-permission check, and only once
 * both permissions hold does doNext call init to wire the views and load the log. If they are
 * refused, a dialog offers the settings screen, and returning from it re-runs the check. Loading
 * and uploading run on Config.pool and report back through message codes to handler, which updates
 * the text view and closes the progress dialog on the main thread. The bytes field links the two:
 * it holds whatever the last load produced and is what an upload sends.
 */
package com.galrivio.softphone.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.view.MyProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class SipLogActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout siploglayout;
	private RelativeLayout titlebg;
	private TextView siplog_content,siplog_title,app_info;
	private ImageView siplog_back;
	private Button btn_upload;
	MyApplication myApplication;
	/**
	 * Raw log bytes set by init's background task (null when nothing was found) and later passed
	 * to uploadSiplog as the attachment.
	 */
	byte[] bytes;
	/**
	 * Value of the "activity" extra; "CallLogsInfo" selects the log passed in the intent instead
	 * of the stored file.
	 */
	String jumpActivity;
	/**
	 * Progress dialog shown during an upload; handler dismisses it when the outcome message
	 * arrives.
	 */
	private MyProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_siplog);
		requestPromision();
	}
	public void init(){
		siploglayout = (LinearLayout) findViewById(R.id.siplog);
		UIControl.setViewBackGroundRes(siploglayout, "bg_public_white.webp",
				null, null);
		titlebg = (RelativeLayout) findViewById(R.id.title);
		UIControl.setViewBackGroundRes(titlebg, "bg_navbar.webp",
				null, null);
		Intent intent = getIntent();
	    jumpActivity = intent.getStringExtra("activity");
		myApplication = (MyApplication) getApplicationContext();
		btn_upload = (Button) findViewById(R.id.siplog_upload);
		
		siplog_back = (ImageView) findViewById(R.id.siplog_back);
		UIControl.setViewBackGroundRes(siplog_back, "back_view.xml",
				"btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		
		siplog_title = (TextView) findViewById(R.id.siplog_title);
		siplog_title.setTextColor(UIControl.createColorSelector(this,
				"common_navbar_title", ""));
		app_info = (TextView) findViewById(R.id.app_info);
		siplog_content = (TextView) findViewById(R.id.siplog_content);
		siplog_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		btn_upload.setOnClickListener(this);
		siplog_back.setOnClickListener(this);
		app_info.setText("Device: "+Build.MODEL+"\nAppName: "+ Util.getAppName()+"\nVersionName: "+Util.getVersionName()
				+ "\n\nLocal_Number: "+Util.getSharedPreferences().getString("local_number", "")
				+ "\nSip_Number: "+ Util.getSharedPreferences().getString("username", "")
				+ "\nAccountId: "+Util.getSharedPreferences().getString("accountid", "")
				+ "\nHost:"+ Util.getSharedPreferences().getString("host", ""));
		// The log comes either from the launching intent's "byte" extra or from the stored siplogs
		// file.
		if (jumpActivity.equals("CallLogsInfo")) {
			Config.pool.execute(new Thread(){
				@Override
				public void run() {
					super.run();
					// An intent-supplied log is shown in full, with no length cap.
					bytes = intent.getByteArrayExtra("byte");
					if(bytes != null){
						siplog = EncodingUtils.getString(bytes, "Utf-8");
						handler.sendEmptyMessage(SIPLOG_SUCCESS);
					}else{
						handler.sendEmptyMessage(SIPLOG_ERROR);
					}
				}
			});
		}else{
			Config.pool.execute(new Thread(){
				@Override
				public void run() {
					super.run();
					bytes = Util.getSipLogTxt("siplogs", SipLogActivity.this);
					if(bytes != null){
						String text = EncodingUtils.getString(bytes, "Utf-8");
						// Only the first 1000 characters are displayed, so a 5000-character log
						// shows characters 0 to 999. bytes still holds the whole file, so an
						// upload sends all of it.
						siplog = text.substring(0, Math.min(1000, text.length()));
						handler.sendEmptyMessage(SIPLOG_SUCCESS);
					}else{
						handler.sendEmptyMessage(SIPLOG_ERROR);
					}
				}
			});
		}
	}
	/**
	 * Below API 23 there are no runtime permissions, so init runs at once. Otherwise both storage
	 * permissions must already be granted, or a request with code 10002 is made, answered in
	 * onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPromision() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			doNext();
			return;
		}
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		if(checkSelfPermission(permissions[0])== PackageManager.PERMISSION_GRANTED
				&&checkSelfPermission(permissions[1])== PackageManager.PERMISSION_GRANTED){
			doNext();
		}else{
			requestPermissions(permissions, 10002);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode){
			case 10002:
				// Both results must be granted, in the order they were requested: write first,
				// then read.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[ 1 ] == PackageManager.PERMISSION_GRANTED) {
					doNext();
				}else{
					// The dialog can't be cancelled, so the user either opens settings or leaves
					// the screen.
					new android.app.AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
							.setTitle(getString(R.string.alert)).setCancelable(false)
							.setMessage(getString(R.string.permission_msg_s))
							.setPositiveButton(getString(R.string.set_up), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
									// Request code 102 is picked up by onActivityResult, which
									// re-checks the permissions on return.
									startActivityForResult(intent, 102);
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					}).show();
				}
				break;
		}
	}
	private void doNext(){
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 102:
				requestPromision();
				break;
			default:
				break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.siplog_back:
			finish();
			break;
		case R.id.siplog_upload:
			getDialog();
			break;
		}
	}
	  /**
	   * Offers two items by index: 0 clears the stored log and 1 uploads the loaded bytes.
	   */
	  public void getDialog() {
	        String[] items = new String[] { 
	         "Clear SipLog", 
	         "UpLoad SipLog"};
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.title_load_dialog));
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	          switch (which) {
	          case 0:
	        	  dialog.dismiss();
	        	  // The file is deleted only when external storage is mounted, but the displayed
	        	  // text is cleared either way.
	        	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					File file = new File(MyApplication.baseContext.getExternalFilesDir(null).getAbsolutePath()
							+File.separator+ "SoftPhone" +File.separator+ "logs/siplogs" + ".txt");
	        	  if(file.exists()){
	        		  file.delete();
	        	  }
	        	  }
	        	  siplog_content.setText("");
	           break;
	          case 1:
	        	  dialog.dismiss();  
	        	  // The progress dialog opens before the request is built. uploadSiplog returns as
	        	  // soon as the request is queued, so closing the dialog is left to handler.
	        	  SipLogActivity.this.dialog = MyProgressDialog.show(SipLogActivity.this, "uploading...");
					try {
						// Exceptions caught here can only come from building the form parts on
						// this thread. Failures of the request itself arrive later as
						// SIPLOG_SEND_ERROR.
						uploadSiplog(bytes);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

	        	  break;
	          }
	         }
	        });
	        builder.create().show();//创建dialog弹出，Show
	       }
    
    /**
     * Text to display; a pool thread writes it before sending SIPLOG_SUCCESS, and handler reads it
     * afterwards.
     */
    String siplog="";
    /**
     * Message codes: SUCCESS and ERROR report the log load, and SEND and SEND_ERROR report the
     * upload outcome.
     */
    private static final int SIPLOG_SUCCESS = 0X125;
    private static final int SIPLOG_ERROR = 0X126;
    private static final int SIPLOG_SEND = 0X123;
    private static final int SIPLOG_SEND_ERROR = 0X124;
    /**
     * Created during construction on the main thread, so its messages run there and may touch
     * views. Upload toasts appear only while the progress dialog is still showing.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.what == SIPLOG_SEND){
    			if(dialog!=null&&dialog.isShowing()){
    				dialog.dismiss();
    				CustomToast.makeText(SipLogActivity.this, R.string.upload_success, 1000, 0).show();
    			}
    		}else if(msg.what == SIPLOG_SEND_ERROR){
    			if(dialog!=null&&dialog.isShowing()){
    				dialog.dismiss();
    				CustomToast.makeText(SipLogActivity.this, R.string.upload_fail, 1000, 0).show();
    			}
        	}else if(msg.what == SIPLOG_SUCCESS){
    			siplog_content.setText(siplog);
        	}else if(msg.what == SIPLOG_ERROR){
    			siplog_content.setText("Your memory card does not exist Or SipLog does not exist!");
        	}
    	}

    };
	/**
	 * Builds the form on the calling thread from stored account id, token and secret plus the log
	 * attachment. It then runs the POST on Config.pool with 60-second connect and read timeouts.
	 */
	public void uploadSiplog(byte[] bytes) throws ClientProtocolException, IOException{
		final HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		httpclient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
		final HttpPost postRequest = new HttpPost("https://logs.example/DSS/NoLogin/SendMail");
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		entity.addPart("loginName", new StringBody(Util.getSharedPreferences().getString("accountid", "")));
		entity.addPart("AccessToken", new StringBody(Util.getSharedPreferences().getString("token", "")));
		entity.addPart("AccessSecret", new StringBody(Util.getSharedPreferences().getString("accesssecret", "")));
		entity.addPart("LoginType", new StringBody("customer"));
		entity.addPart("token", new StringBody("SEND_MAIL_TOKEN"));
		entity.addPart("sAddressTo", new StringBody("recipient.one@mail.example;recipient.two@mail.example;recipient.three@mail.example;recipient.four@mail.example"));
		entity.addPart("body", new StringBody(" "));
		entity.addPart("subject", new StringBody("siplog"));
		entity.addPart("fileName", new StringBody("siplogs.txt"));
		// If building the attachment part throws, a short text part takes its place so the request
		// is still sent.
		try{
			entity.addPart("mailAttachment", new ByteArrayBody(bytes, "siplogs.txt"));
		}catch(Exception e){
			entity.addPart("mailAttachment", new StringBody("siplogs error"));
		}
		postRequest.setEntity(entity);
		Config.pool.execute(new Thread(){
			@Override
			public void run() {
				try {
					HttpResponse httpresponse = httpclient.execute(postRequest);
					// The whole response is read into one string; its lines are joined with no
					// separator before JSON parsing.
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent(), "UTF-8"));
	                StringBuilder builder = new StringBuilder();
	                for (String line = null; (line = reader.readLine()) != null;) {
	                    builder.append(line);
	                }
	                reader.close();
	                try {
						JSONObject js = new JSONObject(builder.toString());
						// Only an "isSuccess" value equal to "true" counts as success; any other
						// value is reported as a failure.
						if(js.getString("isSuccess").equals("true")){
							handler.sendEmptyMessage(SIPLOG_SEND);
						}else{
							handler.sendEmptyMessage(SIPLOG_SEND_ERROR);
						}
					} catch (Exception e) {
						// unparseable response: reported as a failed upload
						handler.sendEmptyMessage(SIPLOG_SEND_ERROR);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SIPLOG_SEND_ERROR);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SIPLOG_SEND_ERROR);
				} finally {
					// The connection manager is shut down after every attempt, whatever the
					// outcome, so each call builds a new client.
					httpclient.getConnectionManager().shutdown();
				}
			}
		});

	}
}
