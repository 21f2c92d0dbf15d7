/*
 * Provides rows for a Spinner from a list that can hold StateModel objects or strings. It uses the
 * spinner_selection layout for both the closed view and the drop-down list. Both getView and
 * getDropDownView hand off to getCustomView, which inflates a row, applies the font file from
 * assets and sets the label text.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.StateModel;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter {
    Context ctx;

    List<?> data;
    Typeface typeFace;
    public SpinnerAdapter(Context context, int rowResourceId, List<?> numbers) {
            super(context, rowResourceId, numbers);
                this.ctx = context;
        data = numbers;
    }
        // 1. First Overridden method
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent,R.layout.spinner_selection,true);
        }
    // 2. Second Overridden method
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent,R.layout.spinner_selection,false);
        }
    // 3. Third Custom method: Passing Neccessary values
    public View getCustomView(int position, View convertView, ViewGroup parent, int id, boolean use_header_footer) {
      LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(id, parent, false);
        TextView label = (TextView) row.findViewById(R.id.txtStateName);
        typeFace = Typeface.createFromAsset ( ctx.getResources ().getAssets (), "fonts/gotham.ttf" );
        label.setTypeface (typeFace );

        if( data.get(position) instanceof StateModel)
            label.setText(((StateModel)data.get(position)).getStateName());
        else
            label.setText((String)data.get(position));

        return row;
    }
}
