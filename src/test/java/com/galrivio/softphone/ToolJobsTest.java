package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrivio.softphone.fragment.FragmentEvaluateActivity;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.FragmentVersionActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.AttentionToUsActivity;
import com.galrivio.softphone.ui.ConditionActivity;
import com.galrivio.softphone.ui.GuideActivity;
import com.galrivio.softphone.ui.HelpDocActivity;
import com.galrivio.softphone.ui.MaskingActivity;
import com.galrivio.softphone.ui.PushActivity;
import com.galrivio.softphone.ui.ReferralActivity;
import com.galrivio.softphone.ui.ReferralPosterActivity;
import com.galrivio.softphone.ui.UnitConversionActivity;
import com.galrivio.softphone.ui.UnitsActivity;
import com.galrivio.softphone.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tools and information pages of the drawer and of "More": currency converter, refer friends, share or
 * rate the app, news, help, terms, about and follow us; the keypad tutorial and the ads.
 */
public class ToolJobsTest extends JobTest {

	/** Taps the view and opens the screen it started. */
	static <T extends Activity> T tap(View view, Class<T> screen) {
		view.performClick();
		return JobSupport.open(screen, JobSupport.waitForStarted(screen));
	}

	/** The converter's row: "amount FROM = amount TO". */
	private static String conversion(UnitConversionActivity tool) {
		View rows = tool.findViewById(R.id.exchangerate_message);
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 800);
		View row = ((ViewGroup) rows).getChildAt(0);
		return ((TextView) row.findViewById(R.id.unit_context_left)).getText() + " "
				+ ((TextView) row.findViewById(R.id.unit_name_left)).getText() + " = "
				+ ((TextView) row.findViewById(R.id.unit_context_right)).getText() + " "
				+ ((TextView) row.findViewById(R.id.unit_name_right)).getText();
	}

	@Test
	public void currencyConverterConvertsTheTypedAmountToThePickedCountry() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		UnitConversionActivity tool = tap(main.findViewById(R.id.main_drawer_units), UnitConversionActivity.class);
		JobSupport.waitFor("the rates", () -> !Util.getSharedPreferences().getString("ExchangeRate", "").isEmpty());
		tool.findViewById(R.id.mySecond).performClick();
		ListView countries = shadowOf(JobSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals("Korea", countries.getAdapter().getItem(4));
		countries.performItemClick(null, 4, 4);
		((EditText) tool.findViewById(R.id.edt_amount)).setText("25");
		assertEquals("25 USD = 33375.00 KRW", conversion(tool));
		tool.findViewById(R.id.exchange).performClick();
		assertEquals("25 KRW = 0.02 USD", conversion(tool));

		// its units: the currency, shown; switching the tool off takes it from the drawer
		UnitsActivity units = tap(tool.findViewById(R.id.done), UnitsActivity.class);
		RecyclerView list = units.findViewById(R.id.recycler_units);
		assertEquals(1, list.getAdapter().getItemCount());
		units.findViewById(R.id.units_switch).performClick();
		assertFalse(Util.getSharedPreferences().getBoolean("units_switch", true));
		MainTabActivity again = JobSupport.open(MainTabActivity.class, new Intent(JobSupport.app(), MainTabActivity.class));
		assertEquals(View.GONE, again.findViewById(R.id.main_drawer_units).getVisibility());
	}

	@Test
	public void ratesAreKeptADayThenAskedAgain() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		// the rates of yesterday's answer, 23 hours old: one USD was 7 CNY
		long asked = System.currentTimeMillis() - 23 * 3600 * 1000L;
		Util.getSharedPreferences().edit()
				.putString("ExchangeRate", "{\"isSuccess\":true,\"Data\":{\"From\":\"USD\",\"Rates\":{\"CNY\":\"7\"}}}")
				.putLong("ExchangeRateLastTime", asked).commit();
		UnitConversionActivity tool = tap(main.findViewById(R.id.main_drawer_units), UnitConversionActivity.class);
		((EditText) tool.findViewById(R.id.edt_amount)).setText("2");
		long quiet = System.currentTimeMillis() + 1000;
		JobSupport.waitFor("a second without a request", () -> System.currentTimeMillis() > quiet);
		assertEquals("2 USD = 14.00 CNY", conversion(tool));
		assertEquals(asked, Util.getSharedPreferences().getLong("ExchangeRateLastTime", 0));
		tool.finish();

		Util.getSharedPreferences().edit()
				.putLong("ExchangeRateLastTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		tool = tap(main.findViewById(R.id.main_drawer_units), UnitConversionActivity.class);
		((EditText) tool.findViewById(R.id.edt_amount)).setText("2");
		UnitConversionActivity fresh = tool;
		JobSupport.waitFor("today's rates", () -> conversion(fresh).equals("2 USD = 14.24 CNY"));
	}

	@Test
	public void referralSharesTheLinkAndPostersBySmsMailWeChatAndFacebook() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		shadowOf(JobSupport.app().getPackageManager()).addActivityIfNotPresent(weChat);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			send.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(JobSupport.app().getPackageManager()).addIntentFilterForActivity(weChat, send);

		ReferralActivity referral = tap(main.findViewById(R.id.main_drawer_referral), ReferralActivity.class);
		ViewPager posters = referral.findViewById(R.id.referral_viewpager);
		JobSupport.waitFor("the posters", () -> posters.getAdapter() != null);
		assertEquals(2, posters.getAdapter().getCount());
		posters.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		posters.layout(0, 0, 480, 600);
		View poster = posters.getChildAt(0);
		ReferralPosterActivity page = tap(poster, ReferralPosterActivity.class);
		String pageUrl = shadowOf((WebView) page.findViewById(R.id.referral_poster)).getLastLoadedUrl();
		assertTrue(pageUrl, pageUrl.matches("https://appservice.example/AppMobileV2/Referral/poster/\\w+/[12].html"));

		Intent sms = share(referral, R.id.referral_shared_sms);
		assertEquals("smsto:", sms.getDataString());
		assertEquals(referral.getString(R.string.share_sms_content), sms.getStringExtra("sms_body"));
		Intent mail = share(referral, R.id.referral_shared_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());

		referral.findViewById(R.id.referral_shared_wechat).performClick();
		String link = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_url)).getText().toString();
		assertTrue(link, link.matches("https://appservice.example/AppMobileV2/Referral/\\w+\\?lang=en"));
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		Intent[] weChatShare = new Intent[1];
		JobSupport.waitFor("the WeChat client", () -> (weChatShare[0] = shadowOf(JobSupport.app()).getNextStartedActivity()) != null
				&& "com.tencent.mm".equals(weChatShare[0].getPackage()));
		assertTrue(weChatShare[0].getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		Intent facebook = share(referral, R.id.referral_shared_facebook).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
	}

	@Test
	public void offlineOnlyTheSmsShareOfTheReferralGoesAhead() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		ReferralActivity referral = tap(main.findViewById(R.id.main_drawer_referral), ReferralActivity.class);
		JobSupport.waitFor("the link", () -> ((ViewPager) referral.findViewById(R.id.referral_viewpager)).getAdapter() != null);
		shadowOf((ConnectivityManager) JobSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Dialog before = ShadowDialog.getLatestDialog();
		referral.findViewById(R.id.referral_shared_facebook).performClick();
		assertEquals(referral.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == before);
		assertEquals("smsto:", share(referral, R.id.referral_shared_sms).getDataString());
	}

	/** Taps a share button, confirms the dialog and returns what the app started. */
	private static Intent share(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ui_bbdialog_negative).performClick();
		assertFalse(confirm.isShowing());
		Intent started = shadowOf(JobSupport.app()).getNextStartedActivity();
		while (started != null && started.getComponent() != null) { // the keypad's own screens
			started = shadowOf(JobSupport.app()).getNextStartedActivity();
		}
		assertNotNull(started);
		return started;
	}

	@Test
	public void shareOrRateTheApp() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		FragmentEvaluateActivity evaluate = tap(main.findViewById(R.id.main_drawer_evaluate),
				FragmentEvaluateActivity.class);
		shadowOf(JobSupport.app()).clearNextStartedActivities();
		evaluate.findViewById(R.id.invite_sms).performClick();
		Intent sms = shadowOf(JobSupport.app()).getNextStartedActivity();
		assertEquals(evaluate.getString(R.string.share_sms_content), sms.getStringExtra("sms_body"));
		evaluate.findViewById(R.id.invite_email).performClick();
		Intent facebook = shadowOf(JobSupport.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).startsWith(evaluate.getString(R.string.share_sms_content)));
		evaluate.findViewById(R.id.evaluate_mobo).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.galrivio.softphone",
				shadowOf(JobSupport.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void keypadTutorialOnFirstUseThenTheAdsTheServerLists() {
		StubServer.addAd("summer", 3);
		StubServer.addTextAd("Top up this week: 10% extra", "Top up", "Later");
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");

		// left with Back, the tutorial comes again; tapped through its three pictures, it does not
		JobSupport.open(MaskingActivity.class, JobSupport.waitForStarted(MaskingActivity.class)).onBackPressed();
		JobSupport.open(MainTabActivity.class, new Intent(JobSupport.app(), MainTabActivity.class));
		MaskingActivity mask = JobSupport.open(MaskingActivity.class, JobSupport.waitForStarted(MaskingActivity.class));
		for (int tap = 0; tap < 3; tap++) {
			mask.findViewById(R.id.mask_layout).performClick();
		}
		assertTrue(mask.isFinishing());
		MainTabActivity again = JobSupport.open(MainTabActivity.class, new Intent(JobSupport.app(), MainTabActivity.class));
		JobSupport.waitFor("the keypad", () -> again.getSupportFragmentManager().findFragmentByTag("keypad") != null);
		assertNull(shadowOf(JobSupport.app()).getNextStartedActivity());

		Dialog textAd = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			TextView message = shown.findViewById(R.id.ui_bbdialog_message);
			if (message != null && "Top up this week: 10% extra".equals(message.getText().toString())) {
				textAd = shown;
			}
		}
		assertEquals("Top up", ((TextView) textAd.findViewById(R.id.ui_bbdialog_negative)).getText().toString());
		textAd.findViewById(R.id.ui_bbdialog_negative).performClick();
		assertFalse(textAd.isShowing());

		// the ad package downloads in the background; each return to the keypad looks for it
		JobSupport.waitFor("the ad bar", () -> {
			((RadioButton) again.findViewById(R.id.main_tab_calllog)).setChecked(true);
			((RadioButton) again.findViewById(R.id.main_tab_keypad)).setChecked(true);
			return again.findViewById(R.id.main_tab_adbar).getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void newsHelpTermsAboutAndFollowUs() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		FragmentMoreActivity more = tap(main.findViewById(R.id.main_drawer_more), FragmentMoreActivity.class);

		PushActivity news = tap(more.findViewById(R.id.push), PushActivity.class);
		WebView page = news.findViewById(R.id.wb);
		assertEquals("http://cms.vendor.example/dcms/a/app/voip/us/en/index.html", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, news.findViewById(R.id.flipper).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.push_blank_page).getVisibility());

		HelpDocActivity help = tap(more.findViewById(R.id.help_doc), HelpDocActivity.class);
		assertEquals(help.getString(R.string.help_url),
				shadowOf((WebView) help.findViewById(R.id.help_infor)).getLastLoadedUrl());
		ConditionActivity terms = tap(more.findViewById(R.id.condition), ConditionActivity.class);
		assertEquals("http://www.softphone-provider.example/bb/app_terms/MOBO_App_Terms_us.htm",
				shadowOf((WebView) terms.findViewById(R.id.webview_condition)).getLastLoadedUrl());

		FragmentVersionActivity about = tap(more.findViewById(R.id.version), FragmentVersionActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versin_name)).getText().toString());
		GuideActivity guide = tap(about.findViewById(R.id.about_guide), GuideActivity.class);
		assertEquals(0, ((ViewPager) guide.findViewById(R.id.guide_viewpager)).getCurrentItem());

		AttentionToUsActivity followUs = tap(main.findViewById(R.id.main_drawer_attention), AttentionToUsActivity.class);
		assertEquals("softphone.us", ((TextView) followUs.findViewById(R.id.facebook_edit)).getText().toString());
	}
}
