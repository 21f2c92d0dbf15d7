package com.renrivel.utils;

import android.content.Context;

/**
 * The support LinearLayoutManager under the app's own name, built with an orientation and
 * reverse flag.
 */
public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
