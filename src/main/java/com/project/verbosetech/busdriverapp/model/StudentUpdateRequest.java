/*
 * Request body for student updates, filled once through a constructor and then serialised by Gson.
 */
package com.project.verbosetech.busdriverapp.model;

import java.util.ArrayList;

/**
 * Moves one student, or each of the listed students, to current_location with the given status.
 */
public class StudentUpdateRequest {
    private String current_location, status;
    /**
     * Left null by the two-argument constructor; Gson skips null fields by default, so a
     * single-student body has no students key.
     */
    private ArrayList<Student> students;

    public StudentUpdateRequest(String current_location, String status) {
        this.current_location = current_location;
        this.status = status;
    }

    public StudentUpdateRequest(String current_location, String status, ArrayList<Student> students) {
        this(current_location, status);
        this.students = students;
    }
}
