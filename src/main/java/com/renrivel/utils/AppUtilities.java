/*
 * Turns an Android permission name into a short label that a user can read, either from string
 * resources or from the permission name itself.
 */
package com.renrivel.utils;

import android.Manifest;
import android.content.Context;

import com.renrivel.customer.R;

public class AppUtilities {

    /**
     * This function is used to convert the permissions to user readable string identifiers
     *
     * @param context
     * @param permission
     * @return stringIdentifer(String)
     */
    static String convertPermissionsToStringIdentifiers(Context context, String permission) {
        // Stays empty when the permission matches no branch and lacks the "android.permission."
        // prefix.
        String stringIdentifer = "";

        // Matching ignores case, and each read/write pair shares one localized label.
        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            stringIdentifer = context.getResources().getString(R.string.storage);
        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_CALENDAR) || permission.equalsIgnoreCase(Manifest.permission.WRITE_CALENDAR)) {
            stringIdentifer = context.getResources().getString(R.string.read_write_calender);
        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS) || permission.equalsIgnoreCase(Manifest.permission.WRITE_CONTACTS)) {
            stringIdentifer = context.getResources().getString(R.string.read_write_contacts);
        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            stringIdentifer = context.getResources().getString(R.string.access_fine_coarse_location);
        } else if (permission.startsWith("android.permission.")) {
            stringIdentifer = permission.replace("android.permission.", "");
            if (stringIdentifer.contains("_")) {
                stringIdentifer = stringIdentifer.replace("_", " ");
            }
        }
        return stringIdentifer;
    }
}
