/*
 * Returns the distribution channel from manifest meta-data, falling back to official when the key
 * is absent.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;

public class ChannelUtil {

    /**
     * 渠道取自 meta-data UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        return MetaDataUtil.getMetaData(context, "UMENG_CHANNEL", "official");
    }
}
