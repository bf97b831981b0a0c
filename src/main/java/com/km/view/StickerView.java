/*
 * Custom View that keeps a mixed list of sticker items, draws them in layers and lets a
 * TouchHandler move, scale and rotate them. List order is z-order: onDraw paints in list order,
 * findItemAt searches from the end, and moveItem moves a touched item to the end so it comes to
 * the front. TouchHandler drives editing through the StickerListener callbacks. findItemAt picks
 * the item under the touch, readItemState copies its transform into an ItemState, applyItemState
 * writes the edited state back and redraws, and notifyItemTapped forwards taps. An optional bottom
 * bitmap sits behind the items and an optional top bitmap is composited behind what is already
 * drawn; either can be reprocessed on a background task.
 */
package com.km.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrorix.textart.TextArtItem;
import com.km.draw.magic.bitfilter.util.ProcessDialog;
import com.km.utils.BitmapUtils;
import com.km.utils.ImageEffects;

import java.util.ArrayList;

public class StickerView extends View implements TouchHandler.StickerListener {
    /**
     * Shared by every StickerView: bit 1 turns rotation on in readItemState, and bit 2 switches
     * from one averaged scale to separate x and y scales. The default 1 gives uniform scale with
     * rotation.
     */
    public static int stateFlags=1;
    Context context;
    Paint maskPaint;
    /**
     * Index order is drawing order; the last item is on top and is found first by findItemAt.
     */
    private ArrayList<Object> items=new ArrayList<Object>();
    private Bitmap topBitmap;
    private Bitmap bottomBitmap;
    private TouchHandler gestureHandler=new TouchHandler(this);
    /**
     * Copy of the latest touch state, refreshed by moveItem and applyItemState and read by
     * drawGuide.
     */
    private TouchHandler.TouchInfo touchInfo=new TouchHandler.TouchInfo();
    private boolean showGuide=true;
    private Paint guidePaint = new Paint();
    private OnTapListener tapListener;
    // Top mode blurs as much as ImageEffects' default and FrameSelector's background blur.
    private int blurRadius=20;
    private ProcessTask processTask=null;

    public StickerView(Context context)
    {
        // The constructors chain down to the three-argument one, so context and maskPaint are set
        // again by each constructor on the way back; initPaints just replaces maskPaint each time.
        this(context,null);
        this.context=context;
        initPaints();
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
        initPaints();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initPaints();
    }
    private void initPaints(){
        maskPaint = new Paint();
        // DST_OVER draws the source only behind pixels already on the canvas, so the top bitmap
        // fills the areas the items and bottom bitmap left transparent and does not cover them.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }
    public void addItem(Object item)
    {
        items.add(item);
    }
    /**
     * Without placeLast, the first selected PhotoItem (or a PhotoItem that ends the list) is placed.
     */
    public void placeItem(Context c,boolean placeLast,int[] topLeft)
    {
        Resources r=c.getResources();
        // With placeLast the list must not be empty, since index - 1 is read directly.
        int index=items.size();
        if(!placeLast)
        {
            for(int i=0;i<items.size();i++)
            {
                if(items.get(i) instanceof PhotoItem)
                {
                    PhotoItem it=(PhotoItem)items.get(i);
                    // The last element is placed when no earlier PhotoItem is selected, but only
                    // if it is itself a PhotoItem; otherwise nothing is placed.
                    if(it.isSelected() || items.size()==i+1)
                    {
                        it.place(r, topLeft);
                        return;
                    }
                }
            }
        }
        else {
            // Only a PhotoItem or TextArtItem can be placed here; a last item of any other type is
            // left as is.
            if (items.get(index - 1) instanceof PhotoItem)
                ((PhotoItem) items.get(index - 1)).place(r, topLeft);
            else if (items.get(index - 1) instanceof TextArtItem) {
                ((TextArtItem) items.get(index - 1)).place(r, topLeft);
            }
        }
    }
    public void setOnTapListener(OnTapListener listener)
    {
        this.tapListener=listener;
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(bottomBitmap !=null)
        {
            // Centres the bitmap: in a 1080 px wide view, a 1000 px wide bitmap starts at x = 40.
            canvas.drawBitmap(bottomBitmap,(getWidth()-bottomBitmap.getWidth())/2,(getHeight()-bottomBitmap.getHeight())/2,null);
            // Clipping to the bottom bitmap's rectangle keeps every later layer, items and top
            // bitmap included, inside it.
            canvas.clipRect(new Rect((getWidth()-bottomBitmap.getWidth())/2,(getHeight()-bottomBitmap.getHeight())/2,
                            (getWidth()-bottomBitmap.getWidth())/2+bottomBitmap.getWidth(),(getHeight()-bottomBitmap.getHeight())/2+bottomBitmap.getHeight()));
        }
        int len=items.size();
        // First item pass: PhotoItems are drawn with (true, false) here and with (false, true) in
        // the second pass after the top bitmap, while TextItems are drawn in both passes.
        for(int i=0;i<len;i++)
        {
            if(items.get(i) instanceof TextItem)
            {
                ((TextItem)items.get(i)).draw(canvas);
            }
            else if(items.get(i) instanceof PhotoItem)
            {
                ((PhotoItem)items.get(i)).draw(canvas, true, false);
            }
        }
        if(topBitmap!=null)
            canvas.drawBitmap(topBitmap,(getWidth()-topBitmap.getWidth())/2,(getHeight()-topBitmap.getHeight())/2,maskPaint);
        for(int i=0;i<len;i++)
        {
            if(items.get(i) instanceof TextItem)
            {
                ((TextItem)items.get(i)).draw(canvas);
            }
            else if(items.get(i) instanceof PhotoItem)
            {
                ((PhotoItem)items.get(i)).draw(canvas, false, true);
            }
        }
        // TextArtItems are drawn last, above the top bitmap and every other item type, whatever
        // their list position among other types.
        for(int i=0;i<len;i++){
            if(items.get(i) instanceof TextArtItem)
            {
                ((TextArtItem)items.get(i)).draw(canvas);
            }
        }
        if(showGuide){
            drawGuide(canvas);
        }
    }
    private void drawGuide(Canvas canvas)
    {
        TouchHandler.TouchInfo state=touchInfo;
        if(state.isDown()){
            guidePaint.setColor(0xff00ff00);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float[] touchx=state.getXs();
            float[] touchy=state.getYs();
            float[] touchD=state.getPressures();
            // At most two pointers are shown; each circle's radius is 40 times that pointer's
            // pressure, so a pressure of 0.5 gives 20 px, and two pointers are joined by a line.
            int len=Math.min(state.getPointerCount(),2);
            for(int i=0;i<len;i++)
            {
                canvas.drawCircle(touchx[i],touchy[i],20*touchD[i]*2,guidePaint);
            }
            if(len==2)
            {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(touchx[0],touchy[0],touchx[1],touchy[1],guidePaint);
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestureHandler.onTouchEvent(event);
    }
    @Override
    public Object findItemAt(TouchHandler.TouchInfo state) {
        // Two passes: the first tests TextItem, PhotoItem and TextArtItem from the topmost item
        // down, and only if none contains the point does the second look for a StickerItem.
        float x = state.getX();
        float y = state.getY();
        for(int i=items.size()-1;i>=0;i--)
        {
            Object sticker=items.get(i);
            if(sticker instanceof TextItem)
            {
                if(((TextItem)sticker).contains(x,y))
                    return sticker;
            }
            else  if(sticker instanceof PhotoItem)
            {
                if(((PhotoItem)sticker).contains(x,y))
                {
                    return sticker;
                }
            }
            else if(sticker instanceof TextArtItem)
            {
                if(((TextArtItem)sticker).contains(x,y))
                {
                    return sticker;
                }
            }
        }

        for(int i=items.size()-1;i>=0;i--)
        {
            Object item=items.get(i);
            if(item instanceof StickerItem) {
                StickerItem sticker = (StickerItem) item;
                if(sticker.contains(x, y))
                    return sticker;
            }
        }
        return null;
    }
    @Override
    public void moveItem(Object item, TouchHandler.TouchInfo state)
    {
        touchInfo.set(state);
        if(item!=null)
        {
            // Removing and re-adding moves the item to the end of the list, the top of the drawing
            // order; a null item only refreshes the touch guide.
            items.remove(item);
            items.add(item);
        }
        invalidate();
    }
    @Override
    public void readItemState(Object item,StickerItem.ItemState state)
    {
        if(item instanceof TextItem)
        {
            TextItem sticker=(TextItem)item;
            // With stateFlags 1 the uniform scale is the mean of both axes, so scaleX 1.2 and
            // scaleY 0.8 give 1.0, and rotation is enabled.
            state.set(sticker.getCenterX(),sticker.getCenterY(),(stateFlags&2)==0,(sticker.getScaleX()+sticker.getScaleY())/2,
                    (stateFlags&2)!=0,sticker.getScaleX(),sticker.getScaleY(),
                    (stateFlags&1)!=0,sticker.getRotation());
        }
        else if(item instanceof PhotoItem )
        {
            PhotoItem sticker=(PhotoItem)item;
            state.set(sticker.getCenterX(),sticker.getCenterY(),(stateFlags&2)==0,(sticker.getScaleX()+sticker.getScaleY())/2,
                    (stateFlags&2)!=0,sticker.getScaleX(),sticker.getScaleY(),
                    (stateFlags&1)!=0,sticker.getRotation());
        }
        else if(item instanceof TextArtItem)
        {
            TextArtItem sticker=(TextArtItem)item;
            state.set(sticker.getCenterX(),sticker.getCenterY(),(stateFlags&2)==0,(sticker.getScaleX()+sticker.getScaleY())/2,
                    (stateFlags&2)!=0,sticker.getScaleX(),sticker.getScaleY(),
                    (stateFlags&1)!=0,sticker.getRotation());
        }
        else
        {
            // Any item not matched above is treated as a StickerItem.
            StickerItem sticker=(StickerItem)item;
            state.set(sticker.getCenterX(),sticker.getCenterY(),(stateFlags&2)==0,(sticker.getScaleX()+sticker.getScaleY())/2,
                    (stateFlags&2)!=0,sticker.getScaleX(),sticker.getScaleY(),
                    (stateFlags&1)!=0,sticker.getRotation());
        }
    }
    @Override
    public boolean applyItemState(Object item, StickerItem.ItemState state,TouchHandler.TouchInfo touchInfo) {
        // The touch copy is stored even when the state is rejected, but the view is invalidated
        // only when restoreState accepts it.
        this.touchInfo.set(touchInfo);
        boolean result=false;
        // PhotoItem and TextArtItem are tested before StickerItem, and anything else is cast to
        // TextItem, so the list must hold only these types.
        if(item instanceof PhotoItem)
        {
            result=((PhotoItem)item).restoreState(state);
        }
        else if(item instanceof TextArtItem)
        {
            result=((TextArtItem)item).restoreState(state);
        }
        else if(item instanceof  StickerItem) {
            StickerItem sticker = (StickerItem) item;
            result = sticker.restoreState(state);
        }
        else
        {
            TextItem sticker = (TextItem) item;
            result = sticker.restoreState(state);
        }
        if(result)
        invalidate();
        return result;
    }

    public ArrayList<Object> getImages()
    {
        // Returns the live list itself, so changes made through it show on the next redraw.
        return items;

    }
    public void setTopBitmap(Bitmap b)
    {
        // Fitted to the view's current size, which is zero before layout, so this needs a measured
        // view.
        this.topBitmap=BitmapUtils.scaleBitmap(b, getWidth(), getHeight(), BitmapUtils.ScaleMode.FIT);
    }
    public Bitmap getTopBitmap(){return topBitmap;}
    public void setBottomBitmap(Bitmap b)
    {
        this.bottomBitmap=BitmapUtils.scaleBitmap(b,getWidth(),getHeight(), BitmapUtils.ScaleMode.FIT);
    }
    public Bitmap getBottomBitmap(){return bottomBitmap;}


    /**
     * Same bitmap as getTopBitmap.
     */
    public Bitmap getTexture() {
        return topBitmap;
    }
    @Override
    public void notifyItemTapped(Object item,TouchHandler.TouchInfo info)
    {
        // setOnTapListener must have been called before a tap arrives, since the listener is used
        // without a null check.
        tapListener.onItemTapped(item,info);
    }
    public static interface OnTapListener
    {
        public void onItemTapped(Object item,TouchHandler.TouchInfo info);
    }

    public void removeItem(Object item) {
        items.remove(item);
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        // Renders the whole view into a new view-sized ARGB_4444 bitmap, which stores 4 bits per
        // channel. The touch guide is included while a finger is down.
        Bitmap b=Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c=new Canvas(b);
        draw(c);
        return b;
    }
    boolean bottomMode=false;
    public void startProcessing(boolean bottomMode)
    {
        // The task reads bottomMode later, in both doInBackground and onPostExecute. It decides
        // which bitmap is processed and which field receives the result.
        this.bottomMode=bottomMode;
        this.processTask=new ProcessTask();
        // One bitmap is processed on a background thread; its field is replaced on the UI thread,
        // and the view redraws, once processing completes.
        processTask.execute();
    }
    class ProcessTask extends AsyncTask<Void,Void,Void> {
        private ProcessDialog progressDialog;
        private Bitmap processed;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The context must be an Activity for this cast; the dialog is dismissed in
            // onPostExecute.
            progressDialog=new ProcessDialog((Activity)context);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The bottom bitmap goes through ImageEffects.process without a radius; the top one
            // uses blurRadius.
            if(bottomMode)
                processed= ImageEffects.process(bottomBitmap);
            else
                processed=ImageEffects.process(topBitmap,blurRadius);
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            progressDialog.dismiss();
            // Runs on the UI thread, so swapping the field and invalidating cannot race with
            // onDraw.
            if(bottomMode) bottomBitmap=processed; else topBitmap=processed;
            invalidate();
        }

    }
}
