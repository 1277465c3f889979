package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.legacyEvents.kcEvent;

/**
 * A model's notification to its listeners.
 */
public class kcModelEvent extends kcEvent {

    @Override
    public EventType getType() {
        return EventType.kEventType_model;
    }

    public boolean isError() {
        return false;
    }

    /**
     * Wraps the failed rpc event; getKind tells the kind of failure.
     */
    public static class kcModelErrorEvent extends kcModelEvent {

        private final rpcEvent mEvent;

        public kcModelErrorEvent(rpcEvent event) {
            mEvent = event;
        }

        public rpcEvent getEventObject() {
            return mEvent;
        }

        public int getKind() {
            return 0;
        }

        @Override
        public boolean isError() {
            return true;
        }
    }
}
