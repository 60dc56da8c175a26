package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.ui.LanguageActivity;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings of the "More" screen: clear cache, skip the confirm screen, language, news (push). */
public class SettingsJobsTest extends JobTest {

	@Test
	public void moreScreenClearsTheCacheSetsSkipConfirmAndLanguage() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		DBAdapter db = DBAdapter.getInstance(JobSupport.app());
		db.insertOrUpdateAutoMatchTable("00861061234567", "861061234567", "86", "CN", 1);
		FragmentMoreActivity more = ToolJobsTest.tap(main.findViewById(R.id.main_drawer_more), FragmentMoreActivity.class);
		assertEquals("+1 2125550123", ((android.widget.TextView) more.findViewById(R.id.more_num)).getText().toString());

		more.findViewById(R.id.help_clean_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		assertEquals(more.getString(R.string.clean_cache_success), ShadowToast.getTextOfLatestToast());
		assertNull(db.getFuzzyMatchCountryCodeFromAutoMatchTable("00861061234567"));

		more.findViewById(R.id.numberconfirm_isgoswitch).performClick();
		assertTrue(Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", false));
		more.findViewById(R.id.numberconfirm_isgoswitch).performClick();
		assertFalse(Util.getSharedPreferences_sim().getBoolean("isGoConfirmAct", true));

		LanguageActivity language = ToolJobsTest.tap(more.findViewById(R.id.language), LanguageActivity.class);
		language.findViewById(R.id.language_chs).performClick();
		assertNotNull(JobSupport.waitForStarted(MainTabActivity.class));
		assertEquals("ch", Util.getSharedPreferences_sim().getString("changelanguage", ""));
		assertEquals("zh_CN", JobSupport.app().getResources().getConfiguration().locale.toString());
		assertFalse(Util.getSharedPreferences().getString(Config.LANGUAGE, "").isEmpty());
	}

	@Test
	public void newsNeedsTheNetworkAndTheCacheStaysOnCancel() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		DBAdapter db = DBAdapter.getInstance(JobSupport.app());
		db.insertOrUpdateAutoMatchTable("00861061234567", "861061234567", "86", "CN", 1);
		FragmentMoreActivity more = ToolJobsTest.tap(main.findViewById(R.id.main_drawer_more), FragmentMoreActivity.class);
		more.findViewById(R.id.help_clean_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_positive).performClick();
		assertNotNull(db.getFuzzyMatchCountryCodeFromAutoMatchTable("00861061234567"));

		shadowOf((ConnectivityManager) JobSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		shadowOf(JobSupport.app()).clearNextStartedActivities();
		more.findViewById(R.id.push).performClick();
		assertEquals(more.getString(R.string.network_fail), ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(JobSupport.app()).getNextStartedActivity();
		assertNull(started);
	}
}
