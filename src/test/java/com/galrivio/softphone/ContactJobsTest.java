package com.galrivio.softphone;

import static com.galrivio.softphone.JobSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrivio.softphone.check_phone_number.CheckCountryCode;
import com.galrivio.softphone.contact.view.ContactsLettersListView;
import com.galrivio.softphone.db.PhoneNumber;
import com.galrivio.softphone.db.SipNumber;
import com.galrivio.softphone.db.SipNumber.SipNum;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.fragment.FragmentDebugActivity;
import com.galrivio.softphone.fragment.FragmentMoreActivity;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.service.ListenerContactService;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.ContactUserInfoActivity;
import com.galrivio.softphone.ui.NumberConfirmActivity;
import com.galrivio.softphone.ui.SipNumberListActivity;
import com.galrivio.softphone.ui.incall.InCallCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sipstub.SipStandIn;

/** Jobs of the contacts tab and the contact page, on the phone's contacts (DeviceProviders). */
public class ContactJobsTest extends JobTest {

	@Before
	public void phoneWithContactsApp() {
		DeviceProviders.install();
	}

	@Test
	public void contactsAreListedFromAToZWithTheLetterIndexAndATapCalls() {
		DeviceProviders.addContact("Zoe Young", "4155550100");
		DeviceProviders.addContact("张三", "13800138000");
		DeviceProviders.addContact("Adam Brown", "2125550188");
		MainTabActivity main = signedIn();
		ListView list = contactsTab(main, 3);
		assertEquals("[Adam Brown, 张三, Zoe Young]", names(list).toString());
		// headers: each first letter once, over its first contact
		assertEquals("Z", ((TextView) row(list, 1).findViewById(R.id.alpha)).getText().toString());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.alpha_lay).getVisibility());

		ContactsLettersListView index = main.findViewById(R.id.layout_indexbar);
		index.layout(0, 0, 20, 270);
		list.layout(0, 0, 480, 100);
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 265, 0));
		assertEquals(1, list.getSelectedItemPosition());

		SystemClock.sleep(1100);
		list.performItemClick(row(list, 2), 2, 2);
		Intent confirm = JobSupport.waitForStarted(NumberConfirmActivity.class);
		assertEquals("4155550100", confirm.getStringExtra("orginalNumber"));
	}

	@Test
	public void searchFindsContactsByNameNumberAndFullPinyin() {
		DeviceProviders.addContact("John Smith", "2125550188");
		DeviceProviders.addContact("张三", "13800138000");
		DeviceProviders.addContact("李四", "13900139000");
		MainTabActivity main = signedIn();
		ListView list = contactsTab(main, 3);
		EditText search = main.findViewById(R.id.searchEdit);
		ListView found = main.findViewById(R.id.search_list);
		search.setText("Smith");
		assertEquals("[John Smith]", names(found).toString());
		search.setText("zhangsan");
		assertEquals("[张三]", names(found).toString());
		search.setText("li");
		assertEquals("[李四]", names(found).toString());
		search.setText("0139");
		assertEquals("[李四]", names(found).toString());
		// pinyin counts from the first syllable only
		search.setText("si");
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_search_result).getVisibility());
		search.setText("");
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void contactPageShowsTheNumbersAndHandsEditAndAddToTheContactsApp() {
		long id = DeviceProviders.addContact("Adam Brown", "2125550188", "+14155550100");
		MainTabActivity main = signedIn();
		startWatcher();
		ListView list = contactsTab(main, 1);
		row(list, 0).findViewById(R.id.edit_view).performClick();
		ContactUserInfoActivity page = JobSupport.open(ContactUserInfoActivity.class,
				JobSupport.waitForStarted(ContactUserInfoActivity.class));
		assertEquals("Adam Brown", ((TextView) page.findViewById(R.id.contactuser_name)).getText().toString());
		ListView numbers = page.findViewById(R.id.contact_number_list);
		assertEquals(2, numbers.getAdapter().getCount());
		assertEquals("+14155550100", ((TextView) row(numbers, 1).findViewById(R.id.contact_number)).getText()
				.toString());
		page.findViewById(R.id.done).performClick();
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), edit.getData());
		assertTrue(page.isFinishing());

		main.findViewById(R.id.add_contact).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());
		// the contacts app saves the new contact; the watcher reloads the list a second later
		DeviceProviders.addContact("Bea Lee", "2125550177");
		contactsChanged();
		JobSupport.waitFor("the new contact", () -> list.getAdapter().getCount() == 2);
		assertEquals("[Adam Brown, Bea Lee]", names(list).toString());
		// the letter index goes to the new contact
		ContactsLettersListView index = main.findViewById(R.id.layout_indexbar);
		index.layout(0, 0, 20, 270);
		list.layout(0, 0, 480, 100);
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 25, 0));
		assertEquals(1, list.getSelectedItemPosition());
	}

	@Test
	public void aFavouriteIsDeletedFromItsMenu() {
		DeviceProviders.addContact("Adam Brown", "2125550188");
		DeviceProviders.addContact("Bea Lee", "2125550177");
		MainTabActivity main = signedIn();
		startWatcher();
		ListView list = contactsTab(main, 2);
		View bea = row(list, 1);
		bea.findViewById(R.id.fevorite).performClick();
		main.findViewById(R.id.show_reciever).performClick();
		idle(300);
		ListView favourites = main.findViewById(R.id.lv_reciever);
		assertEquals("[Bea Lee]", names(favourites).toString());
		row(favourites, 0).findViewById(R.id.tv_imageView).performClick();
		idle(0);
		PopupWindow menu = shadowOf(JobSupport.app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.contact_option2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ui_bbdialog_negative).performClick();
		assertEquals(0, favourites.getAdapter().getCount());
		contactsChanged();
		JobSupport.waitFor("the contact to go", () -> list.getAdapter().getCount() == 1);
		assertEquals("[Adam Brown]", names(list).toString());
	}

	@Test
	public void favouritesStayListedWhenTheRatesAreReloaded() {
		DeviceProviders.addContact("Adam Brown", "2125550188");
		DeviceProviders.addContact("Bea Lee", "2125550177");
		MainTabActivity main = signedIn();
		startWatcher();
		row(contactsTab(main, 2), 1).findViewById(R.id.fevorite).performClick();
		main.findViewById(R.id.show_reciever).performClick();
		idle(300);
		JobSupport.app().sendBroadcast(new Intent("RATE_LOAD_FINISH"));
		idle(100);
		assertEquals("[Bea Lee]", names(main.findViewById(R.id.lv_reciever)).toString());
	}

	/** Contact numbers are split for the access-number upload; a Canadian one leaves +1 876 to Jamaica. */
	@Test
	public void numbersAfterACanadianOneKeepTheirOwnCountryCode() {
		List<Phone> phones = CheckCountryCode.splitNumber(JobSupport.app(),
				Arrays.asList("+19055551234", "+18765551234"));
		assertEquals("1 9055551234", phones.get(0).getCountryCode() + " " + phones.get(0).getPhoneNumber());
		assertEquals("1876 5551234", phones.get(1).getCountryCode() + " " + phones.get(1).getPhoneNumber());
	}

	@Test
	public void aContactWhoUsesTheServiceGetsTheFreeCallButton() {
		StubServer.openAccount("1", "2125550177");
		StubServer.openAccount("1", "3105550142");
		StubServer.openAccount("1", "2125550123");
		StubServer.setUserLevel("1", "2125550123", 3);
		DeviceProviders.addContact("Bea Lee", "+1 212-555-0177");
		DeviceProviders.addContact("Adam Brown", "2125550188");
		MainTabActivity main = RecentCallsJobsTest.signedIn();
		ListView list = contactsTab(main, 2);
		// the tester fetches the SIP numbers of the service's users: More > Debug > SIP numbers > refresh
		drawerRow(main, R.id.main_drawer_more);
		JobSupport.open(FragmentMoreActivity.class, JobSupport.waitForStarted(FragmentMoreActivity.class))
				.findViewById(R.id.debug).performClick();
		JobSupport.open(FragmentDebugActivity.class, JobSupport.waitForStarted(FragmentDebugActivity.class))
				.findViewById(R.id.sipnumber).performClick();
		SipNumberListActivity sipNumbers = JobSupport.open(SipNumberListActivity.class,
				JobSupport.waitForStarted(SipNumberListActivity.class));
		sipNumbers.findViewById(R.id.done).performClick();
		ListView users = sipNumbers.getListView();
		JobSupport.waitFor("the SIP numbers", () -> users.getAdapter().getCount() == 2);
		assertEquals("Bea Lee", ((TextView) row(users, 0).findViewById(R.id.sip_name)).getText().toString());
		assertEquals("3105550142", ((TextView) row(users, 1).findViewById(R.id.sip_name)).getText().toString());
		String sip = ((TextView) row(users, 0).findViewById(R.id.sip_number)).getText().toString();
		List<String> named = new ArrayList<>();
		try (Cursor c = JobSupport.app().getContentResolver().query(Uri.parse("content://" + SipNumber.AUTHORITY
				+ "/sipnum/2"), new String[] { SipNum._ID, SipNum.PHONENUM, SipNum.SIPNUM, SipNum.STATUS,
						SipNum.COUNTRYCODE, SipNum.MEMO }, null, null, SipNum.PHONENUM)) {
			while (c.moveToNext()) {
				named.add(c.getString(6));
			}
		}
		assertEquals("[Bea Lee, ]", named.toString());

		row(list, 0).findViewById(R.id.edit_view).performClick();
		ListView adam = JobSupport.open(ContactUserInfoActivity.class,
				JobSupport.waitForStarted(ContactUserInfoActivity.class)).findViewById(R.id.contact_number_list);
		assertEquals(0, adam.getFooterViewsCount());
		row(list, 1).findViewById(R.id.edit_view).performClick();
		ListView bea = JobSupport.open(ContactUserInfoActivity.class,
				JobSupport.waitForStarted(ContactUserInfoActivity.class)).findViewById(R.id.contact_number_list);
		assertEquals(1, bea.getFooterViewsCount());
		SystemClock.sleep(1100);
		bea.getAdapter().getView(1, null, bea).performClick();
		Intent call = JobSupport.waitForStarted(InCallCardActivity.class);
		assertEquals(sip, call.getStringExtra("phonenumber"));
		// after the call, recents list it under the contact's name
		JobSupport.open(InCallCardActivity.class, call);
		idle(SipStandIn.RING_DELAY_MS + SipStandIn.ANSWER_DELAY_MS + 100);
		assertTrue(SipStandIn.hangupFromFarSide(JobSupport.lastCall().getCallId()));
		idle(100);
		ListView recents = RecentCallsJobsTest.recents(main, 1);
		assertEquals("[Bea Lee " + main.getString(R.string.keyborad_free_type) + " out]",
				RecentCallsJobsTest.rows(recents).toString());
	}

	@Test
	public void ratesLoadedForAUserWithoutContactsLeaveTheEmptyList() {
		ListView list = contactsTab(signedIn(), 0);
		JobSupport.app().sendBroadcast(new Intent("RATE_LOAD_FINISH"));
		idle(100);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void theNumbersProviderAnswersWithTheLoadedContactsAndTakesNoInserts() {
		long id = DeviceProviders.addContact("Adam Brown", "212-555-0188", "+14155550100");
		contactsTab(signedIn(), 1);
		ContentResolver resolver = JobSupport.app().getContentResolver();
		List<String> numbers = new ArrayList<>();
		try (Cursor c = resolver.query(PhoneNumber.PhoneNum.CONTENT_URI, new String[] { "original_number" },
				"contact_id = ?", new String[] { String.valueOf(id) }, "original_number")) {
			while (c.moveToNext()) {
				numbers.add(c.getString(0));
			}
		}
		assertEquals("[+14155550100, 2125550188]", numbers.toString());
		ContentValues row = new ContentValues();
		row.put("contact_id", id);
		row.put("original_number", "3105550100");
		assertNull(resolver.insert(PhoneNumber.PhoneNum.CONTENT_URI, row));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens the drawer from the keypad's settings icon and taps one of its rows. */
	static void drawerRow(MainTabActivity main, int row) {
		main.findViewById(R.id.main_tab_keypad).performClick();
		main.findViewById(R.id.imageButton2131230775).performClick();
		DrawerLayout drawer = main.findViewById(R.id.main_drawer);
		for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
			idle(50);
			main.getWindow().getDecorView()
					.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		main.findViewById(row).performClick();
	}

	/** Signed in on Wi-Fi, with the permissions a call needs. */
	static MainTabActivity signedIn() {
		shadowOf(JobSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.USE_SIP);
		ConnectivityManager cm = (ConnectivityManager) JobSupport.app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		return JobSupport.signIn("1", "US", "2125550123");
	}

	/** Taps the contacts tab and waits for its list to hold that many contacts. */
	static ListView contactsTab(MainTabActivity main, int count) {
		main.findViewById(R.id.main_tab_contacts).performClick();
		ListView list = main.findViewById(R.id.lv_contact);
		JobSupport.waitFor(count + " contacts",
				() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * The contacts watcher the sign-in started, created as Android creates a started service; a
	 * change of the phone's contacts then reaches the tab one second later.
	 */
	static void startWatcher() {
		Intent[] watcher = new Intent[1];
		JobSupport.waitFor("the contacts watcher to start", () -> {
			Intent intent;
			while ((intent = shadowOf(JobSupport.app()).getNextStartedService()) != null) {
				if (intent.getComponent().getClassName().equals(ListenerContactService.class.getName())) {
					watcher[0] = intent;
					return true;
				}
			}
			return false;
		});
		Robolectric.buildService(ListenerContactService.class, watcher[0]).create().startCommand(0, 1);
	}

	/** The watcher reloads the contacts a second after the last change. */
	static void contactsChanged() {
		idle(0);
		idle(1500);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The names the rows show. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
		}
		return names;
	}
}
