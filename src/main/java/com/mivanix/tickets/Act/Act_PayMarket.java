/*
 * Runs one in-app purchase for the SKU passed in the "ext_sku" extra and reports it to the server.
 * onCreate reads the extras, builds the views with the buy button disabled and calls setupBilling.
 * After billing setup, an inventory query fills the title and description and enables the button.
 * A click starts the purchase flow. purchaseFinishedListener passes a successful purchase of the
 * same SKU to verification, and purchaseVerifyListener adds the transaction id to purchaseData and
 * posts it. When the server's "action" is true the screen closes with RESULT_OK. onActivityResult
 * restarts setup when the login screen returns OK and hands other results to billingHelper.
 */
package com.mivanix.tickets.Act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.billing.BillingHelper;
import com.mivanix.tickets.billing.BillingInventory;
import com.mivanix.tickets.billing.BillingPurchase;
import com.mivanix.tickets.billing.BillingResult;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_PayMarket extends AppCompatActivity {
    // The helper object
    BillingHelper              billingHelper;
    /**
     * Starts empty and is replaced from the "ext_in" extra in onCreate. If that string fails to
     * parse it stays empty, and "transaction_id" is added to it after verification.
     */
    JSONObject                 purchaseData=new JSONObject();
    Context                    context;
    AppPrefs                   prefs;
    // Does the user have the premium upgrade?
    boolean                    isPremium=false;
    private Typeface           textTypeface;
    private Typeface           iconTypeface;
    RtlHelper                  rtlHelper;

    //AppSettings
    AppSettings appSettings;

    Button buyButton;

    TextView subjectText;
    TextView descriptionText;
    String sku;

    ProgressView progressView;

    /**
     * Failed purchases are logged and dropped. Purchases for any SKU other than the current one
     * are ignored.
     */
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {

            if (result.isFailure()) {
                Log.d("tagg","Error purchasing: " + result);
                return;
            }

            if (purchase.getSku().equals(sku)) {
                billingHelper.verifyPurchase(purchase,purchaseVerifyListener);

            }
        }
    };


    /**
     * Only a successful verification leads to the server call. Any other result ends silently.
     */
    BillingHelper.PurchaseVerifyListener purchaseVerifyListener = new BillingHelper.PurchaseVerifyListener() {
            @Override
            public void onVerifyFinished(BillingPurchase purchase, BillingResult result) {
                // اگر نقد کردن با موفقیت بود در سرور رکورد را ویرایش کنید

                if (result.isSuccess()){
                    try {
                        // If the put fails, the exception is logged and the request is still sent
                        // with whatever purchaseData already holds.
                        purchaseData.put("transaction_id", purchase.getTransactionId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ApiRequest apiRequest= new ApiRequest(Act_PayMarket.this, ApiUrls.verifyPaymentUrl(),ApiUrls.paymentParams(purchaseData),false);
                    apiRequest.callback = new ApiRequest.ApiCallback() {
                        @Override
                        public void onResponse(String result, int status) {
                            try {
                                // Expects a reply shaped like {"action":true,"msg":"..."}. The
                                // message toast is shown whether action is true or false, while a
                                // missing key throws JSONException, which is logged, and no toast
                                // appears.
                                JSONObject data=new JSONObject(result);
                                if(data.getBoolean("action")){
                                    // The result is set before finish() so the calling activity
                                    // receives RESULT_OK.
                                    Act_PayMarket.this.setResult(RESULT_OK);
                                    finish();
                                }
                                Toast.makeText(context,data.getString("msg"),Toast.LENGTH_SHORT).show();

                            }catch (JSONException e){
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(Exception error, int status) {

                        }

                        @Override
                        public void onFailureWithLoader(Exception error, int status, LoadingDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onResponseWithLoader(String result, int status, LoadingDialog dialog) {
                            // The loader variant dismisses its dialog before parsing, so the
                            // dialog closes even when the reply is malformed. On success it leaves
                            // through onBackPressed rather than finish.
                            dialog.dismiss();
                            try {
                                JSONObject data=new JSONObject(result);
                                if(data.getBoolean("action")){
                                    Act_PayMarket.this.setResult(RESULT_OK);
                                    onBackPressed();
                                }
                                Toast.makeText(context,data.getString("msg"),Toast.LENGTH_SHORT).show();

                            }catch (JSONException e){
                                e.printStackTrace();

                            }

                        }

                    };
                    apiRequest.execute();

                }


            }


    };

    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {

            try {
                Log.d("tagg","Query inventory finished.");
                if (result.isFailure()) {

                    Log.d("tagg","Failed to query inventory: " + result);
                    // Response code 6 is handled specially. With the feature flag on, the login
                    // screen is opened with request code 2, which onActivityResult uses to rerun
                    // setup; with the flag off, a fixed message is shown.
                    if (result.getResponse() == 6) {
                        if (FeatureFlags.isEnabled("F-bazar-in-app-purchase")) {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse("bazaar://login"));
                            // Restricting the intent to one package means that if the package is
                            // not installed, startActivityForResult throws, and the exception is
                            // swallowed by the catch around this listener.
                            myIntent.setPackage("com.farsitel.bazaar");
                            startActivityForResult(myIntent, 2);
                        }
                        else {
                            Toast.makeText(context,"\u06a9\u0627\u0631\u0628\u0631 \u062f\u0627\u062e\u0644 \u0627\u067e\u0644\u06cc\u06a9\u06cc\u0634\u0646 \u0645\u0627\u06cc\u06a9\u062a \u0644\u0627\u06af\u06cc\u0646 \u0646\u06cc\u0633\u062a",Toast.LENGTH_SHORT).show();


                        }

                    }

                } else {

                    Log.d("tagg","Query inventory was successful.");

                    // Do we have the premium upgrade?
                    isPremium = inv.hasPurchase(sku);
                    // If the SKU has no details, the spinner keeps running and both texts stay
                    // blank, but the buy button is still enabled below.
                    if(inv.getSkuDetails(sku) != null){
                        progressView.stop();
                        // Each text is a label line followed by the store's value, for example
                        // "<des_sku>\n<description>".
                        descriptionText.setText(String.format("%s\n%s", getResources().getString(R.string.des_sku),inv.getSkuDetails(sku).getDescription()));
                        subjectText.setText(String.format("%s\n%s", getResources().getString(R.string.subject_sku),inv.getSkuDetails(sku).getTitle()));
                    }
                    // This is the only place the buy button is enabled, so a failed inventory
                    // query leaves it disabled.
                    buyButton.setEnabled(true);
                    Log.d("tagg","User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));



                }

                Log.d("tagg","Initial inventory query finished; enabling main UI.");
            }catch (Exception e)
            {

            }
        }
    };


    private void initViews(){
        // The text font comes from the base context here, while the rest of the class uses the
        // activity context.
        textTypeface= AppPrefs.getFont(getBaseContext());
        iconTypeface= Typeface.createFromAsset(getAssets(),"font/fontawesome-webfont.ttf");

        RelativeLayout bar=(RelativeLayout)findViewById(R.id.bar);
        //backgroud color
        bar.setBackgroundColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_BG)));

        //Back icon
        LinearLayout backLayout=(LinearLayout)findViewById(R.id.bar_rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView backText= (TextView) findViewById(R.id.bar_txt_back);
        TextView backIcon= (TextView) findViewById(R.id.bar_img_back);

        backIcon.setTypeface(iconTypeface);
        // بر حسب راست چین بودن یا نبودن زبان متن لوگو تغییر میکند
        if (rtlHelper.isRtl())
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        //Share icon
        TextView shareText=(TextView)findViewById(R.id.bar_txt_share);
        TextView shareIcon=(TextView)findViewById(R.id.bar_img_share);
        shareIcon.setTypeface(iconTypeface);

        //Fonts
        backText.setTypeface(textTypeface);
        shareText.setTypeface(textTypeface);

        backText.setTextColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        shareText.setTextColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        shareIcon.setTextColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_TEXT)));

        buyButton=findViewById(R.id.btn_buy);
        // Stays disabled until a successful inventory query, so a purchase cannot start before
        // billing is set up.
        buyButton.setEnabled(false);
        buyButton.setTypeface(textTypeface);
        buyButton.setBackgroundColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_BG)));
        buyButton.setTextColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_TEXT)));



        descriptionText=findViewById(R.id.pay_market_des);
        descriptionText.setTypeface(textTypeface);

        subjectText=findViewById(R.id.pay_market_subject);
        subjectText.setTypeface(textTypeface);

        progressView=(ProgressView)findViewById(R.id.pay_market_pview);
        // Stopped only when the inventory returns details for the SKU.
        progressView.start();
    }
    private void setupBilling(){
        // The public key comes from a string resource, and BillingHelper receives it for purchase
        // checks.
        String base64EncodedPublicKey = context.getResources().getString(R.string.encodedpublickey_market);
        billingHelper=new BillingHelper(Act_PayMarket.this, base64EncodedPublicKey);
        Log.d("tagg","Starting setup.");
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                try {

                    Log.d("tagg","Setup finished.");

                    // A failed setup is only logged, and the inventory query below is still
                    // attempted.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("tagg","Problem setting up In-app Billing: " + result);

                    }

                    // The query covers just the current SKU.
                    ArrayList<String> skuList=new ArrayList<>();
                    skuList.add(sku);

                    if (billingHelper != null)      {
                        billingHelper.queryInventory(true,skuList, inventoryListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tagg","onActivityResult(" + requestCode + "," + resultCode + "," + data);

        switch (requestCode){
            // Request code 2 comes from the login intent started in inventoryListener. On
            // RESULT_OK setupBilling runs again and creates a new BillingHelper.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setupBilling();
                    break;
                }
                // otherwise falls through to the billing helper


            default:
                // Pass on the activity result to the helper for handling
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else {
                    Log.d("tagg","onActivityResult handled by IABUtil.");
                }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=Act_PayMarket.this;

        prefs=new AppPrefs(context);
        rtlHelper=new RtlHelper(this);

        //////// appSetting
        appSettings =new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#"+appSettings.getColor(AppSettings.CLR_ACT_BG)));
        }

        setContentView(R.layout.act_pay_market);

        // The launching intent must carry extras; getExtras() is dereferenced directly for both
        // "ext_sku" and "ext_in".
        sku= getIntent().getExtras().getString("ext_sku");

        try {
            purchaseData = new JSONObject(getIntent().getExtras().getString("ext_in"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // initViews must run before setupBilling because the inventory callback writes to views
        // and progressView that it assigns.
        initViews();

        setupBilling();

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase with request code 1000 and a fixed payload. The outcome
                // comes back through onActivityResult to billingHelper and then to
                // purchaseFinishedListener.
                billingHelper.launchPurchaseFlow(Act_PayMarket.this, sku, 1000,
                        purchaseFinishedListener, "payload-string");
            }
        });


    }




}
