/*
 * Receives positive and negative button presses, each with an int argument.
 */
package com.renrivel.interfaces;

public interface IDialogCallback {
	public void onPositiveButtonClicked(int which);
	public void onNegativeButtonClicked(int which);
}
