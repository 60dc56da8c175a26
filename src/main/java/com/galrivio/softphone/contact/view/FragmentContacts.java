/*
 * Shows the phone's contacts and a list of saved favourite contacts ("reciever") as two switchable
 * tabs, with a search box, a letter index and tap-to-call. onCreateView inflates the layout once,
 * then loads contacts on a background thread and sends code 10 to mHandler, which binds adapters,
 * listeners and broadcast receivers on the handler's thread. The lists contacts, allContacts,
 * recieverList and searchList are shared with the adapters. The chosen tab is stored in shared
 * preferences under "contact_reciever" and read back by showView, getViews and the delete dialog.
 * mHandler is also passed to the search and favourites adapters; its codes 1 to 5 open the
 * long-press popup, remove a favourite or reload everything.
 */
package com.galrivio.softphone.contact.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.control.ContactAdapter;
import com.galrivio.softphone.contact.control.ContactSearch;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.PhoneNumber;
import com.galrivio.softphone.entity.RecieverContact;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.entity.listViewItemsHoler;
import com.galrivio.softphone.ratequery.control.RateQueryOperate;
import com.galrivio.softphone.ratequery.model.Rate;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.ContactUserInfoActivity;
import com.galrivio.softphone.ui.MyApplication;
import com.galrivio.softphone.ui.NumberConfirmActivity1;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.DrawerUtil;
import com.galrivio.softphone.util.RecieverAdapter;
import com.galrivio.softphone.util.SearchContactAdapter;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.ContactOption;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.MyProgressDialog;
import com.galrivio.softphone.view.PhoneNumberAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the item-click listener for lv_contact and searchListView and as the click listener for
 * the title buttons, the tab buttons, the search clear button and the popup rows; both callbacks
 * dispatch on the view id.
 */
public class FragmentContacts extends Fragment implements OnItemClickListener,
		OnClickListener {
	/**
	 * Holds the same PhoneContactReceiver objects as allContacts. getContact refills this instance
	 * in place and never replaces it, so ContactAdapter and the letter index keep a valid
	 * reference to it.
	 */
	private ArrayList<listViewItemsHoler> contacts = new ArrayList<listViewItemsHoler>();
	/**
	 * Replaced by a new list from ContactSearch on every getContact; the search and the
	 * empty-contacts checks read it.
	 */
	private List<PhoneContactReceiver> allContacts = new ArrayList<PhoneContactReceiver>();
	/**
	 * Favourites read from the local database. getContact assigns a new instance, so any adapter
	 * built earlier keeps the old list unless it is rebuilt (initReciever, showView) or given the
	 * new one through setRecieverList.
	 */
	private ArrayList<RecieverContact> recieverList = null;
	private ListView lv_contact = null;
	private ListView lv_reciever = null;
	private ListView searchListView = null;
	private ListView lv_numbers = null;
	/**
	 * contactId and phoneId are static and are set after a call is placed from the favourites
	 * chooser, just before ContactSearch.insertReceiverRecord is called with only the context.
	 */
	public static String contactId;
	public static String phoneId;

	private TextView noSearchText = null;
	
	/** Add contact */
	private Button addContact = null;
	private ContactOption contactOpt = null;
	private ContactAdapter contactAdapter;
	/* 联系人页面点击按钮后弹出的浮窗 */
	private PopupWindow popupWindow = null;
	private ImageView mContactSetting;
	
	private LinearLayout contactLayout = null;
	
	/**
	 * The contact the popup menu acts on. Handler codes 1, 2 and 4 set it before the popup is
	 * shown. For codes 1 and 2 only its id is filled in, which is all that options 1 and 2 read.
	 */
	private Contact mContact = null;

	/* 刷新界面 */
	private RecieverAdapter recieverAdapter = null;
	private SearchContactAdapter searchAdapter = null;
	private List<PhoneContactReceiver> searchList = null;

	/* 布局顶部的按钮 */
	private Button btn_contact = null;
	private Button btn_reciever = null;
	private LinearLayout contact_nodate = null;
	private LinearLayout reciever_nodate = null;
	private LinearLayout freecall_nodate = null;

	/* 含有联系人列表的布局 */
	private RelativeLayout lay_contact = null;
	public DBAdapter db = null;

	/* 加载联系人时的等待对话框 */
	private MyProgressDialog dialog;
	private PhoneNumberAdapter phoneadapter = null;
	private EditText searchEdit = null;
	// 搜索联系人时用到的
	private InputMethodManager imm = null;
	private ImageButton deleteSearch = null;
	private CallOperation_v2 callOperation = null;
	private BroadcastReceiver receiver = null;
	private BroadcastReceiver receiver1 = null;
	private BroadcastReceiver receiver2 = null;
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment. The loader thread sends code 10 here, which keeps all view work off that
	 * background thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 1 and 2 do the same work: msg.obj is a RecieverContact, and only its id is
			// copied into a new Contact before the menu opens at the bottom of contactLayout.
			case 1:
				mContact = new Contact();
				mContact.setContactId(((RecieverContact) msg.obj).getContactId());
				popupWindow.showAtLocation(contactLayout, Gravity.BOTTOM, 0, 0);
				break;
			case 2:
				mContact = new Contact();
				mContact.setContactId(((RecieverContact) msg.obj).getContactId());
				popupWindow.showAtLocation(contactLayout, Gravity.BOTTOM, 0, 0);
				break;
			// Code 3 removes msg.obj from recieverList by equals. Both adapters are notified
			// because the search adapter was handed recieverList as well. The favourites
			// empty-hint is then refreshed.
			case 3:
				recieverList.remove(msg.obj);
				recieverAdapter.notifyDataSetChanged();
				searchAdapter.notifyDataSetChanged();
				if (recieverList.size() == 0) {
					showBoald(true, 2);
				} else {
					showBoald(false, 2);
				}
				break;
			// Code 4 carries a complete Contact. The keyboard is hidden before the popup is shown.
			case 4:
				hideKeyborad();
				mContact = (Contact) msg.obj;
				popupWindow.showAtLocation(contactLayout, Gravity.BOTTOM, 0, 0);
				break;
			// Code 5 reads the favourites, then runs getContact, which reloads both lists and
			// replaces recieverList again. The adapters are rebuilt afterwards, and the search
			// adapter is given the new instance.
			case 5:
				/**
				 * 收藏数据库增加号码广播
				 */
				recieverList = db.getRecieverContact();
				recieverAdapter.notifyDataSetChanged();
				getContact();
				showView();
				initReciever();
				searchAdapter.setRecieverList(recieverList);
				searchAdapter.notifyDataSetChanged();
				getViews();
				break;
			// Code 10 is sent only by the loader thread started in onCreateView. It finishes setup
			// that needs loaded data. The wait dialog is dismissed 100 ms later, and only while
			// the activity is still alive. Because the broadcast receivers are registered here, no
			// reload broadcast is handled before the first load completes.
			case 10:
				if(getActivity() != null && !getActivity().isFinishing()) {
					new Handler().postDelayed(new Runnable(){
	
						@Override
						public void run() {
							dialog.dismiss();
						}}, 100);
				}
				showView();
				contactsLettersListView.setList(contacts);
				setupViews();
				initReciever();
				initAnimation();
				initBroadcastReceiver();
				getViews();
				// Fades the title buttons from half opacity to full over 300 ms. setFillAfter
				// keeps the end state.
				Animation mAnimation = new AlphaAnimation(0.5f, 1.0f);
				mAnimation.setDuration(300);
				mAnimation.setFillAfter(true);
				btns.startAnimation(mAnimation);
				btns.setVisibility(View.VISIBLE);
				break;
			// Code 292 is sent 300 ms after a tab click, which is when the fade-out to 0.2 ends.
			// getViews then switches the visible list, and the view fades back in from 0.3 to 1.0.
			case 292:
				getViews();
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				view.setAnimation(anim);
				break;
			}
			// Returning false lets Handler.handleMessage run after this callback; for a plain
			// Handler that method does nothing.
			return false;
		}
	});
	private ContactsLettersListView contactsLettersListView;
	private LinearLayout btns;
	private View view;
	/** 保存当前选择的号码item的位置 */
	private int itemPosition;

	/**
	 * The inflated view is cached in a field. When the fragment's view is recreated, the same view
	 * is returned, and initView and the contact load run only once per fragment instance.
	 * onDestroyView detaches the view from its old parent so that it can be returned here again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view = inflater.inflate(R.layout.fragment_contact, container, false);
			initView();
			// getContact runs on a plain thread while the wait dialog is shown. It writes the
			// shared lists there, and the adapters are only bound to loaded data later, under code
			// 10.
			dialog = Util.showWaitDialog(getActivity(), true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					getContact();
					mHandler.sendEmptyMessage(10);
				}
			}).start();
		}
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Adds one string entry to outState before the superclass saves its own state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Looks up views, builds the popup and creates the objects that need no contact data. It
		// must run after the inflate and before the loader thread starts, because getContact and
		// code 10 use db, recieverList and the views found here.
		btns = (LinearLayout) view.findViewById(R.id.title_buttons);
		mContactSetting = (ImageView) view.findViewById(R.id.contact_back);
		mContactSetting.setBackgroundResource(R.drawable.icon_title_setting);
		mContactSetting.setOnClickListener(this);
		
		contactLayout = (LinearLayout) view.findViewById(R.id.relativeLayout1);
		// Long-press menu of a contact: details, delete, cancel (handled in onClick).
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_popwindow, null);
		popupView.findViewById(R.id.contact_option1).setOnClickListener(this);
		popupView.findViewById(R.id.contact_option2).setOnClickListener(this);
		popupView.findViewById(R.id.contact_cancel).setOnClickListener(this);
		((TextView) popupView.findViewById(R.id.contact_option1_text)).setText(R.string.title_contactuser);
		((TextView) popupView.findViewById(R.id.contact_option2_text)).setText(R.string.del);
		// -1 is MATCH_PARENT for both width and height, so the popup fills the window.
		// focusable=true lets it take key and back events.
		popupWindow = new PopupWindow(popupView, -1, -1, true);
		popupWindow.setOutsideTouchable(true);
		addContact = (Button) view.findViewById(R.id.add_contact);
		UIControl.setViewBackGroundRes(addContact,"add_contact_butt_bg.xml", "btn_top_right_mouseout_1.webp", "btn_top_right_mouseover_1.webp");
		
		btn_contact = (Button) view.findViewById(R.id.show_contact);
		btn_reciever = (Button) view.findViewById(R.id.show_reciever);
		lv_contact = (ListView) view.findViewById(R.id.lv_contact);
		contact_nodate = (LinearLayout) view
				.findViewById(R.id.contact_nocontact);
		reciever_nodate = (LinearLayout) view
				.findViewById(R.id.contact_noreciever);
		freecall_nodate = (LinearLayout) view
				.findViewById(R.id.contact_nofreecall);
		lay_contact = (RelativeLayout) view.findViewById(R.id.view_contact);
		lv_reciever = (ListView) view.findViewById(R.id.lv_reciever);
		searchListView = (ListView) view.findViewById(R.id.search_list);
		contactsLettersListView = (ContactsLettersListView) view
				.findViewById(R.id.layout_indexbar);
		contactOpt = new ContactOption(getActivity());
		callOperation = new CallOperation_v2(getActivity());
		db = DBAdapter.getInstance(getActivity());
		// Starts empty so that searchAdapter receives a non-null list. getContact later clears
		// this list and replaces it.
		recieverList = new ArrayList<RecieverContact>();
		lv_contact.setOnItemClickListener(this);
		searchListView.setOnItemClickListener(this);
		addContact.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_reciever.setOnClickListener(this);
		contactsLettersListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		searchEdit = (EditText) view.findViewById(R.id.searchEdit);
		UIControl.setViewBackGroundRes(searchEdit, "bg_search.webp", null, null);
		searchEdit.setTextColor(UIControl.createColorSelector(getActivity(), "common_twocolor", null));
		searchList = new ArrayList<PhoneContactReceiver>();
		// searchList is the only instance the search adapter shows. getSearchList clears and
		// refills it and never reassigns it.
		searchAdapter = new SearchContactAdapter(this, searchList, mHandler,
				recieverList);
		searchListView.setAdapter(searchAdapter);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		deleteSearch = (ImageButton) view.findViewById(R.id.delete_search);
		deleteSearch.setOnClickListener(this);
		noSearchText = (TextView) view.findViewById(R.id.no_search_result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saved for receiver2.
		itemPosition = position;
		PhoneContactReceiver currentContact = null;
		switch (parent.getId()) {
		case R.id.lv_contact:
			// The cast holds because contacts is filled only with elements of allContacts.
			currentContact = (PhoneContactReceiver) contacts.get(position);
			MyApplication.CallPage = "CallPage_AddressBook";
			break;
		case R.id.search_list:
			currentContact = searchList.get(position);
			MyApplication.CallPage = "CallPage_AddressBookSearch";
			break;
		}
			// With more than one number, a chooser dialog lists them. With one number, number 0 is
			// called directly.
			if (currentContact.getOriginalNumber().size() > 1) {
				final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
				View dialogView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_select_number, null);
				dialogView.setBackgroundResource(R.drawable.bg_pop);
				lv_numbers = (ListView) dialogView.findViewById(R.id.lv_numbers);
				// fillList keeps the rows in the same order as getOriginalNumber, so the clicked
				// row position indexes that list directly at 329 and 333.
				List<PhoneNumber> list = fillList(currentContact);
				phoneadapter = new PhoneNumberAdapter(getActivity(), list);
				lv_numbers.setAdapter(phoneadapter);
				dialog.setContentView(dialogView);
				final PhoneContactReceiver contact = currentContact;
				lv_numbers.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						Intent intent = new Intent(getActivity(),
								NumberConfirmActivity1.class);
						intent.putExtra("phoneNumber", contact
								.getOriginalNumber().get(position));
						intent.putExtra("phoneName", contact.getName());
						intent.putExtra("toConfirmType", "contactList");
						// The call is placed only when Util.callClick() returns true. makeCall
						// gets the raw stored number, not the formatted text fillList shows.
						if(Util.callClick()) {
							callOperation.makeCall(contact.getOriginalNumber().get(
									position), null);
						}
						
					}
				});
				dialog.show();

			} else {
				Intent intent = new Intent(getActivity(),
						NumberConfirmActivity1.class);
				intent.putExtra("phoneNumber", currentContact
						.getOriginalNumber().get(0));
				intent.putExtra("phoneName", currentContact.getName());
				intent.putExtra("toConfirmType", "contactList");
				if(Util.callClick()) {
					callOperation.makeCall(currentContact.getOriginalNumber().get(0), null);
				}
			}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.contact_back:
			DrawerUtil.openDrawer();
			break;
		case R.id.add_contact:
			contactOpt.addContact();
			break;
		case R.id.delete_search:
			// Setting empty text fires afterTextChanged, which shows lv_contact again and hides
			// the search views.
			searchEdit.setText("");
			deleteSearch.setVisibility(View.GONE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getActivity().getWindow()
						.getDecorView().getWindowToken(), 0);
			}
			break;
		case R.id.show_contact:
			// Switches to the contact tab. The adapter is rebound, the choice is saved and
			// getViews runs now, then again under code 292 once the 300 ms fade to 0.2 ends. The
			// search adapter gets the current recieverList instance.
			lv_contact.setAdapter(contactAdapter);
			
			// commit() writes synchronously, so the getViews call that follows already reads
			// "contact".
			Util.getSharedPreferences_sim().edit().putString("contact_reciever", "contact").commit();
			getViews();
			searchAdapter.setRecieverList(recieverList);
			searchAdapter.notifyDataSetChanged();
			Animation mAnimation = new AlphaAnimation(1.0f, 0.2f);
			mAnimation.setDuration(300);
			mAnimation.setFillAfter(true);
			this.view.startAnimation(mAnimation);
			mHandler.sendEmptyMessageDelayed(292,300);
			break;
		case R.id.show_reciever:
			// Switches to the favourites tab. initReciever binds an adapter to the current
			// recieverList. The visible list only changes under code 292, after the fade-out.
			hideKeyborad();
			initReciever();
			/**
			 * 切换完以后保存当前的位置
			 */
			Util.getSharedPreferences_sim().edit().putString("contact_reciever", "reciever").commit();
			Animation mAnimation2 = new AlphaAnimation(1.0f, 0.2f);
			mAnimation2.setDuration(300);
			mAnimation2.setFillAfter(true);
			this.view.startAnimation(mAnimation2);
			mHandler.sendEmptyMessageDelayed(292,300);
			break;
		case R.id.contact_cancel:
			popupWindow.dismiss();
			break;
		case R.id.contact_option1:
			Intent intent_Details = new Intent(getActivity(),
					ContactUserInfoActivity.class);
			// Relies on mContact having been set by handler code 1, 2 or 4 when the popup was
			// opened.
			intent_Details.putExtra("contact", mContact.getContactId());
			startActivity(intent_Details);
			popupWindow.dismiss();
			break;
		case R.id.contact_option2:
			// 删除联系人的话，--因为所有联系人不止包含常用联系人，所以删除联系人：只删除了系统数据库的；但是常用联系人，还应该删除本地数据库数据！
			showDelete(mContact.getContactId());
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * 确定删除联系人
	 */
	private void showDelete(final String contactID) {
		BBDialog.Builder builder = new BBDialog.Builder(getActivity());
		builder.setMessage(R.string.dialog_delete_content_message);
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						contactOpt.deleteContact(contactID);

						// Walks backwards, so remove(i) never shifts an unvisited entry. Every
						// favourite with the same id is removed, and deleteReciever runs once for
						// each match.
						for (int i = recieverList.size() - 1; i >= 0; i--) {
							if (recieverList.get(i).getContactId()
									.equals(contactID)) {
								db.deleteReciever(contactID);
								recieverList.remove(i);
								recieverAdapter.notifyDataSetChanged();
							}
						}
						// Refreshes the empty-hint for the stored tab, using the same three-way
						// choice as showView.
						if (Util
								.getSharedPreferences_sim()
								.getString("contact_reciever", "contact")
								.equals("reciever")) {
							if (recieverList.size() == 0) {
								showBoald(true, 2);
							} else {
								showBoald(false, 2);
							}
						} else if (Util
								.getSharedPreferences_sim()
								.getString("contact_reciever", "contact")
								.equals("contact")) {
							if (allContacts.size() == 0) {
								showBoald(true, 1);
							} else {
								showBoald(false, 1);
							}
						} else {
							showBoald(false, 0);
						}
						dialog.cancel();
					}
				});
		builder.create().show();

	}

	/**
	 * Builds one row per number, index-aligned with getOriginalNumber. getPhoneLabel and
	 * getPhoneType must be at least as long. A non-empty label is used as the row name, otherwise
	 * the type string is used. For the label "free", the number is looked up as Sipinfo. With
	 * country code "1" and phonenum "5550100", the row shows "+1 5550100". With an empty country
	 * code it shows just the phonenum, and with no Sipinfo it shows the stored number.
	 */
	private List<PhoneNumber> fillList(PhoneContactReceiver contact) {
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();
		List<String> cal = contact.getOriginalNumber();
		List<String> typeList = contact.getPhoneType();
		List<String> labelList = contact.getPhoneLabel();
		for (int i = 0; i < cal.size(); i++) {
			if (labelList.get(i) != null && !labelList.get(i).equals("")) {
				if(labelList.get(i).equals("free")) {
					Sipinfo sip = DBUtil.querySingle_v2(getActivity(), cal.get(i));
					if(sip != null) {
						if(!sip.getCountrycode().equals("")) {
							list.add(new PhoneNumber(labelList.get(i), "+" + sip.getCountrycode() + " " + sip.getPhonenum()));
						} else {
							list.add(new PhoneNumber(labelList.get(i), sip.getPhonenum()));
						}
						
					} else {
						list.add(new PhoneNumber(labelList.get(i), cal.get(i)));
					}
				} else {
				list.add(new PhoneNumber(labelList.get(i), cal.get(i)));
				}
			} else {
				list.add(new PhoneNumber(typeList.get(i), cal.get(i)));
			}
		}
		return list;
	}

	/**
	 * 从系统里获取联系人，并添加收藏
	 */
	private void getContact() {
		contacts.clear();
		allContacts.clear();
		// Clears the list instance that existing adapters still hold, before it is replaced at
		// 510.
		recieverList.clear();
		allContacts = ContactSearch.getContacts(getActivity());
		/**
		 * 获取相同的ID，然后加入到联系人里
		 */
		recieverList = db.getRecieverContact();
		for (int i = 0; i < allContacts.size(); i++) {
			contacts.add(allContacts.get(i));
		}

		// Nested loop over every contact and every favourite. Labels, types and numbers are copied
		// from lists into new arrays of equal size.
		try {
			for (PhoneContactReceiver list : allContacts) {
				for (int i = 0; i < recieverList.size(); i++) {
					if (list.getContactId().equals(
							recieverList.get(i).getContactId())) {
						recieverList.get(i).setName(list.getName());
						String[] lcalphon = new String[list.getPhoneLabel()
								.size()];
						for (int m = 0; m < list.getPhoneLabel().size(); m++) {
							lcalphon[m] = list.getPhoneLabel().get(m);
						}
						recieverList.get(i).setNumberLabels(lcalphon);

						String[] type = new String[list.getPhoneType().size()];
						for (int m = 0; m < list.getPhoneType().size(); m++) {
							type[m] = list.getPhoneType().get(m);
						}
						recieverList.get(i).setNumberTypes(type);

						String[] number = new String[list.getOriginalNumber()
								.size()];
						for (int m = 0; m < list.getOriginalNumber().size(); m++) {
							number[m] = list.getOriginalNumber().get(m);
						}
						recieverList.get(i).setTelnum(number);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shows the empty-hint for the stored tab. It then builds a new ContactAdapter, because
	 * recieverList may be a new instance after getContact.
	 */
	private void showView() {
		if (Util.getSharedPreferences_sim().getString("contact_reciever", "contact").equals("reciever")) {
			if (recieverList.size() == 0) {
				showBoald(true, 2);
			} else {
				showBoald(false, 2);
			}
		} else if (Util.getSharedPreferences_sim().getString("contact_reciever", "contact").equals("contact")) {
			if (allContacts.size() == 0) {
				showBoald(true, 1);
			} else {
				showBoald(false, 1);
			}
		} else {
			showBoald(false, 0);
		}
		contactAdapter = new ContactAdapter(contacts, this, recieverList);
		lv_contact.setAdapter(contactAdapter);
		contactAdapter.notifyDataSetChanged();
	}

	/**
	 * Binds a new adapter to whatever recieverList instance is current; it is called after each
	 * reload so the favourites list shows fresh data.
	 */
	private void initReciever() {
		recieverAdapter = new RecieverAdapter(getActivity(), recieverList,
				mHandler);
		lv_reciever.setAdapter(recieverAdapter);
	}

	/**
	 * @return 增加动画
	 */
	public AnimationSet initAnimation() {
		AnimationSet aset = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
		aset.addAnimation(scale);
		aset.setFillAfter(false);
		return aset;
	}

	/**
	 * Both receivers are registered on the hosting activity. onDestroy unregisters them through
	 * Util.unregisterReceiver.
	 */
	private void initBroadcastReceiver() {
		// Fires on com.galrivio.softphone.CONTACT_CHANGE. It reloads and rebinds both lists, then
		// reruns the search with the current text.
		receiver1 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DialerLog.d("---FragmentContacts---", "通话记录和收藏详情页面添加或者删除收藏完成,开始刷新");
				/**
				 * 联系人页面添加收藏号码刷新
				 */
				getContact();
				showView();
				initReciever();
				getViews();
				// Trimmed and lowercased the same way as in afterTextChanged, because
				// getSearchList expects lowercased text.
				String searchtext = searchEdit.getText().toString().trim()
						.toLowerCase(Locale.getDefault());
				getSearchList(searchtext);
				if (!searchtext.equals("")) {
					showSearchResult();
				}
			}
		};
		IntentFilter intentfilter = new IntentFilter("com.galrivio.softphone.CONTACT_CHANGE");
		getActivity().registerReceiver(receiver1, intentfilter);
		
		// Fires on RATE_LOAD_FINISH and reloads so numbers pick up the loaded rates. itemPosition
		// is the last clicked position and is used here to index allContacts, when it holds one.
		receiver2 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				DialerLog.d("---FragmentContacts---", "费率加载完成，开始刷新");
				getContact();
				showView();
				initReciever();
				searchAdapter.setRecieverList(recieverList);
				searchAdapter.notifyDataSetChanged();
				//弹出号码列表如果存在则尝试更新相应的号码费率
				PhoneContactReceiver contact = itemPosition < allContacts.size() ? allContacts.get(itemPosition) : null;
				if(contact != null) {
					List<PhoneNumber> list = fillList(contact);
					phoneadapter = new PhoneNumberAdapter(getActivity(), list);
					View dialogView = LayoutInflater.from(getActivity()).inflate(
							R.layout.dialog_select_number, null);
					lv_numbers = (ListView) dialogView.findViewById(R.id.lv_numbers);
					lv_numbers.setAdapter(phoneadapter);
				}
				
				
			}
		};
		intentfilter = new IntentFilter("RATE_LOAD_FINISH");
		getActivity().registerReceiver(receiver2, intentfilter);
	} 

	/**
	 * 显示或隐藏无数据提示
	 * 
	 * @param isShow
	 */
	private void showBoald(boolean isShow, int flag) {
		if (isShow) {
			lay_contact.setVisibility(View.GONE);
			lv_reciever.setVisibility(View.GONE);
			if (flag == 1) {
				contact_nodate.setVisibility(View.VISIBLE);
				reciever_nodate.setVisibility(View.GONE);
				freecall_nodate.setVisibility(View.GONE);
			} else if (flag == 2) {
				contact_nodate.setVisibility(View.GONE);
				reciever_nodate.setVisibility(View.VISIBLE);
				freecall_nodate.setVisibility(View.GONE);
			} else if (flag == 0) {
				contact_nodate.setVisibility(View.GONE);
				reciever_nodate.setVisibility(View.GONE);
				freecall_nodate.setVisibility(View.VISIBLE);
			}

		} else {
			contact_nodate.setVisibility(View.GONE);
			reciever_nodate.setVisibility(View.GONE);
			freecall_nodate.setVisibility(View.GONE);

		}
	}

	/**
	 * Applies the stored tab to list visibility, the add button and the tab button styles. A
	 * missing value defaults to "contact". A value that is neither "contact" nor "reciever" hides
	 * both lists. Each button's text colour is first set from a resource and then replaced by the
	 * skin selector set later.
	 */
	private void getViews() {
		String nowSel = Util.getSharedPreferences_sim().getString("contact_reciever", "contact");
		if (nowSel != null && nowSel.equals("reciever")) {
			/**
			 * 如果收藏号码没有就显示
			 */
			if (recieverList.size() == 0) {
				showBoald(true, 2);
			} else {
				showBoald(false, 2);
			}
			addContact.setVisibility(View.GONE);
			lay_contact.setVisibility(View.GONE);
			lv_reciever.setVisibility(View.VISIBLE);
			btn_contact.setTextColor(getResources().getColor(R.color.white));
			btn_reciever.setTextColor(getResources().getColor(
					R.color.blue_text));
			UIControl.setViewBackGroundRes(btn_contact, "btn_tag_mouseout.webp", null, null);
			UIControl.setViewBackGroundRes(btn_reciever, "btn_tag_mouseover.webp", null, null);
			
			addContact.setVisibility(View.GONE);
			btn_contact.setTextColor(UIControl.createColorSelector(getActivity(), "contactsview_titlenormal_color",""));
			btn_reciever.setTextColor(UIControl.createColorSelector(getActivity(), "contactsview_titlehightlight_color",""));
			
		} else if (nowSel.equals("contact")) {
			addContact.setVisibility(View.VISIBLE);
			lay_contact.setVisibility(View.VISIBLE);
			lv_reciever.setVisibility(View.GONE);
			btn_contact.setTextColor(getResources().getColor(R.color.blue_text));
			btn_reciever.setTextColor(getResources().getColor(R.color.white));
			UIControl.setViewBackGroundRes(btn_contact, "btn_tag_mouseover.webp", null, null);
			UIControl.setViewBackGroundRes(btn_reciever, "btn_tag_mouseout.webp", null, null);
			
			addContact.setVisibility(View.VISIBLE);
			/**
			 * 如果联系人没有
			 */
			if (allContacts.size() == 0) {
				showBoald(true, 1);
			} else {
				showBoald(false, 1);
			}
			btn_contact.setTextColor(UIControl.createColorSelector(getActivity(), "contactsview_titlehightlight_color",""));
			btn_reciever.setTextColor(UIControl.createColorSelector(getActivity(), "contactsview_titlenormal_color",""));
		} else {
			showBoald(false, 0);
			addContact.setVisibility(View.GONE);
			lay_contact.setVisibility(View.GONE);
			lv_reciever.setVisibility(View.GONE);
			btn_contact.setTextColor(getResources().getColor(R.color.white));
			btn_reciever.setTextColor(getResources().getColor(R.color.white));
			UIControl.setViewBackGroundRes(btn_contact, "btn_tag_mouseout.webp", null, null);
			UIControl.setViewBackGroundRes(btn_reciever, "btn_tag_mouseout.webp", null, null);
			
			btn_contact.setTextColor(UIControl.createColorSelector(getActivity(), "contactsview_titlenormal_color",""));
			btn_reciever.setTextColor(UIControl.createColorSelector(getActivity(), "contactsview_titlenormal_color",""));
		}
	}

	/**
	 * Uses the decor view's window token, so the keyboard closes whichever view has focus. Nothing
	 * happens when imm is null.
	 */
	public void hideKeyborad() {
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Scrolls lv_contact to the first position the index bar maps to the touched letter. A letter
	 * missing from the map scrolls to the top.
	 */
	private class LetterListViewListener implements
			ContactsLettersListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (contactsLettersListView.getAlphaIndexer().get(s) != null) {
				int position = contactsLettersListView.getAlphaIndexer().get(s);
				lv_contact.setSelection(position);
			} else {
				lv_contact.setSelection(0);
			}
		}
	}

	/** Shows the search list, or the no-result text when the search found nothing. */
	private void showSearchResult() {
		if (searchList.size() == 0) {
			searchListView.setVisibility(View.GONE);
			noSearchText.setVisibility(View.VISIBLE);
		} else {
			searchListView.setVisibility(View.VISIBLE);
			noSearchText.setVisibility(View.GONE);
		}
	}

	/**
	 * Each contact is tried in this order. First, the name or index letter must contain the text.
	 * Next, the full pinyin must contain it; this is accepted only when the index letter is the
	 * text's first character and the match starts at one of getFirstPosition(). Last, for text
	 * longer than 2 characters, any number may contain it. Each contact is added at most once.
	 * E.g. with pyname "ZhangSan", index letter "Z" and positions {0, 5}, "zhang" and "zhangsan"
	 * are found at 0 and match. The name and index-letter checks use the text as given, so callers
	 * pass it lowercased. Empty text matches every contact in the first branch. An exception ends
	 * the scan with searchList partly filled and the adapter not notified.
	 */
	private void getSearchList(String searchtext) {
		// Clears the instance held by searchAdapter in place.
		searchList.clear();
		try {
			for (PhoneContactReceiver list : allContacts) {
				// 如果搜索到的是中文
				if (list.getName()
						.toLowerCase(Locale.getDefault()).contains(searchtext)
						|| list.getFirstLetter()
								.toLowerCase(Locale.getDefault())
								.contains(searchtext)) {
					searchList.add(list);
				}
				// 搜索到的是英文的时候
				else if (list.getPyname()
						.toLowerCase(Locale.getDefault())
						.contains(searchtext.toLowerCase(Locale.getDefault()))) {
					// 搜索到的为英文，全拼的 ID
					if (list.getFirstLetter().toLowerCase(Locale.getDefault()).contains(
							searchtext.substring(0, 1))) {
						int currentId = 0;
						currentId = list
								.getPyname()
								.toLowerCase(Locale.getDefault())
								.indexOf(searchtext);
						for (int id : list.getFirstPosition()) {
							if (currentId == id) {
								searchList.add(list);
								break;
							}
						}
					}
				} else if (searchtext.length() > 2) { // 搜索长度大于2时搜号码
					List<String> originalNumber = list.getOriginalNumber();
					for (String number : originalNumber) {
						if (number.contains(searchtext)) {
							searchList.add(list);
							break;
						}
					}
				}
			}
			
			// recieverList is passed again because getContact may have replaced the instance since
			// the adapter last received it.
			searchAdapter.setRecieverList(recieverList);
			searchAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called once, from handler code 10. It binds contactAdapter to the loaded lists and adds the
	 * search, focus, touch and favourites-click listeners.
	 */
	private void setupViews() {
		contactAdapter = new ContactAdapter(contacts, this, recieverList);
		lv_contact.setAdapter(contactAdapter);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String searchtext = s.toString().trim()
						.toLowerCase(Locale.getDefault());
				// Non-empty text replaces the contact list with the search results or the
				// no-result text. Empty text restores lv_contact and hides all search views.
				if (!searchtext.equals("")) {
					lv_contact.setVisibility(View.GONE);
					deleteSearch.setVisibility(View.VISIBLE);
					getSearchList(searchtext);
					showSearchResult();
				} else {
					lv_contact.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					noSearchText.setVisibility(View.GONE);
					deleteSearch.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
		// Hides the keyboard on every focus change, whether the field gains or loses focus.
		searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				hideKeyborad();
			}
		});
		// The shared listener returns false, so scrolling and item clicks on these views still
		// proceed after the keyboard is hidden.
		searchListView.setOnTouchListener(hideKeyBorad);
		lv_contact.setOnTouchListener(hideKeyBorad);
		noSearchText.setOnTouchListener(hideKeyBorad);

		btn_contact.setOnClickListener(this);
		btn_reciever.setOnClickListener(this);
		// Calls a favourite. With several numbers, ContactSearch.getMoreCountReceiverContact is
		// asked first, and a non-null result is called directly. A null result opens a chooser
		// with a rate lookup for each number. With one number, number 0 is called.
		lv_reciever.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final RecieverContact contact = recieverList.get(position);
				MyApplication.CallPage = "CallPage_Collection";
				if(contact.getTelnum().length > 1) {
					String number = ContactSearch.getMoreCountReceiverContact(getActivity(), contact);
					if (number == null) {
						final Dialog dialog = new Dialog(getActivity(),
								R.style.dialog);
						View dialogView = LayoutInflater.from(getActivity())
								.inflate(R.layout.dialog_select_number, null);
						dialogView.setBackgroundResource(R.drawable.bg_pop);
						lv_numbers = (ListView) dialogView
								.findViewById(R.id.lv_numbers);
						List<PhoneNumber> list = new ArrayList<PhoneNumber>();
						String[] telnum = contact.getTelnum();
						String[] types = contact.getNumberTypes();
						String[] labels = contact.getNumberLabels();
						String[] typesArray = getResources().getStringArray(
								R.array.number_type);
						list.clear();
						for (int i = 0; i < telnum.length; i++) {
							// types[i] must parse as an integer. A type of 0 with a non-empty
							// label uses the label as the row name. Any other case uses
							// typesArray[type], so the type must be a valid index into
							// R.array.number_type. Each row gets the rate and the English country
							// name when RateQueryOperate returns a Rate.
							if (Integer.parseInt(types[i]) == 0
									&& (labels[i] != null && !labels[i].equals(""))) {
								if(labels[i].equals("free")) {
									Sipinfo sip = DBUtil.querySingle_v2(getActivity(), telnum[i]);
									if(sip != null) {
										if(!sip.getCountrycode().equals("")) {
											Rate rate = RateQueryOperate.getRates(getActivity(), sip.getPhonenum());
											if(rate != null) {
												list.add(new PhoneNumber(labels[i], "+" + sip.getCountrycode() + " " + sip.getPhonenum(), rate.getRate(), rate.getCountryNameEN()));
											} else {
												list.add(new PhoneNumber(labels[i], "+" + sip.getCountrycode() + " " + sip.getPhonenum()));
											}
										} else {
											Rate rate = RateQueryOperate.getRates(getActivity(), sip.getPhonenum());
											if(rate != null) {
												list.add(new PhoneNumber(labels[i], sip.getPhonenum(), rate.getRate(), rate.getCountryNameEN()));
											} else {
												list.add(new PhoneNumber(labels[i], sip.getPhonenum()));
											}
										}
									} else {
										Rate rate = RateQueryOperate.getRates(getActivity(), telnum[i]);
										if(rate != null) {
											list.add(new PhoneNumber(labels[i], telnum[i], rate.getRate(), rate.getCountryNameEN()));
										} else {
											list.add(new PhoneNumber(labels[i], telnum[i]));
										}
									}
								} else  {
									Rate rate = RateQueryOperate.getRates(getActivity(), telnum[i]);
									if(rate != null) {
										list.add(new PhoneNumber(labels[i], telnum[i], rate.getRate(), rate.getCountryNameEN()));
									} else {
										list.add(new PhoneNumber(labels[i], telnum[i]));
									}
								}
							} else {
								Rate rate = RateQueryOperate.getRates(getActivity(), telnum[i]);
								if(rate != null) {
									list.add(new PhoneNumber(typesArray[Integer.parseInt(types[i])], telnum[i], rate.getRate(), rate.getCountryNameEN()));
								} else {
									list.add(new PhoneNumber(typesArray[Integer.parseInt(types[i])], telnum[i]));
								}
							}
						}
						phoneadapter = new PhoneNumberAdapter(getActivity(), list);
						lv_numbers.setAdapter(phoneadapter);
						dialog.setContentView(dialogView);
						lv_numbers.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								dialog.dismiss();
								Intent intent = new Intent(getActivity(),
										NumberConfirmActivity1.class);
								intent.putExtra("phoneNumber",
										contact.getTelnum()[position]);
								intent.putExtra("phoneName", contact.getName());
								intent.putExtra("toConfirmType", "contactList");
								// The chooser rows are in telnum order, so position indexes
								// getTelnum() directly. The two static fields are set just before
								// insertReceiverRecord.
								if(Util.callClick()) {
									callOperation.makeCall(
											contact.getTelnum()[position], null);
									contactId = contact.getContactId();
									phoneId = contact.getTelnum()[position];
									ContactSearch.insertReceiverRecord(getActivity());
								}
							}
						});
						dialog.show();
					} else {
						Intent intent = new Intent(getActivity(),
								NumberConfirmActivity1.class);
						intent.putExtra("phoneNumber",
								number);
						intent.putExtra("phoneName", contact.getName());
						intent.putExtra("toConfirmType", "contactList");
						if(Util.callClick()) {
							callOperation.makeCall(
									number, null);
						}
					}
				} else {
					Intent intent = new Intent(getActivity(),
					NumberConfirmActivity1.class);
					intent.putExtra("phoneNumber", contact.getTelnum()[0]);
					intent.putExtra("phoneName", contact.getName());
					intent.putExtra("toConfirmType", "contactList");
					if(Util.callClick()) {
						callOperation.makeCall(
								contact.getTelnum()[0], null);
					}
				}
				
			}
		});
	}

	/**
	 * Shared by the two lists and the no-result text. It returns false so the touch is not
	 * consumed.
	 */
	private OnTouchListener hideKeyBorad = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyborad();
			return false;
		}
	};

	/**
	 * Removes the cached view from its parent, so that onCreateView can return it into a new
	 * container. Android throws IllegalStateException when a view that still has a parent is added
	 * to another one.
	 */
	@Override
	public void onDestroyView() {
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		super.onDestroyView();
	}

	/**
	 * Unregisters the broadcast receivers through Util and clears UIControl's cache for the
	 * skinned views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		UIControl.clearCache(searchEdit, btn_contact, btn_reciever);
		Util.unregisterReceiver(getActivity(), receiver);
		Util.unregisterReceiver(getActivity(), receiver1);
		Util.unregisterReceiver(getActivity(), receiver2);
	}
}
