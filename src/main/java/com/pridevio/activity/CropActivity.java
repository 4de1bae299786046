/*
 * Shows the photo named by original_fileName. On confirm it saves a fixed center crop under
 * croped_filename, answering RESULT_OK only when the save succeeded. tempFile is the shared path
 * rule that CreateNewTopicActivity uses for both files.
 */
package com.pridevio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Crops a photo (original_fileName, in the app's temp folder) to its middle, leaving out a tenth
 * on each side, and saves it as croped_filename there.
 */
public class CropActivity extends BaseActivity {
    private Bitmap photo;

    /** A file of the app's temp folder, where the camera's photo and its crop are kept. */
    static File tempFile(Context context, String name) {
        // The files live under the app's cache dir, so they need no storage permission and the
        // system may clear them.
        return new File(context.getCacheDir(), "temp/" + name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        photo = BitmapFactory.decodeFile(tempFile(this, getIntent().getStringExtra("original_fileName")).getPath());
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(photo);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Integer division trims a tenth from each side. A 1000×800 photo loses 100 and 80 pixels
        // per side, leaving 800×640 taken from (100, 80).
        int left = photo.getWidth() / 10;
        int top = photo.getHeight() / 10;
        Bitmap cropped = Bitmap.createBitmap(photo, left, top, photo.getWidth() - 2 * left, photo.getHeight() - 2 * top);
        try {
            BitmapFileUtils.saveBitmap(tempFile(this, getIntent().getStringExtra("croped_filename")).getPath(), cropped);
            setResult(RESULT_OK);
        } catch (IOException e) {
            // On failure the result stays cancelled, so the caller ignores it.
            showMessage("裁剪失败");
        }
        // Finishes either way; the caller learns the outcome only from the result code.
        finish();
    }
}
