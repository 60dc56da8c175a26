package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrivio.softphone.db.DID_SpeedDialDBTool;
import com.galrivio.softphone.fragment.FragmentDebugActivity;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.mvp.view.MyAccount;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.BillingActivity;
import com.galrivio.softphone.ui.BuyVDIDSuccess;
import com.galrivio.softphone.ui.MyAccountActivity;
import com.galrivio.softphone.ui.SettingActivity;
import com.galrivio.softphone.ui.VDIDSetting;
import com.galrivio.softphone.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

/** Jobs 1, 3 and 5: the account page, the caller-ID number and the billing page. */
public class AccountJobsTest extends JobTest {

	/** Opens the drawer from the keypad's settings icon (frames drawn until it is open) and taps one of its rows. */
	static void drawerRow(MainTabActivity main, int row) {
		main.findViewById(R.id.imageButton2131230775).performClick();
		DrawerLayout drawer = main.findViewById(R.id.main_drawer);
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			main.getWindow().getDecorView().draw(canvas);
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		main.findViewById(row).performClick();
	}

	/** The first view under root that shows exactly this text. */
	static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = viewWithText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void myAccountShowsWhatTheServerKeepsForTheUser() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		StubServer.fund("1", "2125550123", 12.5);
		String did = StubServer.giveDid("1", "2125550123", "HK");
		drawerRow(main, R.id.main_drawer_myaccount);
		MyAccount account = JobSupport.open(MyAccount.class, JobSupport.waitForStarted(MyAccount.class));
		TextView balance = account.findViewById(R.id.basic_info_balance);
		JobSupport.waitFor("the account details", () -> balance.getText().length() > 0);
		assertEquals("12.50", balance.getText().toString());
		assertEquals("Pay as you go", ((TextView) account.findViewById(R.id.basic_info_plan)).getText().toString());
		assertEquals(LocalDate.now(ZoneOffset.UTC).plusMonths(1).toString(),
				((TextView) account.findViewById(R.id.basic_info_billcycle)).getText().toString());
		RecyclerView numbers = account.findViewById(R.id.recycler_phone);
		numbers.measure(0, 0);
		numbers.layout(0, 0, 1000, 1000);
		assertEquals(1, numbers.getAdapter().getItemCount());
		View row = numbers.getChildAt(0);
		assertEquals("+852-" + did, ((TextView) row.findViewById(R.id.item_phone)).getText().toString());
		// the number's row opens its settings
		row.performClick();
		Intent settings = JobSupport.waitForStarted(VDIDSetting.class);
		assertTrue(settings.getSerializableExtra("DID").toString().length() > 0);
	}

	@Test
	public void boughtNumberBecomesTheCallerIdShownOnTheMorePages() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		StubServer.fund("1", "2125550123", 20);
		NumberJobsTest.offerFirstNumber(main);
		NumberJobsTest.confirmPrice();
		BuyVDIDSuccess success = JobSupport.open(BuyVDIDSuccess.class, JobSupport.waitForStarted(BuyVDIDSuccess.class));
		String did = new DID_SpeedDialDBTool(JobSupport.app()).getDid("2125550123").get(0).getDID();
		// "done" starts the settings screen with the account page on top; back from that page is the settings screen
		// (Robolectric keeps the one Intent object, which the app re-aims at MyAccountActivity after starting it).
		success.findViewById(R.id.done).performClick();
		JobSupport.waitForStarted(MyAccountActivity.class);
		SettingActivity settings = JobSupport.open(SettingActivity.class, new Intent(JobSupport.app(), SettingActivity.class));
		settings.findViewById(R.id.more).performClick();
		settings.findViewById(R.id.more_phonenumber).performClick();
		ListView choices = settings.findViewById(R.id.num_lv);
		assertEquals(1, choices.getAdapter().getCount());
		shadowOf(choices).performItemClick(0);
		settings.findViewById(R.id.num_done).performClick();
		JobSupport.waitFor("the number to be saved",
				() -> JobSupport.app().getString(R.string.my_number_setsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+86 " + did, ((TextView) settings.findViewById(R.id.more_num)).getText().toString());
		assertEquals(did, Util.getSharedPreferences().getString("inv_phone", ""));
		drawerRow(main, R.id.main_drawer_more);
		FragmentMoreActivity more = JobSupport.open(FragmentMoreActivity.class,
				JobSupport.waitForStarted(FragmentMoreActivity.class));
		assertEquals("+86 " + did, ((TextView) more.findViewById(R.id.more_num)).getText().toString());
	}

	@Test
	public void billingPageOpensForTheSignedInUser() throws Exception {
		StubServer.openAccount("1", "2125550123");
		StubServer.setUserLevel("1", "2125550123", 3);
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		StubServer.fund("1", "2125550123", 7);
		drawerRow(main, R.id.main_drawer_more);
		FragmentMoreActivity more = JobSupport.open(FragmentMoreActivity.class,
				JobSupport.waitForStarted(FragmentMoreActivity.class));
		more.findViewById(R.id.debug).performClick();
		FragmentDebugActivity debug = JobSupport.open(FragmentDebugActivity.class,
				JobSupport.waitForStarted(FragmentDebugActivity.class));
		debug.findViewById(R.id.billing_info).performClick();
		BillingActivity billing = JobSupport.open(BillingActivity.class, JobSupport.waitForStarted(BillingActivity.class));
		String url = shadowOf((WebView) billing.findViewById(R.id.help_infor)).getLastLoadedUrl();
		assertTrue(url, url.contains("token=" + Util.getSharedPreferences().getString("token", "")));
		// the page the WebView loads, as the stand-in serves it for this login
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("Balance: $7.00"));
	}
}
