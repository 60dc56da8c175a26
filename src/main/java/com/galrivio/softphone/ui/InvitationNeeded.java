/*
 * Collects a name and email for a trial-account application, checks both, then posts them with the
 * phone and country code taken from the launching intent. The activity passes itself to MyHttp as
 * the IMyHttp callback, so the result arrives in requestSuccess, which shows the apply button
 * again and opens InvitationSuccess when the response data is "true".
 */
package com.galrivio.softphone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.view.CustomToast;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * @Description: 申请试用账号界面
 * @File: InvitationNeeded.java
 */
public class InvitationNeeded extends BaseActivity implements IMyHttp{
	private EditText name;
	private EditText email;
	private Button applyButton;
    private String phone;
    private String countryCode;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_need);
        // Both extras are sent unchanged with the request and are null when the caller did not
        // supply them.
        phone=getIntent().getStringExtra("phone");
        countryCode=getIntent().getStringExtra("countryCode");
		initView();
	}

	public void initView() {
		name = (EditText) findViewById(R.id.invi_name);
		email = (EditText) findViewById(R.id.invi_email);
		applyButton = (Button) findViewById(R.id.apply);

		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String nameStr = name.getText().toString();
				String emailStr = email.getText().toString();
				Pattern pattern = Pattern
						.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				// The blank check uses trim, so whitespace-only input counts as empty, and the
				// email pattern is only tested once both fields are filled.
				if (nameStr.trim().equals("") || emailStr.trim().equals("")) {
					CustomToast
							.makeText(InvitationNeeded.this,
									R.string.invitation_name_notice,
									Toast.LENGTH_SHORT, 0).show();
				} else {
					// 验证邮箱合法性
					if (!pattern.matcher(emailStr).matches()) {
						CustomToast.makeText(InvitationNeeded.this,
								R.string.invitation_email_notice,
								Toast.LENGTH_SHORT, 0).show();
					} else {

						MyHttp http=new MyHttp(InvitationNeeded.this, InvitationNeeded.this, handler);
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("phone", phone);
						map.put("countryCode", countryCode);
						map.put("name", name.getText().toString());
						map.put("email", email.getText().toString());

						// Hiding the button before the request starts stops repeated taps from
						// sending the application twice.
						applyButton.setVisibility(View.GONE);
						String url= "https://appservice.example/AppMobileV2/NoLogin/ApplySoftPhoneTestUser";
						MyHttpRequestParams data=new MyHttpRequestParams(url, "POST", map, null, 1, false, false);
						http.startRequest(data);

					}
				}
			}
		});
	}
	public void back(View view){
		finish();
	}

	@Override
	public void requestSuccess(RequestResult result) {
		applyButton.setVisibility(View.VISIBLE);

		// Any data other than the exact string "true" leaves the user on this form.
		if(result.data.equals("true")){
			Intent intent =new Intent(this,InvitationSuccess.class);
			startActivity(intent);
		}
	}

	@Override
	public void requestFailed(RequestResult result) {

	}

	@Override
	public void requestException(Exception exception) {

	}
}
