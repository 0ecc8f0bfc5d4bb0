/*
 * Copies each field of an OrderWxPayInfo.PayParams into a WeChat PayReq and sends it through a
 * newly created WeChat SDK API object, so the SDK can open the payment.
 */
package com.ralnolio.familyhealth.ui.pay.paymethod;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralnolio.familyhealth.mode.OrderWxPayInfo;
import com.ralnolio.familyhealth.utils.LogUtils;

public class WxPayUtil {
    public static void sendPay(Context context, OrderWxPayInfo.PayParams payParams)
    {
        // A new API object is built on every call, and the true argument asks the SDK to check the
        // app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",true);
        PayReq payReq = new PayReq();
        payReq.appId = payParams.getAppId();

        payReq.partnerId = payParams.getPartnerId();
        payReq.prepayId = payParams.getPrepayId();
        payReq.nonceStr = payParams.getNonceStr();
        payReq.timeStamp= payParams.getTimeStamp();
        payReq.packageValue= payParams.getPackageValue();
        payReq.sign= payParams.getSign();
        payReq.extData= "app data";
        // sendReq only hands the request to the SDK, so the log line records the request type and
        // not a payment result.
        api.sendReq(payReq);
        LogUtils.log("kora","kora----->" + payReq.getType());

    }
}
