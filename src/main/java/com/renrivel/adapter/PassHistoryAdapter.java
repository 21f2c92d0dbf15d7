/*
 * Binds pass history into cards. Each card shows the pass's two dates, name and purchase date, is
 * colored by expiry status, and shows an upgrade or reschedule button depending on active status,
 * remaining seconds and reservations. An upgrade tap calls switchContent, which uses the hosting
 * activity held as mContext to open the purchase screen. A reschedule tap goes to the
 * IRescheduleButtonCallback with the bound position. The typeface is a static field that holders
 * apply when they are created.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.PassHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PassHistoryItem;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.Utility;

import java.util.List;

public class PassHistoryAdapter extends RecyclerView.Adapter<PassHistoryAdapter.ItemViewHolder>{

    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;
    List<PassHistoryItem> items;
    Context mContext;
    SharedPreferences mSharedPreferences;
    IRescheduleButtonCallback callbackIReschedule;
    /**
     * This field is static, so it is shared by all instances and holds the typeface of the most
     * recently constructed adapter.
     */
    static Typeface typeFace;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView passDateTVOne;
        TextView passDateTVTwo;
        TextView passTypeNameTV;
        TextView passPurchasedTV;
        TextView passStatusTV;
        Button upgradeBtn;
        Button rescheduleBtn;
        RelativeLayout phRL;
        LinearLayout phLL;

        ItemViewHolder(View itemView) {
            super(itemView);
            passDateTVOne = (TextView) itemView.findViewById(R.id.pass_history_date_tv_one);
            passDateTVOne.setTypeface(typeFace);
            passDateTVTwo = (TextView) itemView.findViewById(R.id.pass_history_date_tv_two);
            passDateTVTwo.setTypeface(typeFace);
            passTypeNameTV = (TextView) itemView.findViewById(R.id.ph_pass_type);
            passTypeNameTV.setTypeface(typeFace);
            passPurchasedTV = (TextView) itemView.findViewById(R.id.ph_purchased_date);
            passPurchasedTV.setTypeface(typeFace);
            passStatusTV = (TextView) itemView.findViewById(R.id.ph_status);
            passStatusTV.setTypeface(typeFace);
            upgradeBtn = (Button) itemView.findViewById(R.id.ph_upgrade);
            upgradeBtn.setTypeface(typeFace);
            rescheduleBtn = (Button) itemView.findViewById(R.id.ph_reschedule);
            rescheduleBtn.setTypeface(typeFace);
            // onBindViewHolder replaces this listener on every bind, so once bound, reschedule
            // taps go to callbackIReschedule rather than the item click listener.
            rescheduleBtn.setOnClickListener(this);
            phRL = (RelativeLayout) itemView.findViewById(R.id.ph_rl);
            phLL = (LinearLayout) itemView.findViewById(R.id.ln_buttons);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getPosition is read at tap time, so it gives the holder's current position
                // rather than a stored one.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }

    }

    public PassHistoryAdapter(List<PassHistoryItem> items, Typeface typeFace, Context context,
                              SharedPreferences sharedPreferences, IRescheduleButtonCallback callback) {
        this.items = items;
        // Although it is written through this, the field is static. This constructor therefore
        // changes the typeface for later holders of every instance.
        this.typeFace = typeFace;
        mContext = context;
        mSharedPreferences = sharedPreferences;
        callbackIReschedule = callback;
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pass_history_card_view_layout, parent, false);

        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        holder.passDateTVOne.setText(items.get(position).getCustomDateOne());
        holder.passDateTVTwo.setText(items.get(position).getCustomDateTWO());
        holder.passTypeNameTV.setText(items.get(position).getPassName());
        // The prefix is a fixed literal joined to the date value, not a string resource.
        holder.passPurchasedTV.setText("Purchased on - "+items.get(position).getPassDateVal());

        // Only "0" gets the light theme. Any other value gets the gray theme and hides both
        // buttons, and the block below may show them again when the value is not "1". A null
        // expire status throws NullPointerException here.
        if(items.get(position).getExpireStatus().equalsIgnoreCase("0")){
            Utility.log_error("PASS HISTORY", "PASS HISTORY: MUSTURD THEME");
            holder.passDateTVOne.setTextColor(mContext.getResources().getColor(R.color.mustard));
            holder.passTypeNameTV.setTextColor(mContext.getResources().getColor(R.color.mustard));
            holder.passDateTVTwo.setTextColor(mContext.getResources().getColor(R.color.black));
            holder.passPurchasedTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
            holder.phRL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.phLL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.passDateTVOne.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
            holder.passDateTVTwo.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
            holder.passTypeNameTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
            holder.passStatusTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
            holder.passPurchasedTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
            holder.phRL.setBackgroundColor(mContext.getResources().getColor(R.color.medium_gray));
            holder.phLL.setBackgroundColor(mContext.getResources().getColor(R.color.medium_gray));
            // These hides are the final state only when the status is "1". For other values the
            // next block recomputes both buttons.
            holder.rescheduleBtn.setVisibility(View.GONE);
            holder.upgradeBtn.setVisibility(View.GONE);
        }

        Utility.log_error("PASS ADAPTER", "PASS ADAPTER ExpireStatus: "+ items.get(position).getExpireStatus());

        // The status text is set on every bind, and cleared when the pass is not expired, so a
        // reused card never keeps an earlier row's label.
        if(items.get(position).getExpireStatus().equalsIgnoreCase("1")){
            holder.passStatusTV.setText(mContext.getString(R.string.expired_status));
        }else{
            holder.passStatusTV.setText("");
            // Active status "2" shows reschedule and hides upgrade, unless the reservation check
            // below hides reschedule again.
            if(items.get(position).getPassActiveStatus().equalsIgnoreCase(""+2)){
                holder.rescheduleBtn.setVisibility(View.VISIBLE);
                holder.upgradeBtn.setVisibility(View.GONE);
            }else{
                // getPassSeconds must parse as a decimal long, or NumberFormatException is thrown.
                // For example "1800" shows upgrade, while "0" and "3601" hide it.
                long time = Long.parseLong(items.get(position).getPassSeconds());
                Utility.log_error("PASS ADAPTER", "PASS ADAPTER COUNT_DOWN_TIMER: "+ time);
                // Upgrade is offered only within the last hour of a running pass
                if(time <= 3600L && time != 0){
                    holder.upgradeBtn.setVisibility(View.VISIBLE);
                }else{
                    holder.upgradeBtn.setVisibility(View.GONE);
                }
                holder.rescheduleBtn.setVisibility(View.GONE);
            }
            // This check runs after both branches, so a pass without reservations never shows
            // reschedule, whatever its active status.
            if(!items.get(position).isHasReservations()) {
                holder.rescheduleBtn.setVisibility(View.GONE);
            }
        }



        // Both listeners are set on every bind, so a reused holder never keeps the handler of the
        // row it showed before.
        holder.upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchContent();
            }
        });

        holder.rescheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the position captured when the row was bound. If rows are inserted or
                // removed without a rebind, the callback receives the old index.
                callbackIReschedule.onPressRescheduleButton(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Opens the purchase screen in upgrade mode in the activity that shows the history:
     * PassHistoryActivity through its switchContent, HomeActivity and PassTicketHistoryActivity
     * with the arguments MainFragment.switchContent gives it. A null context does nothing.
     */
    public void switchContent() {
        if (mContext == null) {
            return;
        }
        if (mContext instanceof PassHistoryActivity) {
            ((PassHistoryActivity) mContext).switchContent("passhistory");
        } else if (mContext instanceof FragmentActivity) {
            // These are the arguments the purchase fragment receives when the host is any
            // FragmentActivity other than PassHistoryActivity.
            Bundle bundle = new Bundle();
            bundle.putString("FROM", "PUSH");
            bundle.putBoolean("is_skip", false);
            bundle.putBoolean("from_pass_history", true);
            bundle.putBoolean("FROM_CONGRATS", false);
            bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
            Fragment fragment = new PurchaseBdngPassFragment();
            // The host layout must contain container_body. Adding the transaction to the back
            // stack under passhistory lets Back return to the history list. A context that is not
            // a FragmentActivity falls through and does nothing.
            fragment.setArguments(bundle);
            ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, fragment).addToBackStack("passhistory").commit();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
