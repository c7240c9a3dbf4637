/*
 * Signs in through the real LoginActivity against the standIn server. A wrong password must leave
 * the screen open with no key saved, while the right pair must store the key and driver and open
 * MainActivity. A second launch then checks that a stored key skips the form.
 */
package com.project.verbosetech.busdriverapp;

import static com.project.verbosetech.busdriverapp.Screens.preferences;
import static com.project.verbosetech.busdriverapp.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.project.verbosetech.busdriverapp.activity.LoginActivity;
import com.project.verbosetech.busdriverapp.activity.MainActivity;
import com.project.verbosetech.busdriverapp.helper.Helper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final Screens.StandIn standIn = new Screens.StandIn();

    private LoginActivity signIn(String mobileNumber, String password) {
        // setupActivity runs onCreate through onResume, so the form is inflated before the fields
        // are filled.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.mobileNumber)).setText(mobileNumber);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.signIn).performClick();
        return activity;
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() throws Exception {
        LoginActivity activity = signIn("9000000001", "wrong");
        // The reply arrives asynchronously through the main looper, so the test polls for the
        // toast.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.wrong_login), ShadowToast.getTextOfLatestToast());
        assertNull(preferences().getStringPreference("api key", null));
        // No next activity and no finishing show that a rejected login stays on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightPairStoresKeyAndDriverAndOpensStudents() throws Exception {
        LoginActivity activity = signIn("9000000001", "bus123");
        // finish is called only after the key and driver are stored, so both can be read once the
        // activity is finishing.
        waitUntil(activity::isFinishing);
        assertEquals("k7-3f9a2c", preferences().getStringPreference("api key", null));
        assertEquals(Integer.valueOf(7), Helper.getDriver(preferences()).getRoute().getBus().getId());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Signed in, the app opens straight on the student screen.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // The key stored by the first sign-in makes onCreate finish at once.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
