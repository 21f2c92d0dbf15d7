/*
 * Holds integer request and dialog identifiers as public static fields, each with a distinct value
 * from 101 to 104.
 */
package com.renrivel.appconstants;

public class AppConstants {

    public static int MARSHMALLOW_PERMISSION_REQUESTCODE = 101;
    public static int DIALOG_RATIONALE_ID = 102;
    public static int DIALOG_PROMPT_APP_SETTINGS_ID = 103;
    public static int DIALOG_PERMISSION_DENIED_ID = 104;
}
