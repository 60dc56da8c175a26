package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.ui.GuideActivity;

import org.junit.Test;

/** The program's start: the launcher activity and the way into the main screen. */
public class StartTest extends JobTest {

	@Test
	public void launcherOpensTheGuideOnItsFirstPage() {
		Intent launch = JobSupport.app().getPackageManager()
				.getLaunchIntentForPackage(JobSupport.app().getPackageName());
		assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
		GuideActivity guide = JobSupport.open(GuideActivity.class, launch);
		ViewPager pager = guide.findViewById(R.id.guide_viewpager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(4, pager.getAdapter().getCount());
	}

	@Test
	public void signedInUserReachesTheMainScreen() {
		MainTabActivity main = JobSupport.signIn("1", "US", "2125550123");
		JobSupport.waitFor("the SIP service to be bound", () -> MainTabActivity.service != null);
		assertTrue(main.findViewById(R.id.guide_viewpager) == null);
	}
}
