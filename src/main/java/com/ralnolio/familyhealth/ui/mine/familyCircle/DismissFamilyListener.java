/*
 * Confirmation callback for the dismiss-family dialog: choosing yes calls
 * FamilySetActivity.dismissFamily, and choosing no does nothing.
 */
package com.ralnolio.familyhealth.ui.mine.familyCircle;

import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

class DismissFamilyListener implements TipsDialog.onDialogListener{

    final FamilySetActivity activity;

    DismissFamilyListener(FamilySetActivity activity){
        this.activity = activity;
    }

    @Override
    public void onYes() {
        activity.dismissFamily();
    }

    @Override
    public void onNo() {

    }
}
