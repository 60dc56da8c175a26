package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.BindPhoneActivity;
import com.galrivio.softphone.ui.CSSAccountVerifyActivity;
import com.galrivio.softphone.ui.CouponsActivity;
import com.galrivio.softphone.ui.CouponsSuccess;
import com.galrivio.softphone.ui.ExchangeCodeActivity;
import com.galrivio.softphone.ui.InvitationNeeded;
import com.galrivio.softphone.ui.InvitationSuccess;
import com.galrivio.softphone.ui.NewUserVerifyActivity;
import com.galrivio.softphone.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Issue 10: a new phone's account set-up (an existing account, a coupon or trial code), codes, trial application. */
public class AccountSetUpJobsTest extends JobTest {

	/** A phone without an account, from the launcher through its PIN to the new-user choice. */
	static NewUserVerifyActivity newUser(String number) {
		SignInJobsTest.enterPin(SignInJobsTest.pinScreen(SignInJobsTest.loginScreen("United States", number)),
				StubServer.lastPin("1", number));
		return JobSupport.open(NewUserVerifyActivity.class, JobSupport.waitForStarted(NewUserVerifyActivity.class));
	}

	/** A new phone's user taps "new user" and sends the code. */
	static CouponsActivity sendCode(String number, String code) {
		newUser(number).findViewById(R.id.btn_newuser).performClick();
		CouponsActivity coupons = JobSupport.open(CouponsActivity.class, JobSupport.waitForStarted(CouponsActivity.class));
		type(coupons, R.id.edit_coupons, code);
		coupons.findViewById(R.id.btn_coupons).performClick();
		return coupons;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void newUserBindsThePhoneToAnExistingAccountAndSignsIn() {
		String account = StubServer.createAccount("jsmith20250", "Secret-77", "US");
		NewUserVerifyActivity choice = newUser("2125550170");
		choice.findViewById(R.id.btn_galrivio).performClick();
		CSSAccountVerifyActivity verify = JobSupport.open(CSSAccountVerifyActivity.class,
				JobSupport.waitForStarted(CSSAccountVerifyActivity.class));
		String wrong = verify.getString(R.string.cssaccountverify_login_error_2);
		type(verify, R.id.css_accountcontent, "jsmith20251");
		type(verify, R.id.css_pwdcontent, "Secret-77");
		verify.findViewById(R.id.btn_verify).performClick();
		JobSupport.waitFor("the unknown account refused", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		type(verify, R.id.css_accountcontent, "jsmith20250");
		type(verify, R.id.css_pwdcontent, "Secret-78");
		verify.findViewById(R.id.btn_verify).performClick();
		JobSupport.waitFor("the wrong password refused", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		type(verify, R.id.css_pwdcontent, "Secret-77");
		verify.findViewById(R.id.btn_verify).performClick();
		BindPhoneActivity bind = JobSupport.open(BindPhoneActivity.class,
				JobSupport.waitForStarted(BindPhoneActivity.class));
		bind.findViewById(R.id.btn_bind).performClick();
		SignInJobsTest.signedIn();
		assertEquals(account, Util.getSharedPreferences().getString("accountid", ""));
		assertEquals("2125550170", Util.getSharedPreferences().getString("local_number", ""));
	}

	@Test
	public void newUserClaimsATrialCodeFillsTheFormAndSignsIn() {
		String code = StubServer.addCode("mcn_on_trail", 5);
		sendCode("2125550171", code);
		CouponsSuccess success = JobSupport.open(CouponsSuccess.class, JobSupport.waitForStarted(CouponsSuccess.class));
		type(success, R.id.edit_trail_name, "Ann");
		type(success, R.id.edit_trail_email, "ann@example.org");
		type(success, R.id.edit_trail_address, "1 Main St");
		success.findViewById(R.id.account_trail_btn).performClick();
		SignInJobsTest.signedIn();
		assertEquals("ANN@EXAMPLE.ORG", Util.getSharedPreferences().getString("account_email", ""));
		assertEquals("5.00", StubServer.balance("1", "2125550171").toPlainString());
	}

	@Test
	public void exchangeCodeFromTheDrawerCreditsTheAccount() {
		String code = StubServer.addCode("coupon", 10);
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550174");
		ExchangeCodeActivity exchange = SignInJobsTest.fromDrawer(main, R.id.main_drawer_exchange,
				ExchangeCodeActivity.class);
		type(exchange, R.id.exchangecode_edit, code);
		exchange.findViewById(R.id.exchangecode_btn).performClick();
		JobSupport.waitFor("the success image", () -> exchange.findViewById(R.id.second_layout).isShown());
		assertEquals("10.00", StubServer.balance("1", "2125550174").toPlainString());
	}

	@Test
	public void numberNeedingAnInvitationAppliesForATrialAccount() {
		StubServer.invitationOnly(true);
		SignInJobsTest.requestPin(SignInJobsTest.loginScreen("United States", "2125550175"));
		InvitationNeeded apply = JobSupport.open(InvitationNeeded.class, JobSupport.waitForStarted(InvitationNeeded.class));
		type(apply, R.id.invi_name, "Ann Lee");
		type(apply, R.id.invi_email, "ann@example.org");
		apply.findViewById(R.id.apply).performClick();
		JobSupport.waitForStarted(InvitationSuccess.class);
		assertEquals(Arrays.asList("trial application +1 2125550175 Ann Lee <ann@example.org>"), StubServer.outbox());
	}

	@Test
	public void aClaimedCodeGetsTheAlreadyClaimedDialog() {
		String code = StubServer.addCode("coupon", 10);
		sendCode("2125550172", code);
		JobSupport.waitForStarted(CouponsSuccess.class);
		sendCode("2125550173", code);
		String claimed = JobSupport.app().getString(R.string.coupons_get_already);
		JobSupport.waitFor("the already-claimed dialog", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView message = dialog == null ? null : dialog.findViewById(R.id.ui_bbdialog_message);
			return dialog.isShowing() && message != null && claimed.equals(message.getText().toString());
		});
	}
}
