/*
 * Holds the state that all screens share through the static instance set in onCreate. Screens add
 * requests to one lazily built Volley queue, whose HTTP stack can send every request for the
 * festival's server to another base URL. The image loader is built on that same queue with a small
 * in-memory bitmap cache. Analytics trackers are created on first demand and kept per enum value.
 */
package com.lordeza.object;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: one Volley request queue and image loader for every screen, and the Analytics
 * trackers.
 */
public class AppController extends Application {

    /**
     * Used by addToRequestQueue as the tag when the caller gives none.
     */
    public static final String TAG = AppController.class.getSimpleName();

    /** The festival's server, as the screens write it in their URLs. */
    static final String SERVEUR = "http://203.0.113.10/";

    /** Analytics property of the app. */
    private static final String PROPERTY_ID = "UA-00000000-1";

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Set only in onCreate, so getInstance returns null if called before the Application has been
     * created.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The setting jcc.serveur (a base URL such as http://127.0.0.1:8080/) takes the place of the
     * festival's server in every request; unset, the URLs go out as written.
     */
    public RequestQueue getRequestQueue() {
        // Built on first use and then reused, so every screen and the image loader share one queue
        // and one set of worker threads.
        if (mRequestQueue == null) {
            // The rewriter runs on each request as it is sent, not once when the queue is built.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read again for each request, so a test that changes it
                    // between requests redirects the next ones at once. For example, SERVEUR
                    // followed by a path P becomes the property's value followed by P.
                    String serveur = System.getProperty("jcc.serveur");
                    // URLs that do not begin with SERVEUR, such as other hosts, are sent as
                    // written even when the property is set.
                    if (serveur != null && originalUrl.startsWith(SERVEUR)) {
                        return serveur + originalUrl.substring(SERVEUR.length());
                    }
                    return originalUrl;
                }
            }));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // Without a sizeOf override, LruCache counts entries rather than bytes, so it
                // holds at most 50 bitmaps of any size and evicts the least recently used one.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so untagged requests can still be cancelled
        // together by that tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        // Only one tracker per TrackerName is created, on first request. Later calls return the
        // same instance, and every tracker uses PROPERTY_ID.
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
