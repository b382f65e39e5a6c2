package uk.co.deanwild.materialshowcaseview;

/**
 * Stand-in for MaterialShowcaseView's ShowcaseConfig: settings shared by a sequence's items.
 */
public class ShowcaseConfig {
    /**
     * Only the delay is held, unlike the library's config, which also carries colours and shape
     * settings.
     */
    private long delay;

    /**
     * Milliseconds to wait before each item shows.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
