/*
 * Shows the page named by the launching intent's url_link extra inside an AdvancedWebView, with a
 * toolbar colored from stored app settings, a back button and a share button. onCreate builds the
 * settings, then takes one of two paths. Telegram-style links are handed to another app and the
 * activity finishes. Every other URL gets the layout inflated and setupViews and setupListeners
 * run; a payment URL is then sent to an external app, and the rest load in the web view. A
 * FullscreenChromeClient subclass drives the progress bar and loading overlay and switches window
 * flags for fullscreen video. PageWebViewClient keeps web links in the view and sends other
 * schemes to the system.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.FullscreenChromeClient;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.WebJsInterface;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.AppInstalledChecker;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;
import com.rey.material.widget.ProgressView;

import im.delight.android.webview.AdvancedWebView;

public class Act_Webview extends AppCompatActivity {
    /**
     * The launching intent must carry this extra: onCreate, setupViews, the share button and
     * onBackPressed all read it through getIntent().getExtras() without a null check.
     */
    public static String EXTRA_URL = "url_link";
    //view
    AdvancedWebView webView;
    /**
     * loadingLayout is the overlay covering the page until load progress passes 60.
     */
    LinearLayout backButton, shareButton, loadingLayout;
    RelativeLayout toolbarLayout;
    ProgressView progressView;
    private TextView loadingText, barBackLabel, backIcon, shareText, shareIcon;
    private ProgressBar progressBar;
    //data
    private Typeface textFont, iconFont;
    private Context context;

    AppSettings settings;
    AppPrefs prefs;
    Translator multiLang;
    RtlHelper rtlHelper;

    /**
     * Kept as a field because setupViews creates it, installs it on the web view and attaches the
     * fullscreen listener to it.
     */
    private FullscreenChromeClient fullscreenClient;

    //region "setup views & listeners"*******************************************
    private void setupViews() {
        // The text font comes from AppPrefs; the icon font is needed because the toolbar icons are
        // font glyphs set as text.
        textFont = AppPrefs.getFont(getBaseContext());
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        toolbarLayout = findViewById(R.id.bar);
        // Settings store colors as bare hex digits, so '#' is prefixed before Color.parseColor; a
        // value it can't parse throws IllegalArgumentException.
        toolbarLayout.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));

        backButton = findViewById(R.id.bar_rl_back);
        shareButton = findViewById(R.id.bar_rl_share);

        loadingLayout = findViewById(R.id.actWebview_rlpbar);
        progressView = findViewById(R.id.actWebview_pbar);
        // The spinner is started here and never stopped; onProgressChanged hides its container
        // instead.
        progressView.start();
        loadingText = findViewById(R.id.actWebview_txtpbar);
        loadingText.setTypeface(textFont);

        barBackLabel = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);
        backIcon.setTypeface(iconFont);
        // The back glyph points the other way in right-to-left layouts.
        if(rtlHelper.isRtl())
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
        backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        shareText = findViewById(R.id.bar_txt_share);
        shareIcon = findViewById(R.id.bar_img_share);
        shareIcon.setTypeface(iconFont);

        barBackLabel.setTypeface(textFont);
        shareText.setTypeface(textFont);
        barBackLabel.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        shareText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        shareIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));

        // URLs containing ad2app_payment lose the share button and get a payment-specific loading
        // message, translated through multiLang, which onCreate must create before this runs.
        if (getIntent().getExtras().getString(EXTRA_URL).contains("ad2app_payment")) {
            shareButton.setVisibility(View.GONE);
            loadingText.setText(multiLang.translate(getResources().getString(R.string.message_loading_webview_pay)));
        } else {
            loadingText.setText(multiLang.translate(getResources().getString(R.string.message_loading_webview)));

        }

        progressBar = findViewById(R.id.progress_loader);
        webView = findViewById(R.id.actWebview);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        // Inflated without a parent; FullscreenChromeClient receives it together with the two
        // layouts it swaps between when a video goes fullscreen.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        fullscreenClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Worked through: progress 30 shows the bar at 30; 70 sets 70 and hides the
                // loading overlay; 100 sets 100 and hides the bar. The overlay goes at any value
                // above 60, so it disappears before the page finishes loading.
                if (progress < 100 && progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100)
                    progressBar.setVisibility(View.GONE);
                if ((60 < progress) && (progress <= 100))
                    loadingLayout.setVisibility(View.GONE);
            }

        };
        // Downloads aren't kept in the web view: the file URL is sent to whatever app can view it,
        // and if none exists the exception is only printed.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        fullscreenClient.setOnFullscreenListener(new FullscreenChromeClient.OnFullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @SuppressWarnings("deprecation")
            @Override
            public void onFullscreenChanged(boolean isFullscreen) {
                // Fullscreen video unlocks rotation to the sensor, hides the status bar and keeps
                // the screen on; leaving it clears both flags and relocks portrait, the
                // orientation onCreate sets.
                if (isFullscreen) {
                    Act_Webview.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    // The attributes object is changed and then passed back through setAttributes
                    // so the window applies the new flags.
                    WindowManager.LayoutParams attrs = Act_Webview.this.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    Act_Webview.this.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Act_Webview.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    Act_Webview.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = Act_Webview.this.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    Act_Webview.this.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Act_Webview.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });

        // Installed before any URL loads, so progress and fullscreen callbacks fire from the first
        // page.
        webView.setWebChromeClient(fullscreenClient);
        // Page scripts reach WebJsInterface through a global object named Android; this only works
        // because JavaScript is enabled below.
        webView.addJavascriptInterface(new WebJsInterface(this), "Android");
        webView.setWebViewClient(new PageWebViewClient());
        // JavaScript, DOM storage, file access and script-opened windows are turned on, and UTF-8
        // is used for pages that declare no encoding.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Must run after setupViews, which assigns backButton and shareButton.
     */
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller gets result code 1 with its own intent back, the same result
                // onBackPressed reports.
                setResult(1, getIntent());
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the URL the activity was launched with, not the page the user has
                // navigated to, as plain text through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getIntent().getExtras().getString(EXTRA_URL));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.sharelink)));
            }
        });
    }
    //endregion *****************************************************************

    //region "private class "*****************************************************************
    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Other schemes than the web's (phone, mail, apps) go to the app that handles them
            if (!url.startsWith("http")) {
                // If no app handles the scheme, the exception is only printed and the link is
                // still consumed by returning true.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Any URL starting with http, so both http and https, is loaded in this same view,
            // keeping navigation inside the activity.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }
    //endregion *****************************************************************

    //region "overrides methods"*************************************************
    @Override
    public void onBackPressed() {
        // The back key first steps back through web history. A payment URL, a page with no history
        // or a missing web view instead closes the activity with result 1.
        if (webView != null) {
            if (getIntent().getExtras().getString(EXTRA_URL).contains("ad2app_payment")) {
                setResult(1, getIntent());
                super.onBackPressed();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setResult(1, getIntent());
                    super.onBackPressed();
                }
            }
        } else {
            setResult(1, getIntent());
            super.onBackPressed();
        }
    }

    /**
     * Settings and the RTL helper are built before the branch because both paths, and setupViews,
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPrefs(context);
        rtlHelper=new RtlHelper(this);
        // Settings are parsed from the JSON saved under pref_setting; until one is saved, the
        // inline default supplies every color and field read here.
        settings = new  AppSettings(prefs.getString("pref_setting","{\"app_setting\":{\n" +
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
        // Telegram links are handed to the Telegram app or the system instead of the web view
        if (getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("telegram") || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("t.me")
                || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("tlgrm.me") || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("tg:")) {
            if (AppInstalledChecker.isInstalled(getApplicationContext(), "org.telegram.messenger")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
                intent.setPackage("org.telegram.messenger");
                startActivity(intent);
            } else {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
                    startActivity(i);
                } catch (Exception e) {
                }
            }
            // Finishing here skips setContentView, so webView stays null and onDestroy skips
            // destroying it.
            finish();
        } else {
            setContentView(R.layout.act_webview);
            // The language index defaults to 1 here. applyTo rewrites texts in the inflated view
            // tree, so it has to follow setContentView.
            multiLang=new Translator(this,prefs.getInt("pref_language",1));
            multiLang.applyTo(getWindow().getDecorView().getRootView());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The status bar uses the same background color setting as the toolbar.
                window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
            }

            // setupViews first, because setupListeners attaches to the buttons it finds.
            setupViews();
            setupListeners();

            // Payment URLs are opened by an external app through ACTION_VIEW and this activity
            // closes; all other URLs load in place.
            if (getIntent().getExtras().getString(EXTRA_URL).contains("ad2app_payment")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
                startActivity(intent);
                finish();
            } else {
                webView.loadUrl(getIntent().getExtras().getString(EXTRA_URL));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed only when the layout was inflated; afterwards result 1 is set
        // for the caller.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }
        setResult(1, getIntent());
        finish();
        super.onDestroy();
    }
    //endregion *****************************************************************
}
