/*
 * Lists the files of Event.PRINT_BOX_DIR by name, newest change first, and opens a tapped one in
 * PrintTemplateActivity. The rows and the pages list are filled in the same order, so a row's
 * position is also its file's index in pages.
 */
package com.pridevio.printbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.model.PrintDataInfo;
import com.pridevio.template.PrintTemplateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 打印盒: the pages printed before, newest first; a page opens again in the print template.
 */
public class PrintBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final List<File> pages = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        ((TextView) findViewById(R.id.txt_title)).setText("打印盒");
        // listFiles gives null when the directory is missing or cannot be read, which leaves the
        // list empty.
        File[] files = new File(Event.PRINT_BOX_DIR).listFiles();
        if (files != null) {
            pages.addAll(Arrays.asList(files));
            // Reversing the lastModified order puts the newest first; the sort is stable, so files
            // changed at the same moment keep their listFiles order.
            Collections.sort(pages, Collections.reverseOrder((a, b) -> Long.compare(a.lastModified(), b.lastModified())));
        }
        ArrayAdapter<String> rows = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (File page : pages) {
            // replace drops every ".jpg" in the name, not only the ending.
            rows.add(page.getName().replace(".jpg", ""));
        }
        ListView list = (ListView) findViewById(R.id.select_list);
        list.setAdapter(rows);
        list.setOnItemClickListener(this);
    }

    /** A page's name is the subject, a space and the time it was made. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Splits into at most two parts: "Math 1200.jpg" gives subject Math and createTime 1200,
        // and a name without a space gives an empty createTime.
        String[] name = pages.get(position).getName().replace(".jpg", "").split(" ", 2);
        // Only the picture path is set, and the template receives a list holding just this one
        // page.
        PrintDataInfo page = new PrintDataInfo();
        page.setTopicBitmapPath(pages.get(position).getPath());
        ArrayList<PrintDataInfo> datas = new ArrayList<PrintDataInfo>();
        datas.add(page);
        startActivity(new Intent(this, PrintTemplateActivity.class).putExtra("printDatas", datas)
                .putExtra("subjectName", name[0]).putExtra("createTime", name.length > 1 ? name[1] : ""));
    }
}
