/*
 * Lets the user pick images from a three-column grid of the device's JPEG and PNG files, or take a
 * new photo, and returns the choice to the caller. The grid's paths come from a MediaStore query
 * run in getImages before the adapter is built. The OK and cancel buttons both finish with
 * RESULT_OK and an "images" list, full or empty. A camera capture finishes with result 1000 and
 * the photo Uri as data, and back press with 1000 and no data; callers such as
 * IncomingMaterialActivity tell the two shapes apart by that code.
 */
package com.pelvolix.mobo2.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvolix.mobo2.R;
import com.pelvolix.mobo2.service.adapter.ImageAdapter;
import com.pelvolix.mobo2.service.constant.RequestCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

public class MultipleImageActivity extends BaseServiceActivity
{
    private Button cancelBtn, okBtn;
    private ImageAdapter imageAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarTitle("选择图片");
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_multiple_image);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 3 /*列数*/));
        // getImages runs the query on the calling thread, so the grid's data is ready before the
        // first layout.
        imageAdapter = new ImageAdapter(this, getImages());
        recyclerView.setAdapter(imageAdapter);
        cancelBtn = findViewById(R.id.cancel_btn);
        okBtn = findViewById(R.id.ok_btn);
        // Cancel still reports RESULT_OK, with an empty list, so callers see a choice of no images
        // rather than a cancellation.
        cancelBtn.setOnClickListener( v ->
        {
            Intent intent = new Intent();
            ArrayList<String> paths = new ArrayList<>();
            intent.putStringArrayListExtra("images", paths);
            setResult(RESULT_OK, intent);
            finish();
        });
        okBtn.setOnClickListener( v ->
        {
            Intent intent = new Intent();
            // Copied into an ArrayList because putStringArrayListExtra only accepts that type.
            ArrayList<String> paths = new ArrayList<>(imageAdapter.getSelectedImageList());
            intent.putStringArrayListExtra("images", paths);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == RequestCode.IMAGE_CAPTURE_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // uri is the inherited field for the capture target; when it is null, no result is
                // set and the activity stays open.
                if (uri != null)
                {
                    Intent data = new Intent();
                    data.setData(uri);
                    // 1000 rather than RESULT_OK keeps a single captured photo apart from the
                    // button results, which carry a path list instead of data.
                    setResult(1000, data);
                    finish();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.multiple_image_photo:
                super.takePhoto();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back press returns 1000 with null data, which callers turn into a null answer for the
     * pending file chooser.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.setData(null);
        setResult(1000, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.multiple_image_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private List<String> getImages()
    {
        // The FutureTask is run directly on this thread below, so it only wraps the query; any
        // exception the query throws comes out of get as an ExecutionException.
        FutureTask<List<Image>> futureTask = new FutureTask<>(() ->
        {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = MultipleImageActivity.this.getContentResolver();
            // Selects rows whose MIME type is image/jpeg or image/png, ordered by DATE_MODIFIED
            // ascending, the SQL default.
            Cursor cursor = contentResolver.query(uri, null,
                    MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                    , new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
            List<Image> images = new LinkedList<>();
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // DATA holds the file path that the grid and the result list use; DATE_ADDED
                    // is kept as a string in the Image.
                    String realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String date = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    images.add(new Image(realPath, date));
                }
                cursor.close();
            }
            return images;
        });
        futureTask.run();
        try
        {
            List<Image> imageList = futureTask.get();
            // 根据指定属性排序
            Collections.sort(imageList);
            return imageList.stream().map(Image::getUrl).collect(Collectors.toList());
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // On either failure the grid is simply empty.
        return new ArrayList<>();
    }
}
