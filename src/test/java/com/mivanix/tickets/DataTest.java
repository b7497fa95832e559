/*
 * Checks the data layer against the test server: the settings reader over stored text and over an
 * empty settings object, customer parsing of two stored login shapes, every callback path of
 * ApiRequest, and what the config load writes to the category and state tables, feature flags and
 * preferences. Requests run through a helper that installs a recording callback and idles the main
 * looper until an answer or failure arrives. The config test restarts the server with a flag and
 * afterwards restarts it without, so later tests see the default server.
 */
package com.mivanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.mivanix.tickets.Act.Act_Lang;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.models.CustomerInfo;
import com.mivanix.tickets.api.ApiRequest;
import com.mivanix.tickets.api.ApiUrls;
import com.mivanix.tickets.database.CategoryDatabase;
import com.mivanix.tickets.features.FeatureFlags;
import com.mivanix.tickets.models.AppSettings;
import com.mivanix.tickets.models.AppSettingsReader;
import com.mivanix.tickets.prefs.AppPrefs;
import com.mivanix.tickets.states.StateDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The data and network layer's rules: the settings and their defaults, both stored login shapes, the request's
 * paths and the config loader.
 */
public class DataTest extends AppTest {
    @Test
    public void settingsComeFromTheStoredTextAndFallBackWhenMissing() {
        loadConfig();
        // The settings text loadConfig left in preferences.
        String stored = new AppPrefs(RuntimeEnvironment.getApplication()).getString("pref_setting", "");
        AppSettingsReader settings = new AppSettingsReader(stored);
        // Colors are kept as bare hex digits, with no leading #.
        assertEquals("ce3b3c", settings.getColor(AppSettings.CLR_ACT_BG));
        assertTrue(settings.getRule().enabled);
        assertTrue(settings.getRule().url.startsWith(ApiUrls.SERVER));
        assertTrue(settings.hasExtension());
        assertEquals(2, settings.getLadderPackages().size());

        // An app_setting object with no keys shows the defaults: rule off, ladder on as "1", no
        // extension.
        AppSettingsReader empty = new AppSettingsReader("{\"app_setting\":{}}");
        assertFalse(empty.getRule().enabled);
        assertEquals("1", empty.ladderEnabled);
        assertFalse(empty.hasExtension());
        // Boolean.valueOf gives false for null or any text other than "true", so a missing payment
        // key reads as off.
        assertFalse(Boolean.valueOf(empty.getValue(AppSettingsReader.KEY_PAYMENT_ENABLED)));
    }

    @Test
    public void bothStoredLoginShapesGiveTheCustomer() throws Exception {
        loadConfig();
        CustomerInfo user = new CustomerInfo(new JSONObject(logIn("sara", "1234")));
        // The flag changes between the two logins, so each login is stored under a different flag
        // setting.
        FeatureFlags.load(new JSONObject().put("F-register", true));
        CustomerInfo customer = new CustomerInfo(new JSONObject(logIn("09122222222", "1234")));
        for (CustomerInfo info : new CustomerInfo[]{user, customer}) {
            // Both must give the same customer: id 2, a bump count of 2 in meta and a 32-character
            // token.
            assertEquals(2, info.getId());
            assertEquals(2, info.getMeta().getInt("bump"));
            assertEquals(32, info.getToken().length());
        }
    }

    @Test
    public void requestAnswersOnEachPath() {
        Activity activity = Robolectric.buildActivity(Act_Lang.class).setup().get();
        // Nothing listens on port 1 of loopback, so requests there fail with a connection error.
        String closed = "http://127.0.0.1:1/";
        // Without a loader the answer reaches onResponse; this path answers "1".
        Object[] plainAnswer = run(new ApiRequest(activity, ApiUrls.forgotPasswordUrl("ali"), false));
        assertEquals("1", plainAnswer[0]);
        Object[] loaderAnswer = run(new ApiRequest(activity, ApiUrls.loginUrl(), ApiUrls.loginParams("ali", "1234"), true));
        assertTrue(((String) loaderAnswer[0]).startsWith("{\"error\":1"));
        // The loader handed to the callback is the dialog the request showed.
        assertSame(ShadowDialog.getLatestDialog(), loaderAnswer[1]);
        // Failures reach onFailure, or onFailureWithLoader with the dialog when a loader was asked
        // for.
        assertTrue(run(new ApiRequest(activity, closed, false))[0] instanceof Exception);
        Object[] loaderFailure = run(new ApiRequest(activity, closed, ApiUrls.loginParams("a", "b"), true));
        assertTrue(loaderFailure[0] instanceof Exception);
        assertTrue(loaderFailure[1] instanceof LoadingDialog);
    }

    /** Runs the request; gives what reached the callback: the answer or failure, and the loader when one came. */
    static Object[] run(ApiRequest request) {
        // Slot 0 receives the answer or exception, slot 1 the loader; slot 1 stays null on paths
        // without one.
        Object[] result = new Object[2];
        request.callback = new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(String response, int code) {
                result[0] = response;
            }

            @Override
            public void onFailure(Exception e, int code) {
                result[0] = e;
            }

            @Override
            public void onResponseWithLoader(String response, int code, LoadingDialog loading) {
                result[0] = response;
                result[1] = loading;
            }

            @Override
            public void onFailureWithLoader(Exception e, int code, LoadingDialog loading) {
                result[0] = e;
                result[1] = loading;
            }
        };
        request.execute();
        // Only slot 0 is watched, so a null answer string would not count as done.
        idleUntil(() -> result[0] != null);
        return result;
    }

    @Test
    public void configFillsTablesFlagsAndPreferences() throws Exception {
        // The server restarts with F-register on, so the flags loaded below include it.
        restartServerWithFlag("F-register");
        try {
            loadConfig();
            Context app = RuntimeEnvironment.getApplication();
            assertTrue(FeatureFlags.isEnabled("F-register"));
            assertFalse(FeatureFlags.isEnabled("F-multi-lang"));
            CategoryDatabase categories = new CategoryDatabase(app);
            // Each table is opened before its query and closed after it.
            categories.open();
            assertEquals(2, categories.query("parent = 1").size());
            assertTrue(categories.query("id_cat = 3").get(0).filters.contains("brand"));
            categories.close();
            StateDatabase states = new StateDatabase(app);
            states.open();
            // An empty where clause matches every row: all four states.
            assertEquals(4, states.query("").size());
            states.close();
            AppPrefs prefs = new AppPrefs(app);
            assertEquals(1, new JSONObject(prefs.getString("pref_register_frm", "")).getInt("login_type"));
            assertTrue(prefs.getLong("pref_time_server", 0) > 0);
            assertEquals("rtl", prefs.getString("pref_direction", ""));
        } finally {
            // Restarts without the flag so later tests get the default server.
            stopServer();
            startServer();
        }
    }
}
