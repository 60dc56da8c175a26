/*
 * Holds process-wide state for the app. It keeps a static shared HttpClient, the application
 * context, the Account object that screens such as MyAccountActivity read and fill, a database
 * adapter opened at startup, and a static list of activities. onCreate must run before any static
 * activity method, because the list is created there. The radio buttons and number field are plain
 * holders that other screens set and read.
 */
package com.galrivio.softphone.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.Account;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xutils.x;

public class MyApplication extends Application {

	public static final String TAG = "TEST";
	public static HttpClient httpClient;
	public static Context baseContext;
	public static String CallPage = "";
	public Account account;
	public RadioButton radioContact;
	public RadioButton radioCall;
	public RadioButton radioVoiceMail;
	public RadioButton radioSetting;
	public EditText numEt;
	public DBAdapter dbAdapter;
	public static String userID;

	public static String userNum = "";
	public String mdata;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept in a static field so code without a Context can reach one. It is set back to null
		// in onTerminate.
		baseContext = getApplicationContext();
		initHttpClient();
		// addActivity, finishActivity and Exit would hit a null list if called before this line.
		activities = new ArrayList<Activity>();
		// A single Account object is shared by every screen that reads or fills account data.
		account = new Account();
		dbAdapter = DBAdapter.getInstance(this);
		// The database stays open for the life of the process and is closed only in onTerminate.
		dbAdapter.open();
		x.Ext.init(this);
		// Installs (or renews) the bundled time-zone database before any screen needs it.
		sqliteFileToAPK.saveSqliteFile(this);
	}

	private void initHttpClient() {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		// Strict hostname checking requires the certificate name to match the host for https
		// requests.
		sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
		// A thread-safe connection manager lets requests on different threads use the one static
		// client at once.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
		httpClient = new DefaultHttpClient(ccm, params);
		// Both the read timeout and the connect timeout are 50000 ms, that is 50 seconds.
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 50000);
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 50000);
	}

	public enum AccountType {
		Unknown, Master, BB, MOBO, HY, DSL, HSPD, Optus, USSIM
	}

	private static ArrayList<Activity> activities;

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void finishActivity(Activity activity) {
		activities.remove(activity);
	}

	public static ArrayList<Activity> getActivityList() {
		return activities;
	}

	/**
	 * Finishes every registered activity and then empties the registry, so later calls start from
	 * an empty list.
	 */
	public static void Exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	@Override
	public void onTerminate() {
		// Android does not call onTerminate on production devices, so this close is not guaranteed
		// to happen.
		System.out.println("onTerminate");
		dbAdapter.close();
		baseContext = null;
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public RadioButton getRadioContact() {
		return radioContact;
	}

	public void setRadioContact(RadioButton radioContact) {
		this.radioContact = radioContact;
	}

	public RadioButton getRadioCall() {
		return radioCall;
	}

	public void setRadioCall(RadioButton radioCall) {
		this.radioCall = radioCall;
	}

	public RadioButton getRadioVoiceMail() {
		return radioVoiceMail;
	}

	public void setRadioVoiceMail(RadioButton radioVoiceMail) {
		this.radioVoiceMail = radioVoiceMail;
	}

	public RadioButton getRadioSetting() {
		return radioSetting;
	}

	public void setRadioSetting(RadioButton radioSetting) {
		this.radioSetting = radioSetting;
	}

	public EditText getNumEt() {
		return numEt;
	}

	public void setNumEt(EditText numEt) {
		this.numEt = numEt;
	}
}
