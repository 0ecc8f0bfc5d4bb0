/*
 * Stand-in for the outside pay gateways (WeChat Pay, Alipay) that the app's backend asks whether
 * the payment of an order went through. They can't be had, so this one answers "unpaid" unless a
 * test's own call sets it with setPaid(true).
 */
package com.ralnolio.familyhealth.server;

public final class PayGateway {

    private static volatile boolean paid;

    private PayGateway() {
    }

    /** From now on every payment the backend asks about counts as paid (true) or not paid (false). */
    public static void setPaid(boolean paid) {
        PayGateway.paid = paid;
    }

    /** Whether the payment of this order number went through at the gateway. */
    static boolean isPaid(String orderNo) {
        return paid;
    }
}
