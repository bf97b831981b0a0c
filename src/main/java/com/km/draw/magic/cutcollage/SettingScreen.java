/*
 * Settings screen for two magnify switches and a colour. refreshCheckboxes reads PrefsUtils and
 * shows an on or off image for each switch, plus the stored colour as a swatch. onClickImageView
 * flips the matching preference and then refreshes. The colour is stored only when OK is pressed
 * in the picker, which also updates the swatch, and Cancel leaves the stored colour as it was. Ads
 * are shown when the screen opens and when back is pressed, if AdHelper reports them as available.
 */
package com.km.draw.magic.cutcollage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dexati.ads.AdHelper;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.draw.magic.R;

public class SettingScreen extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);
        // Must run after setContentView, because it looks up image views in that layout.
        refreshCheckboxes();

        if (AdHelper.isAvailable(getApplication())) {
            AdHelper.show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key through unchanged.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        if (AdHelper.isAvailable(getApplication())) {
            AdHelper.show();
        }
        super.onBackPressed();
    }
    private void refreshCheckboxes()
    {
        // The image is the only place the switch state appears; each refresh reads it from the
        // stored preference.
        if (PrefsUtils.isCutMagnifyEnabled(this))
        {
            ImageView imageView=((ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut));
            imageView.setImageResource(R.drawable.btn_on);
        }
        else
        {
            ImageView imageView=((ImageView)findViewById(R.id.imageview_checkbox_mgnify_cut));
            imageView.setImageResource(R.drawable.btn_off);
        }

        if (PrefsUtils.isAdvanceEditMagnifyEnabled(this))
        {
            ImageView imageView=((ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit));
            imageView.setImageResource(R.drawable.btn_on);
        }
        else
        {
            ImageView imageView=((ImageView)findViewById(R.id.imageview_checkbox_mgnify_adv_edit));
            imageView.setImageResource(R.drawable.btn_off);
        }

        // Uses the application context, which resolves to the same preferences file as the
        // activity.
        setColorPreview(PrefsUtils.getColor(getApplicationContext()));
    }

    /**
     * Takes the clicked View so one handler can serve all three image views, which are told apart
     * by id; an id not listed here only triggers the refresh.
     */
    public void onClickImageView(View v)
    {
        switch (v.getId())
        {
            case R.id.imageview_checkbox_mgnify_cut:
                // The toggle reads the stored value and writes its opposite, so the stored
                // preference is the only copy of the state.
                if (PrefsUtils.isCutMagnifyEnabled(this))
                    PrefsUtils.setCutMagnifyEnabled(this, false);
                else
                    PrefsUtils.setCutMagnifyEnabled(this, true);
                break;
            case R.id.imageview_checkbox_mgnify_adv_edit:
                if (PrefsUtils.isAdvanceEditMagnifyEnabled(this))
                    PrefsUtils.setAdvanceEditMagnifyEnabled(this, false);
                else
                    PrefsUtils.setAdvanceEditMagnifyEnabled(this, true);
                break;

            case R.id.imageview_current_color:
                // The picker is only opened here; refreshCheckboxes below runs at once, before a
                // colour is chosen, and the swatch changes later, in the OK callback.
                showColorPicker();
                break;
        }
        refreshCheckboxes();
    }

    public void showColorPicker()
    {
        // Opens on the stored colour, so pressing OK without a change writes the same colour back.
        final  ColorPickerDialog picker= new ColorPickerDialog(this,
                PrefsUtils.getColor(this));
        picker.setTitle(getString(R.string.msg_pick_color));
        picker.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Saves first and then reads back from preferences to paint the swatch, so
                        // the swatch shows what was actually stored.
                        PrefsUtils.setColor(SettingScreen.this, picker.getColor());
                        setColorPreview(PrefsUtils.getColor(getApplicationContext()));

                    }
                });


        picker.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    // Does nothing, so the stored colour stays as it was.
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });




        picker.show();

    }

    private void setColorPreview(int color)
    {
        ImageView imageView=((ImageView)findViewById(R.id.imageview_current_color));
        // The colour is set as the view's background, so the swatch fills the image view's bounds.
        imageView.setBackgroundColor(color);
    }
}
