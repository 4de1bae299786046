/*
 * Shows the fixed platform list as a one-row grid. On a tap it builds an ACTION_SEND intent, opens
 * the system chooser titled with the tapped platform's name, and dismisses. shareType picks the
 * content: 0 sends the file at imagePath, and any other value sends a subject and text built from
 * title, description, shareUrl and coverUrl, plus coverBitmap saved as a PNG when set. onItemClick
 * reads the setters' values at tap time, so they must be set before then. The static share helper
 * is also used by ShareDialog2.
 */
package com.pridevio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridevio.adapter.ShareGridAdapter;
import com.pridevio.common.Event;
import com.pridevio.common.ShareItem;
import com.pridevio.common.SharePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the platforms to share to, and hands the share to the chosen one through Android's
 * ACTION_SEND: a picture saved under Event.SHARE_DIR (type 0), or a link with its title and
 * description (type 1) and its cover picture when there is one. Pictures go to the platform
 * through the app's FileProvider.
 */
public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * Must match the authority of the app's declared FileProvider, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER = "com.pridevio.cuotiben.fileprovider";
    /**
     * This order is the grid order and the index onItemClick uses.
     */
    private static final List<ShareItem> PLATFORMS = Arrays.<ShareItem>asList(SharePlatform.QQ, SharePlatform.QZONE,
            SharePlatform.WECHAT, SharePlatform.WECHAT_MOMENTS);

    private final Activity activity;
    private final String imagePath;
    private final String title;
    private final String description;
    /**
     * Defaults to 0, the picture share.
     */
    private int shareType;
    private String shareUrl;
    private String coverUrl;
    private Bitmap coverBitmap;

    public ShareDialog(Context context, Activity activity, int themeRes, String imagePath) {
        this(context, activity, themeRes, imagePath, null, null);
    }

    public ShareDialog(Context context, Activity activity, int themeRes, String imagePath, String title,
            String description) {
        super(context, themeRes);
        this.activity = activity;
        this.imagePath = imagePath;
        this.title = title;
        this.description = description;
        GridView grid = new GridView(context);
        // One column per platform, so they all fit in one row.
        grid.setNumColumns(PLATFORMS.size());
        grid.setAdapter(new ShareGridAdapter(context, PLATFORMS));
        grid.setOnItemClickListener(this);
        setContentView(grid);
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** Puts picture on send, through the app's FileProvider. */
    static void share(Context context, Intent send, File picture) {
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, picture));
        // The receiving app can read the content URI only through this flag.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (shareType == 0) {
            // imagePath must not be null for type 0, because new File(null) throws a
            // NullPointerException.
            share(getContext(), send, new File(imagePath));
            activity.startActivity(Intent.createChooser(send, PLATFORMS.get(position).getName()));
            dismiss();
            return;
        }
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        // Lines in order: title, description, link, then the cover URL only when it is set.
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + shareUrl
                + (coverUrl == null ? "" : "\n" + coverUrl));
        if (coverBitmap != null) {
            // A fixed name appended directly to Event.SHARE_DIR, so each share overwrites the last
            // cover file.
            File cover = new File(Event.SHARE_DIR + "cover.png");
            // Creates the folder first, since FileOutputStream does not create missing
            // directories.
            cover.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(cover)) {
                // The quality of 100 has no effect for PNG, which is lossless.
                coverBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                share(getContext(), send, cover);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        activity.startActivity(Intent.createChooser(send, PLATFORMS.get(position).getName()));
        dismiss();
    }
}
