/*
 * Decodes one image file into a bitmap and shows it, or a toast when there is nothing to show; the
 * up arrow closes the screen.
 */
package com.pelvolix.mobo2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one local image file, the one named by the "path" extra, fitted to the screen.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.photo_view_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ImageView photoImage = (ImageView) findViewById(R.id.image_photoview);
        String path = getIntent().getStringExtra("path");
        // A null or empty path skips decoding; BitmapFactory.decodeFile gives null for a missing
        // or undecodable file, so all three cases reach the toast and leave the image view empty.
        Bitmap bitmap = (path == null || path.equals("")) ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            photoImage.setImageBitmap(bitmap);
        } else {
            Toast.makeText(this, R.string.photo_view_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
