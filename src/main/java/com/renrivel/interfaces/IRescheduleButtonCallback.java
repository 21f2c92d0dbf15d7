/*
 * Single-method callback that reports the int position where a reschedule button was pressed.
 */
package com.renrivel.interfaces;

public interface IRescheduleButtonCallback {
	public void onPressRescheduleButton(int position);
}
