/*
 * Signs the driver in and keeps the server's key and driver in preferences before moving on to
 * MainActivity. A stored "api key" is the only sign of being signed in, so onCreate checks it
 * before anything else and skips the form when it is there. The sign-in button posts the typed
 * number and password through BusService.login. ApiUtils delivers the answer on the main thread,
 * where the activity either stores the pair and opens the student screen or shows a toast.
 */
package com.project.verbosetech.busdriverapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.project.verbosetech.busdriverapp.R;
import com.project.verbosetech.busdriverapp.helper.Helper;
import com.project.verbosetech.busdriverapp.helper.SharedPreferenceUtil;
import com.project.verbosetech.busdriverapp.model.Driver;
import com.project.verbosetech.busdriverapp.model.LoginRequest;
import com.project.verbosetech.busdriverapp.network.ApiUtils;
import com.project.verbosetech.busdriverapp.network.BusService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the driver in and stores the "api key" and the driver. A driver already signed in goes
 * straight on to the student screen.
 */
public class LoginActivity extends AppCompatActivity {

    private SharedPreferenceUtil sharedPreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        // Checked before setContentView, so a signed-in launch never inflates the form; the return
        // keeps the rest of onCreate from running on an activity that is already finishing.
        if (sharedPreferenceUtil.getStringPreference("api key", null) != null) {
            openStudents();
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText mobileNumber = findViewById(R.id.mobileNumber), password = findViewById(R.id.password);
        findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.closeKeyboard(v);
                // A non-2xx status, such as a rejected password, reaches onResponse, while
                // onFailure handles calls that got no usable answer, such as no connection; each
                // case shows its own message.
                ApiUtils.getClient().create(BusService.class).login(new LoginRequest(mobileNumber.getText().toString(), password.getText().toString())).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            // The key is stored before openStudents because MainActivity reads
                            // "api key" in its own onCreate and sends it with every call.
                            sharedPreferenceUtil.setStringPreference("api key", response.body().get("api_key").getAsString());
                            // Gson maps the "driver" object onto Driver, keeping route.bus.id, and
                            // Helper stores it in the same preferences file.
                            Helper.setDriver(sharedPreferenceUtil, new Gson().fromJson(response.body().get("driver"), Driver.class));
                            openStudents();
                        } else
                            Toast.makeText(LoginActivity.this, R.string.wrong_login, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Toast.makeText(LoginActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * finish() takes this screen off the back stack, so Back from the student screen does not
     * return to the form.
     */
    private void openStudents() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
