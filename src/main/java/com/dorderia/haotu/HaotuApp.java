/*
 * Sets up the process-wide singletons when the application process starts: the image loader, the
 * Volley queue proxy, the encrypted database and the favourites cache. The order matters, because
 * DataManager.init reads favourites through DbManager, so DbManager.init has to come first.
 */
package com.dorderia.haotu;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class HaotuApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
        initReuqestQueueProxy();
        initDbManager();
        initDataManager();
    }

    private void initDataManager() {
        DataManager.getInstance().init(this);
    }

    private void initReuqestQueueProxy() {
        RequestQueueProxy.getInstance().init(this);
    }

    private void initDbManager() {
        DbManager.getInstance().init(this);
    }

    private void initImageLoader() {
        // Default display options used by every displayImage call that passes none: cache in
        // memory and on disc, and show R.drawable.empty when the URI is empty.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
            .cacheOnDisc()
            .cacheInMemory()
            .showImageForEmptyUri(R.drawable.empty)
            .build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Decoded images are held in memory at no more than 480x800, with one size per URL. The
        // memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes. Three download threads run one
        // step below normal priority. Disc cache files are named by the MD5 of the URL. The
        // downloader uses a 5,000 ms connect timeout and a 20,000 ms read timeout, and tasks run
        // first in, first out.
        imageLoader.init(new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 20 * 1000))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(option)
                .build());
    }

}
