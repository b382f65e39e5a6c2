package zlc.season.rxdownload2.entity;

import java.util.Locale;

/**
 * Stand-in for RxDownload2's DownloadStatus: bytes downloaded so far out of the total, which is
 * negative when the server did not say.
 */
public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 0 to 100; 0 while the total is unknown.
     */
    public long getPercentNumber() {
        return totalSize > 0 ? downloadSize * 100 / totalSize : 0;
    }

    /**
     * The percentage as text, e.g. "45.10%".
     */
    public String getPercent() {
        return String.format(Locale.US, "%.2f%%", totalSize > 0 ? downloadSize * 100.0 / totalSize : 0.0);
    }
}
