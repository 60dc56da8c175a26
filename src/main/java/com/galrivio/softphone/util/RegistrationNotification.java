/*
 * Fills a notification layout that has three fixed account slots from a list of SipProfileState.
 * Call clearRegistrations before addAccountInfos, since adding only ever makes slots visible:
 * going from three accounts to one would otherwise leave two stale slots shown.
 */
package com.galrivio.softphone.util;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.galrivio.softphone.R;
import com.galrivio.softphone.api.SipProfileState;
import com.galrivio.softphone.wizards.WizardUtils;

import java.util.ArrayList;

public class RegistrationNotification extends RemoteViews {

    private static final Integer []cells = new Integer []{R.id.cell1, R.id.cell2, R.id.cell3};
    private static final Integer []icons = new Integer []{R.id.icon1, R.id.icon2, R.id.icon3};
    private static final Integer []texts = new Integer []{R.id.account_label1, R.id.account_label2, R.id.account_label3};

    public RegistrationNotification(String packageName) {
        super(packageName, R.layout.notification_registration_layout);
    }

    public void clearRegistrations() {
        for(Integer cell : cells) {
            setViewVisibility(cell, View.GONE);
        }
    }

    /**
     * Slots are filled in list order, and i counts only filled slots: with five infos, the first
     * three take cells 1 to 3 and the last two are skipped. A profile whose wizard class lookup
     * returns null still has its cell shown, but its icon and label are left untouched.
     */
    public void addAccountInfos(Context context, ArrayList<SipProfileState> infos) {
        int i = 0;
        for(SipProfileState info : infos) {
            if(i < cells.length) {
                setViewVisibility(cells[i], View.VISIBLE);
                if(WizardUtils.getWizardClass(info.getWizard()) != null) {
                    setImageViewResource(icons[i], 0);
                    setTextViewText(texts[i], info.getDisplayName());
                }
                i += 1;
            }
        }
    }
}
