/*
 * Shows a flat list of ticket rows in a RecyclerView, where each header row (type HEADER) is
 * followed by its child ticket rows (type CHILD). getItemViewType returns the stored Item.type,
 * onCreateViewHolder inflates a layout for that type, and onBindViewHolder casts the holder back
 * by the same type before filling it. Tapping a header's arrow collapses it by moving the
 * following child rows out of the shared list into the header's invisibleChildren, and tapping
 * again puts them back. Tapping a child row asks the fragment to show a QR code unless its status
 * is "1".
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.fragments.EventTicketHistoryFragment;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is typed on the base ViewHolder because it returns two different holder classes,
 * chosen by view type.
 */
public class TicketDetailExpandableAdapter extends RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>{
    /**
     * These constants serve both as Item.type values and as RecyclerView view types, so the two
     * must stay in step.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    /**
     * The caller's list is stored by reference, not copied, and the expand toggle inserts and
     * removes entries in it directly.
     */
    private List<Item> data;
    /**
     * Used only to resolve colour resources when binding child rows.
     */
    Context mContext;
    /**
     * Applied once to the text views in each holder's constructor, not on every bind.
     */
    Typeface typeface;
    /**
     * Receives the QR-code request when a child row that is not status "1" is tapped.
     */
    EventTicketHistoryFragment fragmentTicketHistory;
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;
    public TicketDetailExpandableAdapter(List<Item> data, Context mContext, Typeface typeface, EventTicketHistoryFragment fragment) {
        this.data = data;
        this.mContext= mContext;
        this.typeface = typeface;
        this.fragmentTicketHistory = fragment;

    }

    /**
     * Stored here and read only by the two holders' onClick methods, which do nothing while it is
     * null.
     */
    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        float dp = viewGroup.getContext().getResources().getDisplayMetrics().density;
        // The argument i is the view type that getItemViewType returned, which is Item.type.
        switch (i) {
            case HEADER:
                LayoutInflater inflater = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.tickets_list_header, viewGroup, false);
                return new ListTopHeaderViewHolder(view);
            case CHILD:
                LayoutInflater inflater1 = (LayoutInflater) viewGroup.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater1.inflate(R.layout.ticket_history_detail_layout, viewGroup, false);
                return new ListHeaderViewHolder(view1);
        }
        // Any type other than HEADER or CHILD yields a null holder.
        return null;
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int i) {
        final Item item = data.get(i);
        // The cast in each case relies on onCreateViewHolder having built the matching holder for
        // this same type.
        switch (item.type) {
            case HEADER:
                final ListTopHeaderViewHolder itemController = (ListTopHeaderViewHolder) viewHolder;
                // The holder keeps its Item so the click handler can find the header's current
                // index with indexOf, since earlier toggles shift positions.
                itemController.refferalItem = item;
                String str_title = item.textTitle;
                if (str_title != null) {
                    // Null, empty and the literal text "null" are all skipped, and the view then
                    // keeps whatever text it already had.
                    if (!TextUtils.equals(str_title, "null") && !TextUtils.isEmpty(str_title)) {
                        itemController.header_title.setText(str_title);
                    }
                }
                String str_key1 = item.ticketEventDate;
                if (str_key1 != null) {
                    if (!TextUtils.equals(str_key1, "null") && !TextUtils.isEmpty(str_key1)) {
                        itemController.event_date.setText(str_key1);
                    }
                }
                if (item.dateOne != null ){
                    if (!TextUtils.equals(item.dateOne, "null") && !TextUtils.isEmpty(item.dateOne)) {
                        itemController.event_date_one.setText(item.dateOne);
                    }
                }
                if (item.dateTwo != null) {
                    if (!TextUtils.equals(item.dateTwo, "null") && !TextUtils.isEmpty(item.dateTwo)) {
                        itemController.event_time.setText(item.dateTwo);
                    }
                }

                // INVISIBLE hides the arrow but still keeps its space in the layout.
                if (!item.isShown) {
                    itemController.btn_expand_toggle.setVisibility(View.INVISIBLE);
                } else {
                    itemController.btn_expand_toggle.setVisibility(View.VISIBLE);
                }

                // A null invisibleChildren means the header is expanded and shows arrow_up; a
                // non-null list means its children are hidden and it shows arrow_down.
                if (item.invisibleChildren == null) {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_up);
                } else {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_down);
                }

                // A new listener is set on every bind and captures this item and this holder.
                itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.log_error("Ticket HISTORY","Ticket HISTORY: btn_expand_toggle clicked");
                        if (item.invisibleChildren == null) {
                            // Collapse: move the child rows following this header into invisibleChildren
                            Utility.log_error("Ticket HISTORY","Ticket HISTORY: btn_expand_toggle clicked invisibleChildren == null");
                            item.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            // Item does not override equals, so indexOf matches this exact header
                            // object by identity.
                            int pos = data.indexOf(itemController.refferalItem);
                            // Removal stops at the end of the list or at the next HEADER. For
                            // example, with a header at 0, children at 1 to 3 and a header at 4,
                            // the loop removes index 1 three times, so count is 3.
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            // Following the example, this reports 3 rows removed starting at
                            // position 1.
                            notifyItemRangeRemoved(pos + 1, count);
                            notifyDataSetChanged();
                            itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_down);
                        } else {
                            // Expand: put the hidden child rows back after this header
                            Utility.log_error("Ticket HISTORY","Ticket HISTORY: btn_expand_toggle clicked invisibleChildren not null");
                            int pos = data.indexOf(itemController.refferalItem);
                            int index = pos + 1;
                            // Children are reinserted in the order they were removed, just after
                            // the header.
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            // The inserted count is index - pos - 1. With pos 0 and three
                            // children, index ends at 4, so 3 rows are reported from position 1.
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            notifyDataSetChanged();
                            itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_up);
                            // Resetting to null marks the header as expanded again for the next
                            // click and bind.
                            item.invisibleChildren = null;
                        }
                    }
                });
                break;
            case CHILD:
                final ListHeaderViewHolder listHeaderViewHolder = (ListHeaderViewHolder) viewHolder;
                listHeaderViewHolder.refferalItem = item;
                // A null ticketCode is concatenated as the text "null".
                String ticketCode = "Ticket Code : "+item.ticketCode;
                listHeaderViewHolder.thEventCodeTV.setText(ticketCode);
                if(item.dateOne!= null){
                    if(!TextUtils.equals(item.dateOne,"null") && !TextUtils.isEmpty(item.dateOne)){
                        listHeaderViewHolder.thDateTVOne.setText(item.dateOne);
                    }
                }
                if(item.dateTwo!= null){
                    if(!TextUtils.equals(item.dateTwo,"null") && !TextUtils.isEmpty(item.dateTwo)){
                        listHeaderViewHolder.thDateTVTwo.setText(item.dateTwo);
                    }
                }
                if(item.purchasedDate != null)
                { if(!TextUtils.equals(item.purchasedDate,"null") && !TextUtils.isEmpty(item.purchasedDate)) {
                        listHeaderViewHolder.ticketPurchasedTV.setText("Purchased on :" + item.purchasedDate);
                    }
                }
                if(item.ticketEventStartDate != null)
                { if(!TextUtils.equals(item.ticketEventStartDate,"null") && !TextUtils.isEmpty(item.ticketEventStartDate)) {
                    // If the fragment's conversion returns null, the raw ticketEventStartDate is
                    // shown instead.
                    String eventDate = EventTicketHistoryFragment.getPurchasedDate(item.ticketEventStartDate);
                    if (eventDate!= null){
                        listHeaderViewHolder.th_event_date.setText("Event Date :" + eventDate);
                    }else {
                        listHeaderViewHolder.th_event_date.setText("Event Date :" + item.ticketEventStartDate);
                    }
                    }
                }
                // ticketExpireStatus is dereferenced directly, so every CHILD item needs it
                // non-null. The value "1" gives light text on a medium_gray row, and any other
                // value restores the normal colours.
                if(item.ticketExpireStatus.equalsIgnoreCase("1")){
                    listHeaderViewHolder.thDateTVOne.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
                    listHeaderViewHolder.thDateTVTwo.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
                    listHeaderViewHolder.thEventCodeTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
                    listHeaderViewHolder.ticketPriceTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
                    listHeaderViewHolder.ticketDiscountedPriceTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
                    listHeaderViewHolder.ticketPurchasedTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color_light));
                    listHeaderViewHolder.thRL.setBackgroundColor(mContext.getResources().getColor(R.color.medium_gray));
                }else {
                            listHeaderViewHolder.thDateTVOne.setTextColor(mContext.getResources().getColor(R.color.mustard));
                            listHeaderViewHolder.thEventCodeTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color));
                            listHeaderViewHolder.thDateTVTwo.setTextColor(mContext.getResources().getColor(R.color.black));
                            listHeaderViewHolder.ticketPurchasedTV.setTextColor(mContext.getResources().getColor(R.color.header_bg_color));
                            listHeaderViewHolder.thRL.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                        }
                // The price string is shown as given, after a "$" prefix, with no number
                // formatting.
                String price = "Ticket Price : $"+item.ticketPrice;
                listHeaderViewHolder.ticketPriceTV.setText(price);
                // The discount line shows only when the value is non-empty and not "0". For
                // example, "0.00" would still show. Otherwise it is cleared so a recycled row does
                // not keep an older discount.
                if(!TextUtils.isEmpty(item.ticketDiscountedPrice) && !item.ticketDiscountedPrice.equalsIgnoreCase("0")){
                    String discountPrice = "Ticket Discounted Price : $"+item.ticketDiscountedPrice;
                    listHeaderViewHolder.ticketDiscountedPriceTV.setText(discountPrice);
                }else {
                    listHeaderViewHolder.ticketDiscountedPriceTV.setText("");
                }

                // Taps on rows with status "1" do nothing; other rows pass the header-style fields
                // to the fragment.
                listHeaderViewHolder.thRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!item.ticketExpireStatus.equalsIgnoreCase("1")){
                          fragmentTicketHistory.showEventQRCode(item.textTitle,item.ticketImgURL,item.ticketCode,item.ticketEventDate);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This is the value that onCreateViewHolder receives as i.
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * One class holds both kinds of row. Headers use textTitle, ticketEventDate, dateOne, dateTwo,
     * isShown and invisibleChildren, and child rows use the ticket fields and the dates.
     */
    public static class Item {
        public int type;
        public String textTitle;
        public boolean isShown;
        public String idStr;
        public String dateOne;
        public String dateTwo;
        public String purchasedDate;
        public String ticketExpireStatus;
        /**
         * Non-null only while this header is collapsed. It then holds the CHILD items taken out of
         * the adapter's list.
         */
        public List<Item> invisibleChildren;
        public String ticketImgURL;
        public String ticketCode;
        public String ticketPrice;
        public String ticketEventDate;
        public String ticketDiscountedPrice;
        public String ticketEventStartDate;

        public Item() {
        }

        /**
         * The argument order must match the field list below, because many of the arguments are
         * Strings and would not be caught by type if swapped.
         */
        public Item(int type, String textTitle, boolean isShown, String idStr, String dateOne,
                    String dateTwo, String purchasedDate,String ticketExpireStatus,String ticketImgURL,String ticketCode,
                    String ticketPrice,String ticketEventDate,String ticketDiscountedPrice,String ticketEventStartDate) {
            this.type = type;
            this.textTitle = textTitle;
            this.isShown = isShown;
            this.idStr = idStr;
            this.dateOne = dateOne;
            this.dateTwo = dateTwo;
            this.purchasedDate = purchasedDate;
            this.ticketExpireStatus = ticketExpireStatus;
            this.ticketImgURL = ticketImgURL;
            this.ticketCode = ticketCode;
            this.ticketPrice = ticketPrice;
            this.ticketEventDate = ticketEventDate;
            this.ticketDiscountedPrice = ticketDiscountedPrice;
            this.ticketEventStartDate = ticketEventStartDate;
        }
    }

    /**
     * This holder binds the CHILD layout, ticket_history_detail_layout.
     */
    private class ListHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView btn_expand_toggle;
        public Item refferalItem;
        public ImageView ticketThumbIV;
        TextView thDateTVOne,thDateTVTwo,thEventCodeTV,ticketPurchasedTV,ticketPriceTV,ticketDiscountedPriceTV;
        TextView th_event_date;
        RelativeLayout loadingRL,thRL;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.th_btn_expand_toggle);
            ticketThumbIV = (ImageView) itemView.findViewById(R.id.th_ticket_thumb_iv);
            thDateTVOne = (TextView) itemView.findViewById(R.id.ticket_history_date_tv_one);
            // The shared typeface is set as each text view is looked up.
            thDateTVOne.setTypeface(typeface);
            thDateTVTwo = (TextView) itemView.findViewById(R.id.ticket_history_date_tv_two);
            thDateTVTwo.setTypeface(typeface);
            thEventCodeTV = (TextView)itemView.findViewById(R.id.th_event_code);
            thEventCodeTV.setTypeface(typeface);
            ticketPurchasedTV = (TextView)itemView.findViewById(R.id.th_purchased_date);
            ticketPurchasedTV.setTypeface(typeface);
            ticketPriceTV = (TextView) itemView.findViewById(R.id.th_price);
            ticketPriceTV.setTypeface(typeface);
            ticketDiscountedPriceTV = (TextView)itemView.findViewById(R.id.th_discounted_price);
            ticketDiscountedPriceTV.setTypeface(typeface);
            th_event_date =(TextView)itemView.findViewById(R.id.th_event_date);
            th_event_date.setTypeface(typeface);
            // loadingRL is looked up here; thRL is the row container used for tap handling and the
            // background colour.
            loadingRL = (RelativeLayout)itemView.findViewById(R.id.loadingPanelth);
            thRL = (RelativeLayout) itemView.findViewById(R.id.th_rl);

        }

        @Override
        public void onClick(final View v) {
            if (mItemClickListener != null) {
                // Forwards the adapter position of this holder to the registered listener.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }

    }

    /**
     * This holder binds the HEADER layout, tickets_list_header.
     */
    private class ListTopHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView header_title;
        public ImageView btn_expand_toggle;
        TextView event_date,event_date_one,event_time;
        public Item refferalItem;

        public ListTopHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = (TextView) itemView.findViewById(R.id.ticket_header_title);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.ticket_btn_expand_toggle);
            event_date = (TextView) itemView.findViewById(R.id.ticket_header_date_tv);
            event_date_one = (TextView) itemView.findViewById(R.id.ticket_history_date_tv_one);
            event_time = (TextView) itemView.findViewById(R.id.ticket_history_date_tv_two);
            // The typeface goes to the title, the date and the time views.
            header_title.setTypeface(typeface);
            event_date.setTypeface(typeface);
            event_time.setTypeface(typeface);

        }

        @Override
        public void onClick(final View v) {
            if (mItemClickListener != null) {
                // Same forwarding as in the child holder, using this header's position.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }


    }

    /**
     * Implemented by callers that register through SetOnItemClickListener.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
