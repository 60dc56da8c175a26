package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.RechargeActivity;
import com.galrivio.softphone.ui.RechargePassword;
import com.galrivio.softphone.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Job 4: a dealer tops up a user's phone from the dealer's balance. */
public class DealerJobsTest extends JobTest {

	private static final String DEALER = "5550000000";

	/** A user with an account, and the dealer signed in on the dealer's phone: drawer ▸ top-up. */
	private static RechargePassword openTopUp() {
		StubServer.openAccount("1", "2125550123");
		MainTabActivity main = JobSupport.signIn("1", "US", DEALER);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_drawer_recharge).getVisibility());
		AccountJobsTest.drawerRow(main, R.id.main_drawer_recharge);
		return JobSupport.open(RechargePassword.class, JobSupport.waitForStarted(RechargePassword.class));
	}

	private static void enterPassword(RechargePassword screen, String password) {
		((EditText) screen.findViewById(R.id.pw_edit)).setText(password);
		AccountJobsTest.viewWithText(screen.getWindow().getDecorView(), screen.getString(R.string.ok)).performClick();
	}

	/** Signs the dealer in with the right password; the top-up screen opens. */
	private static RechargeActivity signInDealer(RechargePassword screen) {
		enterPassword(screen, StubServer.dealerPassword(DEALER));
		return JobSupport.open(RechargeActivity.class, JobSupport.waitForStarted(RechargeActivity.class));
	}

	/** Types the phone, picks the amount and confirms; returns the dialog the answer brings. */
	private static Dialog topUp(RechargeActivity screen, String phone, int amountView) {
		((EditText) screen.findViewById(R.id.local_number_validation)).setText(phone);
		screen.findViewById(amountView).performClick();
		screen.findViewById(R.id.recharge_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ui_bbdialog_negative).performClick();
		// the answer's dialog, not the wait dialog shown meanwhile
		JobSupport.waitFor("the answer", () -> ShadowDialog.getLatestDialog() != confirm
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_message) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.ui_bbdialog_message)).getText().toString();
	}

	@Test
	public void dealerSeesTheBalanceAndTopsUpAUsersPhone() {
		StubServer.fundDealer(DEALER, 100);
		RechargeActivity screen = signInDealer(openTopUp());
		assertEquals("$100.0", ((TextView) screen.findViewById(R.id.balance)).getText().toString());
		Dialog done = topUp(screen, "2125550123", R.id.rechar_50);
		assertTrue(message(done), message(done).contains("$50.00"));
		assertEquals(new BigDecimal("50.00"), StubServer.balance("1", "2125550123"));
		done.findViewById(R.id.ui_bbdialog_negative).performClick();
		assertEquals("$50.0", ((TextView) screen.findViewById(R.id.balance)).getText().toString());
	}

	@Test
	public void threeWrongPasswordsLockTheTopUpForTheDay() {
		StubServer.fundDealer(DEALER, 100);
		RechargePassword screen = openTopUp();
		for (int i = 1; i <= 3; i++) {
			int attempt = i;
			enterPassword(screen, "0000000" + i);
			JobSupport.waitFor("failure " + i, () -> Util.getSharedPreferences().getInt("dealerErrorTime", 0) == attempt);
			assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		}
		// the right password no longer goes out, on this screen nor on a new one the same day
		enterPassword(screen, StubServer.dealerPassword(DEALER));
		assertEquals(screen.getString(R.string.recharpw_error_times), ShadowToast.getTextOfLatestToast());
		RechargePassword again = JobSupport.open(RechargePassword.class, new Intent(JobSupport.app(), RechargePassword.class));
		enterPassword(again, StubServer.dealerPassword(DEALER));
		assertEquals(screen.getString(R.string.recharpw_error_times), ShadowToast.getTextOfLatestToast());
		JobSupport.waitFor("requests to settle", () -> true);
		for (Intent next; (next = shadowOf(JobSupport.app()).getNextStartedActivity()) != null;) {
			assertNotEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void lowDealerBalanceIsWarnedAndTheServerRefusesWhatItDoesNotCover() {
		StubServer.fundDealer(DEALER, 10);
		RechargeActivity screen = signInDealer(openTopUp());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.rechar_dialog_balanceshort_message), message(warning));
		warning.findViewById(R.id.ui_bbdialog_positive).performClick();
		assertEquals(screen.getString(R.string.rechar_dialog_fail_account), message(topUp(screen, "3105550199",
				R.id.rechar_20)));
		assertEquals(screen.getString(R.string.rechar_dialog_fail), message(topUp(screen, "2125550123", R.id.rechar_20)));
		assertEquals(new BigDecimal("0.00"), StubServer.balance("1", "2125550123"));
		assertEquals("$10.0", ((TextView) screen.findViewById(R.id.balance)).getText().toString());
	}
}
