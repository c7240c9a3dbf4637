/*
 * A student's school; school_name is both the field name and its JSON key.
 */
package com.project.verbosetech.busdriverapp.model;

public class School {
    private String school_name;

    public String getSchool_name() {
        return school_name;
    }
}
