package selfie.celeb.epic.pubsub;

public class UnzipDataEvent {
    /**
     * Share of the data unpacked so far, 0 to 100.
     */
    private int percent;

    public UnzipDataEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
