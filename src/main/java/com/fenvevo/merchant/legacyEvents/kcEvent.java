package com.fenvevo.merchant.legacyEvents;

/**
 * Base of the events sent through EventDispatcher. Network responses have type network, model
 * notifications type model.
 */
public abstract class kcEvent {

    public enum EventType {
        kEventType_network,
        kEventType_model
    }

    public abstract EventType getType();
}
