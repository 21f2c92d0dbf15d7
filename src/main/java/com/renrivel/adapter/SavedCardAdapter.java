/*
 * Shows saved payment cards in a RecyclerView, each with a checkbox, so that after any click one
 * card is marked selected. Binding fills in the card number and type, picks a brand image from the
 * type string, and attaches a click handler to the checkbox. A click clears the selected flag on
 * every CardItem in the shared list, sets it on the clicked row's card, and redraws all rows.
 * Callers read the choice back through getCardList.
 */
package com.renrivel.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.CardItem;
import com.renrivel.utils.Utility;

import java.util.List;

public class SavedCardAdapter extends RecyclerView.Adapter<SavedCardAdapter.ViewHolder> {
  /**
   * Static because the static ViewHolder class reads it when it builds its views; each new adapter
   * replaces the value for all holders created after it.
   */
  static  Typeface typeface;

   private List<CardItem> cardList;

   public SavedCardAdapter(List<CardItem> cardList, Typeface typeface) {
       this.cardList = cardList;
       this.typeface=typeface;
   }


   public static class ViewHolder extends RecyclerView.ViewHolder
   {
       public TextView tvName;
       public CheckBox chkSelected;
       public CardItem singlestudent;
       public TextView tvCardType;
       public ImageView imgCardType;


       public ViewHolder(View itemLayoutView) {
           super(itemLayoutView);
           tvName = (TextView) itemLayoutView.findViewById(R.id.tvCardName);
           tvCardType = (TextView) itemLayoutView.findViewById(R.id.tvCardTYPE);
           chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkCardSelected);
           imgCardType = (ImageView) itemLayoutView.findViewById(R.id.saved_card_iv);


           tvName.setTypeface(typeface);
           tvCardType.setTypeface(typeface);

       }






   }




   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent,
                                        int viewType) {
       View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_card_items, null);

       // create ViewHolder

       ViewHolder viewHolder = new ViewHolder(itemLayoutView);
       return viewHolder;
   }

   @Override
   public void onBindViewHolder(ViewHolder viewHolder, final int position) {

       viewHolder.tvName.setText(cardList.get(position).getCreditCardNumber());
       viewHolder.tvCardType.setText(cardList.get(position).getCreditCardType());
       // The checkbox mirrors the model's flag on each bind, so a recycled holder shows the
       // correct state. The card is stored as the tag so the click handler can read it.
       viewHolder.chkSelected.setChecked(cardList.get(position).isSelected());
       viewHolder.chkSelected.setTag(cardList.get(position));

       // A new listener is set on each bind and replaces the one left from the holder's previous
       // row, so a click always acts on the position bound here.
       viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {
           public void onClick(View v) {
               CheckBox cb = (CheckBox) v ;
               CardItem singleCard = (CardItem) cb.getTag();

               String cardnoS=singleCard.getCreditCardNumber();
               // Clears every card first so that no more than one stays selected. The log line
               // runs once for each card in the list.
               for(int i=0;i<cardList.size();i++)
               {
                   cardList.get(i).setIsSelected(false);
                   Utility.log_error ( "Card LISTING","Card selected : "+cardnoS);


               }
               // Uses the position captured at bind time; the tagged card is read only for its
               // number in the log.
               cardList.get(position).setIsSelected(true);

               // A full refresh is needed because the previously selected card's checkbox, which
               // may sit on another visible row, has to be unchecked too.
               notifyDataSetChanged();
           }
       });

       // Matches are exact and case-sensitive; types other than these four show no image, and a
       // null type throws.
       if(cardList.get(position).getCreditCardType().equals("Visa"))
       {
           viewHolder.imgCardType.setImageResource(R.drawable.icon_cc_visa);
       }
       else if(cardList.get(position).getCreditCardType().equals("Master"))
       {
           viewHolder.imgCardType.setImageResource(R.drawable.icon_cc_master_card);
       }
       else if(cardList.get(position).getCreditCardType().equals("AmEx"))
       {
           viewHolder.imgCardType.setImageResource(R.drawable.icon_cc_american_excepress);
       }
       else if(cardList.get(position).getCreditCardType().equals("Discover"))
       {
           viewHolder.imgCardType.setImageResource(R.drawable.icon_cc_discover);
       }
       else
       {
           viewHolder.imgCardType.setImageDrawable(null);
       }




   }

   @Override
   public int getItemCount() {
       return cardList.size();
   }

   /**
    * Returns the adapter's own list, whose isSelected flags hold the user's choice.
    */
   public List<CardItem> getCardList(){
       return cardList;
   }

}
