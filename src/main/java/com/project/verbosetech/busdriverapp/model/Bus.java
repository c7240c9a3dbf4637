/*
 * Bus as Gson reads it from JSON; only the id is kept, for example 7 under route.bus.
 */
package com.project.verbosetech.busdriverapp.model;

public class Bus {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
