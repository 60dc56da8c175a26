package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.entity.DID;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.BuyVDIDSuccess;
import com.galrivio.softphone.ui.ChooseVDIDNumber;
import com.galrivio.softphone.ui.IntroduceVDIDActivity;
import com.galrivio.softphone.ui.MyAccountActivity;
import com.galrivio.softphone.ui.VDIDNumberListActivity;
import com.galrivio.softphone.ui.VDIDSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

/** Job 2: the user's virtual numbers: list, buy after the price dialog, route, release. */
public class NumberJobsTest extends JobTest {

	/** Drawer ▸ numbers ▸ "Add more" ▸ the first country ▸ the numbers for sale; taps the first and its buy button. */
	static ChooseVDIDNumber offerFirstNumber(MainTabActivity main) {
		AccountJobsTest.drawerRow(main, R.id.main_drawer_numbers);
		VDIDNumberListActivity list = JobSupport.open(VDIDNumberListActivity.class,
				JobSupport.waitForStarted(VDIDNumberListActivity.class));
		((View) AccountJobsTest.viewWithText(list.getWindow().getDecorView(), "Add more").getParent()).performClick();
		IntroduceVDIDActivity intro = JobSupport.open(IntroduceVDIDActivity.class,
				JobSupport.waitForStarted(IntroduceVDIDActivity.class));
		intro.findViewById(R.id.btn_selected).performClick();
		ChooseVDIDNumber choose = JobSupport.open(ChooseVDIDNumber.class,
				JobSupport.waitForStarted(ChooseVDIDNumber.class));
		ListView numbers = choose.findViewById(R.id.choose_numbers);
		JobSupport.waitFor("the numbers for sale", () -> numbers.getAdapter().getCount() == 5);
		shadowOf(numbers).populateItems();
		shadowOf(numbers).performItemClick(0);
		shadowOf(numbers).populateItems();
		numbers.getChildAt(0).findViewById(R.id.buy).performClick();
		return choose;
	}

	/** Confirms the price dialog; returns its text. */
	static String confirmPrice() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.ui_bbdialog_message)).getText().toString();
		dialog.findViewById(R.id.ui_bbdialog_negative).performClick();
		return text;
	}

	@Test
	public void purchaseIsRefusedWhenTheBalanceIsShort() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		offerFirstNumber(main);
		assertTrue(confirmPrice().contains("usd 5.00/month"));
		// back to the account pages (SettingActivity, MyAccountActivity on top of it)
		JobSupport.waitForStarted(MyAccountActivity.class);
		assertEquals(JobSupport.app().getString(R.string.buy_fail) + "103", ShadowToast.getTextOfLatestToast());
		assertTrue(new DID_SpeedDialDBTool(JobSupport.app()).getDid("2125550123").isEmpty());
		assertEquals(new BigDecimal("0.00"), StubServer.balance("1", "2125550123"));
	}

	@Test
	public void fundedUserBuysANumberAndSeesItOnTheAccountPage() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		StubServer.fund("1", "2125550123", 20);
		ChooseVDIDNumber choose = offerFirstNumber(main);
		String number = ((TextView) ((ListView) choose.findViewById(R.id.choose_numbers)).getChildAt(0)
				.findViewById(R.id.vdid_number)).getText().toString();
		confirmPrice();
		BuyVDIDSuccess success = JobSupport.open(BuyVDIDSuccess.class, JobSupport.waitForStarted(BuyVDIDSuccess.class));
		assertEquals(new BigDecimal("15.00"), StubServer.balance("1", "2125550123"));
		List<DID> mine = new DID_SpeedDialDBTool(JobSupport.app()).getDid("2125550123");
		assertEquals(1, mine.size());
		assertEquals(number, mine.get(0).getDID());
		success.findViewById(R.id.done).performClick();
		MyAccountActivity account = JobSupport.open(MyAccountActivity.class,
				JobSupport.waitForStarted(MyAccountActivity.class));
		TextView balance = account.findViewById(R.id.billing_content);
		JobSupport.waitFor("the balance", () -> balance.getText().toString().endsWith("15.00"));
		ListView dids = account.findViewById(R.id.lv_number);
		assertEquals(1, dids.getAdapter().getCount());
	}

	@Test
	public void numberReleasedFromTheAccountPageLeavesItsListEmpty() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		StubServer.fund("1", "2125550123", 20);
		offerFirstNumber(main);
		confirmPrice();
		JobSupport.open(BuyVDIDSuccess.class, JobSupport.waitForStarted(BuyVDIDSuccess.class))
				.findViewById(R.id.done).performClick();
		MyAccountActivity account = JobSupport.open(MyAccountActivity.class,
				JobSupport.waitForStarted(MyAccountActivity.class));
		ListView dids = account.findViewById(R.id.lv_number);
		shadowOf(dids).performItemClick(0);
		Intent toSetting = JobSupport.waitForStarted(VDIDSetting.class);
		VDIDSetting setting = JobSupport.open(VDIDSetting.class, toSetting);
		setting.findViewById(R.id.did_layout).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		JobSupport.waitFor("the release", () -> setting.isFinishing());
		shadowOf(account).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		JobSupport.waitFor("the reload", () -> dids.getAdapter().getCount() == 0);
		assertEquals(0, dids.getCount());
	}

	@Test
	public void accountPageFillsInWhenItsNumbersCannotBeHad() {
		JobSupport.signIn("1", "US", "2125550123");
		StubServer.fund("1", "2125550123", 20);
		StubServer.failNext("/appmobilev2/mercury/getappvdidinfoandsdinfo");
		MyAccountActivity account = JobSupport.open(MyAccountActivity.class,
				new Intent(JobSupport.app(), MyAccountActivity.class));
		Dialog wait = ShadowDialog.getLatestDialog();
		TextView balance = account.findViewById(R.id.billing_content);
		JobSupport.waitFor("the balance", () -> balance.getText().toString().endsWith("20.00"));
		assertFalse(wait.isShowing());
	}

	@Test
	public void numberIsRoutedToTheAppAndThenReleased() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		StubServer.giveDid("1", "2125550123", "HK");
		VDIDSetting setting = openMyNumber(main);
		// where its calls ring: from the mobile phone to the app
		setting.findViewById(R.id.select_call_layout).performClick();
		setting.findViewById(R.id.incoming_call).findViewWithTag(1).performClick();
		setting.findViewById(R.id.submit_chang).performClick();
		JobSupport.waitFor("the route change", () -> JobSupport.app().getString(R.string.number_setting_change_route_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(setting.isFinishing());
		assertEquals("SIP", new DID_SpeedDialDBTool(JobSupport.app()).getDid("2125550123").get(0).getJumpto());
		// release: a long press on the number, confirmed
		setting = openMyNumber(main);
		assertEquals(setting.getString(R.string.bb_mobile),
				((TextView) setting.findViewById(R.id.select_call)).getText().toString());
		setting.findViewById(R.id.did_layout).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		JobSupport.waitFor("the release", () -> JobSupport.app().getString(R.string.number_setting_unbind_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new DID_SpeedDialDBTool(JobSupport.app()).getDid("2125550123").isEmpty());
	}

	/** Drawer ▸ numbers: the user's one number, tapped. */
	private static VDIDSetting openMyNumber(MainTabActivity main) {
		AccountJobsTest.drawerRow(main, R.id.main_drawer_numbers);
		VDIDNumberListActivity list = JobSupport.open(VDIDNumberListActivity.class,
				JobSupport.waitForStarted(VDIDNumberListActivity.class));
		ListView mine = list.findViewById(R.id.lv_number);
		JobSupport.waitFor("the user's number", () -> mine.getAdapter().getCount() == 1);
		shadowOf(mine).performItemClick(0);
		return JobSupport.open(VDIDSetting.class, JobSupport.waitForStarted(VDIDSetting.class));
	}
}
