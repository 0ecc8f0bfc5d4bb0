package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 我的壹豆页：壹豆总数与任务列表。
 * indexDay 为 0 时是日常任务，1~3 为新人任务的第几天，indexStates 依次为三天是否完成。
 */
public class PointsBean {
    public int integral;
    public int indexDay;
    public boolean[] indexStates;
    public List<TaskVoList> taskVoList;
    /**
     * 三天新人任务都完成后的奖励图
     */
    public String rewardUrl;
    /**
     * 客服的云信账号
     */
    public String imId;

    public static class TaskVoList {
        public String taskName;
        public String taskDesc;
        /**
         * 已完成次数 / 需完成次数
         */
        public int curRate;
        public int taskRate;
        /**
         * 奖励壹豆
         */
        public int taskVal;
        /**
         * 1 已领取
         */
        public int taskState;
        /**
         * 去完成的跳转：1 分享，2 推荐，3 绑定设备，4 首页资讯，5 积分商城，6 消息
         */
        public int clientJump;
        /**
         * 跳转参数，分享时为邀请链接
         */
        public String clientParam;
    }
}
