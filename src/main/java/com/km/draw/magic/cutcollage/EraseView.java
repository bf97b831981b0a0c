package com.km.draw.magic.cutcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.draw.magic.cutcollage.effects.SharedEffectBitmap;

/**
 * The advanced-edit view. It shows the cut fitted into the view: a finger rubs it out, or in adder
 * mode paints the original layer back; in zoom mode one finger pans and two pinch and turn it.
 * Each stroke and effect is kept in a BitmapHistory for undo and redo. While a finger edits, a
 * loupe (when the settings enable it) shows the spot enlarged, ringed in the chosen colour.
 * CutConstants.cutBitmap is the edited image without effect, the one the effects start from.
 */
public class EraseView extends View implements ScaleGestureDetector.ScaleListener,
        RotateGestureDetector.RotateListener {
    private static final float LOUPE_ZOOM = 2f;
    private static final int LOUPE_BACKGROUND = 0xFF505050;

    private DoneListener loadListener;
    private boolean loadReported;
    private Bitmap working;
    private Bitmap originalBmp;
    private boolean effectShown;
    private boolean zoom;
    private boolean effectMode;
    private boolean adderMode;
    private int brushSize = 50;
    private BitmapHistory history;
    private StrokePath stroke;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this);
    private final RotateGestureDetector rotateDetector = new RotateGestureDetector(this);
    private float scale = 1;
    private float angle;
    private float startAngle;
    private float panX;
    private float panY;
    private float lastX;
    private float lastY;
    private boolean touching;
    private final Path loupeClip = new Path();

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        history = new BitmapHistory(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The listener hears once, as soon as the view has a size.
     */
    public void setLoadListener(DoneListener listener) {
        loadListener = listener;
        reportLoad();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        reportLoad();
    }

    private void reportLoad() {
        if (!loadReported && loadListener != null && getWidth() > 0 && getHeight() > 0) {
            loadReported = true;
            loadListener.onDone();
        }
    }

    /**
     * base is the cut; effect, when given, is the original layer that adder mode restores from.
     */
    public void setBitmaps(Bitmap base, Bitmap effect) {
        working = base.copy(Bitmap.Config.ARGB_8888, true);
        if (effect != null && (effect.getWidth() != working.getWidth() || effect.getHeight() != working.getHeight())) {
            effect = Bitmap.createScaledBitmap(effect, working.getWidth(), working.getHeight(), true);
        }
        originalBmp = effect;
        CutConstants.cutBitmap = working;
        effectShown = false;
        history.push(working);
        updateMatrix();
        invalidate();
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
    }

    public void setAdderMode(boolean adderMode) {
        this.adderMode = adderMode;
    }

    public void setOriginalBmp(Bitmap bitmap) {
        originalBmp = bitmap;
    }

    public void undo() {
        if (working != null) {
            show(history.undo());
        }
    }

    public void redo() {
        if (working != null) {
            show(history.redo());
        }
    }

    private void show(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        working = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (!effectShown) {
            CutConstants.cutBitmap = working;
        }
        invalidate();
    }

    /**
     * Shows an effect's result; CutConstants.cutBitmap itself brings back the image without
     * effect, which the next effect then starts from.
     */
    public void setEffectBitmap(Bitmap bitmap) {
        if (bitmap == null || working == null) {
            return;
        }
        effectShown = bitmap != CutConstants.cutBitmap;
        if (!effectShown) {
            SharedEffectBitmap.bitmap = null;
        }
        working = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        history.push(working);
        invalidate();
    }

    /**
     * The full-size edited image.
     */
    public Bitmap getErasedBitmap() {
        return working;
    }

    /**
     * Forgets the steps so far: undo goes back no further than the image now shown.
     */
    public void clearPending() {
        history.clear(getContext());
        history = new BitmapHistory(getContext());
        if (working != null) {
            history.push(working);
        }
    }

    /**
     * The edit is kept: the history files go.
     */
    public void commit() {
        history.clear(getContext());
    }

    public void release() {
        history.clear(getContext());
        working = null;
        originalBmp = null;
        CutConstants.cutBitmap = null;
        CutConstants.advanceCutBitmap = null;
        SharedEffectBitmap.bitmap = null;
    }

    private void updateMatrix() {
        matrix.reset();
        if (working == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / working.getWidth(), (float) getHeight() / working.getHeight());
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - working.getWidth() * fit) / 2, (getHeight() - working.getHeight() * fit) / 2);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(angle, cx, cy);
        matrix.postTranslate(panX, panY);
        matrix.invert(inverse);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (working == null || effectMode) {
            return true;
        }
        if (zoom) {
            zoomTouch(event);
            return true;
        }
        lastX = event.getX();
        lastY = event.getY();
        float[] point = {lastX, lastY};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (adderMode && originalBmp == null) {
                    return true;
                }
                Path path = new Path();
                path.moveTo(point[0], point[1]);
                stroke = new StrokePath(path, brushSize, Color.TRANSPARENT, brushPaint());
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                break;
            default:
                if (stroke != null) {
                    eraseEffectSource();
                    history.push(working);
                }
                touching = false;
                stroke = null;
                invalidate();
                return true;
        }
        if (stroke != null) {
            stroke.getPath().lineTo(point[0], point[1]);
            stroke.draw(new Canvas(working));
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                eraseEffectSource();
                history.push(working);
                stroke = null;
                touching = false;
            }
        }
        invalidate();
        return true;
    }

    /**
     * A stroke on an effect's picture reaches the picture that the next flip or effect starts
     * from too: the one that a flip or effect has published, else the cut itself.
     */
    private void eraseEffectSource() {
        Bitmap source = SharedEffectBitmap.bitmap != null ? SharedEffectBitmap.bitmap : CutConstants.cutBitmap;
        if (effectShown && source != null && source != working && source.isMutable()) {
            stroke.draw(new Canvas(source));
        }
    }

    /**
     * Clears under the brush, or in adder mode paints the original layer there.
     */
    private Paint brushPaint() {
        Paint paint = new Paint(strokePaint);
        paint.setStrokeWidth(brushSize / matrix.mapRadius(1f));
        if (adderMode) {
            paint.setShader(new BitmapShader(originalBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    private void zoomTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startAngle = angle;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    panX += event.getX() - lastX;
                    panY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                break;
        }
        updateMatrix();
        invalidate();
    }

    @Override
    public void onScale(ScaleGestureDetector detector) {
        scale = detector.getScale();
    }

    @Override
    public void onRotate(RotateGestureDetector detector) {
        angle = startAngle + detector.getRotation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (working == null) {
            return;
        }
        canvas.drawBitmap(working, matrix, bitmapPaint);
        if (touching && PrefsUtils.isAdvanceEditMagnifyEnabled(getContext())) {
            drawLoupe(canvas);
        }
    }

    /**
     * A round loupe in the top-left corner (top-right while the finger is under it) showing the
     * spot under the finger twice as large, with the brush outline at its centre.
     */
    private void drawLoupe(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        float margin = radius / 4;
        float cx = margin + radius;
        float cy = margin + radius;
        if (lastX < cx + radius + margin && lastY < cy + radius + margin) {
            cx = getWidth() - cx;
        }
        canvas.save();
        loupeClip.reset();
        loupeClip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(loupeClip);
        canvas.drawColor(LOUPE_BACKGROUND);
        canvas.translate(cx - lastX * LOUPE_ZOOM, cy - lastY * LOUPE_ZOOM);
        canvas.scale(LOUPE_ZOOM, LOUPE_ZOOM);
        canvas.drawBitmap(working, matrix, bitmapPaint);
        canvas.restore();
        ringPaint.setColor(PrefsUtils.getColor(getContext()));
        ringPaint.setStrokeWidth(radius / 10);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        ringPaint.setStrokeWidth(2);
        canvas.drawCircle(cx, cy, brushSize * LOUPE_ZOOM / 2, ringPaint);
    }
}
