/* Stand-in for the app market's in-app billing service (the real one can't be had here): the asked SKUs' details
   (a SKU is a price as text) and the purchases made. */
package com.mivanix.tickets.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingInventory {
    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Set<String> purchased = new HashSet<>();

    BillingInventory(List<String> skus, List<BillingPurchase> purchases) {
        for (String sku : skus) {
            details.put(sku, new SkuDetails("پرداخت " + sku + " تومان", "پرداخت مبلغ " + sku + " تومان از راه مارکت"));
        }
        for (BillingPurchase purchase : purchases) purchased.add(purchase.getSku());
    }

    public boolean hasPurchase(String sku) {
        return purchased.contains(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public static class SkuDetails {
        private final String title;
        private final String description;

        SkuDetails(String title, String description) {
            this.title = title;
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }
}
