/*
 * Single no-argument callback for reporting that a permission was granted.
 */
package com.renrivel.interfaces;

public interface IRuntimePermissionsCallback {
    public void onPermissionGranted();
}
