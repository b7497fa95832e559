/*
 * Searches tickets by a text query and lists the results page by page in a RecyclerView with
 * pull-to-refresh and loading on scroll. onCreate reads the starting query from the ext_search
 * extra, then runs initViews, setupAdapter (which binds the list and makes the first request),
 * setListeners and applyColors in that order. loadTickets sends the query, an empty category and a
 * saved filter value to the tickets endpoint, appends the parsed results to the shared list and
 * advances page. The search key, swipe refresh and scroll-to-end listeners either reset or extend
 * that list, and tapping a row opens Act_ShowTickets.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapter.FilterTicketAdapter;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.DateUtil;
import com.mivanix.tickets.api.TicketParser;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_search extends AppCompatActivity {
    public static String EXTRA_SEARCH = "ext_search";
    /**
     * Requested page size; only a page that comes back with exactly 50 results lets scrolling
     * request the next one.
     */
    private static int PAGE_SIZE = 50;//show ads in each page
    /**
     * Static, so its value is shared by all instances of this screen; it starts true, which blocks
     * scroll loading until a response or failure clears it.
     */
    private static boolean isLoading =true;
    /**
     * Size of the last page received, compared with PAGE_SIZE to decide whether another page may
     * exist.
     */
    private static int pendingCount;
    SwipeRefreshLayout refreshLayout;
    TextView barBackLabel, backIcon, emptyText;
    RecyclerView recyclerView;
    LinearLayout backButton;
    EditText searchInput;
    FilterTicketAdapter adapter;
    List<Ticket> tickets = new ArrayList<>();
    LinearLayoutManager layoutManager;
    Translator multiLang;
    String query="";
    private int totalItems;
    /**
     * Next page to request; reset to 1 on a new search or refresh and incremented only after a
     * response parses.
     */
    public int page=1;
    //data
    Typeface textFont, iconFont;
    //app settings
    Context context;
    AppSettings settings;
    AppPrefs prefs;

    //region "setup views & listeners"*******************************************
    private void initViews() {
        // Reads context, so onCreate must assign it before calling this.
        textFont = AppPrefs.getFont(context);
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        refreshLayout = findViewById(R.id.filter_ticket_sw);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark);

        barBackLabel = findViewById(R.id.bar_txt_back);
        searchInput = findViewById(R.id.bar_edt_find);
        backIcon = findViewById(R.id.bar_img_back);
        searchInput.setTypeface(textFont);
        barBackLabel.setTypeface(textFont);
        backIcon.setTypeface(iconFont);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        RtlHelper rtlHelper=new RtlHelper(this);
        if(rtlHelper.isRtl())
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        backButton = findViewById(R.id.bar_rl_back);

        recyclerView =findViewById(R.id.filter_ticket_lstview);
        // Adds spacing around each row through SpacingItemDecoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(8, 8, 4, 4));

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        emptyText = findViewById(R.id.filter_ticket_txtalarm);
        emptyText.setTypeface(textFont);

        RelativeLayout rlBackGround = findViewById(R.id.main_drawer_layout);
        // The screen background uses the main background color from settings.
        rlBackGround.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_MAIN_BG)));

    }

    private void loadTickets() {
        refreshLayout.setRefreshing(true);
        JSONObject params = new JSONObject();
        // A blank query sends no request and just shows the empty message; for example '  ' trims
        // to '' and returns here.
        if(query.trim().equals("")){
            refreshLayout.setRefreshing(false);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }else{
            emptyText.setVisibility(View.GONE);
        }
        try {

            params.put("category", "");
            params.put("search", query);
            // The filter parameter's name comes from settings (FILTER_KEY, default empty) and its
            // value from the saved selection, -1 when none is saved.
            params.put(settings.getValue(AppSettings.FILTER_KEY, ""), prefs.getString("pref_filter_selected", "-1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Asks for page number page with PAGE_SIZE items; the callback below handles the reply.
        ApiRequest apiRequest = new ApiRequest(context, ApiUrls.getTicketsUrl(), ApiUrls.buildFilterUrl(page, PAGE_SIZE, params, ""), Boolean.FALSE);
        apiRequest.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(String response, int eventCode) {
                refreshLayout.setRefreshing(false);

                List<Ticket> ads;
                try {
                    // Results are appended, so a new search must clear tickets and reset page
                    // first. Example: a first reply of 50 sets pendingCount to 50 and page to 2; a
                    // second of 12 leaves 62 rows and pendingCount 12, which stops further scroll
                    // loads.
                    ads = TicketParser.parseTickets(response);
                    pendingCount = ads.size();
                    tickets.addAll(ads);
                    isLoading = false;
                    page++;
                    adapter.notifyDataSetChanged();
                    // An empty list after parsing shows the empty message instead of the list.
                    if (tickets.size() == 0) {
                        tickets.removeAll(tickets);
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.VISIBLE);
                    } else
                        emptyText.setVisibility(View.GONE);
                } catch (Exception e) {
                    // A reply that fails to parse clears isLoading and shows a server error; page
                    // isn't advanced, because the exception comes before page++.
                    e.printStackTrace();
                    isLoading = false;
                    Toast.makeText(context, getResources().getString(R.string.internet_error)+"\n"
                            +getResources().getString(R.string.ErrorServer), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseWithLoader(String response, int eventCode, LoadingDialog dialog) {

            }

            @Override
            public void onFailure(Exception e, int eventCode) {
                // A network failure leaves the list and page unchanged and shows a connection
                // error.
                refreshLayout.setRefreshing(false);
                isLoading = false;
                Toast.makeText(context, getResources().getString(R.string.internet_error)+"\n"
                        +getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailureWithLoader(Exception exception, int eventCode, LoadingDialog dialog) {
            }

        };
        apiRequest.execute();
    }

    private void setListeners(){
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new query, clearing the list and
                // reloading from page 1; other actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query=searchInput.getText().toString();
                    tickets.removeAll(tickets);
                    isLoading = false;
                    page=1;
                    adapter.notifyDataSetChanged();
                    loadTickets();
                    return true;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isLoading is cleared just before the check, so a refresh always starts a load
                // and marks one as in progress.
                tickets.removeAll(tickets);
                isLoading = false;
                page=1;
                adapter.notifyDataSetChanged();
                if (!isLoading) {
                    isLoading = true;
                    loadTickets();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the tapped ticket as JSON, plus its date formatted by DateUtil, to the
                // detail screen.
                startActivity(new Intent(context, Act_ShowTickets.class)
                        .putExtra("ext_json_tickets", tickets.get(position).toJson())
                        .putExtra("ext_dateads", DateUtil.formatDate(tickets.get(position).getDate(), context))
                );
            }
        }));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when scrolling stops with the last row visible, the
                // previous page came back full and no load is running. Example: 50 rows, last
                // visible index 49, pendingCount 50 loads page 2; with pendingCount 12 nothing
                // happens.
                totalItems = adapter.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= totalItems - 1) {
                    if (PAGE_SIZE - pendingCount == 0 && !isLoading) {
                        isLoading = true;
                        loadTickets();
                    }
                }
            }
        });
    }
    /**
     * Puts the starting query in the field, creates the list the adapter holds and makes the first
     * request; later code changes this same list object instead of reassigning it, which keeps the
     * adapter in step.
     */
    private void setupAdapter(){
        searchInput.setText(query);
        tickets = new ArrayList<>();
        adapter = new FilterTicketAdapter(context, R.layout.cell_adp_ticket, tickets);
        recyclerView.setAdapter(adapter);
        loadTickets();
    }
    private void applyColors(){
        RelativeLayout toolbarLayout = findViewById(R.id.bar);
        // Toolbar colors are applied after initViews, because barBackLabel and backIcon must
        // already be found.
        toolbarLayout.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        barBackLabel.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
    }
    //endregion *****************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs =new AppPrefs(context);
        // Settings are parsed from the JSON saved under pref_setting; the inline default supplies
        // the colors until one is saved.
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
        // The language index defaults to -1 here, where Act_Webview uses 1.
        multiLang=new Translator(this,prefs.getInt("pref_language",-1));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        setContentView(R.layout.act_search);
        // Without the extra the query stays empty, so the first loadTickets call shows the empty
        // message instead of sending a request.
        if(getIntent().hasExtra(EXTRA_SEARCH))
            query=getIntent().getExtras().getString(EXTRA_SEARCH);
        initViews();
        setupAdapter();
        setListeners();
        applyColors();

        // Translation runs last so it covers text set by the earlier setup steps.
        multiLang.applyTo(getWindow().getDecorView().getRootView());



    }
}
