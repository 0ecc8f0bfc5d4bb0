package com.ralnolio.familyhealth.ui.mine;

import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

class SettingCentralActivity$1 implements TipsDialog.onDialogListener {
    final SettingCentralActivity activity;

    SettingCentralActivity$1(SettingCentralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYes() {
        // The cache is cleared first and the size is read afterwards, so the label shows what
        // remains.
        this.activity.cleanManager.clearCache();
        this.activity.cacheView.setText(this.activity.cleanManager.getCacheSize());
    }

    @Override
    public void onNo() {
    }
}
