/*
 * An immutable snapshot of one download; for example, 8,192 of 32,768 bytes is 25%. With
 * totalBytes at -1, no percentage can be computed.
 */
package core.download;

/**
 * Bytes written so far and the full size (-1 when the server does not send it).
 */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
