package com.galrivio.softphone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galrivio.softphone.R;

/**
 * Small two-button bubble (copy / delete) that the caller places over a message. The Context it
 * is created with must implement IDialogOnclickInterface; the left button calls leftOnclick(),
 * the right one rightOnclick(). The callbacks dismiss the dialog themselves.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	private IDialogOnclickInterface dialogOnclickInterface;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		dialogOnclickInterface = (IDialogOnclickInterface) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_mydialog);
		findViewById(R.id.ui_mydialog_left).setOnClickListener(this);
		findViewById(R.id.ui_mydialog_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ui_mydialog_left:
			dialogOnclickInterface.leftOnclick();
			break;
		case R.id.ui_mydialog_right:
			dialogOnclickInterface.rightOnclick();
			break;
		default:
			break;
		}
	}

	public interface IDialogOnclickInterface {
		void leftOnclick();

		void rightOnclick();
	}
}
