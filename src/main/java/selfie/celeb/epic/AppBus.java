/*
 * Lazily created singleton around one serialized PublishSubject; send pushes into it, and
 * toObservable hands out that same subject for subscribing.
 */
package selfie.celeb.epic;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus. Events go to the subscribers of the moment only; nothing is replayed.
 * send may be called from any thread.
 */
public class AppBus {
    private static AppBus instance;

    /**
     * toSerialized keeps onNext calls from several threads from overlapping.
     */
    private final Subject<Object> bus = PublishSubject.<Object>create().toSerialized();

    public static synchronized AppBus getInstance() {
        if (instance == null) {
            instance = new AppBus();
        }
        return instance;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
