/*
 * Shares the page described by a ShareRunnable's data map when the share view is tapped, passing
 * pageUrl, title, brief and shareUrl as strings plus the whole map.
 */
package com.ralnolio.familyhealth.ui.base;

import android.view.View;

import com.ralnolio.familyhealth.utils.ShareUtil;

class ShareClickListener implements View.OnClickListener {
    final ShareRunnable shareRunnable;

    ShareClickListener(ShareRunnable shareRunnable) {
        this.shareRunnable = shareRunnable;
    }

    @Override
    public void onClick(View v) {
        // String.valueOf turns a missing key into the text "null" rather than throwing.
        ShareUtil.share(v.getContext(), true,
                String.valueOf(shareRunnable.shareData.get("pageUrl")),
                String.valueOf(shareRunnable.shareData.get("title")),
                String.valueOf(shareRunnable.shareData.get("brief")),
                String.valueOf(shareRunnable.shareData.get("shareUrl")),
                shareRunnable.shareData,
                null
        );
    }
}
