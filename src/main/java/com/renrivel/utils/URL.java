package com.renrivel.utils;

/**
 * Server settings. None is final: the start-up and the tests point BASE_URL at the server to
 * use. BASE_URL must end with "/", since paths such as "clientServicescontroller/..." are
 * appended to it.
 */
public class URL {

    public static String BASE_URL = "http://localhost:8080/";
    /**
     * Google Directions key used by AllRoutesFragment.
     */
    public static String BROWSER_KEY = "YOUR_BROWSER_KEY";
    /**
     * Discount percent of the coupon applied to the pass being bought; 100 makes it free.
     */
    public static double PASS_DISCOUNT = 0;
}
