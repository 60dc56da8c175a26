/*
 * Handles title-bar actions for the voicemail screen: back opens the navigation drawer, and cancel
 * is handed to the adapter's own cancel.
 */
package com.galrivio.softphone.mvp.presenter;

import com.galrivio.softphone.mvp.view.ITitleView;
import com.galrivio.softphone.util.DrawerUtil;

public class VoiceMailTitlePresenter implements ITitleView {
    @Override
    public void setClickBack() {
        DrawerUtil.openDrawer();
    }

    @Override
    public void setClickCancel(VoiceMailAdapter voiceMailAdapter) {
        voiceMailAdapter.cancel();
    }
}
