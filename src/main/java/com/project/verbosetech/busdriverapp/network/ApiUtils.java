/*
 * Keeps one Retrofit client, built with Gson for bodies and with callbacks posted to the main
 * looper. The client is rebuilt whenever baseUrl no longer matches the URL it was built with.
 */
package com.project.verbosetech.busdriverapp.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The school server's client. baseUrl and singleSchool are the app's settings.
 */
public class ApiUtils {
    /** The school server; by default the stand-in server on this machine. */
    public static String baseUrl = "http://127.0.0.1:8080/";
    /** With one school the class label leaves out the school name. */
    public static boolean singleSchool = false;
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Compares against the client's own base URL, so a change to the static baseUrl takes
        // effect on the next getClient call; Retrofit rejects a base URL whose path does not end
        // in a slash.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, where they touch views.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }

    /**
     * Reads the static flag at call time, so a changed setting is seen at once.
     */
    public static boolean isSingleSchool() {
        return singleSchool;
    }
}
