package com.vendor.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the vendor's billing service: every payment answers unpaid, except for an account
 * that a test's own call has marked paid.
 */
public class BillingClient {
    public interface PayCallback {
        void onResult(boolean paid);
    }

    private static final Set<String> paidAccounts = new HashSet<>();

    /**
     * For tests only: the billing service answers this account as paid from now on.
     */
    public static synchronized void markPaid(String userId) {
        paidAccounts.add(userId);
    }

    public static void pay(String userId, PayCallback callback) {
        boolean paid;
        synchronized (BillingClient.class) {
            paid = paidAccounts.contains(userId);
        }
        callback.onResult(paid);
    }
}
