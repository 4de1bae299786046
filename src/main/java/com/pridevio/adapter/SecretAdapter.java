/*
 * Binds secret records to rows that show a cached cover and a countdown until each one becomes
 * readable. On a cache miss, a background thread downloads the cover over HTTP and saves it to the
 * image cache. Because each tick rebinds every row, the saved cover appears at the next bind. The
 * tick counts registered lists. When it restarts after stopping, it first adds the uptime that
 * passed while stopped to each currentTime, so countdowns do not lose the paused interval.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.common.SecretInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCacheUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Shows secret covers with a countdown to showTime. A self-rescheduling handler moves currentTime
 * forward each second while a list shows the secrets.
 */
public class SecretAdapter extends BaseAdapter {
	/**
	 * Millisecond sizes used to split the time left into days, hours, minutes and seconds.
	 */
	private  final long DAY_MS = 24 * 60 * 60 * 1000;
	private  final long HOUR_MS = 60 * 60 * 1000;
	private  final long MINUTE_MS = 60 * 1000;
	private Context context;
	private List<SecretInfo> secrets;
	private ImageCacheUtil imageCache;
	private final LayoutInflater inflater;
	/** The lists showing the secrets. */
	private int observers;
	/** When the tick last stopped; the time until it starts again is counted on at the start. */
	private long stoppedAt;

	public SecretAdapter(Context context, List<SecretInfo> secrets) {
		this.secrets = secrets;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageCache = new ImageCacheUtil(context);
		imageCache.setCacheDir(Event.SECRET_CACHE_DIR);
		// Ticking starts at construction. If no list has registered by the first tick, observers
		// is 0, so the tick records stoppedAt and stops.
		tickHandler.sendEmptyMessage(1);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		observers++;
		// Restarts only when no tick is pending, so a second list registering does not start a
		// second chain. Example: a stop at uptime 10,000 and a register at 15,000 add 5,000 ms to
		// every record.
		if (!tickHandler.hasMessages(1)) {
			for (int i = 0; i < secrets.size(); i++) {
				secrets.get(i).currentTime += SystemClock.uptimeMillis() - stoppedAt;
			}
			tickHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		observers--;
	}

	@Override
	public int getCount() {
		return secrets != null ? secrets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return secrets != null ? secrets.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built on each call and the views are looked up each time; the holder is
		// never stored on the row.
		ViewHolder holder = new ViewHolder();
		final SecretInfo info = secrets.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.secret_item, parent, false);
		}

		holder.cover = (ImageView) convertView.findViewById(R.id.secret_cover);
		// loadCover runs on each bind that misses the cache, which is at least once a second while
		// the list is ticking.
		if (info.cover != null && !imageCache.loadCachedImage(info.cover, holder.cover)) {
			loadCover(info.cover, info.coverUrl);
		}

		holder.countdown = (TextView) convertView.findViewById(R.id.cutdown_time);
		long timeLeft = info.showTime - info.currentTime;
		// Clamped so the countdown shows all zeros. Once readable is set, nothing here clears it.
		if (timeLeft <= 0) {
			timeLeft = 0;
			info.readable = true;
		}
		// Example: timeLeft 90,061,000 ms gives 1 day, 1 h, 1 min, 1 s.
		int days = (int) (timeLeft / (DAY_MS));
		long hrs = (timeLeft / HOUR_MS) % 24;
		long min = (timeLeft / MINUTE_MS) % 60;
		long sec = (timeLeft / 1000) % 60;
		
		// The format string receives days, hours, minutes and seconds in that order.
		String countdownText = String.format(context.getString(R.string.cutdown_time_format), days, hrs, min, sec);
		holder.countdown.setText(countdownText);

		convertView.setTag(info);
		return convertView;
	}

	class ViewHolder {
		ImageView cover;
		TextView countdown;
	}

	public void loadCover(final String key, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null URL ends the thread without a request.
				if (url == null) {
					return;
				}
				HttpClient hc = new DefaultHttpClient();
				HttpGet hg = new HttpGet(url);
				try {
					HttpResponse response = hc.execute(hg);
					// Any status other than 200 ends the load with nothing saved.
					if (response.getStatusLine().getStatusCode() != 200) {
						return;
					}
					byte[] bitmapBytes = EntityUtils.toByteArray(response.getEntity());
					if (bitmapBytes != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
						if (bitmap != null) {
							imageCache.saveBitmap(key, bitmap);
						}
					}
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				} catch (OutOfMemoryError e3) {
					e3.printStackTrace();
				} finally {
					// Runs on every path, including the early return for a non-200 status.
					hc.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	// Advances every countdown by one second, once per second, until no list shows them: a closed
	// screen leaves the adapter to be collected.
	Handler tickHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				for (int i = 0; i < secrets.size(); i++) {
					secrets.get(i).currentTime += 1000;
				}
				notifyDataSetChanged();
				// With no list left, the stop time is kept for registerDataSetObserver to add back
				// when ticking restarts.
				if (observers > 0) {
					tickHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					stoppedAt = SystemClock.uptimeMillis();
				}
				break;
			default:
				break;
			}
		}
		
	};

}
