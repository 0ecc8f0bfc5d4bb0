/*
 * Holds the data behind one family member's home screen: profile fields, chat identity, bracelet
 * step data, a blood pressure reading and a set of device measurements. getMedicalKitList turns
 * whichever measurement set is active (fakeData when set, otherwise measureData) into display
 * rows. It builds one MedicalKitListBean per reading that is present, then sorts the rows newest
 * first with SortList. The nested beans only hold values through getters and setters and share no
 * state.
 */
package com.ralnolio.familyhealth.mode;

import android.text.TextUtils;

import com.ralnolio.familyhealth.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeDeviceDataBean {
    /**
     * Top-level blood pressure reading, separate from the blood pressure inside the measurement
     * data; getMedicalKitList never reads this field.
     */
    private BloodPressBean bloodPress;
    private ImInfoBean imInfo;
    private BraceletDataBean braceletData;
    /**
     * When non-null this set replaces measureData as the source of getMedicalKitList, so setting
     * it hides the real device readings until it is cleared back to null.
     */
    private MeasureDataBean fakeData;
    private MeasureDataBean measureData;// 设备数据
    private String nickName;
    private String portraitUrl;
    private boolean isBindLittleBear;
    private String healthFile;
    private String littleBearId;
    private int readyConsultantOrderId;

    /**
     * Builds a new list on each call, so callers may change the result freely. Rows are added in
     * the order cholesterol, blood sugar, blood pressure, uric acid, temperature, blood oxygen,
     * and the sort then reorders them. If both measurement sets are null, or every reading in the
     * chosen set is null, the list is empty.
     */
    public List<MedicalKitListBean> getMedicalKitList() {
        List<MedicalKitListBean> list = new ArrayList<>();
        MeasureDataBean measureDataBean;
        // Choose the source before any reading is checked, so every row comes from the same set.
        if (fakeData == null) {
            measureDataBean = getMeasureData();
        } else {
            measureDataBean = fakeData;
        }
        if (measureDataBean != null) {

            if (measureDataBean.cholesterol != null) {
                MedicalKitListBean bean = new MedicalKitListBean();
                bean.setDataLabel("胆固醇(mmol/L)");
                // A reading of zero or below counts as not measured and shows as an empty string
                // rather than "0".
                if (measureDataBean.cholesterol.getCholesterol() > 0) {
                    bean.setData(measureDataBean.cholesterol.getCholesterol() + "");
                } else {
                    bean.setData("");
                }
                // The time is only parsed when a measure time is present, so a row without one
                // keeps time 0 and sorts after rows with later times.
                if (!TextUtils.isEmpty(measureDataBean.cholesterol.getMeasureTime())) {
                    bean.setTime(TimeUtils.d(measureDataBean.cholesterol.getMeasureTime()).getTime());
                }
                // For cholesterol only result code 1 is flagged as high; every other code,
                // including 0, shows as normal.
                if (measureDataBean.cholesterol.getMeasureResult() == 1) {
                    bean.setStatusStr("偏高");
                } else {
                    bean.setStatusStr("正常");
                }
                // This check must stay after the result mapping: a missing measure time overrides
                // any status with "-", even if the result code was 1.
                if (TextUtils.isEmpty(measureDataBean.cholesterol.getMeasureTime())) {
                    bean.setStatusStr("-");
                }
                // Each reading kind gets a fixed type code: blood oxygen 0, blood pressure 1,
                // blood sugar 2, cholesterol 3, uric acid 4, temperature 6. Only cholesterol uses
                // startIndex 3; all others use 2.
                bean.setStartIndex(3);
                bean.setType(3);
                list.add(bean);
            }
            if (measureDataBean.bloodSugar != null) {
                MedicalKitListBean bean = new MedicalKitListBean();
                bean.setDataLabel("血糖(mmol/L)");
                if (measureDataBean.bloodSugar.getBloodSugar() > 0) {
                    bean.setData(measureDataBean.bloodSugar.getBloodSugar() + "");
                } else {
                    bean.setData("");
                }
                if (!TextUtils.isEmpty(measureDataBean.bloodSugar.getMeasureTime())) {
                    bean.setTime(TimeUtils.d(measureDataBean.bloodSugar.getMeasureTime()).getTime());
                }
                // Blood sugar uses two flag codes: 1 maps to the high label, 2 to the low label,
                // anything else to normal.
                if (measureDataBean.bloodSugar.getMeasureResult() == 1) {
                    bean.setStatusStr("高血糖");
                } else if (measureDataBean.bloodSugar.getMeasureResult() == 2) {
                    bean.setStatusStr("低血糖");
                } else {
                    bean.setStatusStr("正常");
                }
                if (TextUtils.isEmpty(measureDataBean.bloodSugar.getMeasureTime())) {
                    bean.setStatusStr("-");
                }
                bean.setStartIndex(2);
                bean.setType(2);
                list.add(bean);
            }
            if (measureDataBean.bloodPress != null) {
                MedicalKitListBean bean = new MedicalKitListBean();
                bean.setDataLabel("血压(mmhg)");
                // The pair is shown if either side is positive, so a systolic 120 with a diastolic
                // 0 gives "120/0"; only when both are zero or below is the data empty.
                if (measureDataBean.bloodPress.getSystolicPress() > 0 || measureDataBean.bloodPress.getDiastolicPress() > 0) {
                    bean.setData(measureDataBean.bloodPress.getSystolicPress() + "/" + measureDataBean.bloodPress.getDiastolicPress());
                } else {
                    bean.setData("");
                }
                if (!TextUtils.isEmpty(measureDataBean.bloodPress.getMeasureTime())) {
                    bean.setTime(TimeUtils.d(measureDataBean.bloodPress.getMeasureTime()).getTime());
                }
                if (measureDataBean.bloodPress.getMeasureResult() == 1) {
                    bean.setStatusStr("高血压");
                } else if (measureDataBean.bloodPress.getMeasureResult() == 2) {
                    bean.setStatusStr("低血压");
                } else {
                    bean.setStatusStr("正常");
                }
                if (TextUtils.isEmpty(measureDataBean.bloodPress.getMeasureTime())) {
                    bean.setStatusStr("-");
                }
                bean.setStartIndex(2);
                bean.setType(1);
                list.add(bean);
            }
            // Uric acid follows the same scheme as blood sugar: 1 high, 2 low, otherwise normal.
            if (measureDataBean.uricAcid != null) {
                MedicalKitListBean bean = new MedicalKitListBean();
                bean.setDataLabel("尿酸(mmol/L)");
                if (measureDataBean.uricAcid.getUricAcid() > 0) {
                    bean.setData(measureDataBean.uricAcid.getUricAcid() + "");
                } else {
                    bean.setData("");
                }
                if (!TextUtils.isEmpty(measureDataBean.uricAcid.getMeasureTime())) {
                    bean.setTime(TimeUtils.d(measureDataBean.uricAcid.getMeasureTime()).getTime());
                }
                if (measureDataBean.uricAcid.getMeasureResult() == 1) {
                    bean.setStatusStr("偏高");
                } else if (measureDataBean.uricAcid.getMeasureResult() == 2) {
                    bean.setStatusStr("偏低");
                } else {
                    bean.setStatusStr("正常");
                }
                if (TextUtils.isEmpty(measureDataBean.uricAcid.getMeasureTime())) {
                    bean.setStatusStr("-");
                }

                bean.setStartIndex(2);
                bean.setType(4);
                list.add(bean);
            }
            if (measureDataBean.temperature != null) {
                MedicalKitListBean bean = new MedicalKitListBean();
                bean.setDataLabel("体温(摄氏度)");
                // Temperature codes: 1 maps to the fever label, 2 to the low temperature label,
                // otherwise normal.
                if (measureDataBean.temperature.getBodyTemperature() > 0) {
                    bean.setData(measureDataBean.temperature.getBodyTemperature() + "");
                } else {
                    bean.setData("");
                }
                if (!TextUtils.isEmpty(measureDataBean.temperature.getMeasureTime())) {
                    bean.setTime(TimeUtils.d(measureDataBean.temperature.getMeasureTime()).getTime());
                }
                if (measureDataBean.temperature.getMeasureResult() == 1) {
                    bean.setStatusStr("发热");
                } else if (measureDataBean.temperature.getMeasureResult() == 2) {
                    bean.setStatusStr("低温");
                } else {
                    bean.setStatusStr("正常");
                }
                if (TextUtils.isEmpty(measureDataBean.temperature.getMeasureTime())) {
                    bean.setStatusStr("-");
                }
                bean.setStartIndex(2);
                bean.setType(6);
                list.add(bean);
            }
            if (measureDataBean.bloodOxygen != null) {
                MedicalKitListBean bean = new MedicalKitListBean();
                bean.setDataLabel("血氧(mmol/L)");
                // Oxygen level and pulse rate are joined with "/", in that order, and are shown
                // when either one is positive.
                if (measureDataBean.bloodOxygen.getBloodOxygen() > 0 || measureDataBean.bloodOxygen.getPulseRate() > 0) {
                    bean.setData(measureDataBean.bloodOxygen.getBloodOxygen() + "/" + measureDataBean.bloodOxygen.getPulseRate());
                } else {
                    bean.setData("");
                }
                if (!TextUtils.isEmpty(measureDataBean.bloodOxygen.getMeasureTime())) {
                    bean.setTime(TimeUtils.d(measureDataBean.bloodOxygen.getMeasureTime()).getTime());
                }
                // Only result code 1 is flagged, as low blood oxygen; there is no high case.
                if (measureDataBean.bloodOxygen.getMeasureResult() == 1) {
                    bean.setStatusStr("低血氧");
                } else {
                    bean.setStatusStr("正常");
                }
                if (TextUtils.isEmpty(measureDataBean.bloodOxygen.getMeasureTime())) {
                    bean.setStatusStr("-");
                }
                bean.setStartIndex(2);
                bean.setType(0);
                list.add(bean);
            }

        }
        // Sorting happens after all rows are built, so the build order above only matters between
        // rows with the same time.
        Collections.sort(list, new SortList());
        return list;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public boolean isBindLittleBear() {
        return isBindLittleBear;
    }

    public void setBindLittleBear(boolean bindLittleBear) {
        isBindLittleBear = bindLittleBear;
    }

    public String getHealthFile() {
        return healthFile;
    }

    public void setHealthFile(String healthFile) {
        this.healthFile = healthFile;
    }

    public String getLittleBearId() {
        return littleBearId;
    }

    public void setLittleBearId(String littleBearId) {
        this.littleBearId = littleBearId;
    }

    public int getReadyConsultantOrderId() {
        return readyConsultantOrderId;
    }

    public void setReadyConsultantOrderId(int readyConsultantOrderId) {
        this.readyConsultantOrderId = readyConsultantOrderId;
    }

    public BloodPressBean getBloodPress() {
        return bloodPress;
    }

    public void setBloodPress(BloodPressBean bloodPress) {
        this.bloodPress = bloodPress;
    }

    public ImInfoBean getImInfo() {
        return imInfo;
    }

    public void setImInfo(ImInfoBean imInfo) {
        this.imInfo = imInfo;
    }

    public BraceletDataBean getBraceletData() {
        return braceletData;
    }

    public void setBraceletData(BraceletDataBean braceletData) {
        this.braceletData = braceletData;
    }

    public MeasureDataBean getFakeData() {
        return fakeData;
    }

    public void setFakeData(MeasureDataBean fakeData) {
        this.fakeData = fakeData;
    }

    public MeasureDataBean getMeasureData() {
        return measureData;
    }

    public void setMeasureData(MeasureDataBean measureData) {
        this.measureData = measureData;
    }

    /**
     * One display row: a label, a value string, a status text, a parsed measure time and the type
     * code that identifies the reading kind.
     */
    public static class MedicalKitListBean {
        private String dataLabel;
        private String data;
        private String statusStr;
        private long time;
        /**
         * Stays -1 until set; every row built by getMedicalKitList sets it to 2 or 3.
         */
        private int startIndex = -1;
        private int type;

        public String getDataLabel() {
            return dataLabel;
        }

        public void setDataLabel(String dataLabel) {
            this.dataLabel = dataLabel;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getStatusStr() {
            return statusStr;
        }

        public void setStatusStr(String statusStr) {
            this.statusStr = statusStr;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Orders rows by time, largest first: a row with time 2000 comes before one with time 1000. It
     * is an inner class, so it can only be created through a HomeDeviceDataBean instance, as
     * getMedicalKitList does.
     */
    private class SortList implements Comparator<MedicalKitListBean> {
        @Override
        public int compare(MedicalKitListBean o1, MedicalKitListBean o2) {
            // Returns -1 when the first row is newer and 1 in every other case, including equal
            // times.
            return o1.getTime() > o2.getTime() ? -1 : 1;
        }
    }

    /**
     * Chat profile of the contact shown on the home screen: display name, portrait, role, chat id
     * and description.
     */
    public static class ImInfoBean {
        private String nickName;
        private String portraitUrl;
        private boolean isPersonal;
        private String roleType;
        private String imId;
        private String desc;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public boolean isIsPersonal() {
            return isPersonal;
        }

        public void setIsPersonal(boolean isPersonal) {
            this.isPersonal = isPersonal;
        }

        public String getRoleType() {
            return roleType;
        }

        public void setRoleType(String roleType) {
            this.roleType = roleType;
        }

        public String getImId() {
            return imId;
        }

        public void setImId(String imId) {
            this.imId = imId;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Bracelet activity: the step count is an int, while the distance and calorie values are kept
     * as strings.
     */
    public static class BraceletDataBean {
        private int step;
        private String stepKm;
        private String stepOutCalory;

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public String getStepKm() {
            return stepKm;
        }

        public void setStepKm(String stepKm) {
            this.stepKm = stepKm;
        }

        public String getStepOutCalory() {
            return stepOutCalory;
        }

        public void setStepOutCalory(String stepOutCalory) {
            this.stepOutCalory = stepOutCalory;
        }
    }

    /**
     * Holds the pressure pair plus heart rate for the top-level bloodPress field. It is not the
     * type the measurement rows read their pressure from.
     */
    public static class BloodPressBean {
        private int systolicPress;
        private int heartRate;
        private int diastolicPress;

        public int getSystolicPress() {
            return systolicPress;
        }

        public void setSystolicPress(int systolicPress) {
            this.systolicPress = systolicPress;
        }

        public int getDiastolicPress() {
            return diastolicPress;
        }

        public void setDiastolicPress(int diastolicPress) {
            this.diastolicPress = diastolicPress;
        }

        public int getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(int heartRate) {
            this.heartRate = heartRate;
        }
    }
}
