package com.pridevio.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.BitmapFileUtils;

import java.io.IOException;

/**
 * Crops a photo (original_fileName, in Event.TEMP_DIR) to its middle, leaving out a tenth on each
 * side, and saves it as croped_filename there.
 */
public class CropActivity extends BaseActivity {
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);
        photo = BitmapFactory.decodeFile(Event.TEMP_DIR + getIntent().getStringExtra("original_fileName"));
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(photo);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int left = photo.getWidth() / 10;
        int top = photo.getHeight() / 10;
        Bitmap cropped = Bitmap.createBitmap(photo, left, top, photo.getWidth() - 2 * left, photo.getHeight() - 2 * top);
        try {
            BitmapFileUtils.saveBitmap(Event.TEMP_DIR + getIntent().getStringExtra("croped_filename"), cropped);
            setResult(RESULT_OK);
        } catch (IOException e) {
            showMessage("裁剪失败");
        }
        finish();
    }
}
