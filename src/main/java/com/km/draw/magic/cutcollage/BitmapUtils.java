/*
 * Static helpers that redraw a bitmap at a new size. fitIntoSize and centerOrFit paint onto a new
 * ARGB_8888 bitmap of exactly the requested size and recycle the input, so callers must not use
 * the source afterwards. scaleToHeight returns a scaled copy and leaves the source as it is.
 */
package com.km.draw.magic.cutcollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapUtils {

    public static Bitmap fitIntoSize(Bitmap bitmap, int requestedWidth, int requestedHeight) {

        RectF src=new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        RectF dest=new RectF(0,0,requestedWidth,requestedHeight);

        Matrix matrix=new Matrix();
        // CENTER keeps the aspect ratio and centres the image: a 200x100 source in a 100x100
        // target is scaled by 0.5 to 100x50 and placed 25 px down, with transparent bands above
        // and below.
        matrix.setRectToRect(src,dest, Matrix.ScaleToFit.CENTER);

        Bitmap scaledBitmap = Bitmap.createBitmap(requestedWidth,requestedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawBitmap(bitmap, matrix, null);
        if (bitmap!=null)
            bitmap.recycle();

        return scaledBitmap;
    }

    // if Image width and height is less then requested,then image is centered.
    public static Bitmap centerOrFit(Bitmap bitmap, int requestedWidth, int requestedHeight) {

        RectF src=new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
        RectF dest=new RectF(0,0,requestedWidth,requestedHeight);


        Bitmap scaledBitmap = Bitmap.createBitmap(requestedWidth,requestedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);


        // contains is also true when the sizes are equal, so an exact fit is drawn unscaled.
        if (dest.contains(src))
        {
            // src starts at the origin, so its centre is half its size and this keeps the original
            // size, centred: 50x40 in 100x100 gives 25,30 to 75,70.
            src.set((dest.centerX()-src.centerX()),(dest.centerY()-src.centerY()),(dest.centerX()+src.centerX()),(dest.centerY()+src.centerY()));
            canvas.drawBitmap(bitmap,null,src,null);
        }
        else
        {
            Matrix matrix=new Matrix();
            matrix.setRectToRect(src,dest,Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(bitmap, matrix, null);
        }


        if (bitmap!=null)
            bitmap.recycle();

        return scaledBitmap;
    }

    public static Bitmap scaleToHeight(Bitmap bitmap, int requestedHeight) {

        RectF src=new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());

        // The width uses the same ratio and is truncated: 400x200 scaled to height 100 gives a
        // ratio of 0.5 and a width of 200.
        float ratio=requestedHeight/src.height();
        int requestedWidth=(int)(bitmap.getWidth()*ratio);

        // With filter false the pixels are sampled without smoothing.
        return Bitmap.createScaledBitmap(bitmap,requestedWidth,requestedHeight,false);

    }
}
