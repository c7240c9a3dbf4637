/*
 * Holds one current location string, set once in the constructor and exposed read-only.
 */
package com.project.verbosetech.busdriverapp.model;

public class BusUpdateRequest {
    private String current_location;

    public BusUpdateRequest(String current_location) {
        this.current_location = current_location;
    }

    public String getCurrent_location() {
        return current_location;
    }
}
