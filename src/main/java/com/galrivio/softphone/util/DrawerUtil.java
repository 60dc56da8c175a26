/*
 * Static helpers that open, close or lock the drawer held in MainTabActivity's static
 * mDrawerLayout, which must be set before any of them runs.
 */
package com.galrivio.softphone.util;

import android.view.Gravity;

import com.galrivio.softphone.fragment.MainTabActivity;

public class DrawerUtil {

	public static void openDrawer() {
		MainTabActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	public static void closeDrawer() {
		MainTabActivity.mDrawerLayout.closeDrawers();
	}

	/*
	 * 关闭slide操作
	 */
	public static void closeDrawerOperate() {
		// 1: 锁定为关闭状态
		MainTabActivity.mDrawerLayout
				.setDrawerLockMode(1);
	}

	public static void openDrawerOperate() {
	}

}
