/*
 * Login body; Gson writes the two fields under their own names, giving the mobile_number and
 * password keys.
 */
package com.project.verbosetech.busdriverapp.model;

public class LoginRequest {
    private String mobile_number, password;

    public LoginRequest(String mobile_number, String password) {
        this.mobile_number = mobile_number;
        this.password = password;
    }
}
