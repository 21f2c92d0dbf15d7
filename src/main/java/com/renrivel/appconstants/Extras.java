/*
 * Declares five enum constants whose name() strings can serve as fixed keys.
 */
package com.renrivel.appconstants;

public enum Extras {

	TYPE, EXP_TYPE, TITLE, ID, COMBO_START_DATE
}
