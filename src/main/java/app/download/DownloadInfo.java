/*
 * Mutable record of one download: its source, file name, byte sizes, status code, saved path and
 * checksum. Every field is set and read through plain accessors with no checks, so callers keep
 * downloadedSize and totalSize consistent themselves.
 */
package app.download;

public final class DownloadInfo {
    private String title;
    private String url;
    private String fileName;
    private long totalSize;
    private long downloadedSize;
    /**
     * Starts at -1, the same value DownloadStatus.getFailed returns, until setStatus changes it;
     * the other fields start at null or 0.
     */
    private int status = -1;
    private String localPath;
    private String checksum;

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }


    public final long getTotalSize() {
        return totalSize;
    }

    public final long getDownloadedSize() {
        return downloadedSize;
    }

    public final int getStatus() {
        return status;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final String getChecksum() {
        return checksum;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setTitle(String value) {
        title = value;
    }

    public final void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public final void setChecksum(String checksum) {
        this.checksum = checksum;
    }


    public final void setUrl(String value) {
        url = value;
    }

    public final void setTotalSize(long value) {
        totalSize = value;
    }

    public final void setDownloadedSize(long value) {
        downloadedSize = value;
    }

    public final void setStatus(int value) {
        status = value;
    }

    public final void setFileName(String value) {
        fileName = value;
    }
}
