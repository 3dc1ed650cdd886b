/*
 * Receives a download's outcome through one success and one failure method.
 */
package com.alsania.show.utils.download.callback;

/** Result of one DownloadManager.download: the size written, or the failure (may be null). */
public interface DownloadCallback {

	void onSuccess(long fileSize);

	void onFailure(Exception ex);
}
