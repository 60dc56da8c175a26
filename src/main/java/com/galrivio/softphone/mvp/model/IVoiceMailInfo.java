/*
 * Declares storage operations on VoiceMailInfo records keyed by an SMS id string: insert one or a
 * batch, look up, update status and delete.
 */
package com.galrivio.softphone.mvp.model;

import java.util.ArrayList;

public interface IVoiceMailInfo {
    public long updateSmsInfo(String SMSID, String SMSStatus,
                              VoiceMailInfo user);

    VoiceMailInfo selectBySMSId(String SMSID);

    public void batchInsertVoiceMailInfo(ArrayList<VoiceMailInfo> SMSArray);

    public long insertSingleVoiceMailInfo(VoiceMailInfo SMSInfo);

    int deleteSingleSMSID(String SMSID);

    public VoiceMailInfo deleteVoiceMailOverNum(int SMSID);


}
