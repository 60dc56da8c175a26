package com.galrivio.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.db.SMSCount;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.stubserver.StubServer;
import com.galrivio.softphone.ui.MessageDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Collections;

/** Issue 13, SMS: the conversation list, reading and sending. */
public class MessageJobsTest extends JobTest {

	private static final String CC = "1";
	private static final String PHONE = "2125550123";
	static final String FRIEND = "13912345678";
	private static final String OTHER = "13700000001";

	/** The user has a China number (SMS work only with one); returns it. */
	static String chinaNumber() {
		StubServer.openAccount(CC, PHONE);
		return StubServer.giveDid(CC, PHONE, "CN");
	}

	/**
	 * The user signs in; the main screen reads the SMS and voicemails that came meanwhile (their
	 * cursors are stored when the answers are in).
	 */
	static MainTabActivity signIn() {
		MainTabActivity main = JobSupport.signIn(CC, "US", PHONE);
		JobSupport.waitFor("the messages read at start", () -> SMSCount.getSMSCount(JobSupport.app(), "sms") != null
				&& SMSCount.getSMSCount(JobSupport.app(), "voicemail") != null);
		return main;
	}

	static View tab(MainTabActivity main, String tag, int tabId) {
		main.findViewById(tabId).performClick();
		JobSupport.waitFor("tab " + tag, () -> !main.getSupportFragmentManager().findFragmentByTag(tag).isHidden());
		Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment.getView();
	}

	/** The row at that place of the list, laid out as on a phone screen. */
	static RecyclerView.ViewHolder row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.findViewHolderForAdapterPosition(position);
	}

	/** The conversation row showing that name (laid out first), or null. */
	static RecyclerView.ViewHolder rowNamed(RecyclerView list, String name) {
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder row = row(list, i);
			if (name.equals(((TextView) row.itemView.findViewById(R.id.ui_message_name)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	@Test
	public void conversationsAreListedWithUnreadCountsAndSelectedOnesDeleted() {
		String china = chinaNumber();
		StubServer.receiveSms("86", china, "86", FRIEND, "hello");
		StubServer.receiveSms("86", china, "86", FRIEND, "are you there");
		StubServer.receiveSms("86", china, "86", OTHER, "hi");
		MainTabActivity main = signIn();
		View messages = tab(main, "message", R.id.main_tab_message);
		RecyclerView list = messages.findViewById(R.id.recycler_message);
		// the two senders and the service centre's help message, all unread
		JobSupport.waitFor("the conversations", () -> list.getAdapter().getItemCount() == 3);
		RecyclerView.ViewHolder friend = rowNamed(list, "+86 " + FRIEND);
		assertEquals("are you there", text(friend.itemView, R.id.ui_message_content));
		assertEquals(View.VISIBLE, friend.itemView.findViewById(R.id.ui_message_unread).getVisibility());
		assertEquals("4", text(main, R.id.main_tab_message_badge));
		assertTrue(rowNamed(list, "+86 " + OTHER).itemView.performLongClick());
		rowNamed(list, "+86 " + FRIEND).itemView.performClick();
		messages.findViewById(R.id.title_delete).performClick();
		JobSupport.waitFor("the badge", () -> "1".equals(text(main, R.id.main_tab_message_badge)));
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(main.getString(R.string.app_name), text(row(list, 0).itemView, R.id.ui_message_name));
		assertEquals(1, DBAdapter.getInstance(JobSupport.app()).getConversations(null, 1000).size());
	}

	@Test
	public void threadShowsAndAFailedSmsIsSentAgain() {
		String china = chinaNumber();
		StubServer.receiveSms("86", china, "86", FRIEND, "hello");
		MainTabActivity main = signIn();
		RecyclerView list = tab(main, "message", R.id.main_tab_message).findViewById(R.id.recycler_message);
		JobSupport.waitFor("the conversations", () -> list.getAdapter().getItemCount() == 2);
		rowNamed(list, "+86 " + FRIEND).itemView.performClick();
		MessageDetailsActivity details = JobSupport.open(MessageDetailsActivity.class,
				JobSupport.waitForStarted(MessageDetailsActivity.class));
		RecyclerView thread = details.findViewById(R.id.lv_message);
		assertEquals("hello", text(row(thread, 0).itemView, R.id.tv_message));
		DBAdapter db = DBAdapter.getInstance(JobSupport.app());
		assertEquals(1, db.getUnreadSMSInfo()); // the help message only: the thread was read
		// no money: the server refuses it
		((EditText) details.findViewById(R.id.edit_msg)).setText("see you");
		details.findViewById(R.id.message_send).performClick();
		JobSupport.waitFor("the failed send", () -> row(thread, 1) != null
				&& row(thread, 1).itemView.findViewById(R.id.iv_fail_resend).getVisibility() == View.VISIBLE);
		StubServer.fund(CC, PHONE, 1);
		row(thread, 1).itemView.findViewById(R.id.iv_fail_resend).performClick();
		PopupWindow resend = shadowOf(JobSupport.app()).getLatestPopupWindow();
		resend.getContentView().findViewById(R.id.contact_option1).performClick();
		JobSupport.waitFor("the SMS to go out", () -> !StubServer.outbox().isEmpty());
		assertEquals("SMS +86 " + china + " -> +86 " + FRIEND + ": see you", StubServer.outbox().get(0));
		assertEquals(0, new BigDecimal("0.96").compareTo(StubServer.balance(CC, PHONE)));
		JobSupport.waitFor("the SMS marked sent", () -> DBAdapter.smsStuts.发送成功.toString().equals(
				db.selectLastSMSInfoByNumber("86", FRIEND).getStatus()));
		assertEquals(View.GONE, row(thread, 1).itemView.findViewById(R.id.iv_fail_resend).getVisibility());
	}

	@Test
	public void onlyChineseNumbersCanBeTexted() {
		String china = chinaNumber();
		StubServer.fund(CC, PHONE, 1);
		MainTabActivity main = signIn();
		tab(main, "message", R.id.main_tab_message).findViewById(R.id.done).performClick();
		MessageDetailsActivity compose = JobSupport.open(MessageDetailsActivity.class,
				JobSupport.waitForStarted(MessageDetailsActivity.class));
		EditText number = compose.findViewById(R.id.edit_number);
		number.setText("+12125550199");
		((EditText) compose.findViewById(R.id.edit_msg)).setText("hi");
		compose.findViewById(R.id.message_send).performClick();
		assertEquals(compose.getString(R.string.non_chinese_number), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((RecyclerView) compose.findViewById(R.id.lv_message)).getAdapter().getItemCount());
		number.setText("+86" + OTHER);
		compose.findViewById(R.id.message_send).performClick();
		DBAdapter db = DBAdapter.getInstance(JobSupport.app());
		JobSupport.waitFor("the SMS sent", () -> db.selectLastSMSInfoByNumber("86", OTHER) != null
				&& DBAdapter.smsStuts.发送成功.toString().equals(db.selectLastSMSInfoByNumber("86", OTHER).getStatus()));
		assertEquals(Collections.singletonList("SMS +86 " + china + " -> +86 " + OTHER + ": hi"), StubServer.outbox());
	}

	@Test
	public void anSmsThatDoesNotReachTheServerIsMarkedFailed() {
		chinaNumber();
		StubServer.fund(CC, PHONE, 1);
		MainTabActivity main = signIn();
		tab(main, "message", R.id.main_tab_message).findViewById(R.id.done).performClick();
		MessageDetailsActivity compose = JobSupport.open(MessageDetailsActivity.class,
				JobSupport.waitForStarted(MessageDetailsActivity.class));
		((EditText) compose.findViewById(R.id.edit_number)).setText("+86" + OTHER);
		((EditText) compose.findViewById(R.id.edit_msg)).setText("hi");
		StubServer.stop();
		compose.findViewById(R.id.message_send).performClick();
		DBAdapter db = DBAdapter.getInstance(JobSupport.app());
		JobSupport.waitFor("the SMS marked failed", () -> db.selectLastSMSInfoByNumber("86", OTHER) != null
				&& DBAdapter.smsStuts.发送失败.toString().equals(db.selectLastSMSInfoByNumber("86", OTHER).getStatus()));
	}

	@Test
	public void withoutAChinaNumberTheMessagesTabIsOff() {
		StubServer.openAccount(CC, PHONE);
		MainTabActivity main = signIn();
		View messages = tab(main, "message", R.id.main_tab_message);
		assertEquals(View.GONE, messages.findViewById(R.id.recycler_message).getVisibility());
		assertEquals(main.getString(R.string.disable_message_note), text(messages, R.id.blank_txt_explain));
	}
}
