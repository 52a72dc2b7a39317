/*
 * For each download that ends without being cancelled, exactly one of the two methods is called.
 */
package core.download;

/** Result of a download, called on the main thread; never called after a cancel. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(DownloadError error);
}
