/*
 * Holds one day's heart-rate readings under a yyyyMMdd date. ListBean rows double as list items:
 * setters for type, showTimeText, recordTime and nums let code turn a row into a date header (type
 * 1) or fill it in, while result and resultType have getters only.
 */
package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 一天的心率测量，list 中新的在前
 */
public class HeartRateRecordBean {
    /** yyyyMMdd */
    private String recordDate;
    private List<ListBean> list;

    public String getRecordDate() {
        return recordDate;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * 一次测量。type 1 为列表中的日期标题行；resultType 3 正常，小于 3 偏低，大于 3 偏高
     */
    public static class ListBean {
        private int type;
        private String showTimeText;
        /** yyyy-MM-dd HH:mm:ss */
        private String recordTime;
        private int nums;
        private String result;
        /**
         * An ordered scale centred on 3: 3 is normal, e.g. 2 reads as low and 4 as high.
         */
        private int resultType;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getShowTimeText() {
            return showTimeText;
        }

        public void setShowTimeText(String showTimeText) {
            this.showTimeText = showTimeText;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(String recordTime) {
            this.recordTime = recordTime;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        public String getResult() {
            return result;
        }

        public int getResultType() {
            return resultType;
        }
    }
}
