/*
 * Binds GalleryItem entries to list rows that show a title and an image loaded by path through an
 * ImageDisplayer. Rows are reused: the ViewHolder stored in a row's tag lets each bind skip the
 * findViewById lookups.
 */
package com.km.draw.magic.cutcollage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.draw.magic.R;
import com.km.draw.magic.cutcollage.display.ImageDisplayer;

import java.util.ArrayList;

public class EffectAdapter extends ArrayAdapter<GalleryItem> {
	private Context context;
	private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
	private int layoutResId;

	public ImageDisplayer imageLoader;
	private int itemHeight;

	/**
	 * context must be an Activity, because getView casts it to get the layout inflater.
	 */
	public EffectAdapter(Context context,int layoutResId,ArrayList<GalleryItem> items,int itemHeight)
	{
		super(context,layoutResId,items);
		this.layoutResId=layoutResId;
		this.context=context;
		this.items = items;
		this.itemHeight=itemHeight;
		imageLoader = new ImageDisplayer(context, 200, 200);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if(row == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResId, parent, false);

			holder = new ViewHolder();
			holder.titleView = (TextView)row.findViewById(R.id.text);
			holder.imageView = (ImageView)row.findViewById(R.id.image);

			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}

		GalleryItem item = items.get(position);
		holder.titleView.setText(item.getTitle());

		// Any failure while loading is ignored, and the image view keeps whatever it last showed;
		// in a reused row that is another item's picture.
		try{
			imageLoader.display(item.getPath(), holder.imageView);
		}catch(Exception e)
		{

		}

		// Each row is a quarter of itemHeight (800 gives 200 px rows), and the height is set again
		// on every bind.
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight/4));
		
		return row;
	}

	static class ViewHolder
	{
		TextView titleView;
		ImageView imageView;
	}

}
