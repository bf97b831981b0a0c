/*
 * Shows a source bitmap fitted inside the view, lets the user trace a cut selection over it, and
 * draws and hit-tests movable collage items in a shared items list. In edit mode, touches inside
 * the fitted image either extend a free-hand path (FREE_FORM, SMART_CUT) or move and resize
 * cropRect, from which a circle, heart, star or square path is rebuilt on every draw. When a
 * free-hand loop ends near its start, or completeSelection is called, the path is closed and its
 * bounds, the path and the recorded points go to the OnActionListener. Outside edit mode, touches
 * go to a TouchController that calls back through the EditCallback methods (hitTest, updateItem,
 * applyEdit, bringToFront, notifyItemTapped) to move items. displayRect is recomputed by onDraw
 * and the two export methods, so edit-mode free-hand input only takes effect after a draw has set
 * it.
 */
package com.km.draw.magic.cutcollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.draw.magic.R;
import com.km.draw.magic.cutcollage.CutActivity.CutMode;
import com.km.draw.magic.cutcollage.view.touch.PathItem;
import com.km.draw.magic.cutcollage.view.touch.ImageItem;
import com.km.draw.magic.cutcollage.view.touch.ImageItem.ItemEditor;
import com.km.draw.magic.cutcollage.view.touch.StickerItem;
import com.km.draw.magic.cutcollage.view.touch.TouchController;
import com.km.draw.magic.cutcollage.view.touch.TouchController.EditCallback;
import com.km.draw.magic.cutcollage.view.touch.TouchController.TouchState;
import com.km.draw.magic.cutcollage.view.touch.TouchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements EditCallback so the TouchController created in the field list can look up, load and
 * move the items this view holds.
 */
public class CutView extends View implements EditCallback {

    /**
     * Fill colour of the disc drawn behind the loupe bitmap at the same radius, so it shows
     * through any transparent pixels of the loupe.
     */
    private static final int ringColor = Color.parseColor("#37343b");
    private boolean editMode;
    private CutMode cutMode;
    private OnActionListener listener;
    /**
     * In view coordinates. In shape modes it is the box the shape is built in and the user drags;
     * in free-hand modes completeSelection fills it with the closed path's bounds.
     */
    private RectF cropRect = new RectF();
    /**
     * Width-to-height ratio used by resizeRect when fixedRatio is set; only initView assigns it,
     * to 1, so fixed-ratio resizing keeps width equal to height.
     */
    private float ratio;
    /**
     * Handle flags from hitHandle on the last ACTION_DOWN, replayed into dragHandle on every move.
     */
    private int handle;
    /**
     * Holds a DragState value and is compared by identity; it starts null, and onDraw shows the
     * handle icons only while it is Grow or Move.
     */
    private Object dragState;
    /**
     * Previous pointer position, so each ACTION_MOVE passes only the change since the last event
     * to dragHandle.
     */
    private float lastX;
    private float lastY;
    private Drawable cropHeightIcon;
    private Drawable cropWidthIcon;
    private Drawable moveIcon;
    /**
     * Image being cut; onDraw fits it into displayRect and the loupe samples it in bitmap pixels.
     */
    private Bitmap sourceBitmap;
    private BitmapDrawable textureDrawable;
    /**
     * When true, onDraw paints textureDrawable instead of sourceBitmap and skips the edit-mode
     * path, loupe and handle drawing.
     */
    private boolean useTexture;
    private int screenWidth;
    private int screenHeight;
    private boolean fixedRatio;
    private Context context;
    private Bitmap startHandleBitmap;
    private Bitmap endHandleBitmap;
    /**
     * Bitmap pixels per view pixel, set by getExactTouchPoint before each loupe draw.
     */
    private float loupeScale;
    private Paint blackPaint;
    /**
     * Offscreen image the size of loupeBounds; drawLoupe composes the magnified view here, then
     * copies it to the screen.
     */
    private Bitmap loupeBitmap;
    private Canvas loupeCanvas;
    /**
     * Whole loupeBitmap area at the origin; used as the destination when drawing into the loupe
     * canvas.
     */
    private Rect loupeSrcRect;
    /**
     * Region of sourceBitmap, in bitmap pixels, copied into the loupe; rebuilt on each drawLoupe
     * around the touch.
     */
    private Rect loupeDstRect;
    private Paint strokePaint;
    /**
     * Shows the loupe in onDraw. It is set only when the magnify preference is on, and cleared by
     * finishCut or by an edit-mode touch outside displayRect.
     */
    private boolean touchActive;
    /**
     * When false, completeSelection still closes the path and fills cropRect but does not notify
     * the listener or show the message.
     */
    private boolean cutEnabled = true;
    /**
     * Touch position converted into sourceBitmap pixels by getExactTouchPoint.
     */
    private float touchX;
    private float touchY;
    /**
     * On-screen square where the loupe is drawn, with a side of screenWidth / 1.5; for a 1080 px
     * wide screen that is 720 px.
     */
    private Rect loupeBounds;
    private boolean loupeOnBottom = true;
    /**
     * Once setEdgeImg sets this, onDraw paints only edgeImage at 0,0 and skips the image, path,
     * items and guides; no method here clears it.
     */
    private boolean hasEdgeImage;
    private Bitmap edgeImage;
    /**
     * Selection outline in view coordinates; free-hand modes grow it point by point, shape modes
     * rebuild it from cropRect on every draw.
     */
    private Path cutPath;
    /**
     * Trail shown inside the loupe, in magnified bitmap coordinates; one point is appended per
     * drawLoupe call, and it is reset in startCut and completeSelection.
     */
    private Path loupePath;
    private Bitmap glassBitmap;

    /**
     * Only this constructor sets a black background; it chains through the two-argument
     * constructor to the three-argument one.
     */
    public CutView(Context con) {
        this(con, null);
        setBackgroundColor(Color.BLACK);
        context = con;
        initView();
    }

    public CutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initView();
    }

    /**
     * The other constructors end here; field initialisers such as strokeWidth and pathPaint run
     * after super and before initView.
     */
    public CutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Last touch in view coordinates, truncated to int; set at the start of each onTouchEvent and
     * read by drawLoupe and getExactTouchPoint.
     */
    private int touchPixelX;
    private int touchPixelY;

    @SuppressLint("NewApi")
    void initView() {
        cropRect = new RectF();
        // cutMode starts as SMART_CUT below, so the close tolerance starts as the smart-cut stroke
        // width of 30 dp, e.g. 60 px at density 2.
        CutConstants.closeTolerance = (int) strokeWidth;
        drawColor = highlightColor;
        strokePaint = new Paint();
        screenWidth = context.getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        screenHeight = context.getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;
        loupeBorderPaint = new Paint();
        blackPaint = new Paint();
        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setColor(Color.BLACK);

        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        loupeDstRect = new Rect();
        // The loupe is square, and loupeBitmap and loupeSrcRect are sized to match it so drawLoupe
        // can copy the bitmap 1:1 into loupeBounds.
        loupeBounds = new Rect(0, 0, (int) (screenWidth / 1.5F),
                (int) (screenWidth / 1.5F));
        loupeSrcRect = new Rect(0, 0, loupeBounds.width(), loupeBounds.height());
        loupeBitmap = Bitmap.createBitmap(loupeBounds.width(), loupeBounds.height(),
                Bitmap.Config.ARGB_8888);
        loupeCanvas = new Canvas(loupeBitmap);
        Resources r = context.getResources();
        cropWidthIcon = r.getDrawable(R.drawable.camera_crop_width);
        cropHeightIcon = r.getDrawable(R.drawable.camera_crop_height);
        moveIcon = r.getDrawable(R.drawable.move_icon);
        ratio = 1.0f;
        fixedRatio = false;
        cutMode = CutMode.SMART_CUT;
        cutPath = new Path();
        loupePath = new Path();
        // Round joins and caps keep a wide free-hand stroke free of gaps and spikes at sharp
        // turns.
        pathPaint.setStrokeWidth(strokeWidth);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(drawColor);

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * The objects passed to onSelectionComplete are this view's own cropRect, cutPath and points
     * fields, so later edits of the selection change what the receiver holds.
     */
    public interface OnActionListener {
        void onSelectionComplete(RectF cropRect, Path cutPath,List<Point> points);

        void onItemTapped(Object item, TouchState state);
    }

    /**
     * Does not redraw; items of types other than StickerItem, PathItem and ImageItem are stored
     * but never drawn or hit, and updateItem and applyEdit cast them to ImageItem or StickerItem.
     */
    public void addItem(Object item) {
        this.items.add(item);
    }

    /**
     * With last true the list must not be empty, since size - 1 is read directly; offset is passed
     * unchanged to PathItem.place.
     */
    public void placeItem(Context activity, boolean last, int[] offset) {
        Resources r = activity.getResources();
        int size = items.size();

        if (last) {
            if (items.get(size - 1) instanceof PathItem)
                ((PathItem) items.get(size - 1)).place(r, offset);
        } else {
            // The selected item is placed, or the last one when none is selected. A sticker or
            // image is not placed, as in the branch above.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof PathItem) {
                    if (((PathItem) items.get(i)).isSelected() || items.size() == i + 1) {
                        ((PathItem) items.get(i)).place(r, offset);
                        break;
                    }
                } else {
                    // Every item that is not a PathItem must be a TouchItem here, or the cast
                    // fails.
                    if (((TouchItem) items.get(i)).isSelected() || items.size() == i + 1) {
                        break;
                    }
                }
            }
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    /**
     * 30 dp truncated to whole pixels, e.g. 60 at density 2; setCutMode replaces it with 30 or 5
     * dp depending on the mode.
     */
    public float strokeWidth = (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
                    .getDisplayMetrics());
    /**
     * Translucent yellow (alpha 153 of 255) used for the smart-cut highlight stroke.
     */
    public final int highlightColor = Color.argb(153, 255, 255, 0);
    public final int validColor = Color.argb(178, 00, 200, 00);
    public final int invalidColor = Color.argb(178, 200, 0, 00);
    private Paint pathPaint = new Paint();
    /**
     * Copy of the last accepted free-hand point, made in finishCut for the auto-close test.
     */
    PointF prevPoint = new PointF();
    /**
     * Point completeSelection draws back to: the first free-hand point, the touch-down point in
     * shape modes, or the crop centre after setCutMode for CIRCLE or SQUARE.
     */
    PointF startPoint = new PointF();
    private int drawColor = 0;
    private Paint xferPaint;
    private Paint loupeBorderPaint;

    /**
     * Paints in layers: the edge image alone if set; otherwise background or fitted source, the
     * edit overlay, the items clipped to the image, then the touch guides.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasEdgeImage) {
            canvas.drawBitmap(edgeImage, 0, 0, new Paint());
        } else {

            if (useTexture) {
                if (textureDrawable != null) {
                    textureDrawable.setBounds(new Rect(0, 0, canvas.getWidth(),
                            canvas.getHeight()));
                    textureDrawable.draw(canvas);
                }
            } else {
                if (sourceBitmap != null) {

                    // Fits the bitmap by width first, then by height if too tall. A 1000x500
                    // bitmap (ratio 2) in a 1080x1920 view gives height 540 and displayRect
                    // (0,690,1080,1230); a 500x1000 bitmap gives height 2160, which is too tall,
                    // so it becomes 960x1920 at (60,0,1020,1920).
                    float ratio = (sourceBitmap.getWidth() * 1.0F)
                            / sourceBitmap.getHeight() * 1.0F;
                    float fittedHeight = (getWidth() * 1.0F) / ratio;
                    float fittedWidth = getWidth() * 1.0F;
                    imageRect.top = (getHeight() - fittedHeight) / 2;
                    imageRect.bottom = (getHeight() - fittedHeight) / 2;
                    imageRect.left = 0;
                    imageRect.right = 0;
                    if (fittedHeight > getHeight() * 1.0F) {
                        fittedHeight = getHeight() * 1.0F;
                        fittedWidth = getHeight() * 1.0F * ratio;
                        imageRect.left = (getWidth() - fittedWidth) / 2;
                        imageRect.right = (getWidth() - fittedWidth) / 2;
                        imageRect.top = 0;
                        imageRect.bottom = 0;
                    }
                    displayRect = new Rect((int) imageRect.left, (int) imageRect.top,
                            (int) (imageRect.left + fittedWidth),
                            (int) (imageRect.top + fittedHeight));
                    canvas.drawBitmap(sourceBitmap, null, displayRect, null);

                    strokePaint.setColor(Color.BLUE);
                }

                if (isEditMode()) {
                    // Shape modes rebuild cutPath from the current cropRect here, so dragging the
                    // box reshapes the outline on the next frame.
                    buildCutPath();
                    canvas.drawPath(cutPath, pathPaint);

                    if (touchActive) {
                        // drawLoupe reads touchX, touchY and loupeScale, so they must be refreshed
                        // first.
                        getExactTouchPoint();
                        drawLoupe(canvas);
                    }

                    if (cropRect != null && startHandleBitmap != null) {
                        cropRect.isEmpty();
                    }
                    if (cropRect != null && endHandleBitmap != null) {
                        cropRect.isEmpty();
                    }


                    // Handle icons appear only while a drag is in progress: width icons at the
                    // middle of the left and right edges, height icons at the middle of the top
                    // and bottom, and a move icon at the centre only for Move.
                    if (dragState == DragState.Grow || dragState == DragState.Move) {

                        int leftX = (int) (cropRect.left + 1);
                        int rightX = (int) (cropRect.right + 1);
                        int topY = (int) (cropRect.top + 4);
                        int bottomY = (int) (cropRect.bottom + 3);

                        int w1 = cropWidthIcon.getIntrinsicWidth() / 2;
                        int h1 = cropWidthIcon.getIntrinsicHeight() / 2;
                        int h2 = cropHeightIcon.getIntrinsicHeight() / 2;
                        int w2 = cropHeightIcon.getIntrinsicWidth() / 2;

                        int cx = (int) (cropRect.left + (cropRect.right - cropRect.left) / 2.0F);
                        int cy = (int) (cropRect.top + (cropRect.bottom - cropRect.top) / 2.0F);

                        if (dragState == DragState.Move) {
                            moveIcon.setBounds(cx - w1, cy - h1, cx + w1, cy + h1);
                            moveIcon.draw(canvas);
                        }

                        cropWidthIcon.setBounds(leftX - w1, cy - h1, leftX + w1, cy + h1);
                        cropWidthIcon.draw(canvas);
                        cropWidthIcon
                                .setBounds(rightX - w1, cy - h1, rightX + w1, cy + h1);
                        cropWidthIcon.draw(canvas);
                        cropHeightIcon.setBounds(cx - w2, topY - h2, cx + w2, topY
                                + h2);
                        cropHeightIcon.draw(canvas);
                        cropHeightIcon.setBounds(cx - w2, bottomY - h2, cx + w2, bottomY
                                + h2);
                        cropHeightIcon.draw(canvas);

                    }

                }
            }

            // The size is read once, and the clip is skipped while displayRect is missing or at
            // most 10 px wide.
            int size = items.size();
            canvas.save();

            if (displayRect != null && displayRect.width() > 10)
                canvas.clipRect(displayRect);
            // Images are drawn in a pass of their own, so every sticker and path is painted above
            // every image whatever the list order; an exception from one image's draw is dropped
            // so the rest of the frame still draws.
            for (int i = 0; i < size; i++)
                try {
                    if ((items.get(i) instanceof ImageItem))
                        ((ImageItem) items.get(i)).draw(canvas);
                } catch (Exception e) {
                }
            for (int i = 0; i < size; i++) {
                if (items.get(i) instanceof StickerItem)
                    ((StickerItem) items.get(i)).draw(canvas);
                else if (items.get(i) instanceof PathItem)
                    ((PathItem) items.get(i)).draw(canvas);
            }
            canvas.restore();
            // showGuides is only field-initialised to true, and drawGuides draws only while
            // touchState reports a pointer down.
            if (showGuides)
                drawGuides(canvas);
        }
    }

    /**
     * The loupe sits in the top-right or bottom-right corner with a 20 px margin and jumps to the
     * other corner when the finger enters it; the sample covers half the loupe width in view
     * pixels, so the screen appears magnified twice.
     */
    public void drawLoupe(Canvas canvas) {
        // A left edge of 0 means the loupe has not been placed yet, so it is moved to the
        // top-right corner first.
        if (loupeBounds.left == 0) {
            loupeBounds.offsetTo(canvas.getWidth() - (loupeBounds.width() + 20),
                    20);
        }

        // With the loupe at the top of a 1920 px view (top 20, bottom 740), 960 is not below 740
        // but is above 20, so loupeOnBottom becomes false and a touch inside it sends it to the
        // bottom.
        if (getHeight() / 2 < loupeBounds.bottom) {
            loupeOnBottom = true;
        } else if (getHeight() / 2 > loupeBounds.top) {
            loupeOnBottom = false;
        }

        if (loupeBounds.contains(touchPixelX, touchPixelY) && !loupeOnBottom) {
            loupeBounds.offsetTo(
                    canvas.getWidth() - (loupeBounds.width() + 20),
                    canvas.getHeight() - (loupeBounds.height() + 20));
        }

        if (loupeBounds.contains(touchPixelX, touchPixelY) && loupeOnBottom) {
            loupeBounds.offsetTo(
                    canvas.getWidth() - (loupeBounds.width() + 20), 20);
        }


        // Half the side of the sampled square in bitmap pixels: with a 720 px loupe and loupeScale
        // 2 it is 180 * 2 = 360, so a 720 bitmap-pixel square (360 view pixels) fills the 720 px
        // loupe.
        int sampleHalfSide = (int) (loupeBounds.width() / 4 * loupeScale);
        loupeDstRect = new Rect((int) this.touchX - sampleHalfSide,
                (int) this.touchY - sampleHalfSide, (int) this.touchX
                + sampleHalfSide, (int) this.touchY + sampleHalfSide);


        // Loupe pixels per bitmap pixel; 720 / 720 = 1 in the example above.
        float loupeScaleF = (float) loupeBounds.width() / (float) loupeDstRect.width();
        Paint blackPaint1 = new Paint();
        blackPaint1.setAntiAlias(true);


        // Clears the loupe, draws an opaque disc, then draws the bitmap with SRC_IN so only pixels
        // inside the disc survive, giving a round lens.
        loupeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        int loupeInnerRingRadius = loupeSrcRect.width() / 2;
        loupeCanvas.drawCircle(loupeSrcRect.centerX(), loupeSrcRect.centerY(), loupeInnerRingRadius, blackPaint1);

        blackPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        loupeCanvas.drawBitmap(sourceBitmap, loupeDstRect, loupeSrcRect, blackPaint1);

        Paint loupePathPaint = new Paint(pathPaint);
        // Converts the view-pixel stroke into loupe pixels so the magnified trail matches the
        // on-screen stroke: 60 * 2 * 1 = 120 px in the example.
        loupePathPaint.setStrokeWidth(strokeWidth * loupeScale * loupeScaleF);
        loupePathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Move the path so the current touch point is at 0,0
        float tX = touchX * loupeScaleF;
        float tY = touchY * loupeScaleF;

        // A fresh trail starts with moveTo; later frames extend it with lineTo, one segment per
        // frame rather than per accepted cut point.
        if (loupePath.isEmpty()) {
            loupePath.moveTo(tX, tY);
        } else {
            loupePath.lineTo(tX, tY);
        }
        // Together with the next offset, this puts the current touch point at the loupe centre, so
        // the trail always ends in the middle of the lens.
        loupePath.offset(-tX, -tY);
        // Draw the path
        loupePath.offset(loupeBounds.width() / 2, loupeBounds.width() / 2);
        loupeCanvas.drawPath(loupePath, loupePathPaint);

        // Move the path back again
        loupePath.offset(-(loupeBounds.width() / 2), -(loupeBounds.width() / 2));
        // Undoing both offsets keeps the stored trail in magnified bitmap coordinates, ready for
        // the next appended point.
        loupePath.offset(tX, tY);


        // Drawn with normal compositing over the lens, after the masked bitmap and trail.
        loupeCanvas.drawBitmap(glassBitmap, null, loupeSrcRect, null);

        blackPaint1.setXfermode(null);

        blackPaint1.setColor(ringColor);
        // Radius of the backing disc; equal to the lens radius because loupeSrcRect and
        // loupeBounds have the same size.
        int glassWidth = loupeBounds.width() / 2;

        //Draw the loupe
        canvas.drawCircle(loupeBounds.centerX(), loupeBounds.centerY(), glassWidth, blackPaint1);
        canvas.drawBitmap(loupeBitmap, null, loupeBounds, null);

    }

    /**
     * With a 2160x1080 bitmap shown in (0,690,1080,1230), loupeScale is 2 and a touch at (540,960)
     * becomes (540,270), then (1080,540), the bitmap centre.
     */
    private void getExactTouchPoint() {
        loupeScale = (float) sourceBitmap.getWidth() / (float) displayRect.width();
        touchX = touchPixelX - displayRect.left;
        touchY = touchPixelY - displayRect.top;

        touchX *= loupeScale;
        touchY *= loupeScale;
    }

    /**
     * Free-hand modes leave cutPath as the touch code built it; shape modes clear it and redraw
     * the shape inside cropRect on each call.
     */
    private void buildCutPath() {
        if (cutMode != CutMode.FREE_FORM && cutMode != CutMode.SMART_CUT) {
            cutPath.reset();
        }

        Rect r = new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right,
                (int) cropRect.bottom);

        if (cutMode == CutMode.HEART) {
            int width = r.width();
            int height = r.height();

            // The heart is laid out on a 130 x 120 unit grid stretched to the box; a 400 x 400 box
            // gives hS about 3.08 and vS about 3.33.
            float hS = ((1.0F * width) / 130.0F) * 1;
            float vS = ((1.0F * height) / 120.0F) * 1;

            // Starts at the notch between the lobes (65,20), rises to the lobe tops at y 5, runs
            // down to the point at (65,120) and back up the right side.
            cutPath.moveTo(r.left + 65 * hS, r.top + 20 * vS);

            cutPath.cubicTo(r.left + 65 * hS, r.top + 17 * vS, r.left + 60
                            * hS, r.top + 5 * vS, r.left + 45 * hS,
                    r.top + 5 * vS);

            cutPath.cubicTo(r.left + 0 * hS, r.top + 5 * vS, r.left + 0
                            * hS, r.top + 42.5f * vS, r.left + 0 * hS,
                    r.top + 42.5f * vS);

            cutPath.cubicTo(r.left + 0 * hS, r.top + 80 * vS, r.left + 20
                            * hS, r.top + 102 * vS, r.left + 65 * hS,
                    r.top + 120 * vS);

            cutPath.cubicTo(r.left + 110 * hS, r.top + 102 * vS, r.left
                            + 130 * hS, r.top + 80 * vS, r.left + 130 * hS,
                    r.top + 42.5f * vS);

            cutPath.cubicTo(r.left + 130 * hS, r.top + 42.5f * vS, r.left
                            + 130 * hS, r.top + 5 * vS, r.left + 90 * hS,
                    r.top + 5 * vS);

            cutPath.cubicTo(r.left + 75 * hS, r.top + 5 * vS, r.left + 65
                            * hS, r.top + 17 * vS, r.left + 65 * hS,
                    r.top + 20 * vS);

            cutPath.close();

        } else if (cutMode == CutMode.STAR) {
            int width = r.width();
            int height = r.height();

            // Side of the largest square inside the box after the insets, which are all 0 in this
            // class.
            double finalD = Math.min(width - insetLeft - insetRight,
                    height - insetTop - insetBottom);

            // For finalD 400 this gives a radius near 160.6, edgeSize near 130, vX near 49.6 and
            // vY near 152.8, so the arms reach about 202 px either side of cX at 153 px down and
            // the feet sit 130 px either side at the bottom.
            double radius = finalD
                    / Math.cos(Math.toRadians(18))
                    / (Math.cos(Math.toRadians(72d)) + 2 + Math.cos(Math
                    .toRadians(72d)));
            double edgeSize = finalD * Math.tan(Math.toRadians(18));

            double vX = radius * Math.cos(Math.toRadians(72d));
            double vY = radius * Math.sin(Math.toRadians(72d));

            int cX = r.left + width / 2;
            int cY = r.top;
            // The star is a single self-crossing line from the top point through the right foot,
            // left arm, right arm and left foot, with its top on the box's top edge and its height
            // equal to finalD.
            cutPath.moveTo(cX, cY);

            cutPath.lineTo((int) (cX + edgeSize), (int) (cY + finalD));
            cutPath.lineTo((int) (cX - vX - vY), (int) (cY + vY));
            cutPath.lineTo((int) (cX + vX + vY), (int) (cY + vY));
            cutPath.lineTo((int) (cX - edgeSize), (int) (cY + finalD));
            cutPath.lineTo(cX, cY);

            cutPath.close();
        } else if (cutMode == CutMode.CIRCLE) {
            float width = r.width();
            float height = r.height();
            // The radius comes from the width alone; CIRCLE sets fixedRatio, and with ratio 1 the
            // box stays square while resizing.
            cutPath.addCircle(r.left + width / 2, r.top + height / 2,
                    width / 2, Path.Direction.CW);

        } else if (cutMode == CutMode.SQUARE) {
            cutPath.addRect(new RectF(r), Path.Direction.CW);
        } else if (cutMode == CutMode.FREE_FORM) {
        } else if (cutMode == CutMode.SMART_CUT) {
        }
    }

    /**
     * Draws a circle of radius 40 times pressure around each of the first two pointers and joins
     * them with a line when there are two.
     */
    private void drawGuides(Canvas canvas) {
        if (touchState.isDown()) {
            strokePaint.setColor(Color.GREEN);
            strokePaint.setStrokeWidth(1);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);

            float[] x = touchState.getXs();
            float[] y = touchState.getYs();
            float[] s = touchState.getPressures();

            int count = touchState.getPointerCount();

            count = Math.min(count, 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(x[i], y[i], 20 * s[i] * 2, strokePaint);
            }
            if (count == 2) {
                strokePaint.setStrokeWidth(2);

                canvas.drawLine(x[0], y[0], x[1], y[1], strokePaint);
            }
        }
    }

    public void setCutEnable(boolean enable) {
        cutEnabled = enable;
    }

    /**
     * In edit mode every event is consumed here; otherwise it also goes to the TouchController
     * after the local handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchPixelX = (int) event.getX();
        touchPixelY = (int) event.getY();


        // Free-hand input is handled only while the touch lies inside the fitted image.
        if (isEditMode() && displayRect != null && displayRect.contains(touchPixelX, touchPixelY)) {

            if (isEditMode() && (cutMode == CutMode.FREE_FORM || cutMode == CutMode.SMART_CUT)) {
                if (PrefsUtils.isCutMagnifyEnabled(getContext())) {
                    touchActive = true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        finishCut(touchPixelX, touchPixelY);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        startCut(touchPixelX, touchPixelY);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        continueCut(touchPixelX, touchPixelY);
                        invalidate();
                        break;
                    default:
                        break;
                }
            }
        } else if (isEditMode()) {
            if (displayRect != null) {
                if (!displayRect.contains(touchPixelX, touchPixelY)) {

                    touchActive = false;
                    invalidate();
                }

            }

        }
        // Shape dragging runs whether or not edit mode is on.
        if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART
                || cutMode == CutMode.SQUARE || cutMode == CutMode.STAR) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:
                    dragState = DragState.None;
                    break;

                case MotionEvent.ACTION_DOWN:
                    cutPath.reset();
                    cutPath.moveTo(touchPixelX, touchPixelY);
                    startPoint.x = touchPixelX;
                    startPoint.y = touchPixelY;
                    // A result of 1 means the touch missed the box; the previous drag state is
                    // then kept.
                    int touchedHandle = hitHandle(event.getX(), event.getY());
                    if (touchedHandle != 1) {
                        handle = touchedHandle;
                        lastX = event.getX();
                        lastY = event.getY();
                        // 32 means inside the box, so the whole box moves; any edge combination
                        // resizes it.
                        dragState = touchedHandle == 32 ? DragState.Move : DragState.Grow;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragState != DragState.None) {
                        dragHandle(handle, event.getX() - lastX,
                                event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
            }
        }
        // Redraws after every event so the path, loupe and handles follow the finger.
        invalidate();
        if (!isEditMode()) {
            return touchController.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * The listener must be set before a selection completes, since it is called without a null
     * check.
     */
    public void completeSelection() {
        // closing path
        if (cutPath != null && !cutPath.isEmpty()) {


            cutPath.lineTo(startPoint.x, startPoint.y);
            cutPath.close();
            // Free-hand modes get their crop box from the path's bounds here; shape modes
            // overwrite it with the same outline's bounds.
            cutPath.computeBounds(cropRect, false);
            loupePath.reset();
            if (cutEnabled) {
                // Selections 10 px or less in width or height are rejected with a message, e.g. a
                // tap that left a 4 x 4 loop.
                if (cropRect.width() > 10 && cropRect.height() > 10) {
                    listener.onSelectionComplete(cropRect, cutPath, points);
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
                }
            }


        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-empty path means a stroke is already under way, so a new touch-down joins it with a
     * straight line instead of starting again.
     */
    private void startCut(float x, float y) {
        if (PrefsUtils.isCutMagnifyEnabled(getContext())) {
            touchActive = true;
        }

        if (!cutPath.isEmpty()) {
            continueCut(x, y);
            return;
        }

        // A fresh selection restarts the point list, the path, the close anchor and the loupe
        // trail together so they stay in step.
        points.clear();
        points.add(new Point((int) x, (int) y));
        cutPath.reset();
        cutPath.moveTo(x, y);
        lastPointX = x;
        lastPointY = y;


        startPoint.x = lastPointX;
        startPoint.y = lastPointY;

        loupePath.reset();
    }

    public void setDrawColor(int color) {
        drawColor = color;
        pathPaint.setColor(color);
    }

    public int getDrawColor() {
        return drawColor;
    }

    final static float TOUCH_TOLERANCE = 4;
    private float lastPointX;
    private float lastPointY;

    /**
     * An empty path, e.g. after setCutMode, turns the move into a new start so the first point is
     * a moveTo.
     */
    private void continueCut(float x, float y) {
        if (cutPath.isEmpty()) {
            startCut(x, y);
            return;
        }
        float dx = Math.abs(x - lastPointX);
        float dy = Math.abs(y - lastPointY);
        // Moves shorter than TOUCH_TOLERANCE (4 px) on both axes are dropped, which thins the
        // point list. lastPointX and lastPointY track the last accepted point, not the last touch.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            cutPath.lineTo(x, y);
            lastPointX = x;
            lastPointY = y;

            points.add(new Point((int) x, (int) y));
        }
    }

    private void finishCut(float x, float y) {
        touchActive = false;

        prevPoint.x = lastPointX;
        prevPoint.y = lastPointY;
        // The lift point is added to the path only; it is not added to points and does not move
        // the close anchor.
        cutPath.lineTo(x, y);

        // The free-hand loop closes on its own only when the last accepted point lies inside a
        // square of closeTolerance (the stroke width) around the start point. With 30 dp at density
        // 2, that means within 60 px of where the finger first went down.
        if (prevPoint.x < startPoint.x + CutConstants.closeTolerance
                && prevPoint.x > startPoint.x - CutConstants.closeTolerance
                && prevPoint.y < startPoint.y + CutConstants.closeTolerance
                && prevPoint.y > startPoint.y - CutConstants.closeTolerance)
            completeSelection();
    }

    /**
     * Searches from the end of the list so the most recently added or raised item wins; stickers
     * and paths are tried before any image, matching the draw order. Returns null when nothing
     * contains the point.
     */
    @Override
    public Object hitTest(TouchState touchState) {
        float x = touchState.getX();
        float y = touchState.getY();
        int count = items.size();

        for (int i = count - 1; i >= 0; i--) {
            Object item = items.get(i);

            if (item instanceof StickerItem) {
                if (((StickerItem) item).containsPoint(x, y))
                    return item;
            } else if (item instanceof PathItem) {
                if (((PathItem) item).containsPoint(x, y))
                    return item;
            }
        }

        for (int i = count - 1; i >= 0; i--) {
            Object item = items.get(i);

            if (item instanceof ImageItem)
                if (((ImageItem) item).containsPoint(x, y))
                    return item;
        }

        return null;
    }

    /**
     * Saves the gesture state for drawGuides, then applies the editor to the item; anything that
     * is neither a PathItem nor an ImageItem is treated as a StickerItem. Redraws only when the
     * item reports a change.
     */
    @Override
    public boolean applyEdit(Object entity, ItemEditor e, TouchState t) {
        touchState.set(t);
        boolean changed=false;
        if(entity instanceof PathItem)
        {
            changed=((PathItem) entity).setPosition(e);
        }
        else if(entity instanceof ImageItem)
        {
            changed=((ImageItem) entity).setPosition(e);
        }
        else
        {
            changed=((StickerItem) entity).setPosition(e);
        }


        if (changed) {
            invalidate();
        }

        return changed;


    }

    /**
     * Screen rectangle of the fitted source bitmap; null until onDraw or an export method has
     * computed it.
     */
    public Rect displayRect;

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * Returns 0 for a landscape bitmap and 1 otherwise, a square one included; it does not redraw.
     */
    public int setSourceBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() > bitmap.getHeight()) {
            sourceBitmap = bitmap;
            return 0;
        } else {
            sourceBitmap = bitmap;
            return 1;
        }
    }

    /**
     * Returns the live list, so changes by the caller affect drawing and hit tests directly.
     */
    public ArrayList<Object> getImages() {
        return items;
    }

    @Override
    public void notifyItemTapped(Object entity, TouchState ts) {
        // The listener must be set, as it is called without a null check.
        listener.onItemTapped(entity, ts);
    }

    public void removeItem(Object entity) {
        items.remove(entity);
        invalidate();
    }

    /**
     * Does not redraw; the new mode shows on the next invalidate.
     */
    public void setMode(boolean enabled) {
        editMode = enabled;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Switching mode clears the outline, picks the stroke look and close tolerance, and sets up
     * cropRect for the new mode, then redraws.
     */
    public void setCutMode(CutMode mode) {
        cutMode = mode;
        cutPath.reset();
        if (cutMode == CutMode.FREE_FORM || cutMode == CutMode.SMART_CUT) {
            cropRect.setEmpty();
        }

        if (cutMode == CutMode.CIRCLE || cutMode == CutMode.HEART
                || cutMode == CutMode.STAR) {
            fixedRatio = true;
        } else {
            fixedRatio = false;
        }
        // Every mode except FREE_FORM, SMART_CUT included, gets a 400 px square centred on the
        // image, provided displayRect has been set by a draw.
        if (cutMode != CutMode.FREE_FORM) {
            if (displayRect != null) {
                cropRect = new RectF(displayRect.centerX() - 200, displayRect.centerY() - 200,
                        displayRect.centerX() + 200, displayRect.centerY() + 200);
            }
        }
        // Smart cut uses a solid 30 dp translucent yellow stroke; FREE_FORM, CIRCLE and SQUARE use
        // a 5 dp white stroke dashed 20 on, 35 off. HEART and STAR match no branch and keep the
        // previous stroke and tolerance.
        if (cutMode == CutMode.SMART_CUT) {
            strokeWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
                            .getDisplayMetrics());
            CutConstants.closeTolerance = (int) strokeWidth;
            drawColor = highlightColor;
            pathPaint.setColor(drawColor);
            pathPaint.setPathEffect(null);
            pathPaint.setStrokeWidth(strokeWidth);
        } else if (cutMode == CutMode.FREE_FORM) {
            strokeWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics());
            // The auto-close distance follows the stroke width, e.g. 5 dp at density 3 gives 15
            // px.
            CutConstants.closeTolerance = (int) strokeWidth;
            drawColor = getResources().getColor(R.color.white);
            pathPaint.setColor(drawColor);
            pathPaint.setPathEffect(new DashPathEffect(new float[]{
                    20, 35
            }, 0));

            pathPaint.setStrokeWidth(strokeWidth);
        } else if (cutMode == CutMode.CIRCLE) {
            strokeWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics());
            CutConstants.closeTolerance = (int) strokeWidth;
            drawColor = getResources().getColor(R.color.white);
            pathPaint.setColor(drawColor);
            pathPaint.setPathEffect(new DashPathEffect(new float[]{
                    20, 35
            }, 0));

            pathPaint.setStrokeWidth(strokeWidth);

            // This seeds cutPath and startPoint at the crop centre, so the path is not empty
            // before the shape is first built.
            int centerX = ((int) cropRect.left + (int) cropRect.width() / 2);
            int centerY = ((int) cropRect.top + (int) cropRect.height() / 2);

            cutPath.reset();
            cutPath.moveTo(centerX, centerY);
            startPoint.x = centerX;
            startPoint.y = centerY;

        } else if (cutMode == CutMode.SQUARE) {
            strokeWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                            .getDisplayMetrics());
            CutConstants.closeTolerance = (int) strokeWidth;
            drawColor = getResources().getColor(R.color.white);
            pathPaint.setColor(drawColor);

            pathPaint.setPathEffect(new DashPathEffect(new float[]{
                    20, 35
            }, 0));

            pathPaint.setStrokeWidth(strokeWidth);

            int centerX = ((int) cropRect.left + (int) cropRect.width() / 2);
            int centerY = ((int) cropRect.top + (int) cropRect.height() / 2);
            cutPath.reset();
            cutPath.moveTo(centerX, centerY);
            startPoint.x = centerX;
            startPoint.y = centerY;

        }

        invalidate();
    }

    public CutMode getCutMode() {
        return cutMode;
    }

    // Handle flags: 1 none, 2 left edge (set together with 1), 4 right, 8 top, 16 bottom, 32 inside
    public int hitHandle(float x, float y) {
        // The box grows by 20 px on each side for edge tests. With cropRect (340,760,740,1160), a
        // touch at (350,770) is near the left and top edges and returns 1|3|8 = 11, a touch at
        // (540,960) returns 32, and one far outside returns 1.
        boolean inY = y >= cropRect.top - 20 && y < cropRect.bottom + 20.0F;
        boolean inX = x >= cropRect.left - 20 && x < cropRect.right + 20.0F;
        int result = 1;

        if (Math.abs(cropRect.left - x) < 20 && inY)
            result |= 3;
        if (Math.abs(cropRect.right - x) < 20 && inY)
            result |= 4;
        if (Math.abs(cropRect.top - y) < 20 && inX)
            result |= 8;
        if (Math.abs(cropRect.bottom - y) < 20 && inX)
            result |= 16;

        if (result != 1)
            return result;

        return (!cropRect.contains((int) x, (int) y)) ? result : 32;
    }

    /**
     * Resizing is symmetric: dragging the right edge 10 px right gives dx 10 and insets by -10, so
     * both sides move out and the width grows by 20.
     */
    public void dragHandle(int edge, float dx, float dy) {
        if (edge == 1)
            return;

        if (edge == 32) {
            moveRect(dx, dy);
            return;
        }

        // Left and top drags are negated, so moving the left edge leftwards also enlarges the box;
        // the masks zero the axis that no touched edge controls.
        dx = (edge & 2) != 0 ? -dx : dx;
        dx = (edge & 6) == 0 ? 0 : dx;
        dy = (edge & 8) != 0 ? -dy : dy;
        dy = (edge & 24) == 0 ? 0 : dy;

        resizeRect(dx, dy);
    }

    void moveRect(float dx, float dy) {
        cropRect.offset(dx, dy);
        invalidate();
    }

    /**
     * With fixedRatio the other axis is derived from the one that moved, so with ratio 1 a dx of
     * 10 also sets dy to 10.
     */
    void resizeRect(float dx, float dy) {
        float minSize = 25F;

        if (fixedRatio) {
            if (dx != 0)
                dy = dx / ratio;
            else if (dy != 0)
                dx = dy * ratio;
        }

        cropRect.inset(-dx, -dy);

        // Keeps the width at least 25 px by growing it evenly, e.g. 20 px wide is inset by -2.5 on
        // each side to reach 25.
        if (cropRect.width() < minSize) {
            cropRect.inset(-(minSize - cropRect.width()) / 2, 0);
        }

        // The minimum height follows the ratio in fixed mode, so the 25 px floor keeps the shape's
        // proportions.
        if (fixedRatio)
            minSize = minSize / ratio;

        if (cropRect.height() < minSize) {
            cropRect.inset(0, -(minSize - cropRect.height()) / 2);
        }
        invalidate();
    }

    /**
     * Receives this view as its EditCallback; in view mode onTouchEvent forwards events to it.
     */
    private TouchController touchController = new TouchController(this);
    private boolean showGuides = true;
    /**
     * With the value 1, updateItem passes true, false and true for the three boolean arguments of
     * ItemEditor.set.
     */
    private int itemFlags = 1;
    public RectF imageRect = new RectF();
    /**
     * Last gesture state copied in applyEdit and bringToFront, read by drawGuides.
     */
    private TouchState touchState = new TouchState();
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Free-hand points in view coordinates, truncated to int and thinned by TOUCH_TOLERANCE; sent
     * with the selection.
     */
    private List<Point> points = new ArrayList<>();
    /**
     * Margins used only by the star shape; all four are 0 and nothing here changes them.
     */
    private int insetLeft = 0;
    private int insetRight = 0;
    private int insetTop = 0;
    private int insetBottom = 0;


    /**
     * The texture is tiled over the whole view and replaces the image from then on; no method here
     * sets useTexture back to false.
     */
    public void setBackgroundTexture(int resId) {
        useTexture = true;
        textureDrawable = new BitmapDrawable(context.getResources(),
                BitmapFactory.decodeResource(getResources(), resId));
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        invalidate();
    }

    /**
     * Renders the whole view through draw, so the result holds the background, image, overlays and
     * items as they stand now; the view must be laid out with a non-zero size.
     */
    public Bitmap getTextureBitmap() {
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        draw(new Canvas(bm));
        return bm;
    }

    public static enum DragState {
        None, Move, Grow
    }

    /**
     * Loads the editor with the entity's current centre, the mean of its x and y scales, both
     * scales and its angle; anything that is neither a StickerItem nor a PathItem is cast to
     * ImageItem.
     */
    @Override
    public void updateItem(Object entity, ItemEditor e) {
        if (entity instanceof StickerItem) {
            StickerItem sticker = (StickerItem) entity;
            e.set(sticker.getCenterX(), sticker.getCenterY(), (itemFlags & 2) == 0,
                    (sticker.getScaleX() + sticker.getScaleY()) / 2.0F, (itemFlags & 2) != 0,
                    sticker.getScaleX(), sticker.getScaleY(), (itemFlags & 1) != 0, sticker.getAngle());
        } else if (entity instanceof PathItem) {
            PathItem pathItem = (PathItem) entity;
            e.set(pathItem.getCenterX(), pathItem.getCenterY(), (itemFlags & 2) == 0,
                    (pathItem.getScaleX() + pathItem.getScaleY()) / 2.0F, (itemFlags & 2) != 0,
                    pathItem.getScaleX(), pathItem.getScaleY(), (itemFlags & 1) != 0, pathItem.getAngle());
        } else {
            ImageItem image = (ImageItem) entity;
            e.set(image.getCenterX(), image.getCenterY(), (itemFlags & 2) == 0,
                    (image.getScaleX() + image.getScaleY()) / 2.0F, (itemFlags & 2) != 0,
                    image.getScaleX(), image.getScaleY(), (itemFlags & 1) != 0, image.getAngle());
        }
    }

    /**
     * Moving the entity to the end of the list makes it draw last within its pass and be found
     * first by hitTest; a null entity only triggers a redraw.
     */
    @Override
    public void bringToFront(Object entity, TouchState t) {
        touchState.set(t);

        if (entity != null) {
            items.remove(entity);
            items.add(entity);
        }

        invalidate();
    }

    /**
     * Exports only the fitted source bitmap, without overlays or items, at view size in ARGB_4444;
     * it recomputes imageRect and displayRect as onDraw does and returns a fully transparent
     * bitmap when no source is set.
     */
    public Bitmap getViewSizeImage() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        if (sourceBitmap != null) {

            float ratio = (sourceBitmap.getWidth() * 1.0F)
                    / sourceBitmap.getHeight() * 1.0F;
            float fittedHeight = (getWidth() * 1.0F) / ratio;
            float fittedWidth = getWidth() * 1.0F;
            imageRect.top = (getHeight() - fittedHeight) / 2;
            imageRect.bottom = (getHeight() - fittedHeight) / 2;
            imageRect.left = 0;
            imageRect.right = 0;
            if (fittedHeight > getHeight() * 1.0F) {
                fittedHeight = getHeight() * 1.0F;
                fittedWidth = getHeight() * 1.0F * ratio;
                imageRect.left = (getWidth() - fittedWidth) / 2;
                imageRect.right = (getWidth() - fittedWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;
            }
            displayRect = new Rect((int) imageRect.left, (int) imageRect.top,
                    (int) (imageRect.left + fittedWidth),
                    (int) (imageRect.top + fittedHeight));
            canvas.clipRect(displayRect);
            canvas.drawBitmap(sourceBitmap, null, displayRect, null);
        }

        return bitmap;
    }

    public Rect getClippingRect() {
        return displayRect;
    }

    /**
     * Replaces the whole display with this bitmap from the next draw onwards.
     */
    public void setEdgeImg(Bitmap bitmap) {
        edgeImage = bitmap;
        hasEdgeImage = true;

        invalidate();
    }

    /**
     * Returns the live path, so the caller sees later edits and a reset by setCutMode.
     */
    public Path getEdgePath() {
        return cutPath;
    }

    /**
     * Same as getViewSizeImage but also clipped to cutPath; both are in view coordinates, so
     * pixels outside the selection stay transparent.
     */
    public Bitmap getViewSizeCroppedImage() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bitmap);
        if (sourceBitmap != null) {

            float ratio = (sourceBitmap.getWidth() * 1.0F)
                    / sourceBitmap.getHeight() * 1.0F;
            float fittedHeight = (getWidth() * 1.0F) / ratio;
            float fittedWidth = getWidth() * 1.0F;
            imageRect.top = (getHeight() - fittedHeight) / 2;
            imageRect.bottom = (getHeight() - fittedHeight) / 2;
            imageRect.left = 0;
            imageRect.right = 0;
            if (fittedHeight > getHeight() * 1.0F) {
                fittedHeight = getHeight() * 1.0F;
                fittedWidth = getHeight() * 1.0F * ratio;
                imageRect.left = (getWidth() - fittedWidth) / 2;
                imageRect.right = (getWidth() - fittedWidth) / 2;
                imageRect.top = 0;
                imageRect.bottom = 0;
            }
            displayRect = new Rect((int) imageRect.left, (int) imageRect.top,
                    (int) (imageRect.left + fittedWidth),
                    (int) (imageRect.top + fittedHeight));
            canvas.clipRect(displayRect);
            canvas.clipPath(cutPath);
            canvas.drawBitmap(sourceBitmap, null, displayRect, null);
        }

        return bitmap;
    }

}
