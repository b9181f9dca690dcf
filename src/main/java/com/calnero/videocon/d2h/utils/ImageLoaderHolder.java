package com.calnero.videocon.d2h.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.app.RequestQueues;

/** The app-wide Volley ImageLoader on the image queue, with an in-memory bitmap cache. */
public enum ImageLoaderHolder {
    INSTANCE;

    private ImageLoader imageLoader;
    private LruCache<String, Bitmap> memoryCache;

    /** Runs once the image queue exists (RequestQueues.init). */
    public void init() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        imageLoader = new ImageLoader(RequestQueues.getImageQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return memoryCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                memoryCache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }
}
