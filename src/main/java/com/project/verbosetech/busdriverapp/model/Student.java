/*
 * A student as Gson reads it from the students list and update answers. Field names are the JSON
 * keys, which is why they use underscores and the spelling classs. current_location, which the
 * tests see as HOME, BUS or SCHOOL, is the only field with a setter.
 */
package com.project.verbosetech.busdriverapp.model;

/**
 * A student on the driver's bus. Two students are equal when their ids are.
 */
public class Student {
    private Integer id;
    private String name, image, classs, address, bus_service_status, current_location;
    private School school;
    private Guardian guardian;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getClasss() {
        return classs;
    }

    public School getSchool() {
        return school;
    }

    public String getAddress() {
        return address;
    }

    public Guardian getGuardian() {
        return guardian;
    }

    public String getBus_service_status() {
        return bus_service_status;
    }

    public String getCurrent_location() {
        return current_location;
    }

    public void setCurrent_location(String current_location) {
        this.current_location = current_location;
    }

    /**
     * Only the id counts, so indexOf or contains on a list finds a student even through a fresh
     * copy from the server; a student with a null id matches none.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Student && id != null && id.equals(((Student) o).id);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: the same id gives the same hash, and a null id gives 0.
        return id == null ? 0 : id.hashCode();
    }
}
