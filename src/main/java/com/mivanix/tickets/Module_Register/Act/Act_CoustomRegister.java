/*
 * Sets the login field's hint from the stored login type, then on tap posts the login and password
 * to the register endpoint. The reply is handled in the loader callbacks. A reply whose error is 1
 * is turned into the stored login shape, other replies show their msg, and a connection failure
 * shows a toast. The plain callbacks do nothing.
 */
package com.mivanix.tickets.Module_Register.Act;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.api.PassRequestBuilder;
import com.mivanix.tickets.Module_Register.helper.HintTextProvider;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import org.json.JSONObject;

/**
 * The custom register form: the login field of the stored register form and a password, sent to the customer API;
 * the new login is kept as the customer login keeps it, and the screen returns 9002.
 */
public class Act_CoustomRegister extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coustom_register);
        final AppPrefs prefs = new AppPrefs(this);
        final EditText loginEdit = findViewById(R.id.coustom_register_edt_login);
        final EditText passwordEdit = findViewById(R.id.coustom_register_edt_pas);
        // The hint is set before the Translator runs over the layout.
        loginEdit.setHint(new HintTextProvider(AppPrefs.getLoginType(this)).getHint(this));
        new Translator(this, prefs.getInt("pref_language", 1)).applyTo(getWindow().getDecorView().getRootView());

        findViewById(R.id.coustom_register_btn_register).setOnClickListener(v -> {
            final String login = loginEdit.getText().toString();
            final String password = passwordEdit.getText().toString();
            // Register uses the same login and password pairs as the login request.
            ApiRequest request = new ApiRequest(this, PassRequestBuilder.registerUrl(), PassRequestBuilder.loginParams(login, password), true);
            request.callback = new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(String response, int code) {
                }

                @Override
                public void onFailure(Exception e, int code) {
                }

                @Override
                public void onResponseWithLoader(String response, int code, LoadingDialog loading) {
                    loading.dismiss();
                    try {
                        JSONObject result = new JSONObject(response);
                        // Only error equal to 1 goes on to store the login; any other value shows
                        // the server's msg and keeps the form open.
                        if (result.getInt("error") != 1) {
                            Toast.makeText(Act_CoustomRegister.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The customer object gets the typed username and password, and id,
                        // username and email are copied to the top level. This keeps the
                        // "customer" key that CustomerInfo needs in pref_info_login. A missing id
                        // or email throws and ends in the server_error toast.
                        JSONObject customer = result.getJSONObject("customer").put("username", login).put("pass", password);
                        result.put("customer", customer).put("id", customer.getString("id")).put("username", login)
                                .put("email", customer.getString("email"));
                        prefs.putString("pref_info_login", result.toString());
                        prefs.putString("pref_passlogin", password);
                        prefs.putString("pref_userlogin", login);
                        // Returns the incoming intent with 9002, so the caller can tell a
                        // registration from other results.
                        setResult(9002, getIntent());
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailureWithLoader(Exception e, int code, LoadingDialog loading) {
                    loading.dismiss();
                    Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                }
            };
            request.execute();
        });
    }
}
