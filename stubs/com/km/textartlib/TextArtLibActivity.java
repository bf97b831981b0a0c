// Replacement for the maker's text art library, which is not rebuilt here: the typed text is drawn
// on a transparent PNG in the cache folder, whose path comes back as "textimgurl". An empty text
// is refused with a message.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textInput = new EditText(this);
        textInput.setHint("Type your text");
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        layout.addView(textInput);
        layout.addView(done);
        setContentView(layout);
    }

    private void onDone() {
        String text = textInput.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Type a text first", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(6, 3, 3, Color.BLACK);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int pad = 12;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                (int) Math.ceil(fm.descent - fm.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, pad, pad - fm.ascent, paint);
        File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the text", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
        finish();
    }
}
