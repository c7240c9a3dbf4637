/*
 * Driver as Gson reads it from the login answer; only its route is kept.
 */
package com.project.verbosetech.busdriverapp.model;

public class Driver {
    private Route route;

    public Route getRoute() {
        return route;
    }
}
