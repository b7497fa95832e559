/*
 * Reads the login token from the stored customer info, POSTs it with the post id to the order
 * endpoint without a loader, and passes the number in the answer's "result" to the listener.
 */
package com.mivanix.tickets.api;

import android.content.Context;

import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONObject;

/**
 * Sends the order of a new post to the server and answers with the server's result code.
 */
public class OrderSubmitter {
    public interface OrderSubmitListener {
        void onSuccess(int code);

        void onError(Exception e);
    }

    private final Context context;
    private final int postId;
    private final AppPrefs prefs;
    private OrderSubmitListener listener;

    public OrderSubmitter(Context context, int postId, AppPrefs prefs) {
        this.context = context;
        this.postId = postId;
        this.prefs = prefs;
    }

    /**
     * Must be set before submit(), since every outcome, synchronous failures included, calls it.
     */
    public void setListener(OrderSubmitListener listener) {
        this.listener = listener;
    }

    public void submit() {
        try {
            // Missing login info makes this parse "" as JSON, which throws, so the outer catch
            // reports onError before any request is sent.
            String token = new CustomerInfo(new JSONObject(prefs.getString("pref_info_login", ""))).getToken();
            ApiRequest request = new ApiRequest(context, ApiUrls.orderSubmitUrl(),
                    ApiUrls.params("post_id", String.valueOf(postId), "token", token), false);
            request.callback = new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(String response, int code) {
                    try {
                        // onSuccess gets the body's "result", not the HTTP status; a body without
                        // it goes to onError.
                        listener.onSuccess(new JSONObject(response).getInt("result"));
                    } catch (Exception e) {
                        listener.onError(e);
                    }
                }

                @Override
                public void onFailure(Exception e, int code) {
                    listener.onError(e);
                }
            };
            request.execute();
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
