/*
 * Shows one image full screen, loading it by one of four routes picked from the launching intent's
 * extras: a download URL through Universal Image Loader, a file-id download URL with memory and
 * disk caching, or the local cache through ImageCacheUtil, which falls back from the main image
 * directory to the backup one. A long press opens a bottom menu. Its save action writes the
 * displayed bitmap under a timestamped name and asks the media scanner to index it. Taps on the
 * image or close button, and the back key, first hide an open menu and only otherwise leave the
 * screen.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapFileUtils2;
import com.pridevio.utils.ImageCacheUtil;
import com.pridevio.view.TouchImageView;

import java.io.File;
import java.io.IOException;

public class LargeImagePreviewActivity extends BaseActivity {

	private TouchImageView imageView;
	/* 底部菜单布局引用 */
	private RelativeLayout bottomMenu;
	/* 取消菜单点击文本控件引用 */
	private TextView cancelMenuView;
	/* 保存图片点击控件引用 */
	private TextView savePictureView;
	/* 关闭按钮引用 */
	private Button closeButton;
	/* 图片加载引用 */
	private ImageCacheUtil imageLoader;
	/**
	 * Holds the "image_url" extra as received, before any prefix or query string is added to build
	 * a download URL.
	 */
	private String imageUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_image_preview);
		// Must follow setContentView, because initViews looks up views in the inflated layout and
		// starts the image load.
		this.initViews();
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		// The image and the close button share one rule: when the menu is shown the tap only hides
		// it, and a second tap finishes the activity.
		switch (v.getId()) {
		case R.id.touch_imageview:
			if (bottomMenu.isShown()) {
				hideMenu();
			} else {
				finish();
			}
			break;
		case R.id.btn_close:
			if (bottomMenu.isShown()) {
				hideMenu();
			} else {
				finish();
			}
			break;
		case R.id.tv_cancle_menu:
			if (bottomMenu.isShown()) {
				hideMenu();
			}
			break;
		case R.id.tv_save_picture:
			imageView.setDrawingCacheEnabled(true);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				// This cast works only when the loaded drawable is a BitmapDrawable, so the save
				// path depends on the loaders producing one.
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				if (bmp != null) {
					// A millisecond timestamp gives each save its own name. The toast and the scan
					// path both append ".jpg" to it, so they match the written file only if
					// saveBitmap uses that extension.
					String name = "cth_" + System.currentTimeMillis();
					try {
						// When saveBitmap returns false, nothing is shown and the menu stays open;
						// only an IOException produces the error toast.
						if (BitmapFileUtils2.saveBitmap(Event.PICTURE_SAVE_DIR,
								name, bmp)) {
							Toast.makeText(LargeImagePreviewActivity.this,
									"图片已经保存到!" + Event.PICTURE_SAVE_DIR
											+ name + ".jpg", Toast.LENGTH_SHORT)
									.show();
							Intent scanFileIntent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							scanFileIntent.setData(Uri.fromFile(new File(
									Event.PICTURE_SAVE_DIR
											+ name + ".jpg")));
							LargeImagePreviewActivity.this
									.sendBroadcast(scanFileIntent); // 请求MediaScannerService,更新文件
							// The menu closes only after a successful save.
							hideMenu();
						}
					} catch (IOException e) {
						Toast.makeText(LargeImagePreviewActivity.this,
								"保存错误，请重试!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(LargeImagePreviewActivity.this, "保存错误，图片不存在!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (bottomMenu.isShown()) {
			hideMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initViews() {
		imageView = (TouchImageView) findViewById(R.id.touch_imageview);
		imageView.setOnClickListener(this);
		// Returning true consumes the long press, so the ordinary click, which would hide the menu
		// or finish, does not fire as well.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (!bottomMenu.isShown()) {
					showMenu();
				}
				return true;
			}
		});
		// bottomMenu is looked up after the long-press listener is attached. This works because
		// the listener reads it only when a touch arrives, after initViews has returned.
		bottomMenu = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
		cancelMenuView = (TextView) findViewById(R.id.tv_cancle_menu);
		cancelMenuView.setOnClickListener(this);
		savePictureView = (TextView) findViewById(R.id.tv_save_picture);
		savePictureView.setOnClickListener(this);

		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		Intent intent = getIntent();
		// With no intent, no loader is created and the view stays empty.
		if (intent != null) {
			imageLoader = new ImageCacheUtil(LargeImagePreviewActivity.this);
			String url = intent.getStringExtra("image_url");
			imageUrl = url;
			// The flags are tested in order, and each defaults to false: loadNetworkImage wins
			// over fromCuoTiBao, which wins over notByMd5Encrypted. With no flags set, the
			// encoded-key local path runs.
			if (intent.getBooleanExtra("loadNetworkImage", false)) {
				// The server download address is a fixed prefix followed by the encoded key of the
				// extra.
				url = ApiUrls.DOWNLOAD_URL_PREFIX
						+ ImageCacheUtil.encodeKey(url);
				ImageLoader.getInstance().displayImage(url, imageView);
			} else if (intent.getBooleanExtra("fromCuoTiBao", false)) {
				// 直接从网络加载图片,错题宝相关
				DisplayImageOptions options;
				// Caches in memory and on disk and ignores EXIF orientation, so the image is shown
				// as stored.
				options = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.considerExifParams(false).build();
				// The extra is appended as the file_id query value as is, with no URL encoding.
				url = ApiUrls.DOWNLOAD_FILE_JSON_URL + "?file_id=" + url;
				ImageLoader.getInstance().displayImage(url, imageView,
						options, null);
			} 
			else if (!intent.getBooleanExtra("notByMd5Encrypted", false)) {
				// A null or empty url skips loading, leaving the view blank.
				if (!TextUtils.isEmpty(url)) {
					String sdCardDir = Event.IMAGE_DIR;
					String path = ImageCacheUtil.encodeKey(
							url);
					// Only the directory differs between the two branches: the main image
					// directory is used when a file named by the encoded key exists there,
					// otherwise the backup directory. Both branches pass the raw url.
					if (new File(sdCardDir + path).exists()) {
						imageLoader.setCacheDir(Event.IMAGE_DIR);
						imageLoader.loadCachedImage(url, imageView);
					} else {
						imageLoader.setCacheDir(Event.BACKUP_IMAGE_DIR);
						imageLoader.loadCachedImage(url, imageView);
					}

				}
			} else {
				// notByMd5Encrypted这个参数是表示直接用文件名在本地加载图片
				if (!TextUtils.isEmpty(url)) {
					String sdCardDir = Event.IMAGE_DIR;
					// Same directory choice, but the existence test uses the url itself as the
					// file name rather than its encoded key.
					if (new File(sdCardDir + url).exists()) {
						imageLoader.setCacheDir(Event.IMAGE_DIR);
						imageLoader.loadCachedImage(url, imageView);
					} else {
						imageLoader.setCacheDir(Event.BACKUP_IMAGE_DIR);
						imageLoader.loadCachedImage(url, imageView);
					}

				}
			}

		}
	}

	@Override
	public void onResponse(int key, BaseRequest response) {
	}

	/** 展示底部菜单 */
	private void showMenu() {
		// The guard keeps a repeated long press from restarting the fade-in on a menu that is
		// already visible.
		if (bottomMenu.getVisibility() == View.GONE) {
			bottomMenu.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(
					LargeImagePreviewActivity.this, R.anim.anim_fade_in);
			bottomMenu.setAnimation(animation);
		}
	}

	/** 隐藏底部菜单 */
	private void hideMenu() {
		// The fade-out is attached before the view goes GONE, so the hide still animates.
		if (bottomMenu.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(
					LargeImagePreviewActivity.this, R.anim.anim_fade_out);
			bottomMenu.setAnimation(animation);
			bottomMenu.setVisibility(View.GONE);
		}
	}

}
