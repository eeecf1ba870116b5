package com.zendatra.dkplayer.util.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Preloads the first PRELOAD_LENGTH bytes of upcoming videos on a background thread. A video that
 * ends within those bytes is kept whole in the cache folder and then played from there; a longer
 * one is only warmed up (connection and server cache) and played from its URL.
 */
public class PreloadManager {

    private static final int PRELOAD_LENGTH = 512 * 1024;
    private static PreloadManager sInstance;

    private final File mCacheDir;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Map<String, Future<?>> mTasks = new ConcurrentHashMap<>();

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "video-preload");
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreloadManager(context);
        }
        return sInstance;
    }

    /**
     * Queues the URL once; position is the page the video belongs to (pages are preloaded as the
     * pager creates them, so no further ordering is needed).
     */
    public void addPreloadTask(final String url, int position) {
        if (url == null || url.isEmpty() || mTasks.containsKey(url) || cacheFile(url).exists()) {
            return;
        }
        mTasks.put(url, mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                preload(url);
                mTasks.remove(url);
            }
        }));
    }

    /** Stops a preload that has not finished yet. */
    public void removePreloadTask(String url) {
        if (url == null) {
            return;
        }
        Future<?> task = mTasks.remove(url);
        if (task != null) {
            task.cancel(true);
        }
    }

    /** The cached file when the whole video was preloaded, else the URL itself. */
    public String getPlayUrl(String url) {
        if (url == null) {
            return null;
        }
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : url;
    }

    private File cacheFile(String url) {
        return new File(mCacheDir, Integer.toHexString(url.hashCode()) + "-" + url.length() + ".video");
    }

    private void preload(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) != -1) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                buf.write(b, 0, n);
                if (buf.size() > PRELOAD_LENGTH) {
                    return;
                }
            }
            // The whole video fits: keep it, written under a temporary name first.
            if (mCacheDir.isDirectory() || mCacheDir.mkdirs()) {
                File tmp = new File(mCacheDir, cacheFile(url).getName() + ".tmp");
                FileOutputStream out = new FileOutputStream(tmp);
                try {
                    buf.writeTo(out);
                } finally {
                    out.close();
                }
                tmp.renameTo(cacheFile(url));
            }
        } catch (Exception e) {
            // A failed preload only means the video streams from its URL.
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
