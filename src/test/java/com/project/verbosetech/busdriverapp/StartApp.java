/*
 * Walks the whole sign-in and student flow once, like a person on a device. It fills the login
 * form from the server's state and waits for the login screen to finish. It then opens
 * MainActivity with the intent that login started. Next it selects each of the three tabs in turn,
 * printing every row and saving a PNG. Finally it creates the location service that MainActivity
 * started and feeds it two fixes.
 */
package com.project.verbosetech.busdriverapp;

import static com.project.verbosetech.busdriverapp.Screens.list;
import static com.project.verbosetech.busdriverapp.Screens.row;
import static com.project.verbosetech.busdriverapp.Screens.text;
import static com.project.verbosetech.busdriverapp.Screens.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.project.verbosetech.busdriverapp.activity.LoginActivity;
import com.project.verbosetech.busdriverapp.activity.MainActivity;
import com.project.verbosetech.busdriverapp.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import schoolserver.SchoolServer;

/**
 * Starts the app under Robolectric against the school server's stand-in, as a person would on a
 * device: signs in as stubs/school.json's driver, prints the student screen's tabs and saves each
 * screen to target/. A device's location fixes are handed to the service that the app starts.
 * Run it with the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started by hand rather than through the StandIn rule, so it is stopped only at the
        // method's end.
        SchoolServer server = Screens.startServer();
        // Granted before any activity exists, so the app's permission checks pass from the first
        // screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Lists gps as an allowed location provider in secure settings before the app starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");

        // setupActivity runs create, start and resume, so the form's views exist before their text
        // is set.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobileNumber)).setText(server.state.get("mobile_number").getAsString());
        ((EditText) login.findViewById(R.id.password)).setText(server.state.get("password").getAsString());
        // Taken before the click, so the image shows the filled form.
        screenshot(login, "login");
        login.findViewById(R.id.signIn).performClick();
        // The login screen finishing is the sign of a successful sign-in. The server's answer
        // arrives only while waitUntil idles the main looper.
        waitUntil(login::isFinishing);

        // Reuses the very intent the login screen started, so MainActivity gets whatever extras
        // login put in it.
        Intent next = shadowOf(login).getNextStartedActivity();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> list(main, 0).getChildCount() > 0);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tabs 0 to 2 are All, Picked and Absent, as in Screens.list.
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            // Idling after select lets the pager switch pages and lay out the new list before its
            // rows are read.
            shadowOf(main.getMainLooper()).idle();
            System.out.println(tabs.getTabAt(tab).getText());
            for (int i = 0; i < list(main, tab).getAdapter().getItemCount(); i++) {
                View row = row(main, tab, i);
                View action = row.findViewById(R.id.studentAction);
                // Prints name, class and section, then the action text, or "-" when the action
                // view is not visible.
                System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.class_section)
                        + " | " + (action.getVisibility() == View.VISIBLE ? text(row, R.id.studentAction) : "-"));
            }
            screenshot(main, "students-" + tab);
        }

        // The service intent that MainActivity started. If none was started this is null and the
        // next line throws.
        Intent service = shadowOf(main).getNextStartedService();
        System.out.println("Started " + service.getComponent().getShortClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start with no redelivery
        // would.
        LocationService locationService = Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1).get();
        // The two fixes differ by 0.0002 degrees of latitude, about 22 m, at the same longitude.
        LocationServiceTest.deliver(locationService, 12.9716, 77.5946);
        // Lets two seconds of wall-clock time pass between the two fixes.
        Thread.sleep(2000);
        LocationServiceTest.deliver(locationService, 12.9718, 77.5946);
        for (String write : LocationServiceTest.firebaseWrites())
            System.out.println("Firebase: " + write);
        server.stop();
    }

    /**
     * Draws the decor view at its laid-out size. A zero width or height makes createBitmap throw,
     * and the target folder must already exist or the stream fails to open. Real pixels come from
     * the class's NATIVE graphics mode.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
