/*
 * Shows a congratulations screen with three text lines and a Next button, using fonts borrowed
 * from whichever activity hosts it. When the activity is created, the fragment asks the host to
 * hide its redeem button and passes itself as the callback. Tapping Next first stores a
 * shared-preference flag. It then swaps the fragment in container_body for
 * PurchaseBdngPassFragment, handing it a bundle that marks the move as coming from registration.
 * The fragment can run under HomeActivity or LoginActivity, and any host that is not a
 * HomeActivity is cast to LoginActivity.
 */
package com.renrivel.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PassHistoryItem;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;

import java.util.ArrayList;

/**
 * Implements IRescheduleButtonCallback only so it can be handed to showHideRedeemButton as the
 * callback, and onPressRescheduleButton ignores every press.
 */
public class CongratulationsFragment extends Fragment implements View.OnClickListener, IRescheduleButtonCallback {
    ArrayList<PassHistoryItem> model = new ArrayList<PassHistoryItem>();
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * later calls return the same View.
     */
    View view;
    Context mContext;
    SharedPreferences mSharedPreferences;

    private ListView listView_passAmt;

    private TextView tv1, tv2, tv3;
    private Button mBtnNext;

    private Typeface typeFace, typeface_montserrat_regular;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public CongratulationsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CongratulationsFragment.
     */
    public static CongratulationsFragment newInstance(String param1, String param2) {
        // The two strings go into the arguments bundle, which the framework keeps when it
        // recreates the fragment, and onCreate reads them back.
        CongratulationsFragment fragment = new CongratulationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, so both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The container is dereferenced here, so the fragment must be placed into a parent view
        // rather than added headless.
        mContext = container.getContext();
        // Inflate the layout for this fragment
        if (view == null) {
            // attachToRoot is false because the framework attaches the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.fragment_congratulations, container, false);
        }
        if (getActivity() instanceof HomeActivity) {
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            typeface_montserrat_regular = ((HomeActivity) getActivity()).getTypeface_montserrat_regular();
        } else {
            // Any host that is not a HomeActivity must be a LoginActivity, or this cast throws
            // ClassCastException.
            typeFace = ((LoginActivity) getActivity()).getTypeface();
            typeface_montserrat_regular = ((LoginActivity) getActivity()).getTypeface_montserrat_regular();
        }
        // Default preferences of the host activity; onClick writes the navigation flag into them.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //set fonts to widgets
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        mBtnNext = (Button) view.findViewById(R.id.button_next);

        tv1.setTypeface(typeFace);
        // Only tv2 gets the regular Montserrat face, while the other text and the button use the
        // host's main face.
        tv2.setTypeface(typeface_montserrat_regular);
        tv3.setTypeface(typeFace);
        mBtnNext.setTypeface(typeFace);

        // The fragment is its own click listener, so onClick must filter by view id.
        mBtnNext.setOnClickListener(this);



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Same host split as in onCreateView: the redeem button is hidden and this fragment is
        // registered as the callback.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        } else {
            ((LoginActivity) getActivity()).showHideRedeemButton(false, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_next) {
            Bundle bundle = new Bundle();
            // These keys tell the next fragment it was reached from registration through this
            // screen, with is_skip set to true.
            bundle.putString("FROM", "REGISTRATION");
            bundle.putBoolean("is_skip", true);
            bundle.putBoolean("FROM_CONGRATS", true);
            // The flag is saved before the transaction runs, so it is already stored when the next
            // fragment starts.
            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.FROM_SIGNUP_OR_HOME, "showDisclaimer");

            Fragment mFrag = new PurchaseBdngPassFragment();
            FragmentManager fragmentManager = getFragmentManager();
            mFrag.setArguments(bundle);
            // replace removes this fragment from container_body, and with no addToBackStack,
            // pressing Back does not return here.
            fragmentManager.beginTransaction().replace(R.id.container_body, mFrag).commit();
        }
    }

    @Override
    public void onPressRescheduleButton(int position) {

    }

    /**
     * Callback for communicating interactions in this fragment
     * to the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
