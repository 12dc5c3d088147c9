/*
 * Callback that receives the bytes read so far and the expected total during a download.
 */
package com.nostra13.universalimageloader.core.download;

/**
 * 下载的进度
 */
public interface DownloadProgress {

	public void onProgress(long readLength, long maxLength);
}
