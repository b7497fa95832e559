/*
 * Splash screen that registers the device and loads the remote configuration before moving on.
 * onCreate applies the stored direction and settings, then exits at once when the launch flags are
 * exactly NEW_TASK|REORDER_TO_FRONT. Otherwise it starts push, runs fetchToken and calls
 * loadConfigAndProceed. fetchToken gets an InstanceID token off the UI thread, then posts device
 * and login details to the device endpoint and ignores the reply. loadConfigAndProceed rebuilds
 * the settings after ConfigLoader succeeds, waits the configured delay and then opens Act_Lang or
 * Act_Main, or opens Act_tryagain on failure.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.ronash.pushe.Pushe;

import com.google.android.gms.iid.InstanceID;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.ConfigLoader;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash Screen
 *
 */
public class Act_Splash extends AppCompatActivity {

    Context context;


    AppPrefs prefs;
    /**
     * Rebuilt in the config success callback, so the delay and later reads use what is stored at
     * that point.
     */
    AppSettings settings;

    /**
     * Assigned in onCreate before loading starts, because both config callbacks call stop() on it.
     */
    ProgressView progressView;



    //------------ GCM registration token
    String token = "";

    /**
     * InstanceID.getToken blocks, so it runs on a new thread. The token is written to the token
     * field and then read inside runOnUiThread.
     */
    private void fetchToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(Act_Splash.this);
                    token = instanceID.getToken( "YOUR_GCM_SENDER_ID", "GCM");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads manifest meta-data keyed by the package name plus ".app_id";
                            // the value is null if the entry is missing.
                            String appId = (String) readMetaData(getPackageName() +".app_id");
                            String deviceId = token;
                            String locale = Locale.getDefault().getLanguage();
                            String appVersion = "";
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                appVersion = pInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String deviceBrand = Build.MODEL;
                            String deviceSDK = Build.VERSION.RELEASE;
                            String userId ="";
                            String isLogin = "";
                            String password = "";
                            // The stored login JSON sets the login fields. Non-empty JSON gives
                            // isLogin "1", the customer id and the stored password. Empty JSON
                            // gives "0". If parsing fails, isLogin and userId stay "".
                            if (!prefs.getString("pref_info_login", "").equals("")) {
                                try {
                                    CustomerInfo customer = new CustomerInfo(new JSONObject(prefs.getString("pref_info_login", "")));
                                    isLogin = "1";
                                    userId = customer.getId()+"";
                                    password = prefs.getString("pref_userlogin","");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                isLogin = "0";
                            }
                            // Builds the device request; the callbacks below are all empty, so the
                            // response and any failure are discarded.
                            ArrayList<NameValuePair> params = ApiUrls.deviceParams(appId,deviceId,"1",locale,appVersion,deviceBrand,deviceSDK,isLogin,userId,password);

                            ApiRequest apiRequest = new ApiRequest(getApplication(), ApiUrls.deviceUrl(), params ,false);
                            apiRequest.callback = new ApiRequest.ApiCallback() {
                                @Override
                                public void onResponse(String result, int flag) {

                                }

                                @Override
                                public void onResponseWithLoader(String result, int flag,LoadingDialog dialog) {
                                }

                                @Override
                                public void onFailureWithLoader(Exception e, int flag,LoadingDialog dialog) {
                                }

                                @Override
                                public void onFailure(Exception e, int flag) {

                                }
                            };
                            apiRequest.execute();
                        }
                    });

                } catch (Exception e) {
                    // Any failure, including the token fetch itself, is only logged, and then no
                    // device request is sent.
                    Log.d("Place", "Failed to complete token refresh", e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hands control to ConfigLoader: success schedules navigation after the splash delay, and
     * failure opens the retry screen.
     */
    private void loadConfigAndProceed() {
        ConfigLoader loader = new ConfigLoader(this);
        loader.setCallback(new ConfigLoader.LoadCallback() {
            @Override
            public void onSuccess(int status) {
                try{
                    // Rebuilt from "pref_setting" as it stands now, with the same built-in
                    // fallback JSON as onCreate.
                    settings = new AppSettings(prefs.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
                    progressView.stop();


                    //-------------- Data Is Ready -----------
                    Thread thread = new Thread(new Runnable() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void run() {
                            Long delaySeconds = 0L;
                            try {
                                // The delay is in seconds, defaulting to "1" when the key is
                                // absent. For example, " 3 " trims to 3 and sleeps 3000 ms, while
                                // a non-numeric value throws and gives 0.
                                delaySeconds = Long.valueOf(settings.getValue(AppSettings.DELAY_KEY, "1").trim());
                            }catch (Exception ex){
                                delaySeconds = 0L;
                            }
                            try {

                                // Sleeps on the worker thread so the UI stays responsive;
                                // startActivity and finish are called from this thread too.
                                Thread.sleep(delaySeconds * 1000);

                                // Repeats onCreate's check: an intent whose flags are exactly
                                // NEW_TASK|REORDER_TO_FRONT does not navigate.
                                if (getIntent() != null &&
                                        getIntent().getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)){
                                    // Shows the language picker only when no language is stored
                                    // (the -1 default) and the "F-multi-lang" flag is on;
                                    // otherwise it opens Act_Main.
                                    if(prefs.getInt("pref_language",-1) == -1 && FeatureFlags.isEnabled("F-multi-lang"))
                                        startActivity(new Intent(Act_Splash.this, Act_Lang.class));
                                    else
                                        startActivity(new Intent(Act_Splash.this, Act_Main.class));
                                    finish();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                } catch (Exception e){
                    // Any exception while handling success goes to onFailure, so the user still
                    // reaches the retry screen.
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                // e may be null, so it is checked before the stack trace is printed.
                if (e != null) e.printStackTrace();
                progressView.stop();
                Intent intent = new Intent(Act_Splash.this, Act_tryagain.class);
                // NEW_TASK with CLEAR_TASK clears the current task, so Back from the retry screen
                // cannot return to this splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        loader.load();
    }

    /**
     * Returns the raw meta-data value for key, or null when the bundle is absent, the key is
     * missing or the lookup fails.
     */
    private Object readMetaData(String key) {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null)
                return bundle.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets up the window, the stored direction and the settings before setContentView. Device
     * registration and config loading both start here and run independently.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = this;
        prefs = new AppPrefs(context);
        RtlHelper rtlHelper = new RtlHelper(this);
        rtlHelper.applyDirection(prefs.getString("pref_direction", RtlHelper.DEFAULT_DIRECTION));
        settings = new AppSettings(prefs.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        // Compares the flags for exact equality, so an intent carrying any extra flag goes on
        // through the normal startup.
        if (getIntent().getFlags() == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
        {
            finish();
            return;
        }


        // setStatusBarColor requires API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#"+settings.getColor(AppSettings.CLR_ACT_BG)));
        }

        // Load setContentView
        setContentView(R.layout.act_splash);

        //-------------- Push service and token registration
        Pushe.initialize(this, true);
        // Runs alongside config loading; navigation never waits for it.
        fetchToken();




        AppPrefs.getFont(getBaseContext());

        // start loading
        progressView = (ProgressView) findViewById(R.id.act_splash_pview);
        progressView.start();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        // Background color from settings as hex without '#', e.g. "ffffff" becomes "#ffffff".
        layout.setBackgroundColor(Color.parseColor("#"+settings.getColor(AppSettings.CLR_MAIN_BG)));

        // progressView is assigned above this call because the config callbacks stop it.
        loadConfigAndProceed();

        // Load logo
        ImageView imgLogo = (ImageView) findViewById(R.id.act_splash_imgbg);

        try{
            // Picasso.load throws on an empty path, so a missing IMG_SPLASH value falls to the
            // catch, which shows the launcher icon at 256x256 pixels.
            Picasso.with(context).load(settings.getValue(AppSettings.IMG_SPLASH, "")).into(imgLogo);

        } catch (Exception e){

            imgLogo.getLayoutParams().width = 256;
            imgLogo.getLayoutParams().height = 256;
            imgLogo.setImageResource(R.drawable.ic_launcher);
        }

    }

    /**
     * Handles request code 124 only; any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode){
            case 124:

                // Both storage permissions start as granted and are overwritten by the returned
                // results, so one missing from the result arrays counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for storage permissions
                if (    perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                    // All Permissions Granted

                    loadConfigAndProceed();
                } else {
                    // Permission Denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and above a denial shows a toast and closes the splash; below
                        // API 23 a denial does nothing.
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults); break;

        }
    }
}
