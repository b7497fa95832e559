/*
 * Shows an HTML page in an AdvancedWebView below a colored back bar that carries a title. onCreate
 * reads the stored settings and language and tints the status bar. initViews then wires the bar, a
 * FullscreenChromeClient for video, a download listener, a JavaScript bridge and
 * ShowContentClient. Finally HtmlBuilder builds the page from the intent's content extra and the
 * stored direction and locale. initViews reads rtlHelper and settings, so onCreate must create
 * both before calling it. Downloads and taps on non-image links go to external apps through
 * ACTION_VIEW intents.
 */
package com.mivanix.tickets.Act;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.tickets.Custom.FullscreenChromeClient;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.WebJsInterface;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.HtmlBuilder;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import im.delight.android.webview.AdvancedWebView;

public class Act_ShowContent  extends AppCompatActivity {


    Typeface textTypeface,iconTypeface;
    Context context;
    AppSettings settings;
    AppPrefs prefs;

    LinearLayout backBar;
    TextView backText, backIcon;
    TextView titleText;

    /**
     * Intent extra keys: EXTRA_TITLE holds the bar title, and EXTRA_PREFIX holds the content
     * string that onCreate passes to HtmlBuilder.buildPage.
     */
    public static String EXTRA_TITLE = "ext_title";
    public static String EXTRA_PREFIX = "ext_";
    AdvancedWebView webView;





    RtlHelper rtlHelper;

    /**
     * Chrome client that swaps the web view for a video layout; its listener below changes the
     * orientation and window flags as full screen starts or ends.
     */
    private FullscreenChromeClient videoChromeClient;

    /**
     * Looks views up in act_showcontent, so it must run after setContentView, and it needs
     * rtlHelper and settings already set by onCreate.
     */
    void initViews() {
        textTypeface = AppPrefs.getFont(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        backBar = (LinearLayout) findViewById(R.id.bar_rl_back);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        backIcon = (TextView) findViewById(R.id.bar_img_back);

        backText.setTypeface(textTypeface);
        backIcon.setTypeface(iconTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        // The back glyph follows layout direction: RTL uses font_awesome_back and LTR uses
        // font_awesome_back_ltr.
        if (rtlHelper.isRtl()){
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }
        titleText = (TextView) findViewById(R.id.bar_txt_title);
        titleText.setTypeface(textTypeface);

        // A missing title extra gives an empty title instead of null text.
        if (getIntent().getExtras().getString(EXTRA_TITLE) != null) {
            titleText.setText(getIntent().getExtras().getString(EXTRA_TITLE));
        } else {
            titleText.setText("");
        }

        webView = findViewById(R.id.act_show_content_webview);
        View nonVideoLayout =  findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        // Inflated with no parent and handed to the chrome client as its loading view.
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // onProgressChanged is overridden with an empty body, so page progress updates do nothing
        // here.
        videoChromeClient = new FullscreenChromeClient(nonVideoLayout,videoLayout,loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };
        // The WebView does not save downloads itself; the URL is handed to whichever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        videoChromeClient.setOnFullscreenListener(new FullscreenChromeClient.OnFullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // Entering full screen lets the sensor rotate the screen, hides the status bar and
                // keeps the screen on. Leaving restores portrait, matching the lock set in
                // onCreate, and clears both flags.
                if (fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    // setSystemUiVisibility needs API 14, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }

                } else {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }

        });
        webView.setWebChromeClient(videoChromeClient);

        // Exposes WebJsInterface to page scripts under the name "Android"; this only works because
        // JavaScript is enabled below.
        webView.addJavascriptInterface(new WebJsInterface(this), "Android");

        webView.setWebViewClient(new ShowContentClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes the WebView load resources from the network rather than from its
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        backBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        // Colors are stored as hex without '#', so the default "ce3b3c" becomes "#ce3b3c" here.
        bar.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));

    }

    /**
     * Order matters: settings and rtlHelper are built and setContentView runs before initViews,
     * which reads all three.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;
        prefs = new AppPrefs(context);
        // A built-in settings JSON is the fallback when "pref_setting" is absent, so color lookups
        // such as clr_act_bg still find a value.
        settings = new AppSettings(prefs.getString("pref_setting","{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        rtlHelper = new RtlHelper(this);
        // The language index defaults to 1 when "pref_language" is not stored.
        Translator langHelper = new Translator(this,prefs.getInt("pref_language", 1));


        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#"+settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        setContentView(R.layout.act_showcontent);
        initViews();
        // The page is built from the stored direction (or RtlHelper's default), the app locale tag
        // and the content extra.
        String html = HtmlBuilder.buildPage(prefs.getString("pref_direction",RtlHelper.DEFAULT_DIRECTION), AppPrefs.getLocaleTag(getBaseContext()), getIntent().getExtras().getString(EXTRA_PREFIX),"15");
        // Loads the HTML as UTF-8 with an empty base URL and history URL.
        webView.loadDataWithBaseURL("",html,"text/html","utf-8","");

        // Runs after setContentView and initViews so the Translator reaches every view in the
        // inflated tree, the bar included.
        langHelper.applyTo(getWindow().getDecorView().getRootView());

    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }

    /**
     * Only shouldOverrideUrlLoading changes behaviour; the other overrides just call super.
     */
    private class ShowContentClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links that are not images are opened in an external app
            boolean isImgPress = url.indexOf(".png")  > 0 || url.indexOf(".jpg")> 0;
            if (!isImgPress) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }
    }
}
