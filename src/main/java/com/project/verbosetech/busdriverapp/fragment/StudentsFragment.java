/*
 * Shows one tab of students, filtered as all, picked (on the bus) or absent (inactive bus
 * service), over a student list shared with the host activity. The host must implement
 * StudentUpdateListener. It supplies the list, receives server results, sets tab titles and is
 * passed a bus direction flag. Single pick and drop taps from StudentAdapter, and the pick-all and
 * drop-all buttons, send Retrofit requests whose results go to the host through studentUpdated or
 * studentsUpdated. updateStudent, doneLoading and reFilter then rebuild the visible list from
 * studentsAll.
 */
package com.project.verbosetech.busdriverapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.project.verbosetech.busdriverapp.R;
import com.project.verbosetech.busdriverapp.adapter.StudentAdapter;
import com.project.verbosetech.busdriverapp.helper.SharedPreferenceUtil;
import com.project.verbosetech.busdriverapp.model.Student;
import com.project.verbosetech.busdriverapp.model.StudentUpdateRequest;
import com.project.verbosetech.busdriverapp.network.ApiUtils;
import com.project.verbosetech.busdriverapp.network.BusService;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentsFragment extends Fragment {

    private BusService busService;
    /**
     * Non-null only while attached; every network callback checks it, so a response arriving after
     * detach touches no views.
     */
    private StudentUpdateListener mCallback;
    private TextView emptyText;
    private ProgressBar progressBar, pickAllProgress, dropAllProgress;
    private Button pickAll, dropAll;
    private View studentActionAllContainer;
    private RecyclerView recyclerView;
    private StudentAdapter studentAdapter;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * One of "all", "picked" or "absent", read from the arguments; any other value leaves the tab
     * empty and its title unchanged.
     */
    private String filterType;
    /**
     * studentsAll is the shared source list; studentsFilter is this tab's subset and is the same
     * list object the adapter displays.
     */
    private ArrayList<Student> studentsAll, studentsFilter;

    //=================  Lifecycle methods ==========================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // message naming the context.
            mCallback = (StudentUpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement StudentUpdateListener");
        }
        // A tab the system recreated has no list yet: it takes the host's.
        if (studentsAll == null)
            studentsAll = mCallback.getStudents();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; a fragment created without them fails here.
        filterType = getArguments().getString("filterType");
        sharedPreferenceUtil = new SharedPreferenceUtil(getContext());
        busService = ApiUtils.getClient().create(BusService.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        emptyText = rootView.findViewById(R.id.emptyText);
        pickAll = rootView.findViewById(R.id.pickAll);
        dropAll = rootView.findViewById(R.id.dropAll);
        pickAllProgress = rootView.findViewById(R.id.pickAllProgress);
        dropAllProgress = rootView.findViewById(R.id.dropAllProgress);
        studentActionAllContainer = rootView.findViewById(R.id.studentActionAllContainer);
        studentActionAllContainer.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Created empty here and filled by reFilter once loading is done.
        studentsFilter = new ArrayList<>();
        studentAdapter = new StudentAdapter(getContext(), studentsFilter, new StudentAdapter.StudentClickListener() {
            @Override
            public void onStudentClick(int pos) {
                // pos indexes studentsFilter, the list the adapter is bound to; the student's
                // current location decides which request is sent.
                final Student student = studentsFilter.get(pos);
                switch (student.getCurrent_location()) {
                    // Picked up from home: updateBus gets true and the student is marked PICKED
                    // onto the BUS.
                    case "HOME":
                        mCallback.updateBus(true);
                        updateStatus(student.getId(), new StudentUpdateRequest("BUS", "PICKED"));
                        break;
                    // Picked up at school: the same request, but updateBus gets false.
                    case "SCHOOL":
                        mCallback.updateBus(false);
                        updateStatus(student.getId(), new StudentUpdateRequest("BUS", "PICKED"));
                        break;
                    case "BUS":
                        // For a student on the bus, a stored per-student flag keyed as the id plus
                        // "fromschool" (false if unset) picks the drop point: true drops at HOME,
                        // false at SCHOOL. The flag is then inverted, so one student's drops
                        // alternate SCHOOL, HOME, SCHOOL.
                        boolean direction = sharedPreferenceUtil.getBooleanPreference(student.getId() + "fromschool", false);
                        updateStatus(student.getId(), new StudentUpdateRequest(direction ? "HOME" : "SCHOOL", "DROPPED"));
                        sharedPreferenceUtil.setBooleanPreference(student.getId() + "fromschool", !direction);
                        break;
                    default:
                        // Unknown location: no request is sent, and rebinding the row hides the
                        // spinner the tap showed.
                        studentAdapter.notifyItemChanged(pos);
                        break;
                }
            }
        });
        recyclerView.setAdapter(studentAdapter);
        pickAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every student waiting at SCHOOL goes into one batch request; the scan covers
                // studentsAll, not just this tab's list.
                ArrayList<Student> list = new ArrayList<>();
                for (Student student : studentsAll)
                    if (student.getCurrent_location().equals("SCHOOL"))
                        list.add(student);
                if (list.isEmpty())
                    Toast.makeText(getContext(), R.string.no_students_to_pick, Toast.LENGTH_SHORT).show();
                else {
                    mCallback.updateBus(false);
                    // The button stays disabled with its spinner showing until either callback
                    // fires, so a second tap cannot send a duplicate batch.
                    pickAll.setClickable(false);
                    pickAllProgress.setVisibility(View.VISIBLE);
                    busService.updateStudents(sharedPreferenceUtil.getStringPreference("api key", null), new StudentUpdateRequest("BUS", "PICKED", list)).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (mCallback != null) {
                                pickAll.setClickable(true);
                                pickAllProgress.setVisibility(View.INVISIBLE);
                                if (response.isSuccessful()) {
                                    // The reply body is not read; on any successful status the
                                    // same Student objects in the shared list are moved to BUS
                                    // locally before the host is told.
                                    for (Student student : list)
                                        student.setCurrent_location("BUS");
                                    mCallback.studentsUpdated();
                                    pickAll.setText(R.string.to_school_pick_all);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (mCallback != null) {
                                pickAll.setClickable(true);
                                pickAllProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
        dropAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Student> list = new ArrayList<>();
                // Only students on the bus whose fromschool flag is true are batched for a drop at
                // SCHOOL; this path does not change the flags.
                for (Student student : studentsAll)
                    if (student.getCurrent_location().equals("BUS") && sharedPreferenceUtil.getBooleanPreference(student.getId() + "fromschool", false))
                        list.add(student);
                if (list.isEmpty())
                    Toast.makeText(getContext(), R.string.no_students_to_drop, Toast.LENGTH_SHORT).show();
                else {
                    dropAll.setClickable(false);
                    dropAllProgress.setVisibility(View.VISIBLE);
                    busService.updateStudents(sharedPreferenceUtil.getStringPreference("api key", null), new StudentUpdateRequest("SCHOOL", "DROPPED", list)).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (mCallback != null) {
                                dropAll.setClickable(true);
                                dropAllProgress.setVisibility(View.INVISIBLE);
                                if (response.isSuccessful()) {
                                    // Same as pick-all: local locations become SCHOOL only after a
                                    // successful reply.
                                    for (Student student : list)
                                        student.setCurrent_location("SCHOOL");
                                    mCallback.studentsUpdated();
                                    dropAll.setText(R.string.to_school_drop_all);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (mCallback != null) {
                                dropAll.setClickable(true);
                                dropAllProgress.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    //====== Requester ==========================

    private void updateStatus(Integer id, StudentUpdateRequest requestBody) {
        // Each request sends the api key stored in preferences, or null if none is stored.
        busService.updateStudent(sharedPreferenceUtil.getStringPreference("api key", null), id, requestBody).enqueue(new Callback<Student>() {
            @Override
            public void onResponse(Call<Student> call, Response<Student> response) {
                if (mCallback != null) {
                    // On success the server's copy of the student goes to the host; nothing is
                    // changed locally here.
                    if (response.isSuccessful())
                        mCallback.studentUpdated(response.body());
                    else {
                        // Rebinding every row clears the tapped row's spinner and redraws its
                        // button from the unchanged location.
                        studentAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Student> call, Throwable t) {
                if (mCallback != null) {
                    Toast.makeText(getContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    studentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //================= Callbacks

    public void reFilter() {
        // Rebuilt from scratch on every call, so it holds no stale or duplicate entries;
        // studentsAll is only read here.
        studentsFilter.clear();
        switch (filterType) {
            case "all":
                studentsFilter.addAll(studentsAll);
                // Each case sets its own tab title with the count formatted in: 12 students with 4
                // on the bus give 12 on tab 0 and 4 on tab 1.
                mCallback.setTabCount(0, String.format(getString(R.string.tab_text_1), studentsFilter.size()));
                break;
            case "picked":
                for (Student student : studentsAll)
                    if (student.getCurrent_location().equals("BUS"))
                        studentsFilter.add(student);
                mCallback.setTabCount(1, String.format(getString(R.string.tab_text_2), studentsFilter.size()));
                break;
            // Absent means an INACTIVE bus service, whatever the location.
            case "absent":
                for (Student student : studentsAll)
                    if (student.getBus_service_status().equals("INACTIVE"))
                        studentsFilter.add(student);
                mCallback.setTabCount(2, String.format(getString(R.string.tab_text_3), studentsFilter.size()));
                break;
        }

        // Notify after refilling, since the adapter reads studentsFilter directly.
        studentAdapter.notifyDataSetChanged();
        emptyText.setVisibility(studentsFilter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void doneLoading() {
        // progressBar is null until onCreateView has run. Before then, and after detach (a load
        // that ends after the host was destroyed), loading completion is ignored here.
        if (progressBar != null && mCallback != null) {
            progressBar.setVisibility(View.GONE);
            reFilter();
        }
    }

    public void updateStudent(Student student) {
        // indexOf relies on Student's equals; a student not found in the list is ignored.
        int i = studentsAll.indexOf(student);
        if (i != -1) {
            studentsAll.set(i, student);
            reFilter();
        }
    }

    /**
     * filterType is kept in the arguments, so it survives a recreation. studentsAll is shared with
     * the caller, not copied.
     */
    public static StudentsFragment newInstance(String filterType, ArrayList<Student> studentsAll) {
        StudentsFragment fragment = new StudentsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("filterType", filterType);
        fragment.setArguments(arguments);
        // Set on the instance rather than in the bundle, so after a system recreation it is null
        // and onAttach refills it from the host.
        fragment.studentsAll = studentsAll;
        return fragment;
    }

    /**
     * Implemented by the host activity; calls come on the main thread, from UI events and from
     * Retrofit callbacks.
     */
    public interface StudentUpdateListener {

        void studentUpdated(Student model);

        void studentsUpdated();

        void setTabCount(int position, String count);

        void updateBus(boolean up);

        /**
         * Called from onAttach when this fragment has no list of its own.
         */
        ArrayList<Student> getStudents();
    }
}
