/*
 * DisplayImage first records the url as the one wanted for the view, then either shows a cached
 * bitmap at once or shows the placeholder and queues a Loader on the shared pool. The Loader
 * downloads on a pool thread, caches any bitmap it gets, and posts back to the main looper. There
 * the view is set only if the views map still names that same url for it.
 */
package com.quaratra.etv.include;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.quaratra.etv.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails off the UI thread and keeps them in memory; every loader shares the cache and
 * the three download threads. A recycled ImageView shows only the image last asked for it.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader instance shares it, and synchronized because pool threads put
	 * while the UI thread gets; nothing in this class removes an entry, so each decoded url stays
	 * cached.
	 */
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a discarded ImageView be collected, and the value is the url last asked for
	 * that view.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once across all loaders, and later requests wait in the
	 * pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Views may only be touched on the main thread, so results are posted through this handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		// This is recorded before the cache check so that a cache hit also overrides a pending
		// load: if a view asks for A (queued) and then for cached B, A's later result finds B here
		// and is not shown.
		views.put(imageView, url);
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder hides whatever the recycled view showed before until the new bitmap
		// arrives.
		imageView.setImageResource(R.drawable.placeholder);
		// Requests are not merged, so two views asking for the same uncached url each download it.
		executor.submit(new Loader(url, imageView));
	}

	private class Loader implements Runnable {
		private final String url;
		private final ImageView imageView;

		Loader(String aUrl, ImageView anImageView) {
			url = aUrl;
			imageView = anImageView;
		}

		@Override
		public void run() {
			final Bitmap bitmap = download(url);
			// On a failed download the placeholder stays and nothing is cached, so the next
			// DisplayImage for this url tries again.
			if (bitmap == null) return;
			// The bitmap is cached before the post, so any view asking for this url meanwhile gets
			// it straight from the cache.
			cache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The row may have been recycled for another video meanwhile.
					if (url.equals(views.get(imageView))) imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	/**
	 * Any exception, including the one that getInputStream throws for an HTTP error status, gives
	 * null; decodeStream also returns null for data it can't decode, and the Loader treats both
	 * cases alike.
	 */
	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The 15000 ms limits on connecting and on each read free a pool thread that would
			// otherwise wait on a stalled server.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
