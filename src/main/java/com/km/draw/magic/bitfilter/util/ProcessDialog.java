/*
 * Shows a full-screen, translucent, title-less dialog that can't be cancelled, with a frame
 * animation, as soon as it is constructed; dismiss stops the animation and closes it.
 */
package com.km.draw.magic.bitfilter.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.draw.magic.R;

public class ProcessDialog {
	private Activity activity;
	private Dialog progressDialog;
	AnimationDrawable animationDrawable;
	/**
	 * Must be built on the UI thread with a live Activity, because the constructor shows the
	 * dialog.
	 */
	public ProcessDialog(Activity activity) {
		super();
		this.activity = activity;
		showDialog();
	}

	private void showDialog() {
		progressDialog = new Dialog(activity, android.R.style.Theme_Translucent);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View dialogView = layoutInflater.inflate(R.layout.process_dialog, null);
		progressDialog.setContentView(dialogView);
		progressDialog.setCancelable(false);
		ImageView imageView =  (ImageView) progressDialog.findViewById(R.id.imageViewProcess);
		// The ImageView in the process_dialog layout must hold an AnimationDrawable, or this cast
		// throws.
		animationDrawable =(AnimationDrawable) imageView.getDrawable();
		// Binding the callback and making the drawable visible lets its frames advance while the
		// dialog is up.
		animationDrawable.setCallback(imageView);
		animationDrawable.setVisible(true, true);
		animationDrawable.start();
		progressDialog.show();
	}

	public void dismiss() {
		if(animationDrawable!=null){
			animationDrawable.stop();
			
		}
		progressDialog.dismiss();
	}
}
