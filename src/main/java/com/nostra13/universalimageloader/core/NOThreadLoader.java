/*
 * Resolves a URI to a local file path, downloading the file into the disc cache when needed, all
 * on the calling thread. load asks the DiscCacheAware for the file mapped to the URI and returns
 * its path at once if that file exists. Otherwise, and on every call to loadWithNoAge,
 * tryCacheFileOnDisc creates the parent directory and downloadFile streams the HTTP body into the
 * file while reporting progress. The file is then registered with the cache. Failures come back as
 * a null return rather than an exception.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.util.Log;

import com.lorvolia.plugin.library.util.LOG;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedTimeDiscCache;
import com.nostra13.universalimageloader.core.download.DownloadProgress;
import com.nostra13.universalimageloader.core.download.DownloadResult;
import com.nostra13.universalimageloader.core.download.ProgressHttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class NOThreadLoader {
    private static final String TAG = NOThreadLoader.class.getSimpleName();
    private static final int BUFFER_SIZE = 8192;

    /**
     * One HttpClient is shared by every download, through the downloader built in the constructor.
     */
    private HttpClient client = new DefaultHttpClient();
    private ProgressHttpClientImageDownloader downloader;
    private DiscCacheAware discCache;

    public NOThreadLoader(final Context context, DiscCacheAware discCache) {
        downloader = new ProgressHttpClientImageDownloader(context, client);
        this.discCache = discCache;
    }

    /**
     * A cache hit needs only the file to exist; the age matters only when a fresh download is
     * stored.
     */
    public String load(String uri, long age, DownloadProgress progress, Context context) {
        String dataPath;
        Log.i("DownloadService", "onHandleIntent>>filePath:" + uri);
        File file = discCache.get(uri);

        if (file.exists()) {
            dataPath = file.getAbsolutePath();
        } else {
            dataPath = this.tryCacheFileOnDisc(file, uri, age, progress, context);
        }

        return dataPath;
    }
    
    /**
     * Skips the existence check, so the file is fetched again even when cached, and it is stored
     * with an age of 0.
     */
    public String loadWithNoAge(String uri, DownloadProgress progress, Context context) {
        Log.i("DownloadService", "onHandleIntent>>filePath:" + uri);
        File file = discCache.get(uri);

        return this.tryCacheFileOnDisc(file, uri, 0l, progress, context);
    }



    public String load(String uri, long age, Context context) {
        return load(uri, age, null, context);
    }

    public String load(String filePath, Context context) {
        // Uses an age of 30 when the caller gives none.
        return load(filePath, 30, context);
    }

    private String tryCacheFileOnDisc(File targetFile, String uri, long age, DownloadProgress progress, Context context) {

        try {
            Log.i("cache", "targetFile:" + targetFile.getAbsolutePath());
            File dir = targetFile.getParentFile();
            // Creating the parent directory first lets FileOutputStream open the target file.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            downloadFile(targetFile, uri, progress, context);
            // Only a LimitedTimeDiscCache receives the age; any other cache stores the file
            // without it.
            if(this.discCache instanceof LimitedTimeDiscCache) {
                ((LimitedTimeDiscCache) this.discCache).put(uri, targetFile, age);
            } else {
                discCache.put(uri, targetFile);
            }
            return targetFile.getAbsolutePath();
        } catch (IOException e) {
            LOG.dev(TAG, "tryCacheFileOnDisc  IOException :" + e.toString());
            // Null tells callers that the download or write failed, and no cache entry was
            // registered.
            return null;
        }
    }

    private void downloadFile(File targetFile, String uri, DownloadProgress progress, Context context) throws IOException {

        LOG.dev(TAG, "downloadFile start");
        DownloadResult result = downloader.getStream(uri, context);
        LOG.dev(TAG, "downloadFile result:" + result);

        InputStream is = result.getIs();
        LOG.dev(TAG, "downloadFile is:" + is);

        try {
            // If opening the output fails, the outer finally still closes the input stream.
            OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile), BUFFER_SIZE);
            try {
                
                byte[] data = new byte[BUFFER_SIZE];
                long totalReadLength = 0;
                int currentLength = 0;
                // Reads in 8192-byte chunks, and progress gets the running total against the
                // reported content length. For example, a 20000-byte body gives calls with 8192,
                // 16384 and 20000 when each read fills the buffer.
                while ((currentLength = is.read(data)) != -1) {
                    LOG.dev(TAG, "downloadFile reading:" + currentLength);
                    totalReadLength += currentLength;
                    if (progress != null) {
                        progress.onProgress(totalReadLength, result.getContentLength());
                    }

                    os.write(data, 0, currentLength);
                }
            } catch (Exception e) {
                LOG.dev(TAG, "downloadFile exception:" + e.toString());
                // A partial file would pass for the whole one, so it is removed and the load fails.
                targetFile.delete();
                throw new IOException(e);
            } finally {
                // The output is closed before the input stream, which the outer finally closes
                // even when the copy fails.
                IoUtils.closeSilently(os);
            }
        } finally {
            IoUtils.closeSilently(is);
        }
    }
}
