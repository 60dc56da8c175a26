/*
 * Contract for title-bar actions: back, and cancelling an adapter's current mode.
 */
package com.galrivio.softphone.mvp.view;

import com.galrivio.softphone.mvp.presenter.VoiceMailAdapter;

public interface ITitleView {

    void setClickBack();

    void setClickCancel(VoiceMailAdapter voiceMailAdapter);
}
