/*
 * Shrinks a picture in two decode passes: a bounds-only pass reads its size, then a second pass
 * decodes at a power-of-two sample size. An exact scale removes whatever excess remains, and the
 * result is written as JPEG. openStream opens the uri afresh for each pass, so the source must be
 * readable twice.
 */
package com.garrobex.xutils3lib.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks a picture to fit within maxWidth x maxHeight and writes it as JPEG to destFile.
 */
public class ImageCompress {

    public static class CompressOptions {
        public Uri uri;
        public File destFile;
        public int maxWidth;
        public int maxHeight;

        public CompressOptions() {
        }
    }

    /**
     * The uri may be a content:// uri, a file:// uri or a plain path. Returns the bitmap that was
     * written.
     */
    public Bitmap compressFromUri(Context context, CompressOptions options) throws IOException {
        // inJustDecodeBounds decodes no pixels, only outWidth and outHeight, and it consumes the
        // stream, which is why the second pass reopens it.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openStream(context, options.uri);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // A stream that is not a decodable image leaves the bounds at zero or below.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + options.uri);
        }

        // Halve while the decoded picture still covers the size it is to be fitted to; the
        // rest is scaled below.
        float fit = Math.min(1f, Math.min((float) options.maxWidth / bounds.outWidth,
                (float) options.maxHeight / bounds.outHeight));
        // Example: a 4000x3000 picture with a 1000x1000 limit gives fit 0.25, so the fit size is
        // 1000x750.
        float fitWidth = bounds.outWidth * fit;
        float fitHeight = bounds.outHeight * fit;
        // In that example sampleSize goes 1, 2, 4 and stops at 8, because 4000/8 = 500 is under
        // 1000. The decode is 1000x750, never smaller than the fit size.
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= fitWidth
                && bounds.outHeight / (sampleSize * 2) >= fitHeight) {
            sampleSize *= 2;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sampleSize;
        Bitmap bitmap;
        in = openStream(context, options.uri);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + options.uri);
        }

        // Here the scale is min(1000/1000, 1000/750) = 1, so no rescale happens. Pictures already
        // inside the limit are never enlarged.
        float scale = Math.min((float) options.maxWidth / bitmap.getWidth(),
                (float) options.maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may hand back the same bitmap; recycling it then would destroy
            // the result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        FileOutputStream out = new FileOutputStream(options.destFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } finally {
            out.close();
        }
        // The caller receives the written bitmap and is responsible for it.
        return bitmap;
    }

    /**
     * A content uri goes through the ContentResolver, and a file uri through its path. Any other
     * uri is read as a plain path, as with "/sdcard/a.jpg", which has no scheme.
     */
    private InputStream openStream(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().openInputStream(uri);
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return new FileInputStream(uri.toString());
    }
}
