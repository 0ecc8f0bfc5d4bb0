// Stand-in for the NetEase IM UI kit: looks up the profile of an IM account.
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface IUserInfoProvider {
    /** The account's profile, or null when it is not known. */
    UserInfo getUserInfo(String account);
}
