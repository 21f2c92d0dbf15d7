/*
 * Lists spinner options, each row showing a text with a checkbox and a check image. In
 * single-choice mode the check image follows the option's checked flag and the checkbox is hidden.
 * checkBoxState mirrors each option's flag, and it is copied from the model on every bind so a
 * recycled row shows its own row's state. On screen 0 a checkbox tap writes back to both the array
 * and the model.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.appconstants.Constants;
import com.renrivel.customer.R;
import com.renrivel.model.SpinnerDataModel;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter {

    /**
     * One holder field reused across calls; it holds only the row most recently bound.
     */
    private ViewHolder holder;
    private ArrayList<SpinnerDataModel> optionLst = new ArrayList<SpinnerDataModel>();
    private LayoutInflater inflater;
    private Context context;
    private String selectionChoice;
    private Typeface typeFace;
    private int screenNo;
    /**
     * Sized to the option count at construction, so the list must not grow afterwards or indexing
     * a new position throws ArrayIndexOutOfBoundsException.
     */
    boolean[] checkBoxState;

    public CustomSpinnerAdapter(Context context,
                                ArrayList<SpinnerDataModel> optionLst, String choice) {
        this.optionLst = optionLst;
        this.context = context;
        this.selectionChoice = choice;
        checkBoxState = new boolean[optionLst.size()];
        // Only this constructor loads the font, and it leaves screenNo at 0, so its checkboxes
        // write back to the options.
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/gotham.ttf");

    }
    /**
     * This constructor loads no font, so typeFace stays null; screenNo decides whether checkbox
     * taps update the options.
     */
    public CustomSpinnerAdapter(Context context,
                                ArrayList<SpinnerDataModel> optionLst, String choice,int screenNo) {
        this.optionLst = optionLst;
        this.context = context;
        this.selectionChoice = choice;
        checkBoxState = new boolean[optionLst.size()];
        this.screenNo = screenNo;
    }
    @Override
    public int getCount() {

        return optionLst.size();
    }
    @Override
    public Object getItem(int position) {

        return optionLst.get(position);

    }
    @Override
    public long getItemId(int position) {

        return position;

    }
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_adapter, parent, false);
            holder = new ViewHolder();
            holder.txtItem = (TextView) view.findViewById(R.id.txt_item);
            holder.chckOptions = (CheckBox) view
                    .findViewById(R.id.chck_selected_item);
            holder.mSingleSelectedCheckImageView = (ImageView)view.findViewById(R.id.single_selected_check);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtItem.setTypeface(typeFace);
        // Only single-choice mode touches the check image and hides the checkbox; other choice
        // values leave both as the layout or an earlier bind set them.
        if(selectionChoice.equalsIgnoreCase(Constants.SINGLE_CHOICE))
        {
            if (optionLst.get(position).isChecked()) {
                holder.mSingleSelectedCheckImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mSingleSelectedCheckImageView.setVisibility(View.GONE);
            }
            holder.chckOptions.setVisibility(View.GONE);
        }
        holder.txtItem.setText(optionLst.get(position).getmItem());
        // Copying from the model each time makes the model the source of truth, so a reused
        // checkbox never shows another row's state.
        checkBoxState[position] = optionLst.get(position).isChecked();
        holder.chckOptions.setChecked(checkBoxState[position]);
        if(screenNo ==0) {
            // The handler is replaced on each bind so that it captures this row's position rather
            // than the position of the row the view showed before.
            holder.chckOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        checkBoxState[position] = true;
                        (optionLst.get(position)).setChecked(true);
                    } else {
                        checkBoxState[position] = false;
                        (optionLst.get(position)).setChecked(false);
                    }
                }
            });
        }
        else
        {
            // Here a tap changes only the checkbox view; the option keeps its flag, and the next
            // bind resets the box from it.
            holder.chckOptions.setOnClickListener(null);
        }

        return view;

    }
}
