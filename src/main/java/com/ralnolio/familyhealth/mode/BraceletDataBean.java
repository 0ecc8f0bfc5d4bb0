/*
 * Groups a bracelet's daily step, heart-rate and sleep figures into three nested read-only
 * holders. The heart-rate and sleep parts share one advice type, SuggestBean, which is declared
 * inside the sleep holder, so the heart-rate holder reaches it as BraceletSleepBean.SuggestBean.
 * Getters return the stored references with no defaulting, so any part left out of the data comes
 * back as null.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 手环当天的数据：步数、最近一次心率、昨晚睡眠，心率和睡眠带健康建议
 */
public class BraceletDataBean {
    private BraceletStepBean braceletStep;
    private BraceletHeartRateBean braceletHeartRate;
    private BraceletSleepBean braceletSleep;

    public BraceletStepBean getBraceletStep() {
        return braceletStep;
    }

    public BraceletHeartRateBean getBraceletHeartRate() {
        return braceletHeartRate;
    }

    public BraceletSleepBean getBraceletSleep() {
        return braceletSleep;
    }

    public static class BraceletStepBean {
        /**
         * Steps are a raw int, while distance and calories arrive as preformatted strings, so no
         * arithmetic is done on them here.
         */
        private int step;
        /** 公里，如 "3.52" */
        private String stepKm;
        /** 千卡，如 "210.5" */
        private String stepOutCalory;

        public int getStep() {
            return step;
        }

        public String getStepKm() {
            return stepKm;
        }

        public String getStepOutCalory() {
            return stepOutCalory;
        }
    }

    public static class BraceletHeartRateBean {
        /** 次/分钟 */
        private int nums;
        /**
         * Advice type borrowed from the sleep holder; changing SuggestBean changes the advice for
         * both heart rate and sleep.
         */
        private BraceletSleepBean.SuggestBean suggest;

        public int getNums() {
            return nums;
        }

        public BraceletSleepBean.SuggestBean getSuggest() {
            return suggest;
        }
    }

    public static class BraceletSleepBean {
        /**
         * Sleep length in minutes, e.g. 450 is 7 h 30 min; no conversion to hours is done here.
         */
        private int totalMinutes;
        private SuggestBean suggest;

        public int getTotalMinutes() {
            return totalMinutes;
        }

        public SuggestBean getSuggest() {
            return suggest;
        }

        /**
         * 健康建议：showType 3 为正常，其余为异常；showDesc 为圆环中显示的结论
         */
        public static class SuggestBean {
            private String showDesc;
            /**
             * Only 3 means normal; every other value, including 0 when the field is absent, counts
             * as abnormal.
             */
            private int showType;
            private String suggestionsOne;
            private String suggestionsTwo;
            private String symptom;

            public String getShowDesc() {
                return showDesc;
            }

            public int getShowType() {
                return showType;
            }

            public String getSuggestionsOne() {
                return suggestionsOne;
            }

            public String getSuggestionsTwo() {
                return suggestionsTwo;
            }

            public String getSymptom() {
                return symptom;
            }
        }
    }
}
