/*
 * Guardian as Gson maps it; each field name is its JSON key, so mobile_number and subguardians
 * must keep their spelling.
 */
package com.project.verbosetech.busdriverapp.model;

import java.util.ArrayList;

/**
 * A student's guardian, with the sub-guardians who may also be called.
 */
public class Guardian {
    private String name, relation, mobile_number;
    /**
     * The same type, nested one level for each sub-guardian; it stays null when the answer has no
     * such key.
     */
    private ArrayList<Guardian> subguardians;

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public ArrayList<Guardian> getSubguardians() {
        return subguardians;
    }
}
