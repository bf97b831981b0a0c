/*
 * Lists the PNG images saved in the cut-out folder as a grid, newest first, each labelled with its
 * modification time. Every onResume rebuilds the list from disk through loadImages and attaches a
 * fresh EffectAdapter; if nothing is found, the activity finishes. The "isMirror" intent extra,
 * read once in onCreate, decides whether a tapped image opens CrazyMirrorActivity or
 * AdvancedImageDisplayScreen. Either way the adapter's image cache is cleared and this activity
 * finishes, so it does not stay on the back stack.
 */
package com.km.draw.magic.cutcollage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.crazymirror.CrazyMirrorActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends AppCompatActivity
{
	/**
	 * Twelve-hour format with an AM/PM marker; for example, a file modified on March 3 at 14:05
	 * shows as "Mar 03 02:05 PM" in an English locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd hh:mm aaa");


	/**
	 * Read from the display in onCreate and handed to each EffectAdapter built in onResume.
	 */
	private int screenHeight;
	private GridView gridView;
	private ArrayList<GalleryItem> imageItems;
	private boolean mirrorMode = false;
	private TextView hintText;

	private EffectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageItems = new ArrayList<GalleryItem>();
		setContentView(R.layout.editgrid);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Defaults to false, which routes taps to the image display screen.
		mirrorMode = getIntent().getBooleanExtra("isMirror", false);
		hintText = (TextView) findViewById(R.id.text);
		if(mirrorMode)
			hintText.setText(R.string.image_selection_for_replicate_mirror);

		if(AdHelper.isInterstitialAvailable(getApplication())){
			AdHelper.showInterstitial();
		}
	}

	@Override
	public void onBackPressed() {
		if(AdHelper.isInterstitialAvailable(getApplication())){
			AdHelper.showInterstitial();
		}
		super.onBackPressed();
	}

	private void loadImages()
	{
		// Starts from an empty list, so a missing folder or a failed listing leaves zero items,
		// which onResume treats as nothing to show.
		imageItems = new ArrayList<GalleryItem>();

		File f = new File(CutConstants.cutFolderPath);
		Log.v("KM", "exist :" + f.exists());
		if (f.exists())
		{
			File[] files = f.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.toLowerCase().endsWith(".png");
				}
			});
			// listFiles returns null when the path cannot be listed as a directory.
			if (files == null)
			{
				return;
			}
			// newest first
			Arrays.sort(files, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					return compareByDate((File)o1, (File)o2);
				}

				public int compareByDate(File file1, File file2)
				{
					// Comparing file2 against file1 reverses the natural order: for timestamps 100
					// and 200, the file stamped 200 sorts first.
					return Long.valueOf(file2.lastModified()).compareTo(Long.valueOf(file1.lastModified()));
				}
			});

			for (int i = 0; i < files.length; i++)
			{
				// If parsing or formatting throws, the label falls back to this raw millisecond
				// string.
				String dateString = String.valueOf(files[i].lastModified());
				try
				{
					Date date = new Date(Long.parseLong(dateString));
					dateString = DATE_FORMAT.format(date);
				}
				catch (Exception exce)
				{
					Log.v("KM", "error Formatting", exce);
				}
				imageItems.add(new GalleryItem(dateString, files[i].getAbsolutePath()));

			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		long start = System.currentTimeMillis();
		// Reloading on every resume picks up images saved or removed while this screen was hidden.
		loadImages();
		gridView = (GridView)findViewById(R.id.gridView);
		TextView noItemfound = (TextView)findViewById(R.id.textWarn);
		Log.v("KM", "Total Items = " + imageItems.size());
		if (imageItems.size() > 0)
		{
			noItemfound.setVisibility(View.GONE);
			adapter = new EffectAdapter(this, R.layout.row_grid, imageItems, screenHeight);

			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					Log.v("KM", "selected :" + position);
					// The adapter's imageLoader may be null, so it is checked before its cache is
					// cleared on the way to the next screen.
					if(adapter.imageLoader!=null){
						adapter.imageLoader.clearCache();
					}
					if(mirrorMode)
					{
						Intent intent = new Intent(EditGalleryActivity.this, CrazyMirrorActivity.class);
						// The mirror screen receives the path under "path", while the display
						// screen receives it under "imgPath".
						intent.putExtra("path", imageItems.get(position).getPath());
						startActivity(intent);
						finish();
					}else {
						Intent intent = new Intent(EditGalleryActivity.this,AdvancedImageDisplayScreen.class);
						intent.putExtra("imgPath", imageItems.get(position).getPath());
						Log.e("AD - EditGallery", imageItems.get(position).getPath()+"");
						startActivity(intent);
						finish();
					}

				}
			});
		}
		else
		{
			gridView.setVisibility(View.GONE);
			noItemfound.setVisibility(View.VISIBLE);
			// With no images, the activity closes straight away.
			finish();
		}
		long end = System.currentTimeMillis();
		Log.v("KM", "Time Taken ms=" + (end - start));

	}

	@Override
	protected void onDestroy() {
		// The adapter is only created when images were found, hence the null check.
		if(adapter!=null && adapter.imageLoader!=null)
			adapter.imageLoader.clearCache();
		super.onDestroy();
	}
}
