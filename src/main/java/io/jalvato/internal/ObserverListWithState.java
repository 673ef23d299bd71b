/*
 * Base for objects whose state others wait on, such as DeviceInfo: observers register for a state
 * and are run whenever setState enters it. Matching uses ==, which suits enum states.
 */
package io.jalvato.internal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a state and calls back the observers of a state when it is entered. setState may be called
 * from any thread; callbacks run on the thread that calls it.
 */
public class ObserverListWithState<T> {
    protected T previousState;
    protected T currentState;

    /**
     * Guarded by the object's lock; every access is inside synchronized code.
     */
    private final List<Observer> observers = new ArrayList<>();

    public interface Callback {
        void call();
    }

    private class Observer {
        final T state;
        final Callback callback;
        final boolean once;

        Observer(T state, Callback callback, boolean once) {
            this.state = state;
            this.callback = callback;
            this.once = once;
        }
    }

    /**
     * The callback runs each time the state is entered.
     */
    public synchronized void observe(T state, Callback callback) {
        observers.add(new Observer(state, callback, false));
    }

    /**
     * The callback runs once: at once if the state holds now, else the next time it is entered.
     */
    public void once(T state, Callback callback) {
        // Checked under the lock but run outside it, so the callback may call back into this
        // object without blocking.
        synchronized (this) {
            if (currentState != state) {
                observers.add(new Observer(state, callback, true));
                return;
            }
        }
        callback.call();
    }

    public void setState(T state) {
        List<Callback> due = new ArrayList<>();
        synchronized (this) {
            // Runs on every call, even for the current state, so setState(X) twice makes X the
            // previous state and fires X's observers twice.
            previousState = currentState;
            currentState = state;
            for (Iterator<Observer> iterator = observers.iterator(); iterator.hasNext(); ) {
                Observer observer = iterator.next();
                if (observer.state == state) {
                    due.add(observer.callback);
                    if (observer.once) {
                        iterator.remove();
                    }
                }
            }
        }
        // Callbacks run after the lock is released, so they may register observers or set the
        // state again; a once observer is already removed by then.
        for (Callback callback : due) {
            callback.call();
        }
    }

    public synchronized T getState() {
        return currentState;
    }

    public synchronized T getPreviousState() {
        return previousState;
    }
}
