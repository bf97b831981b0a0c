/*
 * Rebuilds a LinearLayout as a list of effect items, one per preview drawable, each showing that
 * drawable and its matching label. Each item's view id is set to its drawable resource id, and a
 * click hands that id to the listener, so callers identify the chosen effect by its preview
 * resource.
 */
package com.km.draw.magic.bitfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.draw.magic.R;

public class EffectListBuilder {
	/**
	 * Fills the layout with one clickable item per effect preview
	 */

	public static void populate(Context context, LinearLayout ll_effect_list, final OnEffectSelectedListener listener, final int[] svgPreviewIds, final String[] texNames) {
		float texSize = context.getResources().getDimension(R.dimen.texture_view_size);
		// Clearing first makes a repeated call replace the list instead of appending to it.
		ll_effect_list.removeAllViews();
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// texNames is read with the same index, so it must be at least as long as svgPreviewIds.
		for (int i = 0; i < svgPreviewIds.length; i++) {

			// fetch view detail
			final View itemView = mInflater.inflate(R.layout.layout_effect_item, null);
			ImageView iv_category_icon = (ImageView) itemView.findViewById(R.id.imageViewCategoryIcon);
			TextView tv_cat_name = (TextView) itemView.findViewById(R.id.textView_cat_name);

			iv_category_icon.setImageResource(svgPreviewIds[i]);
		
			tv_cat_name.setText(texNames[i]);

			// set id
			itemView.setId(svgPreviewIds[i]);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onEffectSelected(itemView.getId());

				}
			});
			ll_effect_list.addView(itemView);
		}
	}

}
