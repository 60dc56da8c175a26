/*
 * Shows the fixed confirmation screen that InvitationNeeded opens after a trial-account
 * application succeeds.
 */
package com.galrivio.softphone.ui;

import android.os.Bundle;

import com.galrivio.softphone.R;

/**   
 * @Description: 申请试用账号成功界面
 * @File: InvitationSuccess.java 
 */
public class InvitationSuccess extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_success);
	}
}
