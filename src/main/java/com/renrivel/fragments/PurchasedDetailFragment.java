/*
 * Shows one past purchase or rental from values passed in the arguments bundle. onCreate copies
 * the bundle into string fields; onCreateView binds the widgets and calls setUPUIDetails, which
 * computes the paid total, fills the text views and starts DownloadImageTask for the product
 * image. The task fetches the image with OkHttp on a background thread and, back on the main
 * thread, sets the bitmap and swaps the loading panel for the image view. onActivityCreated and
 * onResume adjust HomeActivity's static toolbar and tab views for this screen.
 */
package com.renrivel.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class PurchasedDetailFragment extends Fragment implements IRescheduleButtonCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Inflated only once and reused by later onCreateView calls.
     */
    View view;
    /**
     * These start as empty strings, which they keep when there is no arguments bundle; a bundle
     * without one of the keys sets that field to null. setUPUIDetails calls methods on
     * productCategory, productDiscountType and productTip, so a bundle must carry those three
     * keys.
     */
    public String purchasedID = "", productId = "", createdON = "",
            productImage = "", productName = "", productPrice = "",
            productDescription = "", productCategory = "", productTransactionID = "",
            productCount = "", productDiscount = "", productDiscountType = "",
            productTip = "";
    TextView productDescTV, productPriceTV, priceTitleTV, purchasedDateTitleTV, purchasedDateTV,
            transactionTitleTV, transactionTV, quantityDescTV, discountTV, actualDiscountTV, quantityDescTitleTV;
    RelativeLayout loadingRL;
    ImageView productIV;
    ImageButton addBtn, deleteBTN;
    Button buyRentBTN;
    TextView mTipTV;
    SharedPreferences mSharedPreferences;
    RelativeLayout quantityRL;
    private String mParam1;
    private String mParam2;
    private Typeface typeFace;

    public static PurchasedDetailFragment newInstance(String param1, String param2) {
        PurchasedDetailFragment purchasedDetailFragment = new PurchasedDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        purchasedDetailFragment.setArguments(args);
        return purchasedDetailFragment;
    }

    public PurchasedDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Price, discount and tip stay text here; setUPUIDetails parses them only when
            // computing the total.
            purchasedID = getArguments().getString("purchased_id");
            productId = getArguments().getString("product_id");
            createdON = getArguments().getString("product_date");
            productImage = getArguments().getString("product_image");
            productName = getArguments().getString("product_name");
            productPrice = getArguments().getString("product_price");
            productDescription = getArguments().getString("product_desc");
            productCategory = getArguments().getString("product_category");
            productTransactionID = getArguments().getString("product_trans_id");
            productCount = getArguments().getString("product_count");
            productDiscount = getArguments().getString("product_discount");
            productDiscountType = getArguments().getString("product_discount_type");
            productTip = getArguments().getString("tip");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);

    }

    /**
     * setUPUIDetails runs here, before onActivityCreated, so the text is filled from the fields
     * onCreate already set, and again each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_purchased_detail, container, false);
        }
        productIV = (ImageView) view.findViewById(R.id.product_detail_product_iv);
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();
        loadingRL = (RelativeLayout) view.findViewById(R.id.loadingPanelPurchasedDetail);
        productDescTV = (TextView) view.findViewById(R.id.purchased_detail_desc_tv);
        productDescTV.setMovementMethod(new ScrollingMovementMethod());
        productPriceTV = (TextView) view.findViewById(R.id.purchased_detail_price_tv);
        priceTitleTV = (TextView) view.findViewById(R.id.purchased_detail_price_title_tv);
        purchasedDateTitleTV = (TextView) view.findViewById(R.id.purchased_detail_date_title_tv);
        purchasedDateTV = (TextView) view.findViewById(R.id.purchased_detail_date_tv);
        transactionTitleTV = (TextView) view.findViewById(R.id.purchased_detail_transaction_title_tv);
        transactionTV = (TextView) view.findViewById(R.id.purchased_detail_transaction_tv);
        quantityDescTV = (TextView) view.findViewById(R.id.purchased_detail_quantity_desc);
        quantityDescTitleTV = (TextView) view.findViewById(R.id.purchased_detail_quantity_desc_title_tv);
        discountTV = (TextView) view.findViewById(R.id.purchased_detail_discount_tv);
        actualDiscountTV = (TextView) view.findViewById(R.id.purchased_detail_actual_discount_tv);
        mTipTV = (TextView) view.findViewById(R.id.purchased_detail_actual_tip_tv);

        productDescTV.setTypeface(typeFace);
        priceTitleTV.setTypeface(typeFace, Typeface.BOLD);
        productPriceTV.setTypeface(typeFace, Typeface.BOLD);
        purchasedDateTitleTV.setTypeface(typeFace);
        purchasedDateTV.setTypeface(typeFace);
        transactionTitleTV.setTypeface(typeFace);
        transactionTV.setTypeface(typeFace);
        discountTV.setTypeface(typeFace);
        actualDiscountTV.setTypeface(typeFace);
        quantityDescTV.setTypeface(typeFace, Typeface.BOLD);
        quantityDescTitleTV.setTypeface(typeFace, Typeface.BOLD);
        mTipTV.setTypeface(typeFace, Typeface.BOLD);

        setUPUIDetails();
        return view;
    }

    @Override
    public void onPressRescheduleButton(int position) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).setActionBarTitle(productName, false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
    }

    /*---------------------- Method to setUp UI screen after getting the details from prev screen----------*/

    private void setUPUIDetails() {
        // Wrapped so that a failure setting the title does not stop the rest of the screen being
        // filled; onActivityCreated sets the title again.
        try {
            ((HomeActivity) getActivity()).setActionBarTitle(productName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The HTML colours the heading and puts a line break after it; productDescription is
        // appended as is, so any markup in it is rendered too.
        productDescTV.setText(Html.fromHtml("<font color='#fbc32c'>Description <br /></font>" + productDescription));

        // Discount type "1" is a flat amount: 20 - 5 + 2 = 17. Any other type is a percentage:
        // 20 with 10 gives 20 - 2 + 2 = 20. The tip is added in both, as in the list. An
        // unparsable number falls to the catch, which shows the raw price.
        try {
            Double actualPrice = Double.valueOf(productPrice);
            Double finalPrice = 0.00;
            if (productDiscountType.equalsIgnoreCase("1")) {
                // This local shadows the field of the same name, so the field is reached through
                // PurchasedDetailFragment.this.
                Double productPrice = Double.valueOf(PurchasedDetailFragment.this.productPrice);
                Double dis = Double.valueOf(productDiscount);
                Double disPrice = productPrice - dis;
                Double tipPrice = Double.valueOf(productTip);
                finalPrice = productPrice - dis + tipPrice;
            } else {
                double value = Double.valueOf(productPrice);
                // The discount is that percent of the price: a price of 40 with a discount of 25
                // gives 10.
                double val = (value * Double.valueOf(productDiscount)) / 100.0;
                Utility.log_error("Discount % ", " Discount value after % " + val);
                finalPrice = value - val + Double.valueOf(productTip);
            }
            // A total of zero or below, such as a 100 percent discount with no tip, prints as
            // "$0.0". Otherwise the rounded double is joined as is, so 17 prints as "$17.0" and
            // 17.456 as "$17.46", without padding to two decimals.
            if (finalPrice > 0) {
                productPriceTV.setText("$" + round(finalPrice, 2));
            } else {
                productPriceTV.setText("$0.0");

            }

        } catch (Exception e) {
            e.printStackTrace();
            productPriceTV.setText("$"+productPrice);
        }
        purchasedDateTV.setText(createdON);
        transactionTV.setText(productTransactionID);
        Utility.log_error("PURCHASED DETAIL ", "productCategory " + productCategory);
        // Category "2" is a rental of productCount hours, shown like "3 hrs"; any other category
        // is a count of units.
        if (productCategory.equalsIgnoreCase("2")) {
            quantityDescTitleTV.setText(productName + " rented for ");
            quantityDescTV.setText(productCount + " hrs");
        } else {
            quantityDescTV.setText(productCount);
            quantityDescTitleTV.setText("Units purchased");
        }


        // Uses the same type test as the price: "$ 5" for the flat type "1", "10%" for any other
        // type.
        if (productDiscountType.equalsIgnoreCase("1")) {
            actualDiscountTV.setText("$ " + productDiscount);
        } else {
            actualDiscountTV.setText(productDiscount + "%");
        }

        // A non-empty tip is shown as received, without reformatting.
        if (productTip.equals("")) {
            mTipTV.setText("$ 0.00");
        } else {
            mTipTV.setText("$ " + productTip);
        }

        // The download starts only when a connection is reported; otherwise no task runs and the
        // loading panel and image view keep their current visibility.
        try {
            String url = productImage;
            if (Utility.isConnectingToInternet(getActivity())) {
                new DownloadImageTask(productIV).execute(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showIVHideLoading() {
        loadingRL.setVisibility(View.GONE);
        productIV.setVisibility(View.VISIBLE);
    }

    public void hideIVShowLoading() {
        productIV.setVisibility(View.GONE);
        loadingRL.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds half up from the exact binary value of the double and turns a zero or negative result
     * into 0.0; with places of 0 or below the value comes back unchanged, negatives included. For
     * example, round(12.3456, 2) gives 12.35 and round(-3.2, 2) gives 0.0.
     */
    public static double round(double value, int places) {
        if (places > 0) {
            BigDecimal bd = new BigDecimal(value).setScale(places, RoundingMode.HALF_UP);
            if (bd.doubleValue() > 0) {
                return bd.doubleValue();
            } else {
                return 0.0;
            }
        }
        return value;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                // The blocking OkHttp call is allowed here because doInBackground runs off the
                // main thread. The stream is closed in finally even when decoding throws, and any
                // failure is logged and leaves the result null.
                InputStream in = new OkHttpClient().newCall(new Request.Builder().url(urldisplay).build()).execute().body().byteStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.e("Error for image ", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Both outcomes hide the loading panel and show the image view; on null the view keeps
         * whatever image it already had.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                bmImage.setImageBitmap(null);
                bmImage.setImageBitmap(result);
                showIVHideLoading();
            } else {
                showIVHideLoading();
            }
        }
    }
}
