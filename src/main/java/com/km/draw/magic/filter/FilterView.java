/*
 * Shows one bitmap centred in the view and can render the whole view into a new bitmap. setBitmap
 * stores the image and invalidates, which makes onDraw repaint it. getFinalBitmap draws the view
 * onto a view-sized ARGB_4444 canvas.
 */
package com.km.draw.magic.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FilterView extends View {
    Bitmap bitmap;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap!=null) {
            // Offsets use integer division. An 800-px bitmap in a 1080-px view starts at x = 140,
            // while a bitmap wider than the view gets a negative offset and is cut off on both
            // sides.
            canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2, (getHeight() - bitmap.getHeight()) / 2, null);

            canvas.clipRect(new Rect((getWidth() - bitmap.getWidth()) / 2,(getHeight() - bitmap.getHeight()) / 2,(getWidth() - bitmap.getWidth()) / 2+bitmap.getWidth(),(getHeight() - bitmap.getHeight()) / 2+bitmap.getHeight()));

        }
        super.onDraw(canvas);
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap=bitmap;
        invalidate();
    }

    public Bitmap getFinalBitmap(){
        // Needs a laid-out view, because a width or height of zero makes createBitmap throw.
        Bitmap finalBitmap=Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas=new Canvas(finalBitmap);
        draw(canvas);
        return finalBitmap;
    }

}
