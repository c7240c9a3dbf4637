/*
 * Type with no fields: Gson can map any JSON object onto it and keep nothing.
 */
package com.project.verbosetech.busdriverapp.model;

public class SettingResponse {
}
