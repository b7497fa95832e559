/*
 * Builds a purchase screen for one ad from the ad JSON passed in the intent and from the login and
 * theme JSON kept in AppPrefs. onCreate parses the ad and the stored customer, binds the views,
 * wires the click handlers, and sets theme colours and section visibility from the ad status and
 * the app settings. onResume then calls checkLogin, whose successful answer rewrites
 * pref_info_login and calls loadLadder to show the bump count. The ladder buttons check the ad
 * with the server, let the user pick an order in ExtensionDialog, place that order and open
 * PaymentChoiceDialog for web or market payment. The extension button is handled by
 * BuyOptionClickListener, which reads this activity's package-private fields directly.
 */
package com.mivanix.tickets.Act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.PaymentChoiceDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.api.PassRequestBuilder;
import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.TicketParser;
import com.mivanix.tickets.dialogs.ExtensionDialog;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.AppSettingsReader;
import com.mivanix.tickets.models.OrderData;
import com.mivanix.tickets.models.PaymentArgs;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen offering paid options for one ad: ladder (bump), extension and special. The ad comes in
 * as JSON under EXTRA_JSON_TICKETS, and the loader stays up until the login refresh started in
 * onResume answers or fails.
 */
public class Act_OrderAds extends AppCompatActivity {

    //firstSection
    CustomerInfo customerInfo;
    Context context;
    /**
     * textFont comes from AppPrefs, while the two icon faces are loaded from assets and render the
     * glyph strings set on the icon TextViews.
     */
    Typeface textFont, iconFont, ladderIconFont;
    /**
     * Ad parsed from EXTRA_JSON_TICKETS in onCreate. Its id, status and extend time drive the
     * requests and the visibility rules in applyThemeColors.
     */
    Ticket orderItem;
    AppPrefs prefs;
    RtlHelper layoutDirectionHelper;
    /**
     * Second reader over the same pref_setting JSON as themeSettings, used for the special price,
     * currency, payment flag and extension availability. BuyOptionClickListener also reads it when
     * the extension button is clicked.
     */
    AppSettingsReader appSettingsReader;
    /**
     * Bumps left for the customer, read by loadLadder. If reading fails, it keeps whatever value
     * it held before, which is 0 on the first run.
     */
    int bumpCount = 0;
    Translator translator;
    /**
     * Supplies the hex colours for every themed view and the ladderEnabled flag that can hide
     * infoLayout.
     */
    AppSettings themeSettings;
    LinearLayout backButtonLayout;

    //loader
    RelativeLayout loaderLayout;
    /**
     * Spinner inside loaderLayout. It is started in initViews and stopped only by the plain
     * onResponse and onFailure callbacks of checkLogin.
     */
    ProgressView loaderProgress;

    //bar
    TextView barTitle, barBackText, barBackIcon;


    //ladder
    TextView ladderSubject, ladderCount, ladderBuyButton, ladderDonateButton, ladderDescription, ladderIcon;
    /**
     * infoLayout is hidden when the theme's ladderEnabled value is "0".
     */
    ConstraintLayout ladderLayout, infoLayout;

    //extension
    TextView extensionSubject, extensionPrice, extensionBuyButton, extensionDescription, extensionIcon;
    /**
     * extensionSection is shown only when the settings report an extension and payments are
     * enabled.
     */
    ConstraintLayout extensionLayout, extensionSection;

    //special
    TextView specialSubject, specialPrice, specialBuyButton, specialDescription, specialIcon;
    ConstraintLayout specialLayout;

    /**
     * Key under which callers put the ad JSON string. onCreate passes that string to
     * TicketParser.parse.
     */
    public static String EXTRA_JSON_TICKETS = "ext_json_tickets";

    /**
     * Request code 100 is the one both market-payment flows pass to startActivityForResult for
     * Act_PayMarket. A RESULT_OK from it closes this screen through onBackPressed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            this.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = Act_OrderAds.this;
        prefs = new AppPrefs(context);
        layoutDirectionHelper = new RtlHelper(context);
        // The fallback JSON is used when pref_setting has not been stored yet. It supplies default
        // colours, e.g. clr_act_bg "ce3b3c" for the bar and the status bar.
        themeSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        translator = new Translator(Act_OrderAds.this, prefs.getInt("pref_language", 1));
        // Takes the same pref_setting string and fallback as themeSettings, read through a second
        // parser for the settings that are not colours.
        appSettingsReader = new AppSettingsReader(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        // Window.setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must
        // be set for the colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour values are stored without the leading '#', so it is prepended before
            // Color.parseColor. A malformed value makes parseColor throw IllegalArgumentException.
            window.setStatusBarColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));//status bar or the time bar at the top
        }
        setContentView(R.layout.act_orderads);
        // The translator walks the inflated view tree, so it has to run after setContentView.
        // Texts set later in code are passed through translator.translate one by one.
        translator.applyTo(getWindow().getDecorView().getRootView());
        try {
            // Only a JSONException from the parser is caught here. On that path orderItem stays
            // null.
            String ticket = getIntent().getExtras().getString(EXTRA_JSON_TICKETS);
            orderItem = TicketParser.parse(ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // customerInfo is set only here, not by checkLogin. The ids and token used by the buy
            // handlers therefore come from the login stored before this screen opened. If nothing
            // parseable is stored, the parse throws and customerInfo stays null.
            JSONObject json = new JSONObject(prefs.getString("pref_info_login", ""));
            customerInfo = new CustomerInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The order of these calls matters: setListeners and applyThemeColors use the views that
        // initViews finds, and applyThemeColors also reads orderItem.
        initViews();
        setListeners();
        applyThemeColors();

    }

    /**
     * Looks up and styles the views. It also makes the loader visible and starts its spinner,
     * which stays up until checkLogin answers.
     */
    private void initViews() {
        textFont = AppPrefs.getFont(context);
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        ladderIconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome_full.ttf");
        //loader
        loaderLayout = (RelativeLayout) findViewById(R.id.rl_loder);
        loaderLayout.setVisibility(View.VISIBLE);
        loaderProgress = (ProgressView) findViewById(R.id.pview_loder);
        loaderProgress.start();
        //bar
        barTitle = (TextView) findViewById(R.id.bar_txt_orderasd);
        barBackText = (TextView) findViewById(R.id.bar_txt_back);
        barBackIcon = (TextView) findViewById(R.id.bar_img_back);
        barTitle.setTypeface(textFont);
        barBackText.setTypeface(textFont);
        barBackIcon.setTypeface(iconFont);
        barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        // RtlHelper decides which arrow glyph points backwards: font_awesome_back for
        // right-to-left layouts and font_awesome_back_ltr otherwise.
        if (layoutDirectionHelper.isRtl()) {
            // right-to-left
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            // left-to-right
            barBackIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        backButtonLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        //-------------------

        //first section
        infoLayout = (ConstraintLayout) findViewById(R.id.cl_1);
        //ladder
        ladderLayout = (ConstraintLayout) findViewById(R.id.cl_ladder);
        ladderIcon = (TextView) findViewById(R.id.ico_laddre);
        // The ladder icon uses the full FontAwesome face, while the extension and special icons
        // use the webfont face.
        ladderIcon.setTypeface(ladderIconFont);
        ladderSubject = (TextView) findViewById(R.id.txt_ladder_subject);
        ladderCount = (TextView) findViewById(R.id.txt_ladder_numladder);
        ladderBuyButton = (TextView) findViewById(R.id.txt_ladder_btnbuy);
        ladderDonateButton = (TextView) findViewById(R.id.txt_ladder_btndon);
        ladderDescription = (TextView) findViewById(R.id.txt_ladder_des);

        ladderSubject.setTypeface(textFont);
        ladderCount.setTypeface(textFont);
        ladderBuyButton.setTypeface(textFont);
        ladderDescription.setTypeface(textFont);
        ladderDonateButton.setTypeface(textFont);
        //--------------------


        //extension
        extensionSection = (ConstraintLayout) findViewById(R.id.cl_3);

        extensionLayout = (ConstraintLayout) findViewById(R.id.cl_exension);
        extensionIcon = (TextView) findViewById(R.id.ico_extension);
        extensionIcon.setTypeface(iconFont);
        extensionSubject = (TextView) findViewById(R.id.txt_ext_subject);
        extensionPrice = (TextView) findViewById(R.id.txt_ext_price);
        extensionBuyButton = (TextView) findViewById(R.id.txt_ext_btnbuy);
        extensionDescription = (TextView) findViewById(R.id.txt_ext_des);

        extensionSubject.setTypeface(textFont);
        extensionPrice.setTypeface(textFont);
        extensionBuyButton.setTypeface(textFont);
        extensionDescription.setTypeface(textFont);
        //--------------------

        //second section
        specialLayout = (ConstraintLayout) findViewById(R.id.cl_spical);
        specialIcon = (TextView) findViewById(R.id.ico_spical);
        specialIcon.setTypeface(iconFont);
        specialSubject = (TextView) findViewById(R.id.txt_spical_subject);
        specialPrice = (TextView) findViewById(R.id.txt_spical_price);
        specialBuyButton = (TextView) findViewById(R.id.txt_spical_btnbuy);
        specialDescription = (TextView) findViewById(R.id.txt_spical_des);

        specialSubject.setTypeface(textFont);
        specialPrice.setTypeface(textFont);
        specialBuyButton.setTypeface(textFont);
        specialDescription.setTypeface(textFont);
        //--------------------
    }

    /**
     * Reads "bump" from the meta object of the login JSON that checkLogin has just stored. With 0,
     * the count and donate button are hidden and buy is shown. Otherwise '#' in the ladder_count text is
     * replaced by the number, e.g. "# left" with 3 becomes "3 left", the count shows, and donate replaces buy.
     */
    private void loadLadder() {
        try {
            JSONObject json = new JSONObject(prefs.getString("pref_info_login", ""));
            // In the branch without F-register, checkLogin stores the user object as meta too, so
            // bump is read from that user object. A missing meta or bump throws, and the catch
            // leaves bumpCount unchanged.
            bumpCount = new CustomerInfo(json).getMeta().getInt("bump");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bumpCount == 0) {
            ladderCount.setText(getResources().getString(R.string.no_ladder_available));
            ladderCount.setVisibility(View.GONE);
            ladderDonateButton.setVisibility(View.GONE);
            ladderBuyButton.setVisibility(View.VISIBLE);
        } else {
            ladderCount.setText(translator.translate(getResources().getString(R.string.ladder_count)).replace("#", "" + bumpCount));
            ladderCount.setVisibility(View.VISIBLE);
            ladderDonateButton.setVisibility(View.VISIBLE);
            ladderBuyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in again with the stored credentials on every resume to refresh the saved login JSON
     * and the bump count. The "F-register" flag picks between two server APIs with different
     * response shapes. The answer and a failed connection both hide the loader.
     */
    private void checkLogin() {
        // The stored credentials are sent as they are, and the server's error code decides which
        // message follows.
        final String username = prefs.getString("pref_userlogin", "");
        final String password = prefs.getString("pref_passlogin", "");
        if (FeatureFlags.isEnabled("F-register")) {
            // The requests in checkLogin are built with false and handle their result in
            // onResponse and onFailure, which hide the page loader. The requests built with true
            // in this file handle results only in the WithLoader callbacks, whose LoadingDialog
            // they dismiss.
            ApiRequest request = new ApiRequest(Act_OrderAds.this, PassRequestBuilder.loginUrl(),
                    PassRequestBuilder.loginParams(username, password), false);
            request.callback = new ApiRequest.ApiCallback() {
                public void onResponse(String result, int requestCode) {
                    try {
                        // The loader is hidden before parsing, so a malformed answer still removes
                        // it and then reaches the catch, which shows a server_error toast.
                        loaderProgress.stop();
                        loaderLayout.setVisibility(View.GONE);
                        JSONObject json = new JSONObject(result);
                        int error = json.getInt("error");
                        // error 1 is success. -2 and -3 are shown as an invalid user and an
                        // invalid password, and any other code is shown as a server error.
                        if (error == 1) {
                            JSONObject customer = json.getJSONObject("customer");
                            // The credentials are added to the customer object, which is then put
                            // back. id, username and email are copied to the top level, so the
                            // saved JSON holds them both inside customer and at the root. A
                            // missing id or email throws before anything is saved.
                            customer.put("username", username);
                            customer.put("pass", password);

                            json.remove("customer");
                            json.put("customer", customer);
                            json.put("id", customer.getString("id"));
                            json.put("username", customer.getString("username"));
                            json.put("email", customer.getString("email"));
                            prefs.putString("pref_info_login", json.toString());
                            // loadLadder runs only after the new JSON is saved, because it reads
                            // bump back from pref_info_login.
                            loadLadder();
                        } else if (error == -2) {
                            Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();
                        } else if (error == -3) {
                            Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                }

                public void onFailure(Exception exception, int requestCode) {
                    loaderProgress.stop();
                    loaderLayout.setVisibility(View.GONE);
                    Toast.makeText(Act_OrderAds.this, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();

                }

                public void onFailureWithLoader(Exception exception, int requestCode, LoadingDialog instanceLoader) {
                    instanceLoader.dismiss();
                    Toast.makeText(Act_OrderAds.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                }

                public void onResponseWithLoader(String result, int requestCode, LoadingDialog instanceLoader) {
                    instanceLoader.dismiss();
                }
            };
            request.execute();
        } else {
            ApiRequest request = new ApiRequest(Act_OrderAds.this, ApiUrls.loginUrl(), ApiUrls.loginParams(username, password),
                    false);
            request.callback = new ApiRequest.ApiCallback() {
                public void onResponse(String result, int requestCode) {
                    try {
                        loaderProgress.stop();
                        loaderLayout.setVisibility(View.GONE);

                        JSONObject json = new JSONObject(result);
                        // A fresh object is saved instead of the raw answer, so nothing else from
                        // the response is kept.
                        JSONObject jsonout = new JSONObject();
                        int error = json.getInt("error");
                        if (error == 1) {
                            JSONObject customer = json.getJSONObject("user");
                            // The password goes under ApiUrls.PASSWORD_KEY and the name under
                            // user_login, not under the username and pass keys written by the
                            // other branch.
                            customer.put(ApiUrls.PASSWORD_KEY, password);
                            customer.put("user_login", username);

                            jsonout.put("customer", customer);
                            // The same user object is stored as both customer and meta, which is
                            // where loadLadder looks for bump.
                            jsonout.put("meta", customer);
                            prefs.putString("pref_info_login", jsonout.toString());
                            loadLadder();
                        } else if (error == 0) {
                            Toast.makeText(context, translator.translate(getResources().getString(R.string.act_login_str_ResultApi_0)), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorServer)), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                public void onFailure(Exception exception, int requestCode) {
                    loaderProgress.stop();
                    loaderLayout.setVisibility(View.GONE);
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    exception.printStackTrace();
                }

                public void onFailureWithLoader(Exception exception, int requestCode, LoadingDialog instanceLoader) {
                    instanceLoader.dismiss();
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" + translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                    exception.printStackTrace();
                }

                public void onResponseWithLoader(String result, int requestCode, LoadingDialog instanceLoader) {
                    instanceLoader.dismiss();
                }
            };
            request.execute();
        }
    }


    /**
     * The ladder buy and donate buttons share one listener, and loadLadder shows only one of them
     * at a time. The extension button's logic lives in BuyOptionClickListener.
     */
    private void setListeners() {
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ladderBuyButton.setOnClickListener(buyClickListener);
        ladderDonateButton.setOnClickListener(buyClickListener);
        specialBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "ویژه آگهی", Toast.LENGTH_SHORT).show();
            }
        });
        extensionBuyButton.setOnClickListener(new BuyOptionClickListener(this));
    }

    /**
     * Runs the ladder flow in two steps. First a check request goes out for this ad and customer.
     * When the answer is result false with error 0, an ExtensionDialog lets the user choose an
     * order, and the choice is sent as a ladder order.
     */
    View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiRequest request = new ApiRequest(Act_OrderAds.this, ApiUrls.ladderCheckUrl(), ApiUrls.ladderCheckParams(
                    String.valueOf(orderItem.getId()), customerInfo.getId()), true);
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
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.ErrorConnection)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseWithLoader(String response, int code, LoadingDialog loading) {
                    loading.dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only result false together with error 0 opens the order picker. Any
                        // other combination just shows the server's msg.
                        if (!jsonObject.getBoolean("result") && jsonObject.getInt("error") == 0) {
                            new ExtensionDialog(new ExtensionDialog.DialogCallback() {
                                @Override
                                public void onDismiss() {
                                }

                                @Override
                                public void onSelect(OrderData order) {
                                    ApiRequest request = new ApiRequest(context,
                                            ApiUrls.ladderOrderUrl(), ApiUrls.ladderOrderParams(orderItem.getId(), order.getId(), customerInfo.getId()), true);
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
                                            e.printStackTrace();
                                        }

                                        @Override
                                        public void onResponseWithLoader(String response, int code, LoadingDialog loading) {
                                            loading.dismiss();
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // Only result "2" leads to payment. total, post_id
                                                // and order_id must all be present; otherwise the
                                                // JSONException is logged and no dialog opens.
                                                if (jsonObject.getString("result").equals("2")) {
                                                    String totalPrice = jsonObject.getString("total");
                                                    final int postId = jsonObject.getInt("post_id");
                                                    final int orderId = jsonObject.getInt("order_id");
                                                    Dialog dialog = new PaymentChoiceDialog(Act_OrderAds.this, new PaymentChoiceDialog.PaymentChoiceListener() {
                                                        @Override
                                                        public void onWebPayment(String sku) {
                                                            // Web payment opens, in Act_Webview, the full
                                                            // payment URL built from the order id, the chosen
                                                            // sku and the customer token. It uses a plain
                                                            // startActivity, so its result does not close this
                                                            // screen.
                                                            startActivity(new Intent(context, Act_Webview.class)
                                                                    .putExtra(Act_Webview.EXTRA_URL, ApiUrls.toFullUrl(
                                                                            ApiUrls.paymentUrl(String.valueOf(orderId), sku, customerInfo.getToken()))));
                                                        }

                                                        @Override
                                                        public void onMarketPayment(String sku) {
                                                            // Market payment uses request code 100, which
                                                            // onActivityResult turns into closing this screen on
                                                            // RESULT_OK. The ladder order passes empty strings
                                                            // for the three text fields and the picked order id
                                                            // as the last argument.
                                                            startActivityForResult(new Intent(Act_OrderAds.this, Act_PayMarket.class)
                                                                    .putExtra("ext_in", PaymentArgs.create(
                                                                            orderId, customerInfo.getId(), postId, "", "", "", String.valueOf(order.getId())
                                                                    ))
                                                                    .putExtra("ext_sku", sku), 100);
                                                        }
                                                    }, totalPrice);
                                                    // Backing out of the payment choice sets RESULT_OK
                                                    // for the caller, closes this screen and shows the
                                                    // cancelled-payment message.
                                                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            setResult(RESULT_OK);
                                                            finish();
                                                            Toast.makeText(
                                                                    Act_OrderAds.this,
                                                                    translator.translate(getResources().getString(R.string.alert_tickets_str_cancle_pay)),
                                                                    Toast.LENGTH_SHORT
                                                            ).show();
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    request.execute();
                                }
                            }).show(getSupportFragmentManager(), null);
                        }

                        // This toast follows every parsed answer, including the one that opened
                        // the dialog. An answer without msg throws here and is only logged.
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            request.execute();
        }
    };

    /**
     * Colours every themed view from themeSettings, then sets each section's visibility and
     * enabled state. These depend on the ad status, the stored server time, the special price, and
     * the payment and extension settings. orderItem must be parsed before this runs.
     */
    private void applyThemeColors() {
        loaderLayout.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_MAIN_BG)));
        ((RelativeLayout) findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));


        barBackText.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        barTitle.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));

        barBackIcon.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));


        ladderBuyButton.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        ladderBuyButton.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));

        ladderIcon.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));

        ladderDonateButton.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        ladderDonateButton.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));

        extensionBuyButton.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        extensionBuyButton.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));
        extensionIcon.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));

        specialBuyButton.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        specialBuyButton.setBackgroundColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));
        specialIcon.setTextColor(Color.parseColor("#" + themeSettings.getColor(AppSettings.CLR_ACT_BG)));


        //----------------------------------------------------------------
        if (!orderItem.getStatus().equals(Ticket.STATUS_ACTIVE)) {
            ladderLayout.setVisibility(View.VISIBLE);
            ladderBuyButton.setEnabled(false);
            ladderDonateButton.setEnabled(false);
        }

        if (orderItem.getStatus().equals(Ticket.STATUS_ACTIVE) ||
                orderItem.getStatus().equals(Ticket.STATUS_EXPIRED)) {
            // Compares the stored server time, or AppPrefs.DEFAULT_TIME when none is stored, with
            // the ad's extend time. Equal values take the else branch.
            if (prefs.getLong("pref_time_server", AppPrefs.DEFAULT_TIME) > orderItem.getExtendTime()) {
                extensionLayout.setVisibility(View.GONE);
                extensionBuyButton.setEnabled(true);
            } else {
                extensionLayout.setVisibility(View.VISIBLE);
                extensionBuyButton.setEnabled(false);
            }
        } else {
            extensionLayout.setVisibility(View.VISIBLE);
            extensionBuyButton.setEnabled(false);
        }

        // The price defaults to 0 when the setting is missing or not an integer. For example, a
        // value of "abc" is swallowed by the empty catch, so 0 is displayed and the price check
        // below fails.
        int specialPriceValue = 0;
        try {
            specialPriceValue = Integer.parseInt(appSettingsReader.getValue(AppSettingsReader.KEY_SPECIAL_PRICE));
        } catch (Exception e) {
        }
        // The price text is the formatted price, a space, and then the currency setting.
        specialPrice.setText(String.format("%s %s", Ticket.formatPrice(String.valueOf(specialPriceValue)),
                appSettingsReader.getValue(AppSettingsReader.KEY_CURRENCY)));

        // Boolean.valueOf is true only for the text "true", ignoring case, so any other payment
        // flag value counts as off.
        if (specialPriceValue > 0 && Boolean.valueOf(appSettingsReader.getValue(AppSettingsReader.KEY_PAYMENT_ENABLED))) {
            specialLayout.setVisibility(View.GONE);
            specialBuyButton.setEnabled(true);
        } else {
            specialLayout.setVisibility(View.VISIBLE);
            specialBuyButton.setEnabled(false);
        }

        // The same payment flag also gates the extension section, together with hasExtension.
        if (appSettingsReader.hasExtension() && Boolean.valueOf(appSettingsReader.getValue(AppSettingsReader.KEY_PAYMENT_ENABLED))) {
            extensionSection.setVisibility(View.VISIBLE);
        } else {
            extensionSection.setVisibility(View.GONE);
        }

        if (themeSettings.ladderEnabled.equals("0")) {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * checkLogin runs on every resume, including the first one after onCreate and each return from
     * another screen, so the bump count is refreshed each time.
     */
    @Override
    protected void onResume() {
        checkLogin();
        super.onResume();
    }
}
