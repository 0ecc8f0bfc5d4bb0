/*
 * Carries everything the Mine screen shows in one object: the user's profile fields, login and
 * health-file flags, a customer-service session id, and two menu lists whose entries are told
 * apart by an integer code. Every field is read through a getter and none has a setter. The nested
 * menu types describe entries only and hold no behaviour.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * “我的”页面数据：用户信息、宫格菜单、列表菜单和客服会话 id（sessionId）
 */
public class MineInfoList {
    private boolean isLogin;
    private int userId;
    private String nickName;
    private String portraitUrl;
    private String mobile;
    private int integral;
    private boolean healthFile;
    private String sessionId;
    /**
     * Neither list is initialised here, so each stays null until assigned and should be checked
     * before iterating.
     */
    private List<MenuGridInfos> menuGridInfos;
    private List<MenuListInfos> menuListInfos;

    public boolean isLogin() {
        return isLogin;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public int getIntegral() {
        return integral;
    }

    public boolean isHealthFile() {
        return healthFile;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<MenuGridInfos> getMenuGridInfos() {
        return menuGridInfos;
    }

    public List<MenuListInfos> getMenuListInfos() {
        return menuListInfos;
    }

    /**
     * 宫格菜单。code：1 我的订单，2 在线支付，3 我的设备，4 家庭圈，5 商城
     */
    public static class MenuGridInfos {
        private int code;
        private String name;
        private String icon;
        /**
         * Only grid entries carry this flag; MenuListInfos has no such field.
         */
        private boolean showRedDot;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isShowRedDot() {
            return showRedDot;
        }
    }

    /**
     * 列表菜单。code：6 联系客服，7 设置
     */
    public static class MenuListInfos {
        /**
         * List codes (6, 7) do not overlap the grid codes (1 to 5), so a single code value
         * identifies one entry across both menus.
         */
        private int code;
        private String name;
        private String icon;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
