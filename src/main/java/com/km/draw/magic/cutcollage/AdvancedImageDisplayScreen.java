/*
 * Displays a saved image, whose path arrives as the "imgPath" extra, through an ImageDisplayer
 * sized to the screen, below a tools panel that onClickTools shows and hides. The click handlers
 * act on that one file. onEdit waits for CutActivity.isIdle, polling through editHandler behind a
 * progress dialog, then opens EditActivity. onMoveGallery and onDelete ask for confirmation first
 * and then end the activity, and onShare hands the file to other apps. An ad may show on create
 * and again on back.
 */
package com.km.draw.magic.cutcollage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.cutcollage.display.ImageDisplayer;

import java.io.File;

public class AdvancedImageDisplayScreen extends AppCompatActivity {
	
	private ImageView imageView;
	String imagePath;
	private int screenWidth, screenHeight;
	ImageDisplayer displayer;
	LinearLayout toolsLayout;
	private ProcessDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedimagescreen);
		
		// The screen size is read first because the ImageDisplayer is created with that width and
		// height.
		readScreenSize();
		
		imageView = (ImageView)findViewById(R.id.imageview_showimage);
		toolsLayout  = (LinearLayout)findViewById(R.id.popupLayoutOption);
		toolsLayout.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imgPath");
		
		displayer = new ImageDisplayer(this, screenWidth, screenHeight);
		displayer.display(imagePath, imageView);
		
		if(AdHelper.shouldShowAd(getApplication()))
			AdHelper.showAd();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// The ad is offered before super finishes the activity.
		if(AdHelper.shouldShowAd(getApplication()))
			AdHelper.showAd();
		super.onBackPressed();
	}
	private void readScreenSize() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	 	DisplayMetrics metrics = new DisplayMetrics();
	 	wm.getDefaultDisplay().getMetrics(metrics);
	 	screenWidth = metrics.widthPixels;
	  	screenHeight = metrics.heightPixels;
	}
	@Override
	protected void onDestroy() {
		// Both caches are released before the System.gc call, so that collection can reclaim them.
		if(imageView!=null) {
			imageView.destroyDrawingCache();
			imageView=null;
		}
		
		if(displayer!=null)
			displayer.clearCache();
		
		System.gc();
		super.onDestroy();		
	}
		
	/**
	 * Re-runs onEdit through the main thread's queue, so onEdit keeps polling CutActivity.isIdle
	 * every 100 ms while the progress dialog shows.
	 */
	private Handler editHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			onEdit(null);
			return true;
		}
	});
	
	/**
	 * When CutActivity.isIdle is true, this opens EditActivity with the path as "editimagepath",
	 * drops any progress dialog and finishes. Otherwise it shows one dialog, reused across
	 * retries, and tries again 100 ms later. If isIdle turns true at 250 ms, the attempts at about
	 * 0, 100 and 200 ms wait, and the one near 300 ms opens the editor.
	 */
	public void onEdit(View view) {
		
		if(CutActivity.isIdle) {
			Intent cut = new Intent(this, EditActivity.class);
			cut.putExtra("editimagepath", imagePath);
			startActivity(cut);
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog=null;
			}
			finish();
		}
		else {
			if(progressDialog==null)
				progressDialog = new ProcessDialog(this);
			progressDialog.setMessage(getString(R.string.title_preparing));
			// The message code is never read: editHandler's callback reruns onEdit for any
			// message.
			editHandler.sendEmptyMessageDelayed(10, 100);
		}
	}
	
	public void onClickTools(View view) {
		
		if(toolsLayout.getVisibility()==View.VISIBLE)
			toolsLayout.setVisibility(View.GONE);
		else
			toolsLayout.setVisibility(View.VISIBLE);
	}
	
	public void onMoveGallery(View view) {
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_move_to_gallery)
		.setMessage(R.string.title_confirm_move)
		.setPositiveButton(getString(R.string.title_yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				File original = new File(imagePath);
				File moveFile = new File(getCameraDirectory(), original.getName());
				// Only a successful move triggers the media scan broadcast and the message; the
				// activity finishes either way.
				if(original.renameTo(moveFile)) {
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(moveFile));
					AdvancedImageDisplayScreen.this.sendBroadcast(intent);
					Toast.makeText(AdvancedImageDisplayScreen.this, R.string.title_adv_edit_move_to_gallery, Toast.LENGTH_SHORT).show();
				}
				
				finish();
			}
		})
		.setNegativeButton(getString(R.string.title_no), null)
		.show();
	}
	
	/**
	 * Picks where a moved image goes: DCIM/Camera if it exists as a folder, otherwise the DCIM
	 * subfolder with the most entries, otherwise the public Pictures folder. For example,
	 * subfolders A with 3 entries, B with 7 and .thumbnails with 50 give B. The strict comparison
	 * means empty folders are never chosen, and on a tie the first one listed wins.
	 */
	public File getCameraDirectory() {
		File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDir = new File(dcimDir, "Camera");
		if(cameraDir.exists() && cameraDir.isDirectory()) {
			return cameraDir;
		} else {

			int maxFiles = 0;
			File targetDir=null;
			File[] dirs = dcimDir.listFiles();
			if(dirs!=null && dirs.length>0) {
				for(File dir:dirs) {
					// pick the fullest folder, skipping thumbnails and Facebook
					if(dir.isDirectory() && dir.listFiles().length>maxFiles
							&& !dir.getName().equalsIgnoreCase(".thumbnails") && !dir.getName().equalsIgnoreCase("Facebook")) {
						maxFiles = dir.listFiles().length;
						targetDir = dir;
					}
				}
			}
			
			if(targetDir!=null) {
				return targetDir;
			}
		}
		
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	}
	
	public void onShare(View view) {
		
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			// The authority must match a FileProvider declared for this app, and the read grant
			// lets the receiving app open the content URI. Any failure is only logged.
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(imagePath)));
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(share, "My Photo"));
		}
		catch(Exception ex){
			Log.v("ExampleApp", getString(R.string.title_error_sharing));
		}
	}
	
	public void onDelete(View view) {
		
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.title_delete_file)
		.setMessage(R.string.title_confirm_delete)
		.setPositiveButton(getString(R.string.title_yes), new DialogInterface.OnClickListener() {
		    
			public void onClick(DialogInterface dialog, int which) {
				
				File file = new File(imagePath);
		        boolean result = file.delete();
		        
		        // Sibling files are found by name: the extension is stripped, every occurrence of
		        // CutConstants.trimmedSuffix is removed, and then croppedSuffix or originalSuffix
		        // plus ".png" is appended inside advanceCutFolderPath.
		        String withoutExtension = file.getName().substring(0, file.getName().lastIndexOf("."));
		        String baseName = withoutExtension.replace(CutConstants.trimmedSuffix, "");
		        		
	        	File cropped = new File(CutConstants.advanceCutFolderPath+File.separatorChar+baseName+CutConstants.croppedSuffix+".png");
	        	File originalfile = new File(CutConstants.advanceCutFolderPath+File.separatorChar+baseName+CutConstants.originalSuffix+".png");
	        	if(cropped.exists())
	        		cropped.delete();
	        	if(originalfile.exists())
	        		originalfile.delete();
	        	
	        	// The toast reports only the shown file's deletion; the siblings are removed
	        	// quietly, and the activity finishes regardless.
	        	if(result)
	        		Toast.makeText(AdvancedImageDisplayScreen.this, R.string.title_prev_photo_delete, Toast.LENGTH_SHORT).show();
	        	finish();
			}
		})
		.setNegativeButton(getString(R.string.title_no), null)
		.show();
	}
	
	
}
