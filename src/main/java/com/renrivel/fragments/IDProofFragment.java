/*
 * Shows the user's ID card picture, or an empty-state message when no URL is stored. onCreateView
 * reads the saved URL every time it builds the view and makes exactly one of the two views
 * visible. When there is a URL, Picasso downloads the image and scales it into the ImageView.
 * onActivityCreated then sets up the shared HomeActivity toolbar for this screen and registers the
 * fragment as the reschedule and redeem callback, with both buttons hidden.
 */
package com.renrivel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;
import com.squareup.picasso.Picasso;

/**
 * Shows the user's ID card image, whose URL the profile replies save in PREF_USER_ID_CARD_IMG_URL.
 */
public class IDProofFragment extends Fragment implements IRescheduleButtonCallback {

    /**
     * Kept on the instance across onCreateView calls, so the layout is inflated only once per
     * fragment object. The lookups and the visibility choice below still run every time.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_id_proof, container, false);
        }
        ImageView idProofIV = (ImageView) view.findViewById(R.id.id_proof_iv);
        TextView txtEmpty = (TextView) view.findViewById(R.id.id_proof_empty_view);
        // The cast assumes the fragment is hosted by HomeActivity; any other host throws
        // ClassCastException here and in onActivityCreated.
        txtEmpty.setTypeface(((HomeActivity) getActivity()).getTypeface());

        // Read on each view creation, so a URL saved by a later profile reply shows up when the
        // user comes back to this screen.
        String idCardImage = Utility.getValueFromSharedPref(HomeActivity.getSharedPrefInstance(), getActivity(), SharedPrefConstants.PREF_USER_ID_CARD_IMG_URL);
        // With no image URL only the empty text is shown.
        if (!idCardImage.isEmpty()) {
            txtEmpty.setVisibility(View.GONE);
            idProofIV.setVisibility(View.VISIBLE);
            // fit() waits until the ImageView is measured and scales the bitmap to its size, and
            // centerInside keeps the whole card visible without cropping.
            Picasso.with(getActivity()).load(idCardImage).fit().centerInside().into(idProofIV);
        } else {
            idProofIV.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).hideToolbarLogo();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.side_menu_id_proof), true);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        // Called statically on HomeActivity, unlike the instance calls around it.
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
    }

    /**
     * No action on this screen.
     */
    @Override
    public void onPressRescheduleButton(int position) {

    }
}
