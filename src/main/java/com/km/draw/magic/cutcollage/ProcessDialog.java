/*
 * Modal busy indicator. Creating an instance at once shows a full-screen translucent dialog, which
 * the back button cannot cancel, with a frame animation running in it. The caller keeps the
 * instance, may change the text with setMessage, and must call dismiss to close it.
 */
package com.km.draw.magic.cutcollage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.draw.magic.R;

public class ProcessDialog {
    private Dialog dialog;
    private Activity activity;


    AnimationDrawable animation;

    public ProcessDialog(Activity activity)
    {
        this.activity=activity;
       show();
    }


    private void show() {
        dialog=new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Called before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.process_dialog,null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        ImageView imageView=(ImageView)dialog.findViewById(R.id.imageViewProcess);
        // The imageViewProcess view in the layout must hold an AnimationDrawable, or this cast
        // throws.
        animation = (AnimationDrawable) imageView.getDrawable();
        animation.setCallback(imageView);
        // setVisible with restart set to true restarts the frames, so the animation starts from
        // its first frame.
        animation.setVisible(true, true);
        animation.start();

         dialog.show();
    }


    public void dismiss() {
        if(animation!=null)
            animation.stop();
        dialog.dismiss();
    }

    public void setMessage(String message) {
        TextView textView=(TextView)dialog.findViewById(R.id.textViewMsg);
        textView.setText(message);
    }
}
