/*
 * Gives listeners one exception type for every download failure, carrying the original cause.
 */
package core.download;

/**
 * Why a download failed: the message and cause of the exception that stopped it.
 */
public class DownloadError extends Exception {
    public DownloadError(Throwable cause) {
        // cause must not be null, because its message is read here.
        super(cause.getMessage(), cause);
    }
}
