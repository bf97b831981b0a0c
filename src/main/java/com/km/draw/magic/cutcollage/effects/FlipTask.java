/*
 * The progress dialog opens before the work and closes whatever the result. The flipped bitmap
 * replaces the shared one, so each flip starts from the previous flip's result, and two LEFT flips
 * give back the first orientation.
 */
package com.km.draw.magic.cutcollage.effects;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.draw.magic.cutcollage.CutConstants;
import com.km.draw.magic.cutcollage.EditActivity;
import com.km.draw.magic.cutcollage.EraseView;

/**
 * Flips SharedEffectBitmap.bitmap off the UI thread, publishes the result as the shared and the
 * advance-cut bitmap, and shows it in the edit view.
 */
public class FlipTask extends AsyncTask<Void, Void, Bitmap> {
    private final EraseView eraseView;
    private final EditActivity activity;
    private final FlipDirection direction;

    public FlipTask(EraseView eraseView, EditActivity activity, FlipDirection direction) {
        this.eraseView = eraseView;
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap source = SharedEffectBitmap.bitmap;
        if (source == null || source.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Scale -1 on x mirrors the columns (LEFT) and -1 on y mirrors the rows; createBitmap
        // moves the mirrored result back to the origin.
        if (direction == FlipDirection.LEFT) {
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // Running out of memory gives null, which onPostExecute takes as no change.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        activity.progressDialog.dismiss();
        if (result != null) {
            SharedEffectBitmap.bitmap = result;
            CutConstants.advanceCutBitmap = result;
            // Being a new bitmap rather than the cut, it is shown as an effect and pushed onto the
            // undo history.
            eraseView.setEffectBitmap(result);
        }
    }
}
