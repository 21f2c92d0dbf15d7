/*
 * Wraps one mutable String, given to the constructor and replaceable through its setter.
 */
package com.renrivel.model;

public class StopChildEstablishments {

	private String mEstName;
	
	public StopChildEstablishments(String mEstName)
	{
		this.mEstName = mEstName;
	}

	public String getmEstName() {
		return mEstName;
	}

	public void setmEstName(String mEstName) {
		this.mEstName = mEstName;
	}
	
}
