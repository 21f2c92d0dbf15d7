// Stand-in for the image chooser library's ImageChooserListener (com.kbeanie.imagechooser): told
// the chosen image, or why there is none.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
