package com.selvinex.stubs.billing;

/** Test code only: lets a test make the billing stand-in take payment. */
public final class BillingSwitch {
    public static void setPaid(boolean paid) {
        PlayBilling.paid = paid;
    }
}
