/*
 * Carries out the payment method chosen in the payment dialog, reaching the ticket screen and
 * order data through the OrderSubmitHandler and OrderResponseHandler chain. Both choices set
 * RESULT_OK and finish the ticket screen, then start a payment screen from it. Web payment opens a
 * webview on a payment URL, while market payment starts the market payment screen with packed
 * order details and the chosen sku.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Intent;

import com.mivanix.tickets.Custom.PaymentChoiceDialog;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.models.PaymentArgs;

/**
 * Handles the user's payment method choice.
 */
class PaymentChoiceHandler implements PaymentChoiceDialog.PaymentChoiceListener {

    final OrderSubmitHandler submitHandler;

    PaymentChoiceHandler(OrderSubmitHandler submitHandler) {
        this.submitHandler = submitHandler;
    }

    @Override
    public void onWebPayment(String amount) {
        // The result is set before finish so the screen that launched the ticket form receives OK.
        submitHandler.responseHandler.tickets.setResult(Activity.RESULT_OK);
        submitHandler.responseHandler.tickets.finish();

        // Open the payment page in a webview
        String payUrl = ApiUrls.toFullUrl(
                ApiUrls.paymentUrl(
                        String.valueOf(submitHandler.orderId),
                        amount,
                        submitHandler.responseHandler.tickets.session.getToken()));
        // The payment URL is built from the order id, the amount from the dialog and the session
        // token.
        submitHandler.responseHandler.tickets.startActivity(
                new Intent(submitHandler.responseHandler.tickets.context, Act_Webview.class)
                        .putExtra(Act_Webview.EXTRA_URL, payUrl));
    }

    @Override
    public void onMarketPayment(String sku) {
        submitHandler.responseHandler.tickets.setResult(Activity.RESULT_OK);
        submitHandler.responseHandler.tickets.finish();

        // Packs the order id, ticket type, post id and ticket text into one string for the ext_in
        // extra, with an empty last argument.
        String paymentArgs = PaymentArgs.create(
                submitHandler.orderId,
                submitHandler.responseHandler.tickets.ticketType,
                submitHandler.postId,
                submitHandler.responseHandler.title,
                submitHandler.responseHandler.body,
                submitHandler.responseHandler.category,
                "");

        // The sku travels as its own extra beside the packed arguments.
        submitHandler.responseHandler.tickets.startActivity(
                new Intent(submitHandler.responseHandler.tickets, Act_PayMarket.class)
                        .putExtra("ext_in", paymentArgs)
                        .putExtra("ext_sku", sku));
    }
}
