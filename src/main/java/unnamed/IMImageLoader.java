/*
 * Loads chat images by URL through three tiers: an in-memory LruCache, a DiskImageCache, and a
 * download through ImageFetcher. loadUrl derives a stable key from the URL and answers memory hits
 * at once. Otherwise it queues one LoadTask per key on the shared executor, and later requests for
 * the same key join the running task as extra listeners. Tasks decode data into a Bitmap or a
 * GifDrawable, fill the caches, and report success or failure to every listener through the
 * dispatch methods. The loadingTasks map doubles as the lock for registering tasks, joining them
 * and finishing them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.ark.AIMMediaService;
import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.imageloader.ImageLoader;
import com.autonavi.common.imageloader.LruCache;
import com.autonavi.common.imageloader.MarkableInputStream;
import com.autonavi.core.network.impl.util.IOUtils;
import com.autonavi.utils.os.UiExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 私信图片单独加载工具
 */
public class IMImageLoader {

    private static final String TAG = "IMImageLoader";

    /**
     * Created lazily by getInstance using double-checked locking; volatile makes the fully built
     * instance visible to other threads.
     */
    public static volatile IMImageLoader instance;

    public LruCache memoryCache;
    public DiskImageCache diskCache;

    public ExecutorService executor;
    public MediaConfig config;

    /**
     * Maps a stable key to the task loading it. Entries exist only while a load is in flight and
     * are removed by markFinished.
     */
    public final Map<String, LoadTask> loadingTasks = new HashMap<>();

    /**
     * decodeStream sets exactly one of bitmap or gif. source stays null for memory-cache hits.
     */
    public static class LoadResult {

        public Bitmap bitmap;
        public GifDrawable gif;
        public ImageLoader.LoadedFrom source;

    }

    public static IMImageLoader getInstance() {
        if (instance == null) {
            synchronized (IMImageLoader.class) {
                if (instance == null) {
                    instance = new IMImageLoader(AMapAppGlobal.getApplication());
                }
            }
        }

        return instance;
    }

    /**
     * Reuses the memory cache and executor of the shared ImageLoader, so these images share that
     * cache and its thread pool.
     */
    public IMImageLoader(Context context) {
        ImageLoader loader = ImageLoader.with(context);
        memoryCache = loader.getMemoryCache();
        diskCache = new DiskImageCache(context);
        executor = loader.getExecutorService();
        config = AppContainer.getInstance().getMediaConfig();
    }

    /**
     * One in-flight load for a stable key. The first requester is actualListener; requests that
     * arrive while the task runs are collected in listenerGroup, which is created on first use.
     */
    public class LoadTask implements java.lang.Runnable {

        public final Map<String, LoadTask> tasks;
        public String url;
        public String cacheKey;

        public ImageLoadListener actualListener;
        public CopyOnWriteArraySet<ImageLoadListener> listenerGroup;
        public boolean finished;

        public LoadTask(@NonNull Map<String, LoadTask> tasks,
                 @NonNull String url,
                 @NonNull String cacheKey,
                 @NonNull ImageLoadListener listener) {
            this.tasks = tasks;
            this.url = url;
            this.cacheKey = cacheKey;
            this.actualListener = listener;
        }

        /**
         * Returns false once the task has finished, which tells loadUrl to start a new task
         * instead. Synchronizing on the shared map means a listener is either added before
         * completion and notified, or refused.
         */
        public boolean addListener(@NonNull ImageLoadListener listener) {
            synchronized (tasks) {
                if (!finished) {
                    if (listenerGroup == null) {
                        listenerGroup = new CopyOnWriteArraySet<>();
                    }

                    listenerGroup.add(listener);
                    return true;
                }

                return false;
            }
        }

        /**
         * Setting finished and removing the map entry together under the lock closes the task to
         * new listeners before any results are dispatched.
         */
        public final void markFinished() {
            synchronized (tasks) {
                finished = true;
                tasks.remove(cacheKey);
            }
        }

        @Override
        public void run() {
            try {
                LoadResult result = fetchImageOf(url, cacheKey);
                // markFinished runs before dispatch so that listenerGroup can no longer change
                // when it is read. Runtime exceptions are wrapped as code -9, so listeners still
                // receive a failure callback.
                markFinished();
                dispatchResult(result, actualListener, listenerGroup);
            } catch (ImageLoadException e) {
                markFinished();
                dispatchError(e, actualListener, listenerGroup);

                AppLogger.error(TAG, "load image fail: " + e.toString());
            } catch (RuntimeException e) {
                markFinished();
                dispatchError(new ImageLoadException(-9, e.toString()), actualListener, listenerGroup);
            }
        }

    }

    /**
     * Without a media service, the failure (code -4) is reported synchronously on the caller's
     * thread rather than through dispatchError. Example: "im_abc" is loaded as "abc".
     */
    public void loadUrl(
            @NonNull String url,
            @NonNull ImageLoadListener listener) {
        //私信注册图片服务，带一个固定前缀
        if (url.startsWith("im_")) {
            url = url.substring("im_".length());
        }
        String tempUrl = url;

        AIMMediaService service = config.mediaService;
        if (service == null) {
            ImageLoadException exception =
                    new ImageLoadException(-4,
                            String.format("%s, you are not login.", "load image fail, url: " + tempUrl));
            listener.onLoadFailed(exception);

            AppLogger.error(TAG, exception.toString());
            return;
        }

        // The key comes from service.GetUrlConstantPart rather than the raw URL, so all URLs that
        // map to the same constant part share cache entries and a single task.
        String stableKey = StreamUtils.toKey(service.GetUrlConstantPart(tempUrl));

        // 1、从内存中获取缓存
        LoadResult result = getFromMemory(stableKey);
        if (result != null) {
            dispatchResult(result, listener, null);
            return;
        }

        LoadTask task;
        // Lookup, joining and registration happen under one lock, so two concurrent requests for
        // the same key cannot both start a load.
        synchronized (loadingTasks) {
            task = loadingTasks.get(stableKey);
            if (task != null && task.addListener(listener)) {
                return;
            }

            task = new LoadTask(loadingTasks, tempUrl, stableKey, listener);
            loadingTasks.put(stableKey, task);
        }

        // 2、内存中未获取，去下载/磁盘获取
        executor.submit(task);
    }

    @Nullable
    public final LoadResult getFromMemory(@NonNull String stableKey) {
        Bitmap bitmap = memoryCache.get(stableKey);
        if (bitmap == null) {
            return null;
        }

        LoadResult result = new LoadResult();
        result.bitmap = bitmap;
        return result;
    }

    @NonNull
    public final LoadResult fetchImageOf(@NonNull String url, @NonNull String stableKey) throws ImageLoadException {
        // 磁盘存在 -> 解码后返回，同时缓存新图片
        InputStream is = diskCache.openStream(stableKey);

        if (is != null) {
            LoadResult result;
            try {
                result = decodeStream(is);
                result.source = ImageLoader.LoadedFrom.DISK;
                saveToMemory(stableKey, result);
                return result;
            } catch (IOException e) {
                throw new ImageLoadException(-9, e.getMessage());
            } finally {
                // 关闭磁盘输入流
                IOUtils.closeQuietly(is);
            }
        }

        // 磁盘不存在，进入下载流程
        String outPath = ImageFetcher.getInstance().download(url, stableKey);
        if (outPath == null) {
            // 文件路径返回为空
            throw new ImageLoadException(-9, "image load fetch server error, output path is null.");
        }

        File outFile = new File(outPath);
        InputStream fileStream = null;
        try {
            fileStream = new FileInputStream(outFile);
            LoadResult result = decodeStream(fileStream);
            result.source = ImageLoader.LoadedFrom.NETWORK;

            saveToMemory(stableKey, result);
            saveToDisk(stableKey, result);
            // The file is deleted only after decoding and caching succeed; on failure it is left
            // in place.
            FileUtils2.delete(outFile);
            return result;
        } catch (FileNotFoundException e) {
            throw new ImageLoadException(-9, "image load out file is not exist.");
        } catch (IOException e) {
            throw new ImageLoadException(-9, e.getMessage());
        } finally {
            if (fileStream != null) {
                IOUtils.closeQuietly(fileStream);
            }
        }
    }

    /**
     * A result without a bitmap is treated as a GIF.
     */
    public final void notifyListener(@NonNull LoadResult result, @NonNull ImageLoadListener listener) {
        if (result.bitmap != null) {
            listener.onBitmapLoaded(result.bitmap);
        } else {
            listener.onGifLoaded(result.gif);
        }
    }

    public final void notifyResult(@NonNull LoadResult result,
                              @Nullable ImageLoadListener actualListener,
                              @Nullable CopyOnWriteArraySet<ImageLoadListener> listenerGroup) {
        if (actualListener != null) {
            notifyListener(result, actualListener);
        }

        if (listenerGroup != null && !listenerGroup.isEmpty()) {
            for (ImageLoadListener listener : listenerGroup) {
                if (listener == null) {
                    continue;
                }

                notifyListener(result, listener);
            }
        }
    }

    public final void dispatchResult(@NonNull LoadResult result, @NonNull ImageLoadListener listener,
                                @Nullable final CopyOnWriteArraySet<ImageLoadListener> listenerGroup) {
        // On the main looper, listeners are called directly; from any other thread, the
        // notification is handed to UiExecutor.post.
        if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
            notifyResult(result, listener, listenerGroup);
        } else {
            UiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    notifyResult(result, listener, listenerGroup);
                }
            });
        }
    }

    public final void notifyError(@NonNull ImageLoadException exception,
                             @Nullable ImageLoadListener actualListener,
                             @Nullable CopyOnWriteArraySet<ImageLoadListener> listenerGroup) {
        if (actualListener != null) {
            actualListener.onLoadFailed(exception);
        }

        if (listenerGroup != null && !listenerGroup.isEmpty()) {
            for (ImageLoadListener listener : listenerGroup) {
                if (listener == null) {
                    continue;
                }

                listener.onLoadFailed(exception);
            }
        }
    }

    public final void dispatchError(@NonNull final ImageLoadException exception,
                               @Nullable ImageLoadListener actualListener,
                               @Nullable final CopyOnWriteArraySet<ImageLoadListener> listenerGroup) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final ImageLoadListener listener = actualListener;

        if (android.os.Looper.getMainLooper() == android.os.Looper.myLooper()) {
            notifyError(exception, actualListener, listenerGroup);
        } else {
            UiExecutor.post(new Runnable() {
                @Override
                public void run() {
                    notifyError(exception, listener, listenerGroup);
                }
            });
        }
    }

    /**
     * GIF results skip both memory and disk, so a GIF URL is fetched again on each request.
     */
    public final void saveToMemory(@NonNull String stableKey, @NonNull LoadResult result) {
        if (result.bitmap == null) {
            // todo can not support gif currently.
            return;
        }

        memoryCache.set(stableKey, result.bitmap);
    }

    public final void saveToDisk(@NonNull String stableKey, @NonNull LoadResult result) {
        if (result.bitmap == null) {
            // todo can not support gif currently.
            return;
        }

        try {
            diskCache.put(stableKey, result.bitmap);
        } catch (IOException e) {
            AppLogger.error(TAG, "save to disk fail, stableKey：" + stableKey);
        }
    }

    /**
     * Saves the starting position with a 1024-byte limit and stops marks from expiring, so the
     * bytes StreamUtils.isGif consumes can be replayed. reset then rewinds, so the chosen decoder
     * reads the stream from its start.
     */
    public static LoadResult decodeStream(InputStream inputStream) throws IOException {
        MarkableInputStream is = new MarkableInputStream(inputStream);
        is.allowMarksToExpire(false);

        long offset = is.savePosition(1024);
        final boolean isGif = StreamUtils.isGif(is);
        is.reset(offset);

        if (isGif) {
            GifDrawable drawable = decodeGif(is);
            LoadResult result = new LoadResult();
            result.gif = drawable;
            return result;
        } else {
            Bitmap bitmap = decodeBitmap(is);
            LoadResult result = new LoadResult();
            result.bitmap = bitmap;
            return result;
        }
    }

    /**
     * Reads the whole stream into memory before decoding. An OutOfMemoryError while reading or
     * decoding triggers a GC request and becomes an IOException. A null decode result also becomes
     * an IOException. fetchImageOf turns both into code -9.
     */
    public static Bitmap decodeBitmap(@NonNull MarkableInputStream stream) throws IOException {
        byte[] bytes;

        try {
            bytes = StreamUtils.readBytes(stream);
        } catch (OutOfMemoryError error) {
            System.gc();
            throw new IOException("Failed to decode stream, oom.");
        }

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (OutOfMemoryError e) {
            System.gc();
            throw new IOException("Failed to decode stream, oom.");
        }

        if (bitmap == null) {
            throw new IOException("Failed to decode stream.");
        }

        return bitmap;
    }

    /**
     * Unlike decodeBitmap, an OutOfMemoryError here is not converted and escapes to the caller.
     */
    public static GifDrawable decodeGif(@NonNull InputStream stream) throws IOException {
        byte[] bytes = StreamUtils.readBytes(stream);
        return new GifDrawable(bytes);
    }
}
