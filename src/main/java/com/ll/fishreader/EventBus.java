/*
 * Provides a process-wide event bus built on one serialized RxJava subject. post sends any object
 * as it is, while postWithCode wraps it in a BusEvent carrying an int code. ofType sees raw posts
 * by class, and ofTypeWithCode sees only wrapped events whose code and payload type both match,
 * unwrapping the payload. Subscribers receive only events posted after they subscribe.
 */
package com.ll.fishreader;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class EventBus {
    private volatile static EventBus instance;

    // Serialized: events are posted from worker threads too.
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    /**
     * Double-checked locking; the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    public void post(Object o) {
        subject.onNext(o);
    }

    public void postWithCode(int code, Object o) {
        BusEvent busEvent = new BusEvent(code, o);
        subject.onNext(busEvent);
    }

    public Observable asObservable() {
        return subject;
    }

    public <T> Observable<T> ofType(Class<T> eventType) {
        return subject.ofType(eventType);
    }

    /**
     * For example, postWithCode(5, "x") reaches ofTypeWithCode(5, String.class) as "x" but not
     * ofType(String.class), while post("x") reaches only ofType(String.class).
     */
    public <T> Observable<T> ofTypeWithCode(int code, final Class<T> eventType) {
        return subject.ofType(BusEvent.class)
                .filter(
                        event -> {
                            return matchesCode(code, eventType, event);
                        }
                )
                .map(event -> (T) extractPayload(event));
    }

    private static boolean matchesCode(int code, Class eventType, BusEvent event) throws Exception {
        return event.code == code && eventType.isInstance(event.payload);
    }

    private static Object extractPayload(BusEvent event) throws Exception {
        return event.payload;
    }

    class BusEvent {
        int code;
        Object payload;

        public BusEvent(int code, Object payload) {
            this.code = code;
            this.payload = payload;
        }
    }
}
