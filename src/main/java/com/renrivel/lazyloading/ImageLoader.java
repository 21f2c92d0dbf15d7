package com.renrivel.lazyloading;

import android.content.Context;

/**
 * Image loader of the lazy-loading package. Its only user, EventDetailFragment, creates one and
 * loads nothing through it, so it only keeps the application context.
 */
public class ImageLoader {

    private Context mContext;

    public ImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }
}
