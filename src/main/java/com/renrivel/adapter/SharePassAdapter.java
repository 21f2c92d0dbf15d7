/*
 * Lists shared passes in a RecyclerView, showing each pass's name, its unique code, a status
 * derived from three numeric string fields, and the remaining time. Each row has a Scan button,
 * which hands the bound SharePassModel to the IitemClickCallback given to the constructor. It also
 * has a Share button, which downloads the pass's QR image with Picasso and saves it as a PNG
 * through getLocalBitmapUri. Share then opens a share chooser with that image and the pass code.
 * Taps on the whole row go separately to the OnItemClickListener set through
 * SetOnItemClickListener.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.interfaces.IitemClickCallback;
import com.renrivel.model.SharePassModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SharePassAdapter extends RecyclerView.Adapter<SharePassAdapter.ItemViewHolder> {

    List<SharePassModel> items;
    /**
     * Used by the Share flow for the Picasso load, the string resources, the file location and
     * starting the chooser.
     */
    Context mContext;
    IitemClickCallback iitemClickCallback;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;

    /**
     * The typeface is kept statically for the view holder; the callback receives the pass
     * when Scan is tapped.
     */
    public SharePassAdapter(List<SharePassModel> items, Typeface typeFace, Context mContext, IitemClickCallback iitemClickCallback){
        this.items = items;
        this.typeFace = typeFace;
        this.mContext=mContext;
        this.iitemClickCallback=iitemClickCallback;
    }

    static Typeface typeFace;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_share_pass_adapter, viewGroup, false);

        ItemViewHolder pvh = new ItemViewHolder(v);
        return pvh;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {

        // Captured as final so the Scan handler can hand over the model bound at this position.
        final SharePassModel sharePassModel=items.get(i);

        itemViewHolder.txtPassName.setText(items.get(i).getPass_Name());
        itemViewHolder.txtPassUniqueCode.setText(items.get(i).getUnique_Code());
        // Expiry takes priority: an Expire_Status above zero shows Expired whatever the other
        // flags say. Otherwise, Active needs a pass status of 2 together with an active status of
        // 1, and any other pair shows Not Active. Each value is parsed from a string, so a
        // non-numeric value throws NumberFormatException.
        if (Integer.valueOf ( items.get(i).getExpire_Status() ) > 0){
            itemViewHolder.txtPassStatusValue.setText("Expired");
        } else if(Integer.parseInt(items.get(i).getPass_status()) == 2 && Integer.parseInt(items.get(i).getPass_active_status()) == 1){
            itemViewHolder.txtPassStatusValue.setText("Active");
        } else {
            itemViewHolder.txtPassStatusValue.setText("Not Active");
        }

        // Example: 5430 seconds gives 5430 / 3600 = 1 hour and (5430 % 3600) / 60 = 1830 / 60 = 30
        // minutes, shown as "01 h 30 m ". Leftover seconds are dropped, and a non-numeric value
        // throws NumberFormatException.
        long seconds = Long.parseLong ( items.get(i).getPassSeconds() );
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        itemViewHolder.txt_remaining_time_value.setText(String.format("%02d h %02d m ", hours, minutes));

        itemViewHolder.txtScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iitemClickCallback.onItemClicked(sharePassModel);
            }
        });

        itemViewHolder.txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing starts only once Picasso delivers the bitmap. If loading fails,
                // onBitmapFailed does nothing and no chooser appears.
                final Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");

                                share.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_pass_content));

                                // The stream extra is null when saving the file fails, and the
                                // chooser is still started.
                                share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                // This second EXTRA_TEXT replaces the first, so the shared text is
                                // the resource string followed by the pass code on its own line.
                                // The code is read from the list at the index fixed when the row
                                // was bound.
                                share.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_pass_content) + "\n" + "Pass code - " + items.get(i).getUnique_Code());

                                mContext.startActivity(Intent.createChooser(share, "Share Image"));
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };
                // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
                // keeps it reachable until the bitmap arrives.
                v.setTag(target);
                Picasso.with(mContext)
                        .load(items.get(i).getQR_Image())
                        .into(target);
            }
        });




    }
    /**
     * Writes the bitmap to a new PNG in the app's external Pictures directory and returns a URI
     * for it, or null on an I/O failure. The file name includes the current time in milliseconds,
     * so repeated shares do not overwrite each other.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file =  new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bmpUri = FileProvider.getUriForFile(mContext, "com.renrivel.fileprovider", file);
            } else {
                bmpUri =  Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txtPassName,txtPassUniqueCode,txtPassStatusValue,
                 txtShare,txtScan, txt_remaining_time_value,txtPassStatus,
                 txtRemainingTime;

        /**
         * Registers the row click and styles all eight text views with the static typeface.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            txtPassName = (TextView)itemView.findViewById(R.id.txt_pass_name);
            txtPassName.setTypeface(typeFace);

            txtPassUniqueCode = (TextView)itemView.findViewById(R.id.txt_pass_unique_code);
            txtPassUniqueCode.setTypeface(typeFace);

            txtShare = (TextView)itemView.findViewById(R.id.btn_share);
            txtShare.setTypeface(typeFace);

            txtScan= (TextView)itemView.findViewById(R.id.btn_scan);
            txtScan.setTypeface(typeFace);

            txtPassStatusValue= (TextView)itemView.findViewById(R.id.txt_pass_active_inactive);
            txtPassStatusValue.setTypeface(typeFace);

            txt_remaining_time_value= (TextView)itemView.findViewById(R.id.txt_remaining_time_value);
            txt_remaining_time_value.setTypeface(typeFace);

            txtPassStatus= (TextView)itemView.findViewById(R.id.txt_pass_status);
            txtPassStatus.setTypeface(typeFace);

            txtRemainingTime= (TextView)itemView.findViewById(R.id.txt_remaining_time);
            txtRemainingTime.setTypeface(typeFace);
        }

        @Override
        public void onClick(View view) {
            // Forwards the holder's current position, and only when a listener has been set.
            if(mItemClickListener!=null){
                mItemClickListener.onItemClick(view,getPosition());
            }
        }
    }
}
