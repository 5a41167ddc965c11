/*
 * Keeps the favourite images in an in-memory map keyed by each image's large source URL, filled
 * from DbManager during init. Every add or remove changes the map first, then queues the matching
 * database write on a single background thread, then notifies the registered listeners on the
 * caller's thread. Lookups and the favourites list are answered from the map alone, with no
 * database read. init must run after DbManager has been initialised, because it loads the stored
 * rows at once.
 */
package com.dorderia.haotu;

import android.content.Context;

import com.dorderia.haotu.bean.ImageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    private static DataManager sInstance;

    private Context mContext;
    private DbManager mDbManager;

    /**
     * Keyed by getSrcLarge, the same column the favourite table uses as its primary key, so adding
     * an image with a URL already present replaces the earlier entry.
     */
    private Map<String, ImageEntity> mFavoriteImages = new HashMap<String, ImageEntity>();
    /**
     * A set, so registering the same listener object twice still notifies it only once per change.
     */
    private Set<FavoriteChangeListener> mListeners = new HashSet<FavoriteChangeListener>();
    /** One thread, so database writes run in the order they were asked for. */
    private ExecutorService mDbExecutor = Executors.newSingleThreadExecutor();

    private DataManager() {
    }

    public void registFavoriteListener(FavoriteChangeListener listener) {
        mListeners.add(listener);
    }

    public void unregistFavoriteListener(FavoriteChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Listeners run synchronously on whatever thread called addFavorite, before the queued
     * database write has necessarily finished.
     */
    private void onFavoriteAdded(ImageEntity image) {
        for (FavoriteChangeListener listener : mListeners) {
            listener.onAdd(image);
        }
    }

    private void onFavoriteRemoved(String uri) {
        for (FavoriteChangeListener listener : mListeners) {
            listener.onRemove(uri);
        }
    }

    /**
     * Calls load immediately, so DbManager must already hold its database helper.
     */
    public void init(Context context) {
        mContext = context;
        mDbManager = DbManager.getInstance();
        load();
    }

    public synchronized static DataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    /**
     * Puts rows into the existing map without clearing it, so a second call replaces entries with
     * matching URLs and keeps any others.
     */
    public void load() {
        List<ImageEntity> images = mDbManager.fetchAllFavorite();
        for (ImageEntity entity : images) {
            mFavoriteImages.put(entity.getSrcLarge(), entity);
        }
    }

    /**
     * The database write runs on the database thread, so the map and listeners are updated before
     * the row exists.
     */
    private void markFavorite(final ImageEntity image) {
        mDbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDbManager.markFavorite(image);
            }
        });
    }

    private void unmarkFavorite(final String srcLarge) {
        mDbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mDbManager.unmarkFavorite(srcLarge);
            }
        });
    }

    /**
     * The timestamp is set before the map entry and the queued write, so the in-memory copy and
     * the stored row carry the same time.
     */
    public void addFavorite(ImageEntity image) {
        image.setTimestamp(System.currentTimeMillis());
        mFavoriteImages.put(image.getSrcLarge(), image);
        markFavorite(image);
        onFavoriteAdded(image);
    }

    /**
     * An unknown URL still queues a delete and still notifies every listener.
     */
    public void removeFavorite(String srcLarge) {
        mFavoriteImages.remove(srcLarge);
        unmarkFavorite(srcLarge);
        onFavoriteRemoved(srcLarge);
    }

    public boolean isFavorite(String srcLarge) {
        return mFavoriteImages.keySet().contains(srcLarge);
    }

    public List<ImageEntity> getFavoriteImges() {
        // Returns a new list, so changing it leaves the favourites untouched; its order follows
        // the HashMap, not the timestamps.
        return new ArrayList<ImageEntity>(mFavoriteImages.values());
    }

    public interface FavoriteChangeListener {
        public void onAdd(ImageEntity image);
        public void onRemove(String uri);
    }

}
