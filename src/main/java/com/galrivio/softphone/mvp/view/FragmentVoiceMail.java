/*
 * Voicemail list screen. It inflates its view once, loads voicemails through VoiceMailPresenter
 * and shows them in a RecyclerView backed by VoiceMailAdapter. While the adapter's static
 * show_type is 0, a tap expands or collapses a voicemail; otherwise it toggles selection. A long
 * press with nothing expanded switches the title bar to cancel and delete. Expanding scrolls the
 * row and fades the list background in, and collapsing fades it out. Two broadcast receivers
 * reload the list or refresh contact names, and showBlankPage picks between the list and an
 * empty-state panel.
 */
package com.galrivio.softphone.mvp.view;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.contact.model.Contact;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.mvp.model.VoiceMailModel;
import com.galrivio.softphone.mvp.presenter.VoiceMailAdapter;
import com.galrivio.softphone.mvp.presenter.VoiceMailPresenter;
import com.galrivio.softphone.mvp.presenter.VoiceMailTitlePresenter;
import com.galrivio.softphone.util.DrawerUtil;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.MarketUtil;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.util.VoiceMailScrollHelp;
import com.galrivio.softphone.view.CustomLinearLayoutManager;
import com.galrivio.softphone.view.CustomToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentVoiceMail extends Fragment implements View.OnClickListener {


    /**
     * Kept as a field because expandVoiceMail passes it to VoiceMailScrollHelp.getScrollY.
     */
    private CustomLinearLayoutManager mLayoutManager;
    private RelativeLayout title;
    private ImageView back;
    private TextView name;
    private TextView titleDel;
    private TextView titleCancel;
    private LinearLayout voiceMailBlankPage;
    private ImageView blankImgExplain;
    private TextView blankTxtExplain;
    private RecyclerView mRecyclerView;
    /**
     * Cached root view: once it is non-null, later onCreateView calls return it as is, without
     * inflating again or registering the receivers again.
     */
    private View viewFragment = null;
    private VoiceMailAdapter mVoiceMailAdapter;
    /**
     * The same list instance is handed to the adapter; contactChange edits its entries in place by
     * index, and showVoiceMail replaces it and passes the new list to the adapter.
     */
    private ArrayList<VoiceMailModel> voiceMailModels;
    private VoiceMailTitlePresenter voiceMailTitlePresenter;
    private VoiceMailPresenter voiceMailPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the presenters must exist before initData, initView must set up
        // mRecyclerView before initData attaches the adapter, and showBlankPage reads
        // voiceMailModels, so it runs after initData.
        if (viewFragment == null) {
            viewFragment = inflater.inflate(R.layout.fragment_messages, null);
            voiceMailTitlePresenter = new VoiceMailTitlePresenter();
            voiceMailPresenter = new VoiceMailPresenter();
            initTitle();
            initView();
            initData();
            showBlankPage();
            IntentFilter filter = new IntentFilter("com.message.receive.update");
            // Both receivers are registered on the hosting activity once per fragment instance;
            // onDestroy unregisters both.
            getActivity().registerReceiver(voiceMailReceive, filter);
            IntentFilter callLogFilter = new IntentFilter("com.galrivio.softphone.CALL_LOG_CHANGE");
            getActivity().registerReceiver(contactChange, callLogFilter);
        }

        return viewFragment;
    }

    private void initView() {
        voiceMailBlankPage = (LinearLayout) viewFragment.findViewById(R.id.message_blank);
        blankImgExplain = (ImageView) viewFragment.findViewById(R.id.blank_img_explain);
        blankTxtExplain = (TextView) viewFragment.findViewById(R.id.blank_txt_explain);
        mRecyclerView = (RecyclerView) viewFragment.findViewById(R.id.recycler_message);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
        mRecyclerView.getItemAnimator().setChangeDuration(300);
        mRecyclerView.getItemAnimator().setMoveDuration(300);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new CustomLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // handlerOnTouch returns true while a voicemail is expanded, which consumes the touch so
        // the list does not scroll under the open item.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handlerOnTouch(event);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root view is reused by onCreateView, so it is detached from its old container here;
        // adding a view that still has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) viewFragment.getParent();
        if (parent != null) {
            parent.removeView(viewFragment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // show_type is static on the adapter and outlives this fragment, so it is reset to 0 to
        // let the next instance start in expand/collapse tap mode.
        VoiceMailAdapter.show_type = 0;

        Util.unregisterReceiver(getActivity(), voiceMailReceive);
        Util.unregisterReceiver(getActivity(), contactChange);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.clearNotification(getActivity());
        Map<String,String> map=new HashMap<>();
        map.put("Type","page");
        Flurry.logEvent("Voicemail",map);
        // Safe to dereference here because initData, which creates the adapter, runs inside
        // onCreateView before onResume; this rebinds every row when the page comes back.
        mVoiceMailAdapter.notifyDataSetChanged();
    }

    public void initData() {
        // The value 1000 is passed to the model as is.
        voiceMailModels = voiceMailPresenter.getVoiceMails(1000);
        // The adapter gets mHandler so it can post messages such as the delete-failure case
        // handled below.
        mVoiceMailAdapter = new VoiceMailAdapter(getActivity(), voiceMailModels, mHandler);
        mRecyclerView.setAdapter(mVoiceMailAdapter);
        mVoiceMailAdapter.setOnItemClickListener(new VoiceMailAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // In mode 0, a tap on any row closes the open voicemail if one is open, and only
                // otherwise expands the tapped position; other modes toggle selection of that row.
                if (VoiceMailAdapter.show_type == 0) {
                    if (!mVoiceMailAdapter.isOpenVoiceMail()) {
                        expandVoiceMail(position);
                    } else {
                        closeVoiceMail();
                    }
                } else {
                    mVoiceMailAdapter.selectMessageHandler(position);
                }
            }
        });
        mVoiceMailAdapter.setOnItemLongClickListener(new VoiceMailAdapter.onItemLongClickListener() {
            @Override
            public void onItemLongClickListener(View view, int position) {
                //如果没有打开语音邮件显示长按功能
                if (!mVoiceMailAdapter.isOpenVoiceMail()) {
                    // Enters edit mode by showing cancel and delete and hiding back and the name;
                    // DrawerUtil.closeDrawerOperate here is undone by openDrawerOperate in
                    // voiceMailCancel.
                    titleCancel.setVisibility(View.VISIBLE);
                    titleDel.setVisibility(View.VISIBLE);
                    DrawerUtil.closeDrawerOperate();
                    back.setVisibility(View.GONE);
                    name.setVisibility(View.GONE);
                    mVoiceMailAdapter.notifyDataSetChanged();
                }
            }
        });
        mVoiceMailAdapter.setOnDeleteListener(new VoiceMailAdapter.OnDeleteListener() {
            @Override
            public void onItemDeleteListener() {
                // After a delete, fades the background from the voicemail colour back to
                // transparent and re-checks whether the empty-state panel should show.
                setBg(getActivity().getResources().getColor(R.color.voice_mail_bg),
                        getActivity().getResources().getColor(R.color.transparent));
                showBlankPage();
            }
        });
        mVoiceMailAdapter.setOnCompleteListener(new VoiceMailAdapter.OnCompleteListener() {
            @Override
            public void onCompleteListener() {
                // Leaves edit mode and reloads the list before showBlankPage, so the empty check
                // sees the fresh data.
                voiceMailCancel();
                showBlankPage();
            }
        });
    }

    /**
     * All three title buttons route to onClick, which dispatches on the view id.
     */
    private void initTitle(){
        title = (RelativeLayout) viewFragment.findViewById(R.id.title_main);
        back = (ImageView) viewFragment.findViewById(R.id.title_back);
        back.setBackgroundResource(R.drawable.icon_title_setting);
        back.setOnClickListener(this);
        name = (TextView) viewFragment.findViewById(R.id.title_name);
        name.setText(R.string.tab_text_4);
        titleDel = (TextView) viewFragment.findViewById(R.id.title_delete);
        titleDel.setOnClickListener(this);
        titleCancel = (TextView) viewFragment.findViewById(R.id.title_cancel);
        titleCancel.setOnClickListener(this);
        title.setBackgroundResource(R.drawable.bg_navbar);
        name.setTextColor(getResources().getColor(R.color.common_navbar_title));
        titleDel.setTextColor(getResources().getColor(R.color.common_threecolor));
        titleCancel.setTextColor(getResources().getColor(R.color.common_threecolor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                voiceMailCancel();
                break;
            case R.id.title_delete:
                mVoiceMailAdapter.deleteVoiceMail();
                break;
            case R.id.title_back:
                voiceMailTitlePresenter.setClickBack();
                break;
            default:
                break;
        }
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the fragment, and the toast is shown on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // deleting a voice mail failed
                case 292:
                    CustomToast.makeText(getActivity(),
                            getActivity().getResources().getText(R.string.voice_mail_deletefail),
                            1,
                            0).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void showVoiceMail() {
        // Collapses any open item first, then fetches a fresh list and gives it to the adapter;
        // voiceMailModels now points at the new list, which contactChange later walks.
        if (mVoiceMailAdapter.isOpenVoiceMail()) {
            closeVoiceMail();
        }
        voiceMailModels = voiceMailPresenter.getVoiceMails(1000);
        mVoiceMailAdapter.setVoiceMailInfos(voiceMailModels);
        mVoiceMailAdapter.notifyDataSetChanged();
    }

    private void expandVoiceMail(int position) {
        // The height of the first attached child is used as the row height for every position, and
        // it is read before openVoiceMail is called; a click implies at least one row is attached.
        int itemHeight = mRecyclerView.getLayoutManager().getChildAt(0).getHeight();
        mVoiceMailAdapter.openVoiceMail(position);
        // A result of 0 means the row is already placed well enough, so no scroll is issued.
        int scrollHeight = VoiceMailScrollHelp.getScrollY(mLayoutManager,
                mRecyclerView.getHeight(), position, itemHeight);
        if (scrollHeight != 0) {
            mRecyclerView.scrollBy(mRecyclerView.getScrollX(), scrollHeight);
        }
        setBg(getActivity().getResources().getColor(R.color.transparent),
                getActivity().getResources().getColor(R.color.voice_mail_bg));
    }

    public void setBg(int startColor, int endColor) {
        // Animates the view's backgroundColor property through setBackgroundColor; ArgbEvaluator
        // blends each colour channel separately, so the colour fades smoothly instead of stepping
        // through raw integer values.
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(mRecyclerView, "backgroundColor", startColor, endColor);
        valueAnimator.setDuration(500L);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.setRepeatCount(0);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    private void closeVoiceMail() {
        // Resets the adapter's expanded state, then fades the background out; onStop also calls
        // this, so the screen always comes back collapsed.
        mVoiceMailAdapter.resetVoiceMail();

        setBg(getActivity().getResources().getColor(R.color.voice_mail_bg)
                , getActivity().getResources().getColor(R.color.transparent));
    }

    @Override
    public void onStop() {
        super.onStop();
        closeVoiceMail();
    }

    private void voiceMailCancel() {
        // show_type is cleared before the adapter's cancel and the reload, so the rows rebind in
        // tap mode; the title bar and drawer are then restored to mirror the long-press setup.
        VoiceMailAdapter.show_type = 0;
        voiceMailTitlePresenter.setClickCancel(mVoiceMailAdapter);
        showVoiceMail();
        titleCancel.setVisibility(View.GONE);
        titleDel.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        DrawerUtil.openDrawerOperate();
    }

    private boolean handlerOnTouch(MotionEvent event) {
        // Only a finger-up collapses an open item; the return value is read after that possible
        // close, so it reflects the state after the close.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //收起语音邮件
            if (mVoiceMailAdapter.isOpenVoiceMail()) {
                closeVoiceMail();
            }
        }

        if (mVoiceMailAdapter.isOpenVoiceMail()) {
            return true;
        } else {
            return false;
        }
    }


    BroadcastReceiver voiceMailReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.message.receive.update")) {
                showVoiceMail();
                // After reloading, sends a refresh broadcast to the rest of the app; showBlankPage
                // then reflects the new count.
                Intent refresh = new Intent();
                refresh.setAction("com.galrivio.softphone.refreshtab");
                getActivity().sendBroadcast(refresh);
                showBlankPage();
            }
        }
    };

    private void showBlankPage(){
        blankImgExplain.setImageResource(R.drawable.img_novoicemail);
        // Without the voicemail feature, the list is hidden and the disabled note is shown
        // whatever the data; with it, the blank panel shows only when the list is non-null and
        // empty, and a null list hides the panel.
        if (MarketUtil.hasVoiceMailFuction()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            blankTxtExplain.setText(R.string.voice_mail_blank_note);
            if (voiceMailModels != null && voiceMailModels.size() == 0) {
                voiceMailBlankPage.setVisibility(View.VISIBLE);
            } else {
                voiceMailBlankPage.setVisibility(View.GONE);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            voiceMailBlankPage.setVisibility(View.VISIBLE);
            blankTxtExplain.setText(R.string.diable_voicemail_note);
        }
    }

    BroadcastReceiver contactChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For each row, the contact is looked up by country code and number. If the row has a
            // name and the contact's name differs, the name and id are updated; if it has a name
            // but no contact is found, the name is cleared and the id kept; if it has no name but
            // a contact is found, both are set. An unchanged name leaves the row alone, and
            // Integer.parseInt throws NumberFormatException on a non-numeric contact id.
            for (int i = 0; i < voiceMailModels.size(); i++) {
                VoiceMailModel voiceMailModel = voiceMailModels.get(i);
                Contact contact = DBAdapter.checkContactsName(voiceMailModel.getInfo().getCountryCode(),
                        voiceMailModel.getInfo().getPhoneNumber());
                if (voiceMailModel.getName() != null) {
                    if (contact != null) {
                        if (!voiceMailModel.getName().equals(contact.getName())) {
                            voiceMailModels.get(i).setName(contact.getName());
                            voiceMailModels.get(i).setId(Integer.parseInt(contact.getContactId()));
                            mVoiceMailAdapter.notifyItemChanged(i);
                        }
                    } else {
                        voiceMailModels.get(i).setName(null);
                        mVoiceMailAdapter.notifyItemChanged(i);
                    }
                } else if (contact != null) {
                    voiceMailModels.get(i).setName(contact.getName());
                    voiceMailModels.get(i).setId(Integer.parseInt(contact.getContactId()));
                    mVoiceMailAdapter.notifyItemChanged(i);
                }
            }
        }
    };

}
