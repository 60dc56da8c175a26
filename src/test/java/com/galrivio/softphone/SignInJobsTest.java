package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrivio.softphone.api.SipProfile;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.ConditionActivity;
import com.galrivio.softphone.ui.GuideActivity;
import com.galrivio.softphone.ui.LanguageActivity;
import com.galrivio.softphone.ui.LoginActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.ui.PushActivity;
import com.galrivio.softphone.ui.SelectLoginCountry;
import com.galrivio.softphone.ui.ValidationActivity;
import com.galrivio.softphone.ui.updateVersionDescribeActivity;
import com.galrivio.softphone.util.Util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import sipstub.SipStandIn;

/** Issue 10: the guide, signing in by SIM and by phone number, from the launcher to the main screen. */
public class SignInJobsTest extends JobTest {

	/** The launcher's first screen, as Android opens it. */
	static GuideActivity launch() {
		Intent launch = JobSupport.app().getPackageManager()
				.getLaunchIntentForPackage(JobSupport.app().getPackageName());
		return JobSupport.open(GuideActivity.class, launch);
	}

	/** The guide's start button, on its last page. */
	static void start(GuideActivity guide) {
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.vp_btn).performClick();
	}

	/** From the launcher without a SIM to the login screen, country picked in the list, number typed. */
	static LoginActivity loginScreen(String country, String number) {
		start(launch());
		return choose(JobSupport.open(LoginActivity.class, JobSupport.waitForStarted(LoginActivity.class)), country,
				number);
	}

	/** On the login screen: the country picked in the list, the number typed. */
	static LoginActivity choose(LoginActivity login, String country, String number) {
		login.findViewById(R.id.linearlayout_country).performClick();
		SelectLoginCountry select = JobSupport.open(SelectLoginCountry.class,
				JobSupport.waitForStarted(SelectLoginCountry.class));
		ListView list = select.findViewById(R.id.lv_country);
		shadowOf(list).clickFirstItemContainingText(country);
		LoginActivity chosen = JobSupport.open(LoginActivity.class, JobSupport.waitForStarted(LoginActivity.class));
		((EditText) chosen.findViewById(R.id.local_number_validation)).setText(number);
		return chosen;
	}

	/** The PIN is asked for: the confirm dialog's "send" button. */
	static void requestPin(LoginActivity login) {
		login.findViewById(R.id.btn_getpwd).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ui_bbdialog_negative).performClick();
	}

	/** The PIN screen the login screen opens once the PIN is sent. */
	static ValidationActivity pinScreen(LoginActivity login) {
		requestPin(login);
		return JobSupport.open(ValidationActivity.class, JobSupport.waitForStarted(ValidationActivity.class));
	}

	static void enterPin(ValidationActivity validation, String pin) {
		((EditText) validation.findViewById(R.id.et_pwd)).setText(pin);
		validation.findViewById(R.id.btn_next).performClick();
	}

	/**
	 * The login chain started the main screen; its last requests (speed dials, rates, push registration) are
	 * answered before the test goes on, so none is left to arrive in the next test.
	 */
	static void signedIn() {
		JobSupport.waitForStarted(MainTabActivity.class);
		JobSupport.waitForQuietRequests();
	}

	/** The main screen's drawer, opened from the keypad's settings icon, then one of its rows. */
	static <T extends Activity> T fromDrawer(MainTabActivity main, int row, Class<T> screen) {
		main.findViewById(R.id.imageButton2131230775).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		main.findViewById(row).performClick();
		return JobSupport.open(screen, JobSupport.waitForStarted(screen));
	}

	@Test
	public void guidePagesThroughItsFourPagesAndItsTermsLinkOpensTheTerms() {
		GuideActivity guide = launch();
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page);
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals(R.drawable.bottomtab_bot_black,
				shadowOf(guide.findViewById(R.id.guide_04).getBackground()).getCreatedFromResId());
		TextView terms = guide.findViewById(R.id.iagree_text);
		ClickableSpan[] link = link(terms);
		assertEquals(1, link.length);
		link[0].onClick(terms);
		JobSupport.waitForStarted(ConditionActivity.class);
	}

	@Test
	public void knownSimSignsInWithoutAPin() {
		StubServer.openAccount("1", "2125550147");
		StubServer.registerImsi("1", "2125550147", "310260000000147");
		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GuideActivity guide = launch();
		shadowOf((TelephonyManager) guide.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("310260000000147");
		start(guide);
		signedIn();
		assertEquals("2125550147", Util.getSharedPreferences().getString("local_number", ""));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void simTheServerDoesNotKnowOpensTheLoginScreen() {
		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GuideActivity guide = launch();
		shadowOf((TelephonyManager) guide.getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId("310260000000999");
		start(guide);
		assertEquals("welcomeActivity", JobSupport.waitForStarted(LoginActivity.class).getStringExtra("from"));
	}

	@Test
	public void phoneNumberSignsInWithTheSmsPin() {
		StubServer.openAccount("1", "2125550188");
		LoginActivity login = loginScreen("United States", "2125550188");
		String before = StubServer.lastPin("1", "2125550188");
		ValidationActivity validation = pinScreen(login);
		String pin = StubServer.lastPin("1", "2125550188");
		assertNotEquals(before, pin);
		enterPin(validation, pin);
		signedIn();
		SharedPreferences account = Util.getSharedPreferences();
		assertEquals("2125550188", account.getString("local_number", ""));
		assertEquals(StubServer.sipCredentials().get(account.getString("username", "")),
				account.getString("password", ""));
		assertEquals(1, count(JobSupport.app().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null)));
		assertEquals("en", Util.getSharedPreferences_sim().getString("changelanguage", ""));
	}

	@Test
	public void pinScreenSendsTheCaptchaAndANewPinByCallBack() {
		StubServer.openAccount("1", "2125550189");
		ValidationActivity validation = pinScreen(loginScreen("United States", "2125550189"));
		ImageView captcha = validation.findViewById(R.id.img_verification);
		captcha.performClick();
		JobSupport.waitFor("the captcha", () -> captcha.getDrawable() != null);
		String first = StubServer.lastPin("1", "2125550189");
		TextView again = validation.findViewById(R.id.login_pwd_limittime);
		JobSupport.waitFor("the 15 s to pass", () -> link(again).length == 1);
		link(again)[0].onClick(again);
		PopupWindow choice = shadowOf(JobSupport.app()).getLatestPopupWindow();
		assertTrue(choice.isShowing());
		choice.getContentView().findViewById(R.id.contact_option2).performClick();
		JobSupport.waitFor("a new PIN", () -> !first.equals(StubServer.lastPin("1", "2125550189")));
		JobSupport.waitFor("the countdown to start again", () -> link(again).length == 0);
		enterPin(validation, StubServer.lastPin("1", "2125550189"));
		signedIn();
	}

	static ClickableSpan[] link(TextView text) {
		CharSequence shown = text.getText();
		return shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class)
				: new ClickableSpan[0];
	}

	@Test
	public void wrongPinShowsThePinError() {
		StubServer.openAccount("1", "2125550190");
		ValidationActivity validation = pinScreen(loginScreen("United States", "2125550190"));
		enterPin(validation, "000000".equals(StubServer.lastPin("1", "2125550190")) ? "111111" : "000000");
		String error = JobSupport.app().getString(R.string.password_error);
		JobSupport.waitFor("the PIN error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void whatsNewIsShownAfterAnUpdateThenTheMainScreen() {
		StubServer.openAccount("1", "2125550150");
		start(launch());
		Intent toLogin = JobSupport.waitForStarted(LoginActivity.class);
		// the app is updated while its task waits on the login screen
		shadowOf(JobSupport.app().getPackageManager())
				.getInternalMutablePackageInfo(JobSupport.app().getPackageName()).versionCode++;
		LoginActivity login = choose(JobSupport.open(LoginActivity.class, toLogin), "United States", "2125550150");
		enterPin(pinScreen(login), StubServer.lastPin("1", "2125550150"));
		updateVersionDescribeActivity whatsNew = JobSupport.open(updateVersionDescribeActivity.class,
				JobSupport.waitForStarted(updateVersionDescribeActivity.class));
		whatsNew.findViewById(R.id.vp_btn).performClick();
		signedIn();
		assertEquals(Util.getVersionCode(whatsNew),
				JobSupport.app().getSharedPreferences("versioncode", Context.MODE_PRIVATE).getInt("vcode", 0));
		assertTrue(whatsNew.isFinishing());
	}

	@Test
	public void languageChangeBringsBackTheMainScreenInIt() throws Exception {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550151");
		FragmentMoreActivity more = fromDrawer(main, R.id.main_drawer_more, FragmentMoreActivity.class);
		more.findViewById(R.id.language).performClick();
		LanguageActivity language = JobSupport.open(LanguageActivity.class,
				JobSupport.waitForStarted(LanguageActivity.class));
		language.findViewById(R.id.language_chs).performClick();
		MainTabActivity back = JobSupport.open(MainTabActivity.class, JobSupport.waitForStarted(MainTabActivity.class));
		assertEquals(Locale.SIMPLIFIED_CHINESE, back.getResources().getConfiguration().locale);
		assertEquals("ch", Util.getSharedPreferences_sim().getString("changelanguage", ""));
		assertTrue(language.isFinishing());
		// the main screen, More and the news page are in it
		assertEquals("拨号键盘", ((TextView) back.findViewById(R.id.main_tab_keypad)).getText().toString());
		assertEquals("联系人", ((TextView) back.findViewById(R.id.main_tab_contacts)).getText().toString());
		more = fromDrawer(back, R.id.main_drawer_more, FragmentMoreActivity.class);
		assertEquals("更多", ((TextView) more.findViewById(R.id.title)).getText().toString());
		more.findViewById(R.id.push).performClick();
		String news = shadowOf((WebView) JobSupport.open(PushActivity.class, JobSupport.waitForStarted(PushActivity.class))
				.findViewById(R.id.wb)).getLastLoadedUrl();
		assertEquals("http://cms.vendor.example/dcms/a/app/voip/us/zh-chs/index.html", news);
		try (InputStream page = new URL(news).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("(zh-chs)"));
		}
		// English brings it back
		more.findViewById(R.id.language).performClick();
		JobSupport.open(LanguageActivity.class, JobSupport.waitForStarted(LanguageActivity.class))
				.findViewById(R.id.language_english).performClick();
		back = JobSupport.open(MainTabActivity.class, JobSupport.waitForStarted(MainTabActivity.class));
		assertEquals("Keypad", ((TextView) back.findViewById(R.id.main_tab_keypad)).getText().toString());
	}

	@Test
	public void koreanPhoneGetsTheKoreanMarketAndItsLanguage() {
		MainTabActivity main = JobSupport.signIn("82", "KR", "1023456789");
		assertEquals("uskr", Util.getSharedPreferences().getString("account_marketName", ""));
		FragmentMoreActivity more = fromDrawer(main, R.id.main_drawer_more, FragmentMoreActivity.class);
		more.findViewById(R.id.language).performClick();
		LanguageActivity language = JobSupport.open(LanguageActivity.class,
				JobSupport.waitForStarted(LanguageActivity.class));
		// English and Korean only
		assertEquals(View.VISIBLE, language.findViewById(R.id.language_english).getVisibility());
		assertEquals(View.VISIBLE, language.findViewById(R.id.language_ko).getVisibility());
		assertEquals(View.GONE, language.findViewById(R.id.language_chs).getVisibility());
		assertEquals(View.GONE, language.findViewById(R.id.language_cht).getVisibility());
		language.findViewById(R.id.language_ko).performClick();
		MainTabActivity back = JobSupport.open(MainTabActivity.class, JobSupport.waitForStarted(MainTabActivity.class));
		assertEquals(Locale.KOREA, back.getResources().getConfiguration().locale);
		assertEquals("키패드", ((TextView) back.findViewById(R.id.main_tab_keypad)).getText().toString());
	}

	@Test
	public void logOutClearsTheSessionAndReturnsToSignIn() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550152");
		ContentResolver resolver = JobSupport.app().getContentResolver();
		JobSupport.waitFor("the SIP account", () -> count(resolver.query(SipProfile.ACCOUNT_URI, null, null, null, null)) == 1);
		JobSupport.waitFor("the push client id", () -> !StubServer.deviceToken("1", "2125550152").isEmpty());
		String sipUser = StubServer.sipCredentials().keySet().iterator().next();
		assertFalse(((DefaultHttpClient) MyApplication.httpClient).getCookieStore().getCookies().isEmpty());
		FragmentMoreActivity more = fromDrawer(main, R.id.main_drawer_more, FragmentMoreActivity.class);
		more.findViewById(R.id.more_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		Intent login = JobSupport.waitForStarted(LoginActivity.class);
		assertEquals("SettingActivity1", login.getStringExtra("from"));
		assertEquals("", Util.getSharedPreferences().getString("local_number", ""));
		assertNull(MyApplication.userID);
		assertTrue(((DefaultHttpClient) MyApplication.httpClient).getCookieStore().getCookies().isEmpty());
		assertEquals(0, count(resolver.query(SipProfile.ACCOUNT_URI, null, null, null, null)));
		// the SIP account is unregistered (nobody can call it) and the push client id forgotten
		JobSupport.idle(200);
		assertEquals(-1, SipStandIn.ringIncomingCall(sipUser, "+13105550100", "899999"));
		JobSupport.waitFor("CleanDeviceToken", () -> StubServer.deviceToken("1", "2125550152").isEmpty());
	}

	static int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void invalidNumberIsNotSent() {
		LoginActivity login = loginScreen("United States", "1125550100");
		login.findViewById(R.id.btn_getpwd).performClick();
		assertEquals(JobSupport.app().getString(R.string.call_number_error), ShadowToast.getTextOfLatestToast());
		assertNull(StubServer.lastPin("1", "1125550100"));
	}
}
