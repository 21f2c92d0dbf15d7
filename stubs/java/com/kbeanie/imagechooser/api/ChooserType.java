// Stand-in for the image chooser library's ChooserType (com.kbeanie.imagechooser): the kinds of
// choosing, also used as request codes.
package com.kbeanie.imagechooser.api;

public final class ChooserType {
	public static final int REQUEST_PICK_PICTURE = 291;
	public static final int REQUEST_CAPTURE_PICTURE = 294;
}
