/*
 * Shows a drawing surface, SignatureView, and on Save renders it to a PNG under the app's folder
 * on external storage. The activity reports RESULT_OK only when that file was written. A failed
 * write or the up arrow finishes with the default canceled result, so the caller can tell whether
 * to read the file.
 */
package com.norderix.invoicemakerapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The user draws a signature with a finger. Save writes it as InvoiceMaker/signature.png on
 * external storage and returns RESULT_OK, after which the calling screen reads that file.
 */
public class CaptureSignatureActivity extends AppCompatActivity {

    /**
     * Computed once, when the activity object is built; save() creates the folder and writes
     * signature.png into it, replacing any earlier signature.
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InvoiceMaker/";
    SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        Toolbar mToolbar = findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle(getResources().getString(R.string.add_signature));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        signatureView = findViewById(R.id.signatureView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        File directory = new File(path);
        if (!directory.exists()) {
            // If the folder cannot be made, opening the file below throws, and the catch handles
            // it.
            directory.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(path + "signature.png");
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            signatureView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Set only after the stream has closed without error; the catch path skips it.
            setResult(RESULT_OK);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * A white surface that follows the finger with a black line.
     */
    public static class SignatureView extends View {
        /**
         * One path holds every stroke; each ACTION_DOWN starts a new sub-path, so separate strokes
         * are not joined by a line.
         */
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * This two-argument constructor is the one used when the view is inflated from the layout.
         */
        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(6f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the MOVE events of the same touch keep
            // arriving here.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Filling white first gives the saved bitmap an opaque white background instead of
            // transparent pixels.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // draw() runs onDraw into the bitmap's canvas, so the image has the view's current
            // size and content.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
