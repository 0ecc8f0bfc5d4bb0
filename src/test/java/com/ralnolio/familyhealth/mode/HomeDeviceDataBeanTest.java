/*
 * Checks how HomeDeviceDataBean turns measureData JSON into medical-kit rows: their order, labels,
 * formatted values, status texts and type codes. It also checks that fakeData, when present,
 * replaces them.
 */
package com.ralnolio.familyhealth.mode;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeDeviceDataBeanTest {

    /**
     * Each row is written as "label=data status tType;".
     */
    private static String rows(String json) {
        StringBuilder sb = new StringBuilder();
        for (HomeDeviceDataBean.MedicalKitListBean row : new Gson().fromJson(json, HomeDeviceDataBean.class).getMedicalKitList()) {
            sb.append(row.getDataLabel()).append('=').append(row.getData()).append(' ')
                    .append(row.getStatusStr()).append(" t").append(row.getType()).append(';');
        }
        return sb.toString();
    }

    /** Newest first, untimed last with "-"; blood oxygen has its own type; sample data wins. */
    @Test
    public void kitRowsAreNewestFirstAndTheSampleWins() {
        String measure = "{\"cholesterol\":{\"cholesterol\":5.1,\"measureTime\":\"2024-05-09 08:00:00\",\"measureResult\":1},"
                + "\"bloodSugar\":{\"bloodSugar\":6.2,\"measureTime\":\"2024-05-12 07:45:00\",\"measureResult\":2},"
                + "\"temperature\":{\"bodyTemperature\":0,\"measureTime\":\"\"},"
                + "\"bloodOxygen\":{\"bloodOxygen\":97,\"pulseRate\":74,\"measureTime\":\"2024-05-11 20:10:00\"}}";
        // The rows are ordered newest measurement first. Blood oxygen shows value/pulse rate with
        // type 0. A temperature with an empty time goes last, with "-" and no status.
        assertEquals("血糖(mmol/L)=6.2 低血糖 t2;血氧(mmol/L)=97/74 正常 t0;胆固醇(mmol/L)=5.1 偏高 t3;体温(摄氏度)= - t6;",
                rows("{\"measureData\":" + measure + "}"));
        // With fakeData present, only its blood-pressure row appears. The missing diastolic value
        // shows as 0.
        assertEquals("血压(mmhg)=142/0 高血压 t1;", rows("{\"measureData\":" + measure + ",\"fakeData\":{\"bloodPress\":"
                + "{\"systolicPress\":142,\"measureTime\":\"2024-05-12 07:40:00\",\"measureResult\":1}}}"));
    }
}
