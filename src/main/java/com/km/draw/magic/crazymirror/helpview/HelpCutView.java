/*
 * Plays a looping demo of tracing a cut-out outline over a help image. Once init has loaded the
 * image and set up the paint and path, the first draw fits the image to the view and posts a tick.
 * Every 100 ms the tick scales the next HelpPoints.guidePoints entry into the fitted image
 * rectangle and extends a thick stroked path. After the last point the outline is closed and its
 * bounds go to the AreaListener. The step counter then returns to -1, so the trace starts again.
 * Touches are never consumed, so the view only plays the demo.
 */
package com.km.draw.magic.crazymirror.helpview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.draw.magic.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class HelpCutView extends View {

  private Paint borderPaint = new Paint();
  public RectF imageBounds = new RectF();
  private AreaListener listener;
  private Paint fillPaint;
  private Bitmap bitmap;
  private float lastX, lastY;
  private List<Point> edgePoints = new ArrayList<Point>();
  private Path edgePath;
  private Paint edgePaint = new Paint();
  PointF startPoint = new PointF();
  PointF currentPoint = new PointF();

  public Rect clippingRect;

  private RectF edgeBounds = new RectF();

  private boolean drawMode = true;

  private Handler handler = new Handler();

  /**
   * 20 dp converted to pixels and truncated to a whole number; at a display density of 3.0 this is
   * 60 px.
   */
  public float strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

  /**
   * Alpha 0x99 over full red and green gives a translucent yellow stroke, so the image shows
   * through it.
   */
  public final int strokeColor = Color.argb(0x99, 0xff, 0xff, 0x00);

  private int drawColor = 0;
  private boolean needsStart = true;

  private float scale = 0;

  public interface AreaListener {
    void onAreaSelected(RectF areaRect, Path edgePath, List<Point> points);
  }

  public HelpCutView(Context context) {
    this(context, null);
    setBackgroundColor(Color.BLACK);
  }

  public HelpCutView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public HelpCutView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Works only while no bitmap is set, so a second call, or a call after setBitmap, changes
   * nothing. The replay draws into edgePath, and only this method creates it.
   */
  public void init() {

    if (bitmap == null) {

      HelpPoints.defaultStrokeWidth = (int) strokeWidth;

      drawColor = strokeColor;

      fillPaint = new Paint();
      fillPaint.setStyle(Paint.Style.FILL);
      fillPaint.setColor(Color.BLACK);

      bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.help_cameramagic_orignal);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

      //init path and paint
      edgePath = new Path();

      edgePaint.setStrokeWidth(strokeWidth);
      edgePaint.setStyle(Paint.Style.STROKE);
      edgePaint.setAntiAlias(true);
      edgePaint.setDither(true);
      edgePaint.setStrokeJoin(Paint.Join.ROUND);
      edgePaint.setStrokeCap(Paint.Cap.ROUND);

      edgePaint.setColor(drawColor);

      invalidate();
    }

  }

  public void setOnActionListener(AreaListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);

    if (bitmap != null) {

      // The image is first fitted to the view's width and centred vertically; if that is taller
      // than the view, it is fitted to the height and centred horizontally instead. For example, a
      // 480x640 image in a 1080x1200 view has ratio 0.75; fitting the width gives height 1440,
      // which is more than 1200, so the area becomes 900x1200 at left 90 and scale is 900/480 =
      // 1.875.
      float ratio = (bitmap.getWidth()) * 1.0f / bitmap.getHeight() * 1.0f;
      float newHeight = getWidth() * 1.0f / ratio;
      float newWidth = getWidth();
      imageBounds.top = (getHeight() - newHeight) / 2.0f;
      imageBounds.bottom = (getHeight() - newHeight) / 2.0f;

      if (newHeight > getHeight() * 1.0f) {

        newHeight = getHeight();
        newWidth = getHeight() * 1.0f * ratio;

        imageBounds.left = (getWidth() - newWidth) / 2.0f;
        imageBounds.right = (getWidth() - newWidth) / 2.0f;

        imageBounds.top = 0;
        imageBounds.bottom = 0;
      }

      clippingRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (imageBounds.top + newHeight));
      // Guide points assume a 480 px wide image, e.g. a 1080 px wide image area gives scale 2.25.
      scale = clippingRect.width() / 480f;

      canvas.drawBitmap(bitmap, null, clippingRect, null);
      borderPaint.setColor(Color.BLUE);
    }

    if (isDrawMode() && edgePath != null && edgePaint != null) {

      // Keeps the stroke inside the image area; clipping is skipped while that area is 10 px wide
      // or less.
      if (clippingRect != null && clippingRect.width() > 10) {
        canvas.clipRect(clippingRect);
      }

      canvas.drawPath(edgePath, edgePaint);
    }

    if (needsStart) {
      if (clippingRect != null) {
        // The tick is posted once, on the first draw that has an image area.
        handler.post(animationTick);
        needsStart = false;
      }
    }
  }

  /**
   * Closes the outline back to currentPoint, which startEdge set to the first scaled point, then
   * records the bounds, empties the path and sets stepIndex to -1 so the next tick starts a new
   * trace. An empty path, or bounds of 10 px or less on either side, shows a message instead of
   * calling the listener. The listener receives the view's own edgeBounds and edgePoints, which
   * the next trace overwrites and clears.
   */
  public void finishEdge() {

    if (edgePath == null || edgePath.isEmpty()) {
      Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
      return;
    }

    edgePath.lineTo(currentPoint.x, currentPoint.y); // automatically close path
    edgePath.close();

    edgePath.computeBounds(edgeBounds, false);
    edgePath.reset();

    stepIndex = -1;

    if (edgeBounds.width() > 10 && edgeBounds.height() > 10) {
      listener.onAreaSelected(edgeBounds, edgePath, edgePoints);
    }
    else {
      Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Begins a new outline: the raw point goes into edgePoints, and the scaled point goes into the
   * path, lastX/lastY and currentPoint. If the path already has content, the point is appended
   * like any other.
   */
  private void startEdge(float x, float y) {

    if (!edgePath.isEmpty()) {
      extendEdge(x, y);
    }
    else {
      edgePoints.clear();
      edgePoints.add(new Point((int) x, (int) y));
      edgePath.reset();
      edgePath.moveTo(x * scale + clippingRect.left, y * scale + clippingRect.top);
      lastX = x * scale + clippingRect.left;
      lastY = y * scale + clippingRect.top;

      currentPoint.x = lastX;
      currentPoint.y = lastY;

    }
  }

  public void setDrawColor(int color) {

    drawColor = color;
  }

  public int getDrawColor() {
    return drawColor;
  }

  /**
   * A point is added only when, scaled into clippingRect, it differs from lastX/lastY by at least
   * 4 px on either axis.
   */
  private void extendEdge(float x, float y) {
    float dx = Math.abs(x * scale + clippingRect.left - lastX);
    float dy = Math.abs(y * scale + clippingRect.top - lastY);
    // At scale 2.25, a guide step of 2 units moves 4.5 px and is kept, while a step of 1 unit
    // moves 2.25 px and is dropped.
    if (dx >= 4 || dy >= 4) {

      edgePath.lineTo(x * scale + clippingRect.left, y * scale + clippingRect.top);

      lastX = x * scale + clippingRect.left;
      lastY = y * scale + clippingRect.top;

      edgePoints.add(new Point((int) x, (int) y));
    }
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    invalidate();
  }

  public void setMode(boolean drawMode) {
    this.drawMode = drawMode;
  }

  public boolean isDrawMode() {

    return drawMode;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    return false;
  }

  public Rect getClippingRect() {
    return clippingRect;
  }

  public Path getEdgePath() {
    return edgePath;
  }

  @Override
  protected void onDetachedFromWindow() {
    // The tick stops with the view; the first draw after a re-attach posts it again.
    handler.removeCallbacks(animationTick);
    needsStart = true;
    super.onDetachedFromWindow();
  }

  /**
   * Reposts itself every 100 ms while the view is attached; each tick advances one guide point.
   */
  private Runnable animationTick = new Runnable() {

    @Override
    public void run() {
      // stepIndex goes from -1 to 0 first, so the first tick after a start or a restart begins a
      // new outline.
      stepIndex++;
      replayStep();

      handler.postDelayed(animationTick, 100);
    }
  };

  private int stepIndex = -1;

  /**
   * Steps 0 to 42 trace the 43 guide points, and step 43, equal to the array length, closes the
   * outline. At one tick per 100 ms, a cycle takes 44 ticks, about 4.4 s.
   */
  public void replayStep() {

    if (stepIndex == 0) {
      startEdge(HelpPoints.guidePoints[stepIndex][0], HelpPoints.guidePoints[stepIndex][1]);
    }
    else if (stepIndex == HelpPoints.guidePoints.length) {

      finishEdge();
    }
    else {
      extendEdge(HelpPoints.guidePoints[stepIndex][0], HelpPoints.guidePoints[stepIndex][1]);
    }
    invalidate();
  }

  /**
   * Clears the drawn outline and rewinds the counter so the next tick starts over; the tick itself
   * keeps running.
   */
  public void reset() {

    if (edgePath != null)
      edgePath.reset();

    stepIndex = -1;
  }
}
