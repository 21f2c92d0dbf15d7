/*
 * Shows a pass's name, code and QR image taken from the fragment arguments, and closes itself when
 * the Done text is tapped. The view and all of its bindings are created only on the first
 * onCreateView call; later calls return the same cached view.
 */
package com.renrivel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.squareup.picasso.Picasso;

public class SharePassDetails extends Fragment implements IRescheduleButtonCallback
{
    private View view;

    public SharePassDetails()
    {
    }


    public void onPressRescheduleButton(int isCross)
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        if (view == null)
        {
            view = inflater.inflate(R.layout.frag_pass_details, container, false);



            TextView passnameTV = (TextView) view.findViewById(R.id.txt_pass_name);
            TextView passcodeTV = (TextView) view.findViewById(R.id.txt_pass_unique_code);
            ImageView pass_image_IV = (ImageView)view.findViewById(R.id.img_pass);
            TextView doneTV = (TextView)view.findViewById(R.id.txt_cancel);
            // The container id passed here must be the one this fragment was added to, because
            // popFragment removes whatever fragment currently occupies it.
            doneTV.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    popFragment(R.id.container_body);
                }
            });

            // Each of the keys Pass_name, Pass_code and QR_image is optional, and a missing one
            // leaves its view as defined in the layout. A code of "AB12" is shown as "Pass code -
            // AB12".
            Bundle bundle = this.getArguments();
            String qrImage = "";


            if (bundle.getString("Pass_name") != null)
            {
                passnameTV.setText(bundle.getString("Pass_name"));

            }


            if (bundle.getString("Pass_code") != null)
            {
                passcodeTV.setText("Pass code - "+bundle.getString("Pass_code"));


            }


            if (bundle.getString("QR_image") != null)
            {
                qrImage = bundle.getString("QR_image");

                // Picasso loads the QR_image string as an image source in the background and sets
                // the result on the ImageView when it is ready.
                Picasso.with(getActivity()).load(qrImage).into(pass_image_IV);

            }




        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    // Removes the fragment in the given container and pops the back stack, or finishes the activity if the stack is empty
    private void popFragment(int paramInt)
    {

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction localFragmentTransaction = supportFragmentManager.beginTransaction();
            Fragment localFragment = getActivity().getSupportFragmentManager().findFragmentById(paramInt);
            localFragmentTransaction.remove(localFragment);
            localFragmentTransaction.commit();
            // The remove is only committed, not run, but popBackStackImmediate first executes
            // pending transactions and then pops the top back stack entry synchronously.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        else
        {
            getActivity().finish();
        }
    }

}
