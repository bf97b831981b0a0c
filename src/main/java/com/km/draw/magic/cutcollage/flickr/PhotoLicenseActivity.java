/*
 * Shows a license page in a WebView with JavaScript enabled; the page address comes from the
 * launching intent's "license" extra, and the close handler just finishes the activity.
 */
package com.km.draw.magic.cutcollage.flickr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.km.draw.magic.R;

public class PhotoLicenseActivity extends AppCompatActivity
{
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_license);

        // Get the webView.
        webView = (WebView) findViewById(R.id.webview_license);
        webView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript.
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        String source = getIntent().getStringExtra("license");

        // With no extra, the WebView stays blank instead of loading anything.
        if(source != null)
        {
            webView.loadUrl(source);
        }
    }

    /**
     * Closes the license.
     */
    public void onClickClose(View view)
    {
        finish();
    }

}
