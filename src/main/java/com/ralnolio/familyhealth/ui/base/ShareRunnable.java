/*
 * Shows the activity's share view and attaches a ShareClickListener holding this share data; the
 * bridge's share method posts it so it runs on the UI thread.
 */
package com.ralnolio.familyhealth.ui.base;

import android.view.View;

import java.util.HashMap;

class ShareRunnable implements Runnable {
    final BaseWebViewActivity activity;
    final HashMap shareData;

    ShareRunnable(BaseWebViewActivity activity, HashMap shareData) {
        this.activity = activity;
        this.shareData = shareData;
    }

    @Override
    public void run() {
        activity.shareView.setVisibility(View.VISIBLE);
        activity.shareView.setOnClickListener(new ShareClickListener(this));
    }
}
