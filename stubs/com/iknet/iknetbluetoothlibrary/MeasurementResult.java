/*
 * Stand-in for the iknet blood-pressure-meter SDK's measurement result (proprietary SDK, not
 * served). Handed to BluetoothManager.OnBTMeasureListener.onMeasureResult(MeasurementResult) when a measurement
 * ends.
 */
package com.iknet.iknetbluetoothlibrary;

public class MeasurementResult {
    private final int systolicPressure;
    private final int diastolicPressure;
    private final int pulseRate;
    private final long measureTime;

    public MeasurementResult(int systolicPressure, int diastolicPressure, int pulseRate, long measureTime) {
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
        this.pulseRate = pulseRate;
        this.measureTime = measureTime;
    }

    /** 收缩压 mmHg */
    public int getSystolicPressure() {
        return systolicPressure;
    }

    /** 舒张压 mmHg */
    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    /** 脉率 次/分钟 */
    public int getPulseRate() {
        return pulseRate;
    }

    /** 测量完成时间（毫秒） */
    public long getMeasureTime() {
        return measureTime;
    }

    @Override
    public String toString() {
        return "MeasurementResult{" + systolicPressure + "/" + diastolicPressure + " mmHg, pulse " + pulseRate + "}";
    }
}
