/*
 * Lists message conversations from DBAdapter in a RecyclerView. SMSInfos is shared with
 * MessageRecyclerAdapter: it is loaded in pages of up to 1000 rows, new pages are appended when
 * the user scrolls to the end, and it is reloaded on broadcasts and on returning from
 * MessageDetailsActivity. A long click switches the title bar into selection mode, and the static
 * MessageRecyclerAdapter.show_type decides whether a row click opens the details or toggles
 * selection, and whether a reload may run. The inflated view is built once and reused, and the two
 * receivers registered in onCreateView are unregistered in onDestroy.
 */
package com.galrivio.softphone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.MessageDetailsActivity;
import com.galrivio.softphone.util.DrawerUtil;
import com.galrivio.softphone.util.MarketUtil;
import com.galrivio.softphone.util.MessageHandler;
import com.galrivio.softphone.util.MessageRecyclerAdapter;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.view.CustomLinearLayoutManager;

import java.util.ArrayList;

public class FragmentMessage extends Fragment implements View.OnClickListener {
	private View viewFragment = null;
	/**
	 * Used for both launches of MessageDetailsActivity; onActivityResult reloads the list only for
	 * this code.
	 */
	public static final int requestCode = 101;

	private LinearLayout messageBlankPage;
	private ImageView blankImgExplain;
	private TextView blankTxtExplain;
	ArrayList<DBBeanConversation> SMSInfos = new ArrayList<DBBeanConversation>();
	private DBAdapter dbAdapter = null;

	private ImageView back;
	private TextView name;

	private TextView title_del;
	private TextView title_cancel;

	private ImageView done;

	private RelativeLayout title;

	private RecyclerView mRecyclerView;

	MessageRecyclerAdapter adapter;

	private CustomLinearLayoutManager mLayoutManager;

	/**
	 * Holds the first completely visible position, recorded each time scrolling stops; 0 means the
	 * list was last resting at its top.
	 */
	private int TopItem = 0;

	/**
	 * Any message, whatever its what value, scrolls back to the first row, but only if the user
	 * was already at the top. For example, if TopItem is 5, a new message leaves the scroll
	 * position alone.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				if (TopItem == 0) {
					mLayoutManager.scrollToPosition(0);
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and then returned on later calls, so the receivers are
		// registered exactly once per fragment instance.
		if (viewFragment == null) {
			viewFragment = (View) inflater.inflate(R.layout.fragment_messages,
					null);
			initTitle();
			initView();
			IntentFilter filter = new IntentFilter(
					"com.message.receive.update");
			getActivity().registerReceiver(messageReceive, filter);
			IntentFilter filter2 = new IntentFilter(
					"com.galrivio.softphone.CALL_LOG_CHANGE");
			getActivity().registerReceiver(contactChange, filter2);
			initData();
			TopItem = 0;
		}
		return viewFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Puts a fixed key and value into the saved state before calling super, so the bundle is
		// never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.clearNotification(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view must be detached from its old parent here; otherwise the next
		// onCreateView would return a view that still has a parent, and adding it to a new
		// container would throw IllegalStateException.
		ViewGroup parent = (ViewGroup)viewFragment.getParent();
		if (null != parent) {
			parent.removeView(viewFragment);
		}
	}

	private void initTitle() {
		title = (RelativeLayout) viewFragment.findViewById(R.id.titlebar);
		back = (ImageView) viewFragment.findViewById(R.id.back);
		back.setBackgroundResource(R.drawable.icon_title_setting);
		back.setOnClickListener(this);
		name = (TextView) viewFragment.findViewById(R.id.name);
		name.setText(R.string.message_title);

		done = (ImageView) viewFragment.findViewById(R.id.done);
		done.setVisibility(View.VISIBLE);
		done.setOnClickListener(this);

		title_del = (TextView) viewFragment.findViewById(R.id.title_delete);
		title_del.setOnClickListener(this);

		title_cancel = (TextView) viewFragment.findViewById(R.id.title_cancel);
		title_cancel.setOnClickListener(this);

		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);

		name.setTextColor(UIControl.createColorSelector(getActivity(),
				"common_navbar_title", ""));
		title_del.setTextColor(UIControl.createColorSelector(getActivity(),
				"common_threecolor", ""));
		title_cancel.setTextColor(UIControl.createColorSelector(getActivity(),
				"common_threecolor", ""));

		// When Util.MessageIsShow() returns INVISIBLE, done gets the skinned new-message button;
		// in every other case it gets a plain white background.
		if (Util.MessageIsShow() == View.INVISIBLE) {
			UIControl.setViewBackGroundRes(done, "btn_new_message.xml",
					"btn_top_right_mouseout_7.webp",
					"btn_top_right_mouseover_7.webp");
		} else {
			done.setBackgroundResource(R.color.white);
		}
		messageBlankPage = (LinearLayout) viewFragment
				.findViewById(R.id.message_blank);
		blankImgExplain = (ImageView) viewFragment
				.findViewById(R.id.blank_img_explain);
		blankTxtExplain = (TextView) viewFragment
				.findViewById(R.id.blank_txt_explain);
	}

	private void initView() {
		mRecyclerView = (RecyclerView) viewFragment
				.findViewById(R.id.recycler_message);
		((SimpleItemAnimator) mRecyclerView.getItemAnimator())
				.setSupportsChangeAnimations(true);
		// Change and move animations run for 300 ms each, so rows updated by notifyItemChanged in
		// contactChange animate.
		mRecyclerView.getItemAnimator().setChangeDuration(300);
		mRecyclerView.getItemAnimator().setMoveDuration(300);
		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new CustomLinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

	}

	BroadcastReceiver messageReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the list, which does nothing during selection mode, then broadcasts a tab
			// refresh and updates the empty-page state.
			if (intent.getAction().equals(
					"com.message.receive.update")) {
				HandlerShowMessage();
				Intent refreshIntent = new Intent();
				refreshIntent
						.setAction("com.galrivio.softphone.refreshtab");
				getActivity().sendBroadcast(refreshIntent);
				showBlankPage();
			}
		}
	};

	BroadcastReceiver contactChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-resolves each conversation's contact by country code and number. A named row
			// whose contact now has a different name gets the new name and id; a named row with no
			// contact has its name cleared but keeps its id; an unnamed row that now matches a
			// contact gets the name and id. Only changed rows are redrawn. parseInt throws
			// NumberFormatException if the contact id is not numeric.
			for (int i = 0; i < SMSInfos.size(); i++) {
				DBBeanConversation info = SMSInfos.get(i);
				Contact contact = DBAdapter.checkContactsName(info.getInfo()
						.getCountryCode(), info.getInfo().getPhoneNumber());

				if (info.getName() != null) {
					if (contact != null) {
						if (!info.getName().equals(contact.getName())) {
							SMSInfos.get(i).setName(contact.getName());
							SMSInfos.get(i).setId(
									Integer.parseInt(contact.getContactId()));
							adapter.notifyItemChanged(i);
						}
					} else {
						SMSInfos.get(i).setName(null);
						adapter.notifyItemChanged(i);
					}
				} else {
					if (contact != null) {
						SMSInfos.get(i).setName(contact.getName());
						SMSInfos.get(i).setId(
								Integer.parseInt(contact.getContactId()));
						adapter.notifyItemChanged(i);
					}
				}
			}
		}
	};

	public void initData() {
		dbAdapter = DBAdapter.getInstance(getActivity());
		dbAdapter.open();
		// A null cursor loads the first page of up to 1000 conversations.
		SMSInfos = dbAdapter.getConversations(null, 1000);
		adapter = new MessageRecyclerAdapter(getActivity(), SMSInfos);
		mRecyclerView.setAdapter(adapter);

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean isSlideToLast = false;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView
						.getLayoutManager();
				// A new page is loaded only when scrolling has stopped, the last completely
				// visible row is the final row, and the most recent scroll step moved down. For
				// example, with 1000 rows and row 999 showing, the id of row 999's info is the
				// cursor, and the rows fetched are appended and inserted starting at position
				// 1000. An empty list reports -1 for both sides, so it reloads from the start.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int lastVisibleItem = layoutManager
							.findLastCompletelyVisibleItemPosition();
					int totalItemCount = layoutManager.getItemCount();
					TopItem = layoutManager
							.findFirstCompletelyVisibleItemPosition();
					if (lastVisibleItem == (totalItemCount - 1)
							&& isSlideToLast) {
						int oldSize = SMSInfos.size();
						if (SMSInfos.isEmpty()) {
							SMSInfos.addAll(dbAdapter.getConversations(null,
									1000));
						} else {
							SMSInfos.addAll(dbAdapter.getConversations(
									String.valueOf(SMSInfos.get(lastVisibleItem)
											.getInfo().getId()),
									1000));
						}
						adapter.notifyItemRangeInserted(
								oldSize,
								SMSInfos.size() - oldSize);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// A zero or upward step clears the flag, so reaching the end by scrolling up never
				// loads more.
				if (dy > 0) {
					isSlideToLast = true;
				} else {
					isSlideToLast = false;
				}
			}
		});

		adapter.setOnItemLongClickListener(new MessageRecyclerAdapter.onItemLongClickListener() {

			@Override
			public void onItemLongClickListener(View view, int position) {
				// Enters selection mode: cancel and delete are shown, back, done and the title are
				// hidden, drawer operations are closed, and every row is redrawn.
				title_cancel.setVisibility(View.VISIBLE);
				title_del.setVisibility(View.VISIBLE);
				DrawerUtil.closeDrawerOperate();
				back.setVisibility(View.GONE);
				done.setVisibility(View.GONE);
				name.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		});

		adapter.setOnItemClickListener(new MessageRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClickListener(View view, int position) {
				// When show_type is 0, the clicked conversation is passed serialised under
				// "messageInfo"; otherwise the click toggles that row's selection.
				if (MessageRecyclerAdapter.show_type == 0) {
					Intent intent = new Intent(getActivity(),
							MessageDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("messageInfo",
							SMSInfos.get(position));
					intent.putExtras(bundle);
					startActivityForResult(intent, requestCode);
				} else
					adapter.selectMessageHandler(position);
			}
		});

		showBlankPage();
		MessageHandler.insertMessages(getActivity(), dbAdapter, handler);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			DrawerUtil.openDrawer();
			break;
		case R.id.done:
			// Starting the details screen without extras, using the same request code, brings the
			// list up to date when the user returns.
			startActivityForResult(new Intent(getActivity(),
					MessageDetailsActivity.class), requestCode);
			break;
		case R.id.title_cancel:
			messageCancel();
			break;
		case R.id.title_delete:
			adapter.delete(dbAdapter);
			showBlankPage();
			break;
		default:
			break;
		}
	}

	private void messageCancel() {
		// show_type is reset before HandlerShowMessage is called, because that method reloads only
		// when show_type is 0.
		MessageRecyclerAdapter.show_type = 0;
		adapter.cancel();
		HandlerShowMessage();
		title_cancel.setVisibility(View.GONE);
		title_del.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		done.setVisibility(View.VISIBLE);
		name.setVisibility(View.VISIBLE);
		DrawerUtil.openDrawerOperate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// show_type is static, so it is reset here to stop the next instance from starting in
		// selection mode.
		MessageRecyclerAdapter.show_type = 0;
		UIControl.clearCache(title, done);
		Util.unregisterReceiver(getActivity(), messageReceive);
		Util.unregisterReceiver(getActivity(), contactChange);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (FragmentMessage.requestCode == requestCode) {
			HandlerShowMessage();
			showBlankPage();
		}
	}

	public void HandlerShowMessage() {
		// Replaces SMSInfos with a fresh first page and hands it to the adapter. While show_type
		// is non-zero, the current list and any selection are left as they are.
		if (MessageRecyclerAdapter.show_type == 0) {
			SMSInfos = dbAdapter.getConversations(null, 1000);
			adapter.setSMSInfos(SMSInfos);
			adapter.notifyDataSetChanged();
		}
	}

	private void showBlankPage() {
		// When MarketUtil reports that messaging is unavailable, the list is hidden and the
		// disabled note is shown. Otherwise the blank page shows only for a non-null, empty list.
		if (MarketUtil.hasMessageFuction()) {
			mRecyclerView.setVisibility(View.VISIBLE);
			blankTxtExplain.setText(R.string.sms_blank_note);
			if (SMSInfos != null && SMSInfos.size() == 0) {
				messageBlankPage.setVisibility(View.VISIBLE);
			} else {
				messageBlankPage.setVisibility(View.GONE);
			}
		} else {
			mRecyclerView.setVisibility(View.GONE);
			messageBlankPage.setVisibility(View.VISIBLE);
			blankTxtExplain.setText(R.string.disable_message_note);
		}
	}

}
