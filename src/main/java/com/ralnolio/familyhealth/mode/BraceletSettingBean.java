/*
 * Holds bracelet settings as nullable fields so that a partial update carries only the items that
 * were changed. Each setter boxes its int argument, which marks that item as set. Getters for
 * switch and number items unbox with null read as 0, so a getter cannot tell an unset item from an
 * explicit 0 or off. Time items are strings whose getters return null when unset. To change a few
 * items, start from a fresh instance and call only the setters for those items; calling a getter
 * never sets anything.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 手环设置。开关项 1 为开、0 为关。
 * 未设置的项为 null，不会随请求上传，只更新部分设置时只需设置要改的项（服务端按项合并）
 */
public class BraceletSettingBean {
    /** 手环蓝牙地址 */
    private String mac;
    /** 来电提醒 */
    private Integer callAlert;
    /** 短信提醒 */
    private Integer msgAlert;
    /** 微信提醒 */
    private Integer wechatAlert;
    /** QQ 提醒 */
    private Integer qqAlert;
    /** 勿扰模式 */
    private Integer notAlert;
    /** 勿扰开始时间，形如 23:00 */
    private String notAlertStart;
    /** 勿扰结束时间，形如 7:30 */
    private String notAlertEnd;
    /** 显示音乐控制 */
    private Integer showMusicControl;
    /** 显示拍照控制 */
    private Integer showPhotoControl;
    /** 显示心率 */
    private Integer showHeartRate;
    /** 显示运动 */
    private Integer showRun;
    /** 抬手亮屏 */
    private Integer finesseBrightScreen;
    /** 抬手亮屏开始时间，形如 7:30 */
    private String gestureStart;
    /** 抬手亮屏结束时间，形如 23:30 */
    private String gestureEnd;
    /** 自动检测心率 */
    private Integer autoCheckHeart;
    /** 心率检测间隔（分钟） */
    private Integer checkFrequency;
    /** 久坐提醒 */
    private Integer actAlert;
    /** 表盘样式 1..3 */
    private Integer dialStyle;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Unset reads as 0, the same as off, so code that needs to know whether the item will be sent
     * cannot rely on this getter.
     */
    public int getCallAlert() {
        return callAlert == null ? 0 : callAlert;
    }

    /**
     * Boxing into Integer makes the item non-null, so it is sent from then on; no setter can reset
     * an item back to null.
     */
    public void setCallAlert(int callAlert) {
        this.callAlert = callAlert;
    }

    public int getMsgAlert() {
        return msgAlert == null ? 0 : msgAlert;
    }

    public void setMsgAlert(int msgAlert) {
        this.msgAlert = msgAlert;
    }

    public int getWechatAlert() {
        return wechatAlert == null ? 0 : wechatAlert;
    }

    public void setWechatAlert(int wechatAlert) {
        this.wechatAlert = wechatAlert;
    }

    public int getQqAlert() {
        return qqAlert == null ? 0 : qqAlert;
    }

    public void setQqAlert(int qqAlert) {
        this.qqAlert = qqAlert;
    }

    public int getNotAlert() {
        return notAlert == null ? 0 : notAlert;
    }

    public void setNotAlert(int notAlert) {
        this.notAlert = notAlert;
    }

    /**
     * Returns null when unset, unlike the int getters, so display code must handle null.
     */
    public String getNotAlertStart() {
        return notAlertStart;
    }

    public void setNotAlertStart(String notAlertStart) {
        this.notAlertStart = notAlertStart;
    }

    public String getNotAlertEnd() {
        return notAlertEnd;
    }

    public void setNotAlertEnd(String notAlertEnd) {
        this.notAlertEnd = notAlertEnd;
    }

    public int getShowMusicControl() {
        return showMusicControl == null ? 0 : showMusicControl;
    }

    public void setShowMusicControl(int showMusicControl) {
        this.showMusicControl = showMusicControl;
    }

    public int getShowPhotoControl() {
        return showPhotoControl == null ? 0 : showPhotoControl;
    }

    public void setShowPhotoControl(int showPhotoControl) {
        this.showPhotoControl = showPhotoControl;
    }

    public int getShowHeartRate() {
        return showHeartRate == null ? 0 : showHeartRate;
    }

    public void setShowHeartRate(int showHeartRate) {
        this.showHeartRate = showHeartRate;
    }

    public int getShowRun() {
        return showRun == null ? 0 : showRun;
    }

    public void setShowRun(int showRun) {
        this.showRun = showRun;
    }

    public int getFinesseBrightScreen() {
        return finesseBrightScreen == null ? 0 : finesseBrightScreen;
    }

    public void setFinesseBrightScreen(int finesseBrightScreen) {
        this.finesseBrightScreen = finesseBrightScreen;
    }

    /**
     * Start of the raise-to-wake window; with gestureEnd it bounds the period, e.g. 7:30 to 23:30,
     * and like other time items it is null when unset.
     */
    public String getGestureStart() {
        return gestureStart;
    }

    public void setGestureStart(String gestureStart) {
        this.gestureStart = gestureStart;
    }

    public String getGestureEnd() {
        return gestureEnd;
    }

    public void setGestureEnd(String gestureEnd) {
        this.gestureEnd = gestureEnd;
    }

    public int getAutoCheckHeart() {
        return autoCheckHeart == null ? 0 : autoCheckHeart;
    }

    public void setAutoCheckHeart(int autoCheckHeart) {
        this.autoCheckHeart = autoCheckHeart;
    }

    /**
     * Unset reads as 0, so a 0 here can mean either not set or an explicit 0 minutes.
     */
    public int getCheckFrequency() {
        return checkFrequency == null ? 0 : checkFrequency;
    }

    public void setCheckFrequency(int checkFrequency) {
        this.checkFrequency = checkFrequency;
    }

    public int getActAlert() {
        return actAlert == null ? 0 : actAlert;
    }

    public void setActAlert(int actAlert) {
        this.actAlert = actAlert;
    }

    /**
     * Unset reads as 0, which lies outside the 1..3 style range, so 0 marks a style that was never
     * set.
     */
    public int getDialStyle() {
        return dialStyle == null ? 0 : dialStyle;
    }

    public void setDialStyle(int dialStyle) {
        this.dialStyle = dialStyle;
    }
}
