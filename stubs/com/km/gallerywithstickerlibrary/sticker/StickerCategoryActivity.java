// Replacement for the maker's sticker picker library, which is not rebuilt here: shows the
// placeholder stickers shipped in assets/stickers; a tap on one returns it, as an assets:// URI
// that Universal Image Loader reads, in the ArrayList<String> "StickerpathList".
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {
    private static final String FOLDER = "stickers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        try {
            for (final String name : getAssets().list(FOLDER)) {
                ImageView view = new ImageView(this);
                InputStream in = getAssets().open(FOLDER + "/" + name);
                view.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
                view.setPadding(16, 16, 16, 16);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add("assets://" + FOLDER + "/" + name);
                        setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
                        finish();
                    }
                });
                list.addView(view);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
