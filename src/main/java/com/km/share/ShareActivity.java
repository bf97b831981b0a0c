/*
 * Shows an image whose file path arrives in the launching intent's "imageUrl" extra, and lets the
 * user share it or delete it. onCreate stores that path in imagePath, previews the image, and
 * hides the row for each target package the package manager does not report as installed. Click
 * handlers then call the matching share method. Each share method wraps the file in a FileProvider
 * content URI, grants read access to it and, when it finds a matching handler, pins the send
 * intent to that target package. The share and delete actions need imagePath to be non-null and do
 * nothing when it is null.
 */
package com.km.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.ads.AdHelper;

import java.io.File;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent extra and not reassigned anywhere else in this class.
     * Every share method and the delete dialog's listener read it when they run.
     */
    private String imagePath;

    /**
     * Rows for the five share targets. onCreate looks them up before it calls updateShareButtons,
     * which assumes they are non-null.
     */
    private LinearLayout facebookLayout;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout snapchatLayout;

    /**
     * The steps run in a fixed order. The layout must be set before any findViewById call, and all
     * five rows must be assigned before updateShareButtons toggles their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.share_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the previous line, so it is
        // non-null here.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView imageHolder = (ImageView) findViewById(R.id.iv);

        Intent intent = getIntent();
        // This is null when the launcher sent no "imageUrl" extra. In that case no preview is set,
        // and the share and delete actions later become no-ops.
        imagePath = intent.getStringExtra("imageUrl");

        if (imagePath != null) {
            // Any failure while loading the preview is only logged. The screen still opens with
            // its share buttons.
            try {
                imageHolder.setImageURI(Uri.fromFile(new File(imagePath)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        facebookLayout = (LinearLayout) findViewById(R.id.lyt_fb);
        instagramLayout = (LinearLayout) findViewById(R.id.lyt_insta);
        twitterLayout = (LinearLayout) findViewById(R.id.lyt_twitter);
        whatsappLayout = (LinearLayout) findViewById(R.id.lyt_whatsapp);
        snapchatLayout = (LinearLayout) findViewById(R.id.lyt_snapchat);

        // Visibility is decided only here. Installing or removing a target app while this screen
        // is open has no effect until the activity is created again.
        updateShareButtons();
        com.km.dialog.DialogHelper.show(this, R.style.Theme_AppCompat_Light_Dialog);
        // AdHelper.show is called only when AdHelper.isReady returns true for the application.
        if (AdHelper.isReady(getApplication())) {
            AdHelper.show();
        }
    }

    @Override
    public void onBackPressed() {
        // This is the same readiness check as in onCreate. It runs before the default back
        // handling, which finishes the activity.
        if (AdHelper.isReady(getApplication())) {
            AdHelper.show();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_screen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The close item and the home arrow both go through onBackPressed, so they get the same check
     * and then finish. The delete item only opens the confirmation dialog. The value from super is
     * returned for every item, including the ones handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_close) {
            onBackPressed();
        } else if (id == R.id.action_delete) {
            showDeleteDialog();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A row is VISIBLE when its is...Installed check returns true and GONE otherwise. GONE rows
     * take up no space in their layout.
     */
    public void updateShareButtons() {

        if (isFacebookInstalled()) {
            facebookLayout.setVisibility(View.VISIBLE);
        } else {
            facebookLayout.setVisibility(View.GONE);
        }

        if (isInstagramInstalled()) {
            instagramLayout.setVisibility(View.VISIBLE);
        } else {
            instagramLayout.setVisibility(View.GONE);
        }

        if (isTwitterInstalled()) {
            twitterLayout.setVisibility(View.VISIBLE);
        } else {
            twitterLayout.setVisibility(View.GONE);
        }

        if (isWhatsappInstalled()) {
            whatsappLayout.setVisibility(View.VISIBLE);
        } else {
            whatsappLayout.setVisibility(View.GONE);
        }

        if (isSnapchatInstalled()) {
            snapchatLayout.setVisibility(View.VISIBLE);
        } else {
            snapchatLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true exactly when getPackageInfo finds "com.facebook.katana"; a
     * NameNotFoundException means the package is not installed. The result is boxed as a Boolean
     * but is never null. The other four is...Installed methods follow the same pattern, each with
     * its own package name.
     */
    public Boolean isFacebookInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds an ACTION_SEND intent that carries the image as EXTRA_STREAM. The text is the prefix
     * string, " : ", the app name, and a store link built from this app's package name. Every
     * exception is caught and only logged. That includes a path outside the provider's configured
     * roots (from getUriForFile) and a missing handler (from startActivity).
     */
    public void shareToFacebook() {
        if (imagePath != null) {
            try {
                File file = new File(imagePath);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The authority is the application package name plus ".fileProvider". It must
                // match the FileProvider declared for this app, or getUriForFile throws.
                Uri screenshotUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileProvider", file);

                // Without this grant, the receiving app could not open the content URI.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) +
                        " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sharingIntent, 0);
                // The loop stops at the first listed activity whose lowercased package starts with
                // "com.facebook.katana" or "com.facebook.orca", so whichever of the two comes
                // first wins. If neither appears, the intent stays implicit and the system
                // resolves a handler itself.
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        sharingIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
                        sharingIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                // FLAG_ACTIVITY_NEW_TASK, set earlier, starts the receiving activity in a separate
                // task instead of on top of this one.
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean isTwitterInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds the same intent as shareToFacebook. It is pinned only when a listed package starts
     * with "com.twitter.android".
     */
    public void shareToTwitter() {
        if (imagePath != null) {
            try {
                File file = new File(imagePath);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri screenshotUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileProvider", file);

                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) +
                        " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sharingIntent, 0);
                // A prefix match accepts any package whose name begins with the target string, and
                // the first such package in the list is used.
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
                        sharingIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean isInstagramInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds the same intent as the other share methods. It is pinned only when a listed package
     * starts with "com.instagram.android".
     */
    public void shareToInstagram() {
        if (imagePath != null) {
            try {
                File file = new File(imagePath);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri screenshotUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileProvider", file);

                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) +
                        " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sharingIntent, 0);
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                        sharingIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean isWhatsappInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds the same intent as the other share methods. It is pinned only when a listed package
     * starts with "com.whatsapp".
     */
    public void shareToWhatsapp() {
        if (imagePath != null) {
            try {
                File file = new File(imagePath);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri screenshotUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileProvider", file);

                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) +
                        " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sharingIntent, 0);
                for (ResolveInfo info : resInfo) {
                    // This prefix is shorter than the others, so any installed package whose name
                    // extends "com.whatsapp" also matches. Whichever such package is listed first
                    // receives the share.
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
                        sharingIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Boolean isSnapchatInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds the same intent as the other share methods. It is pinned only when a listed package
     * starts with "com.snapchat.android".
     */
    public void shareToSnapchat() {
        if (imagePath != null) {
            try {
                File file = new File(imagePath);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri screenshotUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileProvider", file);

                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) +
                        " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sharingIntent, 0);
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
                        sharingIntent.setPackage(info.activityInfo.packageName);
                        break;
                    }
                }
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onShareClick(View v) {
        if (imagePath != null) {
            try {
                File file = new File(imagePath);

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri screenshotUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileProvider", file);

                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) +
                        " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                sharingIntent.setType("image/*");
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The View argument is unused. Each of these handlers only forwards to its share method, which
     * does its own null check.
     */
    public void onFbClick(View v) {
        shareToFacebook();
    }

    public void onInstaClick(View v) {
        shareToInstagram();
    }

    public void onTwitterClick(View v) {
        shareToTwitter();
    }

    public void onWhatsappClick(View v) {
        shareToWhatsapp();
    }

    public void onSnapchatClick(View v) {
        shareToSnapchat();
    }

    /**
     * The delete action uses imagePath as given in the launching intent, and like the share
     * actions does nothing when it is null.
     */
    public void showDeleteDialog() {
        if (imagePath == null) return;
        // Only the positive button does anything. The negative button has a null listener, so it
        // just dismisses the dialog.
        new AlertDialog.Builder(this, R.style.share_activity_AlertDialogStyle)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getString(R.string.share_activity_delete_dialog_title))
                .setMessage(getString(R.string.share_activity_delete_dialog_delete_msg))
                .setPositiveButton(getString(R.string.share_activity_delete_dialog_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // imagePath is read when the button is pressed, through the
                                // enclosing activity. The null check above ran when the dialog was
                                // built.
                                File toBeDeleted = new File(imagePath);
                                // delete returns false when the file is missing or cannot be
                                // removed. The MediaStore cleanup below runs in either case.
                                boolean deleted = toBeDeleted.delete();
                                // Removes MediaStore rows whose DATA column equals the path string
                                // exactly. If no row matches, nothing is removed and no error is
                                // raised.
                                getApplicationContext().getContentResolver().delete(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.MediaColumns.DATA + "=?",
                                        new String[]{imagePath});

                                // Observers are notified on the FileProvider URI built for the
                                // same file. If getUriForFile throws here, the exception escapes
                                // the listener and the toast and finish below are skipped.
                                getApplicationContext().getContentResolver().notifyChange(
                                        FileProvider.getUriForFile(getBaseContext(),
                                        getApplicationContext().getPackageName() + ".fileProvider", toBeDeleted), null);

                                // The activity finishes only when the file itself was deleted.
                                // Otherwise the dialog closes with no message and this screen
                                // stays open.
                                if (deleted) {
                                    Toast.makeText(ShareActivity.this, getString(R.string.share_activity_delete_dialog_delete_confirmation), Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.share_activity_delete_dialog_no), null).show();
    }

}
