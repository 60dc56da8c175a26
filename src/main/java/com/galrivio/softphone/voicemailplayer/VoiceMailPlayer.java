/*
 * Plays one voicemail at a time for a list row. It binds to the row's view holder, marks the
 * message read on the server when needed, downloads the audio if it is not already on disk, then
 * prepares a MediaPlayer and refreshes the row's seek bar every 500 ms. Audio starts only when
 * both isReceiptVoiceMail and isDownloaded reach 2, needPlay is true and a player exists. Each
 * async result (HTTP reply, download result, handler message) calls doPlayVoiceMail to check these
 * gates again. The expected call order is initPlayer, setViewHolder, then setVoiceMailUrlAndPlay,
 * with relase tearing down the player, timer, wake lock and audio mode.
 */
package com.galrivio.softphone.voicemailplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.SeekBar;

import com.galrivio.softphone.R;
import com.galrivio.softphone.db.DBAdapter;
import com.galrivio.softphone.entity.MyHttpRequestParams;
import com.galrivio.softphone.mvp.model.VoiceMailInfo;
import com.galrivio.softphone.mvp.model.VoiceMailModel;
import com.galrivio.softphone.mvp.presenter.VoiceMailAdapter;
import com.galrivio.softphone.mvp.presenter.VoiceMailPresenter;
import com.galrivio.softphone.util.Config;
import com.galrivio.softphone.util.Flurry;
import com.galrivio.softphone.util.IMyHttp;
import com.galrivio.softphone.util.MyHttp;
import com.galrivio.softphone.util.RequestResult;
import com.galrivio.softphone.util.Util;
import com.galrivio.softphone.utils.DialerLog;
import com.galrivio.softphone.view.CustomToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class VoiceMailPlayer implements SeekBar.OnSeekBarChangeListener,View.OnClickListener,IMyHttp,Callback.ProgressCallback<File>,AudioMangerReceiver.AudioChange,MediaPlayer.OnCompletionListener,Handler.Callback{
    
    /** MediaPlayer对象 */
    private MediaPlayer player = null;
    /** 当前VoiceMail信息 */
    private VoiceMailInfo voiceMailInfo = null;
    /** 拖动SeekBar */
    private boolean isTouchSeekbar = false;
    /** 音乐是否播放 */
    private boolean isplaying = false;
    /** 第一次播放语音 */
    private boolean isfirst = true;
    /** 上下文 */
    private Context mContext = null;
    /** 语音是否已下载 */
    private int isDownloaded=0;

    /**
     * Set by pause(false, item). needPlay(item) turns playback back on only for an item whose SMS
     * id matches this one, ignoring case.
     */
    private VoiceMailModel needPlayOwn =null;

    /**
     * Both doPlayVoiceMail and shouldPlayVoiceMail require this. setVoiceMailUrlAndPlay sets it;
     * setViewHolder, relase and pause(false, …) clear it.
     */
    private boolean needPlay =false;

    /**
     * Read-receipt gate: 0 means not marked or the request failed, 1 means a mark-read request is
     * in flight, 2 means already read. Playback needs 2.
     */
    private int isReceiptVoiceMail=0;

    /** MarkRead 请求ID */
    public static final int MARK_READ = 0x100;

    /**
     * onClick uses this to choose between changeToReceiver and changeToSpeaker, and each of those
     * methods updates it.
     */
    private boolean isSpeakMode=false;

    /** UpdateUI */
    private UpdateUI updateUI=null;

    /** VoiceMailUrl */
    private String voiceMailUrl=null;

    /** VoiceMailAdapter ViewHold */
    private VoiceMailAdapter.ViewHold viewHolder=null;

    /**
     * Built from the SMS id by Util.getFileName and looked up under Config.VoiceMailPath, both for
     * the download check and for loading.
     */
    private String voiceFileName=null;

    private MyHttp myHttp=null;

    private AudioManager audioManager = null;

    private PowerManager powerManager=null;

    /**
     * The lock is not reference counted, so one release frees it however many times repeated plays
     * have called acquire.
     */
    private PowerManager.WakeLock wakeLock=null;

    private VoiceMailPresenter mVoiceMailPresenter;

    private Timer mTimer;

    private TimerTask mTimerTask;

    private Handler handler=null;

    /**
     * Limits the download-failure toast to one per play attempt. A new tap resets it; relase sets
     * it true so failures after teardown stay silent.
     */
    private boolean failTiped=false;

    /**
     * setVoiceMailUrlAndPlay joins this thread before queuing its own mode change, so the
     * MODE_NORMAL reset from relase finishes first.
     */
    private Thread  audioRelaseThread=null;

    /**
     * The MediaPlayer is not created here; doPlayVoiceMail does nothing until initPlayer has run.
     * The Handler binds to the constructing thread's looper, and messages 291 to 293 are handled
     * there.
     */
    public VoiceMailPlayer(UpdateUI updateUI,Context context, VoiceMailPresenter mVoiceMailPresenter) {
        this.updateUI=updateUI;
        mContext=context;
        this.mVoiceMailPresenter = mVoiceMailPresenter;

        audioManager=(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        powerManager=(PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "PostLocationService");
        wakeLock.setReferenceCounted(false);
        handler = new Handler(this);
    }

    public void initPlayer() {
        player = new MediaPlayer();
        // onCompletion rewinds the player and restores the play icon when the file ends.
        player.setOnCompletionListener(this);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTouchSeekbar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            // Seek bar progress is in milliseconds: its maximum comes from getDuration in
            // firstLoading, and the timer feeds it getCurrentPosition.
            player.seekTo(seekBar.getProgress());
        }
        // Clearing the flag after the seek lets the timer resume moving the bar.
        isTouchSeekbar = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_status:

                startOrStopPlayer();

                break;
            case R.id.speaker_mode:
                // changeToReceiver and changeToSpeaker update isSpeakMode first, so updateSpeakUI
                // receives the new mode.
                if (isSpeakMode) {
                    changeToReceiver();
                    updateUI.updateSpeakUI(viewHolder,isSpeakMode);
                } else {
                    changeToSpeaker();
                    updateUI.updateSpeakUI(viewHolder,isSpeakMode);
                }
                break;
        }
    }

    private void startOrStopPlayer() {
        if (!isplaying) {

            failTiped=false;

            // Both gates are already done from an earlier play in this binding, so playback
            // resumes directly.
            if (isDownloaded == 2 && isReceiptVoiceMail==2) {
                doPlayVoiceMail();

            } else {
                updateUI.updatePlayerStatus(viewHolder,R.drawable.voice_mail_loading,1);
                // A mark-read request is started only when none has succeeded or is pending (value
                // 0).
                if (isReceiptVoiceMail == 0) {

                    setVoiceMailReaded(voiceMailInfo);
                }
                // When the value is 1 a download is already running, so nothing new starts; its
                // onSuccess continues the flow.
                if (isDownloaded==0) {

                    if(Util.checkNeedDownload(voiceFileName))
                    {
                        isDownloaded=1;
                        Util.downloadFile(voiceMailUrl,voiceFileName,this);
                    }
                    else {
                        // The file is already on disk. doPlayVoiceMail still waits for the receipt
                        // gate, so play may start later from requestSuccess.
                        isDownloaded=2;
                        doPlayVoiceMail();
                    }
                }
            }
        } else {

            // cancelPlay is true, so needPlay and needPlayOwn stay as they are and a later tap can
            // resume.
            pause(true, null);
        }
    }

    private void playVoiceMail() {
        updateUI.updatePlayerStatus(viewHolder,R.drawable.icon_voicemail_stop,0);
        player.start();
        // Keeps the screen on while audio plays. pause, onCompletion and relase release it.
        if (wakeLock!=null) {
            wakeLock.acquire();
        }
        isplaying = true;

        Map<String, String> params = new HashMap<>();
        params.put("Type","play");
        Flurry.logEvent("Voicemail",params);
    }

    private void startTimer() {
        // Cancelling the old timer keeps a single updater running.
        if (mTimer!=null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {

                    // A local copy guards against relase setting the field to null while this runs
                    // on the timer thread. An IllegalStateException from a released player is
                    // caught below.
                    MediaPlayer current = player;
                    if (!isTouchSeekbar && current!=null)
                    {
                        updateUI.updateSeekBarUI(viewHolder, current.getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        };
        // The first tick runs at once, then one every 500 ms.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    /**
     * Rebinding resets every gate, so the next play repeats the receipt check, the download check
     * and the prepare step (via isfirst). The player and timer are left as they are.
     */
    public void setViewHolder(VoiceMailAdapter.ViewHold viewHold) {
        viewHolder=viewHold;
        isTouchSeekbar = false;
        isplaying = false;
        isfirst = true;
        isDownloaded = 0;
        needPlay = false;
        isReceiptVoiceMail = 0;

        failTiped=false;
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void relase() {
        needPlay = false;
        // Setting the flag stops late download or HTTP failures from showing a toast after
        // teardown.
        failTiped=true;

        if (mTimer!=null) {
            mTimer.cancel();
        }

        if (player != null) {
            if (player.isPlaying())
            {
                player.stop();
            }
            player.release();
            player = null;

            updateUI.updatePlayerStatus(viewHolder,R.drawable.icon_voicemail_play,2);
        }

        if (wakeLock!=null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        // The audio mode reset runs on a background thread, recorded so setVoiceMailUrlAndPlay can
        // wait for it.
        relaseSpeakOn();
    }

    public void pause(boolean cancelPlay,VoiceMailModel needPlayOwn) {
        // With cancelPlay false, playback of the current item is blocked until needPlay is called
        // with a matching item.
        if (!cancelPlay) {

            this.needPlay=false;
            this.needPlayOwn=needPlayOwn;

        }
        if (player != null && player.isPlaying()) {

            updateUI.updatePlayerStatus(viewHolder,R.drawable.icon_voicemail_play,0);
            player.pause();
            isplaying = false;
            if (wakeLock!=null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public void needPlay(VoiceMailModel needPlayItem) {
        if (needPlayOwn!=null) {
            // Example: after pause(false, item "ab12"), needPlay with id "AB12" sets needPlay
            // true, while "ab13" leaves it unchanged.
            if (needPlayOwn.getInfo().getSmsId().equalsIgnoreCase(needPlayItem.getInfo().getSmsId())) {
                needPlay = true;
            }
        }
    }

    public void changeToReceiver() {
        isSpeakMode=false;
        changeToHeadset();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        DialerLog.v("VoiceMail","onCompletion");

        if (wakeLock!=null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The rewind lets the next tap play from the start. isfirst stays false, so the file is
        // not prepared again.
        if(player!=null && viewHolder!=null) {

            player.seekTo(0);
            isplaying = false;

            updateUI.updateSeekBarUI(viewHolder,0);

            updateUI.updatePlayerStatus(viewHolder,R.drawable.icon_voicemail_play,0);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        VoiceMailInfo info;
        switch (msg.what)
        {
            // Sent by setVoiceMailUrlAndPlay for a message that is not outdated. It is ignored if
            // voiceMailInfo has since changed to a different id.
            case 291:

                info=(VoiceMailInfo)msg.obj;
                if(info.getSmsId().equals(voiceMailInfo.getSmsId()))
                {
                    // Mark-read and download start together; whichever finishes last calls
                    // doPlayVoiceMail and starts audio.
                    setVoiceMailReaded(voiceMailInfo);

                    if(Util.checkNeedDownload(voiceFileName))
                    {
                        isDownloaded=1;
                        Util.downloadFile(voiceMailUrl,voiceFileName,this);
                    }
                    else {
                        isDownloaded=2;
                        doPlayVoiceMail();
                    }
                }

                break;

            // Outdated message: it is only marked read and is never downloaded or played.
            case 292:
                info=(VoiceMailInfo)msg.obj;
                if(info.getSmsId().equals(voiceMailInfo.getSmsId()))
                {
                    setVoiceMailReaded(voiceMailInfo);
                }
                break;
            // Posted when prepare fails, when the mark-read request fails or when the download
            // fails.
            case 293:

                updateUI.updatePlayerStatus(viewHolder,R.drawable.icon_voicemail_play,2);

                if (!failTiped) {
                    failTiped=true;
                    CustomToast.makeText(mContext,mContext.getResources().getText(R.string.voice_mail_downloadfail),1,0).show();
                }

                break;
        }

        return false;
    }
    
    public void setVoiceMailUrlAndPlay(String smsUrl,final VoiceMailInfo info,final boolean isOutDated) {
        // needPlay is set before the background step, so gates completing later can start audio.
        voiceMailUrl=Util.getPlayerUrl(smsUrl);
        voiceMailInfo=info;
        voiceFileName=Util.getFileName(voiceMailInfo.getSmsId());
        needPlay = true;

        // join blocks the calling thread until the previous MODE_NORMAL reset has finished.
        if (audioRelaseThread!=null && audioRelaseThread.isAlive()) {
            try
            {
                audioRelaseThread.join();
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        Config.pool.execute(new Runnable() {
            @Override
            public void run() {
                if (!isOutDated) {
                    // Audio is routed to the earpiece before the message is posted, so playback
                    // starts in receiver mode.
                    changeToReceiver();

                    Message msg = new Message();
                    msg.obj = info;
                    msg.what = 291;
                    handler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.obj = info;
                    msg.what = 292;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    
    private void firstLoading() {
        // The file is prepared synchronously once per binding. On any failure isfirst stays true,
        // so the next doPlayVoiceMail tries again and code 293 reports the error.
        if (isfirst) {
            // 在preapre之前addsource
            player.reset();
            try {
                File file = new File(Config.VoiceMailPath, voiceFileName);
                player.setDataSource(file.getAbsolutePath());
                player.prepare();

                updateUI.updateMaxSeekBar(viewHolder,player.getDuration());

                startTimer();

                isfirst = false;
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(293);
            }
        }

    }

    public void doPlayVoiceMail() {
        // Example: the receipt returns and sets isReceiptVoiceMail to 2 while isDownloaded is
        // still 1, so nothing happens; onSuccess then sets isDownloaded to 2 and playback starts.
        if(isReceiptVoiceMail==2 && isDownloaded == 2 && needPlay && player!=null) {
            firstLoading();
            // isfirst is still true only when firstLoading failed, so playback is skipped.
            if (!isfirst) {
                shouldPlayVoiceMail();
            }
        }
    }

    private void shouldPlayVoiceMail() {
        // The isplaying check stops a second start call on a player that is already running.
        if (needPlay && !isplaying) {
            updateUI.updatePlayerStatus(viewHolder,R.drawable.icon_voicemail_stop,2);

            playVoiceMail();
        }
    }
    
    public void setVoiceMailReaded(VoiceMailInfo item) {
        if (item.getStatus().equalsIgnoreCase(String.valueOf(DBAdapter.smsStuts.未读))) {

            // When offline, no request is sent and the gate stays 0; the next tap tries again.
            if (!Util.isConnectInternet()) {

                isReceiptVoiceMail=0;
            }else {
                isReceiptVoiceMail=1;

                myHttp=new MyHttp(mContext, this,handler);

                HashMap<String,Object> map=new HashMap<String, Object>();
                map.put("phone",Util.getSharedPreferences().getString("Local_PhoneNumber",""));
                map.put("countrycode",Util.getSharedPreferences().getString("Local_Phone_CountryCode",""));
                map.put("messageId",item.getSmsId());
                DialerLog.v("dev",Util.getSharedPreferences().getString("Local_PhoneNumber","")+" : "+Util.getSharedPreferences().getString("Local_Phone_CountryCode",""));

                MyHttpRequestParams params=new MyHttpRequestParams("https://appservice.vendor.example/AppMobileV2/Mercury/VoiceMailMarkRead", "POST", map, null,MARK_READ,false,true,false);
                // The reply comes back through requestSuccess, requestFailed or requestException
                // on this object.
                myHttp.startRequest(params);
            }
        }else {
            // The message is already read, so this gate passes at once.
            isReceiptVoiceMail=2;
            doPlayVoiceMail();
        }
    }
    
    @Override
    public void requestSuccess(RequestResult result)
    {
        try
        {
            JSONObject json = new JSONObject(result.data);
            JSONObject dataJSon=json.getJSONObject("Data");
            VoiceMailInfo  info = new VoiceMailInfo();
            // The local record is found from the MessageId in the reply's Data object. If there is
            // no record, nothing changes and the gate stays 1.
            VoiceMailInfo selectResult = mVoiceMailPresenter.selectBySMSId(String.valueOf(dataJSon.getString("MessageId")));
            if (selectResult!=null)
            {
                info.setStatus(String.valueOf(DBAdapter.smsStuts.已读));
                info.setSmsId(selectResult.getSmsId());
                mVoiceMailPresenter.updateSmsInfo("ID",String.valueOf(info.getSmsId()), info);
                updateUI.updateVoiceMailStatus(viewHolder,info);

                Intent intent = new Intent();
                intent.setAction("com.galrivio.softphone.refreshtab");
                // Asks listeners on the refreshtab action to refresh after the read state changes.
                mContext.sendBroadcast(intent);

                // The gate opens only if the reply matches the voicemail that is current now.
                if (info.getSmsId().equals(voiceMailInfo.getSmsId())) {
                    isReceiptVoiceMail=2;
                    doPlayVoiceMail();
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            // A malformed reply resets the gate so the next tap sends the request again.
            isReceiptVoiceMail=0;
        }

    }

    @Override
    public void requestFailed(RequestResult result) {
        DialerLog.e("VoiceMailPlayer", " Http Fail result : "+result);

        isReceiptVoiceMail=0;
        // Also shows the failure toast through code 293.
        handler.sendEmptyMessage(293);

    }
    
    @Override
    public void requestException(Exception e) {
    	
    	// Resets the gate so the next tap retries, without showing a toast.
    	isReceiptVoiceMail=0;
    }
    
    public void changeToSpeaker() {
    	isSpeakMode=true;

        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /** 切换到听筒模式 */
    public void changeToHeadset() {
        audioManager.setSpeakerphoneOn(false);

        // MODE_IN_COMMUNICATION is used from API level 11; earlier versions fall back to
        // MODE_IN_CALL.
        if (Build.VERSION.SDK_INT>=11) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /** 恢复正常音频模式 */
    public void relaseSpeakOn() {
        audioRelaseThread=new Thread(new Runnable() {
            @Override
            public void run() {
                if (null!=audioManager) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        });
        audioRelaseThread.start();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        DialerLog.e("VoiceMailPlayer", " download Fail ex : "+ex.toString());

        // The gate is reset and an error shown only if the file is still missing; if it exists
        // anyway, the error is ignored.
        if(Util.checkNeedDownload(Util.getFileName(voiceMailInfo.getSmsId())))
        {
            isDownloaded=0;
            handler.sendEmptyMessage(293);
        }


    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onSuccess(File result) {

        DialerLog.v("VoiceMailPlayer",result +": download succeed:" + result.getName());

        // Checks for the file by name instead of using the returned File before opening the
        // download gate.
        if(!Util.checkNeedDownload(Util.getFileName(voiceMailInfo.getSmsId())))
        {
            isDownloaded=2;
            doPlayVoiceMail();
        }
    }

    /**
     * Callers in this class pass 0, 1 or 2 as the status argument of updatePlayerStatus.
     */
    public interface   UpdateUI{
        void  updateSpeakUI(VoiceMailAdapter.ViewHold viewHolder, boolean isSpeakMode);

        void  updatePlayerStatus(VoiceMailAdapter.ViewHold viewHolder, int resourceId, int status);

        void   updateVoiceMailStatus(VoiceMailAdapter.ViewHold viewHolder, VoiceMailInfo voiceMailInfo);

        void  updateSeekBarUI(VoiceMailAdapter.ViewHold viewHolder, int currentPosition);

        void  updateMaxSeekBar(VoiceMailAdapter.ViewHold viewHolder, int duration);
    }

    /**
     * Headset events need no action here, so these callbacks are left empty.
     */
    @Override
    public void HeadsetContect() {

    }

    @Override
    public void HeadsetDisContect() {

    }
}
