/*
 * Robolectric tests of the student cards against the server that the standIn rule provides. Each
 * test opens the student screen, taps rows or the pick-all and drop-all buttons, and then polls
 * with waitUntil until the server's state or the view shows the outcome. Server state is read
 * straight from its JSON, so a check sees what the app's requests changed, not what the screen
 * claims. row takes the activity, a tab index and a row position, and tab reads a tab's label.
 */
package com.project.verbosetech.busdriverapp;

import static com.project.verbosetech.busdriverapp.Screens.list;
import static com.project.verbosetech.busdriverapp.Screens.preferences;
import static com.project.verbosetech.busdriverapp.Screens.row;
import static com.project.verbosetech.busdriverapp.Screens.tab;
import static com.project.verbosetech.busdriverapp.Screens.text;
import static com.project.verbosetech.busdriverapp.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.project.verbosetech.busdriverapp.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {
    @Rule
    public final Screens.StandIn standIn = new Screens.StandIn();
    private MainActivity activity;

    @Before
    public void openStudents() throws Exception {
        // JUnit runs the rule around @Before, so the server is up before the screen loads its
        // list.
        activity = Screens.studentScreen(standIn.server);
    }

    private String location(int id) {
        // Reads the student's current_location from the server's stored JSON rather than from the
        // app.
        return standIn.server.student(id).get("current_location").getAsString();
    }

    /** Taps the action of the All tab's row and waits until the server has the student there. */
    private void tapAction(int position, int id, String expected) throws Exception {
        row(activity, 0, position).findViewById(R.id.studentAction).performClick();
        waitUntil(() -> location(id).equals(expected));
        // Also waits for the spinner to hide, so the next tap does not land while the row is still
        // busy.
        waitUntil(() -> row(activity, 0, position).findViewById(R.id.studentActionProgress).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void pickAndDropOneStudent() throws Exception {
        View action = row(activity, 0, 0).findViewById(R.id.studentAction);
        action.performClick();
        // The spinner shows as soon as the tap is made, before any answer arrives.
        assertEquals(View.VISIBLE, row(activity, 0, 0).findViewById(R.id.studentActionProgress).getVisibility());
        waitUntil(() -> "drop".equals(text(row(activity, 0, 0), R.id.studentAction)));
        assertEquals("BUS", location(1));
        // The count also includes students whom the server's data already had as picked.
        assertEquals("Picked (2)", tab(activity, 1));
        assertEquals("Asha Rao", text(row(activity, 1, 0), R.id.name));

        // On the bus: dropped at school the first time, at home the next.
        tapAction(2, 3, "SCHOOL");
        tapAction(2, 3, "BUS");
        tapAction(2, 3, "HOME");

        // Removing the second student from the server's data makes the next update from row 1
        // fail. This checks that a failed call shows the general error, hides the spinner and
        // leaves the label at pick.
        standIn.server.state.getAsJsonArray("students").remove(1);
        row(activity, 0, 1).findViewById(R.id.studentAction).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> row(activity, 0, 1).findViewById(R.id.studentActionProgress).getVisibility() == View.INVISIBLE);
        assertEquals("pick", text(row(activity, 0, 1), R.id.studentAction));
    }

    @Test
    public void pickAllAndDropAll() throws Exception {
        View pickAll = activity.findViewById(R.id.pickAll), dropAll = activity.findViewById(R.id.dropAll);
        // The pick and drop bar is hidden on the All tab; performClick still runs its listener.
        assertEquals(View.GONE, activity.findViewById(R.id.studentActionAllContainer).getVisibility());
        pickAll.performClick();
        waitUntil(() -> location(2).equals("BUS"));
        // Pick all leaves student 1 at HOME.
        assertEquals("HOME", location(1));
        waitUntil(() -> "Picked (2)".equals(tab(activity, 1)));

        // Drops only the students on the bus whose next drop is at home.
        preferences().setBooleanPreference("3fromschool", true);
        // With the 3fromschool flag on, drop all moves student 3 to SCHOOL and leaves student 2 on
        // the BUS.
        dropAll.performClick();
        waitUntil(() -> location(3).equals("SCHOOL"));
        assertEquals("BUS", location(2));

        // Counts the server's requests, so the last assert can show that the two empty actions
        // sent none.
        int requests = standIn.server.requests.size();
        pickAll.performClick();
        assertEquals(activity.getString(R.string.no_students_to_pick), ShadowToast.getTextOfLatestToast());
        preferences().setBooleanPreference("3fromschool", false);
        dropAll.performClick();
        assertEquals(activity.getString(R.string.no_students_to_drop), ShadowToast.getTextOfLatestToast());
        // Gives any stray request 100 ms to arrive before the count is compared.
        Thread.sleep(100);
        assertEquals(requests, standIn.server.requests.size());
    }

    @Test
    public void dialsGuardianAndSubGuardian() throws Exception {
        row(activity, 0, 0).findViewById(R.id.phone1).performClick();
        // ACTION_DIAL only opens the dialer with the guardian's tel: number; no call is placed.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9811100001", dial.getDataString());

        ListView subGuardians = row(activity, 0, 0).findViewById(R.id.subGuardians);
        // Position and id 1 select the second sub-guardian in the list.
        subGuardians.performItemClick(null, 1, 1);
        assertEquals("tel:9811100003", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardShowsAndHidesSubGuardians() throws Exception {
        View card = row(activity, 0, 0);
        ListView subGuardians = card.findViewById(R.id.subGuardians);
        card.performClick();
        // Runs the main looper so the ListView lays out its two rows before they are counted.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(View.VISIBLE, subGuardians.getVisibility());
        assertEquals(2, subGuardians.getChildCount());
        View lata = subGuardians.getChildAt(0);
        assertEquals("Lata Rao", text(lata, R.id.father_name));
        assertEquals("Aunt", text(lata, R.id.relation));
        assertEquals("9811100002", text(lata, R.id.father_contact_no));
        card.performClick();
        assertEquals(View.GONE, subGuardians.getVisibility());

        View imran = row(activity, 0, 1);
        imran.performClick();
        // The second row's student has no sub-guardians, so tapping that card keeps the list
        // hidden.
        assertEquals(View.GONE, imran.findViewById(R.id.subGuardians).getVisibility());
    }
}
