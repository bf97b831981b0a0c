/*
 * Shows a full-screen, translucent busy dialog with a frame animation as soon as it is
 * constructed. The caller must end it with dismiss, and setMessage changes its text while it
 * shows.
 */
package com.km.draw.magic.crazymirror.mirror;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.draw.magic.R;

public class ProcessDialog {
	private Activity activity;
	private Dialog dialog;
	AnimationDrawable animation;

	public ProcessDialog(Activity activity) {
		this.activity = activity;
		showDialog();
	}

	private void showDialog() {
		dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = activity.getLayoutInflater().inflate(R.layout.c_process_dialog, null);
		dialog.setContentView(dialogView);
		// Back presses cannot close the dialog, so only dismiss removes it.
		dialog.setCancelable(false);
		ImageView imgProcess = (ImageView)dialog.findViewById(R.id.imageViewProcess);
		// The layout's image must hold an AnimationDrawable, or this cast fails.
		animation = (AnimationDrawable)imgProcess.getDrawable();
		animation.setCallback(imgProcess);
		animation.setVisible(true, true);
		animation.start();
		dialog.show();
	}
	
	public void dismiss(){
		if(animation!=null)
			animation.stop();
		dialog.dismiss();
	}

	public void setMessage(String msg){
		((TextView)dialog.findViewById(R.id.textViewMsg)).setText(msg);
	}
}
