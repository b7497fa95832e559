/*
 * Lists the tickets of one category, fetched page by page from the ticket API and narrowed by a
 * JSON filter. onCreate reads the category id from EXTRA_CAT, then runs initViews (which looks the
 * category up in the local database), setupFilter (which creates the adapter and the first filter
 * and requests page 1), setListeners and applyColors. loadTickets sends page, pageSize and
 * filterMeta, and appends each parsed page to the shared tickets list. The fields page,
 * lastLoadCount and loadBlocked decide when scrolling fetches more. Pull-to-refresh and a result
 * from Act_Select_Filter both clear the list and start again at page 1.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.tickets.Custom.IconBuilder;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapter.FilterTicketAdapter;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.api.DateUtil;
import com.mivanix.tickets.api.TicketParser;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.database.CategoryDatabase;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.models.FilterItem;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mr2app.multilan.Translator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_FilterTicket extends AppCompatActivity {

    /**
     * Intent extra keys for callers: EXTRA_CAT carries the category id read in onCreate, and
     * EXTRA_JSON_META carries an optional filter as JSON text.
     */
    public static String EXTRA_CAT = "ext_cat";
    public static String EXTRA_JSON_META = "ext_jsonmeta";
    Context context;
    AppPrefs prefs;
    AppSettings settings;
    Translator translator;
    RecyclerView ticketList;
    LinearLayoutManager layoutManager;
    FilterTicketAdapter ticketAdapter;
    TextView alarmText, filterText;
    CardView filterCard;
    // top bar views
    TextView titleText, backText, backIcon, blogText, blogIcon;
    LinearLayout backLayout, blogLayout;
    // Refresh
    SwipeRefreshLayout refreshLayout;

    Typeface font, iconFont, iconFontFull;

    /**
     * Used in the category lookup, added as the "category" filter key, and passed to the filter
     * picker.
     */
    String catId = "";
    /**
     * setupFilter hands this list object to the adapter. Later code clears and fills it in place
     * rather than replacing it, so the adapter keeps holding the current list.
     */
    List<Ticket> tickets = new ArrayList<>();
    Category selectedCategory = null;
    /**
     * The next page number to request, starting at 1. It is raised only after a response parses
     * and is reset to 1 on refresh or when a new filter arrives.
     */
    public int page = 1;
    /**
     * Adapter item count captured on each scroll-state change for the end-of-list test.
     */
    private int lastItemCount;
    /**
     * Each screen keeps its own paging state. lastLoadCount starts equal to pageSize, so the first
     * end-of-list check treats the previous page as full.
     */
    private int lastLoadCount = 50;
    private static int pageSize = 50;
    /**
     * Set to true just before a request starts. The answer clears it, and so do an error and a
     * parse failure, so scrolling can request again; a pull-to-refresh clears it and starts a new
     * request.
     */
    private boolean loadBlocked = true;
    /**
     * selectedFilter is what the filter picker receives and filterMeta is what the API gets. After
     * setupFilter or a picker result succeeds, both name the same JSONObject, so keys put into one
     * appear in the other.
     */
    JSONObject selectedFilter = new JSONObject();
    JSONObject filterMeta = new JSONObject();

    /**
     * Needs catId already set, because the category lookup at the end uses it.
     */
    private void initViews(){


        font = AppPrefs.getFont(context);
        iconFont = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        iconFontFull = Typeface.createFromAsset(getAssets(), "font/fontawesome_full.ttf");

        refreshLayout = findViewById(R.id.filter_ticket_sw);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);

        titleText = (TextView) findViewById(R.id.bar_title);
        backText = (TextView) findViewById(R.id.bar_txt_back);
        blogText = (TextView) findViewById(R.id.bar_txt_blog);
        backIcon = (TextView) findViewById(R.id.bar_img_back);
        blogIcon = (TextView) findViewById(R.id.bar_img_blog);
        titleText.setTypeface(font);
        backText.setTypeface(font);
        blogText.setTypeface(font);
        backIcon.setTypeface(iconFont);
        blogIcon.setTypeface(iconFontFull);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        blogIcon.setText(getResources().getString(R.string.font_awesome_blog));
        RtlHelper rtl_helper = new RtlHelper(this);
        if (rtl_helper.isRtl())
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        else
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        blogLayout = findViewById(R.id.bar_ln_blog);

        ticketList = findViewById(R.id.filter_ticket_lstview);
        ticketList.addItemDecoration(new SpacingItemDecoration(
                16, 16, 16, 16))
        ;
        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        ticketList.setLayoutManager(layoutManager);

        alarmText = findViewById(R.id.filter_ticket_txtalarm);
        alarmText.setTypeface(font);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_drawer_layout);
        int bgcolor = Color.parseColor("#" + settings.getColor(AppSettings.CLR_MAIN_BG));
        main_layout.setBackgroundColor(bgcolor);


        // filter card
        filterCard = (CardView) findViewById(R.id.filter_ticket_card_filter);
        filterText = (TextView) findViewById(R.id.filter_ticket_txt_filter);
        filterText.setTypeface(font);

        // Builds the filter icon tinted with the bar text colour and places it at the end side of
        // the filter label.
        IconBuilder filterIcon = IconBuilder.create(this);
        filterIcon.setColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT));
        filterIcon.setIcon(R.drawable.ic_filter);
        filterIcon.prepare();
        Drawable filterDrawable = filterIcon.build();

        int h = filterDrawable.getIntrinsicHeight();
        int w = filterDrawable.getIntrinsicWidth();
        filterDrawable.setBounds(0, 0, w, h);

        filterText.setCompoundDrawablesWithIntrinsicBounds(null, null, filterDrawable, null);
        filterText.setTextColor(Color.BLACK);
        // load the selected category
        CategoryDatabase localDatabase = new CategoryDatabase(context);
        localDatabase.open();
        // sqlEscapeString turns catId into a quoted SQL literal, so its characters cannot change
        // the query.
        List<Category> categories = localDatabase.query("id_cat = " + DatabaseUtils.sqlEscapeString(catId));
        localDatabase.close();
        // Only the first match is used. With no match, selectedCategory stays null and the title
        // is not set; the blog button stays visible, but its click does nothing.
        if (categories.size() > 0) {
            selectedCategory = categories.get(0);
            // The blog button is hidden when the category id prints as an empty string.
            if (String.valueOf(selectedCategory.getId()).equals("")) {
                blogLayout.setVisibility(View.GONE);
            }
            titleText.setText(categories.get(0).name);

        }
    }
    private void loadTickets() {

        // Appends one page to tickets. Errors show a toast, leave page unchanged and clear
        // loadBlocked.
        refreshLayout.setRefreshing(true);
        alarmText.setVisibility(View.GONE);
        String apiurl = ApiUrls.getTicketsUrl();
        // Builds the query for the current page and page size from filterMeta; the base URL is
        // passed to ApiRequest separately.
        String url = ApiUrls.buildFilterUrl(page, pageSize, filterMeta, "");
        ApiRequest api = new ApiRequest(context, apiurl, url, Boolean.FALSE);
        api.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(String response, int tag) {
                refreshLayout.setRefreshing(false);
                try {
                    List<Ticket> lastLoaded = TicketParser.parseTickets(response);
                    // Records this page's size for the scroll test. A full 50 means more may
                    // follow; fewer means the end was reached.
                    lastLoadCount = lastLoaded.size();
                    tickets.addAll(lastLoaded);
                    loadBlocked = false;
                    // page moves forward only after a successful parse, so a failed page is
                    // requested again on the next trigger.
                    page += 1;
                    ticketAdapter.refresh();
                    // The empty text appears only when nothing at all has loaded, not when a later
                    // page comes back empty.
                    if (tickets.size() == 0) {
                        alarmText.setVisibility(View.VISIBLE);
                    } else {
                        alarmText.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadBlocked = false;
                    // A response that cannot be parsed and a connection failure show different
                    // second lines, ErrorServer versus ErrorConnection, and both are translated.
                    Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" +
                                    translator.translate(getResources().getString(R.string.ErrorServer))
                            , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception ex, int tag) {
                refreshLayout.setRefreshing(false);
                loadBlocked = false;
                Toast.makeText(context, translator.translate(getResources().getString(R.string.internet_error)) + "\n" +
                                translator.translate(getResources().getString(R.string.ErrorConnection))
                        , Toast.LENGTH_SHORT).show();
            }

            // Both loader callbacks have empty bodies, so a call to either leaves the screen's
            // state unchanged.
            @Override
            public void onFailureWithLoader(Exception e, int tag, LoadingDialog dialog) {

            }

            @Override
            public void onResponseWithLoader(String response, int tag, LoadingDialog dialog) {

            }
        };
        api.execute();

    }


    private void setListeners(){

        blogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActFilter with the category id as a string. Taps are ignored when no
                // category was found.
                if (selectedCategory != null) {
                    Intent act_blog = new Intent(context, ActFilter.class);
                    act_blog.putExtra("cat_id", String.valueOf(selectedCategory.getId()));
                    startActivity(act_blog);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Removing the list from itself empties it in place, keeping the object the
                // adapter was given.
                tickets.removeAll(tickets);
                loadBlocked = false;
                page = 1;
                ticketAdapter.refresh();
                // loadBlocked was just set to false, so this check always passes and every pull
                // starts a page-1 request.
                if (!loadBlocked) {
                    loadBlocked = true;
                    loadTickets();
                }
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        filterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 matches the branch in onActivityResult. The picker receives the
                // category id and the current filter as JSON text.
                startActivityForResult(new Intent(context, Act_Select_Filter.class)
                                .putExtra("ext_catid", catId)
                                .putExtra("ext_f_selected", selectedFilter.toString())
                        , 1);
            }
        });

        ticketList.addOnItemTouchListener(
                new ItemClickListener(context, new ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position indexes tickets directly. The ticket is sent as
                        // JSON, together with its date already formatted by DateUtil.
                        Intent intent = new Intent(context, Act_ShowTickets.class);
                        intent.putExtra("ext_json_tickets", tickets.get(position).toJson())
                                .putExtra("ext_dateads", DateUtil.formatDate(tickets.get(position).getDate(), context));
                        startActivity(intent);
                    }
                })
        );
        ticketList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                lastItemCount = ticketAdapter.getItemCount();

                int rvPosition = layoutManager.findLastVisibleItemPosition();

                // load the next page once the list end is reached and the last page was full
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rvPosition >= lastItemCount - 1) {

                    // checkCount is zero only when the previous page was full. If page 1 returns
                    // 50, checkCount is 0 and page 2 is fetched. If page 2 then returns 23,
                    // checkCount is 27, and no more pages are requested until a refresh or a new
                    // filter.
                    int checkCount = pageSize - lastLoadCount;
                    if (checkCount == 0) {
                        if (!loadBlocked) {
                            loadBlocked = true;
                            loadTickets();
                        }
                    }
                }

            }
        });
    }
    /**
     * Must run after initViews, because it uses ticketList and filterText. It creates the adapter
     * that the loadTickets callback refreshes, and starts the first load while loadBlocked still
     * holds its initial true.
     */
    private void setupFilter() {
        tickets = new ArrayList<>();
        ticketAdapter = new FilterTicketAdapter(context, R.layout.cell_adp_ticket, tickets);
        ticketList.setAdapter(ticketAdapter);

        filterMeta = new JSONObject();
        if (getIntent().hasExtra(EXTRA_JSON_META)) {
            // filter passed in by the caller
            try {
                // getExtras is non-null here because hasExtra found the key.
                filterMeta = new JSONObject(getIntent().getExtras().getString(EXTRA_JSON_META));
                selectedFilter = filterMeta;
                // The caller supplies no no-selection label, so "" is passed.
                filterText.setText(buildFilterLabel(filterMeta, ""));
            } catch (JSONException e) {
                // On bad JSON, filterMeta stays the empty object and selectedFilter keeps its
                // earlier value. The load below still runs, with no filter keys.
                e.printStackTrace();
            }

        } else {
            // default filter
            try {
                // The default filter maps the key named by the FILTER_KEY setting (default "") to
                // the saved "pref_filter_selected" value ("-1" when unset). It also adds the
                // category.
                filterMeta.put(settings.getValue(AppSettings.FILTER_KEY, "")
                        , prefs.getString("pref_filter_selected", "-1"));
                filterMeta.put("category", catId);
                selectedFilter = filterMeta;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Runs whether or not building the filter succeeded.
        loadTickets();
    }
    private void applyColors() {
        RelativeLayout rl_appbar = (RelativeLayout) findViewById(R.id.bar);
        rl_appbar.setBackgroundColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        titleText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        blogText.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
        blogIcon.setTextColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_TEXT)));
    }

    /**
     * Builds the filter card text from the keys in the JSON, matched against
     * FilterItem.getFilterItems. Each key adds the label of every item with that key, followed by
     * a comma; keys with no item add nothing. For example, two matching keys labelled A and B give
     * "A,B,", the trailing comma is cut, and the result is the filter_base string, a space, then
     * "A,B". With no matches, the plain filter string is returned.
     */
    public String buildFilterLabel(JSONObject jsonObject, String noSelectionLabel) {
        String tag_selected = "";
        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            for (FilterItem fi : FilterItem.getFilterItems(noSelectionLabel)) {
                if (fi.getKey().equals(key)) {
                    tag_selected += fi.getLabel() + ",";
                }
            }
        }

        if (tag_selected.length() > 0) {
            int count = tag_selected.length();
            tag_selected = tag_selected.substring(0, count - 1);
            tag_selected = String.format("%s %s"
                    , getResources().getString(R.string.filter_base)
                    , tag_selected);
        } else {
            tag_selected = getResources().getString(R.string.filter);
        }

        return tag_selected;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        // "meta_filter" must hold JSON. A bad string lands in the outer catch and
                        // leaves the filter, the list and page as they were.
                        selectedFilter = new JSONObject(
                                data.getExtras().getString("meta_filter"));
                        filterText.setText(buildFilterLabel(selectedFilter
                                , data.getExtras().getString("ext_result_field")));
                        // filterMeta now is the selectedFilter object, so the category key put
                        // next is also sent to the picker the next time it opens.
                        filterMeta = selectedFilter;
                        try {
                            filterMeta.put("category", catId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Clears the list and restarts at page 1 before loading, so the new
                        // filter's results do not mix with the old ones. loadBlocked is left
                        // unchanged here.
                        tickets.removeAll(tickets);
                        ticketAdapter.refresh();
                        page = 1;
                        loadTickets();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        prefs = new AppPrefs(context);
        // The inline JSON supplies the default colours and strings used when "pref_setting" has
        // never been saved.
        settings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        translator = new Translator(context, prefs.getInt("pref_language", -1));
        // Colouring the status bar needs API 21. Older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        setContentView(R.layout.act_filterticket);
        // Read before initViews and setupFilter, which both use it. getExtras assumes the starting
        // intent carries extras.
        catId = getIntent().getExtras().getString(EXTRA_CAT);
        initViews();
        setupFilter();
        setListeners();
        applyColors();
        translator.applyTo(getWindow().getDecorView().getRootView());
    }
}
