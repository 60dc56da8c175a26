package com.galrivio.softphone.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * Debug list of the stored calls (number and time). A tap opens SipLogActivity with the SIP log
 * of that call, read from SoftPhone/logs/<sip_file>.txt under the app's external files
 * directory; a call without such a file opens it with no log.
 */
public class CallLogsInfo extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/** Index of "sip_file" in DBAdapter.logs_projection. */
	private static final int SIP_FILE_INDEX = 15;

	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_calllogsinfo);
		ImageView back = (ImageView) findViewById(R.id.ui_calllogsinfo_back);
		back.setOnClickListener(this);

		cursor = DBAdapter.getInstance(this).getAllCallLogs();
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, cursor, new String[] {
						"number", "date" }, new int[] { android.R.id.text1,
						android.R.id.text2 }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor c, int columnIndex) {
				if (columnIndex == c.getColumnIndex("date")) {
					((TextView) view).setText(DateFormat.getDateTimeInstance()
							.format(new Date(c.getLong(columnIndex))));
					return true;
				}
				return false;
			}
		});
		ListView list = (ListView) findViewById(R.id.ui_calllogsinfo_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		cursor.moveToPosition(position);
		File file = new File(MyApplication.baseContext.getExternalFilesDir(null)
				.getAbsolutePath()
				+ File.separator + "SoftPhone"
				+ File.separator + "logs/"
				+ cursor.getString(SIP_FILE_INDEX) + ".txt");
		Intent intent = new Intent(this, SipLogActivity.class);
		intent.putExtra("activity", "CallLogsInfo");
		intent.putExtra("byte", readFile(file));
		startActivity(intent);
	}

	/**
	 * The file's bytes, or null when it cannot be read.
	 */
	private byte[] readFile(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ui_calllogsinfo_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cursor.close();
	}
}
