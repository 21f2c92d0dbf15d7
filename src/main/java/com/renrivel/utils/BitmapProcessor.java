/*
 * Holds a bitmap and can shrink it to fit within a maximum width and height while keeping its
 * aspect ratio. The two- and three-argument-size constructors resize right away, and getBitmap
 * returns the current result.
 */
package com.renrivel.utils;

import android.graphics.Bitmap;

public class BitmapProcessor {
    private Bitmap _bitmap = null;
    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Keeps the source as it is, without resizing.
     */
    public BitmapProcessor (Bitmap source) {
        _bitmap = source;
    }
    public BitmapProcessor(Bitmap source, int maxWidth, int maxHeight) {

        _bitmap = source;

        resizeIfBiggerThan(maxWidth, maxHeight);

    }

    public BitmapProcessor(Bitmap source, int maxWidth, int maxHeight, int maxCacheSize) {

        _bitmap = source;

        resizeIfBiggerThan(maxWidth, maxHeight);
    }

    /**
     * Scales width first and then height, so both bounds hold, e.g. 2000x1000 with max 1000x1000
     * gives ratio 2 and a 1000x500 result. The >= test means an image exactly at the limit is
     * still rescaled, at the same size.
     */
    public Bitmap resizeIfBiggerThan (int maxWidth, int maxHeight) {
        int originalWidth = _bitmap.getWidth();
        int originalHeight = _bitmap.getHeight();

        if(   originalWidth >= maxWidth
                || originalHeight >= maxHeight) {

            if(   originalWidth >= maxWidth
                    ) {
                float ratioWidth = (float) originalWidth / (float) maxWidth;

                originalWidth = maxWidth;
                originalHeight = (int) ((float) originalHeight / ratioWidth);

            }
            if(originalHeight >= maxHeight) {
                float ratioHeight = (float)originalHeight / (float)maxHeight;
                originalHeight = maxHeight;
                // Integer casts truncate, so the result can be up to one pixel smaller than the
                // exact ratio gives.
                originalWidth = (int) ((float) originalWidth / ratioHeight);
            }

            // keep at least one pixel per side for very thin images
            _bitmap = Bitmap.createScaledBitmap(_bitmap, Math.max(1, originalWidth),
                    Math.max(1, originalHeight), true);
        }
        return _bitmap;
    }
}
