package zlc.season.rxdownload2.entity;

/**
 * Stand-in for RxDownload2's DownloadEvent: a download's state flag (9991 waiting, 9992 started
 * with progress, 9995 completed, 9996 failed) and its status.
 */
public class DownloadEvent {
    private final int flag;
    private final DownloadStatus downloadStatus;

    public DownloadEvent(int flag, DownloadStatus downloadStatus) {
        this.flag = flag;
        this.downloadStatus = downloadStatus;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }
}
