/*
 * Listens for wired-headset plug broadcasts and Bluetooth headset connection changes, keeps the
 * last known headset state, and passes each change to the AudioChange callback given to the
 * constructor. The constructor only builds the receiver. Nothing is delivered until
 * registerHeadsetPlugReceiver is called, and unRegisterHeadsetPlugReceiver stops delivery.
 * isHeadset starts false and then reflects the most recent connect or disconnect event handled.
 */
package com.galrivio.softphone.voicemailplayer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 蓝牙耳机、有线耳机连接和断开监听类
 */
public class AudioMangerReceiver {

    /** Context引用 */
    private Context mContext=null;

    /** AudioChangge监听函数 */
    public interface AudioChange{
        /** 耳机连接 */
        void HeadsetContect();
        /** 耳机断开 */
        void HeadsetDisContect();
    }
    
    /** 蓝牙耳机和有线耳机监听类 */
    private BroadcastReceiver AudioReceiver = null;

    /** AudioReceiver是否已注册 */
    private boolean isRegistered=false;

    /** audioChange */
    private AudioChange audioChange=null;

    /**
     * Set only in handlerAction; it is not read from the device when the object is built, so it
     * stays false until a connect event arrives.
     */
    private boolean isHeadset=false;

    /**
     * AudioMangerReceiver构造
     */
    public AudioMangerReceiver(Context context,AudioChange audioChange){
        mContext=context;
        this.audioChange=audioChange;
        // Both broadcast kinds go through handlerAction, so they share one isHeadset field and one
        // callback.
        AudioReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handlerAction(context,intent);
            }
        };
    }

    public boolean isHeadset() {
        return isHeadset;
    }

    private void handlerAction(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action){
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The intent's extras are ignored here; the adapter is asked for the overall
                // HEADSET profile state, so intermediate states such as connecting match neither
                // branch and leave isHeadset unchanged.
                if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_DISCONNECTED)
                {
                    isHeadset=false;
                    audioChange.HeadsetDisContect();
                }
                else if (BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET))
                {
                    isHeadset=true;
                    audioChange.HeadsetContect();
                }
                break;

            case Intent.ACTION_HEADSET_PLUG: {
                // The "state" extra is 1 when plugged and 0 when unplugged; a missing extra
                // defaults to 0 and counts as unplugged.
                int state = intent.getIntExtra("state", 0);
                if (state==1) {
                    isHeadset=true;
                    audioChange.HeadsetContect();
                } else if(state==0) {
                    isHeadset=false;
                    audioChange.HeadsetDisContect();
                }
            }
            break;
        }
    }

    /**
     * 注册蓝牙耳机和有线耳机监听类
     */
    public void registerHeadsetPlugReceiver() {
       /* 有线耳机监听注册 */
        IntentFilter headFilter = new IntentFilter();
        headFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(AudioReceiver, headFilter);

        // 蓝牙耳机监听连接和断开
        IntentFilter bluetoothFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        // The same receiver object is registered under two filters; one unregisterReceiver call
        // removes both.
        mContext.registerReceiver(AudioReceiver, bluetoothFilter);
        // unRegisterHeadsetPlugReceiver checks this flag before calling unregisterReceiver.
        isRegistered=true;
    }

    /**
     * 取消注册蓝牙耳机和有线耳机监听类
     */
    public void unRegisterHeadsetPlugReceiver() {
        // The registered flag is cleared after unregistering, so calling this again does nothing.
        if (isRegistered){
            mContext.unregisterReceiver(AudioReceiver);
            isRegistered=false;
        }
    }
}
