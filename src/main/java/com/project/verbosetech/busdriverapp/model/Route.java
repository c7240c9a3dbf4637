/*
 * The driver's route as Gson reads it; it carries only the bus.
 */
package com.project.verbosetech.busdriverapp.model;

public class Route {
    private Bus bus;

    public Bus getBus() {
        return bus;
    }
}
