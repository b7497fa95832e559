/* Stand-in for the app market's in-app billing service (the real one can't be had here): setup and inventory
   answer at once, a purchase is unpaid unless a test sets it paid; answers come on the main thread. */
package com.mivanix.tickets.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingHelper {
    /** Whether the user is signed in to the market; when not, inventory queries answer response 6. */
    public static boolean signedIn = true;
    private static boolean nextPurchasePaid;
    private static final List<BillingPurchase> purchases = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, BillingInventory inv);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    public interface PurchaseVerifyListener {
        void onVerifyFinished(BillingPurchase purchase, BillingResult result);
    }

    public BillingHelper(Context context, String publicKey) {
    }

    /** For tests only: makes the next purchase (only that one) paid instead of cancelled by the user. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public void startSetup(final SetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(0, "Setup successful"));
            }
        });
    }

    public void queryInventory(boolean querySkuDetails, List<String> skus, final InventoryListener listener) {
        final BillingResult result = signedIn ? new BillingResult(0, "Inventory refresh successful")
                : new BillingResult(6, "Not signed in to the market");
        final BillingInventory inv = signedIn
                ? new BillingInventory(querySkuDetails ? skus : Collections.<String>emptyList(), purchases) : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        final BillingPurchase purchase = nextPurchasePaid ? new BillingPurchase(sku, UUID.randomUUID().toString()) : null;
        final BillingResult result = purchase != null ? new BillingResult(0, "Purchase successful")
                : new BillingResult(1, "User cancelled");
        if (purchase != null) purchases.add(purchase);
        nextPurchasePaid = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    public void verifyPurchase(final BillingPurchase purchase, final PurchaseVerifyListener listener) {
        final BillingResult result = purchases.contains(purchase) ? new BillingResult(0, "Purchase verified")
                : new BillingResult(8, "Purchase not made in the market");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVerifyFinished(purchase, result);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
