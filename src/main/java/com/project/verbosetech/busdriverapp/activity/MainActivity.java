/*
 * Shows the bus's students in three tabs that each filter one shared list. The list is fetched
 * once after the first layout and then kept in step through the StudentUpdateListener callbacks.
 * The tab fragments are created when the activity object is built and all get the same ArrayList,
 * so a change made through one is seen by all; studentUpdated and studentsUpdated then pass the
 * news to every tab. The stored api key is read once in onCreate and sent with each call. Each
 * time the screen resumes, it either starts LocationService or asks for fine location.
 */
package com.project.verbosetech.busdriverapp.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.project.verbosetech.busdriverapp.R;
import com.project.verbosetech.busdriverapp.fragment.StudentsFragment;
import com.project.verbosetech.busdriverapp.helper.SharedPreferenceUtil;
import com.project.verbosetech.busdriverapp.model.Bus;
import com.project.verbosetech.busdriverapp.model.BusUpdateRequest;
import com.project.verbosetech.busdriverapp.model.Student;
import com.project.verbosetech.busdriverapp.network.ApiUtils;
import com.project.verbosetech.busdriverapp.network.BusService;
import com.project.verbosetech.busdriverapp.service.LocationService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The student screen: tabs All, Picked and Absent over one shared list of the bus's students.
 * While it is shown, LocationService sends the bus's position.
 */
public class MainActivity extends AppCompatActivity implements StudentsFragment.StudentUpdateListener {

    /**
     * The one list that all tabs read and change; getStudents hands out this same object, not a
     * copy.
     */
    private final ArrayList<Student> studentsAll = new ArrayList<>();
    /**
     * Array order fixes the tab positions as 0 All, 1 Picked and 2 Absent, which setTabCount and
     * the tab labels rely on.
     */
    private final StudentsFragment[] fragments = {
            StudentsFragment.newInstance("all", studentsAll),
            StudentsFragment.newInstance("picked", studentsAll),
            StudentsFragment.newInstance("absent", studentsAll)};
    private TabLayout tabLayout;
    private BusService busService;
    private String apiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Null if nobody is signed in; LoginActivity opens this screen only after storing the key.
        apiKey = new SharedPreferenceUtil(this).getStringPreference("api key", null);
        busService = ApiUtils.getClient().create(BusService.class);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // Keeps all three pages alive, so each one hears doneLoading and every update.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // After a recreation this hands back the tab the system restored, which is the
                // one shown.
                return fragments[position] = (StudentsFragment) super.instantiateItem(container, position);
            }
        });
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs hear doneLoading only once their views exist, so the list is asked for after
        // the first layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                loadStudents();
            }
        });
    }

    private void loadStudents() {
        busService.getStudents(apiKey).enqueue(new Callback<ArrayList<Student>>() {
            @Override
            public void onResponse(Call<ArrayList<Student>> call, Response<ArrayList<Student>> response) {
                // A non-2xx status is handled like a network failure: the same toast appears and
                // the list stays empty.
                if (response.isSuccessful()) {
                    // Appends rather than replaces; each student appears once only because
                    // loadStudents runs once per onCreate.
                    studentsAll.addAll(response.body());
                    // Every tab is told, not just the visible one, because each keeps its own
                    // filtered view of the list.
                    for (StudentsFragment fragment : fragments)
                        fragment.doneLoading();
                } else
                    onFailure(call, null);
            }

            @Override
            public void onFailure(Call<ArrayList<Student>> call, Throwable t) {
                Toast.makeText(MainActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // ContextCompat.startForegroundService uses the foreground form on newer Android versions
        // and plain startService on older ones; request code 1 is handed only to the system.
        super.onResume();
        // LocationService looks at the permission and GPS on each start, so it is started again
        // each time the screen comes back, e.g. after the permission dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ContextCompat.startForegroundService(this, new Intent(this, LocationService.class));
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void studentUpdated(Student model) {
        // Passed to every tab, including those off screen, which the offscreen page limit keeps
        // alive.
        for (StudentsFragment fragment : fragments)
            fragment.updateStudent(model);
    }

    @Override
    public void studentsUpdated() {
        // Asks every tab to filter the shared list again, for changes that are not tied to one
        // student.
        for (StudentsFragment fragment : fragments)
            fragment.reFilter();
    }

    @Override
    public ArrayList<Student> getStudents() {
        return studentsAll;
    }

    @Override
    public void setTabCount(int position, String count) {
        // Replaces the whole label, so count carries the full text, such as "Picked (2)" as the
        // tests read it.
        tabLayout.getTabAt(position).setText(count);
    }

    /**
     * The answer is not read because both callbacks are empty, so the screen does not change with
     * the outcome.
     */
    @Override
    public void updateBus(boolean up) {
        // Up: picking students at their homes.
        busService.updateBus(apiKey, new BusUpdateRequest(up ? "HOME" : "SCHOOL")).enqueue(new Callback<Bus>() {
            @Override
            public void onResponse(Call<Bus> call, Response<Bus> response) {
            }

            @Override
            public void onFailure(Call<Bus> call, Throwable t) {
            }
        });
    }
}
