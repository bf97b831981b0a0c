// Replacement for the maker's gallery library (not available): a picture picker. It lists the
// pictures under DCIM and Pictures on the device's storage, newest first, under the title that its
// caller passes. A tap returns RESULT_OK with the picture's path as "path". When the caller asks
// for the camera, a button takes a picture through the system's capture intent and returns it the
// same way. Its few views are built in code.
package com.km.gallerywithstickerlibrary.gallery;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryTabActivity extends AppCompatActivity {
    private static final int REQUEST_CAPTURE = 1;
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(GalleryExtras.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(GalleryExtras.EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("Camera");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePicture();
                }
            });
            root.addView(camera);
        }
        final List<File> pictures = findPictures();
        if (pictures.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No pictures found");
            root.addView(empty);
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                image.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getAbsolutePath(), options));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnPath(pictures.get(position));
            }
        });
        root.addView(grid);
        setContentView(root);
    }

    private List<File> findPictures() {
        List<File> pictures = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), pictures, 2);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pictures, 2);
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return pictures;
    }

    private void collect(File dir, List<File> pictures, int depth) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory() && depth > 0) {
                collect(file, pictures, depth - 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                pictures.add(file);
            }
        }
    }

    private void takePicture() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        captureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", captureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && captureFile.exists()) {
            returnPath(captureFile);
        }
    }

    private void returnPath(File picture) {
        setResult(RESULT_OK, new Intent().putExtra("path", picture.getAbsolutePath()));
        finish();
    }
}
