/*
 * Helpers that drive the app's screens against a local SchoolServer under Robolectric, shared by
 * the student screen tests and StartApp. A test starts the server, either through the StandIn rule
 * or startServer, and that points the app's ApiUtils.baseUrl at it. studentScreen then seeds the
 * signed-in driver into shared preferences and opens MainActivity. waitUntil lets the server's
 * answers land on the main looper. list, row, tab and text then read what the screen shows for a
 * tab index of 0, 1 or 2.
 */
package com.project.verbosetech.busdriverapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.verbosetech.busdriverapp.activity.MainActivity;
import com.project.verbosetech.busdriverapp.helper.Helper;
import com.project.verbosetech.busdriverapp.helper.SharedPreferenceUtil;
import com.project.verbosetech.busdriverapp.model.Driver;
import com.project.verbosetech.busdriverapp.network.ApiUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs the app's screens against the school server's stand-in, as a device would.
 */
class Screens {

    /** Runs the stand-in around each test and points the app at it. */
    static class StandIn extends ExternalResource {
        /**
         * Null until before() runs, so it can only be read from inside a test method.
         */
        SchoolServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Starts the stand-in and points the app at it. */
    static SchoolServer startServer() throws IOException {
        SchoolServer server = new SchoolServer();
        // baseUrl is static, so it keeps the last started server's address until another server
        // starts.
        ApiUtils.baseUrl = server.url();
        return server;
    }

    static SharedPreferenceUtil preferences() {
        // Builds a new helper on each call, over the Robolectric application context, so every
        // call sees the same stored preferences.
        return new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, where the server's answers arrive, until done holds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // The loop runs at most 500 rounds of about 10 ms each, so a condition gets roughly five
        // seconds or more. Idling the main looper runs the callbacks that answers have posted
        // since the last round.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when the condition still doesn't hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the student screen as the stand-in's signed-in driver and waits for the list. */
    static MainActivity studentScreen(SchoolServer server) throws InterruptedException {
        // The key and driver are stored before setupActivity, so they are in place when the
        // activity is created, started and resumed.
        preferences().setStringPreference("api key", server.state.get("api_key").getAsString());
        Helper.setDriver(preferences(), new Gson().fromJson(server.state.get("driver"), Driver.class));
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // getChildCount counts only row views already laid out, so this waits for at least one
        // visible row rather than for an adapter count.
        waitUntil(() -> list(activity, 0).getChildCount() > 0);
        return activity;
    }

    /** The tab's list: 0 All, 1 Picked, 2 Absent. */
    static RecyclerView list(MainActivity activity, int tab) {
        // Looks up the fragment by the tag FragmentPagerAdapter gives the page at that position. A
        // page not yet made gives a null fragment, and so a NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView().findViewById(R.id.recyclerView);
    }

    static String tab(MainActivity activity, int position) {
        return ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).getText().toString();
    }

    static View row(MainActivity activity, int tab, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws for positions off screen.
        return list(activity, tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
