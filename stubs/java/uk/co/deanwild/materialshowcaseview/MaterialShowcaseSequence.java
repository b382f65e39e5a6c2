package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: its items shown one after another,
 * each once the previous one is dismissed; the whole sequence is shown once per sequence id.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final Queue<MaterialShowcaseView> items = new LinkedList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    public void start() {
        if (MaterialShowcaseView.hasFired(activity, sequenceId)) {
            return;
        }
        // Marked as done before any item shows, so a sequence left midway is not resumed, unlike
        // the library, which keeps the position it reached.
        MaterialShowcaseView.setFired(activity, sequenceId);
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView item = items.poll();
        if (item != null) {
            item.setOnDismissed(new Runnable() {
                @Override
                public void run() {
                    showNext();
                }
            });
            item.show(activity, config.getDelay());
        }
    }
}
