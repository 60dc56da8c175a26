package com.galrivio.softphone.ui.incall;

import com.galrivio.softphone.api.SipCallSession;

/**
 * Receives the in-call screen's actions on a call. The action codes are the ones
 * InCallCardActivity.onTrigger switches on (1 hang up, 2 answer, 3 refuse, 4/5 mute on/off, ...).
 */
public interface IOnCallActionTrigger {

	void onTrigger(int whichAction, SipCallSession call);
}
