/*
 * Shows a list of StopDetail items as cards with the stop name and, when the item has a thumbnail
 * URL and the device reports a connection, a thumbnail fetched with OkHttp on an AsyncTask and
 * decoded into a Bitmap. The constructor stores the static typeface and showImage flag that
 * ItemViewHolder reads when it is created, so both must be in place before the RecyclerView builds
 * holders. A holder's click is forwarded with its position to the listener set through
 * SetOnItemClickListener, if there is one.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.StopDetail;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.List;

public class EstablishmentsAdapter extends RecyclerView.Adapter<EstablishmentsAdapter.ItemViewHolder> {
    List<StopDetail> items;
    Context mContext;
    /**
     * The listener is per instance, so each adapter keeps only its own. The other fields are
     * static, so the last constructor call decides them for every instance of this adapter.
     */
    public OnItemClickListener mItemClickListener;
    static Typeface typeFace;
    public static boolean showImage;

    /**
     * Replaces any earlier listener; passing null turns clicks into no-ops because onClick checks
     * for null.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mStopName;
        TextView mStopAddress;
        final RelativeLayout loadingRL;
        final ImageView thumbIV;

        ItemViewHolder(View itemView) {
            super(itemView);
            mStopName = (TextView) itemView.findViewById(R.id.iw_stop_address_tv);
            loadingRL=(RelativeLayout)itemView.findViewById(R.id.loadingPanelSmall);
            thumbIV=(ImageView)itemView.findViewById(R.id.sd_stop_thumb_iv);
            mStopName.setTypeface(typeFace);
            // The name is forced to black only when images are hidden; otherwise the layout's own
            // text colour stays.
            if(!showImage){
                mStopName.setTextColor(Color.parseColor("#000000"));
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position is read when the click happens, so it reflects the row the holder
                // shows at that moment.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }


    public EstablishmentsAdapter(List<StopDetail> items,Typeface mTypeFaceHind,Context mContext, boolean showImage) {
        this.typeFace=mTypeFaceHind;
        this.mContext=mContext;
        this.items = items;
        this.showImage=showImage;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_establishments, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.mStopName.setText(items.get(position).getStopName());
        getItemViewType(position);
        // TextUtils.isEmpty counts null as empty, so a missing URL clears the image and a recycled
        // holder does not keep another stop's bitmap. With a URL but no connection nothing is
        // changed, so the holder keeps its previous image and visibility.
        if(TextUtils.isEmpty(items.get(position).getStopImageThumb())){
            holder.thumbIV.setImageBitmap(null);
        }else if(Utility.isConnectingToInternet(mContext)){
            // The download and decode run in doInBackground off the main thread; onPostExecute
            // runs on the main thread, where touching the views is allowed.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    Bitmap bmp = null;
                    try {
                        OkHttpClient client = new OkHttpClient();

                        Request request = new Request.Builder()
                                .url(url)
                                .build();

                        Response responses = null;

                        responses = client.newCall(request).execute();
                        try {
                            // decodeStream yields null when the bytes are not an image; the
                            // finally block closes the body in both outcomes.
                            bmp=BitmapFactory.decodeStream(responses.body().byteStream());
                        } finally {
                            responses.body().close();
                        }
                    } catch (Exception e) {
                        // A failure in building the request, in the call or in the decode is
                        // logged and leaves bmp null, so onPostExecute takes the no-bitmap branch.
                        Log.e("Error for image ",e.getMessage());
                        e.printStackTrace();
                    }
                    return bmp;
                }
                protected void onPostExecute(Bitmap result) {
                    // Both branches hide the spinner and show the image view; only a decoded
                    // bitmap replaces the image, so after a failure the view keeps what it showed
                    // before.
                    if(result!=null){
                        holder.thumbIV.setImageBitmap(result);
                        holder.loadingRL.setVisibility(View.GONE);
                        holder.thumbIV.setVisibility(View.VISIBLE);
                    }else{
                        holder.loadingRL.setVisibility(View.GONE);
                        holder.thumbIV.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(items.get(position).getStopImageThumb());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView only reuses a
     * holder for the same position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
