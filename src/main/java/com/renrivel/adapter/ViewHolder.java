/*
 * Holds one checkbox, one text view and one image view per list row.
 */
package com.renrivel.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    CheckBox chckOptions;
    TextView txtItem;
    ImageView mSingleSelectedCheckImageView;

}
