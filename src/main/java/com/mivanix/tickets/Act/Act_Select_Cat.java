/*
 * Screen that walks the user down a category tree stored in a local database, one level at a time.
 * loadCategories fills the list with the children of parentId, which is 0 at start. A tap on an
 * item with children descends into them. A tap on a leaf opens the ticket form, or, when the
 * screen was launched with requestCode 17, broadcasts the leaf's id and closes. Back presses go
 * through goBack, which climbs one level and leaves the screen with the default back behaviour
 * only at the top level.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.Custom.SpacingItemDecoration;
import com.mivanix.tickets.R;
import com.mivanix.tickets.adapter.CategoryAdapter;
import com.mivanix.tickets.database.CategoryDatabase;
import com.mivanix.tickets.listener.ItemClickListener;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.Category;
import com.mivanix.tickets.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class Act_Select_Cat extends AppCompatActivity {

    // Views
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    LinearLayout backLayout;
    TextView titleText;
    TextView backText;
    TextView backIcon;

    // Adapter
    CategoryAdapter categoryAdapter;

    // Data
    List<Category> categories = new ArrayList<>();

    // State
    int parentId = 0;
    /**
     * Read from the launching intent; 17 makes leaf taps broadcast a filter instead of opening the
     * ticket form, and hides the adapter's arrows.
     */
    int requestCode = 0;

    // Helpers
    com.mr2app.multilan.Translator translator;
    AppPrefs prefs;
    AppSettings appSettings;
    Typeface appTypeface;
    Typeface iconTypeface;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;
        prefs = new AppPrefs(context);
        // Falls back to a built-in settings JSON when pref_setting is not stored, so the colour
        // lookups below still find values.
        appSettings = new AppSettings(prefs.getString("pref_setting",
                "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));

        // Setting the status bar colour needs Lollipop or later, so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_BG)));
        }

        if (getIntent().hasExtra("ext_act")) {
            getIntent().getExtras().getInt("ext_act");
        }
        if (getIntent().hasExtra("requestCode")) {
            requestCode = getIntent().getExtras().getInt("requestCode");
        }

        // The translator must exist before initViews, which uses it for the title text.
        translator = new com.mr2app.multilan.Translator(this, prefs.getInt("pref_language", 1));
        setContentView(R.layout.act_select_cat);

        // initViews must run first because loadCategories, setupListeners and applyColors all use
        // the views it finds.
        initViews();
        loadCategories();
        setupListeners();
        applyColors();

        // Runs after all views are filled so the whole view tree is translated in one pass.
        translator.applyTo(getWindow().getDecorView().getRootView());
    }

    private void initViews() {
        appTypeface = AppPrefs.getFont(context);
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        titleText = findViewById(R.id.bar_txt_title);
        backText = findViewById(R.id.bar_txt_back);
        backIcon = findViewById(R.id.bar_img_back);

        titleText.setTypeface(appTypeface);
        backText.setTypeface(appTypeface);

        titleText.setText(translator.translate(getResources().getString(R.string.category)));

        backIcon.setTypeface(iconTypeface);
        backIcon.setText(getResources().getString(R.string.font_awesome_back));
        // Picks the arrow glyph for the layout direction: right-to-left keeps the default back
        // glyph, otherwise the left-to-right glyph is used.
        if (new RtlHelper(this).isRtl()) {
            backIcon.setText(getResources().getString(R.string.font_awesome_back));
        } else {
            backIcon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        backLayout = findViewById(R.id.bar_rl_back);

        recyclerView = findViewById(R.id.select_cat_lstview);
        recyclerView.addItemDecoration(new SpacingItemDecoration(16, 16, 0, 0));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupListeners() {
        recyclerView.addOnItemTouchListener(new ItemClickListener(context, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each tap queries for children of the tapped item; an empty result marks it as a
                // leaf.
                CategoryDatabase db = new CategoryDatabase(context);
                db.open();
                List<Category> subCategories = db.query("parent = " + categories.get(position).getId());
                db.close();

                // Example: tapping id 5 with no rows where parent = 5 and requestCode 0 opens the
                // ticket form with the category JSON and "5", under request code 2, which
                // onActivityResult checks.
                if (subCategories.size() == 0 && requestCode != 17) {
                    // Leaf category, continue to the ticket form
                    startActivityForResult(
                            new Intent(Act_Select_Cat.this, Act_Send_Tikets.class)
                                    .putExtra("json_cat", Category.toJson(categories.get(position)))
                                    .putExtra("ext_idcat", String.valueOf(categories.get(position).getId())),
                            2
                    );
                } else if (subCategories.size() == 0 && requestCode == 17) {
                    // Broadcasts the leaf id as the int extra cat_id, then closes without setting
                    // a result.
                    Act_Select_Cat.this.sendBroadcast(new Intent("action_filter_actmain")
                            .putExtra("cat_id", categories.get(position).getId()));
                    finish();
                } else {
                    // Navigate into sub-categories
                    parentId = categories.get(position).getId();
                    // The tapped item's own name becomes the title while its children are shown.
                    titleText.setText(categories.get(position).getName());
                    // Refills the same list object that was handed to the adapter, then notifies
                    // the adapter so it redraws the new level.
                    categories.removeAll(categories);
                    categories.addAll(subCategories);
                    categoryAdapter.notifyDataSetChanged();
                }
            }
        }));

        backLayout.setOnClickListener((view) -> onBackPressed());
    }

    private void loadCategories() {
        CategoryDatabase db = new CategoryDatabase(context);
        db.open();
        // categories is reassigned here, before the adapter is built, so the adapter receives the
        // loaded list.
        categories = db.query("parent = " + parentId);
        db.close();

        categoryAdapter = new CategoryAdapter(Act_Select_Cat.this, R.layout.cell_adp_cats, categories);
        if (requestCode == 17) {
            categoryAdapter.showArrow = false;
        }
        recyclerView.setAdapter(categoryAdapter);
    }

    void goBack() {
        // parentId 0 means the top level, so the default back behaviour closes the screen.
        if (parentId == 0) {
            super.onBackPressed();
        } else {
            try {
                CategoryDatabase db = new CategoryDatabase(context);
                db.open();
                // Loads the row of the level being shown; get(0) throws if no row matches, and the
                // catch below handles it.
                Category currentParent = db.query("id_cat = " + parentId).get(0);
                // Siblings of the current parent form the level above. Example: parentId 7 whose
                // row has parent 3 gives all rows with parent 3.
                List<Category> newLevel = db.query("parent = " + currentParent.getParentId());
                // The grandparent row, id 3 in the example, supplies the title for the level
                // above.
                List<Category> levelParent = db.query("id_cat = ?", String.valueOf(currentParent.getParentId()));
                db.close();

                categories.removeAll(categories);
                categories.addAll(newLevel);
                categoryAdapter.notifyDataSetChanged();

                // Takes parentId from the first row of the new level, which matches
                // currentParent's parent, 3 in the example.
                parentId = newLevel.get(0).getParentId();
                if (!levelParent.isEmpty())
                    titleText.setText(levelParent.get(0).getName());

                // At the root there is no parent name to show, so the title goes back to the
                // translated default label.
                if (parentId == 0) {
                    titleText.setText(translator.translate(getResources().getString(R.string.category)));
                }
            } catch (Exception ex) {
                // Any exception is only logged and the screen stays open.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the ticket form opened from a leaf; when it returns OK this screen
        // passes OK back and closes too.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses climb the category levels instead of closing the screen immediately.
        goBack();
    }

    private void applyColors() {
        RelativeLayout bar = findViewById(R.id.bar);
        // Setting colours are hex strings without "#", so the prefix is added before parsing.
        bar.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_BG)));

        RelativeLayout mainLayout = findViewById(R.id.rl_main);
        mainLayout.setBackgroundColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_MAIN_BG)));

        backText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        backIcon.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
        titleText.setTextColor(Color.parseColor("#" + appSettings.getColor(AppSettings.CLR_ACT_TEXT)));
    }
}
