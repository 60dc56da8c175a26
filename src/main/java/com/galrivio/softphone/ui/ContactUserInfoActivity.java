/*
 * Shows one phone contact, looked up by the id in the "contact" extra, as a name, a favorite star
 * and a list of its numbers. A free call row is added when one of those numbers matches a stored
 * Sipinfo entry. onCreate wires the title bar first. Then init loads the contact, fills the number
 * list through getPhoneInfo, matches numbers for free calls and attaches the click handlers, and
 * setSkin colors the name that init looked up. The shared list feeds both the first adapter and
 * the one rebuilt on each RATE_LOAD_FINISH broadcast, whose receiver stays registered until
 * onDestroy.
 */
package com.galrivio.softphone.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.PhoneContactReceiver;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.ContactTelList;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.CallOperation_v2;
import com.galrivio.softphone.util.ContactNumberSelectAdapter;
import com.galrivio.softphone.util.ContactNumber_Adapter;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.ContactOption;

import java.util.ArrayList;
import java.util.List;

public class ContactUserInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Null when no contact matches contactId; init then sets no adapter and attaches neither the
	 * free call handler nor the star handler.
	 */
	private PhoneContactReceiver contact;
	String[] numberLabelsName;
	/**
	 * Whether the contact is currently a favorite; the star icon follows it and Util.favoriteOpt
	 * reads and replaces it.
	 */
	private boolean receivered;
	private String contactId;
	private ImageView receiver_img,back,done;
	private TextView contactuser_name,name;
	private ListView contact_number_list;	
	public DBAdapter db;//收藏的联系人
	LinearLayout contactuserinfo_layout;
	private View freecall_lay;
	/**
	 * SIP entries built for this contact's matching numbers, offered when the free call row is
	 * tapped.
	 */
	private ArrayList<Sipinfo> freeList;
	private ArrayList<Sipinfo> freecallList;
	private ContactTelList contactTelList;
	/**
	 * Numbers shown in the list, filled once by getPhoneInfo and shared by every adapter built
	 * over it.
	 */
	private List<ContactTelList> list = new ArrayList<ContactTelList>();
	private ContactOption contactOption;
	CallOperation_v2 cOperation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactuserinfo);
		initTitle();
		init();
		// setSkin must come after init, because init is where contactuser_name is looked up.
		setSkin();
		CallLogInfoActivity.callNumber="";
		// Registered only after init has found contact_number_list, since the receiver sets that
		// list's adapter.
		IntentFilter intent = new IntentFilter("RATE_LOAD_FINISH");
		registerReceiver(rateBroadcastReceiver, intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Util.unregisterReceiver(this, rateBroadcastReceiver);
		UIControl.clearCache(receiver_img, back, done, contactuserinfo_layout);
	}
	public void init(){
		contactOption=new ContactOption(this);
		cOperation = new CallOperation_v2(this);
		Intent intent =getIntent();
		contactId = intent.getStringExtra("contact");
		contact=Util.getContactsInfo(contactId, this);
		// Inflated without a parent; it is added as the list footer only when at least one free
		// call match exists.
		freecall_lay= LayoutInflater.from(this).inflate(R.layout.contactuserinfo_btn_freecall, null);  
		
		contactuser_name =(TextView) findViewById(R.id.contactuser_name);
		contact_number_list = (ListView)findViewById(R.id.contact_number_list);
		MyApplication.CallPage ="CallPage_DetailInfo";
		if(contact!=null){
			contactuser_name.setText(contact.getName());
		}
		numberLabelsName=getResources().getStringArray(R.array.number_type);
		receiver_img= (ImageView) findViewById(R.id.contactuser_fevorite);
		getPhoneInfo();
		// list is already filled by this point, so the adapter starts with every number that is
		// not labeled "free".
		final ContactNumber_Adapter adapter= new ContactNumber_Adapter(this,list);
		freecallList = (ArrayList<Sipinfo>) DBUtil.queryAll(this);
		freeList =  new ArrayList<Sipinfo>();
		db=DBAdapter.getInstance(this);
		// The star's first icon follows the favorite state stored in the database.
		receivered = db.checkFavorited(contactId);
		if(receivered){
			UIControl.setViewBackGroundRes(receiver_img, "icon_favorite_on.webp", null, null);
		}else{
			UIControl.setViewBackGroundRes(receiver_img, "icon_favorite_off.webp", null, null);
		}
		if(contact!=null){
			for (int i = 0; i < contact.getOriginalNumber().size(); i++) {
				for (int j = 0; j < freecallList.size(); j++) {
					// A number matches a stored entry when it equals the entry's memo or ends with
					// its phonenum, so 0015551234 matches an entry whose phonenum is 5551234. Each
					// matching pair adds its own Sipinfo, so a number that matches two entries
					// appears twice.
					if (contact.getOriginalNumber().get(i).equals(freecallList.get(j).getMemo()) || contact.getOriginalNumber().get(i).endsWith(freecallList.get(j).getPhonenum()) ) {
						Sipinfo freecall = new Sipinfo();
						freecall.setName(contact.getName());
						freecall.setPhonenum(freecallList.get(j).getPhonenum());
						freecall.setSipnumber(freecallList.get(j).getSipnumber());
						// With a blank label, the number's position i also indexes number_type.
						// Past that array's length the status is left blank.
						if (contact.getPhoneLabel().get(i)==null || contact.getPhoneLabel().get(i).equals("")) {
							freecall.setStatus(i < numberLabelsName.length ? numberLabelsName[i] : "");
						}else{
							freecall.setStatus(contact.getPhoneLabel().get(i));
						}
						freeList.add(freecall);
					}
				}
			}
			// The adapter, the free-call handler and the favorite handler are attached only when
			// the contact was found.
			// The free call button goes under the numbers when one of them has a SIP number.
			if (freeList.size() > 0) {
				contact_number_list.addFooterView(freecall_lay);
			}
			contact_number_list.setAdapter(adapter);   
			freecall_lay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dg;
							View view;
							// With one match the SIP number is called directly; with more, a
							// dialog lists freeList and a tap calls the chosen entry's SIP number.
							// Either call goes ahead only when Util.callClick() returns true.
							if (freeList.size() == 1) {
								if (Util.callClick()){
									cOperation.makeCall(freeList.get(0).getSipnumber(),null);
								}
							}else {
								dg= new Dialog(ContactUserInfoActivity.this,R.style.dialog);
								view = LayoutInflater.from(ContactUserInfoActivity.this).inflate(R.layout.dialog_select_number, null);
								ListView lv_numbers = (ListView)view.findViewById(R.id.lv_numbers);
								lv_numbers.setAdapter(new ContactNumberSelectAdapter(ContactUserInfoActivity.this,freeList));
								lv_numbers.setOnItemClickListener(new ListView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										
										if (Util.callClick()){
											cOperation.makeCall(freeList.get(position).getSipnumber(),null);
										}
									}
								});
								dg.setContentView(view);
								dg.show();
							}
						}
					});
			receiver_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							receiver_img.startAnimation(initAnimation());
							// favoriteOpt takes the current state and returns the new one, and the
							// icon is set from that returned value rather than by flipping the old
							// state.
							receivered = Util.favoriteOpt(db,contact,receivered);
							if(!receivered){
								UIControl.setViewBackGroundRes(receiver_img, "icon_favorite_off.webp", null, null);
							}else{
								UIControl.setViewBackGroundRes(receiver_img, "icon_favorite_on.webp", null, null);
							}
							// A CONTACT_CHANGE broadcast goes out after every tap, whichever way
							// the favorite state moved.
							Intent intent = new Intent();
							intent.setAction("com.galrivio.softphone.CONTACT_CHANGE");
							ContactUserInfoActivity.this.sendBroadcast(intent);
						}
			});
		}
	}
	public void initTitle(){
		contactuserinfo_layout=(LinearLayout) findViewById(R.id.contactuserinfo_layout);
		RelativeLayout title=(RelativeLayout) findViewById(R.id.navbar);			
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		name=(TextView) findViewById(R.id.navbarTitleText);
		done=(ImageView) findViewById(R.id.done);
		done.setVisibility(View.VISIBLE);
		done.setOnClickListener(this);
		name.setText(getResources().getString(R.string.title_contactuser));
		UIControl.setViewBackGroundRes(contactuserinfo_layout, "bg_public_white.webp", null, null);
		UIControl.setViewBackGroundRes(title, "bg_navbar.webp", null, null);
		UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
		UIControl.setViewBackGroundRes(done, "btn_edituser.xml", "btn_top_right_mouseout_2.webp", "btn_top_right_mouseover_2.webp");
		name.setTextColor(UIControl.createColorSelector(this, "common_navbar_title", ""));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.done:
			// Passes the same contact id to ContactOption.editContact and then finishes this
			// screen.
			contactOption.editContact(contactId);
			this.finish();
			break;
		default:
			break;
		}
		
	}
	private void getPhoneInfo(){
		// Builds list from three lists of the contact read at the same index i: original number,
		// phone type and phone label. Both type branches set the same label, numbers labeled
		// "free" are left out, and an exception at one index skips only that number.
		if(contact!=null && contact.getOriginalNumber()!=null){
			for (int i = 0; i < contact.getOriginalNumber().size(); i++) {
				try {
					contactTelList = new ContactTelList();
					contactTelList.setPhonenumber(contact.getOriginalNumber().get(i));
					if(contact.getPhoneType().get(i).equals("0")){
						contactTelList.setLabel(contact.getPhoneLabel().get(i));
					}else{
						contactTelList.setLabel(contact.getPhoneLabel().get(i));
					}
					if(!"free".equals(contactTelList.getLabel())){
						list.add(contactTelList);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	private BroadcastReceiver rateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no data; the adapter is rebuilt over the same list so the rows
			// are drawn again.
			ContactNumber_Adapter adapter= new ContactNumber_Adapter(ContactUserInfoActivity.this,list);
			contact_number_list.setAdapter(adapter);
		}
	};
	
	public static AnimationSet initAnimation() {
		AnimationSet anim = new AnimationSet(true);
		// Grows the view from its own size to 1.5 times around its center over one second; with
		// fill-after off it returns to normal size at the end.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(1000);
		anim.addAnimation(sa);
		anim.setFillAfter(false); // 动画结束后不保持最后的状态
		return anim;
	}
	
	public void setSkin(){
		contactuser_name.setTextColor(UIControl.createColorSelector(this, "common_twocolor", "")); // 联系人姓名颜色
	}
}
