/*
 * Checks Helper's preference storage and its date text under Robolectric. Driver and MyLocation
 * are written as JSON and read back field by field, and a value that was never stored reads as
 * null. Date strings become a clock time in the default locale, and text that does not parse gives
 * an empty string or false.
 */
package com.project.verbosetech.busdriverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.project.verbosetech.busdriverapp.helper.Helper;
import com.project.verbosetech.busdriverapp.helper.SharedPreferenceUtil;
import com.project.verbosetech.busdriverapp.model.Driver;
import com.project.verbosetech.busdriverapp.model.MyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Test
    public void storesModelsAsJsonAndReadsThemBack() {
        // Robolectric gives each test a fresh application, so the preferences start empty and the
        // first two reads are null.
        SharedPreferenceUtil preferences = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
        assertNull(Helper.getDriver(preferences));
        assertNull(Helper.getLastLocation(preferences));

        Helper.setDriver(preferences, new Gson().fromJson("{\"route\":{\"bus\":{\"id\":7}}}", Driver.class));
        Helper.setLastLocation(preferences, new MyLocation(12.97, 77.59, 1000L));

        assertEquals(Integer.valueOf(7), Helper.getDriver(preferences).getRoute().getBus().getId());
        MyLocation location = Helper.getLastLocation(preferences);
        assertEquals(12.97, location.getLatitude(), 0);
        assertEquals(77.59, location.getLongitude(), 0);
        assertEquals(1000L, location.getTimeStamp());
    }

    @Test
    public void readsDates() {
        // Fixes the locale so that the AM/PM marker and the digits are the ones asserted.
        Locale.setDefault(Locale.US);
        assertEquals("02:05 PM", Helper.getReadableDateTime("2026-12-15 14:05:00"));
        assertEquals("", Helper.getReadableDateTime("15/12/2026"));
        assertTrue(Helper.isToday("2026-01-01 08:00:00"));
        assertFalse(Helper.isToday("2999-01-01 08:00:00"));
        assertFalse(Helper.isToday("not a date"));
    }
}
