/*
 * Drives the app's start from Act_Splash and checks which screen the splash hands over to. With
 * the server up it goes to the main screen, with the server stopped to the try-again screen, and
 * with the server restarted under F-multi-lang to the language picker. launch builds the splash
 * and waits until it has started a screen; each test then takes that screen with next. Tests that
 * stop or reconfigure the server restart it in finally, so later tests find it running normally.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.mivanix.tickets.Act.Act_FavTicket;
import com.mivanix.tickets.Act.Act_Lang;
import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_MyTicket;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Select_State;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Act.Act_ShowContent;
import com.mivanix.tickets.Act.Act_Splash;
import com.mivanix.tickets.Act.Act_search;
import com.mivanix.tickets.Act.Act_tryagain;
import com.mivanix.tickets.Module_Register.Act.Act_ChengePass;
import com.mivanix.tickets.prefs.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, the try-again screen, the language picker and the main screen. The README's start
 * command runs startReachesMainScreen.
 */
public class StartTest extends AppTest {
    /**
     * Uses the package manager's launcher intent, so the splash gets the same intent as a start
     * from the home screen. It returns once the splash has queued its next activity; the intent is
     * only peeked, so next can still take it.
     */
    static Act_Splash launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class, launcher).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void startReachesMainScreen() throws Exception {
        Act_Splash splash = launch();
        screenshot(splash, "splash");
        Act_Main main = next(splash, Act_Main.class);
        screenshot(main, "main");
        assertTrue(splash.isFinishing());
        // The saved pref_setting must contain clr_act_bg, which shows that the start stored its
        // settings.
        assertTrue(new AppPrefs(main).getString("pref_setting", "").contains("clr_act_bg"));
    }

    @Test
    public void noConnectionOffersRetryAndWifiSettings() throws Exception {
        stopServer();
        try {
            Act_tryagain tryagain = next(launch(), Act_tryagain.class);
            screenshot(tryagain, "tryagain");
            tryagain.findViewById(R.id.tryagain_try).performClick();
            // Retry starts the splash again rather than retrying inside the try-again screen.
            assertEquals(Act_Splash.class.getName(), shadowOf(tryagain).getNextStartedActivity().getComponent().getClassName());
            tryagain.findViewById(R.id.tryagain_setting).performClick();
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tryagain).getNextStartedActivity().getAction());
        } finally {
            startServer();
        }
    }

    /**
     * With F-multi-lang on, the start asks for the language until one is chosen; the main screen, login and the ad
     * then show it.
     */
    @Test
    public void languageIsChosenOnceWhenMultiLanguageIsOn() throws Exception {
        restartServerWithFlag("F-multi-lang");
        try {
            Act_Lang lang = next(launch(), Act_Lang.class);
            screenshot(lang, "lang");
            ListView list = lang.findViewById(R.id.lang_lstview);
            // Clicks row 1 with no view, so this relies on the item listener using only the
            // position or the id.
            list.performItemClick(null, 1, 1);
            AppPrefs prefs = new AppPrefs(lang);
            // Row 1 stores language 2, so the stored number is not the row index.
            assertEquals(2, prefs.getInt("pref_language", -1));
            assertEquals("ltr", prefs.getString("pref_direction", ""));
            Act_Main main = next(lang, Act_Main.class);
            // The main screen's buttons must now show the English texts.
            assertEquals("Login", ReadTest.text(main, R.id.main_btn_login));
            assertEquals("Favorites", ReadTest.text(main, R.id.main_btn_fav));
            main.findViewById(R.id.main_btn_login).performClick();
            Act_Login login = next(main, Act_Login.class);
            assertEquals("Show password", ReadTest.text(login, R.id.act_login_ch_showpas));
            login.findViewById(R.id.act_login_btn_login).performClick();
            // Logging in with an empty form must show its toast in the chosen language too.
            assertEquals("Enter the username", ShadowToast.getTextOfLatestToast());
            Act_ShowTickets show = ReadTest.show(ReadTest.ad());
            show.findViewById(R.id.show_tickets_btn_fav).performClick();
            assertEquals("Remove from favorites", ReadTest.text(show, R.id.show_tickets_btn_fav));
            // The language is already saved, so a second launch goes straight to the main screen.
            next(launch(), Act_Main.class);
        } finally {
            // Stopping and starting again brings the server back without the flag for the tests
            // that follow.
            stopServer();
            startServer();
        }
    }

    @Test
    public void mainScreenOpensEachJob() {
        loadConfig();
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // buttons and screens are parallel arrays: the i-th button must start the i-th screen.
        // Send and category both open Act_Select_Cat, and about and tools both open
        // Act_ShowContent.
        int[] buttons = {R.id.main_btn_login, R.id.main_btn_chengepass, R.id.main_btn_category, R.id.main_btn_search,
                R.id.main_btn_fav, R.id.main_btn_myticket, R.id.main_btn_send, R.id.main_btn_state, R.id.main_btn_about,
                R.id.main_btn_tools};
        Class<?>[] screens = {Act_Login.class, Act_ChengePass.class, Act_Select_Cat.class, Act_search.class,
                Act_FavTicket.class, Act_MyTicket.class, Act_Select_Cat.class, Act_Select_State.class,
                Act_ShowContent.class, Act_ShowContent.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click is checked on
            // its own.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
