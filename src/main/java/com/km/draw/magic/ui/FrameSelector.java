/*
 * Lets the user pick one of six frames; each onFrameN handler calls applyFrame with its index.
 * applyFrame stores the index in the static selectedFrame, then builds Player.backgroundBitmap
 * from PhotoPickScreen.photoBitmap on a worker thread and starts Player with the frame index and
 * the style flag. The "isPIPStyle" extra decides whether the background is blurred. Any exception
 * is logged and reported with a toast. Ads show on creation and on back when one is loaded.
 */
package com.km.draw.magic.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.dexati.ndk.NativeBlurProcess;
import com.km.draw.magic.R;

public class FrameSelector extends AppCompatActivity {
    public static boolean pipFlag = false;
    /**
     * -1 until a frame is chosen; static, so other classes can read the last choice.
     */
    public static int selectedFrame = -1;
    boolean isPipStyle;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Defaults to false when the extra is absent, which selects the blurred background.
        isPipStyle = getIntent().getBooleanExtra("isPIPStyle", false);
        setContentView(R.layout.frameselector);
        if (AdHelper.isLoaded(getApplication())) {
            AdHelper.show();
        }
    }

    public boolean onKeyDown(int i, KeyEvent keyevent) {
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isLoaded(getApplication())) {
            AdHelper.show();
        }
        super.onBackPressed();
    }

    public void onFrame0(View v) {
        applyFrame(0);
    }

    public void onFrame1(View v) {
        applyFrame(1);

    }

    public void onFrame2(View v) {
        applyFrame(2);

    }

    public void onFrame3(View v) {
        applyFrame(3);

    }

    public void onFrame4(View v) {
        applyFrame(4);

    }

    public void onFrame5(View v) {
        applyFrame(5);

    }

    public void applyFrame(final int frame) {

        // Indeterminate wait dialog, kept open while the background bitmap is prepared.
        final ProgressDialog dialog = ProgressDialog.show(FrameSelector.this, "", getString(R.string.title_wait), true);

        dialog.show();
        selectedFrame = frame;

        // The blur runs off the main thread so the wait dialog stays responsive.
        Thread th = new Thread(new Runnable() {

            public void run() {
                try {

                    // Without PIP style, the background is PhotoPickScreen.photoBitmap passed
                    // through NativeBlurProcess.blur with radius 20. PIP style uses the photo unchanged.
                    if (!isPipStyle){
                        Player.backgroundBitmap = NativeBlurProcess.blur(PhotoPickScreen.photoBitmap, 20);
                    }
                    else {
                        Player.backgroundBitmap=PhotoPickScreen.photoBitmap;
                    }

                    dialog.dismiss();
                    Intent i = new Intent(FrameSelector.this, Player.class);
                    i.putExtra("SelectedFrame", frame);
                    i.putExtra("isPIPStyle", isPipStyle);
                    startActivity(i);
                } catch (Exception e) {
                    Log.v("KM", "Error", e);
                    dialog.dismiss();
                    // A Toast needs a thread with a Looper, so the error message goes through the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(FrameSelector.this, R.string.msg_unable_to_load, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        th.start();
    }


}
