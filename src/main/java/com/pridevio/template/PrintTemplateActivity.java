/*
 * Shows the saved topic pictures of one print job as a vertical list and prints them as one image.
 * onCreate reads the title parts and the two picture lists from the intent. addPictures decodes
 * each file and adds it both to the screen and to pages, in the same order. A click on the print
 * button stacks pages into one bitmap with BitmapMerger and writes it to the print box folder
 * under the subject name and creation time. It then passes the image to PrintHelper.
 */
package com.pridevio.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.print.PrintHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.model.PrintDataInfo;
import com.pridevio.utils.BitmapFileUtils;
import com.pridevio.utils.BitmapMerger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The print pages of a subject's topics (printDatas, then answerPrintDatas when given): the
 * saved pictures one below the other, which 打印 hands to Android's print framework and keeps in
 * the print box.
 */
public class PrintTemplateActivity extends BaseActivity {
    /**
     * Decoded pictures in display order; the click merges them in this order, so the printout
     * matches the screen from top to bottom.
     */
    private final List<Bitmap> pages = new ArrayList<Bitmap>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_template_activity);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("subjectName") + " "
                + getIntent().getStringExtra("createTime"));
        LinearLayout list = (LinearLayout) findViewById(R.id.print_pages);
        // printDatas must be in the intent; answerPrintDatas is optional and, when present, is
        // added below it.
        addPictures(list, (List<PrintDataInfo>) getIntent().getSerializableExtra("printDatas"));
        List<PrintDataInfo> answers = (List<PrintDataInfo>) getIntent().getSerializableExtra("answerPrintDatas");
        if (answers != null) {
            addPictures(list, answers);
        }
        findViewById(R.id.btn_print).setOnClickListener(this);
    }

    /** Each picture is saved at its path, or there with ".jpg" added. */
    private void addPictures(LinearLayout list, List<PrintDataInfo> datas) {
        for (PrintDataInfo data : datas) {
            String path = new File(data.getTopicBitmapPath()).exists() ? data.getTopicBitmapPath() : data.getTopicBitmapPath() + ".jpg";
            // decodeFile returns null for a missing or unreadable file, and such a picture is left
            // out both on screen and in the printout.
            Bitmap picture = BitmapFactory.decodeFile(path);
            if (picture != null) {
                pages.add(picture);
                ImageView view = new ImageView(this);
                // Lets the view keep the picture's aspect ratio when it is scaled to the list's
                // width.
                view.setAdjustViewBounds(true);
                view.setImageBitmap(picture);
                list.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // pages must hold at least one picture. Each pass puts the next page under the result so
        // far: pages 100, 200 and 150 px high give one image 450 px high.
        Bitmap all = pages.get(0);
        for (int i = 1; i < pages.size(); i++) {
            all = BitmapMerger.merge(1, all, pages.get(i));
        }
        String name = getIntent().getStringExtra("subjectName") + " " + getIntent().getStringExtra("createTime");
        try {
            // The file name is the title text plus ".jpg"; a failed save is only logged, and
            // printing goes on.
            BitmapFileUtils.saveBitmap(Event.PRINT_BOX_DIR + name + ".jpg", all);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new PrintHelper(this).printBitmap(getIntent().getStringExtra("subjectName"), all);
    }
}
