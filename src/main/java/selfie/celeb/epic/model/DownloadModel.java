/*
 * Holds the counters for a batch download: how many URLs it covers, how many have finished, and a
 * progress value that the constructor always starts at zero.
 */
package selfie.celeb.epic.model;

public class DownloadModel {
    public int getUrlCount() {
        return urlCount;
    }

    public void setUrlCount(int urlCount) {
        this.urlCount = urlCount;
    }

    private int urlCount;
    private int urlDownloaded;
    private int progress;

    public int getUrlDownloaded() {
        return urlDownloaded;
    }

    public void setUrlDownloaded(int urlDownloaded) {
        this.urlDownloaded = urlDownloaded;
    }

    /**
     * Progress is not derived from the two counts, so callers must set it separately.
     */
    public DownloadModel(int urlCount, int urlDownloaded) {
        this.urlCount = urlCount;
        this.urlDownloaded = urlDownloaded;
        progress = 0;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
