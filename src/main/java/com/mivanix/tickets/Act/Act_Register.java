/*
 * Registration screen that collects email, username and a password typed twice. When the settings
 * enable a rule, it also shows a rule checkbox, and then posts the new account to the register
 * endpoint. onCreate loads settings and language, inflates and translates the layout, then runs
 * initViews, setupListeners and applyColors in that order, each using views found by the first.
 * The register button checks the fields in a fixed order and stops at the first failure with a
 * toast. On a successful reply, the returned user record is saved in prefs under "pref_info_login"
 * and the activity finishes with result code 9002.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.validation.EmailValidator;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;

import org.json.JSONObject;

public class Act_Register extends AppCompatActivity {
    Context context;
    LinearLayout backLayout;
    TextView backText, backIcon, titleText, titleIcon;
    AppCompatEditText mailField, usernameField, passwordField, confirmPasswordField;
    Button registerButton;
    LinearLayout ruleLayout;
    TextView ruleText;
    /**
     * Starts false and is flipped by taps on ruleIcon. initViews sets it true when the rule is
     * disabled, so validation never waits on a hidden checkbox.
     */
    boolean ruleAccepted = false;
    ImageView ruleIcon;
    AppPrefs prefs;
    //font
    Typeface textTypeface, iconTypeface;
    RtlHelper directionHelper;
    AppSettings settings;
    /**
     * Built from the stored "pref_language" index (default 1). It translates the inflated views
     * and most of the toast messages.
     */
    com.mr2app.multilan.Translator translator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = Act_Register.this;
        prefs = new AppPrefs(context);
        directionHelper = new RtlHelper(context);
        // Parses the same inline default JSON as the gallery screen when "pref_setting" has not
        // been stored.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Lollipop and above: tint the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Applies the same '#' plus stored hex pattern as every colour lookup in this class.
            window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        setContentView(R.layout.act_register);
        translator = new com.mr2app.multilan.Translator(this, prefs.getInt("pref_language", 1));
        // Runs after setContentView so that the views to translate already exist under the decor
        // view.
        translator.applyTo(getWindow().getDecorView().getRootView());
        // initViews goes first because setupListeners and applyColors both use the fields it
        // assigns.
        initViews();
        setupListeners();
        applyColors();
    }

    private void initViews() {
        textTypeface = AppPrefs.getFont(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        mailField = (AppCompatEditText) findViewById(R.id.act_register_edt_mail);
        mailField.setTypeface(textTypeface);
        usernameField = (AppCompatEditText) findViewById(R.id.act_register_edt_username);
        usernameField.setTypeface(textTypeface);
        passwordField = (AppCompatEditText) findViewById(R.id.act_register_edt_pas);
        passwordField.setTypeface(textTypeface);
        confirmPasswordField = (AppCompatEditText) findViewById(R.id.act_register_edt_pas2);
        confirmPasswordField.setTypeface(textTypeface);
        registerButton = (Button) findViewById(R.id.act_register_btn_register);
        registerButton.setTypeface(textTypeface);

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(textTypeface);
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setTypeface(textTypeface);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconTypeface);
        // This glyph is overwritten by the direction check at the end of initViews, so the final
        // back icon depends only on isRtl.
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        titleIcon = (TextView) findViewById(R.id.bar_img_title);
        titleIcon.setTypeface(iconTypeface);
        titleIcon.setText(getResources().getString(R.string.font_awesome_pfile));

        ruleLayout = (LinearLayout) findViewById(R.id.act_register_rlrule);
        ruleIcon = (ImageView) findViewById(R.id.act_register_icrule);
        ruleText = (TextView) findViewById(R.id.act_register_txtrule);
        ruleText.setTypeface(textTypeface);
        // With the rule disabled, the row is hidden and acceptance is preset to true. Otherwise
        // the row shows the configured rule text.
        if (!settings.getRule().enabled) {
            ruleLayout.setVisibility(View.GONE);
            ruleAccepted = true;
        } else {
            ruleText.setText(settings.getRule().text);
        }
        ((RelativeLayout) findViewById(R.id.act_register)).setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_MAIN_BG)));

        if (directionHelper.isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

    }

    private void setupListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, and the first failure shows a toast and ends the
                // click: empty username, empty email, email format per EmailValidator, empty
                // password, empty confirmation, passwords that differ, rule not accepted.
                // Emptiness is tested with equals(""), so text made only of spaces passes. For the
                // rule message, the translated string has its '#' replaced by the rule text.
                if (usernameField.getText().toString().equals(""))
                    Toast.makeText(context, getResources().getString(R.string.act_register_edt_user_isnull), Toast.LENGTH_SHORT).show();
                else if (mailField.getText().toString().equals(""))
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_email_isnull)), Toast.LENGTH_SHORT).show();
                else if (!EmailValidator.isValid(mailField.getText().toString()))
                    Toast.makeText(context, translator.translate("ایمیل صحیح نمی باشد."), Toast.LENGTH_SHORT).show();
                else if (passwordField.getText().toString().equals(""))
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_pas_isnull)), Toast.LENGTH_SHORT).show();
                else if (confirmPasswordField.getText().toString().equals(""))
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_pas2_isnull)), Toast.LENGTH_SHORT).show();
                else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_edt_compare_pass)), Toast.LENGTH_SHORT).show();
                else if (!ruleAccepted)
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.alert_send_tickets_str_txtrule)).replace("#", ruleText.getText().toString()), Toast.LENGTH_SHORT).show();
                else {
                    // Sends the username, email and password through parameters built by ApiUrls.
                    // The handlers below that receive a LoadingDialog dismiss it before anything
                    // else. The plain onResponse does nothing.
                    ApiRequest request = new ApiRequest(context, ApiUrls.getRegisterUrl(), ApiUrls.buildRegisterParams(usernameField.getText().toString(), mailField.getText().toString(), passwordField.getText().toString()), true);
                    // The callback is assigned before execute() so that the reply has somewhere to
                    // go.
                    request.callback = new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(String result, int type) {

                        }

                        @Override
                        public void onFailureWithLoader(Exception ex, int type, LoadingDialog dialog) {
                            // Connection failure: two translated error strings are joined with a
                            // newline in a single toast.
                            dialog.dismiss();
                            Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }

                        @Override
                        public void onResponseWithLoader(String result, int type, LoadingDialog dialog) {
                            dialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(result);
                                JSONObject store = new JSONObject();
                                // An "error" value of 1 is handled as success. A value of 0 is a
                                // rejection, and its "msg" is shown untranslated. Any other value
                                // gets the server-error toast. A missing key or invalid JSON
                                // throws inside this try and lands in the catch, which shows the
                                // same server-error toast.
                                if (json.getInt("error") == 1) {
                                    JSONObject userdata = json.getJSONObject("user");
                                    // The password typed on this screen is added to the returned
                                    // user object under ApiUrls.PASSWORD_KEY, and "user_login" is
                                    // copied from "username".
                                    userdata.put(ApiUrls.PASSWORD_KEY, passwordField.getText().toString());
                                    userdata.put("user_login", userdata.getString("username"));
                                    // One user object is stored under both "customer" and "meta".
                                    // For example, a reply user {"username":"a"} is saved with
                                    // "user_login":"a" and the typed password added, in both
                                    // places.
                                    store.put("customer", userdata);
                                    store.put("meta", userdata);
                                    prefs.putString("pref_info_login", store.toString());
                                    Toast.makeText(context, translator.translate(getResources().getString(R.string.act_register_str_ResultApi_1)), Toast.LENGTH_SHORT).show();
                                    // Hands result code 9002, with the launching intent as its
                                    // data, to whichever activity started this one for a result.
                                    setResult(9002, getIntent());
                                    finish();
                                } else if (json.getInt("error") == 0) {
                                    Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Exception ex, int type) {
                            // The plain failure path only logs and shows no toast.
                            ex.printStackTrace();
                        }
                    };
                    request.execute();
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult leaves the result as RESULT_CANCELED for a caller
                // waiting on one.
                finish();
            }
        });
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the rule's URL from settings in Act_Webview. Tapping the text does not
                // change acceptance; only the icon does.
                startActivity(new Intent(Act_Register.this, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, settings.getRule().url));
            }
        });
        ruleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles acceptance. When accepted, the rule text takes the CLR_ACT_BG colour and
                // the box shows filled. Otherwise the text returns to its colour resource and the
                // box shows empty.
                if (!ruleAccepted) {
                    ruleText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
                    ruleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_box_black_24dp));
                    ruleAccepted = true;

                } else {
                    ruleText.setTextColor(getResources().getColor(R.color.color_text_act_send));
                    ruleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_box_outline_blank_black_24dp));
                    ruleAccepted = false;
                }

            }
        });
    }

    /**
     * Colours the bar, its texts and icons, and the register button from settings.
     * Color.parseColor throws IllegalArgumentException if a '#'-prefixed stored value is not a
     * valid hex colour such as "#ffffff".
     */
    private void applyColors() {

        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        backText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        titleText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        titleIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));

        // The button uses the bar's background and text colours, so it matches the bar.
        registerButton.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        registerButton.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
    }
}
