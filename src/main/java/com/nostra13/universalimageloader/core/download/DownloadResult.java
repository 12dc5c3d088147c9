package com.nostra13.universalimageloader.core.download;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.InputStream;

/**
 * Pairs a download stream with the content length reported for it.
 */
public class DownloadResult {

    private InputStream is;
    private long contentLength;

    DownloadResult(InputStream is, long contentLength) {
        this.is = is;
        this.contentLength = contentLength;
    }

    /**
     * @return the is
     */
    public InputStream getIs() {
        return is;
    }
    /**
     * @return the is wrapped in a new FlushedInputStream
     */
    public FlushedInputStream getFlushedIs() {
        // Every call wraps the same underlying stream in a new FlushedInputStream, so reading
        // through one wrapper advances the others.
        return new FlushedInputStream(is);
    }

    /**
     * @return the contentLength
     */
    public long getContentLength() {
        return contentLength;
    }

}
