/*
 * Shared singleton that shows images in ImageViews. Resource ids are set at once. URLs are first
 * looked up in a memory cache, otherwise downloaded on a pool of three threads and handed back to
 * the main thread. The view's image_url_tag records the URL it last asked for, and show compares
 * against it so a late download does not overwrite a view that has moved to another URL.
 */
package com.brarolia.ysfzdp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brarolia.ysfzdp.R;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：资源 id 直接显示，地址（相对地址按后台地址补全）在子线程下载后显示，并做内存缓存
 */
public class ImageLoader2 {
    private static final ImageLoader2 INSTANCE = new ImageLoader2();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Holds up to 60 bitmaps, because LruCache counts entries unless sizeOf is overridden; the
     * least recently used is evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(60);

    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    /**
     * @param path        资源 id (Integer) 或图片地址
     * @param placeholder 加载完成前显示的资源，0 为不显示
     */
    public void display(ImageView imageView, Object path, int placeholder) {
        if (path instanceof Integer) {
            imageView.setImageResource((Integer) path);
        } else {
            loadImage(imageView, placeholder, path == null ? null : path.toString(), 0, 0, 0, null);
        }
    }

    /**
     * @param borderColor 边框颜色值，borderWidth(dp) 为 0 时无边框
     * @param onLoaded    图片显示后执行，可为 null
     */
    public void loadImage(final ImageView imageView, int placeholder, String url, int radius, int borderColor,
                          int borderWidth, final Runnable onLoaded) {
        if (placeholder != 0) imageView.setImageResource(placeholder);
        if (borderWidth > 0) {
            // The border is padding of borderWidth dp on every side, filled by the background
            // colour around the image.
            int padding = AppUtils.dp2px(borderWidth);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundColor(borderColor);
        }
        if (TextUtils.isEmpty(url)) return;
        final String fullUrl = HttpUtils.fullUrl(url);
        // Set before the cache check so that show accepts the bitmap on both the cached and the
        // downloaded path.
        imageView.setTag(R.id.image_url_tag, fullUrl);
        Bitmap cached = cache.get(fullUrl);
        if (cached != null) {
            show(imageView, fullUrl, cached, onLoaded);
            return;
        }
        executor.execute(() -> {
            try {
                final Bitmap bitmap = BitmapFactory.decodeStream(new URL(fullUrl).openStream());
                // Undecodable data gives null; the placeholder stays and nothing is cached.
                if (bitmap == null) return;
                cache.put(fullUrl, bitmap);
                // Views may only be changed on the main thread, hence the post.
                new Handler(Looper.getMainLooper()).post(() -> show(imageView, fullUrl, bitmap, onLoaded));
            } catch (Exception e) {
                // 加载失败时保留占位图
            }
        });
    }

    /**
     * 复用的 view 已换了地址时不再显示旧图
     */
    private void show(ImageView imageView, String url, Bitmap bitmap, Runnable onLoaded) {
        if (!url.equals(imageView.getTag(R.id.image_url_tag))) return;
        imageView.setImageBitmap(bitmap);
        if (onLoaded != null) onLoaded.run();
    }
}
