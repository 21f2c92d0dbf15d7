// Stand-in for the image chooser library's ChosenImage (com.kbeanie.imagechooser): the file the
// chosen image was written to.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
	private final String filePathOriginal;

	ChosenImage(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return filePathOriginal;
	}
}
