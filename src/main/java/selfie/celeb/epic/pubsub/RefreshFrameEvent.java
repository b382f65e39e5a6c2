/*
 * Carries no data; subscribers react to the event type alone.
 */
package selfie.celeb.epic.pubsub;

public class RefreshFrameEvent {
    public RefreshFrameEvent() {
        super();
    }
}
