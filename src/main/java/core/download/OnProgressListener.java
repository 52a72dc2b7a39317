/*
 * Gets a new Progress after every chunk written, which can mean many calls per second.
 */
package core.download;

/** Called on the main thread while a download writes its file. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
