/*
 * Selection callback: one handler takes only the chosen string, and the other also takes an int
 * item and a string tag.
 */
package com.renrivel.interfaces;

public interface PopWindowInterface {
	public void onItemSelect(String value);
	public void onItemSelectWithSingleChoice(String value,int item,String tag);
}
