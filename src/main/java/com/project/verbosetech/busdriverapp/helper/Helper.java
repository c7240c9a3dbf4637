/*
 * Static helpers that parse "yyyy-MM-dd HH:mm:ss" timestamps, save and load app state as JSON
 * strings through SharedPreferenceUtil, and hide the soft keyboard. Each setter serializes its
 * object with Gson under a fixed key ("setting", "last_location", "trip_info", "driver"), and the
 * matching getter reads that key back with the same type. Until a setter has run once, its getter
 * finds no string and returns null.
 */
package com.project.verbosetech.busdriverapp.helper;

import android.app.Activity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.verbosetech.busdriverapp.model.Driver;
import com.project.verbosetech.busdriverapp.model.MyLocation;
import com.project.verbosetech.busdriverapp.model.SettingResponse;
import com.project.verbosetech.busdriverapp.model.TripInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Helper {
    /**
     * Returns true when the parsed time is less than one day after the current time, so every past
     * time also gives true because the difference is negative. Example: two hours ahead is
     * 7,200,000 ms, which is under DAY_IN_MILLIS (86,400,000), so true; thirty hours ahead gives
     * false. Text that does not parse returns false.
     */
    public static boolean isToday(String date) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            long currentTime = System.currentTimeMillis();
            Date formatDate = format.parse(date);
            return (formatDate.getTime() - currentTime < DateUtils.DAY_IN_MILLIS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps only the clock part of a "yyyy-MM-dd HH:mm:ss" string and shows it in 12-hour form
     * with a marker, e.g. "... 14:05:00" becomes "02:05 PM" in an English locale. Text that does
     * not parse gives an empty string.
     */
    public static String getReadableDateTime(String date) {


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date formatDate = format.parse(date);
            SimpleDateFormat desiredFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
            return desiredFormat.format(formatDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setSettings(SharedPreferenceUtil sharedPreferenceUtil, SettingResponse response) {
        // The TypeToken fixes the type Gson writes, and getSettings reads the "setting" key back
        // with the same type.
        sharedPreferenceUtil.setStringPreference("setting", new Gson().toJson(response, new TypeToken<SettingResponse>() {
        }.getType()));
    }

    public static SettingResponse getSettings(SharedPreferenceUtil sharedPreferenceUtil) {
        String res = sharedPreferenceUtil.getStringPreference("setting", null);
        if (res != null) {
            return new Gson().fromJson(res, new TypeToken<SettingResponse>() {
            }.getType());
        }
        return null;
    }

    /**
     * LocationService reads this stored fix and its timestamp to work out speed, then overwrites
     * it with the newest fix.
     */
    public static MyLocation getLastLocation(SharedPreferenceUtil sharedPreferenceUtil) {
        String res = sharedPreferenceUtil.getStringPreference("last_location", null);
        if (res != null) {
            return new Gson().fromJson(res, new TypeToken<MyLocation>() {
            }.getType());
        }
        return null;
    }

    public static void setLastLocation(SharedPreferenceUtil sharedPreferenceUtil, MyLocation location) {
        sharedPreferenceUtil.setStringPreference("last_location", new Gson().toJson(location, new TypeToken<MyLocation>() {
        }.getType()));
    }

    public static TripInfo getTripInfo(SharedPreferenceUtil sharedPreferenceUtil) {
        String res = sharedPreferenceUtil.getStringPreference("trip_info", null);
        if (res != null) {
            return new Gson().fromJson(res, new TypeToken<TripInfo>() {
            }.getType());
        }
        return null;
    }

    public static void setTripInfo(SharedPreferenceUtil sharedPreferenceUtil, TripInfo tripInfo) {
        sharedPreferenceUtil.setStringPreference("trip_info", new Gson().toJson(tripInfo, new TypeToken<TripInfo>() {
        }.getType()));
    }

    public static void setDriver(SharedPreferenceUtil sharedPreferenceUtil, Driver driver) {
        sharedPreferenceUtil.setStringPreference("driver", new Gson().toJson(driver, new TypeToken<Driver>() {
        }.getType()));
    }

    public static Driver getDriver(SharedPreferenceUtil sharedPreferenceUtil) {
        String response = sharedPreferenceUtil.getStringPreference("driver", null);

        if (response != null) {
            return new Gson().fromJson(response, new TypeToken<Driver>() {
            }.getType());
        }
        return null;
    }

    public static void closeKeyboard(View v) {
        // Flag 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so the keyboard for the
        // window that holds v is hidden even if it was opened explicitly.
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
