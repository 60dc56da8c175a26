/*
 * Screen for one SMS conversation: it shows a paged message history from the local database, lets
 * the user compose and send a message, and resends, copies or deletes single messages. When
 * started without a conversation it runs in new-message mode, where the user types or picks a
 * number, and the first send with a resolvable "86" number loads that number's history and
 * switches the layout to conversation mode. An outgoing message is stored with a sending status,
 * appended to SMSInfos, the list backing the RecyclerView adapter, and then handed to SendMessage,
 * whose status callbacks write the new status into the list and the database. Broadcast receivers
 * merge incoming messages and status changes and refresh the title when contacts change, and
 * leaving through the back button sets a result and broadcasts the conversation's last message.
 */
package com.galrivio.softphone.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.DBBeanConversation;
import com.galrivio.softphone.entity.DBBeanSMSInfo;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.util.BubbleNumInterface;
import com.galrivio.softphone.util.ItemLongClickListener;
import com.galrivio.softphone.util.ItemReSendClick;
import com.galrivio.softphone.util.MessageDetailsAdapter;
import com.galrivio.softphone.util.MessageHandler;
import com.galrivio.softphone.util.SMSUpdateUi;
import com.galrivio.softphone.util.SendMessage;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.ContactOption;
import com.galrivio.softphone.view.BBDialog;
import com.galrivio.softphone.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for view clicks, adapter item clicks, dialog buttons, SMS status
 * callbacks, pull-to-refresh, root layout changes and message-box text changes. Several of these
 * share deleteOrCopyIndex and SMSInfos, so a handler that changes the list affects what the others
 * read by index.
 */
public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener, ItemReSendClick, ItemLongClickListener, MyDialog.IDialogOnclickInterface,
        SMSUpdateUi, SwipeRefreshLayout.OnRefreshListener, View.OnLayoutChangeListener,
        TextWatcher, ViewTreeObserver.OnGlobalLayoutListener,
        BubbleNumInterface {
    /**
     * Written as the input type of every message this screen creates in SendMessage.
     */
    private final static int TYPE_SEND_TXT = 0x01;// 发送文本
    /**
     * Request code for the system contact picker, checked again in onActivityResult.
     */
    private final static int SELECT_CONTACT = 0x03;// 选择联系人
    /**
     * Page size for the first load and for each pull-to-refresh, and also the threshold below
     * which a deletion tops the list up.
     */
    private static final int Page_length = 20;

    private RecyclerView lv_message = null;
    private LinearLayout new_message = null;
    private ImageView back = null;// 返回键
    private TextView name = null;// 姓名
    private ImageView contact_view = null;// 联系人详细情况
    /* new_Message */
    private TextView title_cancel = null;
    private EditText edit_number = null;// 输入号码
    private ImageView contact = null;// 联系人
    private EditText edit_msg = null;// 输入短信内容
    private TextView message_send = null;// 发送短信
    private SwipeRefreshLayout sw_refresh = null;// 加载下一页
    private MessageDetailsAdapter messageDetailsAdapter = null;
    private ContactOption contactOption = null;
    private List<DBBeanSMSInfo> SMSInfos = new ArrayList<DBBeanSMSInfo>();
    private LinearLayoutManager mLayoutManager = null;
    private PopupWindow popu_copy = null;
    private DBAdapter dbAdapter = null;
    private MyDialog myDialog = null;
    /**
     * Set by item click or long click and read later by the resend popup, the copy button and the
     * delete confirmation, so it must still point at the same record when those run.
     */
    private int deleteOrCopyIndex;// 记录当前所要删除或者复制的短信索引位置
    private RelativeLayout createNewButt = null;// 再发一遍
    /**
     * True while there is no conversation yet; SendMessage clears it once a number resolves, and
     * onKeyDown and initTitlecontent branch on it.
     */
    private boolean isNewMessage = false;// 是否是新短信
    private DBBeanConversation dbBeanConversation = null;
    private View activityRootView = null;
    private SendMessage sendMessage = null;
    /**
     * Passed to SendMessage together with this activity, which receives the results through
     * SMSStatusCallback.
     */
    private Handler handler = new Handler();
    /**
     * Created lazily in registerSMSReceiver and set back to null by cancelReceiver, so
     * registration can run again with a fresh receiver.
     */
    private BroadcastReceiver SMSBroadcastReceiver = null;

    /**
     * The 130 here is replaced in initData by the "SmsLength" preference, which has the same
     * fallback; afterTextChanged trims input to this length.
     */
    private int MaxSmsLength = 130;// 短信最大长度
    /**
     * Cursor range captured at the start of afterTextChanged and moved back one step for each
     * character that is trimmed.
     */
    private int editStart = 0;// 输入框选中的第一位
    private int editEnd = 0;// 输入框选中的最后一位
    /**
     * First and last visible list positions recorded by assignSmsFirstAndLastPosition;
     * handlerReceiveSMS compares an insert position with them to pick a bubble.
     */
    private int smsStartPosition = 0;
    private int smsEndPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initTitle and initView, because both branch on isNewMessage and
        // dbBeanConversation, and initView fills SMSInfos before BindListener builds the adapter
        // on that list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);
        initData();
        initTitle();
        initView();
        BindListener();
        registerSMSReceiver();
        initPopwindowCopy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                MessageDetailsActivity.this.finish();
                break;
            case R.id.contact:
                // Opens the system contact picker; the chosen number is written to edit_number in
                // onActivityResult.
                Intent intentImport = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intentImport, SELECT_CONTACT);
                break;
            case R.id.message_send:
                SendMessage();
                break;
            case R.id.done:
                // A null name means the number has no saved contact, so the button offers to add
                // one built from "+", the country code and the number; otherwise it opens the
                // contact details screen with the conversation id passed as a string extra.
                if (dbBeanConversation.getName() == null) {
                    // 添加联系人
                    contactOption.addContent("+"
                            + dbBeanConversation.getInfo().getCountryCode()
                            + dbBeanConversation.getInfo().getPhoneNumber());
                } else {
                    // 查看详情
                    Intent contactInfoIntent = new Intent(this,
                            ContactUserInfoActivity.class);
                    contactInfoIntent.putExtra("contact",
                            String.valueOf(dbBeanConversation.getId()));
                    startActivity(contactInfoIntent);
                }
                break;
            case R.id.contact_option1:
                // Resend: the record chosen by the last item click gets a fresh timestamp and the
                // sending status. It is saved before the list changes, so a failed update leaves
                // the list untouched.
                DBBeanSMSInfo againReceive = SMSInfos.get(deleteOrCopyIndex);
                againReceive.setTime(String.valueOf(System.currentTimeMillis()));
                againReceive.setStatus(DBAdapter.smsStuts.发送中.toString());
                if (updateSmsInfo(againReceive) != -1) {
                    // The record is taken out and appended at the end to match its new timestamp;
                    // the full refresh follows because the item has moved, not just been removed.
                    SMSInfos.remove(deleteOrCopyIndex);
                    messageDetailsAdapter.notifyItemRemoved(deleteOrCopyIndex);
                    SMSInfos.add(againReceive);
                    messageDetailsAdapter.notifyDataSetChanged();
                    lv_message.smoothScrollToPosition(SMSInfos.size() - 1);
                    sendMessageOrderHttp(dbBeanConversation, againReceive);
                }
                // The popup closes whether or not the database update succeeded.
                popu_copy.dismiss();
                break;
            case R.id.return_back:
                returnLastPage();
                break;
            default:
                break;
        }
    }

    private void dismissTopBubble() {
        // -1 means no message carries a pending top bubble, so nothing scrolls.
        int topBubblePosition = Util.getTopBubblePosition(SMSInfos);
        // 找到最上面的气泡
        if (topBubblePosition != -1) {
            lv_message.smoothScrollToPosition(topBubblePosition);
        }
    }

    private void dismissBottomBubble() {
        // Hides the bottom counter and jumps to the newest item, where messages counted by the
        // bottom bubble were inserted below the visible range.
        message_bottom.setVisibility(View.GONE);
        lv_message.smoothScrollToPosition(SMSInfos.size() - 1);
    }

    @Override
    public void onItemLongClick(View view, int index) {
        // Long click remembers the item and opens the copy/delete dialog anchored to the pressed
        // bubble.
        deleteOrCopyIndex = index;
        showDialogWindows(view);
    }

    @Override
    public void onItemClick(View view, int index) {
        // Plain click remembers the item, hides the keyboard and shows the resend popup along the
        // bottom of the screen.
        deleteOrCopyIndex = index;
        Util.invisibleSysKeyboard(this);
        popu_copy.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    // 复制
    @Override
    public void leftOnclick() {
        // Copies the text of the remembered message to the clipboard.
        myDialog.dismiss();
        Util.setClipboardManager(
                SMSInfos.get(deleteOrCopyIndex).getContent(), this);
    }

    // 删除
    @Override
    public void rightOnclick() {
        // Deletion needs a second confirmation; the button labelled ok is registered as the
        // negative button and does the work, the one labelled cancel only closes.
        myDialog.dismiss();
        BBDialog.Builder mybuilder = new BBDialog.Builder(this);
        mybuilder.setTitle(R.string.notice);
        mybuilder.setMessage(R.string.message_tip);
        mybuilder.setNegativeButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by database row id; the item leaves the list only when the
                        // delete does not return -1, and on -1 the confirmation stays open.
                        if (deleteBySMSID(SMSInfos.get(deleteOrCopyIndex)) != -1) {
                            SMSInfos.remove(deleteOrCopyIndex);
                            messageDetailsAdapter.notifyItemRemoved(deleteOrCopyIndex);
                            DeleteAndAddInfo();
                            dialog.dismiss();
                        }
                    }
                });
        mybuilder.setPositiveButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mybuilder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick from the contact picker is handled; a cancelled pick returns a
        // result code other than RESULT_OK and is ignored.
        super.onActivityResult(requestCode, resultCode, data);

        // 联系人
        if (requestCode == SELECT_CONTACT
                && resultCode == Activity.RESULT_OK) {
            // 获取用户选择联系人后返回的内容信息
            Uri contactData = data.getData();
            // 查询获得用户名字的游标
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            // The picker returns one contact, so the cursor is moved to its single row before
            // Util.getContactPhone reads the number from it.
            cursor.moveToFirst();
            String number = Util.getContactPhone(cursor, MessageDetailsActivity.this);
            edit_number.setText(number);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SMSStatusCallback checks for this null and fetches the adapter again if a status arrives
        // after destruction.
        dbAdapter = null;
        // Both receivers are released here: the SMS receiver through cancelReceiver and the
        // contact receiver registered in BindListener.
        cancelReceiver();
        Util.unregisterReceiver(this, contactChange);
        UIControl.clearCache(lv_message, new_message, back, name, contact_view, title_cancel, edit_number, contact, edit_msg, message_send, sw_refresh, createNewButt);
    }

    private void ContactChange() {
        if (dbBeanConversation == null)
            return;
        // Looks the number up again among contacts so the title reflects contacts added, renamed
        // or removed while the screen is open.
        Contact contact = DBAdapter.checkContactsName(dbBeanConversation
                        .getInfo().getCountryCode()
                , dbBeanConversation.getInfo().getPhoneNumber());
        if (contact != null) {
            // The contact id is parsed with Integer.parseInt, so it must be a decimal string; the
            // id is later sent to the contact details screen.
            dbBeanConversation.setName(contact.getName());
            dbBeanConversation
                    .setId(Integer.parseInt(contact
                            .getContactId()));
        } else
            dbBeanConversation.setName(null);
    }

    /*
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Loading happens synchronously on the main thread, so the spinner can be stopped right
        // after it.
        onRefreshSMSInfo();
        sw_refresh.setRefreshing(false);
    }

    /*
     * 下拉刷新
     */

    private void onRefreshSMSInfo() {
        // A non-empty list loads the page older than its first item; an empty list loads the first
        // page with a null boundary.
        if (SMSInfos.size() != 0) {
            List<DBBeanSMSInfo> beanSMSInfos = selectsingleAllSMS(
                    dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber(),
                    Page_length, SMSInfos.get(0));
            if (beanSMSInfos.size() != 0) {
                SMSInfos.addAll(0, beanSMSInfos);
                messageDetailsAdapter.notifyDataSetChanged();
                // Keeps the reader's place: after 20 older messages are prepended, position 19,
                // the newest of them, is placed at the top, so the previously first message sits
                // just below it.
                mLayoutManager.scrollToPositionWithOffset(
                        beanSMSInfos.size() - 1, 0);
            }
        } else {
            SMSInfos.addAll(selectsingleAllSMS(
                    dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber(),
                    Page_length, null));
            messageDetailsAdapter.notifyDataSetChanged();
            mLayoutManager.scrollToPositionWithOffset(SMSInfos.size() - 1, 0);
        }
        // A copy/delete dialog left open would now point at a shifted index, so it is closed.
        if (myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    /*
     * 删除短信后更新界面
     */
    private void DeleteAndAddInfo() {
        // Refills one older message so a deletion does not shrink the page: with 20 shown and one
        // deleted, 19 remain, one record older than the first is fetched and prepended, giving 20
        // again. An empty list is left alone.
        if (SMSInfos.size() != 0 && SMSInfos.size() < Page_length) {
            List<DBBeanSMSInfo> beanSMSInfos = selectsingleAllSMS(
                    dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber(),
                    1, SMSInfos.get(0));
            if (beanSMSInfos.size() != 0) {
                SMSInfos.addAll(0, beanSMSInfos);
                messageDetailsAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
     * 初始化数据
     */
    private void initData() {
        // The database is opened here before any query; initView reads from it right afterwards.
        dbAdapter = DBAdapter.getInstance(this);
        dbAdapter.open();
        // Missing preference falls back to 130, the same as the field's initial value.
        MaxSmsLength = Util.getSharedPreferences().getInt("SmsLength", 130);
        sendMessage = new SendMessage(this, this, handler);
        contactOption = new ContactOption(this);
        Intent intent = getIntent();
        // A "phone" extra takes priority and is resolved through Util.checkNumber; otherwise a
        // serialized conversation under "messageInfo" is used.
        if (intent.getStringExtra("phone") == null) {
            dbBeanConversation = (DBBeanConversation) intent
                    .getSerializableExtra("messageInfo");
        } else {
            dbBeanConversation = Util.checkNumber(this,
                    intent.getStringExtra("phone"));
        }
        // No conversation from either extra puts the screen into new-message mode.
        if (dbBeanConversation == null) {
            isNewMessage = true;
        }
    }

    /*
     * 初始化View
     */
    private void initView() {
        activityRootView = findViewById(R.id.total_layout);
        myDialog = new MyDialog(this, R.style.MyDialogStyle);
        new_message = (LinearLayout) findViewById(R.id.new_message);
        lv_message = (RecyclerView) findViewById(R.id.lv_message);
        edit_number = (EditText) findViewById(R.id.edit_number);
        message_send = (TextView) findViewById(R.id.message_send);
        edit_msg = (EditText) findViewById(R.id.edit_msg);
        edit_msg.addTextChangedListener(this);
        contact = (ImageView) findViewById(R.id.contact);
        sw_refresh = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
        // Fixed size lets the RecyclerView skip re-measuring itself when items change.
        lv_message.setHasFixedSize(true);
        message_bottom = (TextView) findViewById(R.id.message_bottom);
        message_top = (TextView) findViewById(R.id.message_top);
        message_bottom.setOnClickListener(this);
        message_top.setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(this);
        lv_message.setLayoutManager(mLayoutManager);

        // New-message mode shows the number entry and hides the list; conversation mode loads the
        // newest page and marks that number's messages read.
        if (isNewMessage) {
            new_message.setVisibility(View.VISIBLE);
            edit_number.setVisibility(View.VISIBLE);
            sw_refresh.setVisibility(View.INVISIBLE);

        } else {
            sw_refresh.setVisibility(View.VISIBLE);
            SMSInfos.addAll(selectsingleAllSMS(dbBeanConversation.getInfo().getCountryCode(),
                    dbBeanConversation.getInfo().getPhoneNumber(), Page_length, null));
            unreadToRead(dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber());
            new_message.setVisibility(View.GONE);
            edit_number.setVisibility(View.GONE);

        }
        // The message banner is hidden if any one of these holds: MessageIsShow() is below 3,
        // "isBlock" is 1 (also the default when unset), the conversation is a service center, or
        // "showMessage" is unset or empty.
        if (Util.MessageIsShow() < 3
                || Util.getSharedPreferences().getInt("isBlock", 1) == 1
                || (dbBeanConversation != null && MessageHandler.isMessageServiceCenter(dbBeanConversation
                .getInfo()))
                || Util.getSharedPreferences().getString("showMessage", "")
                .equals("")) {
            // 隐藏消息提示
            LinearLayout ad = (LinearLayout) findViewById(R.id.message_include);
            int visibility = ad.getVisibility();
            if (visibility != View.GONE) {
                ad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers for "com.galrivio.softphone.CALL_LOG_CHANGE" so the title updates when contacts
     * change; onDestroy unregisters it. The initial scroll runs after the adapter is set, so the
     * newest message is shown first.
     */
    private void BindListener() {
        registerReceiver(contactChange, new IntentFilter(
                "com.galrivio.softphone.CALL_LOG_CHANGE"));
        Util.activeBtn2(this, edit_msg, edit_number, message_send, 0, 0);
        messageDetailsAdapter = new MessageDetailsAdapter(this, SMSInfos, this);
        lv_message.setAdapter(messageDetailsAdapter);
        messageDetailsAdapter.setOnItemReSendClick(this);
        messageDetailsAdapter.setOnItemLongClickListener(this);
        message_send.setOnClickListener(this);
        contact.setOnClickListener(this);
        sw_refresh.setOnRefreshListener(this);
        activityRootView.addOnLayoutChangeListener(this);
        mLayoutManager.scrollToPositionWithOffset(SMSInfos.size() - 1, 0);
        lv_message.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Any change in scroll state closes the copy/delete dialog and hides the keyboard, because
        // the dialog is positioned over a bubble that may have moved.
        lv_message.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (myDialog.isShowing())
                    myDialog.dismiss();
                Util.invisibleSysKeyboard(MessageDetailsActivity.this);
            }

        });
    }

    private void assignSmsFirstAndLastPosition() {
        // Both values can be -1 when nothing is laid out; handlerReceiveSMS treats them as the
        // visible range when placing bubbles.
        int firstVisibleItemPosition = mLayoutManager
                .findFirstVisibleItemPosition();
        int lastVisibleItemPosition = mLayoutManager
                .findLastVisibleItemPosition();
        if (firstVisibleItemPosition != smsStartPosition) {
            smsStartPosition = firstVisibleItemPosition;
        }
        if (lastVisibleItemPosition != smsEndPosition) {
            smsEndPosition = lastVisibleItemPosition;
        }
    }

    private void initTitle() {
        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.title_root_view);
        contact_view = (ImageView) findViewById(R.id.done);
        contact_view.setOnClickListener(this);
        title_cancel = (TextView) findViewById(R.id.title_cancel);
        title_cancel.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.return_back);
        back.setOnClickListener(this);
        name = (TextView) findViewById(R.id.name);
        // One line, at most 8 ems wide, cut off at the end, so a long name cannot push the title
        // buttons aside.
        name.setSingleLine();
        name.setMaxEms(8);
        name.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        initTitlecontent();
        // Skin assets are applied after initTitlecontent has chosen which title views are visible.
        UIControl.setViewBackGroundRes(rootView, "bg_navbar.webp", null, null);
        name.setTextColor(UIControl.createColorSelector(MessageDetailsActivity.this, "common_navbar_title", ""));
        title_cancel.setTextColor(UIControl.createColorSelector(MessageDetailsActivity.this, "common_threecolor", ""));

    }

    private void initTitlecontent() {
        // Each branch sets the visibility of all three title views because this method runs again
        // after the first send and after contact changes, when the previous mode's settings are
        // still in place.
        if (isNewMessage) { // 是，则切换布局
            back.setVisibility(View.INVISIBLE);
            contact_view.setVisibility(View.GONE);
            title_cancel.setVisibility(View.VISIBLE);
            name.setText(R.string.new_message);
        } else {
            back.setVisibility(View.VISIBLE);
            contact_view.setVisibility(View.VISIBLE);
            title_cancel.setVisibility(View.GONE);
            UIControl.setViewBackGroundRes(back, "back_view.xml", "btn_top_left_mouseout_1.webp", "btn_top_left_mouseover_1.webp");
            // 名字不存在就是加号
            if (dbBeanConversation.getName() == null) {
                UIControl.setViewBackGroundRes(contact_view, "add_contact_butt_bg.xml", "btn_top_right_mouseout_1.webp", "btn_top_right_mouseover_1.webp");
            } else {
                UIControl.setViewBackGroundRes(contact_view, "icon_info.webp", null, null);
            }
            name.setText(MessageHandler.messageServiceCenter(this,
                    dbBeanConversation));
            // Service-center conversations get no contact button, overriding the VISIBLE set
            // above.
            if (MessageHandler.isMessageServiceCenter(dbBeanConversation
                    .getInfo())) {
                contact_view.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 初始化重发短信的小弹窗
     */
    private void initPopwindowCopy() {
        // Builds the resend popup once; onItemClick only shows it, and the resend and cancel
        // handlers dismiss it.
        View view = (View) getLayoutInflater().inflate(
                R.layout.contact_popwindow, null);
        // 使其聚集
        view.setFocusableInTouchMode(true);
        popu_copy = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, false);
        // 设置允许在外点击消失
        popu_copy.setFocusable(true);
        popu_copy.setOutsideTouchable(true);
        LinearLayout.LayoutParams paramsContactPopu = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are raw pixels, not density-scaled values.
        paramsContactPopu.setMargins(60, 100, 60, 0);

        LinearLayout bottompopu = (LinearLayout) view
                .findViewById(R.id.bottom_popu);

        // contact选项
        createNewButt = (RelativeLayout) view
                .findViewById(R.id.contact_option1);
        createNewButt.setLayoutParams(paramsContactPopu);
        createNewButt.setOnClickListener(this);
        ImageView createNewImage = (ImageView) view
                .findViewById(R.id.contact_option1_image);
        // Option 1 is reused as the resend button: its icon is hidden and its text is centered and
        // replaced.
        createNewImage.setVisibility(View.GONE);
        TextView createNewText = (TextView) view
                .findViewById(R.id.contact_option1_text);
        RelativeLayout.LayoutParams paramsContactpopuText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsContactpopuText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        createNewText.setLayoutParams(paramsContactpopuText);
        createNewText.setText(R.string.message_again);

        RelativeLayout sendMessageButt = (RelativeLayout) view
                .findViewById(R.id.contact_option2);
        // The second option and its parts are hidden, leaving resend and cancel as the only
        // buttons.
        sendMessageButt.setVisibility(View.GONE);
        ImageView sendMessageImage = (ImageView) view
                .findViewById(R.id.contact_option2_image);
        sendMessageImage.setVisibility(View.GONE);
        TextView sendMessageText = (TextView) view
                .findViewById(R.id.contact_option2_text);
        sendMessageText.setVisibility(View.GONE);

        Button call_dismiss = (Button) view.findViewById(R.id.contact_cancel);
        LinearLayout.LayoutParams paramsContactCancel = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paramsContactCancel.setMargins(60, 30, 60, 100);
        call_dismiss.setLayoutParams(paramsContactCancel);

        // 皮肤设置
        UIControl.setViewBackGroundRes(bottompopu, "bg_pop_gray.webp", null, null);
        createNewText.setTextColor(UIControl.createColorSelector(this, "common_btn_one_titlecolor", ""));
        UIControl.setViewBackGroundRes(createNewButt, "btn_all_green.xml", "btn_public_mouseout_1.webp", "btn_public_mouseover_1.webp");
        UIControl.setViewBackGroundRes(call_dismiss, "btn_all_gray.xml", "btn_public_mouseout_2.webp", "btn_public_mouseover_2.webp");
        call_dismiss.setTextColor(UIControl.createColorSelector(this, "common_btn_two_titlecolor", ""));

        // 操作
        call_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popu_copy.dismiss();
            }
        });
    }

    private void SendMessage() {
        // The text is read before the number is resolved, so it is the same text that is stored
        // and sent below.
        String content = edit_msg.getText().toString();
        String smsId;
        if (isNewMessage) { // 是，则切换布局
            // In new-message mode the typed number is resolved on each send attempt; a null result
            // falls through to the error toast.
            dbBeanConversation = Util.checkNumber(this, edit_number.getText()
                    .toString().trim());
        }
        // Only conversations whose country code is the string "86" go further; a null conversation
        // or any other code shows the non_chinese_number toast and puts focus back on the number
        // field.
        if (dbBeanConversation != null && dbBeanConversation.getInfo().getCountryCode().equals("86")) {
            if (isNewMessage) {// 是，则切换布局
                // The first accepted send turns the screen into a normal conversation: the history
                // for the number is loaded, the number entry slides out and the title is rebuilt.
                SMSInfos.addAll(selectsingleAllSMS(
                        dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber(),
                        Page_length, null));
                messageDetailsAdapter.notifyDataSetChanged();
                sw_refresh.setVisibility(View.VISIBLE);
                new_message.setVisibility(View.GONE);
                new_message.setAnimation(AnimationUtils.makeOutAnimation(this, true));
                isNewMessage = false;
                initTitlecontent();
            }
            DBBeanSMSInfo dbBeanSMSInfo = new DBBeanSMSInfo();
            // A fresh smsId links the stored row, the list entry and later status updates, which
            // HttpRefreshState and treatmentReceived match by smsId.
            smsId = Util.giveSmsId();
            // 本地记录保存这条记录
            if (!TextUtils.isEmpty(content) && dbBeanConversation != null) {
                // With empty content nothing is stored or sent, though a new-message screen has
                // already switched layout above.
                dbBeanSMSInfo.setContent(content);
                dbBeanSMSInfo.setInputType(TYPE_SEND_TXT);
                dbBeanSMSInfo.setMessageType("text");
                dbBeanSMSInfo.setCountryCode(dbBeanConversation.getInfo().getCountryCode());
                dbBeanSMSInfo.setPhoneNumber(dbBeanConversation.getInfo().getPhoneNumber());
                dbBeanSMSInfo.setTime(String.valueOf(System.currentTimeMillis()));
                dbBeanSMSInfo.setStatus(DBAdapter.smsStuts.发送中.toString());
                dbBeanSMSInfo.setSmsId(smsId);
                // The row is saved before the network request so it shows as sending at once; a -1
                // result stops the whole send.
                if (DBSMSSend(dbBeanSMSInfo) != -1) {
                    // The database row id is read back by smsId because deletion later works on
                    // that id.
                    dbBeanSMSInfo.setId(selectToSMSId(smsId).getId());
                    SMSInfos.add(dbBeanSMSInfo);
                    messageDetailsAdapter.notifyItemInserted(SMSInfos.size() - 1);
                    mLayoutManager.scrollToPositionWithOffset(SMSInfos.size() - 1, 0);
                    sendMessageOrderHttp(dbBeanConversation, dbBeanSMSInfo);
                    // The box is cleared only after a successful insert, so text is kept when
                    // saving fails.
                    edit_msg.setText("");
                }
            }
        } else {
            Toast.makeText(this, R.string.non_chinese_number, Toast.LENGTH_SHORT).show();
            edit_number.requestFocus();
            return;
        }

    }

    /**
     * Finds the message by smsId, scanning from the end where recent messages are appended. With
     * userHttp true the new status is also saved and the row redrawn only if the save succeeds;
     * with false it only changes the status in memory.
     */
    public void HttpRefreshState(DBBeanSMSInfo DBBeanSMSInfo,
                                 boolean userHttp) {
        String stating = DBBeanSMSInfo.getStatus();
        for (int i = SMSInfos.size() - 1; i >= 0; i--) {
            if (DBBeanSMSInfo.getSmsId().equals(SMSInfos.get(i).getSmsId())) {
                SMSInfos.get(i).setStatus(stating);
                if (userHttp) {
                    if (updateSmsInfo(SMSInfos.get(i)) != -1)
                        messageDetailsAdapter.notifyItemChanged(i);
                }
                // smsIds are expected to be unique, so the scan stops at the first match.
                break;
            }
        }
    }

    /*
     * 得到控件位置，显示声明式弹窗
     */
    private void showDialogWindows(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        Window mWindow = myDialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y is the distance from the screen bottom, so this puts the dialog's
        // bottom edge at the top of the pressed view.
        int dialogY = mDisplayMetrics.heightPixels - location[1];
        lp.y = dialogY;
        // With no horizontal gravity the window is centered and x shifts it from the center: a
        // 400-pixel-wide view at x 100 on a 1080-pixel screen gives 100 - 540 + 200 = -240,
        // centering the dialog over the view.
        int dialogX = location[0] - mDisplayMetrics.widthPixels / 2 + view.getWidth()
                / 2;
        lp.x = dialogX;
        mWindow.setAttributes(lp);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
    }

    /*
     * 短信来时
     */
    private void registerSMSReceiver() {
        // The receiver is created once per registration cycle; cancelReceiver nulls it so a later
        // call builds a new one.
        if (SMSBroadcastReceiver == null) {
            SMSBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("messageInfo"))
                        treatmentReceived((DBBeanSMSInfo) intent
                                .getSerializableExtra("messageInfo"));

                }
            };
        }
        // The same action is sent by returnLastPage, which unregisters this receiver first so the
        // screen does not receive its own broadcast.
        registerReceiver(SMSBroadcastReceiver, new IntentFilter(
                "com.message.receive.update"));
    }

    /*
     * 广播监听联系人变更
     */
    BroadcastReceiver contactChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The name is refreshed before the title is rebuilt, because initTitlecontent picks
            // the add or info icon from the name.
            ContactChange();
            initTitlecontent();
        }
    };

    /*
     * 离开界面时允许通知
     */
    @Override
    protected void onPause() {
        super.onPause();
        // While the screen is hidden, notifications for new messages are allowed again.
        Util.getSharedPreferences().edit()
                .putBoolean("showNotify", true).commit();
    }

    /*
     * 进入界面关闭通知栏
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While the screen is visible the flag turns notifications off, and those already posted
        // are cleared.
        Util.getSharedPreferences().edit()
                .putBoolean("showNotify", false).commit();
        Util.clearNotification(this);
    }

    /*
     * 键盘监听挤压布局
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Treats a drop of the root's bottom by more than a sixth of the screen height as the
        // keyboard opening: on a 1920-pixel screen the limit is 320, so 1800 to 1000 qualifies.
        // Zero values from the first layout are skipped.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > (getWindowManager()
                .getDefaultDisplay().getHeight() / 6)) {
            mLayoutManager.scrollToPositionWithOffset(SMSInfos.size() - 1, 0);
        }
    }

    /*
     * 短信回调处理方法
     */
    public void treatmentReceived(DBBeanSMSInfo DBBeanSMSInfo) {
        // 当窗口中有该人时
        if (dbBeanConversation != null
                && dbBeanConversation.getInfo().getPhoneNumber().equals(DBBeanSMSInfo.getPhoneNumber())) {
            // Only the phone number is compared, not the country code. A matching smsId makes this
            // a status update for a message already shown; otherwise the broadcast is treated as
            // new incoming mail.
            boolean state = false;
            for (int i = 0; i < SMSInfos.size(); i++) {
                if (SMSInfos.get(i).getSmsId()
                        .equals(DBBeanSMSInfo.getSmsId())) {
                    SMSInfos.get(i).setStatus(DBBeanSMSInfo.getStatus());
                    messageDetailsAdapter.notifyItemChanged(i);
                    state = true;
                    break;
                }
            }
            if (!state) {

                // 未读短信添加
                List<DBBeanSMSInfo> beanSMSInfos = selectUnReadSMSOrderTime();

                // Unread messages newer than the last shown item are appended and announced as one
                // range at the end.
                SMSInfos.addAll(beanSMSInfos);
                messageDetailsAdapter.notifyItemRangeInserted(SMSInfos.size() - beanSMSInfos.size(), beanSMSInfos.size());
                // getItemCount already includes the new items, so this checks whether the old last
                // item was visible: with 10 shown and 2 arriving, the count is 12 and the check is
                // against position 9. Only then does the list follow to the bottom.
                if (mLayoutManager.findLastVisibleItemPosition() == (mLayoutManager.getItemCount() - beanSMSInfos.size() - 1)) {
                    mLayoutManager.scrollToPositionWithOffset(SMSInfos.size() - 1, 0);
                }
                // Messages shown on this screen are marked read immediately.
                unreadToRead(DBBeanSMSInfo.getCountryCode(), DBBeanSMSInfo.getPhoneNumber());
            }
        }
    }

    @Override
    public void SMSStatusCallback(Message msg) {
        // A status can arrive after onDestroy cleared the adapter, so it is fetched again here.
        if (dbAdapter == null)
            dbAdapter = DBAdapter.getInstance(this);
        switch (msg.what) {
            // Updates the status in the list and then saves the list's record, redrawing only on
            // success.
            case 291:
                HttpRefreshState((DBBeanSMSInfo) msg.obj, true);
                break;
            // Saves the received record first, then copies its status into the list without saving
            // it again.
            case 292:
                updateSmsInfo((DBBeanSMSInfo) msg.obj);
                HttpRefreshState((DBBeanSMSInfo) msg.obj, false);
                break;
            default:
                break;
        }
    }

    /*
     * 按下手机Back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In conversation mode Back goes through returnLastPage so the previous screen gets a
        // result; in new-message mode the default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isNewMessage) {
            returnLastPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 返回上一个界面
     */
    private void returnLastPage() {
        // The receiver is removed before the update broadcast below is sent.
        Util.invisibleSysKeyboard(this);
        cancelReceiver();
        Intent backMessage = new Intent();
        Bundle backMessageBundle = new Bundle();
        // 最后一条短信
        DBBeanSMSInfo messageInfo = selectLastSMSInfoByNumber(dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber());
        // With a last message, it goes back both as the result and as a broadcast; with none, a
        // record holding just the country code and number is returned so the caller still knows
        // the conversation.
        if (messageInfo != null) {
            backMessageBundle.putSerializable("messageInfo", messageInfo);
            Intent MainIntent = new Intent();
            MainIntent
                    .setAction("com.message.receive.update");
            Bundle b = new Bundle();
            b.putSerializable("messageInfo", messageInfo);
            MainIntent.putExtras(b);
            this.sendBroadcast(MainIntent);
        } else {
            DBBeanSMSInfo dbBeanSMSInfo = new DBBeanSMSInfo();
            dbBeanSMSInfo.setCountryCode(dbBeanConversation.getInfo().getCountryCode());
            dbBeanSMSInfo
                    .setPhoneNumber(dbBeanConversation.getInfo().getPhoneNumber());
            backMessageBundle.putSerializable("messageInfo", dbBeanSMSInfo);
        }
        backMessage.putExtras(backMessageBundle);
        // Result code 101 carries the "messageInfo" extra to the calling screen.
        MessageDetailsActivity.this.setResult(101, backMessage);
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The selection is captured before the listener is removed and the text reset.
        editStart = edit_msg.getSelectionStart();
        editEnd = edit_msg.getSelectionEnd();
        // 先去掉监听器，否则会出现栈溢出
        edit_msg.removeTextChangedListener(this);

        // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
        // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
        if (!TextUtils.isEmpty(edit_msg.getText())) {
            // Removes the character before the cursor until the counted length fits. With a limit
            // of 130, 131 counted characters and the cursor at 131, delete(130, 131) runs once and
            // the cursor moves to 130.
            while (Util.calculateLength(s.toString()) > MaxSmsLength) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
        }
        // Setting the text resets the cursor, so it is moved back to the adjusted position.
        edit_msg.setText(s);
        edit_msg.setSelection(editStart);
        // 恢复监听器
        edit_msg.addTextChangedListener(this);
    }

    private void cancelReceiver() {
        // Unregisters and forgets the receiver; returnLastPage and onDestroy can both call this.
        Util.unregisterReceiver(this, SMSBroadcastReceiver);
        SMSBroadcastReceiver = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    private TextView message_top = null;
    private TextView message_bottom = null;
    private int topBubbleNum = 0;
    private int bottomBubbleNum = 0;

    private void handlerTopBubble() {
        // The counter grows with each unseen message and its label stops at "99+": the hundredth
        // message shows "99+", the ninety-ninth shows "99".
        topBubbleNum += 1;
        message_top.setVisibility(View.VISIBLE);
        if (topBubbleNum > 99)
            message_top.setText("99+");
        else
            message_top.setText(String.valueOf(topBubbleNum));
    }

    private void handlerBottomBubble() {
        bottomBubbleNum += 1;
        message_bottom.setVisibility(View.VISIBLE);
        if (bottomBubbleNum > 99)
            message_bottom.setText("99+");
        else
            message_bottom.setText(String.valueOf(bottomBubbleNum));
    }

    // 短信可见后减少对应气泡计数
    private void handlerBubbleVisibility(int location) {
        // The read flags are false only for messages counted by a bubble, so each one lowers its
        // counter once; a counter reaching zero hides its label.
        if (!SMSInfos.get(location).isBottomRead()) {
            SMSInfos.get(location).setBottomRead(true);
            bottomBubbleNum -= 1;
            if (bottomBubbleNum <= 0)
                message_bottom.setVisibility(View.GONE);
            else
                message_bottom.setText(String.valueOf(bottomBubbleNum));
        }
        if (!SMSInfos.get(location).isTopRead()) {
            SMSInfos.get(location).setTopRead(true);
            topBubbleNum -= 1;
            if (topBubbleNum <= 0)
                message_top.setVisibility(View.GONE);
            else
                message_top.setText(String.valueOf(topBubbleNum));
        }
    }

    // 按时间插入收到的短信，不可见时显示气泡
    private void handlerReceiveSMS(DBBeanSMSInfo dbBeanSMSInfo) {
        // Inserts the message at the position Util.getSortPosition finds for it rather than at the
        // end.
        int sortPosition = Util.getSortPosition(SMSInfos, dbBeanSMSInfo);
        SMSInfos.add(sortPosition, dbBeanSMSInfo);
        messageDetailsAdapter.notifyItemInserted(sortPosition);
        // The count already includes the new item, so this asks whether the old last item was
        // visible before following to the bottom.
        if (mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.getItemCount() - 2) {
            mLayoutManager.scrollToPositionWithOffset(SMSInfos.size() - 1, 0);
        }
        // A message inserted above the recorded visible range adds to the top bubble, one below it
        // to the bottom bubble, and its flag is cleared so handlerBubbleVisibility can count it
        // off later.
        if (sortPosition < smsStartPosition) {
            handlerTopBubble();
            SMSInfos.get(sortPosition).setTopRead(false);
        } else if (sortPosition > smsEndPosition) {
            handlerBottomBubble();
            SMSInfos.get(sortPosition).setBottomRead(false);
        }
        unreadToRead(dbBeanSMSInfo.getCountryCode(), dbBeanSMSInfo.getPhoneNumber());
    }

    @Override
    public void handlerBubbleNum(int location) {
    }

    @Override
    public void onGlobalLayout() {
    }

    //------ 数据库查询操作 ---------------//

    /**
     * 获取遍号码的sms
     * @param countryCode 国家码
     * @param phone 电话号码
     * @param num 最多获取多少条
     * @param beanSMSInfo 查询的查询历史遍界限
     */
    private List<DBBeanSMSInfo> selectsingleAllSMS(String countryCode, String phone, int num, DBBeanSMSInfo beanSMSInfo) {
        // Callers pass null for the first page and the current first item to page further back.
        return dbAdapter.getSmsInfosByPhone(countryCode, phone, num, beanSMSInfo);
    }

    // 最后一条短信
    private DBBeanSMSInfo selectLastSMSInfoByNumber(String countryCode, String phone) {
        // May return null; returnLastPage handles that case.
        return dbAdapter.selectLastSMSInfoByNumber(countryCode, phone);
    }

    // 标记为已读
    private void unreadToRead(String countryCode, String number) {
        // Marks every message of the number as read in the database.
        dbAdapter.updateReadStatusByPhone(countryCode, number);
    }

    private int deleteBySMSID(DBBeanSMSInfo DBBeanSMSInfo) {
        // Uses the database row id, which SendMessage reads back after inserting.
        return dbAdapter.deleteSingleSMSInfo(DBBeanSMSInfo.getId());
    }

    private long DBSMSSend(DBBeanSMSInfo dbBeanSMSInfo) {
       // Callers treat -1 as a failed insert.
       return dbAdapter.insertSingleSMSInfo(dbBeanSMSInfo);
    }

    private long updateSmsInfo(DBBeanSMSInfo dbBeanSMSInfo) {
       // Updates the row found through the "ID" column with the message's smsId as the value;
       // callers treat -1 as failure.
       return dbAdapter.updateSmsInfo("ID", String.valueOf(dbBeanSMSInfo.getSmsId()), dbBeanSMSInfo);
    }

    private DBBeanSMSInfo selectToSMSId(String smsId) {
        // Looks a row up by smsId, used right after insertion to get its row id.
        return dbAdapter.selectBySMSId(smsId);
    }

    // 查询未读短信
    private List<DBBeanSMSInfo> selectUnReadSMSOrderTime() {
        // An empty list asks for all unread messages of the number; otherwise only those after the
        // last shown item are asked for.
        return SMSInfos.size() == 0 ? dbAdapter.selectUnReadSMSOrderTime(dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber(), null) : dbAdapter.selectUnReadSMSOrderTime(dbBeanConversation.getInfo().getCountryCode(), dbBeanConversation.getInfo().getPhoneNumber(), SMSInfos.get(SMSInfos.size() - 1));
    }

    private void sendMessageOrderHttp(DBBeanConversation dbBeanConversation, DBBeanSMSInfo dbBeanSMSInfo) {
        // Hands the conversation and record to SendMessage; the outcome comes back later through
        // SMSStatusCallback.
        sendMessage.HttprequestToSendSMS(dbBeanConversation, dbBeanSMSInfo);
    }

}
