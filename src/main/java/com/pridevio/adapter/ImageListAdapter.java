/*
 * Shows a list of images, one ImageView per row, each loaded through the shared ImageLoader. A
 * value made only of digits is a server file id and becomes a download URL; anything else is
 * loaded as given.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.cuotiben.R;

import java.util.List;

/**
 * A list of pictures, each a file id on the server or a URL; a row carries its id or URL as the
 * tag R.id.tag_first.
 */
public class ImageListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> idsOrUrls;

    public ImageListAdapter(Context context, List<String> idsOrUrls) {
        this.context = context;
        this.idsOrUrls = idsOrUrls;
    }

    @Override
    public int getCount() {
        return idsOrUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return idsOrUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setPadding(0, 8, 0, 8);
        }
        String idOrUrl = idsOrUrls.get(position);
        // The tag is set on every bind, so a recycled view always carries the value it now shows,
        // not the one it was made for.
        image.setTag(R.id.tag_first, idOrUrl);
        // Only digits count as an id. For example, "123" becomes the download URL with
        // file_id=123, while a link is passed through as it is.
        ImageLoader.getInstance().displayImage(idOrUrl.matches("[0-9]+")
                ? ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + idOrUrl : idOrUrl, image);
        return image;
    }
}
