/*
 * Single-method callback that hands the clicked SharePassModel to its listener.
 */
package com.renrivel.interfaces;

import com.renrivel.model.SharePassModel;

public interface IitemClickCallback {
	public void onItemClicked(SharePassModel model);
}
