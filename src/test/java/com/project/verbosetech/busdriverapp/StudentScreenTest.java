/*
 * Checks the student screen against the server data loaded from stubs/school.json: tab titles with
 * counts, row fields, action labels and the empty text. It also covers the single-school class
 * label, recreating the screen while the list loads, and the bus update sent by a pick. Each test
 * gets a freshly started server from the rule. That lets a test change the server's state before
 * opening the screen without affecting other tests.
 */
package com.project.verbosetech.busdriverapp;

import static com.project.verbosetech.busdriverapp.Screens.list;
import static com.project.verbosetech.busdriverapp.Screens.row;
import static com.project.verbosetech.busdriverapp.Screens.tab;
import static com.project.verbosetech.busdriverapp.Screens.text;
import static com.project.verbosetech.busdriverapp.Screens.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.project.verbosetech.busdriverapp.activity.MainActivity;
import com.project.verbosetech.busdriverapp.network.ApiUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StudentScreenTest {
    /**
     * JUnit runs the rule around every test, so each test gets a new server whose state is
     * reloaded from the file.
     */
    @Rule
    public final Screens.StandIn standIn = new Screens.StandIn();

    @Test
    public void tabsShowTheBusStudentsWithCounts() throws Exception {
        MainActivity activity = Screens.studentScreen(standIn.server);
        // The counts are set by the loaded data: five students in all, one picked and one absent.
        assertEquals("All (5)", tab(activity, 0));
        assertEquals("Picked (1)", tab(activity, 1));
        assertEquals("Absent (1)", tab(activity, 2));
        assertEquals(5, list(activity, 0).getAdapter().getItemCount());

        View asha = row(activity, 0, 0);
        assertEquals("Asha Rao", text(asha, R.id.name));
        // The school name comes before the class and section when singleSchool is false; compare
        // singleSchoolLeavesOutTheSchoolName.
        assertEquals("Springfield High, 5A", text(asha, R.id.class_section));
        assertEquals("12 Lake Road", text(asha, R.id.studentAddress));
        assertEquals("Mohan Rao", text(asha, R.id.father_name));
        assertEquals("Father", text(asha, R.id.relation));
        assertEquals("9811100001", text(asha, R.id.father_contact_no));
        assertEquals("pick", text(asha, R.id.studentAction));
        assertEquals("Meera Iyer", text(row(activity, 1, 0), R.id.name));
        // The same kind of button reads "pick" on Asha's row and "drop" on the picked student's
        // row.
        assertEquals("drop", text(row(activity, 1, 0), R.id.studentAction));
        assertEquals("Tom George", text(row(activity, 2, 0), R.id.name));
        // On the Absent tab the action view is hidden, not given other text.
        assertEquals(View.GONE, row(activity, 2, 0).findViewById(R.id.studentAction).getVisibility());
        // activity.findViewById returns the first matching view, so this checks one tab's empty
        // text.
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void emptyTabShowsItsText() throws Exception {
        // Changed before the screen opens, so the students list already carries it. Picked goes
        // from 1 to 0.
        standIn.server.student(3).addProperty("current_location", "SCHOOL");
        MainActivity activity = Screens.studentScreen(standIn.server);
        assertEquals("Picked (0)", tab(activity, 1));
        // Searching from the list's parent finds the Picked tab's own empty text rather than the
        // first one in the activity.
        assertEquals(View.VISIBLE, ((View) list(activity, 1).getParent()).findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void singleSchoolLeavesOutTheSchoolName() throws Exception {
        // A static flag, reset in finally so that later tests in the same run see false again.
        ApiUtils.singleSchool = true;
        try {
            assertEquals("5A", text(row(Screens.studentScreen(standIn.server), 0, 0), R.id.class_section));
        } finally {
            ApiUtils.singleSchool = false;
        }
    }

    @Test
    public void tabsWorkAgainAfterTheScreenIsRecreated() throws Exception {
        // Stores the key and driver in preferences. The activity built next relies on them still
        // being there.
        Screens.studentScreen(standIn.server);
        // Recreated while the list is still loading, as on a rotation.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        waitUntil(() -> list(activity, 0).getChildCount() > 0);
        assertEquals("Picked (1)", tab(activity, 1));
        // Row 4 is the last of the five in All. Tapping its action raises Picked from 1 to 2 once
        // the server has answered, which shows the recreated screen's tabs still update.
        row(activity, 0, 4).findViewById(R.id.studentAction).performClick();
        waitUntil(() -> tab(activity, 1).equals("Picked (2)"));
    }

    @Test
    public void pickingAtHomeSendsTheBusUp() throws Exception {
        MainActivity activity = Screens.studentScreen(standIn.server);
        row(activity, 0, 0).findViewById(R.id.studentAction).performClick();
        // Tapping Asha's "pick" makes the app send a bus update. The server records it as the
        // bus's current_location being "HOME".
        waitUntil(() -> standIn.server.bus().get("current_location").getAsString().equals("HOME"));
    }
}
