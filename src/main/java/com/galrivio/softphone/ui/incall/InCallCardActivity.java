/*
 * Drives the screen shown during a SIP call: it binds to the SIP service, keeps the
 * highest-priority call session in callInfo, and redraws the status text, timer and controls
 * whenever the service broadcasts a call or media change. Button clicks and dialpad keys become
 * numbered actions that dispatchTriggerEvent routes to onTrigger, which calls the matching service
 * method. Once the call is confirmed, a background poller reads the service's call statistics each
 * second and hands them to the handler, which draws the signal icon and an interruption banner.
 * Network-change broadcasts can hang up or start a 15-step countdown timer. For incoming calls,
 * the remote number is resolved to a name, cached in the local database, and used to request
 * weather shown in a fading panel.
 */
package com.galrivio.softphone.ui.incall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.ISipService;
import com.galrivio.softphone.api.MediaState;
import com.galrivio.softphone.api.SipCallSession;
import com.galrivio.softphone.api.SipUri;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.entity.Phone;
import com.galrivio.softphone.entity.Sipinfo;
import com.galrivio.softphone.entity.TimeZoneEntiy;
import com.galrivio.softphone.entity.Weather;
import com.galrivio.softphone.fragment.MainTabActivity;
import com.galrivio.softphone.service.SipNotifications;
import com.galrivio.softphone.service.SipService;
import com.galrivio.softphone.skin.UIControl;
import com.galrivio.softphone.ui.BaseActivity;
import com.galrivio.softphone.ui.incall.proximity.ProximitySensorAware;
import com.galrivio.softphone.ui.incall.proximity.ProximitySensorManager;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.DBUtil;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.PhoneNumberCommon;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.utils.DialingFeedback;
import com.galrivio.softphone.utils.PreferencesProviderWrapper;
import com.galrivio.softphone.utils.bluetooth.BluetoothWrapper;
import com.galrivio.softphone.utils.keyguard.KeyguardWrapper;
import com.galrivio.softphone.view.CustomToast;
import com.galrivio.softphone.widgets.Dialpad;
import com.galrivio.softphone.widgets.ScreenLocker;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the main call card activity showed to user while user is in call.
 */
@SuppressLint("ResourceAsColor")
public class InCallCardActivity extends BaseActivity implements View.OnClickListener,
        Dialpad.OnDialKeyListener, IOnCallActionTrigger, CallProximityManager.ProximityDirector,
        IMyHttp, ProximitySensorAware {
    /**
     * Log tag passed to every DialerLog call in this class.
     */
    private static final String THIS_FILE = "InCallCard";
    private static final int REFRESH_NETWORK = 0x01;
    /**
     * Static so other code can reach the bound service; onServiceConnected sets it, and onDestroy
     * clears it only for the instance recorded in serviceOwner.
     */
    public static ISipService service;
    /**
     * Instance that last stored service, so a later activity's service is not cleared when an
     * older one is destroyed.
     */
    private static InCallCardActivity serviceOwner;
    public static ImageButton bluetoothButton;
    private TextView mute_text;
    private TextView keypad_text;
    private TextView sound_text;

    private EditText remoteName;
    private TextView net_type;
    private Chronometer elapsedTime;
    private TextView callStatusText;
    private ImageView callConnectingSpot;
    private ViewGroup endCallBar;
    private Button keypadEndCall;
    private LinearLayout menuLinearLayout;
    private LinearLayout answer_reciver_layout;
    private Button btn_hide;
    private LinearLayout speaker;
    private LinearLayout bluetooth;
    private LinearLayout receiver;
    private TextView choose_txt1;
    private TextView choose_txt2;
    private TextView choose_txt3;
    private ImageView choosetype1;
    private ImageView choosetype2;
    private ImageView choosetype3;
    private TextView end_txt;
    private ImageView sound_tag_1;
    private ImageView sound_tag_2;
    private ImageView sound_tag_3;
    private ImageView flag_freecall;
    public static LinearLayout speakerButton;
    public static LinearLayout muteButton;
    private ImageView kaypad_type;
    private ImageView mute_type;
    private LinearLayout endCallButton;
    private ImageView end_icon;
    private LinearLayout keyboardButtons;
    private Dialpad dialpad;
    public static LinearLayout dtmfButton;
    private LinearLayout anserCalllay;
    private LinearLayout incomingCallContactLayout;
    public static RelativeLayout connect_interrupt;
    private TextView incomingContact;
    private TextView incomingNumber;
    private TextView incomingTitie;
    private ImageView answerCall;
    private ImageView refuseCall;
    public static RelativeLayout operationBar;
    public static RelativeLayout lay;
    private ScreenLocker lockOverlay;
    private View blankView;
    private TextView connectInterruptText;
    AudioManager audioManager;
    private ProximitySensorManager mProximitySensorManager;
    private TextView hideKeypad;

    private IOnCallActionTrigger onTriggerListener;
    private SipCallSession callInfo;

    /**
     * Set true right after a speaker action is sent and reset to false on every MEDIA_CHANGED
     * broadcast, so the speaker button sends at most one speaker action per media update.
     */
    public static boolean audiochange;
    AnimationDrawable aninDrawable;//检测网络信号
    public static boolean ishavevoice = false;//判断是否有发送声音
    private PreferencesProviderWrapper prefsWrapper;

    private DialingFeedback dialFeedback;
    private KeyguardWrapper keyguardManager;

    private boolean isMute = false;
    private boolean isSpeaker = false;
    // add bluetooth function
    public boolean isBluetooth = false;
    public boolean isBluetoothOn = false;
    private BluetoothWrapper bWrapper;

    /**
     * Countdown timer started when both wifi and mobile are down; it is replaced by a new Timer
     * each time because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer time = new Timer();
    public static boolean isCall;
    /**
     * Countdown value that timerTask decrements and posts as the message code; timeMeter resets it
     * to 15.
     */
    int i = 15;

    /**
     * Message code sent by CallThread when no packets have arrived after 120 polls; the handler
     * then hangs up and shows a toast.
     */
    public static final int CONNECT_NET_FAIL = 0x02;

    public static String contactname;
    public static String disablefunction;
    private TimeZoneEntiy zone;
    private ImageView icon_location;
    private RelativeLayout weather_bg;
    private TextView callCity_name;
    private TextView callCity_time;
    private TextView callCity_time_apm;
    private TextView pm2_5;
    private TextView pm2_5label;
    private TextView callCity_tem;
    private TextView callCity_lunar;
    private TextView weather_text;
    private ImageView weatherImg;
    private String apm = "";
    private boolean haveWeather;//有无天气信息
    private Weather weather;
    private Animation misAnim;
    private Animation showAnim;
    private static String showTime;
    private static final long PROXIMITY_BLANK_DELAY_MILLIS = 100;
    private static final long PROXIMITY_UNBLANK_DELAY_MILLIS = 500;
    private ImageView soundImageView;
    private int soundType = 0;
    private ImageView netSignal;
    /**
     * Receive-side packet totals and loss counts from the last two CallThread polls; the handler
     * divides the loss delta by the total delta to choose the signal icon.
     */
    private float lastToalPackets = 0;
    private float currToalPackets = 0;
    private float lastLostPackets = 0;
    private float currLostPackets = 0;
    /**
     * Jitter strings from the last two polls; identical consecutive values increase jitterSignal
     * in the handler.
     */
    private String lastJitter = "";
    private String currentJitter = "";
    public boolean isStart = false;
    /**
     * Consecutive polls with unchanged jitter, reset to 0 on any change; 8 or more shows the
     * interruption banner.
     */
    int jitterSignal = 0;
    private AnimationDrawable anim;
    /**
     * Incremented once per CallThread loop, about once per second, to detect a call that has
     * received no packets by the 120th poll.
     */
    int callSec = 0;
    /**
     * Lets the end button send the refuse action (3) for an unanswered incoming call only once;
     * after that, clicks are ignored for that case.
     */
    boolean isClickhangup = true;

    /**
     * Every call from the service, set only when a call is answered and cleared on service
     * disconnect; shouldActivateProximity returns false while it is null.
     */
    private SipCallSession[] callsInfo = null;// 通话信息
    /**
     * Lock held while callInfo or lastMediaState is replaced, because the broadcast receiver and
     * initData both assign them.
     */
    private Object callMutex = new Object();

    public boolean isAnswer = false;
    /**
     * Read from preferences in initData and turned off on any manual speaker switch; while false,
     * an active speakerphone turns off proximity blanking.
     */
    private boolean useAutoDetectSpeaker = false;
    /**
     * Number of connectivity broadcasts received; the first one (value 1) is ignored so that
     * registering the receiver does not act on the current state.
     */
    private int connectionState = 0;
    private boolean isBindService = false;
    /**
     * Limit compared with Util.timeToInt of the chronometer text; jitter stalls are counted only
     * after the displayed call time passes it.
     */
    public static final int HANG_TIME = 0x78;

    /**
     * Status code passed to service.hangup: 486 when the incoming call is refused, 0 for the end
     * buttons.
     */
    private int endCallStateCode = 0;

    /**
     * Timer for the one-shot changBlueUI task scheduled when a bluetooth headset is already
     * connected at start-up.
     */
    private  Timer blueTime;

    /**
     * Binds to the SIP service: on connect it keeps the binder as the static service, picks the
     * prioritary call among all current calls, and refreshes the UI on the main thread.
     */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISipService.Stub.asInterface(binder);
            // Recorded so that onDestroy clears the static service only if this instance was the
            // last to set it.
            serviceOwner = InCallCardActivity.this;
            try {
                SipCallSession tmp = null;
                // With no calls, callInfo keeps the session from the launch intent and
                // serviceConnected stays false.
                if (service.getCalls().length > 0) {
                    for (SipCallSession callSession : service.getCalls()) {
                        // Folds every session through getPrioritaryCall, so tmp ends as the best
                        // candidate; for example, an active call beats a locally held one.
                        tmp = getPrioritaryCall(callSession, tmp);
                    }
                    callInfo = tmp;
                    serviceConnected = true;
                    runOnUiThread(new UpdateUIFromCallRunnable());
                    runOnUiThread(new UpdateUIFromMediaRunnable());
                }
            } catch (RemoteException e) {
                DialerLog.e(THIS_FILE, "Can't get back the call", e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing callsInfo also stops shouldActivateProximity from enabling blanking.
            serviceConnected = false;
            callsInfo = null;
        }
    };

    // 监听通话状态
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {

        // Handles three service broadcasts: CALL_CHANGED re-picks callInfo and redraws call state,
        // MEDIA_CHANGED stores a changed media state, and SHOW_SAS opens the ZRTP confirmation
        // dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Update from service
            if (action.equals("com.galrivio.softphone.service.CALL_CHANGED")) {
                if (service != null) {
                    try {
                        SipCallSession call = null;
                        synchronized (callMutex) {
                            // The prioritary call is recomputed from the full list on each change,
                            // so callInfo can move to another session, or to null when the list is
                            // empty.
                            SipCallSession[] calls = service.getCalls();
                            for (SipCallSession c : calls) {
                                call = getPrioritaryCall(c, call);
                            }
                            callInfo = call;
                            // Finally update the ui
                            runOnUiThread(new UpdateUIFromCallRunnable());
                        }
                    } catch (RemoteException e) {
                        DialerLog.e(THIS_FILE, "Not able to retrieve calls");
                    }

                }
            } else if (action.equals("com.galrivio.softphone.service.MEDIA_CHANGED")) {
                if (service != null) {
                    try {
                        MediaState mediaState = service.getCurrentMediaState();
                        DialerLog.d(THIS_FILE, "Media update ...." + mediaState.isSpeakerphoneOn);
                        // Re-arms the speaker button so its next press sends a speaker action
                        // again.
                        audiochange = false;
                        if (!bWrapper.isBTHeadsetConnected()) {
                            sendBroadcast(new Intent("com.galrivio.softphone.incard.aduio"));
                        }
                        synchronized (callMutex) {
                            // The media runnable is posted only when the state differs from the
                            // last stored one.
                            if (!mediaState.equals(lastMediaState)) {
                                lastMediaState = mediaState;
                                runOnUiThread(new UpdateUIFromMediaRunnable());
                            }
                        }
                    } catch (RemoteException e) {
                        DialerLog.e(THIS_FILE, "Can't get the media state ", e);
                    }
                }
            } else if (action.equals("com.galrivio.softphone.service.SHOW_SAS")) {
                // Extra UID and subject become the SAS data pointer and text shown in the dialog.
                runOnUiThread(new ShowZRTPInfoRunnable(
                        intent.getIntExtra(Intent.EXTRA_UID, 0),
                        intent.getStringExtra(Intent.EXTRA_SUBJECT)));
            }

        }
    };

    //判断网络情况
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        // Reacts to connectivity changes during a call other than call id 100: mobile-only with 3G
        // disabled in preferences hangs up at once, no network starts the 15-step countdown, and
        // wifi is left alone.
        @Override
        public void onReceive(Context context, Intent intent) {
            connectionState++;
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Wifi info is dereferenced without a null check, unlike the mobile info just below.
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifiNetInfo.getState();
            NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobNetState;
            if (mobNetInfo != null) {
                mobNetState = mobNetInfo.getState();
            } else {
                mobNetState = null;
            }

            if (callInfo != null && callInfo.getCallId() != 100) {

                // Mobile connected is tested first; the preference "network_3g_enable" defaults to
                // false, which makes this branch hang up and quit.
                if (wifiState != null && mobNetState != null && NetworkInfo.State.CONNECTED == mobNetState) {
                    if (connectionState != 1) {
                        try {
                            //设置是否使用3g流量开关，如果设置是不使用3g流量就执行下面的事情
                            if(!prefsWrapper.getPreferenceBooleanValue("network_3g_enable", false)   && service != null ){
                                try {
                                    CustomToast.makeText(InCallCardActivity.this,
                                            R.string.network_fail,1000, 0).show();
                                    if(callInfo != null){
                                        service.hangup(callInfo.getCallId(), 0);
                                        delayedQuit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (wifiState != null && mobNetState != null && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED != mobNetState){
                    if (connectionState != 1) {
                        try {
                            // The old countdown is cancelled, a fresh task is built, and a new
                            // Timer runs it every second after one second; a TimerTask cannot be
                            // scheduled twice, so timeMeter must create a new one.
                            time.cancel();
                            timeMeter();
                            time = new Timer();
                            time.schedule(timerTask, 1000, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                    int a = connectionState;
                }
            }

        }
    };

    /**
     * Main-thread handler for codes from CallThread (1 stats, 2 no packets), the bluetooth UI task
     * (101), the countdown timer (14 down to 10), and the number formatter, which is given this
     * handler.
     */
    Handler handler = new Handler(new Handler.Callback() {

        // Each case runs on the UI thread, so it may touch views; returning false lets the
        // Handler's default handling run too.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Loss ratio from the last two polls: with totals 100 then 150 and lost 2 then
                    // 7, it is 5 / 50 = 0.10, which picks icon_signal_4.
                    float toalPackets;
                    // When the total did not grow, an unchanged loss count gives ratio 0 (best
                    // icon) and a changed one gives 1 (worst icon), which avoids dividing by zero
                    // or a negative number.
                    if ((currToalPackets - lastToalPackets) <= 0) {
                        if (currLostPackets - lastLostPackets == 0) {
                            toalPackets = 0;
                        } else {
                            toalPackets = 1;
                        }
                    } else {
                        toalPackets = (currLostPackets - lastLostPackets) / (currToalPackets - lastToalPackets);
                    }
                    // Bands: 0 gives icon 6, under 0.10 gives 5, under 0.20 gives 4, under 0.45
                    // gives 3, under 0.75 gives 2, and anything higher gives 1.
                    if (toalPackets == 0) {
                        UIControl.setViewBackGroundRes(netSignal, "icon_signal_6.webp", null, null);
                    } else if (toalPackets > 0 && toalPackets < 0.10f) {
                        UIControl.setViewBackGroundRes(netSignal, "icon_signal_5.webp", null, null);
                    } else if (toalPackets >= 0.10f && toalPackets < 0.20f) {
                        UIControl.setViewBackGroundRes(netSignal, "icon_signal_4.webp", null, null);
                    } else if (toalPackets >= 0.20f && toalPackets < 0.45f) {
                        UIControl.setViewBackGroundRes(netSignal, "icon_signal_3.webp", null, null);
                    } else if (toalPackets >= 0.45f && toalPackets < 0.75f) {
                        UIControl.setViewBackGroundRes(netSignal, "icon_signal_2.webp", null, null);
                    } else {
                        UIControl.setViewBackGroundRes(netSignal, "icon_signal_1.webp", null, null);
                    }
                    if (Util.checkWifiOr3G(InCallCardActivity.this)) {
                        net_type.setText(R.string.net_wifi);
                    } else {
                        net_type.setText(R.string.net_data);
                    }

                    // The signal icon and network type label are both hidden right after being
                    // set.
                    netSignal.setVisibility(View.GONE);
                    net_type.setVisibility(View.GONE);
                    //通话时长
                    if ((elapsedTime.getVisibility() == View.VISIBLE)
                            && (Util.timeToInt(elapsedTime.getText().toString())) > HANG_TIME) {
                        // Counting is skipped while the timer is hidden (before confirmation or on
                        // hold) or during the first HANG_TIME of the call, so jitterSignal holds
                        // its value there.
                        if (currentJitter.equals(lastJitter)) {
                            jitterSignal++;
                        } else {
                            jitterSignal = 0;
                        }
                    }
                    try {
                        if (service != null) {
                            // At exactly 8 stalled polls the banner appears with its text; below 8
                            // it is hidden; above 8 it is shown again unless the dialpad is open,
                            // since opening the dialpad hides it.
                            if (jitterSignal == 8) {
                                connect_interrupt.setVisibility(View.VISIBLE);
                                aninDrawable.start();
                                connectInterruptText.setText(R.string.interrupt_text1);
                            } else if (jitterSignal < 8) {
                                if (connect_interrupt.getVisibility() != View.GONE) {
                                    aninDrawable.stop();
                                    connect_interrupt.setVisibility(View.GONE);
                                }
                            } else {
                                if (dialpad.getVisibility() != View.VISIBLE && connect_interrupt.getVisibility() != View.VISIBLE) {
                                    connect_interrupt.setVisibility(View.VISIBLE);
                                    aninDrawable.start();
                                }
                            }
                            if (jitterSignal >= 8) {
                                int interrupt = (jitterSignal - 8) % 3;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
                // Ends the call through action 1, which hangs up and finishes the activity.
                case CONNECT_NET_FAIL:
                    dispatchTriggerEvent(1);
                    CustomToast.makeText(InCallCardActivity.this,
                            R.string.call_rx_zero,1, 0).show();
                    break;
                // Posted 5 s after start-up when a bluetooth headset is connected; it folds the
                // audio-source chooser back into the normal menu with the bluetooth icon and shows
                // the weather panel.
                case 101:
                    answer_reciver_layout.setVisibility(View.GONE);
                    menuLinearLayout.setVisibility(View.VISIBLE);
                    UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp", null, null);
                    UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_4.webp", null, null);
                    showWindow();
                    break;
                // The countdown posts 14, 13, 12, 11, then 10; codes 14 to 11 fall to default, so
                // about five seconds after the network drops, this case stops the timer and hangs
                // up if there is still no internet.
                case 10:
                    time.cancel();
                    if (service != null) {
                        try {
                            if (callInfo != null && !Util.isConnectInternet()) {
                                service.hangup(callInfo.getCallId(), 0);
                                delayedQuit();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * Countdown task built by timeMeter; it is replaced each time because a TimerTask cannot be
     * scheduled twice.
     */
    private TimerTask timerTask;

    /**
     * One-shot task that posts code 101 from the timer thread, so the view changes happen on the
     * handler's thread.
     */
    TimerTask changBlueUI = new TimerTask() {
        public void run() {
            Message msg = new Message();
            msg.what = 101;
            handler.sendMessage(msg);
        }

    };

    /**
     * Media state from the latest MEDIA_CHANGED that differed from the previous one; it decides
     * whether proximity blanking is allowed.
     */
    private MediaState lastMediaState;
    private boolean serviceConnected = false;

    /**
     * Screen wake lock, acquired while the call is ringing or connecting and released by
     * delayedQuit or onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    private PowerManager powerManager;
    private View view;
    private String weatherCountryCode = "";

    /**
     * Setup order matters: initView binds the views that initData and initSetting use, and
     * initViewByCallMethod needs callInfo, which initData reads from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        view=LayoutInflater.from(this).inflate(R.layout.in_call_card, null);
        UIControl.setViewBackGroundRes(view, "bg_calling.webp",null, null);

        setContentView(view);
        MainTabActivity.changeSipAccount = false;
        // Every findViewById lookup and skin background is done here; most click listeners point
        // to onClick.
        initView();

        // Reads the call and contact from the launch intent, creates the preference and feedback
        // helpers, and turns on the proximity sensor.
        initData();
        initSetting();
         // Does nothing when the intent had no call_info; otherwise it lays the screen out for an
         // outgoing or incoming call.
         initViewByCallMethod();

    }


    /**
     * Binds every call-screen view and applies skin colors and backgrounds; the weather views are
     * bound later by initPopWindow.
     */
    private void initView() {
        mute_text = (TextView) findViewById(R.id.mute_txt);
        mute_text.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        keypad_text = (TextView) findViewById(R.id.keypad_text);
        keypad_text.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        sound_text = (TextView) findViewById(R.id.sound_text);
        sound_text.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        flag_freecall = (ImageView) findViewById(R.id.flag_freecall);
        remoteName = (EditText) findViewById(R.id.contact_name_display_name);
        remoteName.setTextColor(UIControl.createColorSelector(this, "callingview_phonenum_color", null));
        // Input type 0 with a hidden cursor keeps the name field from opening the soft keyboard,
        // while onTrigger can still append dialed digits.
        remoteName.setInputType(0);
        remoteName.setCursorVisible(false);

        net_type = (TextView) findViewById(R.id.net_type);
        net_type.setTextColor(UIControl.createColorSelector(this, "callingview_time_color", null));
        net_type.setOnClickListener(this);
        elapsedTime = (Chronometer) findViewById(R.id.elapsedTime);
        elapsedTime.setTextColor(getResources().getColor(R.color.incoming_time_ending_mtype_text));
        callStatusText = (TextView) findViewById(R.id.call_status_text);
        callStatusText.setTextColor(getResources().getColor(R.color.incoming_time_ending_mtype_text));
        callStatusText.setText(R.string.call_state_connecting);
        callConnectingSpot = (ImageView) findViewById(R.id.call_connecting_spot);
        callConnectingSpot.setBackgroundResource(R.drawable.connecting_spot);
        // The "connecting" dots animation starts here and keeps running while updateCallStateBar
        // shows the spot.
        anim = (AnimationDrawable) callConnectingSpot.getBackground();
        anim.start();
        endCallBar = (ViewGroup) findViewById(R.id.end_call_bar);

        hideKeypad = (TextView) findViewById(R.id.hide_keypad);
        hideKeypad.setOnClickListener(this);

        hideKeypad.setTextColor(UIControl.createColorSelector(this, "callingview_time_color", null));



        keypadEndCall = (Button) findViewById(R.id.end_call);

        UIControl.setViewBackGroundRes(keypadEndCall, "keypad_end.xml", "btn_public_mouseout_4.webp","btn_public_mouseover_4.webp");
        keypadEndCall.setTextColor(UIControl.createColorSelector(this, "common_whitecolor", null));

        keypadEndCall.setOnClickListener(this);
        menuLinearLayout = (LinearLayout) findViewById(R.id.menu_linearLayout);
        answer_reciver_layout = (LinearLayout) findViewById(R.id.answer_receiver_layout);
        btn_hide = (Button) findViewById(R.id.btn_hide);
        btn_hide.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        UIControl.setViewBackGroundRes(btn_hide, "btn_all_gray.xml", "bg_calling_voicechoose_mouseout.webp","bg_calling_voicechoose_mouseover.webp");

        btn_hide.setOnClickListener(this);
        speaker = (LinearLayout) findViewById(R.id.rb1);
        UIControl.setViewBackGroundRes(speaker, "bg_calling_voicechoose_mouseout.webp",null, null);
        speaker.setOnClickListener(this);
        bluetooth = (LinearLayout) findViewById(R.id.rb2);
        UIControl.setViewBackGroundRes(bluetooth, "bg_calling_voicechoose_mouseout.webp",null, null);
        bluetooth.setOnClickListener(this);
        receiver = (LinearLayout) findViewById(R.id.rb3);
        UIControl.setViewBackGroundRes(receiver, "bg_calling_voicechoose_mouseout.webp",null, null);
        receiver.setOnClickListener(this);
        choosetype1 = (ImageView) findViewById(R.id.choosetype_1);
        UIControl.setViewBackGroundRes(choosetype1, "icon_callingbtn_8.webp",null, null);
        choosetype2 = (ImageView) findViewById(R.id.choosetype_2);
        UIControl.setViewBackGroundRes(choosetype2, "icon_callingbtn_9.webp",null, null);
        choosetype3 = (ImageView) findViewById(R.id.choosetype_3);
        UIControl.setViewBackGroundRes(choosetype3, "icon_callingbtn_7.webp",null, null);
        choose_txt1 = (TextView) findViewById(R.id.choose_txt1);
        choose_txt1.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        choose_txt2 = (TextView) findViewById(R.id.choose_txt2);
        choose_txt2.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        choose_txt3 = (TextView) findViewById(R.id.choose_txt3);
        choose_txt3.setTextColor(UIControl.createColorSelector(this, "callingview_titlekeypad_color", null));
        sound_tag_1 = (ImageView) findViewById(R.id.sound_tag_1);
        UIControl.setViewBackGroundRes(sound_tag_1, "icon_choosed_white.webp",null, null);
        sound_tag_2 = (ImageView) findViewById(R.id.sound_tag_2);
        UIControl.setViewBackGroundRes(sound_tag_2, "icon_choosed_white.webp",null, null);
        sound_tag_3 = (ImageView) findViewById(R.id.sound_tag_3);
        UIControl.setViewBackGroundRes(sound_tag_3, "icon_choosed_white.webp",null, null);
        end_txt = (TextView) findViewById(R.id.end_txt);
        end_txt.setTextColor(UIControl.createColorSelector(this, "common_whitecolor", null));
        dialpad = (Dialpad) findViewById(R.id.dialPad);

        dialpad.setOnDialKeyListener(this);

        netSignal = (ImageView) findViewById(R.id.net_signal);
        endCallButton = (LinearLayout) findViewById(R.id.endButton);
        UIControl.setViewBackGroundRes(endCallButton, "btn_all_red.xml", "incomingcall_button2.webp","incomingcall_button2_hover.webp");
        endCallButton.setOnClickListener(this);
        end_icon = (ImageView) findViewById(R.id.end_icon);
        UIControl.setViewBackGroundRes(end_icon, "icon_btn_end.webp",null, null);
        keyboardButtons = (LinearLayout) findViewById(R.id.keyboard_buttons);
        UIControl.setViewBackGroundRes(keyboardButtons, "btn_all_red.xml", "incomingcall_button2.webp","incomingcall_button2_hover.webp");
        keyboardButtons.setOnClickListener(this);
        muteButton = (LinearLayout) findViewById(R.id.mute_imageButton);

        UIControl.setViewBackGroundRes(muteButton, "bg_calling_btn_mouseout.webp",null, null);
        muteButton.setOnClickListener(this);
        speakerButton = (LinearLayout) findViewById(R.id.speaker_imageButton);

        UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp",null, null);
        speakerButton.setOnClickListener(this);

        soundImageView = (ImageView) findViewById(R.id.soundtype);
        UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_3.webp",null, null);


        mute_type = (ImageView) findViewById(R.id.mute_type);
        UIControl.setViewBackGroundRes(mute_type, "icon_callingbtn_1.webp",null, null);
        kaypad_type = (ImageView) findViewById(R.id.keypad_type);
        UIControl.setViewBackGroundRes(kaypad_type, "icon_callingbtn_2.webp",null, null);
        dtmfButton = (LinearLayout) findViewById(R.id.dtmf_imageButton);

        UIControl.setViewBackGroundRes(dtmfButton, "bg_calling_btn_mouseout.webp",null, null);

        dtmfButton.setOnClickListener(this);

        connect_interrupt = (RelativeLayout) findViewById(R.id.connect_interrupt);
        connectInterruptText = (TextView) findViewById(R.id.interrupt_text);
        // The interruption banner's background is an animation started and stopped by the
        // handler's jitter logic.
        aninDrawable = (AnimationDrawable) connect_interrupt
                .getBackground();
        operationBar = (RelativeLayout) findViewById(R.id.operation_bar);

        lockOverlay = (ScreenLocker) findViewById(R.id.lockerOverlays);

        anserCalllay = (LinearLayout) findViewById(R.id.anwer_call_control);
        answerCall = (ImageView) findViewById(R.id.anwer_call_incomming);
        UIControl.setViewBackGroundRes(answerCall, "incoming_answer.xml", "incomingcall_button1.webp","incomingcall_button1_hover.webp");
        answerCall.setOnClickListener(this);
        refuseCall = (ImageView) findViewById(R.id.end_call_incomming);
        UIControl.setViewBackGroundRes(refuseCall, "btn_all_red.xml", "incomingcall_button2.webp","incomingcall_button2_hover.webp");

        refuseCall.setOnClickListener(this);
        lay = (RelativeLayout) findViewById(R.id.contact_name_bar);
        incomingCallContactLayout = (LinearLayout) findViewById(R.id.incoming_contact_layout);
        incomingContact = (TextView) findViewById(R.id.incoming_contact_name);
        incomingNumber = (TextView) findViewById(R.id.incoming_contact_phone);
        incomingTitie = (TextView) findViewById(R.id.incoming_contact_title);
        // A touch on the blanking overlay hides it without waiting for the proximity sensor.
        blankView = findViewById(R.id.blank);
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blankView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads intent extras into static and instance state, sets the "isCalling" flags, and turns on
     * proximity tracking; it must run after initView because lockOverlay is used here.
     */
    private void initData() {
        contactname = getIntent().getStringExtra("CONTACTNAME");
        disablefunction = getIntent().getStringExtra("disablefunction");
        telNumber = getIntent().getStringExtra("phonenumber");
        // Prefixes "011" unless it is already present, so "12345" becomes "01112345" and
        // "01112345" stays the same.
        if (telNumber != null && !telNumber.startsWith("011")) {
            telNumber = "011" + telNumber;
        }
        // Taken under callMutex because the service callbacks also assign callInfo.
        synchronized (callMutex) {
            callInfo = getIntent().getParcelableExtra("call_info");

        }
        prefsWrapper = new PreferencesProviderWrapper(this);
        useAutoDetectSpeaker = prefsWrapper.getPreferenceBooleanValue("auto_detect_speaker");

        dialFeedback = new DialingFeedback(this, true);

        keyguardManager = KeyguardWrapper.getKeyguardManager(this);

        lockOverlay.setActivity(this);

        // The call flags are stored in preferences so other screens can see that a call is active.
        prefsWrapper.setPreferenceBooleanValue("isCalling", true);
        prefsWrapper.setPreferenceBooleanValue("isSrving", false);


        // mProximitySensorListener is a field initializer, so it already exists here even though
        // it is declared at the end of the class.
        mProximitySensorManager = new ProximitySensorManager(this, mProximitySensorListener);
        enableProximitySensor();

    }

    /**
     * Each start replaces the reinvite task and schedules it once, 800000 ms later, on the same
     * timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The earlier task is cancelled before the field is replaced, so no more than one reinvite
        // stays pending across restarts.
        if (reinviteTask != null) {
            reinviteTask.cancel();
        }
        reinviteTime();
        reinviteTime.schedule(reinviteTask,800000);
        Flurry.onStartSession(this);
    }

    /**
     * Creates the screen wake lock, binds the service, registers the call and connectivity
     * receivers, sets this activity as its own action listener, and sets up the audio-source UI
     * when a bluetooth headset is connected.
     */
    private void initSetting() {

        // Needed to wake up screen
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // These flags turn the screen on when acquired and keep it on briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "com.galrivio.softphone.onIncomingCall");
        // Without reference counting, repeated acquire calls from UI updates need only one
        // release.
        wakeLock.setReferenceCounted(false);

        // Needed for catching hang up key
        takeKeyEvents(true);

        // Start and bind service
        isBindService = bindService(new Intent(InCallCardActivity.this, SipService.class), connection, Context.BIND_AUTO_CREATE);

        // The same receiver is registered with three filters, one per action, and is unregistered
        // once in onDestroy.
        registerReceiver(callStateReceiver, new IntentFilter(
                "com.galrivio.softphone.service.CALL_CHANGED"));
        registerReceiver(callStateReceiver, new IntentFilter(
                "com.galrivio.softphone.service.MEDIA_CHANGED"));
        registerReceiver(callStateReceiver, new IntentFilter(
                "com.galrivio.softphone.service.SHOW_SAS"));

        //监听网络事件
        registerReceiver(connectionReceiver,new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
        // dispatchTriggerEvent forwards every action to this listener, so each button ends up in
        // this class's onTrigger.
        setOnTriggerListener(this);

        // Init bluetooth
        bWrapper = BluetoothWrapper.getInstance(this);

        // With a headset connected, the chooser opens with bluetooth marked (soundType 2) and
        // routing turned on; changBlueUI closes the chooser after 5 s.
        if (bWrapper.isBTHeadsetConnected()) {
            isBluetooth = true;
            menuLinearLayout.setVisibility(View.GONE);
            answer_reciver_layout.setVisibility(View.VISIBLE);
            soundType = 2;
            UIControl.setViewBackGroundRes(bluetooth, "bg_calling_voicechoose_mouseover.webp",null, null);

            choosetype1.setBackgroundResource(R.drawable.icon_callingbtn_8);
            choosetype3.setBackgroundResource(R.drawable.icon_callingbtn_7);
            sound_tag_2.setVisibility(View.VISIBLE);
            sound_tag_1.setVisibility(View.INVISIBLE);
            sound_tag_3.setVisibility(View.INVISIBLE);
            isBluetoothOn = true;
            sound_text.setText(R.string.source);
            blueTime = new Timer();
            blueTime.schedule(changBlueUI, 5000);
        } else {
            isBluetooth = false;
            sound_text.setText(R.string.speaker);
        }

    }


    /**
     * Maps each control to UI changes plus numbered actions: 2 answer, 3 refuse, 1 hang up, 4 and
     * 5 mute, 6 and 7 bluetooth, 8 and 9 speaker, 16 and 17 recording.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // After answering, the call controls replace the incoming-call panel, and clearing
            // isDialpadShow lets showWindow display the weather panel.
            case R.id.anwer_call_incomming: {
                onTrigger(2, callInfo);
                endCallBar.setVisibility(View.VISIBLE);
                operationBar.setVisibility(View.VISIBLE);
                lay.setVisibility(View.VISIBLE);
                anserCalllay.setVisibility(View.GONE);
                incomingCallContactLayout.setVisibility(View.GONE);
                isDialpadShow = false;
                showWindow();

            }
            break;
            case R.id.end_call_incomming: {
                // A refused call is hung up with code 486 instead of 0.
                endCallStateCode = 486;
                onTrigger(3, callInfo);

            }
            break;
            // The weather panel is hidden before the dialpad opens, since both cannot be shown at
            // once.
            case R.id.dtmf_imageButton: {

                misWindow();
                showDialpad(true);
            }
            break;
            case R.id.hide_keypad: {

                showDialpad(false);
                isDialpadShow = false;
                showWindow();
            }
            break;
            // Hides the timer and shows "disconnecting" before the service hangs up, then
            // dispatches an action that ends with delayedQuit.
            case R.id.endButton: {
                endCallStateCode = 0;
                isCall = false;
                Config.ISCALL = false;
                misWindow();
                prefsWrapper.setPreferenceBooleanValue("isEndButton", true);
                elapsedTime.setVisibility(View.GONE);
                callStatusText.setText(R.string.call_state_disconnecting);
                setVisibleWithFade(callStatusText, true);
                setVisibleWithFade(callConnectingSpot, true);
                // While the "isSrving" preference is true, only the call notifications are
                // cancelled, and no hangup action is sent.
                if(prefsWrapper.getPreferenceBooleanValue("isSrving", false)){
                    SipNotifications notificationManager = new SipNotifications(this.getApplicationContext());
                    notificationManager.cancelCalls();
                }else {
                    // An unanswered incoming call is refused with action 3 on the first click
                    // only; every other state uses action 1.
                    if (callInfo != null && callInfo.isBeforeConfirmed() && callInfo.isIncoming() && isClickhangup) {
                        dispatchTriggerEvent(3);
                        isClickhangup = false;

                    } else if (callInfo != null && !callInfo.isAfterEnded()) {
                        // ending call session
                        dispatchTriggerEvent(1);
                        isClickhangup = false;

                    } else {
                        dispatchTriggerEvent(1);
                        isClickhangup = false;
                    }
                }

            }
            break;
            // Same hangup flow as the end button, but without the "isSrving" check, the one-click
            // guard, or resetting isCall.
            case R.id.keyboard_buttons: {
                endCallStateCode = 0;
                misWindow();
                prefsWrapper.setPreferenceBooleanValue("isEndButton", true);
                elapsedTime.setVisibility(View.GONE);
                callStatusText.setText(R.string.call_state_disconnecting);
                setVisibleWithFade(callStatusText, true);
                setVisibleWithFade(callConnectingSpot, true);
                if (callInfo != null && callInfo.isBeforeConfirmed() && callInfo.isIncoming()) {
                    dispatchTriggerEvent(3);

                } else if (callInfo != null && !callInfo.isAfterEnded()) {
                    // ending call session
                    dispatchTriggerEvent(1);

                } else {
                    dispatchTriggerEvent(1);
                }

            }
            break;
            // The local isMute flag picks the action and button background; the real mute state
            // stays with the service.
            case R.id.mute_imageButton: {

                if (!isMute) {
                    dispatchTriggerEvent(4);
                    isMute = true;
                    UIControl.setViewBackGroundRes(muteButton, "bg_calling_btn_mouseover.webp",null, null);
                } else {
                    dispatchTriggerEvent(5);
                    isMute = false;
                    UIControl.setViewBackGroundRes(muteButton, "bg_calling_btn_mouseout.webp",null, null);
                }

            }
            break;
            // Chooses stop (17) or start (16) recording from the call's current recording state.
            case R.id.net_type:
                // Toggle call recording
                dispatchTriggerEvent(callInfo.isRecording() ? 17 : 16);
                break;

            case R.id.speaker_imageButton: {
                // With a bluetooth headset present, this button opens the source chooser instead
                // of switching the speaker.
                if (isBluetooth) {
                    answer_reciver_layout.setVisibility(View.VISIBLE);
                    menuLinearLayout.setVisibility(View.GONE);

                } else {
                    if (!isSpeaker) {
                        DialerLog.e("speaker", "on");
                        ishavevoice = true;
                        isSpeaker = true;
                        prefsWrapper
                                .setPreferenceStringValue(
                                        "audiosource",
                                        "speaker");
                        // If a speaker action was already sent since the last MEDIA_CHANGED, this
                        // press changes only the local flag, preference and icon, and sends
                        // nothing to the service.
                        if (!audiochange) {
                            dispatchTriggerEvent(8);
                            audiochange = true;
                        }
                        UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseover.webp",null, null);
                    } else {
                        ishavevoice = true;
                        isSpeaker = false;
                        prefsWrapper
                                .setPreferenceStringValue(
                                        "audiosource",
                                        "receiver");
                        if (!audiochange) {
                            DialerLog.e("speaker", "off");
                            dispatchTriggerEvent(9);
                            audiochange = true;
                        }
                        UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_3.webp",null, null);
                        UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp",null, null);
                    }
                }

            }

            break;

            // Choosing speaker first turns bluetooth off (7) if it was on, then switches to
            // speaker (8), and records soundType 1 for updateSoundChoose.
            case R.id.rb1:
                if (isBluetoothOn) {
                    isBluetoothOn = false;
                    dispatchTriggerEvent(7);
                    dispatchTriggerEvent(8);
                } else {
                    dispatchTriggerEvent(8);
                }
                prefsWrapper.setPreferenceStringValue(
                        "audiosource", "speaker");
                soundType = 1;
                UIControl.setViewBackGroundRes(speaker,"bg_calling_voicechoose_mouseover.webp",null, null);
                UIControl.setViewBackGroundRes(bluetooth, "bg_calling_voicechoose_mouseout.webp",null, null);
                UIControl.setViewBackGroundRes(receiver, "bg_calling_voicechoose_mouseout.webp",null, null);
                sound_tag_1.setVisibility(View.VISIBLE);
                sound_tag_2.setVisibility(View.INVISIBLE);
                sound_tag_3.setVisibility(View.INVISIBLE);

                break;
            // Choosing bluetooth sends action 6, stores the preference, and marks soundType 2.
            case R.id.rb2:
                //  audio to bluetooth

                isBluetoothOn = true;
                dispatchTriggerEvent(6);

                prefsWrapper.setPreferenceStringValue(
                        "audiosource", "bluetooth");
                soundType = 2;
                UIControl.setViewBackGroundRes(speaker,"bg_calling_voicechoose_mouseout.webp",null, null);
                UIControl.setViewBackGroundRes(bluetooth, "bg_calling_voicechoose_mouseover.webp",null, null);
                UIControl.setViewBackGroundRes(receiver, "bg_calling_voicechoose_mouseout.webp",null, null);
                sound_tag_2.setVisibility(View.VISIBLE);
                sound_tag_1.setVisibility(View.INVISIBLE);
                sound_tag_3.setVisibility(View.INVISIBLE);

                break;

            // Choosing receiver mirrors rb1: it turns bluetooth off if needed, then sends
            // speaker-off (9), and records soundType 3.
            case R.id.rb3: {
                if (isBluetoothOn) {
                    isBluetoothOn = false;
                    dispatchTriggerEvent(7);
                    dispatchTriggerEvent(9);
                } else {
                    dispatchTriggerEvent(9);
                }
                prefsWrapper.setPreferenceStringValue(
                        "audiosource", "receiver");
                soundType = 3;
                UIControl.setViewBackGroundRes(speaker,"bg_calling_voicechoose_mouseout.webp",null, null);
                UIControl.setViewBackGroundRes(bluetooth,"bg_calling_voicechoose_mouseout.webp",null, null);
                UIControl.setViewBackGroundRes(receiver, "bg_calling_voicechoose_mouseover.webp",null, null);
                sound_tag_3.setVisibility(View.VISIBLE);
                sound_tag_1.setVisibility(View.INVISIBLE);
                sound_tag_2.setVisibility(View.INVISIBLE);

            }
            break;
            // Closes the chooser, updates the main sound button icon from soundType, and stops the
            // network countdown timer.
            case R.id.btn_hide:
                menuLinearLayout.setVisibility(View.VISIBLE);
                answer_reciver_layout.setVisibility(View.GONE);
                updateSoundChoose(soundType);
                time.cancel();
                isDialpadShow = false;
                showWindow();
                break;
            default:
                break;
        }
    }

    /**
     * Clears "isEndButton" and sets "calling" on every resume, then redraws from the current
     * callInfo.
     */
    @Override
    protected void onResume() {
        super.onResume();

        prefsWrapper.setPreferenceBooleanValue("calling", true);
        prefsWrapper.setPreferenceBooleanValue("isEndButton", false);

        dialFeedback.resume();
        runOnUiThread(new UpdateUIFromCallRunnable());
    }

    @Override
    protected void onPause() {
        super.onPause();

        dialFeedback.pause();
    }

    /**
     * Locks the keyguard through the wrapper whenever the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        keyguardManager.lock();
        Flurry.onEndSession(this);
    }

    /**
     * Hides the weather panel, stops proximity tracking and pending blank requests, cancels all
     * timers, releases the wake lock, unbinds, and unregisters both receivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        misWindow();

        disableProximitySensor(false);
        mProximitySensorListener.clearPendingRequests();

        reinviteTask.cancel();
        reinviteTime.cancel();
        time.cancel();
        if (blueTime != null) {
            blueTime.cancel();
        }
        weatherTimer.cancel();
        // Released here as well as in delayedQuit, because the activity can be destroyed without
        // going through the hangup path.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        prefsWrapper.setPreferenceBooleanValue("calling", false);
        // Unbind service
        try {
            // Each unbind and unregister is wrapped because it throws when the item was never
            // bound or registered.
            unbindService(connection);
            isBindService = false;
        } catch (Exception e) {
            // If not registered nothing to do
        }
        // Unregister own receiver
        try {
            if (callStateReceiver != null) {
                unregisterReceiver(callStateReceiver);
            }
        } catch (Exception e) {
            // Nothing to do
        }

        try {
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
        }

        // service is static and shared. Only the instance that last set it clears it, which makes
        // the static checks elsewhere see no service.
        if (serviceOwner == this) {
            service = null;
            serviceOwner = null;
        }
        UIControl.clearCache(view, hideKeypad, muteButton, receiver, bluetooth, keypadEndCall, netSignal,
                btn_hide, speakerButton, speaker, soundImageView, btn_hide,btn_hide, sound_tag_1, sound_tag_2, sound_tag_3);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    // Handle OnDialKeyTrigger
    @Override
    public void onTrigger(int keyCode, int dialTone) {
        // Turns the key code into its digit with KeyEvent.getNumber, appends it to the name field
        // (which showDialpad cleared), and moves the cursor to the end.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        char c = (char) event.getNumber();
        StringBuilder b = new StringBuilder(remoteName.getText());
        b.append(c);
        remoteName.setText(b.toString());
        CharSequence text = remoteName.getText();
        if (text instanceof Spannable) {
            Spannable span = (Spannable) text;
            Selection.setSelection(span, text.length());
        }

        // Actually send it if in call
        if (callInfo != null && elapsedTime.getVisibility() == View.VISIBLE) {
            OnDtmf(callInfo.getCallId(), keyCode, dialTone);
        } else {
            DialerLog.w(THIS_FILE, "Impossible to find the call associated to this view");
        }

    }

    /**
     * Swallows search, back, call and end-call keys so they cannot leave the screen, and routes
     * volume keys to the service's call volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DialerLog.d(THIS_FILE, "Key down : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
                // Do not broadcast these ones to the rest of the os
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                DialerLog.d(THIS_FILE, "onKeyDown: Volume button pressed");
                int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? AudioManager.ADJUST_LOWER
                        : AudioManager.ADJUST_RAISE;
                // With the service connected but no call, volume keys go to the default handling
                // instead.
                if (callInfo == null && serviceConnected) {
                    break;
                }
                if (service != null) {
                    try {
                        service.adjustVolume(callInfo, direction, AudioManager.FLAG_SHOW_UI);
                    } catch (RemoteException e) {
                        DialerLog.e(THIS_FILE, "Can't adjust volume", e);
                    }
                }
                // return true to avoid volume changed in mediaplayer
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while the dialpad is open, and also set for an unanswered incoming call; showWindow
     * keeps the weather panel hidden while it is set.
     */
    private boolean isDialpadShow = false;

    /**
     * Opening the dialpad saves the shown name into contactName and clears the field for digits;
     * closing it puts the saved name back, so the two calls must be paired.
     */
    public synchronized void showDialpad(final boolean show) {

        if (show) {
            //当为拨号键盘界面时进行键盘界面的显示隐藏

            isDialpadShow = true;
            contactName = remoteName.getText().toString();
            remoteName.setText("");
            dialpad.setVisibility(View.VISIBLE);
            menuLinearLayout.setVisibility(View.GONE);
            keyboardButtons.setVisibility(View.VISIBLE);
            hideKeypad.setVisibility(View.VISIBLE);
            endCallButton.setVisibility(View.GONE);
            if (connect_interrupt.getVisibility() == View.VISIBLE) {
                aninDrawable.stop();
                connect_interrupt.setVisibility(View.GONE);
            }
        } else {
            isDialpadShow = false;
            remoteName.setText(contactName);
            dialpad.setVisibility(View.GONE);
            menuLinearLayout.setVisibility(View.VISIBLE);
            keyboardButtons.setVisibility(View.GONE);
            hideKeypad.setVisibility(View.GONE);
            endCallButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Name saved by showDialpad(true) and restored by showDialpad(false).
     */
    private String contactName;
    /**
     * Number from the intent, prefixed with "011" in initData.
     */
    private String telNumber;

    /**
     * For multiple call independent call control
     */
    private SipCallSession getPrioritaryCall(SipCallSession refCallInfo, SipCallSession call) {
        // Picks the more useful of two sessions: a non-null one over null, a live one over an
        // ended one, an unheld one over a locally held one, and otherwise the one with the earlier
        // callStart.
        if (call == null) {
            return refCallInfo;
        }
        if (refCallInfo == null) {
            return call;
        }
        // If ref is after ended and we up to now not found one, not interesting anyway
        if (refCallInfo.isAfterEnded()) {
            return call;
        }
        if (call.isAfterEnded()) {
            return refCallInfo;
        }

        // A held call is less interesting
        if (refCallInfo.isLocalHeld()) {
            return call;
        }
        if (call.isLocalHeld()) {
            return refCallInfo;
        }
        // Priority to old call
        if (refCallInfo.callStart > call.callStart) {
            return call;
        }

        // Ties on callStart keep refCallInfo; for example, starts of 500 and 900 return the 500
        // session no matter which argument holds it.
        return refCallInfo;
    }

    /**
     * Lays out the screen for the intent's call: an outgoing call shows the controls and the
     * passed contact name; an incoming call shows the answer panel, resolves a display name,
     * requests weather, and caches the number mapping.
     */
    private void initViewByCallMethod() {
        if (callInfo != null) {

            HashMap<String, String> argMap = new HashMap<String, String>();//埋点

            String remoteContact = callInfo.getRemoteContact();
            // Weather views are bound only here, so weather_bg stays null when there is no
            // call_info; showWindow and misWindow catch the resulting errors.
            initPopWindow();
            if (!(callInfo.isIncoming())) {
                SipUri.parseSipContact(remoteContact);

                if (contactname != null && !contactname.equals("")) {// 从联系人进入
                    // The formatted number is shown when the formatter returns a non-empty string,
                    // and otherwise the raw contact name is shown.
                    if (!PhoneNumberCommon.phoneNumberFormat("", contactname, handler, this, null).equals("")) {
                        remoteName.setText(PhoneNumberCommon.phoneNumberFormat("", contactname, handler, this, null));
                    } else {
                        remoteName.setText(contactname);
                    }
                }
                endCallBar.setVisibility(View.VISIBLE);
                operationBar.setVisibility(View.VISIBLE);
                anserCalllay.setVisibility(View.GONE);
                incomingCallContactLayout.setVisibility(View.GONE);
            } else {
                //埋点--来电
                argMap.put("IncomgingCall",
                        "incomingCall_number_of_times");
                Flurry.logEvent("InComingCallStatus", argMap);

                // The contact bar and call controls stay hidden until the answer button restores
                // them.
                lay.setVisibility(View.GONE);
                endCallBar.setVisibility(View.GONE);
                operationBar.setVisibility(View.GONE);
                anserCalllay.setVisibility(View.VISIBLE);
                incomingCallContactLayout.setVisibility(View.VISIBLE);
                incomingTitie.setVisibility(View.GONE);
                // Set true so that showWindow keeps the weather panel hidden until the call is
                // answered.
                isDialpadShow = true;
                // When the SIP display value is not a SIP number, it is used as the phone number
                // to split and format.
                String phone = SipUri.getDisplaySipNumber(remoteContact);
                String phoneNumber = SipUri.getDisplayNumber(remoteContact);
                if (!Util.isSipNumber(phone)) {
                    phoneNumber = phone;
                }
                String contactName = null;
                Sipinfo sipinfo = null;
                // A successful split gives a country code and number, used for the contact lookup
                // and the weather request; a failed split leaves m null and skips both.
                Phone m = PhoneNumberCommon.phoneNumberSplit(this, phoneNumber);
                //拨打号码为PSTN
                if (m != null) {

                    contactName = DBUtil.queryNameByPhoneNumber(this, m.getPhoneNumber());
                    getWeather(m.getCountryCode(), m.getPhoneNumber());
                }
                // A cached row for this SIP number supplies a name when no contact matches.
                sipinfo = DBUtil.querySingle(this, phone);
                flag_freecall.setVisibility(View.GONE);
                // contactName is non-null only when m is non-null, so m.getPhoneNumber() below
                // cannot fail in this branch.
                if (contactName != null) {
                    remoteName.setText(contactName);
                    incomingContact.setText(contactName);
                    incomingNumber.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                    incomingTitie.setText("");
                    // The number mapping is saved once, only when it is not cached yet.
                    if (sipinfo == null) {
                        ContentValues values = new ContentValues();
                        values.put("phonenum", m.getPhoneNumber());
                        values.put("sipnumber", phone);
                        values.put("status", "");
                        values.put("countrycode", m.getCountryCode());
                        values.put("memo", phoneNumber);
                        DBUtil.insertSingleSipNum(this, values);
                    }
                } else {
                    // The name order is contact name, then the cached name if non-empty, then the
                    // formatted number, then the raw number.
                    if (sipinfo != null) {
                        if (sipinfo.getName().equals("")) {
                            if (PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null).length() != 0) {
                                remoteName.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                                incomingContact.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                            } else {
                                remoteName.setText(phoneNumber);
                                incomingContact.setText(phoneNumber);
                            }
                            incomingTitie.setText("");
                            incomingNumber.setVisibility(View.GONE);
                        } else {
                            remoteName.setText(sipinfo.getName());
                            incomingContact.setText(sipinfo.getName());
                            incomingNumber.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                            incomingTitie.setText("");
                        }
                    } else {
                        // Without a split number, the raw SIP value is shown and nothing is
                        // cached.
                        if (m == null) {
                            remoteName.setText(phone);
                            incomingContact.setText(phone);
                            incomingNumber.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                            incomingTitie.setText("");
                            incomingNumber.setVisibility(View.GONE);
                        } else {
                            remoteName.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                            incomingContact.setText(PhoneNumberCommon.phoneNumberFormat("", phoneNumber, handler, this, null));
                            incomingTitie.setText("");
                            incomingNumber.setVisibility(View.GONE);
                            ContentValues values = new ContentValues();
                            values.put("phonenum", m.getPhoneNumber());
                            values.put("sipnumber", phone);
                            values.put("status", "");
                            values.put("countrycode", m.getCountryCode());
                            values.put("memo", phoneNumber);
                            DBUtil.insertSingleSipNum(this, values);
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the wake lock, clears the "isCalling" flag, and finishes at once; it is the common
     * exit after hangup, disconnect, or network loss.
     */
    private synchronized void delayedQuit() {

        // Release wake lock now
        if (wakeLock != null && wakeLock.isHeld()) {
            DialerLog.d(THIS_FILE, "Releasing wake up lock");
            wakeLock.release();
        }
        prefsWrapper.setPreferenceBooleanValue("isCalling", false);

        finish();
    }

    /**
     * initSetting sets this to the activity itself, so dispatched actions come back to onTrigger.
     */
    public void setOnTriggerListener(IOnCallActionTrigger onTriggerListener) {
        this.onTriggerListener = onTriggerListener;
    }

    /**
     * Sends the action with the current callInfo; nothing happens until a listener is set.
     */
    public void dispatchTriggerEvent(int whichAction) {
        if (this.onTriggerListener != null) {
            this.onTriggerListener.onTrigger(whichAction, this.callInfo);
        }
    }

    /**
     * Runs a numbered call action against the service; a RemoteException from any case is logged
     * instead of thrown.
     */
    @Override
    public void onTrigger(int whichAction, SipCallSession call) {
        // Check that call is valid
        if (whichAction == 2 || whichAction == 3
                || whichAction == 1 || whichAction == 10
                || whichAction == 11 || whichAction == 16
                || whichAction == 17 || whichAction == 18
                || whichAction == 14 || whichAction == 15
                || whichAction == 19 || whichAction == 20) {
            // These actions need a real call; mute, bluetooth, speaker, media control and action
            // 13 skip this check.
            if (call == null) {
                DialerLog.e(THIS_FILE, "Try to do an action on a null call !!!");
                return;
            }
            if (call.getCallId() == SipCallSession.INVALID_CALL_ID) {
                DialerLog.e(THIS_FILE, "Try to do an action on an invalid call !!!");
                return;
            }
        }

        try {
            switch (whichAction) {
                case 1:
                case 3: {
                    // Directly hangup
                    //挂断
                    if (service != null) {
                        try {

                            // Hangup errors are swallowed, so the flag is still cleared and the
                            // activity still quits after a failed hangup.
                            DialerLog.e(THIS_FILE, "挂断" + service.hangup(call.getCallId(), endCallStateCode));

                        } catch (Exception e) {
                        }
                        prefsWrapper.setPreferenceBooleanValue("isCalling", false);
                        delayedQuit();
                    }
                    break;
                }
                // Answers with 200; if the call was not confirmed before, other confirmed calls
                // that are not locally held are put on hold.
                case 2: {
                    //应答
                    isAnswer = true;
                    if (service != null) {
                        DialerLog.e(THIS_FILE, "Answer call " + call.getCallId());
                        // Read before answer because answering changes the session's state.
                        boolean isBC = call.isBeforeConfirmed();
                        service.answer(call.getCallId(), 200);
                        // Hold the other confirmed calls
                        callsInfo = service.getCalls();
                        if (isBC && callsInfo != null) {
                            for (SipCallSession sipCallSession : callsInfo) {
                                if (SipCallSession.InvState.CONFIRMED == sipCallSession
                                        .getCallState() && !sipCallSession.isLocalHeld() &&
                                        sipCallSession.getCallId() != call.getCallId()) {
                                    DialerLog.d(THIS_FILE, "Hold call " + sipCallSession.getCallId());
                                    service.hold(sipCallSession.getCallId());
                                }
                            }
                        }

                    }
                    break;
                }
                case 4:
                case 5: {
                    // 4 mutes the microphone, 5 unmutes it
                    if (service != null) {
                        service.setMicrophoneMute(whichAction == 4);
                    }
                    break;
                }
                case 6:
                case 7: {
                    // 6 turns bluetooth on, 7 turns it off
                    if (service != null) {
                        service.setBluetoothOn(whichAction == 6);
                    }
                    break;

                }
                case 8:
                case 9: {
                    if (service != null) {
                        DialerLog.e(THIS_FILE, "Manually switch to speaker");
                        // Any manual speaker switch turns off auto-detect, which also affects
                        // shouldActivateProximity.
                        useAutoDetectSpeaker = false;
                        //扬声器
                        service.setSpeakerphoneOn(whichAction == 8);
                    }
                    break;
                }


                case 10:
                case 11: {
                    // Resume a held call, otherwise put it on hold
                    if (service != null) {
                        // Media status 2 or 0 sends a reinvite to resume the call; any other
                        // status holds it.
                        if (call.getMediaStatus() == 2
                                || call.getMediaStatus() == 0) {
                            service.reinvite(call.getCallId(), true);
                        } else {
                            service.hold(call.getCallId());
                        }
                    }
                    break;
                }

                // Opens the media control screen; no call is needed.
                case 12: {
                    startActivity(new Intent(this, InCallMediaControl.class));
                    break;
                }

                // RECORD ACTIONS
                case 13:
                // Actions 13, 15 and 16 all start recording.
                case 15:
                case 16: {
                    if (service != null) {
                        service.startRecording(call.getCallId());
                    }
                    break;
                }
                case 17: {
                    if (service != null) {
                        service.stopRecording(call.getCallId());
                    }
                    break;
                }

                // VIDEO ACTIONS
                case 19:
                case 20: {
                    if (service != null) {
                        Bundle b = new Bundle();
                        // Action 19 sets the video option true and action 20 sets it false.
                        b.putBoolean(SipCallSession.OPT_CALL_VIDEO, whichAction == 19);
                        service.updateCallOptions(call.getCallId(), b);
                    }
                }
            }
        } catch (RemoteException e) {
            DialerLog.e(THIS_FILE, "Was not able to call service method", e);
        }
    }

    /**
     * Switches a view between visible and gone.
     *
     * @param view    the view to switch
     * @param visible final visibility - visible or gone
     */

    private void setVisibleWithFade(View view, boolean visible) {

        // Does nothing if the view already has the requested state; despite the name, visibility
        // changes at once without animation.
        if (view.getVisibility() == View.VISIBLE && visible) {
            return;
        }
        if (view.getVisibility() == View.GONE && !visible) {
            return;
        }

        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the status line from callInfo, which must be non-null (the caller checks); states with
     * no message hide the text and the spot.
     */
    private void updateCallStateBar() {
        // This exact combination of call state -1 and media status 4 leaves the bar unchanged.
        if (-1 == callInfo.getCallState() && 4 == callInfo.getMediaStatus()) {
            return;
        }
        DialerLog.e("callInfo....", callInfo.isAfterEnded() + callInfo.toString() + " : " + callInfo.getLastStatusCode());
        // Status text
        int statusTextId = -1;

        // Order of checks: ended (except call id 100) shows disconnected, held shows on-hold,
        // unconfirmed shows incoming or calling, and a confirmed active call shows nothing.
        if (callInfo.isAfterEnded() && callInfo.getCallId() != 100) {
            statusTextId = R.string.call_state_disconnected;
        } else if (callInfo.isLocalHeld() || callInfo.isRemoteHeld()) {
            statusTextId = R.string.on_hold;
        } else if (callInfo.isBeforeConfirmed()) {
            if (callInfo.isIncoming()) {
                statusTextId = R.string.call_state_incoming;
            } else {
                statusTextId = R.string.call_state_calling;
            }
        }

        if (statusTextId != -1) {

            callStatusText.setText(statusTextId);
            setVisibleWithFade(callStatusText, true);
            setVisibleWithFade(callConnectingSpot, true);

        } else {
            setVisibleWithFade(callStatusText, false);
            setVisibleWithFade(callConnectingSpot, false);
        }
    }

    /**
     * Update chronometer
     */
    private void updateElapsedTimer() {
        // With no call, the chronometer stops but stays visible.
        if (callInfo == null) {
            elapsedTime.stop();
            elapsedTime.setVisibility(View.VISIBLE);
            return;
        }

        // The base is set from the connect start on every update, so the shown time is measured
        // from that point.
        elapsedTime.setBase(callInfo.getConnectStart());
        switch (callInfo.getCallState()) {
            case SipCallSession.InvState.CALLING:
            case SipCallSession.InvState.INCOMING:
            case SipCallSession.InvState.EARLY:
            case SipCallSession.InvState.CONNECTING: {
                elapsedTime.setVisibility(View.GONE);
                break;
            }
            // Only a confirmed call that is not held shows the running timer; that visibility also
            // allows DTMF and jitter counting.
            case SipCallSession.InvState.CONFIRMED: {
                DialerLog.v(THIS_FILE, "we start the timer now ");
                if (callInfo.isLocalHeld()) {
                    elapsedTime.stop();
                    elapsedTime.setVisibility(View.GONE);
                } else {
                    elapsedTime.start();
                    elapsedTime.setVisibility(View.VISIBLE);
                    //埋点--来电接通
                    HashMap<String, String> argMap = new HashMap<String, String>();
                    argMap.put("IncomgingCallConnected", "incomingCall_connected_number_of_times");
                    Flurry.logEvent("InComingCallStatus", argMap);

                }

                break;
            }
            case SipCallSession.InvState.NULL:
            case SipCallSession.InvState.DISCONNECTED: {
                elapsedTime.stop();
                elapsedTime.setVisibility(View.GONE);
                break;
            }
            default: {
                // pass.
            }
        }
    }

    /**
     * Sends DTMF and plays local feedback only with a bound service and a valid call id; otherwise
     * the key is dropped without notice.
     */
    public void OnDtmf(int call_id, int keyCode, int dialTone) {
        if (service != null && call_id != SipCallSession.INVALID_CALL_ID) {
            try {
                service.sendDtmf(call_id, keyCode);
                dialFeedback.giveFeedback(dialTone);
            } catch (RemoteException e) {
                DialerLog.e(THIS_FILE, "Was not able to send dtmf tone", e);
            }
        }

    }


    private class UpdateUIFromMediaRunnable implements Runnable {
        @Override
        public void run() {
        }
    }


    /**
     * Redraws from callInfo, keeps the static isCall flag current, starts the stats poller once on
     * confirmation, manages the wake lock, and quits on disconnect.
     */
    private class UpdateUIFromCallRunnable implements Runnable {

        @Override
        public void run() {
            if (callInfo != null) {
                updateCallStateBar();
                updateElapsedTimer();
                if (callInfo.getCallState() == SipCallSession.InvState.DISCONNECTED) {
                    isCall = false;
                } else {
                    isCall = true;
                    // isStart makes sure only one CallThread starts per activity; that thread
                    // stops once isCall turns false.
                    if (!isStart && callInfo.getCallState() == SipCallSession.InvState.CONFIRMED) {
                        isStart = true;
                        Config.pool.execute(new CallThread(callInfo));
                    }
                }
                DialerLog.d(THIS_FILE, "Active call is " + callInfo.getCallId() + " : " + "state" + callInfo.getCallState());
                // CALLING and INCOMING fall through into EARLY and CONNECTING, so all four acquire
                // the wake lock.
                switch (callInfo.getCallState()) {
                    case SipCallSession.InvState.CALLING:
                    case SipCallSession.InvState.INCOMING: {
                        String remoteContact = callInfo.getRemoteContact();
                        if (!callInfo.isIncoming()) {
                            String smartPhone = SipUri.parseSipContact(remoteContact).userName;
                            Util.isSipNumber(smartPhone);
                        }

                        //蓝牙播放通话声音
                        if (isBluetoothOn) {
                            // With bluetooth routing on, each early update sends the bluetooth
                            // action again and stores the preference.
                            dispatchTriggerEvent(6);
                            prefsWrapper.setPreferenceStringValue(
                                    "audiosource", "bluetooth");
                            soundType = 2;
                        }
                        DialerLog.e("devtrace", "call calling");
                    }

                    case SipCallSession.InvState.EARLY:
                    case SipCallSession.InvState.CONNECTING: {
                        DialerLog.d(THIS_FILE, "Acquire wake up lock");
                        // Prevent screen from going off
                        if (wakeLock != null && !wakeLock.isHeld()) {
                            wakeLock.acquire();
                        }
                        break;
                    }

                    case SipCallSession.InvState.DISCONNECTED: {
                        DialerLog.e(THIS_FILE, "Active call session is disconnected or null wait for quit..." + prefsWrapper.getPreferenceBooleanValue("nomake_call", true));
                        // The "nomake_call" preference defaults to true, which makes a disconnect
                        // finish the screen.
                        if (prefsWrapper.getPreferenceBooleanValue("nomake_call", true)) {
                            delayedQuit();
                        }
                        return;
                    }
                    default:
                        break;
                }

                DialerLog.d(THIS_FILE, "we leave the update ui function");
            }
        }

    }

    /**
     * Dialog asking the user to confirm the ZRTP SAS string; confirming reports the stored data
     * pointer to the service.
     */
    private class ShowZRTPInfoRunnable implements Runnable, DialogInterface.OnClickListener {

        private int dataPtr;
        private String sasString;

        /**
         * co is the EXTRA_UID value from the SHOW_SAS broadcast, and subject is the SAS text.
         */
        public ShowZRTPInfoRunnable(int co, String subject) {
            dataPtr = co;
            sasString = subject;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed on confirm only when the service is bound; the negative
            // button always dismisses.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                DialerLog.d(THIS_FILE, "ZRTP confirmed");
                if (service != null) {
                    try {
                        service.zrtpSASVerified(dataPtr);
                    } catch (RemoteException e) {
                        DialerLog.e(THIS_FILE, "Error while calling service", e);
                    }
                    dialog.dismiss();
                }
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            }

        }

        /**
         * Builds and shows the dialog on the UI thread; this object handles both buttons.
         */
        @Override
        public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(InCallCardActivity.this);
            Resources r = getResources();

            builder.setTitle("ZRTP supported by remote party");
            builder.setMessage("Do you confirm the SAS : " + sasString);
            String btnTxt = r.getString(R.string.yes);
            builder.setPositiveButton(btnTxt, this);

            btnTxt = r.getString(R.string.no);
            builder.setNegativeButton(btnTxt, this);
            AlertDialog alert = builder.create();
            alert.show();

        }
    }

    /**
     * Allows proximity blanking only with no bluetooth SCO, no manual speakerphone, a call list
     * present, and a call in a sound-carrying state.
     */
    @Override
    public boolean shouldActivateProximity() {
        boolean activate = true;
        // Without any media update, both media checks are skipped.
        if (lastMediaState != null) {
            // Don't activate proximity if bluetooth SCO is on
            if (lastMediaState.isBluetoothScoOn) {
                System.out.println("devtrace lastMediaState.isBluetoothScoOn");
                return false;
            }

            // Don't activate proximity if speaker-phone is on
            if ((lastMediaState.isSpeakerphoneOn && !useAutoDetectSpeaker)) {
                System.out.println("devtrace " + lastMediaState.isSpeakerphoneOn + useAutoDetectSpeaker);
                return false;
            }
        }

        // Do not activate proximity if no call infos available
        if (callsInfo == null) {
            // callsInfo is set only when a call is answered, so the checks after this point run
            // only after an answer.
            System.out.println("devtrace callsInfo == null");
            return false;
        }

        // Uses callInfo here while checking callsInfo above, so callInfo must be non-null at this
        // point.
        int cs = callInfo.getCallState();

        // Sound is present when confirmed, connecting, calling, or early on an outgoing call.
        activate &= (cs == SipCallSession.InvState.CONFIRMED || cs == SipCallSession.InvState.CONNECTING || cs == SipCallSession.InvState.CALLING || (cs == SipCallSession.InvState.EARLY && !callInfo
                .isIncoming()));
        return activate;
    }

    /**
     * Both methods forward to the proximity manager, which reports near and far to
     * mProximitySensorListener.
     */
    @Override
    public void enableProximitySensor() {
        mProximitySensorManager.enable();
    }

    @Override
    public void disableProximitySensor(boolean waitForFarState) {
        mProximitySensorManager.disable(waitForFarState);
    }

    @Override
    public void onProximityTrackingChanged(boolean acquireWakeLock) {
    }

    /**
     * Polls the service's call statistics about once a second while isCall is true, parses the
     * receive packet count, loss and jitter into the activity's fields, and posts code 1 to the
     * handler.
     */
    public class CallThread extends Thread {

        SipCallSession callInfo;

        public CallThread(SipCallSession callInfo) {
            this.callInfo = callInfo;
        }

        @Override
        public void run() {
            super.run();
            String infp;
            String x;
            try {
                // Marks the poller as running, so UpdateUIFromCallRunnable does not start a second
                // one.
                isStart = true;
                // Stops when UpdateUIFromCallRunnable sees DISCONNECTED or the end button clears
                // isCall.
                while (isCall) {
                    infp = service.showCallInfosDialog(callInfo.getCallId());
                    // Replies of 1000 characters or less are skipped for parsing, but still count
                    // toward callSec.
                    if (infp.length() > 1000) {
                        // The section between the first "total" and "TX" holds the receive
                        // statistics parsed below.
                        x = infp.substring(infp.indexOf("total"), infp.indexOf("TX"));

                        String[] xq = x.split("\\n");

                        for (int i = 0; i < xq.length; i++) {
                            // Each line is trimmed and matched by prefix; the loop ends at the
                            // first jitter line.
                            if (xq[i].trim().startsWith("total")) {
                                // "50              pkt"
                                String c = xq[i].trim().substring(6, xq[i].trim().indexOf("pkt")).trim();
                                // The old value moves to last before the new one is stored, so the
                                // handler can compute deltas.
                                lastToalPackets = currToalPackets;
                                currToalPackets = Util.stringToFloat(c);
                            } else if (xq[i].trim().startsWith("pkt loss=")) {
                                String b = xq[i].trim().substring(9, xq[i].trim().indexOf("(") - 1);
                                lastLostPackets = currLostPackets;
                                currLostPackets = Util.stringToFloat(b);
                                // When the total did not grow, it is estimated from the loss and
                                // percentage: 3 lost at 0.2% gives 3 * 100 / 0.2 = 1500.
                                if (currToalPackets - lastToalPackets <= 0) {
                                    String t = xq[i].trim().substring(xq[i].trim().indexOf("(") + 1, xq[i].trim().indexOf("%"));
                                    if (t.matches("^[0-9]+(\\.[0-9]+)?$") && (Float.parseFloat(t) != 0)) {
                                        currToalPackets = currLostPackets * 100 / Float.parseFloat(t);
                                    }
                                }

                            } else if (xq[i].trim().startsWith("jitter")) {
                                // Runs of spaces and apostrophes collapse into one space so the
                                // line can be split into fixed fields.
                                xq[i] = xq[i].trim().replaceAll("[' ']+", " ");
                                lastJitter = currentJitter;
                                // The sixth field (index 5) plus "msec" is the jitter value
                                // compared with the previous poll.
                                currentJitter = (xq[i].split(" "))[5] + "msec";
                                break;
                            }
                        }

                        // The first line after "TX" is parsed for a total but is not stored.
                        String[] r = infp.substring(infp.indexOf("TX")).split("\\n");
                        String rxPkt = "";
                        if (r[1].trim().startsWith("total")) {
                            rxPkt = r[1].trim().substring(6, r[1].trim().indexOf("pkt")).trim();
                        }
                        handler.sendEmptyMessage(1);

                    }
                    // One count per loop; if the 120th poll has still seen no packets, code 2
                    // (CONNECT_NET_FAIL) ends the call.
                    callSec++;
                    if (currToalPackets == 0 && callSec == 120) {
                        handler.sendEmptyMessage(2);
                    }
                    // The one-second sleep sets both the stats refresh rate and the pace of
                    // callSec.
                    sleep(1000);
                }
            } catch (Exception e) {
                // Any parse or service error ends the loop; for an incoming call it also finishes
                // the activity.
                if (callInfo.isIncoming()) {
                    finish();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the countdown to 15 and builds a fresh task that posts the decremented value each
     * run, so the first message is 14 and the fifth is 10.
     */
    public void timeMeter() {
        i = 15;
        // 定义定时执行的任务
        timerTask = new TimerTask() {
            public void run() {
                i = i - 1;
                Message msg = new Message();
                msg.what = i;
                handler.sendMessage(msg);
            }

        };
    }

    /**
     * Updates the main sound button after the chooser closes: type 1 (speaker) shows icon 5, 2
     * (bluetooth) and the initial 0 show icon 4, and 3 (receiver) shows icon 6; other values
     * change nothing.
     */
    public void updateSoundChoose(int type) {
        switch (type) {
            case 0:
                UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp",null, null);
                sound_text.setVisibility(View.VISIBLE);
                soundImageView.setVisibility(View.VISIBLE);
                UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_4.webp",null, null);

                break;
            case 1:
                UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp",null, null);
                UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_5.webp",null, null);
                break;
            case 2:
                UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp",null, null);
                sound_text.setVisibility(View.VISIBLE);
                soundImageView.setVisibility(View.VISIBLE);
                UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_4.webp",null, null);
                break;
            case 3:
                UIControl.setViewBackGroundRes(speakerButton, "bg_calling_btn_mouseout.webp",null, null);
                sound_text.setVisibility(View.VISIBLE);
                soundImageView.setVisibility(View.VISIBLE);
                UIControl.setViewBackGroundRes(soundImageView, "icon_callingbtn_6.webp",null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the blanking overlay 100 ms after the sensor reports near and hides it 500 ms after
     * far; every report first cancels the pending one, so only the latest change takes effect.
     */
    private class ProximitySensorListener implements ProximitySensorManager.Listener {

        private final Runnable mBlankRunnable = new Runnable() {
            public void run() {
                blankView.setVisibility(View.VISIBLE);
            }
        };

        private final Runnable mUnblankRunnable = new Runnable() {
            public void run() {
                blankView.setVisibility(View.GONE);
            }
        };

        /**
         * A near report cancels any pending unblank, so a quick near-far-near keeps the screen
         * blanked.
         */
        @Override
        synchronized public void onNear() {
            clearPendingRequests();
            postDelayed(mBlankRunnable, PROXIMITY_BLANK_DELAY_MILLIS);
        }

        /**
         * The longer delay before unblanking keeps brief far readings from waking the screen.
         */
        @Override
        synchronized public void onFar() {
            clearPendingRequests();
            postDelayed(mUnblankRunnable, PROXIMITY_UNBLANK_DELAY_MILLIS);
        }

        /**
         * Removes both runnables from the overlay's queue; onDestroy also calls it so nothing runs
         * after teardown.
         */
        synchronized public void clearPendingRequests() {
            blankView.removeCallbacks(mBlankRunnable);
            blankView.removeCallbacks(mUnblankRunnable);
        }

        synchronized private void postDelayed(Runnable runnable, long delayMillis) {
            blankView.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Posts the weather request for the number on the shared thread pool, then works out the
     * remote time zone on the calling thread and converts it to 12-hour text.
     */
    private void getWeather(final String countrycode, final String phonenumber) {
        weatherCountryCode = countrycode;
        Config.pool.execute(new Thread() {
            public void run() {

                HashMap<String, String> paramMap = new HashMap<String, String>();

                // The number is sent as a JSON-like string with country code and phone number, and
                // units "c" asks for Celsius.
                paramMap.put("outPhone", "{ CountryCode:\"" + countrycode
                        + "\",PhoneNumber:\"" + phonenumber + "\"}");
                paramMap.put("units", "c");
                MyHttp weatherRequest = new MyHttp(InCallCardActivity.this, (IMyHttp) InCallCardActivity.this,
                        InCallCardActivity.this.handler);
                weatherRequest.startRequest(new MyHttpRequestParams("https://appservice.voicecall.example/AppMobileV2/NoLogin/GetWeatherByPhone", "POST", paramMap, null, 100, false, false, false));
            }
        });
        // Util.showTimeZone gets weather_bg, so initPopWindow must have bound it first, as
        // initViewByCallMethod does.
        zone = Util.showTimeZone(this, countrycode, phonenumber, weather_bg);
        turn24sTo12s(zone);
    }

    /**
     * Sets showTime and apm from the zone's 24-hour time; with no zone, both are empty.
     */
    private void turn24sTo12s(TimeZoneEntiy zone) {
        if (zone != null) {
            showTime = "";
            if (zone != null) {
                // Hour "15" and minute "07" give "3:07" with " pm"; hour "12" stays "12:07 pm".
                if (Integer.parseInt(zone.getHour()) >= 12) {
                    apm = " pm";
                    int hour = Integer.parseInt(zone.getHour());
                    showTime = (hour > 12 ? hour - 12 : hour) + ":" + zone.getMin();
                } else {
                    apm = " am";
                    // Hour "0" becomes "12"; any other morning hour keeps its string, so "09"
                    // gives "09:07 am".
                    showTime = (Integer.parseInt(zone.getHour()) == 0 ? "12" : zone.getHour()) + ":" + zone.getMin();
                }
            }
        } else {
            apm = "";
            showTime = "";
        }
    }

    @Override
    public void requestSuccess(RequestResult result) {
    }

    /**
     * Both failure callbacks keep the weather panel from being shown.
     */
    @Override
    public void requestFailed(RequestResult result) {
        haveWeather = false;
    }

    @Override
    public void requestException(Exception exception) {
        haveWeather = false;
    }

    /**
     * Fades the weather panel in over 2 s only when weather is available, the dialpad is closed,
     * and the panel is INVISIBLE; errors such as an unbound panel are ignored.
     */
    public void showWindow() {
        if (haveWeather && !isDialpadShow) {
            try {
                if (weather_bg.getVisibility() == View.INVISIBLE) {
                    weather_bg.startAnimation(showAnim);
                    weather_bg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fades the panel out over 0.5 s and marks it INVISIBLE, which is the state showWindow looks
     * for; errors are ignored because weather_bg can still be null.
     */
    public void misWindow() {
        try {
            if (weather_bg.getVisibility() == View.VISIBLE) {
                weather_bg.setAnimation(misAnim);
                weather_bg.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the weather panel with the city, the time text from turn24sTo12s, the temperature in
     * degrees Celsius, and the description, colors the PM2.5 value by its quality, then sets the
     * icon from the code.
     */
    @SuppressLint("ResourceAsColor")
    public void setWeahter(String weatherLunar, String weatherCity, String hour, String min, String week, String weatherCode, String weatherTem, String weatherDesc) {
        callCity_name.setText(weatherCity);
        callCity_time.setText(showTime);
        callCity_time_apm.setText(apm);
        callCity_tem.setText(weatherTem + "℃");
        callCity_lunar.setText(weatherLunar);
        weather_text.setText(weatherDesc);
        // Needs the weather field to be set; the PM2.5 row is filled only when the data holds a
        // PM2.5 entry.
        if (weather.getData().getPm2_5() != null) {
            pm2_5label.setText("PM2.5");
            String value = weather.getData().getPm2_5().getPm2_5();
            pm2_5.setText(value);
            // The color is chosen by the quality text's suffix, checked from worst to best.
            if (weather.getData().getPm2_5().getQuality().endsWith("重度污染")) {
                pm2_5.setTextColor(getResources().getColor(R.color.pm_super_bad));
                pm2_5label.setTextColor(getResources().getColor(R.color.pm_super_bad));
            } else if (weather.getData().getPm2_5().getQuality().endsWith("中度污染")) {
                pm2_5.setTextColor(getResources().getColor(R.color.pm_bad));
                pm2_5label.setTextColor(getResources().getColor(R.color.pm_bad));
            } else if (weather.getData().getPm2_5().getQuality().endsWith("轻度污染")) {
                pm2_5.setTextColor(getResources().getColor(R.color.pm_fine));
                pm2_5label.setTextColor(getResources().getColor(R.color.pm_fine));
            } else if (weather.getData().getPm2_5().getQuality().endsWith("优") || weather.getData().getPm2_5().getQuality().endsWith("良")) {
                pm2_5.setTextColor(getResources().getColor(R.color.pm_excellent));
                pm2_5label.setTextColor(getResources().getColor(R.color.pm_excellent));
            } else {
                // Unmatched quality text uses the worst color.
                pm2_5.setTextColor(getResources().getColor(R.color.pm_super_bad));
                pm2_5label.setTextColor(getResources().getColor(R.color.pm_super_bad));
            }
        }

        // Only the icon is used; the returned description is not kept.
        weatherText(weatherCode);
    }


    /**
     * Parses the numeric code and sets the matching weather_N icon for codes 0 to 47; a
     * non-numeric code throws NumberFormatException.
     */
    private String weatherText(String code) {
        switch (Integer.parseInt(code)) {
            case 0:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_0));
                return "龙卷风";
            case 1:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_1));
                return "热带风暴";
            case 2:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_2));
                return "暴风";
            case 3:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_3));
                return "大雷雨";
            case 4:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_4));
                return "雷阵雨";
            case 5:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_5));
                return "雨夹雪";
            case 6:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_6));
                return "雨夹雹";
            case 7:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_7));
                return "雪夹雹";
            case 8:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_8));
                return "冻雾雨";
            case 9:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_9));
                return "细雨";
            case 10:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_10));
                return "冻雨";
            case 11:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_11));
                return "阵雨";
            case 12:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_12));
                return "阵雨";
            case 13:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_13));
                return "阵雪";
            case 14:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_14));
                return "小阵雪";
            case 15:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_15));
                return "高吹雪";
            case 16:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_16));
                return "雪";
            case 17:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_17));
                return "冰雹";
            case 18:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_18));
                return "雨淞";
            case 19:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_19));
                return "粉尘";
            case 20:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_20));
                return "雾";
            case 21:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_21));
                return "薄雾";
            case 22:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_22));
                return "烟雾";
            case 23:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_23));
                return "大风";
            case 24:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_24));
                return "风";
            case 25:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_25));
                return "冷";
            case 26:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_26));
                return "阴";
            case 27:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_27));
                return "多云";
            case 28:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_28));
                return "多云";
            case 29:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_29));
                return "局部多云";
            case 30:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_30));
                return "局部多云";
            case 31:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_31));
                return "晴";
            case 32:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_32));
                return "晴";
            case 33:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_33));
                return "转晴";
            case 34:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_34));
                return "转晴";
            case 35:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_35));
                return "雨夹冰雹";
            case 36:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_36));
                return "热";
            case 37:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_37));
                return "局部雷雨";
            case 38:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_38));
                return "偶有雷雨";
            case 39:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_39));
                return "偶有雷雨";
            case 40:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_40));
                return "偶有阵雨";
            case 41:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_41));
                return "大雪";
            case 42:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_42));
                return "零星阵雪";
            case 43:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_43));
                return "大雪";
            case 44:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_44));
                return "局部多云";
            case 45:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_45));
                return "雷阵雨";
            case 46:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_46));
                return "阵雪";
            case 47:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_47));
                return "局部雷阵雨";
            // Unknown codes reuse the weather_31 icon.
            default:
                weatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_31));
                return "未知";
        }
    }

    /**
     * Binds and colors the weather panel views and builds its two alpha animations;
     * initViewByCallMethod calls it, and only when the intent carried a call.
     */
    private void initPopWindow() {
        icon_location = (ImageView) findViewById(R.id.weather_city_img);
        UIControl.setViewBackGroundRes(icon_location, "icon_location.webp",null, null);
        weather_bg = (RelativeLayout) findViewById(R.id.weather_bg);
        callCity_name = (TextView) findViewById(R.id.weather_city);
        callCity_name.setTextColor(getResources().getColor(R.color.weather_text));
        callCity_time = (TextView) findViewById(R.id.weather_time);
        callCity_time.setTextColor(getResources().getColor(R.color.weather_text));
        callCity_tem = (TextView) findViewById(R.id.weather_tem);
        callCity_tem.setTextColor(getResources().getColor(R.color.weather_text));
        callCity_lunar = (TextView) findViewById(R.id.weather_lunar);
        callCity_lunar.setTextColor(getResources().getColor(R.color.weather_text));
        weatherImg = (ImageView) findViewById(R.id.weather_img);
        weather_text = (TextView) findViewById(R.id.weather_text);
        weather_text.setTextColor(getResources().getColor(R.color.weather_text));
        pm2_5 = (TextView) findViewById(R.id.weather_pm2_5);
        pm2_5.setTextColor(UIControl.createColorSelector(this, "callingview_weathercolor", null));
        pm2_5label = (TextView) findViewById(R.id.weather_pm2_5_label);
        callCity_time_apm = (TextView) findViewById(R.id.weather_time_apm);
        callCity_time_apm.setTextColor(getResources().getColor(R.color.weather_text));
        //设置动画
        showAnim = new AlphaAnimation(0.0f, 1.0f);
        // Fade-in lasts 2000 ms and keeps its final opacity.
        showAnim.setDuration(2000);
        showAnim.setFillAfter(true);
        //设置动画
        misAnim = new AlphaAnimation(1.0f, 0.0f);
        // Fade-out lasts 500 ms and keeps the panel transparent afterward.
        misAnim.setDuration(500);
        misAnim.setFillAfter(true);
    }

    /**
     * One-shot task that re-invites the current call; onStart rebuilds it before each schedule
     * because a TimerTask cannot be scheduled twice.
     */
    private TimerTask reinviteTask;
    private Timer reinviteTime = new Timer();

    /**
     * Builds the task only; onStart schedules it on reinviteTime.
     */
    public void reinviteTime() {
        reinviteTask = new TimerTask() {
            public void run() {
                try {
                    // Reads callInfo when it fires, so it acts on whichever call is current at
                    // that time, and logs any error.
                    if (callInfo != null) {
                        if (service != null) {
                            service.reinvite(callInfo.getCallId(), true);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
    }


    TimerTask weatherTask = new TimerTask() {
        public void run() {
            showWindow();
        }

    };
    Timer weatherTimer = new Timer();
    /**
     * Created during field initialization, before onCreate, so initData can pass it to the
     * proximity manager.
     */
    private final ProximitySensorListener mProximitySensorListener = new ProximitySensorListener();
}
