/*
 * Holds one bitmap sticker's placement on screen (its centre, scale, rotation and the axis-aligned
 * box left/top/right/bottom) and draws it onto a Canvas. place reads the bitmap and screen sizes
 * and then calls setTransform, which is the only writer of the box, so place must run before draw
 * or contains give meaningful results. The first successful setTransform puts the item unscaled at
 * the supplied offset. Later calls, from place or restoreState, store the given transform only if
 * the resulting box keeps at least 100 px on screen. draw rotates the canvas about the box centre
 * and paints the bitmap into the box.
 */
package com.elrorix.textart;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.km.view.StickerItem;

public class TextArtItem {
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float rotation;

    private Bitmap bitmap;
    private int canvasWidth;
    private int canvasHeight;
    private float left,top,right,bottom;
    private boolean visible;
    private int screenWidth;
    private int screenHeight;
    /**
     * Bit 2 of flags makes restoreState take separate x and y scales; at the initial value 1 it is
     * clear, so one uniform scale is used.
     */
    private int flags=1;
    private int padding=12;
    /**
     * True until the first successful setTransform; while true, setTransform ignores the size it
     * was given and places the bitmap unscaled at offset.
     */
    private boolean needsPlacement;
    /**
     * Top-left corner passed to place; it must hold at least two values when the first placement
     * happens.
     */
    int[] offset;
    private int alpha=255;
    private int shapeType=0;
    private int color=0xffffffff;
    private Paint paint;
    public TextArtItem(Bitmap image,Resources r)
    {
        paint=new Paint();
        shapeType=0;
        this.bitmap=image;
        needsPlacement=true;
        updateScreenSize(r);
    }

    private void updateScreenSize(Resources r) {
        DisplayMetrics dm=r.getDisplayMetrics();
        // Orders the display's two dimensions by the current orientation: a 1080x1920 display in
        // landscape gives screenWidth 1920 and screenHeight 1080, and in portrait the reverse.
        screenWidth=r.getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE? Math.max(dm.widthPixels,dm.heightPixels):Math.min(dm.widthPixels,dm.heightPixels);
        screenHeight=r.getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE? Math.min(dm.widthPixels,dm.heightPixels):Math.max(dm.widthPixels,dm.heightPixels);
    }

    public void place(Resources r,int[] topLeft)
    {
        float center_x;
        float center_y;
        float scaleX;
        float scaleY;
        updateScreenSize(r);
        offset=topLeft;
        canvasWidth=bitmap.getWidth();
        canvasHeight=bitmap.getHeight();
        if(needsPlacement)
        {

            // Random centre kept 100 px inside each edge: for a 1080 px wide screen rx is in [0,
            // 880), so center_x below lies in [100, 980).
            double rx=(Math.random()*(screenWidth-200));
            double ry=(Math.random()*(screenHeight-200));
            // Ratio of the longer screen side to the longer bitmap side; with a 1920 px screen and
            // a 480 px bitmap it is 4, giving scaleX between 0.2 and 1.4 below. These random
            // values go through setTransform's bounds check before the first-placement block
            // replaces them.
            double scaleFactor=(float)Math.max(screenWidth,screenHeight)/(float)
                    Math.max(canvasWidth,canvasHeight);
            double scale=Math.random();

            center_x=(float)rx+100;
            center_y=(float)ry+100;
            scaleX=(float)(0.2+scaleFactor*scale*0.3);
            scaleY=scaleX;
        }
        else
        {
            center_x=this.centerX;
            center_y=this.centerY;
            scaleX=this.scaleX;
            scaleY=this.scaleY;

            // Pulls the centre of an item whose last box lay beyond a screen edge back to 100 px
            // from that edge, for example after the screen size changed between calls.
            if(right<100)
            {
                center_x=100;
            }
            else if(left>screenWidth-100)
            {
                center_x=screenWidth-100;
            }
            if(bottom<100)
            {
                center_y=100;
            }
            else if(top>screenHeight-100)
            {
                center_y=screenHeight-100;
            }
        }
        setTransform(center_x,center_y,scaleX,scaleY,0);

    }
    public boolean restoreState(StickerItem.ItemState state)
    {
        // The state's angle is stored as given; draw treats rotation as radians.
        return setTransform(state.getX(), state.getY(), (flags&2)!=0?state.getScaleX():state.getScale(),(flags&2)!=0?state.getScaleY():state.getScale(),
                state.getAngle());
    }
    private boolean setTransform(float x,float y,float scaleX,float scaleY,float rotation)
    {
        // canvasWidth/2 is integer division done before scaling, so a 101 px bitmap at scale 2
        // gets a half width of 100, not 101.
        float w2=canvasWidth/2*scaleX;
        float h2=canvasHeight/2*scaleY;
        float oleft=x-w2;
        float otop=y-h2;
        float oright=x+w2;
        float obottom=y+h2;
        // Rejects a box that would overlap the screen by less than 100 px on some axis; nothing
        // changes, and false lets the caller skip redrawing.
        if(oleft> screenWidth-100 || oright<100
                || otop>screenHeight-100 || obottom<100)
            return false;
        this.centerX=x;
        this.centerY=y;
        this.scaleX=scaleX;
        this.scaleY=scaleY;
        this.rotation=rotation;
        this.left=oleft;
        this.top=otop;
        this.right=oright;
        this.bottom=obottom;
        if(needsPlacement)
        {
            // First placement: unscaled, at the given offset
            right=bitmap.getWidth();
            bottom=bitmap.getHeight();
            left=offset[0];
            top=offset[1];
            right=right+left;
            bottom=bottom+top;
            centerX=left+(right-left)/2;
            centerY=top+(bottom-top)/2;
            this.scaleX=1;
            this.scaleY=1;
        }
        needsPlacement=false;
        return true;
    }
    /**
     * Hit test against the unrotated box with inclusive edges, so a rotated item is hit by its
     * axis-aligned bounds.
     */
    public boolean contains(float x, float y) {
        return x>=left && x<=right && y>=top && y<=bottom;
    }

    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.save();
        float centerX=(right+left)/2;
        float centerY=(bottom+top)/2;
        if(bitmap==null)
        {
            canvas.setBitmap(Bitmap.createBitmap(240,320, Bitmap.Config.ARGB_8888));
            return;
        }
        Rect dest=new Rect((int)left,(int)top, (int) right, (int) bottom);

        // Rotates about the box centre by translating there, rotating and translating back;
        // rotation is converted from radians, so PI/2 turns the item 90 degrees clockwise.
        canvas.translate(centerX,centerY);
        canvas.rotate(180*rotation/(float)Math.PI);
        canvas.translate(-centerX,-centerY);

        if(isVisible()) {
            Paint p = new Paint();
            p.setColor(color);
            p.setAlpha(alpha);
            Path shape = new Path();
            // Rect -- Draw like a rectangle
            if(shapeType==0) {
                // With padding 12, a box from (100,100) to (300,200) gets a background from
                // (88,88) to (312,212), drawn under the bitmap.
                Rect r=new Rect((int)left-padding,(int)top-padding,(int)right+padding,(int)bottom+padding);
                canvas.drawRect(r,p);
            }
            // Otherwise draw the shape path
            if(shapeType!=0) {
                canvas.drawPath(shape,p);
            }
        }
        // A null source rectangle stretches the whole bitmap into the box, using the shared
        // paint's alpha.
        canvas.drawBitmap(bitmap,null,dest,paint);
        canvas.restore();
    }

    public float getCenterX() {
        return centerX;
    }


    public float getCenterY() {
        return centerY;
    }


    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }


    public float getRotation() {
        return rotation;
    }

    public boolean isVisible() {
        return visible;
    }
}
