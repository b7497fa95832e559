/*
 * Shows the image URLs passed in the launching intent as a swipeable pager of zoomable images,
 * alongside a Gallery strip of the same images. onCreate reads settings and layout direction from
 * prefs and styles the bar. It then finds the views and wires both adapters. The pager itself is
 * looked up inside setTransition, so initViews must run before the pager adapter is set. A
 * selection in either widget goes through selectPage, which posts one task that moves both widgets
 * to the same index and keeps them in step. The inner adapter registers each inflated page with
 * the pager so that the page can be found again when it is removed.
 */
package com.mivanix.tickets.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import com.mivanix.tickets.Custom.RtlHelper;
import com.mivanix.tickets.R;
import com.mivanix.tickets.View.HamiViewPager.HamiViewPager;
import com.mivanix.tickets.View.HamiViewPager.PageContainer;
import com.mivanix.tickets.View.TouchView.HamiTouchImageView;
import com.mivanix.tickets.adapters.GalleryAdapter;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class Act_Pgallery extends FragmentActivity implements AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener{
    /**
     * Replaced in onCreate by the intent's "images" list. The same list backs both the pager and
     * the gallery adapters, so index i in one widget is the same image as index i in the other.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private Gallery gallery;
    private HamiViewPager viewPager;
    private TextView titleText;
    private LinearLayout backLayout;
    private Context context;
    /**
     * Created at the end of onCreate. selectPage posts its work through this handler.
     */
    private Handler handler;
    //font
    private Typeface textTypeface,iconTypeface;
    AppPrefs prefs;
    RtlHelper directionHelper;
    AppSettings settings;

    /**
     * Swipe path: the new page index is forwarded so that the gallery follows the pager.
     */
    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = Act_Pgallery.this;
        prefs=new AppPrefs(context);
        directionHelper=new RtlHelper(context);
        // The stored direction, or the helper's default, is applied before setContentView inflates
        // the layout.
        directionHelper.applyDirection(prefs.getString("pref_direction",RtlHelper.DEFAULT_DIRECTION));
        // Reads the settings JSON from prefs. When "pref_setting" has never been stored, this
        // inline default is parsed instead; its colours are six-digit hex strings without a '#'.
        settings = new AppSettings(prefs.getString("pref_setting", "{\"app_setting\":{\n\"sticky_price\":\"100\",\n\"str_tools_content\":\"\",\n\"str_about_content\":\"\",\n\"str_imgsplash\":\"\",\n\"str_delay_splash\":\"\",\n\"clr_main_bg\":\"ffffff\",\n\"clr_act_bg\":\"ce3b3c\",\n\"clr_act_text\":\"ffffff\",\n\"clr_tab_bg\":\"f7f7f7\",\n\"clr_tab_text\":\"5d5c5b\",\n\"clr_pbtn_bg\":\"eaeaea\",\n\"clr_pbtn_text\":\"000000\",\n\"clr_vip_text\":\"ce3b3c\",\n\"clr_sold_text\":\"ce3b3c\",\n\"str_tell_fields\":\"\"\n}}"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.act_pgallery);
        // Lollipop and above: tint the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Stored colours have no '#', so one is prepended. For example, "ce3b3c" becomes
            // "#ce3b3c" for Color.parseColor.
            window.setStatusBarColor(Color.parseColor("#"+settings.getColor(AppSettings.CLR_ACT_BG)));
        }
        // The launcher supplies the "images" list and the "title" string as extras.
        imageUrls=getIntent().getStringArrayListExtra("images");
        String title = getIntent().getExtras().getString("title");
        // initViews also assigns viewPager (through setTransition), so it has to run before
        // setupPagerAdapter uses it.
        initViews();
        titleText.setText(title);
        setupPagerAdapter();
        setupGalleryAdapter();
        setupBackClick();
        handler = new Handler();

    }

    private void initViews()
    {
        textTypeface = AppPrefs.getFont(getBaseContext());
        iconTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");

        // Besides setting the Tablet effect, this call is where viewPager is found, so it precedes
        // any use of the pager.
        setTransition(HamiViewPager.TransitionEffect.Tablet);
        gallery = (Gallery) findViewById(R.id.actgallery_gallery);

        titleText = (TextView) findViewById(R.id.bar_txt_gallery);
        titleText.setTypeface(textTypeface);

        TextView backText = (TextView) findViewById(R.id.bar_txt_back);
        backText.setTypeface(textTypeface);
        TextView backicon=(TextView) findViewById(R.id.bar_img_back);
        backicon.setTypeface(iconTypeface);
        // Chooses the back-arrow glyph that points the right way for the current layout direction.
        if(directionHelper.isRtl()){
            backicon.setText(getResources().getString(R.string.font_awesome_back));
        }
        else
        {
            backicon.setText(getResources().getString(R.string.font_awesome_back_ltr));
        }

        TextView galleryicon=(TextView) findViewById(R.id.bar_img_gallery);
        galleryicon.setTypeface(iconTypeface);

        backLayout = (LinearLayout) findViewById(R.id.bar_rl_back);
        RelativeLayout mainRel=(RelativeLayout)findViewById(R.id.actgallery_background);
        mainRel.setBackgroundColor(Color.parseColor("#"+settings.getColor(AppSettings.CLR_MAIN_BG)));

        ((RelativeLayout)findViewById(R.id.bar)).setBackgroundColor(Color.parseColor("#"+settings.getColor(AppSettings.CLR_ACT_BG)));
    }

    private void setupBackClick()
    {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupGalleryAdapter()
    {
        gallery.setAdapter(new GalleryAdapter(context, imageUrls));
        gallery.setOnItemSelectedListener(this);
    }

    private void setupPagerAdapter()
    {
        viewPager.setAdapter(new ImagePagerAdapter(imageUrls));
        viewPager.setOnPageChangeListener(this);
    }

    private void setTransition(HamiViewPager.TransitionEffect transition)
    {
        viewPager = (HamiViewPager)findViewById(R.id.actgallery_view_pager);
        viewPager.setTransitionEffect(transition);
        // setPageMargin takes pixels, so the gap between pages is 30 px at any screen density.
        viewPager.setPageMargin(30);
    }

    /**
     * Posting runs the update on the main thread after the current selection callback has
     * returned, not inside it. Both widgets are then set to the same index.
     */
    private void selectPage(final int position)
    {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gallery.setSelection(position);
                viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Gallery path: picking a thumbnail moves the pager to the same index.
        selectPage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Supplies one page per URL. Each page is a zoomable image view inflated from a layout.
     */
    private class ImagePagerAdapter extends PagerAdapter
    {
        List<String> imageUrls;
        LayoutInflater inflater;
        /**
         * These fields hold only the most recently instantiated page. Removal looks pages up
         * through the pager instead.
         */
        HamiTouchImageView imageView;
        View itemView;

        public ImagePagerAdapter(List<String> imageUrls)
        {
            super();
            this.imageUrls = imageUrls;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that the pager registered for this position in instantiateItem,
            // rather than using the object argument.
            container.removeView(viewPager.findViewForPosition(position));
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated with a null parent. The addView call below attaches it with
            // match-parent width and height.
            itemView = inflater.inflate(R.layout.fragment_main_zoom, null);
            imageView = (HamiTouchImageView) itemView.findViewById(R.id.imageView_zoomable);
            try{
                // Any exception from the Picasso call is caught, so the page is still added, just
                // without an image.
                Picasso.with(context).load(imageUrls.get(position)).into(imageView);
            }catch (Exception ex){
            }
            container.addView(itemView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            // Registers the page under its position so that destroyItem can find it later.
            viewPager.setObjectForPosition(itemView, position);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager may wrap a page in a PageContainer. In that case the container's first
            // child is compared with the object returned by instantiateItem.
            if (view instanceof PageContainer) {
                return ((PageContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }
    }
}
