/*
 * Handles the extension buy button for Act_OrderAds and reads that activity's fields directly:
 * settings reader, context, ad, customer and translator. When payments are enabled, it opens
 * ExtensionPurchaseDialog and sends the four values the user confirms as an extension order. If
 * the answer carries a positive total, it then offers web or market payment through
 * PaymentChoiceDialog. When payments are off, it sends the order straight away for the ad's id
 * with empty extra fields. Both paths set RESULT_OK on a result of "1" and show the server's msg.
 */
package com.mivanix.tickets.Act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.PaymentChoiceDialog;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.dialogs.ExtensionPurchaseDialog;
import com.mivanix.tickets.models.AppSettingsReader;
import com.mivanix.tickets.models.PaymentArgs;

import org.json.JSONException;
import org.json.JSONObject;

class BuyOptionClickListener implements View.OnClickListener {
    /**
     * The screen whose fields and fragment manager this listener uses. It is set once in the
     * constructor.
     */
    final Act_OrderAds orderAds;

    BuyOptionClickListener(Act_OrderAds orderAds) {
        this.orderAds = orderAds;
    }

    @Override
    public void onClick(View v) {
        // Reads the same flag that decides the extension section's visibility in applyThemeColors,
        // but reads it again at click time. Any text other than "true", ignoring case, takes the
        // else branch.
        boolean paymentEnabled = Boolean.valueOf(orderAds.appSettingsReader.getValue(AppSettingsReader.KEY_PAYMENT_ENABLED));

        if (paymentEnabled) {

            new ExtensionPurchaseDialog(new ExtensionPurchaseDialog.PurchaseCallback() {
                @Override
                public void onConfirm(String sLocation, String sCategory, String sInputs, String sOthers) {
                    ApiRequest request = new ApiRequest(orderAds.context,
                            ApiUrls.extensionOrderUrl(), ApiUrls.extensionOrderParams(sLocation, sCategory, sInputs, sOthers), true);
                    request.callback = new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(String response, int code) {

                        }

                        @Override
                        public void onFailure(Exception e, int code) {

                        }

                        @Override
                        public void onFailureWithLoader(Exception e, int code, LoadingDialog loading) {
                            loading.dismiss();
                        }

                        @Override
                        public void onResponseWithLoader(String response, int code, LoadingDialog loading) {
                            loading.dismiss();
                            try {
                                JSONObject object = new JSONObject(response);
                                // Result "1" sets RESULT_OK right away, before any payment step,
                                // so the caller receives OK even when the total is zero.
                                if (object.getString("result").equals("1")) {
                                    orderAds.setResult(Act_OrderAds.RESULT_OK);

                                    final int orderId = object.getInt("order_id");
                                    final int postId = object.getInt("post_id");
                                    // A total of 0 or less skips the payment choice and leaves
                                    // only the msg toast. If total_price, order_id or post_id is
                                    // missing, the JSONException skips both the dialog and the
                                    // toast.
                                    int totalPrice = object.getInt("total_price");

                                    if (totalPrice > 0) {
                                        Dialog dialog = new PaymentChoiceDialog(orderAds, new PaymentChoiceDialog.PaymentChoiceListener() {
                                            @Override
                                            public void onWebPayment(String sku) {
                                                orderAds.startActivity(new Intent(orderAds.context, Act_Webview.class)
                                                        .putExtra(Act_Webview.EXTRA_URL, ApiUrls.toFullUrl(ApiUrls.paymentUrl(String.valueOf(orderId), sku, orderAds.customerInfo.getToken())))
                                                );
                                            }

                                            @Override
                                            public void onMarketPayment(String sku) {
                                                // Market arguments carry the dialog's category,
                                                // others and inputs strings, in that order, plus an
                                                // empty last field. Request code 100 routes the
                                                // result to Act_OrderAds.onActivityResult.
                                                int userId = orderAds.customerInfo.getId();
                                                orderAds.startActivityForResult(new Intent(orderAds, Act_PayMarket.class)
                                                        .putExtra("ext_in", PaymentArgs.create(
                                                                orderId, userId, postId, sCategory, sOthers, sInputs, ""))
                                                        .putExtra("ext_sku", sku), 100);
                                            }
                                        }, String.valueOf(totalPrice));
                                        // Cancelling the payment choice sets RESULT_OK again,
                                        // closes the screen and shows the cancelled-payment
                                        // message.
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialogInterface) {
                                                orderAds.setResult(Act_OrderAds.RESULT_OK);
                                                orderAds.finish();
                                                Toast.makeText(
                                                        orderAds,
                                                        orderAds.translator.translate(orderAds.getResources().getString(R.string.alert_tickets_str_cancle_pay)),
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                                // The server's msg is shown for every parsed answer, whether or
                                // not a payment dialog opened.
                                Toast.makeText(orderAds.context, object.getString("msg"), Toast.LENGTH_SHORT).show();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    request.execute();
                }
            }, orderAds.orderItem).show(orderAds.getSupportFragmentManager(), null);
        } else {
            // Without payments, the order is sent immediately with the ad id as the first
            // parameter and the other three empty, and no payment step follows.
            ApiRequest request = new ApiRequest(orderAds.context, ApiUrls.extensionOrderUrl(),
                    ApiUrls.extensionOrderParams(String.valueOf(orderAds.orderItem.getId()), "", "", ""), true);

            request.callback = new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(String response, int code) {

                }

                @Override
                public void onFailure(Exception e, int code) {

                }

                @Override
                public void onFailureWithLoader(Exception e, int code, LoadingDialog loading) {
                    loading.dismiss();
                }

                @Override
                public void onResponseWithLoader(String response, int code, LoadingDialog loading) {
                    loading.dismiss();
                    try {
                        JSONObject object = new JSONObject(response);
                        // On result "1" the caller receives RESULT_OK, but this screen stays open
                        // and only the msg toast follows.
                        if (object.getString("result").equals("1")) {
                            orderAds.setResult(Act_OrderAds.RESULT_OK);
                        }
                        Toast.makeText(orderAds.context, object.getString("msg"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            request.execute();
        }
    }
}
