/*
 * Retrofit interface for the school server; each method returns a Call that the caller enqueues,
 * and ApiUtils delivers the reply on the main thread. The key is sent as the raw Authorization
 * value, with no scheme in front, exactly as it was stored at login.
 */
package com.project.verbosetech.busdriverapp.network;

import com.google.gson.JsonObject;
import com.project.verbosetech.busdriverapp.model.Bus;
import com.project.verbosetech.busdriverapp.model.BusUpdateRequest;
import com.project.verbosetech.busdriverapp.model.LoginRequest;
import com.project.verbosetech.busdriverapp.model.Student;
import com.project.verbosetech.busdriverapp.model.StudentUpdateRequest;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The school server's calls. All but login carry the driver's api key.
 */
public interface BusService {

    /** Answers {"api_key", "driver"}. */
    @POST("login")
    Call<JsonObject> login(@Body LoginRequest request);

    @GET("students")
    Call<ArrayList<Student>> getStudents(@Header("Authorization") String apiKey);

    /**
     * The id fills the path and the body carries the new location and status; the answer is a
     * single Student.
     */
    @PUT("students/{id}")
    Call<Student> updateStudent(@Header("Authorization") String apiKey, @Path("id") Integer id, @Body StudentUpdateRequest request);

    /** Answers {"updated": n}. */
    @PUT("students")
    Call<JsonObject> updateStudents(@Header("Authorization") String apiKey, @Body StudentUpdateRequest request);

    /**
     * The body carries HOME or SCHOOL, as MainActivity.updateBus builds it.
     */
    @PUT("bus")
    Call<Bus> updateBus(@Header("Authorization") String apiKey, @Body BusUpdateRequest request);
}
