/*
 * Picasso transformation that returns ImageHelper.getRoundedCornerBitmap(source, 12) and recycles
 * the source; its fixed key lets Picasso cache the result separately.
 */
package com.callera.gameon;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class RoundTransformation implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap roundedBitmap = ImageHelper.getRoundedCornerBitmap(source, 12);
        source.recycle();
        return roundedBitmap;
    }

    @Override
    public String key() {
        return "RoundTransformation()";
    }
}
