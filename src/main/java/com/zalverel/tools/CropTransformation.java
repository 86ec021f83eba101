/*
 * Glide bitmap transformation that ignores outWidth and outHeight and always draws into its own
 * width x height, reusing a pooled bitmap when one is available. getId keys Glide's cache on the
 * size and crop type, so instances with equal settings share cached results.
 */
package com.zalverel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales an image to fill width x height and crops what is left over, keeping the top, the centre
 * or the bottom.
 */
public class CropTransformation extends BitmapTransformation {
    public enum CropType {
        TOP, CENTER, BOTTOM
    }

    private int width;
    private int height;
    private CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        super(context);
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Sources without a config fall back to ARGB_8888, so pool.get and createBitmap always get
        // a valid config.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = pool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        // scale is the larger of the two ratios, so the scaled image always covers the whole
        // target. For example, a 400x200 source into 100x100 gives ratios 0.25 and 0.5, scale 0.5,
        // and a 200x100 scaled image.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        // Horizontal overflow is always split evenly; in the example above, left is (100-200)/2 =
        // -50.
        float left = (width - scaledWidth) / 2;
        // TOP keeps top at 0, so extra height is cut from the bottom. For example, a 200x400
        // source into 100x100 scales to 100x200.
        float top = 0;
        if (cropType == CropType.CENTER) {
            // CENTER: (100-200)/2 = -50, which cuts 50 from the top and 50 from the bottom.
            top = (height - scaledHeight) / 2;
        } else if (cropType == CropType.BOTTOM) {
            // BOTTOM: 100-200 = -100, which lines the image's bottom edge up with the target's.
            top = height - scaledHeight;
        }
        // A null source rect draws the whole source, and the filter flag smooths the scaling.
        new Canvas(bitmap).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    @Override
    public String getId() {
        // Must change whenever the output would change, or Glide would serve a cached result made
        // with other settings.
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
