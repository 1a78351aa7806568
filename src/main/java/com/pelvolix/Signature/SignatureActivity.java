/*
 * Lets a person sign with a finger and returns the drawing as a PNG file. SignatureView keeps
 * every stroke in one Path plus an empty flag. clear resets both, and save refuses while the flag
 * is still set. On save the path is redrawn onto a fresh bitmap and written under the MOBO folder
 * of external storage. The incoming Intent then goes back as the result, with "name" replaced by
 * the file's absolute path.
 */
package com.pelvolix.Signature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.pelvolix.mobo2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: the customer signs with a finger; the drawing is saved as
 * MOBO/<"name">.png on external storage and its absolute path is returned under "name".
 */
public class SignatureActivity extends AppCompatActivity {
    private SignatureView signatureView;
    /**
     * Base name of the PNG as passed in; the result replaces it with the full path.
     */
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.signature_title);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        String company = intent.getStringExtra("company");
        String type = intent.getStringExtra("type");
        TextView captionText = (TextView) findViewById(R.id.caption_signature);
        // A missing company or type shows as empty text; the two are joined by one space.
        captionText.setText((company == null ? "" : company) + " " + (type == null ? "" : type));

        // Built in code and sized to fill the pad container.
        signatureView = new SignatureView(this);
        FrameLayout pad = (FrameLayout) findViewById(R.id.pad_signature);
        pad.addView(signatureView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Button clearButton = (Button) findViewById(R.id.clear_signature);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        Button saveButton = (Button) findViewById(R.id.save_signature);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The flag clears on the first MOVE or UP, so even a single tap counts as a signature.
        // Only a pad never touched, or just cleared, is refused.
        if (signatureView.isEmpty()) {
            Toast.makeText(this, R.string.signature_empty, Toast.LENGTH_LONG).show();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "MOBO");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A name of x gives MOBO/x.png; an existing file of that name is overwritten.
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect.
            signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the pad stays open with the drawing kept, so the user can try
            // again.
            Toast.makeText(this, R.string.signature_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // Reuses the launching Intent, so its other extras go back with the result too.
        Intent intent = getIntent();
        intent.putExtra("name", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Draws the finger's strokes as one Path in black on white. */
    public static class SignatureView extends View {
        /**
         * One Path holds all strokes. Each ACTION_DOWN starts a new subpath with moveTo, so
         * separate strokes are never joined by a line.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * True from construction or clear until the next MOVE or UP.
         */
        private boolean empty = true;

        public SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    // Returning true on DOWN claims the gesture, so MOVE and UP follow. Nothing is
                    // drawn yet, so no redraw is needed.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // UP adds a last segment. After a plain tap it has zero length, and the round
                    // cap draws it as a dot.
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                default:
                    // Other actions, such as cancel, are not consumed and cause no redraw.
                    return false;
            }
            invalidate();
            return true;
        }

        public boolean isEmpty() {
            return empty;
        }

        public void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        public Bitmap getBitmap() {
            // Before layout the view's size is 0, so a 600 by 300 bitmap is used. Path coordinates
            // are view pixels in either case.
            int width = getWidth() > 0 ? getWidth() : 600;
            int height = getHeight() > 0 ? getHeight() : 300;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // White is painted first because the view's background is not part of the Path.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
