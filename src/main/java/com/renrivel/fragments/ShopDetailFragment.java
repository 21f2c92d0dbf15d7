/*
 * Shows one shop product, lets the user choose a quantity, add a tip and apply a coupon, and then
 * starts payment. onCreate copies the product fields from the arguments, and onCreateView binds
 * the views and then calls setUPUIDetails and handleClick. From then on, the total in totalTV is
 * recomputed from quantityTV, tipET, couponCodeVal and discountAmountType whenever the quantity,
 * the tip or the coupon changes. The last total is kept in priceAfterRoundOff, and when the buy or
 * rent button is pressed it decides between opening a card screen and paying through
 * PaymentWithoutCardDetailsUtil. Coupon checks go out through SendXmlAsync and come back in
 * onResponse, and the fragment casts its activity to HomeActivity throughout, so it must be hosted
 * there.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DecimalListener;
import com.renrivel.utils.PaymentWithoutCardDetailsUtil;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShopDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopDetailFragment extends Fragment implements XmlListener, IRescheduleButtonCallback, PaymentWithoutCardDetailsUtil.PaymentUtilListener {

    /**
     * Keys under which newInstance stores its two parameters; onCreate reads the product from
     * other keys, such as "shop_id" and "product_name".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Keys of the Bundle handed to the next payment screen, or to PaymentWithoutCardDetailsUtil,
     * when the buy or rent button is pressed.
     */
    private static final String ARG_PARAM_PRODUCT_CAT = "productCategory";
    private static final String ARG_PARAM_PRODUCT_ID = "productId";
    private static final String ARG_PARAM_PRODUCT_COUNT = "productCount";
    private static final String ARG_PARAM_COUPON_CODE = "couponCode";
    private static final String ARG_PARAM_TIP = "tipAmount";
    TextView quantityTitleTV, discountAfterPromoTV, promoCodeTV, stockTitleTV, priceTitleTV, quantityTV, unitSoldTV, unitTV, totalTV, productPriceTV, productDescTV, productNameTV;
    ImageButton deleteBTN, addBtn;
    LinearLayout tipLL;
    EditText tipET;
    TextView tipLabelTV;
    Button buyRentBTN;
    View view;
    /**
     * Obtained from HomeActivity in onCreateView; it supplies the stored card id and the user id,
     * and it receives the applied coupon code just before payment.
     */
    SharedPreferences mSharedPreferences;
    private String mParam1;
    private String mParam2;
    private Typeface typeFace;
    private String shopIDStr = "";
    private String productName = "";
    private String productDesc = "";
    private String productImage = "";
    private String productPrice = "";
    /**
     * "1" means buy and any other value means rent; it picks the button text, the stock captions
     * and the quantity limit used by the add button.
     */
    private String productCategory = "";
    private String productUnitsSold = "";
    /**
     * Stock count as a string; it is parsed with Double.valueOf and Integer.valueOf, so it must
     * hold a whole number.
     */
    private String productUnits = "";
    /**
     * Coupon amount whose meaning depends on discountAmountType: with type 1 it is a flat amount
     * taken off the subtotal, otherwise it is a percentage of the subtotal. It is reset to 0
     * whenever a coupon check fails.
     */
    double couponCodeVal = 0;
    /**
     * Code last sent for validation; it is passed to the payment screen and stored in preferences
     * on purchase, and it is cleared when validation fails.
     */
    String promoCouponCodeStr = "";
    int discountAmountType = 1;
    /**
     * Sent as screenBit and pass_type with every coupon validation request.
     */
    String couponCodeScreenBit = "1";
    String couponCodePassType = "0";
    /**
     * Last total shown in totalTV, rounded to three decimals and never below 0 because of round. A
     * value above 0 sends the purchase to a card screen, and 0 sends it down the card-free payment
     * path.
     */
    private double priceAfterRoundOff;
    private String mTipValue = "";

    ImageView productIV;
    RelativeLayout loadingRL, quantityRL;

    public ShopDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static ShopDetailFragment newInstance(String param1, String param2) {
        // The two values are stored under param1 and param2, which onCreate does not read; the
        // product fields come from the other keys listed there.
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the product under the keys below; productPrice and productUnits
        // are parsed as numbers later, so they must be numeric strings.
        if (getArguments() != null) {
            shopIDStr = getArguments().getString("shop_id");
            productName = getArguments().getString("product_name");
            productDesc = getArguments().getString("product_desc");
            productImage = getArguments().getString("product_image");
            productPrice = getArguments().getString("product_price");
            productCategory = getArguments().getString("product_category"); // 1 = Buy , 2 = Rent
            productUnits = getArguments().getString("product_unit");
            productUnitsSold = getArguments().getString("product_units_sold");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused, so a later call binds the same
        // hierarchy again instead of inflating a new one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_shop_detail, container, false);
        }
        // Both casts require the host activity to be HomeActivity.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        mSharedPreferences = ((HomeActivity) getActivity()).getSharedPrefInstance();
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.parentScrollView);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollbarFadingEnabled(false);
        loadingRL = (RelativeLayout) view.findViewById(R.id.loadingPanelShopDetail);
        quantityRL = (RelativeLayout) view.findViewById(R.id.quantity_layout);
        tipLL = (LinearLayout) view.findViewById(R.id.tip_ll);
        productIV = (ImageView) view.findViewById(R.id.sd_product_iv);
        // The image stays hidden behind the loading panel until DownloadImageTask finishes.
        hideIVShowLoading();
        productNameTV = (TextView) view.findViewById(R.id.sdetail_product_name);
        productDescTV = (TextView) view.findViewById(R.id.sdetail_desc_tv);
        productDescTV.setMovementMethod(new ScrollingMovementMethod());
        productPriceTV = (TextView) view.findViewById(R.id.sdetail_price_tv);
        totalTV = (TextView) view.findViewById(R.id.sdetail_total_tv);
        unitTV = (TextView) view.findViewById(R.id.sdetail_unit_tv);
        unitSoldTV = (TextView) view.findViewById(R.id.sdetail_unit_sold_tv);
        quantityTV = (TextView) view.findViewById(R.id.quantity_tv);
        quantityTitleTV = (TextView) view.findViewById(R.id.quantity_title_tv);
        stockTitleTV = (TextView) view.findViewById(R.id.sdetail_unit_sold_title_tv);
        priceTitleTV = (TextView) view.findViewById(R.id.sdetail_price_title_tv);
        promoCodeTV = (TextView) view.findViewById(R.id.sd_promo_code_tv);
        discountAfterPromoTV = (TextView) view.findViewById(R.id.sd_discount_tv);
        tipLabelTV = (TextView) view.findViewById(R.id.tip_label_tv);
        buyRentBTN = (Button) view.findViewById(R.id.buy_rent_btn);
        tipET = (EditText) view.findViewById(R.id.tip_edit_text);
        deleteBTN = (ImageButton) view.findViewById(R.id.delete_btn);
        addBtn = (ImageButton) view.findViewById(R.id.add_btn);

        productNameTV.setTypeface(typeFace, Typeface.BOLD);
        productDescTV.setTypeface(typeFace);
        productPriceTV.setTypeface(typeFace);
        totalTV.setTypeface(typeFace);
        unitTV.setTypeface(typeFace);
        unitSoldTV.setTypeface(typeFace);
        promoCodeTV.setTypeface(typeFace);
        discountAfterPromoTV.setTypeface(typeFace);
        buyRentBTN.setTypeface(typeFace);
        quantityTV.setTypeface(typeFace, Typeface.BOLD);
        quantityTitleTV.setTypeface(typeFace);
        priceTitleTV.setTypeface(typeFace, Typeface.BOLD);
        stockTitleTV.setTypeface(typeFace, Typeface.BOLD);
        tipLabelTV.setTypeface(typeFace, Typeface.BOLD);
        tipET.setTypeface(typeFace);

        // Underline Promo Code TV
        SpannableString content = new SpannableString(getString(R.string.do_you_have_promo_code));
        // Underlines the whole prompt so it reads as a link; a tap opens the coupon dialog wired
        // up in handleClick.
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_PARAGRAPH);
        promoCodeTV.setText(content);

        tipET.setKeyListener(new DecimalListener());
        tipET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        // Recomputes the total as the tip is typed; s is the new tip text, while the quantity and
        // the coupon are read from the current state.
        tipET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The subtotal is quantity times unit price, less the coupon. For price 10 and
                // quantity 3, a flat coupon of 5 gives 25, and a 20 percent coupon gives 30 minus
                // 6, that is 24.
                double quantityInDouble = Double.valueOf(quantityTV.getText().toString());
                double productPriceInDouble = Double.valueOf(productPrice);
                double price_after_quantity;
                if (discountAmountType == 1) {
                    price_after_quantity = (quantityInDouble * productPriceInDouble) - couponCodeVal;
                } else {
                    double price_after_quantity_val = quantityInDouble * productPriceInDouble;
                    double priceAfterDiscount = couponCodeVal / 100.0 * price_after_quantity_val;
                    price_after_quantity = price_after_quantity_val - priceAfterDiscount;
                }
                // An empty tip field or a lone point adds nothing. mTipValue is only updated while
                // the field has a number, so it keeps the last tip after the field is cleared.
                if (s.length() > 0 && !".".equals(s.toString().trim())) {
                    String mainValue = String.valueOf(s);
                    double tip = Double.valueOf(s.toString());
                    mTipValue = mainValue.trim();
                    price_after_quantity = price_after_quantity + tip;
                }
                // With a tip of 2, the two examples above end as 27.0 and 26.0.
                priceAfterRoundOff = round(price_after_quantity, 3);
                totalTV.setText(Html.fromHtml("Total  " + "$" + priceAfterRoundOff));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Must run after every view is bound, because it writes to them and may hide the purchase
        // controls.
        setUPUIDetails(productName, productDesc, productPrice, productCategory, productUnitsSold, productUnits, productImage);
        // This also adds the quantityTV text watcher, which keeps the total in step with the
        // quantity.
        handleClick();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the shared HomeActivity toolbar for this screen: the logo is hidden, the title
        // bar shows the product name, and the profile and logout icons are turned off.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).toolbarLogoIV.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).setActionBarTitle(productName, false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity) getActivity()).showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so these HomeActivity parts are hidden again when the user returns
        // to this screen from the back stack.
        super.onResume();
        ((HomeActivity) getActivity()).toolbarLogoIV.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).ln_home_bottom_tab.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).txt_marquee_text.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).rightMenuBtn.setVisibility(View.GONE);
    }

    /**
     * Fills the product views and chooses between the out-of-stock layout and the purchase layout.
     * With fewer than one unit, the quantity, button, total and tip are hidden and only the
     * caption explains why. Otherwise the total is computed with the coupon type currently held,
     * and the captions depend on whether productCategory is "1" (buy) or not (rent).
     */
    private void setUPUIDetails(String productName, String productDesc, String productPrice, String productCategory, String productUnitsSold, String productUnits, String productImage) {
        productNameTV.setText(productName);
        productDescTV.setText(Html.fromHtml("<font color='#fbc32c'>Description <br /></font>" + productDesc));
        productPriceTV.setText("$" + productPrice);
        unitSoldTV.setText(productUnits);
        // Any value below 1 counts as out of stock; a non-numeric value throws here.
        if (Double.valueOf(productUnits) < 1) {
            quantityRL.setVisibility(View.GONE);
            buyRentBTN.setVisibility(View.GONE);
            totalTV.setVisibility(View.GONE);
            tipLL.setVisibility(View.GONE);
            if (productCategory.equalsIgnoreCase("1")) {
                stockTitleTV.setText(getString(R.string.out_of_stock));
            } else {
                stockTitleTV.setText(getString(R.string.currently_unavailable));
            }
        } else {
            // The total uses the quantity, tip and coupon currently held. On first creation these
            // are the layout's starting quantity, no tip and no coupon.
            if (discountAmountType == 1) {
                setTotalPriceAfterPromoWSHit();
            } else {
                setTotalPriceAfterPromoWSHit(couponCodeVal);
            }
            if (productCategory.equalsIgnoreCase("1")) {
                // Buy option.
                buyRentBTN.setText("BUY NOW");
                unitTV.setText("Units bought by me " + productUnitsSold);
                quantityTitleTV.setText(getString(R.string.sd_product_quantity_title));
            } else {
                // Rent option.
                buyRentBTN.setText("RENT NOW");
                stockTitleTV.setText(getString(R.string.available_for_rent));
                // For rentals the stock count itself is hidden and only the "available for rent"
                // caption remains.
                unitSoldTV.setVisibility(View.GONE);
                unitTV.setText("Units rented by me " + productUnitsSold);
                quantityTitleTV.setText(getString(R.string.sd_product_rent_title));
            }
        }
        ((HomeActivity) getActivity()).setActionBarTitle(productName, false);
        try {
            if (Utility.isConnectingToInternet(getActivity())) {
                // The image is loaded off the main thread, and onPostExecute swaps the loading
                // panel for the image; the task is started only when a connection is present.
                new DownloadImageTask(productIV).execute(productImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the quantity, coupon and purchase controls. The add and delete buttons only change
     * quantityTV's text; the watcher added at the end reacts to that text and recomputes the
     * total, so every quantity change also updates priceAfterRoundOff.
     */
    public void handleClick() {
        deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = 0;
                String quantityTrim = quantityTV.getText().toString().trim();
                // The quantity never drops below 1: at 1 a tap does nothing.
                if (Integer.valueOf(quantityTrim) != 1) {
                    quantity = Integer.valueOf(quantityTrim) - 1;
                    quantityTV.setText(String.valueOf(quantity));
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantity = 0;
                String quantityTrim = quantityTV.getText().toString().trim();
                // When buying, the quantity stops at the stock count; with productUnits "3", a tap
                // at quantity 3 shows the "only 3 units" toast instead.
                if (productCategory.equalsIgnoreCase("1")) {
                    // Buy property.
                    if (Integer.valueOf(productUnits) > 0) {
                        if (Integer.valueOf(quantityTrim).intValue() == Integer.valueOf(productUnits).intValue()) {
                            Utility.toast_long(getActivity(), "only " + productUnits + " units available in stock");
                        } else {
                            quantity = Integer.valueOf(quantityTrim) + 1;
                            quantityTV.setText(String.valueOf(quantity));
                        }
                    } else {
                        Utility.toast_long(getActivity(), getString(R.string.no_units_available));
                    }
                } else {
                    // Rent Property.
                    String quantityTrimm = quantityTV.getText().toString().toString().trim();
                    // When renting, the stock only has to be positive, and the quantity stops at
                    // 24 instead.
                    if (Integer.valueOf(productUnits) > 0) {
                        if (Integer.valueOf(quantityTrimm) == 24) {
                            Utility.toast_long(getActivity(), productName + " can be rented for maximum 24 hrs only");
                        } else {
                            quantity = Integer.valueOf(quantityTrim) + 1;
                            quantityTV.setText(String.valueOf(quantity));
                        }
                    } else {
                        Utility.toast_long(getActivity(), getString(R.string.no_units_available));
                    }
                }
            }
        });
        promoCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromoCodeDialog();
            }
        });
        buyRentBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is sent as "0" when its field is empty or holds a lone point;
                // from_screen and FROM_CONGRATS are passed as fixed values.
                Bundle args = new Bundle();
                args.putString(ARG_PARAM_PRODUCT_ID, shopIDStr);
                args.putString(ARG_PARAM_PRODUCT_COUNT, quantityTV.getText().toString());
                args.putString(ARG_PARAM_PRODUCT_CAT, productCategory);
                args.putString(ARG_PARAM_COUPON_CODE, promoCouponCodeStr);
                args.putString("from_screen", "1");
                String mTipText = tipET.getText().toString().trim();
                if (TextUtils.isEmpty(mTipText) || ".".equals(mTipText)) {
                    mTipText = "0";
                }
                args.putString(ARG_PARAM_TIP, mTipText);
                args.putBoolean("FROM_CONGRATS", true);
                // A positive total opens a card screen, picked by the stored PREF_CARD_ID: "0"
                // opens PaymentGatewayFragment and any other value opens SavedCardsFragment, both
                // under the back-stack name "shop_detail". A total of 0, for example from a coupon
                // at least as large as the subtotal, skips card entry, and this fragment is handed
                // to PaymentWithoutCardDetailsUtil as its listener.
                if (priceAfterRoundOff > 0) {
                    String stripePaymentStr = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID);
                    //Here we passing the coupon code for payments.
                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_COUPON_CODE, promoCouponCodeStr);
                    if (stripePaymentStr.equalsIgnoreCase("0")) {
                        PaymentGatewayFragment mPaymentGatewayFragment = new PaymentGatewayFragment();
                        FragmentManager mFragmentManager = getFragmentManager();
                        mPaymentGatewayFragment.setArguments(args);
                        mFragmentManager.beginTransaction().replace(R.id.container_body, mPaymentGatewayFragment).addToBackStack("shop_detail").commit();
                    } else {
                        SavedCardsFragment mSavedCardsFragment = new SavedCardsFragment();
                        FragmentManager mFragmentManager = getFragmentManager();
                        mSavedCardsFragment.setArguments(args);
                        mFragmentManager.beginTransaction().replace(R.id.container_body, mSavedCardsFragment).addToBackStack("shop_detail").commit();
                    }
                } else {
                    //Meaning we have total amount = 0
                    PaymentWithoutCardDetailsUtil.getInstance(ShopDetailFragment.this, ShopDetailFragment.this).payNow(args);
                }
            }
        });

        // Recomputes the total after every quantity change, including changes made by the add and
        // delete buttons, using the formula that matches the current coupon type.
        quantityTV.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // quantityTV must hold a number here; the buttons only ever write integers to it.
                double quantity = Double.valueOf(quantityTV.getText().toString());
                double productPriceInDouble = Double.valueOf(productPrice);
                // Type 1 applies the coupon as a flat amount and any other type as a percentage;
                // both read the tip field fresh and count an empty field or "." as 0.
                if (discountAmountType == 1) {
                    String mTipValue = tipET.getText().toString().trim();
                    if (TextUtils.isEmpty(mTipValue) || ".".equals(mTipValue)) {
                        mTipValue = "0";
                    }
                    double tipDouble = Double.valueOf(mTipValue);
                    double finalPrice = (quantity * productPriceInDouble) - couponCodeVal + tipDouble;
                    priceAfterRoundOff = round(finalPrice, 3);
                    totalTV.setText(Html.fromHtml("Total  " + "$" + priceAfterRoundOff));
                } else {
                    double discount_price = quantity * productPriceInDouble;
                    // For example, a 20 percent coupon at quantity 2 and price 10 takes 4 off 20,
                    // leaving 16 before the tip.
                    double priceAfterDiscount = couponCodeVal * discount_price / 100.0;
                    Utility.log_error("Discount % ", " Discount value after % " + priceAfterDiscount);
                    String mTipValue = tipET.getText().toString().trim();
                    if (TextUtils.isEmpty(mTipValue) || ".".equals(mTipValue)) {
                        mTipValue = "0";
                    }
                    double finalPricee = discount_price - priceAfterDiscount;
                    double finalPriceAfterTip = finalPricee + Double.valueOf(mTipValue);
                    priceAfterRoundOff = round(finalPriceAfterTip, 3);
                    totalTV.setText(Html.fromHtml("Total  " + "$" + priceAfterRoundOff));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Handles the card-free payment result. Whether the response is "1" or not, the server's
     * message is shown and the same navigation runs. popBackStack with flag 0 pops the entries
     * above the named one and keeps it, first down to "shop_detail" and then to "shop", and
     * onBackPressed then leaves that screen too. A reply that is not JSON, or lacks "message" or
     * "response", only shows a generic toast.
     */
    @Override
    public void onPaymentSuccessful(String responseStr) {
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            String mMessage = jsonObject.getString("message");
            String status = jsonObject.getString("response");
            if (status.equalsIgnoreCase("1")) {
                Utility.toast_long(getActivity(), mMessage);
                getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                getActivity().onBackPressed();
            } else {
                Utility.toast_long(getActivity(), mMessage);
                getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                getActivity().onBackPressed();
            }
        } catch (JSONException e) {
            Utility.toast_long(getActivity(), "Something is wrong. Please try again.");
            e.printStackTrace();
        }
    }

    /**
     * Shows the error text in a dialog that only its OK button can close, since cancelable is off;
     * the button needs no action because a dialog button dismisses its dialog by default.
     */
    @Override
    public void onTimeOutErr(String strErrRes) {
        Utility.log_error("ShopDetail", "ShopDetail RESPONSE onTimeOutErr: " + strErrRes);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(strErrRes);
        alertDialog.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    /**
     * Same non-cancelable dialog pattern as onTimeOutErr, used for a payment error message.
     */
    @Override
    public void onPaymentError(String message) {
        Utility.log_error("PaymentGateway", "PaymentGateway RESPONSE onTimeOutErr: " + message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }

    /**
     * With a connection it builds a body holding the stored user id and this product's id; without
     * one it only shows the no-internet toast.
     */
    public void callWebservice() {
        if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
            Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("userId", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
                json.put("productId", shopIDStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the coupon validation reply started in showPromoCodeDialog. When the reply parses,
     * its message is shown as a toast and under the promo link. On status "1" the discount and its
     * type are stored and the total is recomputed with the matching formula. On any other status,
     * or a malformed reply, the code and amount are cleared and the flat formula is rerun with 0,
     * which restores the undiscounted total plus tip.
     */
    @Override
    public void onResponse(String response, int responseCode) {
        Utility.log_error("response Buy", "RESPONSE FOR coupon: " + response);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String statusCode = jsonResponse.getString("response");
            String message = jsonResponse.getString("message");
            if (statusCode.equalsIgnoreCase("1")) {
                couponCodeVal = 0.0;
                Utility.toast_short(getActivity(), message);
                discountAfterPromoTV.setText(message);
                String couponVal = jsonResponse.getString("discount");
                String couponType = jsonResponse.getString("couponType"); // 1 = Flat Or 2 = % Off
                // couponType "1" is a flat amount; any other value is treated as a percentage.
                if (couponType.equalsIgnoreCase("1")) {
                    discountAmountType = 1;
                    couponCodeVal = Double.valueOf(couponVal);
                    setTotalPriceAfterPromoWSHit();

                } else {
                    discountAmountType = 2;
                    couponCodeVal = Double.valueOf(couponVal);
                    setTotalPriceAfterPromoWSHit(Double.valueOf(couponCodeVal));
                }
            } else {
                promoCouponCodeStr = "";
                Utility.toast_short(getActivity(), message);
                discountAfterPromoTV.setText(message);
                couponCodeVal = 0.0;
                setTotalPriceAfterPromoWSHit();
            }
        } catch (JSONException je) {
            // A malformed reply also clears the code, so it is not sent with the purchase.
            promoCouponCodeStr = "";
            couponCodeVal = 0.0;
            setTotalPriceAfterPromoWSHit();
            je.printStackTrace();
        }
    }

    /**
     * Opens the coupon dialog. Its Apply handler is replaced after show(), so an empty code shows
     * a toast and keeps the dialog open. A non-empty code with a connection is sent for validation
     * and the dialog closes, with the reply arriving in onResponse.
     */
    public void showPromoCodeDialog() {
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo_code, null);
        mBuilder.setView(view);
        final EditText promoCodeET = (EditText) view.findViewById(R.id.p_code_et);
        TextView headerTV = (TextView) view.findViewById(R.id.p_code_hdr_tv);
        promoCodeET.setTypeface(typeFace);
        headerTV.setTypeface(typeFace);
        promoCodeET.requestFocus();
        // Placeholder listener; it creates the positive button, whose click handling is set again
        // after show().
        mBuilder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setNegativeButton(R.string.canel_to_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final android.support.v7.app.AlertDialog alertPromo = mBuilder.create();
        // Opens the keyboard with the dialog, so the focused code field can be typed into straight
        // away.
        alertPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertPromo.show();
        // AlertDialog builds its buttons when it is shown, so the styling and the listener below
        // must come after show().
        alertPromo.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTypeface(typeFace);
        alertPromo.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTypeface(typeFace);
        // Replaces the default listener so the dialog stays open on invalid input
        alertPromo.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                String promoCodeStr = promoCodeET.getText().toString().trim();
                if (!TextUtils.isEmpty(promoCodeStr)) {
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
                    } else {
                        // Request body: the entered code plus the fixed screenBit and pass_type
                        // values.
                        String strUrl = URL.BASE_URL + "clientServicescontroller/validatecoupon";
                        JSONObject json = new JSONObject();
                        try {
                            json.put("couponCode", promoCodeStr);
                            json.put("screenBit", couponCodeScreenBit);
                            json.put("pass_type", couponCodePassType);
                            // Stored before the request so the purchase carries the code, and
                            // onResponse clears it if validation fails.
                            promoCouponCodeStr = promoCodeStr;
                            // The fragment is passed as the listener, so the reply lands in
                            // onResponse.
                            SendXmlAsync async = new SendXmlAsync(strUrl, json.toString(), ShopDetailFragment.this, getActivity(), true, 0);
                            async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            alertPromo.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Utility.toast_short(getActivity(), "Please enter valid coupon code");
                }
            }
        });
    }

    /**
     * Flat-coupon total: quantity times price, less couponCodeVal, plus the tip, with an empty
     * field or "." counted as 0. For example, 3 × 10 − 5 + 2 gives 27.0. It is also called with
     * couponCodeVal at 0 to show the plain total.
     */
    public void setTotalPriceAfterPromoWSHit() {
        double quantityInDouble = Double.valueOf(quantityTV.getText().toString());
        double productPriceInDouble = Double.valueOf(productPrice);
        String mTipValue = tipET.getText().toString().trim();
        if (TextUtils.isEmpty(mTipValue) || ".".equals(mTipValue)) {
            mTipValue = "0";
        }
        double tipDouble = Double.valueOf(mTipValue);
        priceAfterRoundOff = round(((quantityInDouble * productPriceInDouble) - couponCodeVal) + tipDouble, 3);
        totalTV.setText(Html.fromHtml("Total  " + "$" + priceAfterRoundOff));
    }

    /**
     * Percentage total: couponVal is a percentage of quantity times price. For example, 3 × 10
     * with 20 gives a discount of 6, so with a tip of 2 the total is 26.0.
     */
    public void setTotalPriceAfterPromoWSHit(double couponVal) {
        double quantityInDouble = Double.valueOf(quantityTV.getText().toString());
        double productPriceInDouble = Double.valueOf(productPrice);
        double totalPrice = quantityInDouble * productPriceInDouble;
        double priceAfterDiscount = couponVal * totalPrice / 100.0;
        Utility.log_error("Discount % ", " Discount value after % " + priceAfterDiscount);
        String mTipValue = tipET.getText().toString().trim();
        if (TextUtils.isEmpty(mTipValue) || ".".equals(mTipValue)) {
            mTipValue = "0";
        }
        priceAfterRoundOff = round(totalPrice - priceAfterDiscount + Double.valueOf(mTipValue), 3);
        totalTV.setText(Html.fromHtml("Total  " + "$" + priceAfterRoundOff));
    }

    /**
     * Called from DownloadImageTask.onPostExecute whether or not a bitmap arrived.
     */
    public void showIVHideLoading() {
        loadingRL.setVisibility(View.GONE);
        productIV.setVisibility(View.VISIBLE);
    }

    public void hideIVShowLoading() {
        productIV.setVisibility(View.GONE);
        loadingRL.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds half up to the given number of decimals and clamps any result at or below zero to
     * 0.0. For example, round(12.34567, 3) is 12.346 and round(-5, 3) is 0.0, so a coupon larger
     * than the subtotal yields a total of 0. A precision of 0 or less returns the input unchanged,
     * negatives included.
     */
    public static double round(double unrounded, int precision) {
        if (precision > 0) {
            // The BigDecimal holds the exact binary value of the double, so a value that prints
            // with a 5 at the cut may still round down.
            BigDecimal bd = new BigDecimal(unrounded);
            BigDecimal rounded = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
            if (rounded.doubleValue() > 0.00)
                return rounded.doubleValue();
            else
                return 0.00;
        }
        return unrounded;
    }

    @Override
    public void onPressRescheduleButton(int reserveOrBookOrRatePosition) {

    }

    /**
     * Downloads a single image URL on a worker thread and shows it in the ImageView given to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL is used. Any network or decoding exception is caught and yields null,
         * and decodeStream also returns null for data it cannot decode.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urldisplay)
                        .build();

                Response response = client.newCall(request).execute();

                InputStream in = response.body().byteStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the response body even when decoding throws.
                    response.body().close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * Both branches end the loading state; on null no bitmap is set, but the image view is
         * still shown in place of the loading panel.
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
