/*
 * Holds one spinner choice: an id, its display text and a checked flag; the strings are null and
 * the flag false until set.
 */
package com.renrivel.model;

public class SpinnerDataModel {
	 private String mID;
	 private String mItem;
	 private boolean checked;
	public String getmID() {
		return mID;
	}
	public void setmID(String mID) {
		this.mID = mID;
	}
	public String getmItem() {
		return mItem;
	}
	public void setmItem(String mItem) {
		this.mItem = mItem;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
