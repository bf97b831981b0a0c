// Replacement for the colour picker library's dialog, which can't be had: an AlertDialog with a
// preview swatch and hue, saturation and brightness bars; getColor() gives the colour they make
// (always opaque).
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
    private final GradientDrawable swatch = new GradientDrawable();
    private final SeekBar hue;
    private final SeekBar saturation;
    private final SeekBar value;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        View preview = new View(context);
        swatch.setStroke(2, Color.GRAY);
        preview.setBackground(swatch);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        hue = addBar(layout, "Hue", 360, Math.round(hsv[0]));
        saturation = addBar(layout, "Saturation", 100, Math.round(hsv[1] * 100));
        value = addBar(layout, "Brightness", 100, Math.round(hsv[2] * 100));
        swatch.setColor(getColor());
        setView(layout);
    }

    private SeekBar addBar(LinearLayout layout, String label, int max, int progress) {
        TextView name = new TextView(getContext());
        name.setText(label);
        layout.addView(name);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(this);
        layout.addView(bar);
        return bar;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (value != null) {
            swatch.setColor(getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
