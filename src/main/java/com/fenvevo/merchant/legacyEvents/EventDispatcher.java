/*
 * Keeps an ordered list of registrations, each a key, a listener and an event class, guarded by
 * locking on the list itself. sendEvent picks its targets under the lock and calls them after
 * releasing it.
 */
package com.fenvevo.merchant.legacyEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends events to listeners registered under a key for an event class; a listener gets every event
 * that is an instance of the class it registered for. rmvListener drops all of a key's
 * registrations.
 */
public class EventDispatcher<T extends kcEvent> {

    public interface kcEventListener {
        void registerListeners();

        void unRegisterListeners();

        void onEvent(kcEvent event);
    }

    private static final class Registration {
        final String key;
        final kcEventListener listener;
        final Class<?> eventClass;

        Registration(String key, kcEventListener listener, Class<?> eventClass) {
            this.key = key;
            this.listener = listener;
            this.eventClass = eventClass;
        }
    }

    private final List<Registration> mRegistrations = new ArrayList<>();

    /**
     * Duplicates are not checked: registering the same listener twice makes it receive each
     * matching event twice.
     */
    public void addListener(String key, kcEventListener listener, Class<? extends T> eventClass) {
        synchronized (mRegistrations) {
            mRegistrations.add(new Registration(key, listener, eventClass));
        }
    }

    public void rmvListener(String key) {
        synchronized (mRegistrations) {
            // Walks backwards so removing index i never shifts an entry that is still to be
            // checked.
            for (int i = mRegistrations.size() - 1; i >= 0; i--) {
                if (mRegistrations.get(i).key.equals(key)) {
                    mRegistrations.remove(i);
                }
            }
        }
    }

    public void sendEvent(T event) {
        // Targets are copied under the lock and called after it is released, so a listener may add
        // or remove registrations from onEvent without a ConcurrentModificationException and
        // without blocking other threads.
        List<Registration> targets = new ArrayList<>();
        synchronized (mRegistrations) {
            for (Registration r : mRegistrations) {
                // isInstance also matches subclasses of the registered class, and a null event
                // matches no class, so nothing is delivered for null.
                if (r.eventClass.isInstance(event)) {
                    targets.add(r);
                }
            }
        }
        for (Registration r : targets) {
            r.listener.onEvent(event);
        }
    }
}
