/*
 * Feeds a ViewPager one ImageView per BannerInfo. Each picture is loaded asynchronously through
 * the image loader, from the download URL built with the banner's imageId. setBanners swaps the
 * whole list. Because every page reports POSITION_NONE, the pager drops and rebuilds all pages on
 * each change instead of keeping old ones.
 */
package com.myapplication.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.BannerInfo;

import java.util.List;

/**
 * The pictures of the home banner, one page each.
 */
public class BannerAdapter extends PagerAdapter {
    /** While set, the banner does not turn its pages by itself. */
    public boolean paused;
    private List<BannerInfo> banners;

    public BannerAdapter(List<BannerInfo> banners) {
        this.banners = banners;
    }

    public void setBanners(List<BannerInfo> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BannerInfo banner = banners.get(position);
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setContentDescription(banner.title);
        // The imageId is put into FILE_DOWNLOAD_TEMPLATE_URL by String.format. The loader fills
        // the view later, so a page stays blank until its picture arrives over the network or
        // comes from the disk cache.
        ImageLoader.getInstance().displayImage(
                String.format(ApiUrls.FILE_DOWNLOAD_TEMPLATE_URL, banner.imageId), image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, which is why isViewFromObject
        // can compare by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so new
        // banners show even at a position that did not change.
        return POSITION_NONE;
    }
}
