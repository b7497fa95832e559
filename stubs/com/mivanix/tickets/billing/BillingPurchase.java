/* Stand-in for the app market's in-app billing service (the real one can't be had here): a purchase. */
package com.mivanix.tickets.billing;

public class BillingPurchase {
    private final String sku;
    private final String transactionId;

    public BillingPurchase(String sku, String transactionId) {
        this.sku = sku;
        this.transactionId = transactionId;
    }

    public String getSku() {
        return sku;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
