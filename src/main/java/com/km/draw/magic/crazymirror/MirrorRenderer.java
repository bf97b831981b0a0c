/*
 * Builds a mirror-scene image from a template by copying the background onto a new ARGB_8888
 * bitmap of the same size. A copy of the face is then drawn into each template rectangle: left
 * rectangles get the face as it is and right rectangles get a flipped copy. Each copy is sized by
 * the rectangle's height, and its opacity rises step by step through that side's rectangles. The
 * distance offset accumulates per rectangle, so successive copies drift further apart.
 * composeMirror recycles the background and the face it is given.
 */
package com.km.draw.magic.crazymirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.km.draw.magic.crazymirror.mirror.MirrorInfo;
import com.km.draw.magic.crazymirror.mirror.MirrorRect;
import com.km.draw.magic.cutcollage.BitmapUtils;

import java.util.StringTokenizer;

public class MirrorRenderer {
    /**
     * A -1 x-scale flips the image left to right; createBitmap with this matrix returns a bitmap
     * of the same width and height.
     */
    public static Bitmap mirrorHorizontal(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    // Parses "left right top bottom"
    private static RectF parseRect(String string) {
        // Any token count other than four leaves the rectangle all zeros, and a non-integer token
        // throws NumberFormatException. For example, "10 110 20 220" gives left 10, right 110, top
        // 20 and bottom 220.
        RectF frame = new RectF();
        StringTokenizer stringTokenizer = new StringTokenizer(string, " ");
        if (stringTokenizer.countTokens() == 4) {
            frame.left = Integer.valueOf(stringTokenizer.nextToken()).intValue();
            frame.right = Integer.valueOf(stringTokenizer.nextToken()).intValue();
            frame.top = Integer.valueOf(stringTokenizer.nextToken()).intValue();
            frame.bottom = Integer.valueOf(stringTokenizer.nextToken()).intValue();
        }
        return frame;
    }

    /**
     * The template needs at least one left rectangle: the left alpha step divides by that count,
     * and the final recycle needs a drawn copy.
     */
    public static Bitmap composeMirror(MirrorInfo mirror, Bitmap background, Bitmap face, float distanceOffset) {
        float offsetLeft = 0;
        float offsetRight = 0;
        int leftCount = 0;

        Rect rect = new Rect(0, 0, background.getWidth(), background.getHeight());
        RectF faceRect = new RectF(0, 0, face.getWidth(), face.getHeight());
        Bitmap creation = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(creation);
        Bitmap currentFace = null;
        canvas.drawBitmap(background, 0, 0, null);
        background.recycle();

        Bitmap mirrorFace = MirrorRenderer.mirrorHorizontal(face);

        for (MirrorRect rectObject : mirror.rects) {
            if (rectObject.type.equals("left")) {
                leftCount++;
            }
        }

        // Rectangles of any other type count toward this right total for the alpha step, but
        // neither branch draws them.
        int rightcount = mirror.rects.size() - leftCount;
        int alpha_left = 0;
        // Integer division splits 250 evenly: three left rectangles give a step of 83, so they are
        // drawn at alpha 83, 166 and 249.
        int leftStep = 250 / leftCount;

        int alpha_right = 0;
        int step = 0;
        if (rightcount > 0) {
            step = 250 / rightcount;
        }
        for (MirrorRect rectObject : mirror.rects) {
            if (rectObject.type.equals("left")) {
                RectF localRect = MirrorRenderer.parseRect(rectObject.position);
                RectF localFaceRect = new RectF(faceRect);
                // scaleX is the ratio of rectangle height to face height, and the face copy is
                // requested at the rectangle's height.
                float scaleX = localRect.height() / localFaceRect.height();
                // The offset grows by distanceOffset per left rectangle: with an offset of 10, the
                // first copy shifts 10 pixels left and the second shifts 20.
                offsetLeft = offsetLeft + distanceOffset;
                float x = localRect.left - offsetLeft;
                localFaceRect.set(x, localRect.top, x + scaleX * localRect.width(), localRect.bottom);
                currentFace = BitmapUtils.scaleToHeight(face, (int) localFaceRect.height());
                Matrix matrix = new Matrix();
                alpha_left = alpha_left + leftStep;
                Paint alphaPaint = new Paint();
                alphaPaint.setAlpha(alpha_left);
                matrix.setRectToRect(localFaceRect, localRect, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(currentFace, localFaceRect.left, localFaceRect.top, alphaPaint);
            } else if (rectObject.type.equals("right")) {
                RectF localRect = MirrorRenderer.parseRect(rectObject.position);
                RectF localFaceRect = new RectF(faceRect);
                float scaleX = localRect.height() / localFaceRect.height();
                // Right copies move the opposite way: with an offset of 10, the second right copy
                // ends 20 pixels past its rectangle's right edge.
                offsetRight = offsetRight + distanceOffset;
                float faceWidth = localRect.width() * scaleX;
                float x = localRect.right;
                localFaceRect.set(localRect.right - faceWidth, localRect.top, x + offsetRight, localRect.bottom);
                currentFace = BitmapUtils.scaleToHeight(mirrorFace, (int) localFaceRect.height());
                alpha_right = alpha_right + step;
                Paint alphaPaint = new Paint();
                alphaPaint.setAlpha(alpha_right);
                Matrix matrix = new Matrix();
                matrix.setRectToRect(localFaceRect, localRect, Matrix.ScaleToFit.CENTER);
                // Subtracting the scaled width right-aligns the copy to localFaceRect.right, which
                // already includes the accumulated right offset.
                canvas.drawBitmap(currentFace, localFaceRect.right - currentFace.getWidth(), localFaceRect.top, alphaPaint);
            }
        }
        // The caller's face and the flipped copy are recycled here, so only the returned composite
        // stays usable.
        face.recycle();
        mirrorFace.recycle();
        currentFace.recycle();

        return creation;
    }
}
