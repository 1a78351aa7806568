/*
 * Opens a local PDF in the PDFView, scrolling vertically from the first page, and titles the
 * screen with the given name; the up arrow closes it.
 */
package com.pelvolix.mobo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelvolix.mclass.StatusBarTint;

import java.io.File;

/**
 * Shows the local PDF file at the "PATH" extra, titled with the "NAME" extra.
 */
public class PDFReaderActivity extends AppCompatActivity {

    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        new StatusBarTint().setTransparent(this);
        Intent intent = getIntent();
        String name = intent.getStringExtra("NAME");
        String path = intent.getStringExtra("PATH");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(name);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        pdfView = findViewById(R.id.pdfview_pdfreader);
        // A null path becomes an empty one, which never exists, so a missing extra and a missing
        // file both end in the toast and an empty view instead of a load.
        File file = new File(path == null ? "" : path);
        if (!file.exists()) {
            Toast.makeText(this, R.string.pdf_open_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Pages stack vertically with a spacing of 10 between them and annotations drawn.
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .swipeHorizontal(false)
                .spacing(10)
                .load();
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
