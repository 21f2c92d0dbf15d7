/*
 * Single-method callback that receives a new position as latitude and longitude doubles.
 */
package com.renrivel.interfaces;

public interface OnLocationChangedInterface {
    public void onLocationChanged(double lat, double lng);
}
