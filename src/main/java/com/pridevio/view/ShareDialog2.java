/*
 * Builds the grid lazily on the first show from getShareItems, so a subclass override is asked
 * once, and the list it returns fixes both the grid order and the name looked up on a tap.
 * onItemClick reads params, so setShareParams must be called before a platform is tapped. The
 * intent starts as text/plain; with withImage set, ShareDialog's helper switches it to an image
 * type and attaches the file.
 */
package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridevio.adapter.ShareGridAdapter;
import com.pridevio.common.ShareItem;
import com.pridevio.common.SharePlatform;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the platforms that getShareItems gives, and hands the share of setShareParams to the
 * chosen one through Android's ACTION_SEND: the text with its link and picture URL (none when
 * imageOnly is set), and the picture at imagePath when withImage is set, through the app's
 * FileProvider.
 */
public class ShareDialog2 extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * Null until the first show, and the same list after that.
     */
    private List<ShareItem> items;
    private ShareParams params;

    public ShareDialog2(Context context) {
        super(context);
    }

    /** The platforms offered; subclasses choose their own. */
    protected List<ShareItem> getShareItems() {
        return Arrays.<ShareItem>asList(SharePlatform.WECHAT, SharePlatform.QQ, SharePlatform.WECHAT_MOMENTS,
                SharePlatform.QZONE);
    }

    public void setShareParams(ShareParams params) {
        this.params = params;
    }

    @Override
    public void show() {
        // Built only once, so later shows reuse the same grid even if getShareItems would now
        // return something else.
        if (items == null) {
            items = getShareItems();
            GridView grid = new GridView(getContext());
            grid.setNumColumns(items.size());
            grid.setAdapter(new ShareGridAdapter(getContext(), items));
            grid.setOnItemClickListener(this);
            setContentView(grid);
        }
        super.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // imageOnly leaves out both the subject and the text.
        if (!params.imageOnly) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.title);
            // Falls back to userName when title is null: a null title, userName A and content B
            // give "A: B" and then the link on the next line.
            send.putExtra(Intent.EXTRA_TEXT, (params.title != null ? params.title : params.userName) + ": " + params.content
                    + "\n" + params.targetUrl + (params.imageUrl == null ? "" : "\n" + params.imageUrl));
        }
        if (params.withImage) {
            // imagePath must name a file under a path the app's FileProvider exposes, or
            // getUriForFile throws.
            ShareDialog.share(getContext(), send, new File(params.imagePath));
        }
        getContext().startActivity(Intent.createChooser(send, items.get(position).getName()));
        dismiss();
    }

    /** What to share. */
    public static class ShareParams {
        public String title;
        public String userName;
        public String content;
        public Bitmap bitmap;
        public String targetUrl;
        public String imageUrl;
        public String imagePath;
        public boolean imageOnly;
        public boolean withImage;
    }
}
