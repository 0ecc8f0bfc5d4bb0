// Stand-in for the NetEase IM (NIM) SDK: settings given to NIMClient.init.
package com.netease.nimlib.sdk;

public class SDKOptions {
    /** The app's key on the IM server. */
    public String appKey;
    /** Folder for the SDK's files (logs, attachments). */
    public String sdkStorageRootPath;
}
