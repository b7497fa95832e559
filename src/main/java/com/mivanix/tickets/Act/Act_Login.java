/*
 * Shows a portrait login screen, colors it from stored settings and sends the typed credentials to
 * one of two login endpoints, chosen by the "F-register" feature flag. onCreate builds the prefs,
 * the RTL helper and the settings, inflates the layout, then calls initViews, setListeners and
 * applyColors in that order, because the last two use the view fields that initViews fills. On a
 * successful login the server reply is reshaped and saved under "pref_info_login" together with
 * the username and password, and the activity closes. A forgot-password dialog sends the typed
 * value to an email-style or SMS reset endpoint, chosen by the login type read from
 * "pref_register_frm". The register link opens one of two register screens.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.mivanix.tickets.Custom.InputDialog;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.Act.Act_CoustomRegister;
import com.mivanix.tickets.Module_Register.api.PassRequestBuilder;
import com.mivanix.tickets.Module_Register.helper.HintTextProvider;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import org.json.JSONObject;

/**
 * Login screen; every field below is assigned in onCreate or initViews, so none of them may be
 * used before onCreate has run.
 */
public class Act_Login extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the Context for most toasts and for the
     * non-flag login request.
     */
    Context appContext;
    AppPrefs prefs;
    RtlHelper rtlChecker;
    /**
     * Parsed from the "pref_setting" JSON, or from the built-in default in onCreate; its colors
     * are hex strings without '#', so each use adds the prefix before Color.parseColor.
     */
    AppSettings settings;
    /**
     * Built after setContentView; the email-style reset path and the non-flag login path use it to
     * translate toast texts, while the SMS and flag paths show resource strings as they are.
     */
    Translator translator;
    Typeface appFont;
    Typeface iconFont;
    LinearLayout barBackLayout;
    TextView barBackText;
    TextView barBackIcon;
    TextView barLoginText;
    TextView barLoginIcon;
    TextView forgotPasswordText;
    TextView registerText;
    AppCompatCheckBox showPasswordCheck;
    EditText usernameEdit;
    EditText passwordEdit;
    Button loginButton;
    /**
     * Attaches the click and check handlers; it must run after initViews, because each target view
     * field is still null before that.
     */
    private void setListeners() {
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InputDialog hands back the typed text and itself, so each reply handler can
                // close the dialog on success and leave it open after an error, letting the user
                // correct the value and try again.
                InputDialog dialog = new InputDialog(Act_Login.this, new InputDialog.InputListener() {
                    @Override
                    public void onInput(String input, InputDialog dialog) {
                        // The login type comes from parsing the "pref_register_frm" pref; type 1
                        // takes the SMS branch below, and every other value uses the plain-text
                        // email-style reset request.
                        if (new HintTextProvider(prefs.getString("pref_register_frm", ""))
                                .getLoginType() != 1) {
                            // Only the loader variants of the callback dismiss a LoadingDialog; in
                            // this branch onResponse is left empty and all reply handling sits in
                            // onResponseWithLoader.
                            ApiRequest requestTask_checkUsername = new ApiRequest(Act_Login.this, ApiUrls.forgotPasswordUrl(input), true);
                            requestTask_checkUsername.callback = new ApiRequest.ApiCallback() {
                                @Override
                                public void onResponse(String response, int counter) {

                                }

                                @Override
                                public void onResponseWithLoader(String response, int counter, LoadingDialog loading) {
                                    // The loader is dismissed before any parsing, so it goes away
                                    // whether the reply is valid, invalid or throws.
                                    loading.dismiss();
                                    try {
                                        // The reply is a plain-text code compared after trim, so "
                                        // 1\n" still matches "1": "-1" means an unknown user, "1"
                                        // closes the dialog after a success toast, and any other
                                        // text shows the translated server error.
                                        if (response.trim().equals("-1")) {
                                            //user name isn't valid
                                            Toast.makeText(Act_Login.this, translator.translate("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f"), Toast.LENGTH_SHORT).show();
                                        } else if (response.trim().equals("1")) {
                                            Toast.makeText(Act_Login.this, translator.translate("\u0627\u06cc\u0645\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u0626\u06cc\u062f"), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception ex) {
                                        // Reached if, for example, the response is null, because
                                        // trim then throws a NullPointerException; the user sees
                                        // the same server error as for an unknown code.
                                        ex.printStackTrace();
                                        Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();

                                    }
                                }

                                @Override
                                public void onFailureWithLoader(Exception er, int counter, LoadingDialog loading) {
                                    // A failure with a loader dismisses it first, then shows the
                                    // translated connection error; the loader-less failure below
                                    // shows the same toast.
                                    loading.dismiss();
                                    Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                    er.printStackTrace();
                                }

                                @Override
                                public void onFailure(Exception er, int counter) {
                                    Toast.makeText(Act_Login.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                    er.printStackTrace();
                                }
                            };
                            requestTask_checkUsername.execute();
                        } else {
                            // The SMS reset sends the same typed input to a separate endpoint and
                            // handles both reply styles: plain-text codes without a loader and a
                            // JSON object with one.
                            ApiRequest validateRequest = new ApiRequest(Act_Login.this, ApiUrls.forgotPasswordSmsUrl(input), true);
                            validateRequest.callback = new ApiRequest.ApiCallback() {
                                @Override
                                public void onResponse(String response, int counter) {
                                    // Same "-1" / "1" / other code scheme as the email path, but
                                    // the toast texts are not translated and no loader has to be
                                    // dismissed.
                                    try {
                                        if (response.trim().equals("-1")) {
                                            Toast.makeText(Act_Login.this, "\u0634\u0645\u0627\u0631\u0647 \u0647\u0645\u0631\u0627\u0647 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f", Toast.LENGTH_SHORT).show();
                                        } else if (response.trim().equals("1")) {
                                            Toast.makeText(Act_Login.this, "\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u067e\u06cc\u0627\u0645\u06a9 \u0634\u062f.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onResponseWithLoader(String response, int counter, LoadingDialog loading) {
                                    loading.dismiss();
                                    try {
                                        // Expects {"result":{"status":bool,"msg":string}}; for
                                        // {"result":{"status":false,"msg":"x"}} the toast shows
                                        // "x" as the server sent it, and a missing key or non-JSON
                                        // text throws and falls to the server_error toast.
                                        JSONObject result = new JSONObject(response).getJSONObject("result");
                                        if (result.getBoolean("status")) {
                                            //if response was correct (succeed)
                                            Toast.makeText(Act_Login.this, "\u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u067e\u06cc\u0627\u0645\u06a9 \u0634\u062f.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            //if response was incorrect (failed)
                                            Toast.makeText(Act_Login.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Both SMS failure handlers show the untranslated connection
                                // error; only this one has a loader to dismiss.
                                @Override
                                public void onFailureWithLoader(Exception er, int counter, LoadingDialog loading) {
                                    loading.dismiss();
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFailure(Exception er, int counter) {
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }
                            };
                            validateRequest.execute();

                        }
                    }
                });
                dialog.show();
            }
        });
        // The "F-register" flag picks the register screen; both screens start with request code
        // 9002, but onActivityResult checks only the result code.
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (FeatureFlags.isEnabled("F-register")) {
                    Intent intent = new Intent(Act_Login.this, Act_CoustomRegister.class);
                    startActivityForResult(intent, 9002);
                } else {
                    Intent intent = new Intent(Act_Login.this, Act_Register.class);
                    startActivityForResult(intent, 9002);
                }

                // The slide animation is set right after starting the register screen, so it
                // applies to that transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });
        // Switches between visible and hidden password input on every toggle of the checkbox.
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can replace the EditText typeface (password types switch
                // to monospace), so appFont is set again after every switch.
                passwordEdit.setTypeface(appFont);
            }
        });
        // The back area in the top bar closes the screen without sending anything.
        barBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_Login.this.finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username is checked before password, so only the first empty field is reported;
                // there is no trim, so whitespace-only input counts as filled.
                if (usernameEdit.getText().toString().equals("")) {
                    Toast.makeText(appContext, translator.translate(getResources().getString(R.string.act_login_edt_username_isnull)), Toast.LENGTH_SHORT).show();
                } else if (passwordEdit.getText().toString().equals("")) {
                    Toast.makeText(appContext, translator.translate(getResources().getString(R.string.act_login_edt_pas_isnull)), Toast.LENGTH_SHORT).show();
                } else {
                    String username = usernameEdit.getText().toString();
                    String pass = passwordEdit.getText().toString();
                    // With the flag on, the request goes through PassRequestBuilder and the reply
                    // carries a "customer" object; with it off, ApiUrls is used and the reply
                    // carries "user". Both paths save the same three prefs, but the JSON stored in
                    // "pref_info_login" has a different shape in each.
                    if (FeatureFlags.isEnabled("F-register")) {
                        // Reads the edit fields again instead of the username and pass locals,
                        // which hold the same text at this point.
                        ApiRequest requestData = new ApiRequest(Act_Login.this,
                                PassRequestBuilder.loginUrl(),
                                PassRequestBuilder.loginParams(usernameEdit.getText().toString(), passwordEdit.getText().toString()), true);
                        requestData.callback = new ApiRequest.ApiCallback() {
                            @Override
                            public void onResponse(String response, int serviceType) {

                            }

                            @Override
                            public void onResponseWithLoader(String response, int serviceType, LoadingDialog loading) {
                                // "error" codes: 1 success, -2 unknown user, -3 wrong password,
                                // any other value server error; a missing "error" key throws and
                                // shows server_error as well.
                                loading.dismiss();
                                try {
                                    JSONObject result = new JSONObject(response);

                                    if (result.getInt("error") == 1) {
                                        // The customer object gets the typed username and password
                                        // added, then id, username and email are copied to the top
                                        // level. For example
                                        // {"error":1,"customer":{"id":"7","email":"a@b"}} with
                                        // username "ali" is stored with "id":"7", "username":"ali"
                                        // and "email":"a@b" at the top level too.
                                        JSONObject userJsonObject = result.getJSONObject("customer");
                                        userJsonObject.put("username", usernameEdit.getText().toString());
                                        userJsonObject.put("pass", passwordEdit.getText().toString());
                                        result.remove("customer");
                                        result.put("customer", userJsonObject);
                                        // If the customer lacks "id" or "email", getString throws
                                        // here, before any prefs are written, so nothing is saved
                                        // and the user sees server_error.
                                        result.put("id", userJsonObject.getString("id"));
                                        result.put("username", userJsonObject.getString("username"));
                                        result.put("email", userJsonObject.getString("email"));
                                        // The saved username and password are read from the edit
                                        // fields as they stand when the reply arrives.
                                        prefs.putString("pref_info_login", result.toString());
                                        prefs.putString("pref_passlogin", passwordEdit.getText().toString());
                                        prefs.putString("pref_userlogin", usernameEdit.getText().toString());
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_valid_user), Toast.LENGTH_SHORT).show();
                                        // No onBackPressed override exists here, so this closes
                                        // the activity, as finish does in the other path.
                                        Act_Login.this.onBackPressed();
                                    } else if (result.getInt("error") == -2) {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();
                                    } else if (result.getInt("error") == -3) {
                                        //incorrect password
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(Act_Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    ex.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailureWithLoader(Exception er, int serviceType, LoadingDialog loading) {
                                loading.dismiss();
                                Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(Exception er, int serviceType) {
                                Toast.makeText(Act_Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            }
                        };
                        requestData.execute();
                    } else {
                        // This path captures username and pass from the moment of the click and
                        // uses appContext as the request Context.
                        ApiRequest requestData = new ApiRequest(appContext, ApiUrls.loginUrl()
                                , ApiUrls.loginParams(username, pass), true);
                        requestData.callback = new ApiRequest.ApiCallback() {
                            @Override
                            public void onResponse(String response, int serviceType) {

                            }

                            @Override
                            public void onResponseWithLoader(String response, int serviceType, LoadingDialog loading) {
                                loading.dismiss();
                                try {
                                    JSONObject mainObject = new JSONObject(response);
                                    JSONObject userObject = new JSONObject();
                                    // On error 1 the "user" object gets the password under
                                    // ApiUrls.PASSWORD_KEY and "user_login" copied from
                                    // "username". The same object is then stored under both
                                    // "customer" and "meta" in a new wrapper, with no top-level id
                                    // or email, unlike the flag path.
                                    if (mainObject.getInt("error") == 1) {
                                        JSONObject temp = mainObject.getJSONObject("user");
                                        temp.put(ApiUrls.PASSWORD_KEY, passwordEdit.getText().toString());
                                        temp.put("user_login", temp.getString("username"));
                                        userObject.put("customer", temp);
                                        userObject.put("meta", temp);
                                        prefs.putString("pref_info_login", userObject.toString());
                                        prefs.putString("pref_passlogin", passwordEdit.getText().toString());
                                        prefs.putString("pref_userlogin", usernameEdit.getText().toString());
                                        Toast.makeText(appContext, translator.translate(getResources().getString(R.string.act_login_str_ResultApi_1)), Toast.LENGTH_SHORT).show();
                                        //to close activity
                                        finish();
                                    } else if (mainObject.getInt("error") == 0) {
                                        // Error 0 shows the ResultApi_0 message; any other code,
                                        // or an exception, shows the internet_error and
                                        // ErrorServer texts joined by a newline.
                                        Toast.makeText(appContext, translator.translate(getResources().getString(R.string.act_login_str_ResultApi_0)), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(appContext, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    //error occured ...
                                    Toast.makeText(appContext, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                    ex.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailureWithLoader(Exception er, int serviceType, LoadingDialog loading) {
                                // The loader failure shows internet_error and ErrorConnection
                                // joined by a newline.
                                loading.dismiss();
                                Toast.makeText(appContext, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                                er.printStackTrace();
                            }

                            @Override
                            public void onFailure(Exception er, int serviceType) {
                                // The loader-less failure here is only logged and shows no toast.
                                er.printStackTrace();
                            }
                        };
                        requestData.execute();
                    }
                }
            }
        });

    }

    /**
     * Applies the settings colors to the bar, the login button, the page background and the
     * checkbox tint. Color.parseColor throws IllegalArgumentException on a malformed hex value,
     * and that exception would leave onCreate.
     */
    private void applyColors() {
        RelativeLayout barContainer = (RelativeLayout) findViewById(R.id.bar);
        barContainer.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        barBackText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        barBackIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        barLoginText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        barLoginIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        loginButton.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        loginButton.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.act_login);
        mainLayout.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_MAIN_BG)));
        // setButtonTintList on the checkbox needs API 21, so older devices go through
        // CompoundButtonCompat to get the same tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CompoundButtonCompat.setButtonTintList(showPasswordCheck,
                    ColorStateList.valueOf(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG))));
        else
            showPasswordCheck.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG))));
    }

    /**
     * Looks up the views and sets their fonts; it needs setContentView to have run and prefs and
     * rtlChecker to exist, all of which onCreate does first.
     */
    void initViews() {
        appFont = AppPrefs.getFont(getBaseContext());
        // Icon glyphs in the bar are drawn with this asset font, so the icon TextViews get their
        // text from the font_awesome string resources.
        iconFont = Typeface.createFromAsset(getAssets(),
                "font/fontawesome-webfont.ttf");
        barBackLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        LinearLayout barLoginLayout = (LinearLayout) findViewById(R.id.bar_rl_login);
        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barBackText.setTypeface(appFont);
        barBackIcon.setTypeface(iconFont);
        barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        barLoginText = (TextView) findViewById(R.id.bar_txt_login);
        barLoginIcon = (TextView) findViewById(R.id.bar_img_login);
        barLoginText.setTypeface(appFont);
        barLoginIcon.setTypeface(iconFont);
        barLoginIcon.setText(getResources().getString(R.string.font_awesome_pfile));
        forgotPasswordText = (TextView) findViewById(R.id.act_login_txt_forgetpas);
        forgotPasswordText.setTypeface(appFont);
        registerText = (TextView) findViewById(R.id.act_login_txt_txtregister);
        registerText.setTypeface(appFont);
        showPasswordCheck = (AppCompatCheckBox) findViewById(R.id.act_login_ch_showpas);
        showPasswordCheck.setTypeface(appFont);
        usernameEdit = (EditText) findViewById(R.id.act_login_edt_mail);
        usernameEdit.setTypeface(appFont);
        // The username hint comes from the same "pref_register_frm" parser that picks the reset
        // path, so the hint and the reset type follow one setting.
        usernameEdit.setHint(new HintTextProvider(prefs.getString("pref_register_frm", ""))
                .getHint(this));
        // Each edit field gets its own Translator with the "pref_language" pref, default 1, like
        // the one built in onCreate.
        new Translator(Act_Login.this, prefs.getInt("pref_language", 1)).applyTo(usernameEdit);
        passwordEdit = (EditText) findViewById(R.id.act_login_edt_pas);
        passwordEdit.setTypeface(appFont);
        new Translator(Act_Login.this, prefs.getInt("pref_language", 1)).applyTo(passwordEdit);
        loginButton = (Button) findViewById(R.id.act_login_btn_login);
        loginButton.setTypeface(appFont);
        // RTL layouts keep the back glyph already set above and force RTL text on the checkbox;
        // LTR swaps in the LTR back glyph and sets LTR text direction.
        if (rtlChecker.isRtl()) {
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
            showPasswordCheck.setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
            showPasswordCheck.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }

    /**
     * Any child activity that returns result code 9002 also closes this screen; the request code
     * is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 9002) {
            onBackPressed();
        }
    }

    /**
     * Order matters: prefs and settings must exist before the status-bar color and initViews, and
     * the layout must be inflated before the views are translated and looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed to portrait, so a rotation does not recreate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appContext = Act_Login.this;
        prefs = new AppPrefs(appContext);
        rtlChecker = new RtlHelper(Act_Login.this);
        // When "pref_setting" is missing, this default JSON supplies the colors; for example
        // "clr_act_bg":"ce3b3c" becomes "#ce3b3c" for the bar, the button and the status bar.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n" +
                "\"sticky_price\":\"100\",\n" +
                "\"str_tools_content\":\"\",\n" +
                "\"str_about_content\":\"\",\n" +
                "\"str_imgsplash\":\"\",\n" +
                "\"str_delay_splash\":\"\",\n" +
                "\"clr_main_bg\":\"ffffff\",\n" +
                "\"clr_act_bg\":\"ce3b3c\",\n" +
                "\"clr_act_text\":\"ffffff\",\n" +
                "\"clr_tab_bg\":\"f7f7f7\",\n" +
                "\"clr_tab_text\":\"5d5c5b\",\n" +
                "\"clr_pbtn_bg\":\"eaeaea\",\n" +
                "\"clr_pbtn_text\":\"000000\",\n" +
                "\"clr_vip_text\":\"ce3b3c\",\n" +
                "\"clr_sold_text\":\"ce3b3c\",\n" +
                "\"str_tell_fields\":\"\"\n" +
                "}}"));
        // setStatusBarColor exists only from API 21, and it takes effect only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        setContentView(R.layout.act_login);
        // The translator is applied to the whole view tree once, before initViews sets fonts and
        // hints on the individual views.
        translator = new Translator(Act_Login.this, prefs.getInt("pref_language", 1));
        translator.applyTo(this.getWindow().getDecorView().getRootView());
        initViews();
        setListeners();
        applyColors();
    }
}
