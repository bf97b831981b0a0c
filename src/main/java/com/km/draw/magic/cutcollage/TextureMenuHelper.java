package com.km.draw.magic.cutcollage;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Fills a strip with one tile (icon over name) per entry; a tap on a tile reports that tile's
 * icon id, which is the effect id the listener switches on.
 */
public class TextureMenuHelper {

    public static void setup(Activity activity, LinearLayout container, final SelectionListener listener,
                             final int[] icons, String[] names) {
        container.removeAllViews();
        int padding = (int) (6 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.length; i++) {
            LinearLayout tile = new LinearLayout(activity);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER_HORIZONTAL);
            tile.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(icons[i]);
            tile.addView(icon);
            TextView label = new TextView(activity);
            label.setText(names[i]);
            label.setTextColor(0xFFFFFFFF);
            tile.addView(label);
            final int id = icons[i];
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(id);
                }
            });
            container.addView(tile);
        }
    }
}
