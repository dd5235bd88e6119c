/*
 * Turns an Android bitmap into PNG bytes held in memory; a caller that is done with the bitmap
 * passes needRecycle so it is freed here.
 */
package com.velrebex.dongxiangmj.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /** The bitmap as PNG bytes; the bitmap is recycled afterwards when needRecycle is set. */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless and Android ignores its quality; an encoder that reads the quality as a
        // compression level takes 0 as the smallest output.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // Reading the stream after recycle still works, because compress has already written every
        // byte into it.
        return output.toByteArray();
    }
}
