/*
 * Reloads the activity's WebView when the error overlay is tapped, then hides that overlay.
 */
package com.ralnolio.familyhealth.ui.base;

import android.view.View;

class ErrorRetryListener implements View.OnClickListener {
    final BaseWebViewActivity activity;

    ErrorRetryListener(BaseWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.reload();
        v.setVisibility(View.GONE);
    }


}
