/*
 * Shows the app's call log list, read from DBAdapter. The view is inflated and set up only once
 * and reused across onCreateView calls. A background thread loads the list, and a Handler sets the
 * adapter. A "CALL_LOG_CHANGE" broadcast reloads the list and clears the keypad number. Tapping a
 * row dials it through CallOperation_v2. A long press asks for confirmation, then removes the
 * entry from the list and deletes its system call-log row, log file and database row.
 */
package com.galrivio.softphone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.CallLogBean;
import com.galrivio.softphone.service.ListenerCallsService;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.util.CallLogAdapter;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.DrawerUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.BBDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 通话记录
 * */
public class FragmentCallLog extends Fragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,View.OnClickListener{
	/**
	 * Static number-type labels passed to every database query; loaded in init and nulled in
	 * onDestroy.
	 */
	public static String[] numberLabels;
	
	private View viewFragment = null;
	private CallLogAdapter callLogAdapter = null;
	private ArrayList<CallLogBean> callLogsList = new ArrayList<CallLogBean>();
	
	private BroadcastReceiver receiver = null;
	private DBAdapter database = null;

	private TextView callLogTitleTv;
	private ListView callLogsLv;
	private ImageView imgSetting;
	
	private CallOperation_v2 callOperation = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setSkin must run first because it looks up the views the later steps use. init must run
		// before initData so that db2List has the labels.
		if(viewFragment == null){
			viewFragment = inflater.inflate(R.layout.activity_callogs, null);
			
			setSkin();
			init();
			initData();
			setOnClickListener();
		}
		return viewFragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
	    // Adds a placeholder entry so the saved bundle is not empty before the superclass saves
	    // its state.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
	
	private void init(){
		numberLabels = getActivity().getResources().getStringArray(R.array.number_type);
	}
	
	/**
	 * 初始化数据~
	 * */
	private void initData() {
		if(database == null){
			database = DBAdapter.getInstance(getActivity());
		}
		
		// Loads off the UI thread and then hands over to handler for the view work. A list that is
		// already filled is reused.
		new Thread(){
			@Override
			public void run() {
				//第一次打开通话记录,造数据~
				if(callLogsList.size() <= 0){
					callLogsList = db2List();
				}
				
				
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		callOperation = new CallOperation_v2(getActivity());
		
		//接受广播,重新得到数据源~
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver can run before initData sets database, so it is fetched again here
				// if needed.
				if(database == null){
					database = DBAdapter.getInstance(getActivity());
				}
				
				if(callLogAdapter != null) callLogAdapter = null;
				DialerLog.d("FragmentCallog-----","收到广播开始刷新通话记录");
				callLogsList = db2List();
				// The keypad number is cleared only when the reloaded list has at least one entry.
				if(FragmentKeyboard.numEt!=null && callLogsList!=null && callLogsList.size()>0 ){
					//设置拨号盘为空
					DialerLog.d("FragmentCallog-----","收到广播后的通话记录刷新成功");
					FragmentKeyboard.numEt.setText("");
				}
				callLogAdapter = new CallLogAdapter(getActivity(), callLogsList);
				
				callLogsLv.setAdapter(callLogAdapter);
				callLogAdapter.notifyDataSetChanged();
			}
		};
		
		IntentFilter filter = new IntentFilter("com.galrivio.softphone.CALL_LOG_CHANGE");
		getActivity().registerReceiver(receiver, filter);
		
	}
	
	private void setOnClickListener(){
		callLogsLv.setOnItemClickListener(this);
		
		callLogsLv.setOnItemLongClickListener(this);
		
		imgSetting.setOnClickListener(this);
	}
	
	
	
	private ArrayList<CallLogBean> db2List(){
		// Also assigns the field. A null or empty result is replaced by a new empty list, so
		// callers never get null.
		callLogsList = database.getCallLogs(numberLabels);
		
		if(callLogsList == null || callLogsList.size() <= 0){
			return new ArrayList<CallLogBean>();
		}
		return callLogsList;
	}
	
	/**
	 * Built with no Looper argument, so it runs on the looper of the thread that creates the
	 * fragment, not on the loader thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			callLogAdapter = new CallLogAdapter(getActivity(), callLogsList);
			callLogsLv.setAdapter(callLogAdapter);
			return false;
		}
	});
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CallLogBean call = callLogsList.get(position);
		String phoneNum = call.getCallLogCallsNumber();
		
		//拨号操作~
		if(!Util.callClick() || phoneNum == null || phoneNum.trim().equals("")){
			return ;
		}
		
		// Set before makeCall so the call is marked as coming from the call log page.
		MyApplication.CallPage = "CallPage_CallLog";
		callOperation.makeCall(phoneNum, null);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		CallLogBean call = callLogsList.get(position);
		long rowId = call.getCallLogCallsID();
		
		showDeleteDialog(rowId,position);
		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}
	
	/**
	 * 弹出对话框
	 * @param position 需要删除的item位置
	 * */
	private void showDeleteDialog(final long id,final int position){
		BBDialog.Builder builder = new BBDialog.Builder(getActivity()); 
		builder.setMessage(R.string.delete_calllog_content);

		// The positive button carries the cancel label and only closes the dialog; deleting is on
		// the negative button.
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton(R.string.del,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						//从集合中删除该通话记录
						callLogsList.remove(position);
						
						//刷新
						callLogAdapter.notifyDataSetChanged();
						
						if(database == null){
							database = DBAdapter.getInstance(getActivity());
						}
						Cursor callLog = database.getCallLog((int)id);
						try {
							if (callLog != null) {
								if (callLog.moveToFirst()) {
									// Only when column 9 holds 3 is the system call-log row whose
									// id is in column 10 deleted too.
									if (callLog.getInt(9) == 3) {
										Long rowId = callLog.getLong(10);
										ListenerCallsService.isChangeCallLog = false;
										getActivity().getContentResolver().delete(
												CallLog.Calls.CONTENT_URI,
												CallLog.Calls._ID + "=" + rowId,
												null);
									}
									// The log file and the local database row are deleted only
									// while external storage is mounted.
									if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
										File file = new File(MyApplication.baseContext.getExternalFilesDir(null).getAbsolutePath()
													+ File.separator + "SoftPhone"
													+ File.separator + "logs/"
													+ callLog.getString(15) + ".txt");
										
										if (file.exists()) {
											file.delete();
										}
										database.deleteOneCallLog((int)id);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The cursor is closed whether or not a step above threw.
							if (callLog != null) {
								callLog.close();
							}
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Detaches the cached view so that the next onCreateView can add it to a new parent.
		ViewGroup parent = (ViewGroup) viewFragment.getParent();
		if(parent != null){
			parent.removeView(viewFragment);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(callLogTitleTv,callLogsLv);
		
		//注销广播
		Util.unregisterReceiver(getActivity(), receiver);
		// Cleared here so a later instance reloads them in init.
		numberLabels = null;
		callLogsList = null;
	}
	
	/***
	 * 换肤
	 * ***/

	private void setSkin() {

		RelativeLayout topRelativeLayout = (RelativeLayout) viewFragment
				.findViewById(R.id.title);
		// Skin image for the title bar, loaded through UIControl.
		UIControl.setViewBackGroundRes(topRelativeLayout, "bg_navbar.webp", null,
				null);
		
		callLogTitleTv = (TextView) viewFragment.findViewById(R.id.calllogs_title);
		callLogsLv = (ListView) viewFragment.findViewById(R.id.calllogs_listView);
		imgSetting = (ImageView) viewFragment.findViewById(R.id.calllogs_back);
		
		
		callLogTitleTv.setTextColor(UIControl.createColorSelector(getActivity(), "common_navbar_title", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calllogs_back:
			// The calllogs_back image opens the side drawer.
			DrawerUtil.openDrawer();
			break;
		default:
			break;
		}
	}
	
}
